package com.talvelia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.getcapacitor.PluginCall;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MTNativePluginTest {
  private MainActivity activity;

  @Before
  public void start() { activity = Robolectric.buildActivity(MainActivity.class).setup().get(); }

  private PluginCall call(String method, String options) throws Exception {
    return activity.callPluginMethod("MTNative", method, new JSONObject(options));
  }

  @Test
  public void startsWithItsPluginThemeAndStrings() {
    assertSame(activity, activity.getPlugin("MTNative").getActivity());
    assertEquals(R.style.AppTheme_NoActionBarLaunch, activity.getThemeResId());
    assertEquals("Talvelia", activity.getTitle().toString());
  }

  @Test
  public void saveFileStoresTheBytesInTheCollectionOfTheirType() throws Exception {
    assertSaved("a.png", "image/png", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/TalveLia/a.png");
    assertSaved("a.txt", "text/plain", MediaStore.Downloads.EXTERNAL_CONTENT_URI, "Download/TalveLia/a.txt");
    assertNotNull(call("saveFile", "{name:'b.png'}").getError());
  }

  private void assertSaved(String name, String mime, Uri collection, String path) throws Exception {
    assertEquals(path, call("saveFile", "{data:'aGk=',name:'" + name + "',mime:'" + mime + "'}").getResult().get("path"));
    try (Cursor row = activity.getContentResolver().query(collection, new String[] {"_id"}, "_display_name=?",
        new String[] {name}, null)) {
      row.moveToFirst();
      Uri item = Uri.withAppendedPath(collection, row.getString(0));
      assertEquals("hi", new String(activity.getContentResolver().openInputStream(item).readAllBytes()));
    }
  }

  @Test
  public void openSettingsStartsThePanelOfEachKindAndWifiForAnUnknownOne() throws Exception {
    String[][] kinds = {{"print", Settings.ACTION_PRINT_SETTINGS},
        {"bluetooth", Settings.ACTION_BLUETOOTH_SETTINGS}, {"nfc", Settings.ACTION_WIFI_SETTINGS}};
    for (String[] k : kinds) {
      assertTrue(call("openSettings", "{kind:" + k[0] + "}").getResult().getBoolean("ok"));
      assertEquals(k[1], shadowOf(activity).getNextStartedActivity().getAction());
    }
  }
}
