/*
 * Shows each value of a map as a text row, taking a snapshot of the map's entries at construction
 * in the map's own iteration order.
 */
package app.channels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ixnolix.app.R;

public class MapEntryAdapter extends BaseAdapter {

    private final List<Map.Entry> entries = new ArrayList<>();

    public MapEntryAdapter(Map map) {
        this.entries.addAll(map.entrySet());
    }

    @Override
    public Map.Entry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from parsing each key's text as a long, so every key must be a whole number
        // such as 42, or this throws NumberFormatException.
        return Long.parseLong(entries.get(position).getKey().toString());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.panel_poststation_item, parent, false);
        }

        Map.Entry entry = getItem(position);

        TextView nameTextView = view.findViewById(R.id.nameTextView);
        // Values must be CharSequence; the row has no holder, so the TextView is looked up on
        // every bind.
        nameTextView.setText((CharSequence) entry.getValue());

        return view;
    }
}
