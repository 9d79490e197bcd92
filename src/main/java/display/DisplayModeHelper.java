/*
 * Sets the preferred display mode id on window layout params, which take effect only once applied
 * to the window.
 */
package display;

import android.view.WindowManager;

/** Asks for a display mode: the window's preferred mode id (refresh-rate matching, API 23+). */
public final class DisplayModeHelper {

    private DisplayModeHelper() {
    }

    public static void setPreferredMode(WindowManager.LayoutParams params, Integer modeId) {
        params.preferredDisplayModeId = modeId;
    }
}
