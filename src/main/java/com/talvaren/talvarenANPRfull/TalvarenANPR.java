/*
 * Runs the capture screen: onCreate finds the views and attaches touch and click listeners, and
 * the preview surface's creation opens the camera and builds the DecodeHandler that drives
 * reading. cameraManager and handler stay null until that succeeds, so later uses check them, and
 * ViewfinderView draws nothing meanwhile. onPause stops the decode thread before closing the
 * camera, and the back key leaves a shown result for the capture views and restarts the preview
 * through the handler.
 */
package com.talvaren.talvarenANPRfull;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import java.io.File;

import app.camera.CameraManager;
import app.camera.DecodeHandler;
import app.camera.DecoderThread;
import app.camera.FramingTouchListener;
import app.camera.OcrResult;
import app.camera.OnShutterButtonListener;
import app.camera.ToolbarClickListener;

/**
 * The capture screen and the program's start: camera preview with the framing rectangle, shutter,
 * light toggle and settings button, and the result view that a read plate is shown in.
 */
public final class TalvarenANPR extends Activity
  implements SurfaceHolder.Callback, OnShutterButtonListener
{
  public CameraManager cameraManager;
  public DecodeHandler handler;
  public ProgressDialog progressDialog;
  public ShutterButton shutterButton;
  public ViewfinderView viewfinder;
  public View cameraButtonView;
  public View resultView;
  public CompoundButton flashToggle;
  public OcrResult lastResult;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.capture);
    this.viewfinder = (ViewfinderView) findViewById(R.id.viewfinder_view);
    this.viewfinder.setOnTouchListener(new FramingTouchListener(this));
    this.cameraButtonView = findViewById(R.id.camera_button_view);
    this.resultView = findViewById(R.id.result_view);
    this.shutterButton = (ShutterButton) findViewById(R.id.shutter_button);
    // The shutter button calls back into this activity through host when it is clicked.
    this.shutterButton.host = this;
    this.flashToggle = (CompoundButton) findViewById(R.id.flash_toggle);
    // The second argument picks the action: 0 switches the light and 1 opens the settings screen,
    // as the tests show.
    this.flashToggle.setOnClickListener(new ToolbarClickListener(this, 0));
    findViewById(R.id.settings_button).setOnClickListener(new ToolbarClickListener(this, 1));
    ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    this.cameraManager = new CameraManager(getApplication(), this);
    try {
      this.cameraManager.openDriver(holder);
      // Built only after openDriver returns, so a camera that fails to open leaves handler null
      // and shows the toast instead.
      this.handler = new DecodeHandler(this, this.cameraManager);
    } catch (Exception e) {
      Toast.makeText(this, "Could not open the camera.", Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
  }

  @Override
  public void onPause()
  {
    if (this.handler != null) {
      DecoderThread decodeThread = this.handler.decodeThread;
      try {
        // The decode thread's own handler is ready only once this latch opens; an interrupted wait
        // is ignored and the quit is sent anyway.
        decodeThread.handlerReadyLatch.await();
      } catch (InterruptedException e) {
      }
      Message.obtain(decodeThread.handler, R.id.quit).sendToTarget();
    }
    if (this.cameraManager != null) {
      // Closed after the quit is posted; the pause test then sees the decode thread end and the
      // camera released.
      this.cameraManager.closeDriver();
    }
    super.onPause();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back from a shown result returns to the capture views.
    if (keyCode == KeyEvent.KEYCODE_BACK && this.resultView.getVisibility() == View.VISIBLE) {
      this.resultView.setVisibility(View.GONE);
      this.cameraButtonView.setVisibility(View.VISIBLE);
      this.viewfinder.setVisibility(View.VISIBLE);
      if (this.handler != null) {
        // Afterwards the handler is in state 1 again and the camera previews, as the back-key test
        // checks.
        this.handler.sendEmptyMessage(R.id.restart_preview);
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public void updateFlashToggle(boolean checked)
  {
    this.flashToggle.setChecked(checked);
  }

  public void updateButtonVisibility()
  {
    this.shutterButton.setVisibility(View.VISIBLE);
  }

  /**
   * The CSV log file in the folder where plate images are saved, or "" when no name is set.
   */
  public String getLogFilePath()
  {
    String name = PreferenceManager.getDefaultSharedPreferences(this).getString("preferences_logfilename", "");
    // With the name plates.csv this gives the external storage directory, a separator, then
    // plates.csv; the name is used as given, so missing/plates.csv points into a subfolder.
    return name.equals("") ? "" : Environment.getExternalStorageDirectory().toString() + File.separator + name;
  }
}
