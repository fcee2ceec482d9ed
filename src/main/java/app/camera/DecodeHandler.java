/*
 * Reacts on its own thread to the decoder's result messages. On success it shows the recognised
 * text, the picture and a colour for the confidence; on failure it shows a toast. Both cases
 * restart the camera preview and make the shutter clickable again. The constructor starts the
 * preview and a DecoderThread, then uses restartPreview to move state from 5 to 1. restartPreview
 * redraws the viewfinder only when it leaves state 5.
 */
package app.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvaren.talvarenANPRfull.TalvarenANPR;
import com.talvaren.talvarenANPRfull.R;

/**
 * This class handles all the messaging which comprises the state machine for
 * capture.
 */
public final class DecodeHandler extends Handler {

	public final TalvarenANPR activity;

	/** Capture state: 5 until the preview is restarted, then 1. */
	public int state;

	public final CameraManager cameraManager;

	public final DecoderThread decodeThread;

	public DecodeHandler(final TalvarenANPR activity,
			final CameraManager cameraManager) {
		this.activity = activity;
		this.cameraManager = cameraManager;
		// The preview is started before the decoder thread exists.
		cameraManager.startPreview();
		this.decodeThread = new DecoderThread(this.activity);
		this.decodeThread.start();
		this.state = 5;
		activity.updateButtonVisibility();
		// state is 5 here, so this call sets it to 1 and invalidates the viewfinder.
		restartPreview();
	}

	public final void restartPreview() {
		final TalvarenANPR parentActivity = this.activity;
		parentActivity.updateButtonVisibility();
		// A restart while state is already 1 only refreshes button visibility.
		if (this.state == 5) {
			this.state = 1;
			parentActivity.viewfinder.invalidate();
		}
	}

	@Override
	public final void handleMessage(final Message message) {
		final int messageId = message.what;
		final CameraManager ourCameraManager = this.cameraManager;
		final TalvarenANPR parentActivity = this.activity;
		switch (messageId) {
		case R.id.restart_preview:
			restartPreview();
			break;
		case R.id.ocr_decode_succeeded:
			// Setting 5 here makes the restartPreview below redraw the viewfinder, and it leaves
			// state at 1.
			this.state = 5;
			parentActivity.shutterButton.setClickable(true);
			// CameraManager.startPreview only acts when previewing is false, so the stop must come
			// first for the preview to actually restart.
			ourCameraManager.stopPreview();
			ourCameraManager.startPreview();
			restartPreview();
			final OcrResult lastResult = (OcrResult) message.obj;
			parentActivity.lastResult = lastResult;

			final String result = lastResult.text;
			// Empty or null text only shows a toast; the camera views stay visible.
			if (result == null || result.equals("")) {
				final Toast toast = Toast.makeText(parentActivity,
				 "No text recognised. Please try again.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
			} else {
				// Hide shutter button
				final View shutterButton = parentActivity.shutterButton;
				if (shutterButton != null) {
					shutterButton.setVisibility(View.GONE);
				}
				// Show result display view
				parentActivity.cameraButtonView.setVisibility(View.GONE);
				parentActivity.viewfinder.setVisibility(View.GONE);
				parentActivity.resultView.setVisibility(View.VISIBLE);
				
				ImageView imageView = (ImageView)parentActivity.findViewById(R.id.image_view);
				Bitmap bitmap = lastResult.bitmap;
				// Falls back to the icon drawable when the result carries no picture.
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(parentActivity.getResources(),
							R.drawable.icon);
				}
				imageView.setImageBitmap(bitmap);

				final EditText resultTextView = (EditText) parentActivity.findViewById(R.id.ocr_result_text_view);
				resultTextView.setText(lastResult.text);
				
				// Size in sp: 32 minus one per four characters, never below 22. For
				// example, 8 characters give 30 and 40 characters give 22.
				resultTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,Math.max(22, 32 - (lastResult.text.length()/4)));
				// Below 50 is red, 50 to 77 is yellow, and 78 or more is green; for example, 77
				// shows yellow.
				final int confidence = lastResult.confidence;
				if(confidence < 50) {
					resultTextView.setTextColor(Color.RED);
				} else if (confidence < 78) {
					resultTextView.setTextColor(Color.YELLOW);
				} else {
					resultTextView.setTextColor(Color.GREEN);
				}

				final String filename = parentActivity.getLogFilePath();
				// The commit button appears only when a log path is set; each success attaches a
				// new listener in place of the previous one.
				if(filename != null && !filename.equals("")) {
					final Button commitButton = (Button) parentActivity.findViewById(R.id.commit_anpr);
					commitButton.setVisibility(View.VISIBLE);
					commitButton.setOnClickListener(new CommitClickListener(parentActivity,commitButton));
				}
			}

			break;
		case R.id.ocr_decode_failed:
			// This goes straight to 1, so restartPreview does not invalidate the viewfinder.
			this.state = 1;
			parentActivity.shutterButton.setClickable(true);
			ourCameraManager.stopPreview();
			ourCameraManager.startPreview();
			restartPreview();
			final Toast toast = Toast.makeText(parentActivity.getBaseContext(),
					"OCR failed. Please try again.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 0);
			toast.show();
			break;
		}
	}
}
