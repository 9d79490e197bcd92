/*
 * Builds the settings rows once in the constructor as four parallel lists indexed by row position,
 * so every accessor takes a position and depends on that order. Setting rows carry label and value
 * arrays of equal length, and action rows carry null for both. The current choice is never held in
 * memory. getValue reads the stored file named by the row key on each call, setValue writes or
 * deletes that file, and getView shows the label at the index getValue returns.
 */
package app.channels;

import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.util.FileStore;
import ixnolix.app.R;

/**
 * The TV player's settings list. Each row has a key (the stored file it sets, or the action it
 * starts) and, for settings, the values left/right cycle through; index 0 is the default.
 * frameRate offers Off, Auto and then each display mode with the current resolution.
 */
public class ChannelAdapter extends BaseAdapter {

    /**
     * Entry n of each of these lists belongs to row n, and only add fills them, so the four stay
     * the same length.
     */
    private final List<String> keys = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<String[]> labels = new ArrayList<>();
    private final List<String[]> values = new ArrayList<>();

    public ChannelAdapter(Display.Mode[] displayModes, List modeIds) {
        // Eleven buffer steps of 500 ms each: index 4 shows "2000 ms" and stores "4", while index
        // 0, "0 ms", is the default and leaves no file.
        String[] bufferLabels = new String[11];
        String[] bufferValues = new String[11];
        for (int i = 0; i < 11; i++) {
            bufferValues[i] = Integer.toString(i);
            bufferLabels[i] = (i * 500) + " ms";
        }
        add("bufferSize", "Buffer", bufferLabels, bufferValues);
        add("zapType", "Channel switch", new String[]{"Black screen", "Last frame"}, new String[]{"0", "1"});
        add("preferExtensions", "Extension decoders", new String[]{"Off", "On"}, new String[]{"0", "1"});
        add("tunnelingMode", "Tunneling", new String[]{"Off", "On"}, new String[]{"0", "1"});
        List<String> rateLabels = new ArrayList<>();
        List<String> rateValues = new ArrayList<>();
        rateLabels.add("Off");
        rateValues.add("0");
        rateLabels.add("Auto");
        rateValues.add("1");
        // With no display modes only Off ("0") and Auto ("1") are offered. modeIds is read only
        // inside this check, so it may be null only when displayModes is, and its elements must be
        // Integers.
        if (displayModes != null) {
            for (int i = 0; i < modeIds.size(); i++) {
                for (Display.Mode mode : displayModes) {
                    // Each extra value is the position in modeIds plus 2, not the mode id. With
                    // modeIds [5, 9] and only mode 9 present in displayModes, a single entry with
                    // value "3" is added, so the stored value follows the list order even when ids
                    // are skipped.
                    if (mode.getModeId() == (Integer) modeIds.get(i)) {
                        rateLabels.add(mode.getPhysicalWidth() + "x" + mode.getPhysicalHeight() + " " + Math.round(mode.getRefreshRate()) + " Hz");
                        rateValues.add(Integer.toString(i + 2));
                    }
                }
            }
        }
        add("frameRate", "Frame rate", rateLabels.toArray(new String[0]), rateValues.toArray(new String[0]));
        add("autoStart", "Start with the TV", new String[]{"Off", "On"}, new String[]{"0", "1"});
        add("ffrwButtonsInMenu", "FF/REW buttons", new String[]{"Seek", "Menu"}, new String[]{"0", "1"});
        add("lrButtonsInMenu", "Left/right buttons", new String[]{"Zap", "Menu"}, new String[]{"0", "1"});
        // Action rows have null arrays, so getCount(position) and getValue return 0 for them and
        // getView shows no value, except for macLock.
        add("macLock", "MAC lock", null, null);
        add("appRestart", "Reload playlist", null, null);
        add("infoMenu", "Info", null, null);
        add("newVersion", "Update", null, null);
        add("privacyPolicy", "Privacy policy", null, null);
    }

    private void add(String key, String title, String[] rowLabels, String[] rowValues) {
        keys.add(key);
        titles.add(title);
        labels.add(rowLabels);
        values.add(rowValues);
    }

    public String getKey(int position) {
        return keys.get(position);
    }

    /** How many values the row offers; 0 for an action row. */
    public Integer getCount(int position) {
        return labels.get(position) == null ? 0 : labels.get(position).length;
    }

    /** The index of the stored value, 0 when none is stored. */
    public Integer getValue(int position) {
        String[] rowValues = values.get(position);
        if (rowValues == null) return 0;
        // A missing file, or a stored value that is not among the row's values, gives index 0, the
        // default.
        String stored = FileStore.readFile(keys.get(position));
        for (int i = 0; i < rowValues.length; i++) {
            if (rowValues[i].equals(stored)) return i;
        }
        return 0;
    }

    /** Stores value index of the row; index 0, the default, removes the file. */
    public void setValue(int position, Integer index) {
        // Deleting the file for index 0 keeps the default as the absent file, which getValue reads
        // back as 0. Any other index must lie within the row's values, and action rows have none.
        if (index == 0) {
            FileStore.deleteFile(keys.get(position));
        } else {
            FileStore.writeFile(keys.get(position), values.get(position)[index]);
        }
    }

    /** The label of value index of the row. */
    public String getLabel(int position, Integer index) {
        // index must be below getCount(position), because the label and value arrays share their
        // indexes.
        return labels.get(position)[index];
    }

    @Override
    public int getCount() {
        // The adapter's count is the number of rows, whereas the overload taking a position counts
        // one row's values.
        return keys.size();
    }

    @Override
    public String getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is taken to be a row built below, with the title as child 0 and the
        // value as child 1.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Padding values are in pixels.
            row.setPadding(24, 12, 24, 12);
            TextView title = new TextView(parent.getContext());
            title.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(title);
            TextView value = new TextView(parent.getContext());
            value.setId(R.id.textViewHtml);
            value.setGravity(Gravity.END);
            row.addView(value);
        }
        ((TextView) row.getChildAt(0)).setText(titles.get(position));
        String text = "";
        if (keys.get(position).equals("macLock")) {
            // macLock has no value list, so it shows On or Off by whether its file exists.
            text = FileStore.fileExists("macLock") ? "On" : "Off";
        } else if (labels.get(position) != null) {
            // getValue reads the stored file on every bind, so a redrawn row reflects the latest
            // setValue.
            text = labels.get(position)[getValue(position)];
        }
        ((TextView) row.getChildAt(1)).setText(text);
        return row;
    }
}
