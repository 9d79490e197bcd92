/*
 * Feeds an Android list with channel rows built from maps of string fields such as chNr, chName,
 * chUrl, pos and gr. The constructor and updateItems cut the channel list down to the range chosen
 * by sortMode and copy that slice into filterSource and displayItems, which every list callback
 * reads. getView binds header maps as a group title, and channel maps as a number, a logo or
 * initials, EPG titles with progress, and pin, favourite and check marks. The filter searches
 * allItems by name and current EPG title, groups the hits under header maps, swaps displayItems
 * and refreshes the list.
 */
package app.channels;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import ixnolix.app.R;
import ixnolix.app.common.App;
import app.util.ErrorLog;
import app.util.FileStore;
import app.util.HttpClient;

public class ChannelListAdapter extends BaseAdapter implements ListAdapter, Filterable {

    private final Activity mActivity;
    private final List<Map> allChannels;  // Origin channel list
    private final List<Map> groups;
    /**
     * Plain text searched for the channel number wrapped in quote marks, so 5 does not match 15; a
     * hit picks the small icon set.
     */
    private final String favouriteIds;
    /**
     * Searched the same way as favouriteIds but checked first, so a number found in both gets the
     * hi icon set.
     */
    private final String hiIconIds;
    /**
     * Each element holds a "check" array of URL fragments and a "channels" text of quoted channel
     * numbers; getView uses them for the check mark when chArc is empty.
     */
    private final JSONArray checkRules;
    /**
     * Compared with each row by both chNr and chUrl to show the favourite star; updateItems does
     * not replace it.
     */
    private final List<Map> pinnedChannels;
    /**
     * Its JSON text is searched for the row's quoted origPos, or pos, to show the pin mark.
     */
    private final JSONObject markedChannels;
    /**
     * 0 lists all channels numbered by row; any other value is a one-based index into groups.
     */
    private int sortMode;
    /**
     * Slice of the channel list for the current sortMode, before any search.
     */
    private List<Map> visibleItems;       // Display items adapter

    /**
     * Copy of the full channel list; the filter searches this, so results span every group rather
     * than only the current slice.
     */
    private List<Map> allItems;  // Display items searcher
    /**
     * Slice that the filter restores when the query is empty.
     */
    private List<Map> filterSource; // Display items searcher
    /**
     * Rows actually shown: the slice, or the last filter result with its header maps.
     */
    private List<Map> displayItems; // Display items searcher

    private Runnable publishCallback;  // Execute after search and display results in this runnable

    private boolean blinkEnabled;
    /**
     * Index into displayItems of the row whose name pulses while blinkEnabled is true.
     */
    private int blinkPosition = 0;

    /**
     * Read as three objects, epg1 with current titles and start1 and start2 with start times, each
     * keyed by channel number.
     */
    private JSONObject epgData;

    public ChannelListAdapter(
            Activity activity,
            List<Map> allChannels,
            List<Map> groups,
            String favouriteIds,
            String hiIconIds,
            JSONObject epgData,
            int sortMode,
            JSONArray checkRules,
            List<Map> pinnedChannels,
            JSONObject markedChannels
    ) {
        mActivity = activity;
        this.allChannels = allChannels;
        this.groups = groups;
        this.favouriteIds = favouriteIds;
        this.hiIconIds = hiIconIds;
        this.epgData = epgData;
        this.checkRules = checkRules;
        this.pinnedChannels = pinnedChannels;
        this.markedChannels = markedChannels;
        this.sortMode = sortMode;

        // visibleItems must exist before the copies below; filterSource and displayItems are
        // separate lists, so a search never changes the slice itself.
        this.visibleItems = sliceGroup(allChannels, groups, sortMode, pinnedChannels);

        // Initializes search items
        this.allItems = new ArrayList<>(allChannels);
        this.filterSource = new ArrayList<>(this.visibleItems);
        this.displayItems = new ArrayList<>(this.visibleItems);
    }

