/*
 * Exposes three native calls to the web layer, and each one resolves or rejects its call. saveFile
 * decodes base64 data and stores it in shared storage through MediaStore, under Pictures or
 * Download. printImage decodes a base64 image and hands it to the Android print framework, where
 * SheetAdapter renders it as a single PDF page. openSettings launches a system settings screen and
 * falls back to the main settings page.
 */
package com.talvelia.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.FileOutputStream;
import java.io.OutputStream;

@CapacitorPlugin(name = "MTNative")
public class MTNativePlugin extends Plugin {
  /**
   * Uses the host activity as the context for the content resolver, the print service and starting
   * activities.
   */
  private Context ctx() { return getActivity(); }

  @PluginMethod
  public void saveFile(PluginCall call) {
    try {
      String b64 = call.getString("data");
      String name = call.getString("name", "talvelia.png");
      String mime = call.getString("mime", "image/png");
      byte[] bytes = Base64.decode(b64, Base64.DEFAULT);
      // The MIME prefix sets the folder and collection: "image/jpeg" goes to Pictures/TalveLia in
      // the image collection, and "application/pdf" goes to Download/TalveLia in the downloads
      // collection.
      boolean img = mime.startsWith("image/");
      ContentValues v = new ContentValues();
      v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
      v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
      v.put(MediaStore.MediaColumns.RELATIVE_PATH,
          (img ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_DOWNLOADS) + "/TalveLia");
      Uri base = img ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                     : MediaStore.Downloads.EXTERNAL_CONTENT_URI;
      Uri uri = ctx().getContentResolver().insert(base, v);
      // A null URI means the store created no entry, so nothing is written.
      if (uri == null) { call.reject("insert failed"); return; }
      try (OutputStream os = ctx().getContentResolver().openOutputStream(uri)) { os.write(bytes); }
      JSObject r = new JSObject();
      r.put("ok", true);
      // The returned path is built from the requested name and the same folder choice, not read
      // back from the inserted entry.
      r.put("path", (img ? "Pictures" : "Download") + "/TalveLia/" + name);
      call.resolve(r);
    } catch (Exception e) { call.reject(String.valueOf(e.getMessage())); }
  }

  @PluginMethod
  public void printImage(PluginCall call) {
    try {
      byte[] bytes = Base64.decode(call.getString("data"), Base64.DEFAULT);
      Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
      if (bmp == null) { call.reject("bad image"); return; }
      String job = call.getString("jobName", "Magic Touch");
      // The default size is 10x15 cm in thousandths of an inch: 100 mm / 25.4 = 3.937 in, which
      // gives 3937, and 150 mm gives 5906.
      int wMil = call.getInt("widthMils", 3937);
      int hMil = call.getInt("heightMils", 5906);
      // The print request is made on the UI thread, so this call is resolved or rejected from
      // inside the posted task.
      getActivity().runOnUiThread(() -> {
        try {
          PrintManager pm = (PrintManager) ctx().getSystemService(Context.PRINT_SERVICE);
          PrintAttributes attrs = new PrintAttributes.Builder()
              .setMediaSize(new PrintAttributes.MediaSize("MT_10x15", "10x15 cm", wMil, hMil))
              .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
              .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
              .build();
          // Resolves once the job is handed to the print framework, before the user completes or
          // cancels the print dialog.
          pm.print(job, new SheetAdapter(bmp, wMil, hMil), attrs);
          JSObject r = new JSObject(); r.put("ok", true); call.resolve(r);
        } catch (Exception e) { call.reject(String.valueOf(e.getMessage())); }
      });
    } catch (Exception e) { call.reject(String.valueOf(e.getMessage())); }
  }

  /** Open an Android Settings panel (Wi‑Fi / Bluetooth / Printing). */
  @PluginMethod
  public void openSettings(PluginCall call) {
    // Any kind other than "print" or "bluetooth", including a missing one, opens Wi-Fi settings.
    String kind = call.getString("kind", "wifi");
    String action = Settings.ACTION_WIFI_SETTINGS;
    if ("print".equals(kind)) action = Settings.ACTION_PRINT_SETTINGS;
    else if ("bluetooth".equals(kind)) action = Settings.ACTION_BLUETOOTH_SETTINGS;
    try {
      Intent i = new Intent(action);
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      ctx().startActivity(i);
      JSObject r = new JSObject(); r.put("ok", true); call.resolve(r);
    } catch (Exception e) {
      // Fallback: open generic Settings
      try {
        // Reached when the specific settings screen cannot be started; the result then carries
        // fallback=true.
        Intent i = new Intent(Settings.ACTION_SETTINGS);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx().startActivity(i);
        JSObject r = new JSObject(); r.put("ok", true); r.put("fallback", true); call.resolve(r);
      } catch (Exception e2) { call.reject(String.valueOf(e2.getMessage())); }
    }
  }

  /**
   * The print framework calls onLayout and then onWrite; attrs carries the attributes chosen at
   * layout into the write step.
   */
  static class SheetAdapter extends PrintDocumentAdapter {
    final Bitmap bmp; final int wMil, hMil;
    PrintAttributes attrs;
    SheetAdapter(Bitmap b, int w, int h) { bmp = b; wMil = w; hMil = h; }

    @Override
    public void onLayout(PrintAttributes oldA, PrintAttributes newA,
                         CancellationSignal cs, LayoutResultCallback cb, Bundle extras) {
      // Attributes are stored even on cancel so a later write sees the latest choice.
      attrs = newA;
      if (cs.isCanceled()) { cb.onLayoutCancelled(); return; }
      cb.onLayoutFinished(new PrintDocumentInfo.Builder("talvelia-sheet.pdf")
          .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO).setPageCount(1).build(), true);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor dest,
                        CancellationSignal cs, WriteResultCallback cb) {
      PdfDocument doc = new PdfDocument();
      try {
        PrintAttributes.MediaSize ms = attrs != null ? attrs.getMediaSize() : null;
        // Uses the printer-selected media size when one is known, otherwise the size passed to the
        // constructor.
        int w = ms != null ? ms.getWidthMils() : wMil;
        int h = ms != null ? ms.getHeightMils() : hMil;
        // Converts mils to PDF points at 72 per inch: 3937 gives round(283.46) = 283 and 5906
        // gives 425.
        int pw = Math.round(w * 72f / 1000f);
        int ph = Math.round(h * 72f / 1000f);
        PdfDocument.Page page = doc.startPage(new PdfDocument.PageInfo.Builder(pw, ph, 1).create());
        Canvas c = page.getCanvas();
        float sx = pw / (float) bmp.getWidth();
        float sy = ph / (float) bmp.getHeight();
        // The smaller scale fits the whole image and centres it. A 1000x1000 bitmap on 283x425
        // gets s = 0.283, a 283x283 draw area, and a top offset of (425-283)/2 = 71.
        float s = Math.min(sx, sy);
        int dw = Math.round(bmp.getWidth() * s);
        int dh = Math.round(bmp.getHeight() * s);
        int l = (pw - dw) / 2, t = (ph - dh) / 2;
        c.drawBitmap(bmp, null, new Rect(l, t, l + dw, t + dh), null);
        doc.finishPage(page);
        doc.writeTo(new FileOutputStream(dest.getFileDescriptor()));
        // Reports all pages done whatever range was requested, since the document has only one
        // page.
        cb.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
      } catch (Exception e) {
        cb.onWriteFailed(String.valueOf(e.getMessage()));
      } finally { doc.close(); }
    }
  }
}
