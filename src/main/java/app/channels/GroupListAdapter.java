/*
 * Lists channel groups, each a map with string name and pos values. getView numbers the rows from
 * one, shows a star icon for the group named Favourites and another icon for the rest, and works
 * out each group's channel count from the gap to the next group's pos, measuring the last group
 * against totalChannels.
 */
package app.channels;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import ixnolix.app.R;

public class GroupListAdapter extends BaseAdapter implements ListAdapter {

    private final Activity mActivity;
    private List<Map> groupDataset;
    /**
     * Channel total that the last group's count is measured against.
     */
    private final int totalChannels;

    public GroupListAdapter(Activity activity, List<Map> groups, int allChCount) {
        mActivity = activity;
        groupDataset = groups;
        totalChannels = allChCount;
    }

    @Override
    public Map getItem (int i) {
        if (groupDataset.isEmpty()) {
            return null;
        } else {
            return groupDataset.get(i);
        }
    }

    @Override
    public long getItemId (int i) {
        return i;
    }

    @Override
    public int getCount () {
        if (groupDataset.size() == 0) {
            return 0;
        } else {
            return groupDataset.size();
        }
    }

    /**
     * Needs string name and pos in every group map; getItem(position + 1) is reached only for rows
     * before the last, so it stays within the list.
     */
    @Override
    public View getView (final int position, View view, ViewGroup viewGroup) {

        GroupViewHolder holder;
        View rowView = view;

        if (rowView == null) {
            rowView = mActivity.getLayoutInflater().inflate(R.layout.group_list_item, viewGroup, false);

            holder = new GroupViewHolder ();
            holder.indexText = rowView.findViewById(R.id.indexText);
            holder.iconImage = rowView.findViewById(R.id.iconImage);
            holder.nameText = rowView.findViewById(R.id.nameText);
            holder.countText = rowView.findViewById(R.id.countText);
            rowView.setTag(holder);
        } else {
            holder = (GroupViewHolder) rowView.getTag();
        }

        Map groupItem = getItem(position);
        String groupName = (String) groupItem.get("name");
        String groupPos = (String) groupItem.get("pos");

        // Channels up to the next group, or up to the end for the last one
        int count = 0;
        // Example: pos values "0" and "10" with 25 channels give counts 10 and 15.
        if (position + 1 != getCount()) {
            String groupPos2 = (String) getItem(position + 1).get("pos");
            count = Integer.parseInt(groupPos2) - Integer.parseInt(groupPos);
        } else {
            count = totalChannels - Integer.parseInt(groupPos);
        }

        holder.indexText.setText(Integer.toString(position + 1));
        // Only the exact name Favourites gets the star icon.
        if (groupName.equals("Favourites")) {
            holder.iconImage.setImageDrawable(mActivity.getDrawable(R.drawable.ic_baseline_star_48));
        } else {
            holder.iconImage.setImageDrawable(mActivity.getDrawable(R.drawable.ic_round_wysiwyg_48));
        }
        holder.nameText.setText(groupName);
        holder.countText.setText(Integer.toString(count) + " Channels");

        return rowView;
    }

    private static class GroupViewHolder {

        TextView indexText;
        ImageView iconImage;
        TextView nameText;
        TextView countText;
    }
}