    /**
     * Returns the channels that lie between one group's pos and the next group's pos. The loop
     * runs from start + 1 to end inclusive, so the item at a group's own pos is left out, and in
     * mode 0 item 0 is left out too. Mode 0 covers the whole list, and a NullPointerException
     * while reading groups is logged and falls back to that same whole range.
     */
    private List<Map> sliceGroup(
            List<Map> chData,  // All channels
            List<Map> groups,  // Channels groups data
            int mode,  // Channels group ID
            List<Map> pinnedChannels
    ) {
        int start = 0;
        int end;

        int groupsCount = groups != null ? groups.size() : 0;

        if (mode == 0) {
            // All channels
            start = 0;
            end = chData.size() - 1;
        } else {
            try {
                // Example: group pos values "0" and "10" with 30 channels. Mode 1 gives start 0
                // and end 10, so items 1 to 10; mode 2 is the last group and gives items 11 to 29.
                // A null groups list throws here and falls back to every item.
                start = Integer.parseInt((String) groups.get(mode - 1).get("pos"));
                if (mode == groupsCount) {
                    // Last group
                    end = chData.size() - 1;
                } else {
                    // Other groups
                    end = Integer.parseInt((String) groups.get(mode).get("pos"));
                }
            } catch (NullPointerException e) {
                start = 0;
                end = chData.size() - 1;
                ErrorLog.logException(e);
            }

        }

        // The item at the start position itself is skipped
        List<Map> visibleChannels = new ArrayList<>();
        for (int i = start + 1; i < end + 1; i++) {
            Map channel = chData.get(i);

            // A null channel gets "" instead of null, so mode 0 drops it while group slices keep
            // it.
            String favPos = channel != null ? (String) channel.get("favPos") : "";

            // Mode 0 leaves out channels that carry a favPos; group slices keep them.
            if (mode == 0) {
                // All channels
                if (favPos == null) {
                    visibleChannels.add(channel);
                }
            } else {
                // Other groups
                visibleChannels.add(channel);
            }
        }

        return visibleChannels;
    }

    /**
     * Rebuilds the slice and both filter lists as the constructor does and returns the new slice.
     * It neither calls notifyDataSetChanged nor replaces the pinnedChannels field, so the caller
     * must refresh the list, and the star still uses the pins given to the constructor.
     */
    public List<Map> updateItems(List<Map> allChannels, List<Map> groups, int sortMode, List<Map> pinnedChannels) {
        this.sortMode = sortMode;
        this.visibleItems = sliceGroup(allChannels, groups, sortMode, pinnedChannels);
        this.allItems = new ArrayList<>(allChannels);
        this.filterSource = new ArrayList<>(this.visibleItems);
        this.displayItems = new ArrayList<>(this.visibleItems);
        return this.visibleItems;
    }

    /**
     * Header maps are disabled except at position 0, and a null item, from an empty or null
     * displayItems, is disabled too.
     */
    @Override
    public boolean isEnabled (int position) {
        Map currentItem = getItem(position);
        if (currentItem == null) {
            return false;
        }
        Object isHeader = currentItem.get("isHeader");
        if ("true".equals(isHeader)) {
            // making headers not clickable except the first
            if (position == 0) {
                return true;
            }
            else {
                return false;
            }
        }
        // making not headers clickable
        return true;
    }

    @Override
    public boolean areAllItemsEnabled () {
        return false;  // making headers not clickable
    }

    /**
     * Returns null for an empty or null displayItems; otherwise it indexes the list directly, so a
     * position past the end throws.
     */
    @Override
    public Map getItem (int i) {
        if (displayItems != null && !displayItems.isEmpty()) {
            return displayItems.get(i);
        }
        return null;
    }

    @Override
    public long getItemId (int i) {
        return i;
    }

    @Override
    public int getCount () {
        if (displayItems != null && !displayItems.isEmpty()) {
            return displayItems.size();
        }
        return 0;
    }

    /**
     * Takes effect on the next getView; a row already pulsing keeps pulsing until it is bound
     * again.
     */
    public void setBlink (boolean enabled) {
        blinkEnabled = enabled;
    }

    public void setBlinkPosition (int position) {
        blinkPosition = position;
    }

    /**
     * Read by both getView and the next filter run; no refresh is triggered here.
     */
    public void setEpgData (JSONObject epgData) {
        this.epgData = epgData;
    }

