// Stand-in for the PDF renderer behind PdfDocument (a Robolectric shadow, NATIVE graphics): a page
// is a white bitmap that the page's canvas draws on, and writeTo writes the last page as a PNG.
package com.talvelia.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
  private static Bitmap page;

  /** Not 0, which means closed. */
  @Implementation
  protected long nativeCreateDocument() { return 1; }

  /** A native canvas that no Java Canvas owns yet, for the page's PdfCanvas. */
  @Implementation
  protected static long nativeStartPage(long document, int width, int height, int l, int t, int r, int b) {
    page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    page.eraseColor(Color.WHITE);
    return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster",
        ClassParameter.from(long.class, page.getNativeInstance()));
  }

  /**
   * Writes the last started page as a PNG rather than a PDF, and ignores document and chunk.
   */
  @Implementation
  protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) {
    page.compress(Bitmap.CompressFormat.PNG, 100, out);
  }
}
