package com.talvaren.talvarenANPRfull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.camera.DecodeHandler;
import app.camera.DecoderThread;
import app.camera.OnShutterButtonListener;

public class ShutterButton
  extends ImageView
{
  public OnShutterButtonListener host;
  public boolean pressed;

  public ShutterButton(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public ShutterButton(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  public final void drawableStateChanged()
  {
    super.drawableStateChanged();
    boolean nowPressed = isPressed();
    if (nowPressed != this.pressed) {
      this.pressed = nowPressed;
    }
  }

  /**
   * Starts a capture: disables the button, sets the handler state to 2 and asks the camera for one
   * picture addressed to the decode thread.
   */
  public final boolean performClick()
  {
    boolean handled = super.performClick();
    if (this.host != null)
    {
      // The host is assumed to be the TalvarenANPR activity; any other listener type fails this
      // cast.
      TalvarenANPR localTalvarenANPR = (TalvarenANPR)this.host;
      DecodeHandler localHandler = localTalvarenANPR.handler;
      if (localHandler != null)
      {
        localHandler.activity.shutterButton.setClickable(false);
        localHandler.state = 2;
        DecoderThread localDecodeThread = localHandler.decodeThread;
        // wait until the decode thread has created its handler
        try {
          // The decode thread's handler is null until the latch opens; an interrupt skips the wait
          // and may pass a null target.
          localDecodeThread.handlerReadyLatch.await();
        } catch (InterruptedException e) {
        }
        MessageHandler localMessageHandler = localDecodeThread.handler;
        localHandler.cameraManager.takePicture(localMessageHandler, R.id.ocr_decode);
      }
    }
    return handled;
  }
}
