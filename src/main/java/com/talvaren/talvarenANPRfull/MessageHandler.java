/*
 * Turns a captured picture into a running OCR job, or stops the thread it runs on. For an
 * ocr_decode message it opens a progress dialog on the activity that cannot be cancelled and runs
 * from 0 to 100. It then hands the picture bytes to a new TalvarenOCRTask. That dialog stays in
 * activity.progressDialog, where ProgressRunnable advances it and the task dismisses it when done.
 */
package com.talvaren.talvarenANPRfull;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class MessageHandler
  extends Handler
{
  public boolean running = true;
  public final TalvarenANPR activity;

  public MessageHandler(TalvarenANPR paramTalvarenANPR)
  {
    this.activity = paramTalvarenANPR;
  }

  public final void handleMessage(Message paramMessage)
  {
    // Once a quit message has cleared running, any message still dispatched to this handler is
    // ignored.
    if (!this.running) {
      return;
    }
    int what = paramMessage.what;
    if (what == R.id.ocr_decode)
    {
      byte[] data = (byte[]) paramMessage.obj;
      TalvarenANPR localTalvarenANPR = this.activity;
      localTalvarenANPR.progressDialog = new ProgressDialog(localTalvarenANPR);
      localTalvarenANPR.progressDialog.setTitle("Please wait");
      localTalvarenANPR.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      localTalvarenANPR.progressDialog.setProgress(0);
      localTalvarenANPR.progressDialog.setMax(100);
      localTalvarenANPR.progressDialog.setMessage("Performing Automated\n Number Plate Recognition...");
      localTalvarenANPR.progressDialog.setCancelable(false);
      localTalvarenANPR.progressDialog.show();
      TalvarenOCRTask task = new TalvarenOCRTask();
      task.activity = localTalvarenANPR;
      task.imageBytes = data;
      task.execute();
    }
    else if (what == R.id.quit)
    {
      this.running = false;
      // myLooper is the looper of the thread running this method, so quitting it ends this
      // handler's message loop.
      Looper.myLooper().quit();
    }
  }
}
