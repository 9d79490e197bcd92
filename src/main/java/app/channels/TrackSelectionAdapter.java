/*
 * Builds a flat, sectioned list for picking audio and subtitle tracks: an "Audio" header with the
 * audio tracks, then, only when text tracks exist, a "Text" header, those tracks and a "Disable"
 * entry keyed "3-off". Headers carry the key "section", become view type 0 and are disabled; every
 * other entry is type 1 and selectable. getItem reloads the selected keys from
 * FullscreenActivity's static settings, so each row redraws against the current choice.
 */
package app.channels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;
import ixnolix.app.FullscreenActivity;
import ixnolix.app.R;
import ixnolix.app.common.App;
import app.util.ChannelItem;

public class TrackSelectionAdapter extends BaseAdapter {

    private final List audioItems;
    private final List textItems;
    private final List allItems;
    private String selectedAudioKey = FullscreenActivity.audioSetting;
    private String selectedTextKey = FullscreenActivity.subtitleSetting;

    public TrackSelectionAdapter(List audioTracks, List textTracks) {
        audioItems = audioTracks;
        textItems = textTracks;
        // With two audio tracks and one text track there are six positions; with no text tracks
        // only the header and the audio rows.
        allItems = new ArrayList();
        allItems.add(new ChannelItem("Audio", "section"));
        allItems.addAll(audioTracks);
        if (textTracks.size() > 0) {
            allItems.add(new ChannelItem("Text", "section"));
            allItems.addAll(textTracks);
            allItems.add(new ChannelItem("Disable", "3-off"));
        }
    }

    @Override
    public int getCount() {
        return allItems.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        // getItemViewType and getView both go through getItem, so each bound row sees the current
        // settings.
        selectedAudioKey = FullscreenActivity.audioSetting;
        selectedTextKey = FullscreenActivity.subtitleSetting;
        return (ChannelItem) allItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position).getKey().equals("section")) {
            return 0;
        } else return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int listViewItemType = getItemViewType(position);
        // Only type 0 gets the divider layout; all others get the item layout.
        if (convertView == null) {
            switch (listViewItemType) {
                case 0:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.channels_section_divider, parent, false);
                    break;
                case 2:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.set_channel_listview_item, parent, false);
                    break;
                default:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.set_channel_listview_item, parent, false);
                    break;
            }
        }

        ChannelItem item = getItem(position);

        switch (listViewItemType) {
            case 0:
                // A name containing "Audio" gets the audio icon; any other header gets the
                // subtitle icon.
                if (item.getName().contains("Audio"))
                    convertView.findViewById(R.id.section_img).setBackgroundResource(R.drawable.ic_track_audio_selector);
                else
                    convertView.findViewById(R.id.section_img).setBackgroundResource(R.drawable.ic_track_subtitl_selector);
                break;
            case 2:
                break;
            default:
                ((TextView) convertView.findViewById(R.id.settings_txt)).setText(item.getName());

                // White marks the selected audio or text key; with no subtitle key set, keys
                // containing "off", such as Disable, are white too; the rest are grey.
                if (item.getKey().equals(selectedAudioKey) || item.getKey().equals(selectedTextKey)) {
                    ((TextView) convertView.findViewById(R.id.settings_txt)).setTextColor(ContextCompat.getColor(App.context, R.color.white_color));
                } else if (selectedTextKey == null && item.getKey().contains("off")) {
                    ((TextView) convertView.findViewById(R.id.settings_txt)).setTextColor(ContextCompat.getColor(App.context, R.color.white_color));
                } else {
                    ((TextView) convertView.findViewById(R.id.settings_txt)).setTextColor(ContextCompat.getColor(App.context, android.R.color.secondary_text_dark));
                }
        }

        return convertView;
    }
}
