// Stand-in for the ShanYan one-key login SDK (not served): its auth-page activity, named by the
// app only to exclude it from screen adaptation; the stand-in never starts it.
package com.chuanglan.shanyan_sdk.view;

import android.app.Activity;

public class CmccLoginActivity extends Activity {
}
