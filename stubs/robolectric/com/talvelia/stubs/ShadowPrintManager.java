// Stand-in for the print spooler and printer (a Robolectric shadow): the adapter lays the job out,
// then writes it to target/printed/<job name>.png; a step that does not finish is thrown.
package com.talvelia.stubs;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PrintManager.class)
public class ShadowPrintManager {
  @Implementation
  protected PrintJob print(String printJobName, PrintDocumentAdapter adapter, PrintAttributes attributes)
      throws IOException {
    String[] failure = {"layout did not finish"};
    // Calls onLayout and then onWrite synchronously, with no onStart or onFinish. The print system
    // runs the adapter's whole cycle asynchronously after print returns, and a failed step is
    // thrown here instead.
    adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
      @Override public void onLayoutFinished(PrintDocumentInfo info, boolean changed) { failure[0] = null; }
      @Override public void onLayoutFailed(CharSequence error) { failure[0] = "layout failed: " + error; }
    }, null);
    File file = new File("target/printed", printJobName + ".png");
    file.getParentFile().mkdirs();
    if (failure[0] == null) try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode("w"))) {
      failure[0] = "write did not finish";
      adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, fd, new CancellationSignal(),
          new PrintDocumentAdapter.WriteResultCallback() {
            @Override public void onWriteFinished(PageRange[] pages) { failure[0] = null; }
            @Override public void onWriteFailed(CharSequence error) { failure[0] = "write failed: " + error; }
          });
    }
    if (failure[0] != null) throw new IllegalStateException(failure[0]);
    return null;
  }
}
