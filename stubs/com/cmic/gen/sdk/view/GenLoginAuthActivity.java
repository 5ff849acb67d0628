// Stand-in for the carrier login SDK bundled with ShanYan (not served): its auth-page activity,
// named by the app only to exclude it from screen adaptation; never started.
package com.cmic.gen.sdk.view;

import android.app.Activity;

public class GenLoginAuthActivity extends Activity {
}