    /**
     * Inflates channel_list_item once per recycled row and keeps its child views in a
     * ChannelViewHolder tag. Each branch must set every view it can change, because a recycled row
     * keeps whatever the previous channel left on it.
     */
    @Override
    public View getView (final int position, View view, ViewGroup parent) {

        ChannelViewHolder holder;
        View rowView = view;

        if (rowView == null) {
            rowView = mActivity.getLayoutInflater().inflate(R.layout.channel_list_item, parent, false);

            holder = new ChannelViewHolder ();

            holder.titleText = rowView.findViewById(R.id.titleText);
            holder.headerLayout = rowView.findViewById(R.id.headerLayout);
            holder.numberText = rowView.findViewById(R.id.numberText);
            holder.numberLayout = rowView.findViewById(R.id.numberLayout);
            holder.logoImage = rowView.findViewById(R.id.logoImage);
            holder.nameBadgeText = rowView.findViewById(R.id.nameBadgeText);
            holder.channelNameText = rowView.findViewById(R.id.channelNameText);
            holder.favouriteMark = rowView.findViewById(R.id.favouriteMark);
            holder.checkMark = rowView.findViewById(R.id.checkMark);
            holder.pinMark = rowView.findViewById(R.id.pinMark);
            holder.recordLayout = rowView.findViewById(R.id.recordLayout);
            holder.epgNowText = rowView.findViewById(R.id.epgNowText);
            holder.epgNextText = rowView.findViewById(R.id.epgNextText);
            holder.progressBar = rowView.findViewById(R.id.progressBar);

            rowView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) rowView.getTag();
        }

        // pulseView keeps restarting itself, so a recycled row is stopped and set back to full
        // alpha before it is bound again.
        rowView.clearAnimation();
        rowView.setAlpha(1.0f);
        holder.channelNameText.animate().cancel();
        holder.channelNameText.setAlpha(1.0f);

        Map channel = getItem(position);

