package ixnolix.app;

import app.util.ErrorLog;
import app.util.NetworkMonitor;

class FullscreenActivity$NetworkStateListener implements NetworkMonitor.Listener {
  final FullscreenActivity this$0;

  FullscreenActivity$NetworkStateListener(FullscreenActivity activity) {
    this$0 = activity;
  }
  
  @Override
  public void onAvailable() {
    this.this$0.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            FullscreenActivity activity = FullscreenActivity$NetworkStateListener.this.this$0;
            ErrorLog.logMessage("Network available!");
            if (FullscreenActivity.getPlayer(activity) != null) {
              if (FullscreenActivity.getStreamUrl(activity) != null && !FullscreenActivity.getStreamUrl(activity).isEmpty())
                FullscreenActivity.reloadStream(activity); 
              FullscreenActivity.getReconnectHandler(activity).removeCallbacks(FullscreenActivity.getReconnectRunnable(activity));
              FullscreenActivity.getReconnectHandler(activity).postDelayed(FullscreenActivity.getReconnectRunnable(activity), 300L);
            } 
            if (FullscreenActivity.getStatusView(activity).getVisibility() == 0 && !FullscreenActivity.isReconnecting(activity)) {
              FullscreenActivity.getStatusHandler(activity).removeCallbacks(FullscreenActivity.getStatusRunnable(activity));
              FullscreenActivity.getStatusHandler(activity).post(FullscreenActivity.getStatusRunnable(activity));
            } 
          }
        });
  }
  
  @Override
  public void onLost() {
    this.this$0.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ErrorLog.logMessage("Network lost!");
            FullscreenActivity.setNetworkAvailable(FullscreenActivity$NetworkStateListener.this.this$0, false);
          }
        });
  }
}
