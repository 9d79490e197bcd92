package ixnolix.app;

import app.util.FileStore;

import android.view.View;
import android.widget.AdapterView;

class FullscreenActivity$MenuItemClickListener implements AdapterView.OnItemClickListener {
  final FullscreenActivity this$0;

  FullscreenActivity$MenuItemClickListener(FullscreenActivity activity) {
    this$0 = activity;
  }
  
  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
    FileStore.writeFile("menuToolsItem", String.valueOf(paramInt));
    String item = paramAdapterView.getAdapter().getItem(paramInt).toString().toLowerCase();
    if (!item.contains("sort"))
      FullscreenActivity.hideToolsMenu(this.this$0); 
    if (item.contains("search")) {
      FullscreenActivity.showSearch(this.this$0);
    } else if (item.contains("info")) {
      FullscreenActivity.showInfo(this.this$0);
    } else if (item.contains("edit")) {
      FullscreenActivity.setEditMode(this.this$0, !FullscreenActivity.isEditMode(this.this$0));
      FullscreenActivity.updateEditMode(this.this$0);
    } else if (item.contains("fav")) {
      if (FullscreenActivity.isFavoritesShown(this.this$0) && !FullscreenActivity.isInstantSearch(this.this$0)) {
        FullscreenActivity.showFavorites(this.this$0, Boolean.valueOf(true));
      } else {
        if (FullscreenActivity.isSelectedFavorite(this.this$0)) {
          FullscreenActivity.setFavorite(this.this$0, FullscreenActivity.getChannelListView(this.this$0), Boolean.valueOf(true));
        } else {
          FullscreenActivity.setFavorite(this.this$0, FullscreenActivity.getChannelListView(this.this$0), Boolean.valueOf(false));
        } 
        FullscreenActivity.updateList(this.this$0, FullscreenActivity.getChannelListView(this.this$0), 1);
      } 
    } else if (item.contains("epg")) {
      if (FullscreenActivity.hasEpg(this.this$0))
        FullscreenActivity.showEpg(this.this$0); 
    } else if (item.contains("sort")) {
      FullscreenActivity.setSortMode(this.this$0, FullscreenActivity.getSortMode(this.this$0) + 1);
      // Sort in the background, then refresh the list on the UI thread
      new Thread(new Runnable() {
        @Override
        public void run() {
          final FullscreenActivity activity = FullscreenActivity$MenuItemClickListener.this.this$0;
          FullscreenActivity.sortChannels(activity);
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              FullscreenActivity.getChannelAdapter(activity).setItems(FullscreenActivity.getChannels(activity), FullscreenActivity.getChannelNames(activity), FullscreenActivity.getChannelUrls(activity), FullscreenActivity.getChannelLogos(activity));
              FullscreenActivity.getChannelAdapter(activity).notifyDataSetChanged();
              FullscreenActivity.onChannelsSorted(activity);
              FullscreenActivity.hideToolsMenu(activity);
            }
          });
        }
      }).start();
    } else {
      if (item.contains("all")) {
        FullscreenActivity.selectGroup(this.this$0, FullscreenActivity.getChannelListView(this.this$0), FullscreenActivity.getChannelAdapter(this.this$0), 0, false);
        return;
      } 
      if (item.contains("groups")) {
        FullscreenActivity.showGroups(this.this$0);
      } else if (item.contains("external") && FullscreenActivity.hasExternalPlayer(this.this$0)) {
        FullscreenActivity.setExternalPlayer(this.this$0, true);
        FullscreenActivity.getPlayerLabel(this.this$0).setText("External player");
        FullscreenActivity.playChannel(this.this$0, FullscreenActivity.getCurrentChannel(this.this$0));
      } 
    } 
  }
}
