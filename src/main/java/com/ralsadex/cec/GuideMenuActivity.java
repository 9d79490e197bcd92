/*
 * An activity screen that inherits all of its behavior from FullscreenActivity.
 */
package com.ralsadex.cec;

import ixnolix.app.FullscreenActivity;

public class GuideMenuActivity extends FullscreenActivity {
}
