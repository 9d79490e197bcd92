/*
 * Turns a JSON programme guide, held as parallel "epg", "start" and "stop" arrays indexed by row,
 * into list rows with a time range, a title, a highlight colour and a marker icon. The constructor
 * decides once whether the channel counts as live, using check rules matched against a filter
 * string and the channel id. getView repeats that rule test and shows the icon only for programmes
 * that have already started. Times are Unix seconds compared against nowSeconds.
 */
package app.channels;

import android.app.Activity;
import android.text.format.DateUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Objects;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ixnolix.app.R;

public class EpgAdapter extends BaseAdapter implements ListAdapter {

    private JSONArray checkRules;
    private JSONObject programJson;
    private final Activity activity;
    private Map itemCache = new ArrayMap();
    private List itemList = new ArrayList();
    /**
     * Captured once at construction, so "now" comparisons do not advance while this adapter lives.
     */
    long nowSeconds = System.currentTimeMillis() / 1000L;
    private boolean showFullDate;
    private Boolean isLive;
    private String forcedId;
    private String channelFilter;
    private String highlightKey;
    private String channelId;
    private JSONObject highlightJson;
    private String programTitle;
    /**
     * programTitle, startTime and stopTime are overwritten by every getView call and hold only the
     * row bound last.
     */
    private int startTime;
    private int stopTime;
    private long selectedTime;
    private int playMode;

    /**
     * For start 1000 and nowSeconds 900 this returns true; equal values return false. A start
     * string that is not numeric makes parseInt throw.
     */
    public boolean isUpcoming(int index) {
        if (getItem(index) != null) {
            String start = (String) getItem(index).get("start");
            Objects.requireNonNull(start);
            if (nowSeconds < Integer.parseInt(start)) {
                return true;
            }
        }
        return false;
    }

    public EpgAdapter(Activity activity, JSONObject epg, JSONArray checkRules, String channelId, String forcedId,
        Boolean showFullDate, String channelFilter, JSONObject highlightJson, String highlightKey, long selectedTime, int playMode) {
        this.activity = activity;
        programJson = epg;
        this.checkRules = checkRules;
        this.channelId = channelId;
        // This field receives the forcedId argument, and the next assignments store channelFilter
        // into highlightKey and highlightKey into forcedId; getView reads these fields, so
        // changing the order here shifts what it matches.
        this.channelFilter = forcedId;
        this.showFullDate = showFullDate;
        this.highlightKey = channelFilter;
        this.highlightJson = highlightJson;
        this.forcedId = highlightKey;
        this.selectedTime = selectedTime;
        this.playMode = playMode;

        isLive = false;

        // A non-empty highlightKey argument makes the channel live outright and skips the rule
        // scan.
        if (highlightKey != null && !highlightKey.isEmpty()) {
            this.isLive = true;
            return;
        }

        // A rule matches when one of its "check" values occurs in the filter and it lists this channel
        for (int i = 0; i < checkRules.length(); i++) {

            // Each rule needs a "check" array; a rule without one makes conditions null and the
            // inner loop throws.
            JSONArray conditions = checkRules.optJSONObject(i).optJSONArray("check");
            String ruleChannels = checkRules.optJSONObject(i).optString("channels");

            for (int j = 0; j < conditions.length(); j++) {
                // The check value must occur as a substring of the forcedId argument, and the
                // channel id must appear in double quotes in the rule's channels, so id 5 matches
                // a listed "5" but not "15".
                if (forcedId.contains(conditions.optString(j)) && ruleChannels.contains("\"" + channelId + "\"")) {
                    this.isLive = true;
                    return;
                }
                isLive = false;
            }
        }
    }

