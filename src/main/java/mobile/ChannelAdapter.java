/*
 * Backs the phone channel list. setData and filter store the full list, the favourite URLs and the
 * query, and refresh rebuilds the shown rows from them, favourites first, before telling the
 * RecyclerView. Rows are bound from shownChannels. Tapping a star changes the favourite set,
 * re-sorts the rows and hands a copy of the set to the listener for saving.
 */
package mobile;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ixnolix.app.R;
import ixnolix.app.common.App;
import ixnolix.app.common.Channel;

/**
 * The phone player's channel list: rows with number, name, group and a favourite star.
 * Favourites (kept by stream URL) come first; a search keeps the channels whose name or number
 * contains the text, ignoring case.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

    public interface OnChannelClickListener {
        void onChannelClick(Channel channel, int position);
    }

    public interface OnFavoritesChangedListener {
        void onFavoritesChanged(String url, boolean isFavorite, Set<String> favorites);
    }

    private List<Channel> allChannels = new ArrayList<>();
    /**
     * Always derived by refresh from allChannels, favorites and query, and never edited directly.
     */
    private List<Channel> shownChannels = new ArrayList<>();
    private Set<String> favorites = new LinkedHashSet<>();
    private String query = "";
    private Channel selectedChannel;
    private OnChannelClickListener channelClickListener;
    private OnFavoritesChangedListener favoritesChangedListener;

    public void setOnChannelClickListener(OnChannelClickListener listener) {
        channelClickListener = listener;
    }

    public void setOnFavoritesChangedListener(OnFavoritesChangedListener listener) {
        favoritesChangedListener = listener;
    }

    /** Shows the channels of the given playlists; the rows do not show the playlists themselves. */
    public void setData(List<String> playlistUrls, List<Channel> channels, Set<String> favoriteUrls) {
        // Copied so that later changes to the caller's lists cannot alter the rows without a
        // refresh.
        allChannels = channels != null ? new ArrayList<>(channels) : new ArrayList<>();
        favorites = new LinkedHashSet<>(favoriteUrls);
        refresh();
    }

    public void filter(String text) {
        // Lower-cased with the root locale to match how refresh lower-cases names. Channel numbers
        // are compared as they are.
        query = text.trim().toLowerCase(Locale.ROOT);
        refresh();
    }

    public void setSelectedChannel(Channel channel) {
        selectedChannel = channel;
        // Rebinds every row because the old and new highlighted rows are not tracked.
        notifyDataSetChanged();
    }

    private void refresh() {
        List<Channel> favoriteRows = new ArrayList<>();
        List<Channel> otherRows = new ArrayList<>();
        for (Channel channel : allChannels) {
            String name = channel.name != null ? channel.name.toLowerCase(Locale.ROOT) : "";
            String number = channel.number != null ? channel.number : "";
            // An empty query is contained in every string, so it keeps every channel.
            if (!name.contains(query) && !number.contains(query)) continue;
            (favorites.contains(channel.url) ? favoriteRows : otherRows).add(channel);
        }
        // Both halves keep playlist order. For example, A, B (a favourite) and C become B, A, C.
        favoriteRows.addAll(otherRows);
        shownChannels = favoriteRows;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mobile_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Channel channel = shownChannels.get(position);
        holder.number.setText(channel.number);
        holder.name.setText(channel.name);
        holder.group.setText(channel.group);
        holder.group.setVisibility(channel.group == null || channel.group.isEmpty() ? View.GONE : View.VISIBLE);
        boolean isFavorite = favorites.contains(channel.url);
        holder.favorite.setImageResource(isFavorite ? R.drawable.ic_baseline_star_32 : R.drawable.ic_baseline_star_off_32);
        // Compared by identity, so only the very object passed to setSelectedChannel is
        // highlighted, not an equal copy.
        holder.itemView.setBackgroundColor(channel == selectedChannel ? App.getThemeBaseColor() : Color.TRANSPARENT);

        holder.itemView.setOnClickListener(v -> {
            // The adapter position is read at tap time because refresh may have moved the row
            // since it was bound.
            if (channelClickListener != null) channelClickListener.onChannelClick(channel, holder.getAdapterPosition());
        });
        holder.favorite.setOnClickListener(v -> {
            // remove returns false when the URL was not a favourite, so the same tap adds it
            // instead.
            if (!favorites.remove(channel.url)) favorites.add(channel.url);
            refresh();
            if (favoritesChangedListener != null) {
                // isFavorite is the state at binding, so its negation is the new state. The
                // listener gets a copy, so it cannot change the adapter's set.
                favoritesChangedListener.onFavoritesChanged(channel.url, !isFavorite, new LinkedHashSet<>(favorites));
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownChannels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView number;
        final TextView name;
        final TextView group;
        final ImageButton favorite;

        ViewHolder(View view) {
            super(view);
            number = view.findViewById(R.id.mobile_channel_number);
            name = view.findViewById(R.id.mobile_channel_name);
            group = view.findViewById(R.id.mobile_channel_group);
            favorite = view.findViewById(R.id.mobile_channel_favorite);
        }
    }
}
