// Stand-in for Capacitor's Plugin: the activity that the bridge hands each plugin.
package com.getcapacitor;

import android.app.Activity;

public class Plugin {
  Activity activity;

  public Activity getActivity() { return activity; }
}