    @Override
    public Map getItem(int position) {
        // Returns null when "epg" is missing or empty. Otherwise start and stop are read at the
        // same index, so the three arrays must stay aligned; "arc" copies isLive as "true" or
        // "false".
        if (programJson.optJSONArray("epg") != null) {
            if (programJson.optJSONArray("epg").length() != 0) {
                // Each call fills a map of its own for the asked position.
                itemCache = new ArrayMap();
                itemCache.put("epg", programJson.optJSONArray("epg").optString(position));
                itemCache.put("start", programJson.optJSONArray("start").optString(position));
                itemCache.put("stop", programJson.optJSONArray("stop").optString(position));
                itemCache.put("arc", String.valueOf(isLive));
                return itemCache;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public int getCount() {
        if (programJson != null && programJson.optJSONArray("epg") != null) {
            if (programJson.optJSONArray("epg").length() == 0) return 0;
            return programJson.optJSONArray("epg").length();
        } else return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        EpgAdapter.ViewHolder holder;
        Boolean isMarked = false;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.gridview_item, parent, false);
            holder = new EpgAdapter.ViewHolder();
            holder.timeView = view.findViewById(R.id.conver_id);
            holder.divider = view.findViewById(R.id.infoButton);
            holder.titleView = view.findViewById(R.id.infoProgramme);
            holder.iconView = view.findViewById(R.id.imagv_id);
            holder.badgeView = view.findViewById(R.id.infoDescription);
            view.setTag(holder);
        } else {
            holder = (EpgAdapter.ViewHolder) view.getTag();
        }

        Map epgItem = getItem(position);
        if (epgItem != null) {
            programTitle = (String) epgItem.get("epg");
            startTime = Integer.parseInt((String) epgItem.get("start"));
            stopTime = Integer.parseInt((String) epgItem.get("stop"));

            // The 1000L literal widens to long before multiplying, so int seconds cannot overflow
            // here.
            Date start = new Date(startTime * 1000L);
            Date stop = new Date(stopTime * 1000L);

            String stopFormat = new SimpleDateFormat("HH:mm").format(stop);

            // Today's programmes, and all programmes when showFullDate is false, show "HH:mm -
            // HH:mm" such as 09:00 - 10:30; other days show weekday, month/day and start time,
            // without the stop time.
            if (DateUtils.isToday(startTime * 1000L)) {
                String startFormat = new SimpleDateFormat("HH:mm").format(start);
                holder.timeView.setText(startFormat + " - " + stopFormat);
            } else if (showFullDate) {
                String startFormat = new SimpleDateFormat("EEE MM/dd HH:mm").format(start);
                holder.timeView.setText(startFormat);
            } else {
                String startFormat = new SimpleDateFormat("HH:mm").format(start);
                holder.timeView.setText(startFormat + " - " + stopFormat);
            }

            holder.titleView.setText(programTitle);

            // The range is half-open: with start 100 and stop 200, selectedTime 150 is accented
            // and 200 is not. Outside play mode 1, the airing row is accented only while
            // selectedTime is 0.
            if (playMode == 1 && selectedTime >= startTime && selectedTime < stopTime) {
                holder.titleView.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            } else if (playMode != 1 && selectedTime == 0) {
                if (nowSeconds >= startTime && nowSeconds < stopTime) {
                    holder.titleView.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                } else {
                    holder.titleView.setTextColor(activity.getResources().getColor(R.color.white_color));
                }
            } else {
                holder.titleView.setTextColor(activity.getResources().getColor(R.color.white_color));
            }

            // When the highlightKey field's text is absent from highlightJson, the divider keeps
            // the visibility the view already had. Start times are matched as substrings of the
            // stored string.
            if (highlightJson.toString().contains("\"" + highlightKey + "\"")) {
                if (highlightJson.optString(highlightKey).contains(Integer.toString(startTime))) {
                    holder.divider.setVisibility(View.VISIBLE);
                } else holder.divider.setVisibility(View.GONE);
            }

            // Only programmes that have already started can be marked
            if (isLive && startTime <= nowSeconds) {
                isMarked = true;
            } else {
                // Runs against the channelFilter field, which holds the constructor's forcedId
                // argument; the first matching, already-started condition ends both loops.
                for (int i = 0; i < checkRules.length(); i++) {
                    JSONArray conditions = checkRules.optJSONObject(i).optJSONArray("check");
                    String ruleChannels = checkRules.optJSONObject(i).optString("channels");

                    for (int j = 0; j < conditions.length(); j++) {
                        if (channelFilter.contains(conditions.optString(j)) && ruleChannels.contains("\"" + channelId + "\"")) {
                            if (startTime <= nowSeconds) {
                                isMarked = true;
                                break;
                            }
                        }
                    }
                    if (isMarked) break;
                }
            }

            if (isMarked) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    private static class ViewHolder {
        TextView timeView;
        View divider;
        TextView titleView;
        ImageView iconView;
        View badgeView;
    }
}
