/*
 * Starts the Capacitor bridge activity with the MTNative plugin registered, so web code can call
 * it.
 */
package com.talvelia.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    registerPlugin(MTNativePlugin.class);   // register BEFORE super.onCreate
    super.onCreate(savedInstanceState);
  }
}
