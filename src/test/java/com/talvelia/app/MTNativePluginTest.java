/*
 * Tests the MTNative plugin through a Robolectric MainActivity. Each test sends calls by method
 * name with JSON options and reads the answer as soon as callPluginMethod returns, because the
 * bridge stub runs the method on the calling thread. Effects are then checked where they land:
 * MediaStore rows, the activity's queue of started intents, the PNG that ShadowPrintManager writes
 * under target/printed, and the file that SheetAdapter's onWrite fills.
 */
package com.talvelia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.provider.MediaStore;
import android.provider.Settings;

import com.getcapacitor.PluginCall;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MTNativePluginTest {
  // A 2 x 2 red PNG.
  private static final String SQUARE =
      "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR42mP4z8AARAwQCgAf7gP9Y167WwAAAABJRU5ErkJggg==";
  private MainActivity activity;

  /**
   * setup() runs onCreate, where the bridge builds the registered plugins, so MTNative exists; a
   * new activity per test keeps started intents from carrying over.
   */
  @Before
  public void start() { activity = Robolectric.buildActivity(MainActivity.class).setup().get(); }

  /**
   * org.json accepts unquoted keys and values and single quotes, so {kind:print} gives the string
   * print.
   */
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
    // Without data the save must reject; only that an error is set is checked, not its text.
    assertNotNull(call("saveFile", "{name:'b.png'}").getError());
  }

  private void assertSaved(String name, String mime, Uri collection, String path) throws Exception {
    // The answer's path is the relative folder plus the file name, and the bytes must read back as
    // hi.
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
      // getNextStartedActivity pops the oldest intent, so each pass sees the one its own call
      // started; nfc counts as unknown and must open Wi-Fi.
      assertEquals(k[1], shadowOf(activity).getNextStartedActivity().getAction());
    }
  }

  @Test
  public void printImagePrintsTheImageFittedAndCentredAndRejectsJunk() throws Exception {
    File file = new File("target/printed/square.png");
    // The old file is removed first so that a PNG left by an earlier run cannot pass.
    file.delete();
    assertTrue(call("printImage", "{jobName:square,data:'" + SQUARE + "'}").getResult().getBoolean("ok"));
    Bitmap sheet = BitmapFactory.decodeFile(file.getPath());
    // 3937 x 5906 mils at 72 points per 1000 mils is 283.46 x 425.23, which rounds to this size.
    assertEquals("283x425", sheet.getWidth() + "x" + sheet.getHeight());
    // A 283 x 283 image with 71 points above and below.
    assertEquals(Color.WHITE, sheet.getPixel(282, 70));
    // The image fills the 283-point width, so (425 - 283) / 2 = 71 white rows stay above and
    // below: rows 71 to 353 are red.
    assertEquals(Color.RED, sheet.getPixel(282, 71));
    assertEquals(Color.RED, sheet.getPixel(0, 353));
    assertEquals(Color.WHITE, sheet.getPixel(0, 354));
    assertEquals("bad image", call("printImage", "{data:AAAA}").getError());
  }

  @Test
  public void sheetAdapterReportsACancelledLayoutAndWritesOnTheLastLayoutsMedia() throws Exception {
    MTNativePlugin.SheetAdapter adapter =
        new MTNativePlugin.SheetAdapter(Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888), 3937, 5906);
    CancellationSignal cancelled = new CancellationSignal();
    // The signal is cancelled before onLayout, so the adapter must notice it and call
    // onLayoutCancelled.
    cancelled.cancel();
    boolean[] reported = {false};
    adapter.onLayout(null, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build(),
        cancelled, new PrintDocumentAdapter.LayoutResultCallback() {
          @Override public void onLayoutCancelled() { reported[0] = true; }
        }, null);
    assertTrue(reported[0]);
    File file = File.createTempFile("sheet", ".png");
    try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode("w"))) {
      adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, fd, null, new PrintDocumentAdapter.WriteResultCallback() {});
    }
    // ISO A4 is 8270 x 11690 mils.
    Bitmap sheet = BitmapFactory.decodeFile(file.getPath());
    // 8270 x 11690 mils is 595.44 x 841.68 points, rounded to 595 x 842. The constructor's size
    // would give 283 x 425, so the write used the media of the cancelled layout.
    assertEquals("595x842", sheet.getWidth() + "x" + sheet.getHeight());
  }
}
