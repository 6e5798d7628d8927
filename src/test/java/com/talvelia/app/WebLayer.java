/*
 * Replays a file of web-layer calls against one MainActivity and prints each answer, so earlier
 * calls' effects stay visible to later ones.
 */
package com.talvelia.app;

import com.getcapacitor.PluginCall;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: MainActivity answers the web layer's calls, one JSON object a line of file -Dcalls. */
@RunWith(RobolectricTestRunner.class)
public class WebLayer {
  @Test
  public void run() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Each line needs pluginId, methodName and an options object, or org.json throws and the run
    // stops.
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
      JSONObject c = new JSONObject(line);
      PluginCall call =
          activity.callPluginMethod(c.getString("pluginId"), c.getString("methodName"), c.getJSONObject("options"));
      System.out.println(call.getError() != null ? "rejected: " + call.getError() : call.getResult());
    }
  }
}