        if (channel != null) {
            String chPos = "";
            // Example: in mode 0 the third row shows 3; in a group the row shows its stored pos
            // string.
            if (sortMode == 0) {
                chPos = String.valueOf(position + 1);
            } else {
                chPos = (String) channel.get("pos");
            }
            String chNr = (String) channel.get("chNr");
            String chUrl = (String) channel.get("chUrl");
            String chUrlCheck = chUrl != null ? chUrl : "";
            String logo = (String) channel.get("logo");
            String logoSmall = (String) channel.get("logoSmall");
            String chArc = (String) channel.get("chArc");
            String favPos = (String) channel.get("favPos");
            String chGroup = (String) channel.get("gr");

            String chGroupPrev = "";
            if (position > 0) {
                Map prevChannel = getItem(position - 1);
                if (prevChannel != null) {
                    // Not first position
                    chGroupPrev = (String) prevChannel.get("gr");
                }
            }

            // Header rows
            Object isHeader = channel.get("isHeader");
            // Header maps fill only titleText and return early; headerLayout is shown again below
            // for channel rows, so a view recycled from a header works for a channel.
            if ("true".equals(isHeader)) {
                // Show header
                holder.titleText.setVisibility(View.VISIBLE);
                holder.headerLayout.setVisibility(View.GONE);
                holder.titleText.setText((CharSequence) channel.get("gr"));
                return rowView;
            }
            holder.titleText.setVisibility(View.GONE);
            holder.headerLayout.setVisibility(View.VISIBLE);

            // This key, not the displayed number, is searched for in markedChannels.
            String origPos;
            if (channel.get("origPos") != null) {
                origPos = (String) channel.get("origPos");
            } else {
                origPos = (String) channel.get("pos");
            }

            // Get EPG data by channel number
            String epgTitleNow = "";
            String epgTitleNext = "";

            String epgStart1 = "";
            String epgStart2 = "";
            // The ext number skips the lookup. optString returns "" for a channel missing from an
            // object, but a missing epg1, start1 or start2 object throws a NullPointerException,
            // which is logged while the fields read before it are kept.
            try {
                if (epgData != null && chNr != null && !chNr.equals("ext")) {
                    epgTitleNow = epgData.optJSONObject("epg1").optString(chNr);
                    epgStart1 = epgData.optJSONObject("start1").optString(chNr);
                    epgStart2 = epgData.optJSONObject("start2").optString(chNr);
                }
            } catch (NullPointerException e) {
                ErrorLog.logException(e);
            }

            // Check playback info
            JSONObject chHistory = new JSONObject();
            // Example: a URL ending in /watch?v=abc gives the title abc. Saved playback info, if
            // any, is JSON in a file named by the URL-encoded address.
            if (chNr != null && chUrl != null && chNr.equals("avi")) {
                String[] urlPro = chUrl.split("/");
                epgTitleNow = urlPro[urlPro.length - 1].replace("watch?v=", "");

                try {
                    String urlEncoded = URLEncoder.encode(chUrl, "UTF-8");
                    if (FileStore.fileExists(urlEncoded)) {
                        String watchTemp = FileStore.readFile(urlEncoded);
                        if (!watchTemp.isEmpty()) {
                            chHistory = HttpClient.parseJson(watchTemp);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    ErrorLog.logException(e);
                }
            }

            // Hidden by default; only the saved-history branch below shows it.
            holder.recordLayout.setVisibility(View.GONE);

            // A non-empty title is set only after chNr was checked for null, so the equals call
            // below cannot meet a null chNr.
            if (!epgTitleNow.isEmpty()) {
                // Get channel EPG info
                if (!chNr.equals("avi") && !epgStart1.isEmpty() && !epgStart2.isEmpty()) {
                    long currentStamp = System.currentTimeMillis() / 1000;
                    // Times are in epoch seconds. Example: start1=1000 and start2=4600 at now=2800
                    // give remaining=30 min, duration=60 min and progress 50. Without both times
                    // the row shows the title alone, as the empty history below leaves it.
                    int remaining = (int) Math.ceil((Long.parseLong(epgStart2) - currentStamp) / 60f);
                    int duration = (int) (Long.parseLong(epgStart2) - Long.parseLong(epgStart1)) / 60;
                    epgTitleNext = "+" + Integer.toString(remaining);
                    int value = Math.round((float) (duration - remaining) / duration * 100);
                    // Set progressbar value
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(value);
                } else {
                    // saved and total are read as milliseconds. timeLeft cancels out, so progress
                    // is saved over total: 1800000 of 3600000 gives 50. The bracket shows the full
                    // duration, not the time left.
                    if (chHistory != null && chHistory.length() != 0) {
                        int timeWatched = chHistory.optInt("saved");
                        int timeLeft = chHistory.optInt("total") - timeWatched;
                        String versionTitle = chHistory.optString("title");
                        int value = Math.round((float) (chHistory.optInt("total") - timeLeft) / chHistory.optInt("total") * 100);
                        int total = chHistory.optInt("total");
                        // Video duration
                        if (total > 0) {
                            // Example: total 3600000 formats as 1:00:00, while 1500000 gives
                            // 0:25:00, which loses its leading 0: to become 25:00, so the title
                            // reads [25:00] - abc.
                            String leftFormatted = String.format("%1d:%02d:%02d",
                                    TimeUnit.MILLISECONDS.toHours(total),
                                    TimeUnit.MILLISECONDS.toMinutes(total) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(total)),
                                    TimeUnit.MILLISECONDS.toSeconds(total) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(total))
                            ).replaceAll("^0:", "");  // Remove 0: prefix
                            epgTitleNow = "[" + leftFormatted + "] - " + epgTitleNow;
                        }
                        // Set progressbar value
                        holder.recordLayout.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress(value);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.progressBar.setProgress(0);
                    }
                }

            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.setProgress(0);
            }

            // Set channel pos.
            if (favPos != null) {
                // A favourite position is shown in place of the row number.
                holder.numberText.setText(favPos);
            } else {
                holder.numberText.setText(chPos);
            }
            holder.numberLayout.setVisibility(View.GONE);
            holder.numberText.setVisibility(View.VISIBLE);

            // Only the row at blinkPosition starts a pulse; all others were reset above.
            if (blinkEnabled && position == blinkPosition) {
                pulseView(holder.channelNameText);    // Applied to the channel name
            }

            // Quote marks around chNr make the search exact. The hi list wins over favouriteIds,
            // and in both a YouTube or VK address gets the site's icon before the per-number icon.
            // Failing both lists, logoSmall and then logo are loaded with a placeholder on error,
            // and with neither of them the placeholder and initials are shown.
            if (hiIconIds.contains("\"" + chNr + "\"")) {
                holder.nameBadgeText.setText(""); // Remove initials
                if (chUrlCheck.contains("youtube.com") || chUrlCheck.contains("youtu.be")) {
                    Glide.with(App.context)
                            .load("https://static.example/icons_hi/small_hi/youtube.png")
                            .into(holder.logoImage);
                } else if (chUrlCheck.contains("vk.com") || chUrlCheck.contains("vkontakte.com")) {
                    Glide.with(App.context)
                            .load("https://static.example/icons_hi/small_hi/vk.png")
                            .into(holder.logoImage);
                } else {
                    Glide.with(App.context)
                            .load("https://static.example/icons_hi/small_hi/" + chNr + ".png")
                            .into(holder.logoImage);
                }

            } else if (favouriteIds.contains("\"" + chNr + "\"")) {  // Find by string!
                holder.nameBadgeText.setText(""); // Remove initials
                if (chUrlCheck.contains("youtube.com") || chUrlCheck.contains("youtu.be")) {
                    Glide.with(App.context)
                            .load("https://static.example/icons/small/youtube.png")
                            .into(holder.logoImage);
                } else if (chUrlCheck.contains("vk.com") || chUrlCheck.contains("vkontakte.com")) {
                    Glide.with(App.context)
                            .load("https://static.example/icons/small/vk.png")
                            .into(holder.logoImage);
                } else {
                    Glide.with(App.context)
                            .load("https://static.example/icons/small/" + chNr + ".png")
                            .into(holder.logoImage);
                }
            } else if (logoSmall != null && !logoSmall.isEmpty() && !logoSmall.trim().isEmpty()) {
                // Remove initials
                holder.nameBadgeText.setText("");

                // Channel's own small logo
                Glide.with(App.context)
                        .load(logoSmall)
                        .error(R.drawable.channel_placeholder)
                        .into(holder.logoImage);

            } else if (logo != null && !logo.isEmpty() && !logo.trim().isEmpty()) {
                // Remove initials
                holder.nameBadgeText.setText("");
                // Set channel logo from URL
                Glide.with(App.context)
                        .load(logo)
                        .error(R.drawable.channel_placeholder)
                        .into(holder.logoImage);

            } else {

                // Use channel placeholder, once a load still pending for the recycled row is dropped
                Glide.with(App.context).clear(holder.logoImage);
                holder.logoImage.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.channel_placeholder));

