package ixnolix.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Filter;

class FullscreenActivity$SearchTextWatcher implements TextWatcher {
  final FullscreenActivity this$0;

  FullscreenActivity$SearchTextWatcher(FullscreenActivity activity) {
    this$0 = activity;
  }

  @Override
  public void afterTextChanged(Editable paramEditable) {}
  
  @Override
  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {}
  
  @Override
  public void onTextChanged(final CharSequence s, int paramInt1, int paramInt2, int paramInt3) {
    if (FullscreenActivity.getSearchRunnable(this.this$0) != null)
      FullscreenActivity.getSearchHandler(this.this$0).removeCallbacks(FullscreenActivity.getSearchRunnable(this.this$0));
    FullscreenActivity.setSearchRunnable(this.this$0, new Runnable() {
          @Override
          public void run() {
            FullscreenActivity.getChannelAdapter(FullscreenActivity$SearchTextWatcher.this.this$0).getFilter().filter(s.toString(), new Filter.FilterListener() {
                  @Override
                  public void onFilterComplete(int param2Int) {
                    FullscreenActivity activity = FullscreenActivity$SearchTextWatcher.this.this$0;
                    if (FullscreenActivity.getChannelAdapter(activity).getCount() == 0) {
                      FullscreenActivity.getChannelListView(activity).setVisibility(8);
                      FullscreenActivity.getNoResultsView(activity).setVisibility(0);
                      return;
                    } 
                    if (FullscreenActivity.isInstantSearch(activity))
                      FullscreenActivity.getChannelListView(activity).setSelection(0); 
                    FullscreenActivity.getChannelListView(activity).setVisibility(0);
                    FullscreenActivity.getNoResultsView(activity).setVisibility(8);
                  }
                });
          }
        });
    if (FullscreenActivity.isInstantSearch(this.this$0))
      FullscreenActivity.getSearchHandler(this.this$0).postDelayed(FullscreenActivity.getSearchRunnable(this.this$0), FullscreenActivity.getSearchDelay(this.this$0)); 
  }
}
