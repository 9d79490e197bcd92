/*
 * Builds a fixed list of menu labels from four flags and shows each label with an icon picked by
 * keywords in it. The constructor chooses the items once. getView maps the lowercased label to a
 * drawable by the first keyword found, and for the sort item it replaces the label with the
 * current sort state read from the chSortType file.
 */
package app.channels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;
import ixnolix.app.R;
import ixnolix.app.common.App;
import app.util.FileStore;

public class MenuAdapter extends BaseAdapter {

    private final String[] options;
    private boolean compactMenu;

    /**
     * Example: compact mode for a non-favourite gives Info, Add Favourite, EPG, All channels,
     * Groups, External Player; full mode with favourites in edit mode gives Search, Info, Cancel
     * Edit, Remove Favourite, EPG, Sort, All channels, Groups, External Player.
     */
    public MenuAdapter(
            boolean hasFavourites,
            boolean isFavourite,
            boolean editMode,
            boolean compactMode) {

        compactMenu = compactMode;

        List<String> menuList = new ArrayList<>();

        if (!compactMode) {
            menuList.add("Search");
        }

        menuList.add("Info");
        // With favourites present in full mode, the edit toggle and Remove Favourite appear
        // whatever isFavourite is; compact mode offers Add Favourite only for a non-favourite and
        // never offers Remove.
        if (hasFavourites && !compactMode) {
            menuList.add(!editMode ? "Edit" : "Cancel Edit");
            menuList.add("Remove Favourite");
        } else {
            if (!compactMode) {
                menuList.add(!isFavourite ? "Add Favourite" : "Remove Favourite");
            } else {
                if (!isFavourite) {
                    menuList.add("Add Favourite");
                }
            }
        }

        menuList.add("EPG");
        if (!compactMode) {
            menuList.add("Sort");
        }
        menuList.add("All channels");
        menuList.add("Groups");
        menuList.add("External Player");

        // Labels are fixed here, so getCount and getItem stay the same for the life of the
        // adapter.
        options = menuList.toArray(new String[0]);  // Convert list to menu array
    }

    @Override
    public String getItem(int position) {
        return options[position];
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.menu_item, parent, false);

            holder = new MenuViewHolder();
            holder.iconImage = view.findViewById(R.id.iconImage);
            holder.labelText = view.findViewById(R.id.labelText);

            view.setTag(holder);
        } else {
            holder = (MenuViewHolder) view.getTag();
        }

        String menuItemName = getItem(position);

        String menuItemLowercase = menuItemName.toLowerCase();
        // The first keyword found wins, so the order of tests matters: Cancel Edit reaches the
        // edit branch and is then told apart by cancel, and Remove and Add Favourite both land on
        // fav. Each label the constructor adds reaches one of these branches.
        if (menuItemLowercase.contains("search")) {
            // Magnifying glass
            holder.iconImage.setImageDrawable(
                    ContextCompat.getDrawable(App.context, R.drawable.ic_round_search_32));
        } else if (menuItemLowercase.contains("info")) {
            // Information
            holder.iconImage.setImageDrawable(
                    ContextCompat.getDrawable(App.context, R.drawable.ic_round_info_24));
        } else if (menuItemLowercase.contains("edit")) {
            // Pencil
            if (menuItemLowercase.contains("cancel")) {  // Remove pencil mark
                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(App.context, R.drawable.ic_baseline_edit_24_off));
            } else {  // Has pencil mark
                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(App.context, R.drawable.ic_baseline_edit_24));
            }
        } else if (menuItemLowercase.contains("fav")) {
            // Add / remove star from favourites
            if (menuItemLowercase.contains("add")) {
                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(App.context, R.drawable.ic_baseline_star_32));
            } else {
                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(App.context, R.drawable.ic_baseline_star_off_32));
            }
        } else if (menuItemLowercase.contains("epg")) {
            // Calendar
            holder.iconImage.setImageDrawable(ContextCompat.getDrawable(App.context, R.drawable.ic_round_calendar_24));
        } else if (menuItemLowercase.contains("sort")) {
            // Letters with arrows
            holder.iconImage.setImageDrawable(ContextCompat.getDrawable(App.context, R.drawable.ic_round_sort_by_alpha_24));
        } else if (menuItemLowercase.contains("all")) {
            // List with dots
            holder.iconImage.setImageDrawable(ContextCompat.getDrawable(App.context, R.drawable.ic_round_format_list_bulleted_24));
        } else if (menuItemLowercase.contains("groups")) {
            // Channel layers
            holder.iconImage.setImageDrawable(ContextCompat.getDrawable(App.context, R.drawable.ic_round_wysiwyg_24));
        } else if (menuItemLowercase.contains("external")) {
            // Social networks
            holder.iconImage.setImageDrawable(ContextCompat.getDrawable(App.context, R.drawable.ic_round_share_24));
        }

        // Apply label, check sort mode label
        if (menuItemLowercase.contains("sort")) {
            // chSortType holds 0, 1 or 2 as text, shown as Sort A-Z, Sort Z-A or Unsort; an empty
            // file shows Sort. Text that is not a number keeps 0 and so shows Sort A-Z, while
            // other numbers set no label here.
            int sortType = 0;
            String menuCheckFile = FileStore.readFile("chSortType");
            if (!menuCheckFile.isEmpty()) {
                try {
                    sortType = Integer.parseInt(FileStore.readFile("chSortType")); // Text to number
                } catch (NumberFormatException e) {
                    // Not a number, keep the default
                }
                if (sortType == 0) {
                    holder.labelText.setText("Sort A-Z");
                } else if (sortType == 1) {
                    holder.labelText.setText("Sort Z-A");
                } else if (sortType == 2) {
                    holder.labelText.setText("Unsort");
                }
            } else {
                holder.labelText.setText("Sort");
            }
        } else {
            holder.labelText.setText(menuItemName);
        }
        return view;
    }

    private static class MenuViewHolder {

        ImageView iconImage;
        TextView labelText;
    }
}