                // Use the first two letters of the name as initials
                try {
                    // A null or one-character chName throws here and leaves the badge blank.
                    holder.nameBadgeText.setText(((String) channel.get("chName")).substring(0, 2));
                } catch (NullPointerException | StringIndexOutOfBoundsException e) {
                    holder.nameBadgeText.setText("");
                }
            }

            holder.channelNameText.setText((CharSequence) channel.get("chName"));  // Apply channel name to the view holder

            // Highlight marked channels
            if (markedChannels.toString().contains("\"" + origPos + "\"")) {        // Check channel in the markedChannels
                holder.pinMark.setVisibility(View.VISIBLE);
            } else {
                holder.pinMark.setVisibility(View.GONE);
            }

            // Check channel in the pinnedChannels (list of Maps)
            if (!pinnedChannels.isEmpty() && favPos == null) {
                // Rows with a favPos never show the star. The loop stops at the first pin whose
                // chNr and chUrl both equal the row's, with null counting as equal to null;
                // without a match the last pass leaves the star hidden.
                for (int i = 0; i < pinnedChannels.size(); i++) {
                    Map<String, Object> map = pinnedChannels.get(i);
                    Object pinnedChNr = map.get("chNr");
                    Object pinnedChUrl = map.get("chUrl");

                    // Set favourite star when channel url and channel number match
                    if (Objects.equals(pinnedChUrl, chUrl) && Objects.equals(pinnedChNr, chNr)) {
                        holder.favouriteMark.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        holder.favouriteMark.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.favouriteMark.setVisibility(View.GONE);
            }

            // Set Archive checked
            if (chArc != null && !chArc.isEmpty()) {
                // Each exit sets both EPG texts, because the rule loop below can return early and
                // skip the shared lines at the end.
                holder.checkMark.setVisibility(View.VISIBLE);
                holder.epgNowText.setText(epgTitleNow);
                holder.epgNextText.setText(epgTitleNext);
            } else {

                // Find check rules
                for (int i = 0; i < checkRules.length(); i++) {
                    JSONArray conditions = checkRules.optJSONObject(i).optJSONArray("check");
                    String chData = checkRules.optJSONObject(i).optString("channels");

                    for (int j = 0; j < conditions.length(); j++) {
                        if (chUrlCheck != null) {
                            if (chUrlCheck.contains(conditions.optString(j)) && chData.contains("\"" + chNr + "\"")) {        // Url matches a condition and the channel is listed
                                holder.checkMark.setVisibility(View.VISIBLE);
                                holder.epgNowText.setText(epgTitleNow);
                                holder.epgNextText.setText(epgTitleNext);

                                return rowView;
                            }
                        }
                    }
                }
                // No rule matched this row.
                holder.checkMark.setVisibility(View.GONE);
                holder.epgNowText.setText(epgTitleNow);
                holder.epgNextText.setText(epgTitleNext);
            }
        }

        return rowView;
    }

    /**
     * Fades the view to 0.05 alpha over 500 ms and back over 500 ms, then calls itself from the
     * end action, so the pulse repeats until getView cancels the animation, which skips the
     * pending end action.
     */
    private void pulseView (final View view) {

        view.setAlpha(1f);
        view.animate()
                .alpha(0.05f)
                .setDuration(500)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(() -> view.animate()
                        .alpha(1f)
                        .setDuration(500)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .withEndAction(() -> pulseView(view))
                ).start();
    }

    /**
     * Returns a new Filter on each call. Under the Android Filter contract performFiltering runs
     * on a worker thread and publishResults on the UI thread, so displayItems changes only on the
     * UI thread.
     */
    @Override
    public Filter getFilter () {
        return new Filter() {
            @Override
            protected FilterResults performFiltering (CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint counts as empty; names and titles are lowercased with the same
                // default locale, so matching ignores case.
                String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());

                // Get channels list, sorted by groups
                List<Map> filtered = new ArrayList<>();
                // Without epgData or its "epg1" the search matches the channel names alone.
                JSONObject epgTitlesNow = epgData != null ? epgData.optJSONObject("epg1") : null;
                // Keeps groups in order of their first hit: hits in groups B, A, B give header B
                // with both B channels, then header A.
                Map<String, List<Map>> groupedResults = new LinkedHashMap<>();
                // An empty query restores the group slice, without headers.
                if (!query.isEmpty()) {
                    for (Object obj : allItems) {
                        if (obj instanceof Map) {
                            Map channel = (Map) obj;
                            String chNr = (String) channel.get("chNr");
                            String chName = channel.get("chName") != null ? ((String) channel.get("chName")).toLowerCase(Locale.getDefault()) : "";
                            String titleNow = chNr != null && epgTitlesNow != null ? epgTitlesNow.optString(chNr, "").toLowerCase(Locale.getDefault()) : "";

                            if (chName.contains(query) || titleNow.contains(query)) {
                                // Channels without gr go under a header with an empty title.
                                String chGroup = channel.get("gr") != null ? (String) channel.get("gr") : "";
                                groupedResults.putIfAbsent(chGroup, new ArrayList<>());
                                groupedResults.get(chGroup).add(channel);
                            }
                        }
                    }
                    // Create header objects and reorganize the data
                    for (String chGroup : groupedResults.keySet()) {
                        // Create header object
                        Map<String, String> header = new HashMap<>();
                        // Header maps carry only isHeader and gr, the two keys that getView and
                        // isEnabled read for headers.
                        header.put("isHeader", "true");
                        header.put("gr", chGroup);
                        filtered.add(header); // Add header

                        // Add all items of this group
                        List<Map> groupItems = groupedResults.get(chGroup);
                        filtered.addAll(groupItems);
                    }
                } else {
                    filtered.addAll(filterSource); // Restore the unfiltered items
                }

                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            @Override
            protected void publishResults (CharSequence constraint, FilterResults results) {
                // The new list stays as the adapter's rows until the next filter run or
                // updateItems.
                displayItems = (List<Map>) results.values;

                notifyDataSetChanged();

                // Invoke the callback if it exists
                if (publishCallback != null) {
                    // Runs after the list has been told to refresh.
                    publishCallback.run();
                }
            }
        };
    }

    /**
     * Child views looked up once per inflated row and kept in the row's tag.
     */
    private static class ChannelViewHolder {

        TextView titleText;
        View headerLayout;
        TextView numberText;
        View numberLayout;
        ImageView logoImage;
        TextView nameBadgeText;
        TextView channelNameText;
        View favouriteMark;
        View checkMark;
        View pinMark;
        View recordLayout;
        TextView epgNowText;
        TextView epgNextText;
        ProgressBar progressBar;
    }
}
