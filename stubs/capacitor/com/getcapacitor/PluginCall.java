// Stand-in for Capacitor's PluginCall: the web layer's options, and the answer a plugin gives.
package com.getcapacitor;

import org.json.JSONObject;

public class PluginCall {
  private final JSONObject options;
  private JSObject result;
  private String error;

  public PluginCall(JSONObject options) { this.options = options; }

  public String getString(String key) { return getString(key, null); }

  public String getString(String key, String defaultValue) {
    return options.opt(key) instanceof String s ? s : defaultValue;
  }

  public Integer getInt(String key, Integer defaultValue) {
    return options.opt(key) instanceof Integer i ? i : defaultValue;
  }

  /**
   * Only keeps the answer for getResult; Capacitor's resolve sends it to the web layer.
   */
  public void resolve(JSObject data) { result = data; }

  public void reject(String message) { error = message; }

  public JSObject getResult() { return result; }

  public String getError() { return error; }
}
