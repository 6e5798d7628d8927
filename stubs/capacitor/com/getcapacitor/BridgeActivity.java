// Stand-in for Capacitor's BridgeActivity: onCreate creates the plugins registered by then, and
// callPluginMethod hands them the web layer's calls.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BridgeActivity extends Activity {
  private final List<Class<? extends Plugin>> registered = new ArrayList<>();
  private final Map<String, Plugin> plugins = new HashMap<>();

  public void registerPlugin(Class<? extends Plugin> plugin) { registered.add(plugin); }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      for (Class<? extends Plugin> c : registered) {
        Plugin p = c.getDeclaredConstructor().newInstance();
        p.activity = this;
        plugins.put(c.getAnnotation(CapacitorPlugin.class).name(), p);
      }
    } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
  }

  public Plugin getPlugin(String name) { return plugins.get(name); }

  /**
   * Runs the method at once on the caller's thread and returns the answered call, where
   * Capacitor's bridge queues plugin calls on a background thread.
   */
  public PluginCall callPluginMethod(String pluginId, String methodName, JSONObject options) {
    PluginCall call = new PluginCall(options);
    Plugin p = plugins.get(pluginId);
    try {
      if (p != null) for (Method m : p.getClass().getMethods()) {
        if (m.getName().equals(methodName) && m.isAnnotationPresent(PluginMethod.class)) {
          m.invoke(p, call);
          return call;
        }
      }
    } catch (ReflectiveOperationException e) { call.reject(String.valueOf(e.getCause())); return call; }
    call.reject("no such plugin method: " + pluginId + "." + methodName);
    return call;
  }
}
