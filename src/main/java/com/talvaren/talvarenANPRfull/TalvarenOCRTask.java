/*
 * Runs plate recognition on one captured picture off the main thread and reports the outcome to
 * the activity. The picture bytes are decoded and the on-screen framing rectangle is mapped to
 * picture coordinates and cropped. The crop is turned into a one-byte-per-pixel gray copy, and
 * native doOCR reads it, returning the text and setting a confidence. The crop may be saved as a
 * PNG. onPostExecute sends a success or failure message to the activity's handler and then
 * dismisses the progress dialog, which ends ProgressRunnable's loop.
 */
package com.talvaren.talvarenANPRfull;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.camera.CameraConfigManager;
import app.camera.CameraManager;
import app.camera.OcrResult;

final class TalvarenOCRTask extends AsyncTask<Void, Integer, Boolean> {
	static {
		// Loaded once when the class is initialised; both native methods below depend on it.
		System.loadLibrary("talvarenANPRfull");
	}
	public TalvarenANPR activity;
	public byte[] imageBytes;
	public OcrResult result;

	/**
	 * quality is an out parameter: after the call quality[0] is read as the confidence.
	 */
	public native String doOCR(Bitmap bitmap, int[] quality);
	public native void converttogray(Bitmap srcbitmap, Bitmap destbitmap);

	@Override
	public final Boolean doInBackground(Void... unused) {
		TalvarenANPR localTalvarenANPR = TalvarenOCRTask.this.activity;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// decodeByteArray returns null for bytes it cannot decode, and the first bm.getWidth()
		// then throws a NullPointerException that the RuntimeException handler below turns into a
		// failure.
		Bitmap bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
		int[] quality = {0};
		Bitmap bitmap = null;
		this.result = new OcrResult();
		String text = "";
		
		try {
			final int width = bm.getWidth();
			final int height = bm.getHeight();
			CameraManager cameraManager = localTalvarenANPR.cameraManager;

			Rect framingRect = new Rect(cameraManager.getFramingRect());
			Rect cropRect = new Rect();

			Point screenSize = cameraManager.configManager.screenSize;
			Point pictureSize = cameraManager.configManager.pictureSize;

			String deviceModel = CameraConfigManager.deviceModel;
			if (deviceModel.contains("nexus_4") || deviceModel.contains("nexus 4") || deviceModel.contains("nexus4")  
			||  deviceModel.contains("nexus four") || deviceModel.contains("nexusfour") || deviceModel.contains("nexus_four")  )
			{  	// on a Nexus 4 use the whole picture except a 5 pixel border
				// For a 1280x960 picture this crops (5,5) to (1275,955).
				cropRect.left=5;
				cropRect.right=(pictureSize.x)-5; 
				cropRect.top=5;
				cropRect.bottom=(pictureSize.y)-5;
			}
			else
			{	// widen the framing rectangle by 8% horizontally and 10% vertically
				// Example: a 1280x720 screen with framing rect (200,200)-(1080,520) widens to
				// (97,128)-(1182,592), each edge clamped to the screen.
				framingRect.left = Math.max(0, (int) (framingRect.left - screenSize.x * 0.08F));
				framingRect.right = Math.min(screenSize.x - 1, (int)(framingRect.right + screenSize.x * 0.08F));
				framingRect.top = Math.max(0, (int) (framingRect.top - screenSize.y * 0.1F));
				framingRect.bottom = Math.min(screenSize.y - 1, (int)(framingRect.bottom + screenSize.y * 0.1F));

				// scale the rectangle to the picture's size
				float scaleX = (float)pictureSize.x / screenSize.x;
				// With a 2560x1440 picture both scales are 2, giving the crop
				// (194,256)-(2364,1184).
				float scaleY = (float)pictureSize.y / screenSize.y;
				cropRect.set((int) (framingRect.left * scaleX), (int) (framingRect.top * scaleY), (int) (framingRect.right  * scaleX), (int) (framingRect.bottom * scaleY));
			}
			
			
			// coordinate checks
			if (cropRect.left <=0) 
			{
				 // These clamps keep the crop inside a picture of pictureSize, so createBitmap's
				 // bounds hold when the decoded image has that size.
				 cropRect.left=1;
			}
			
			if (cropRect.top <=0)
			{
				cropRect.top=1;
			}
			if (cropRect.right  >=  pictureSize.x )
			{
				cropRect.right=(pictureSize.x)-1; 
			}

			if (cropRect.bottom  >=  pictureSize.y)
			{
				cropRect.bottom=(pictureSize.y)-1; 
			}
			
			// bm2 keeps the colour crop for saving and as the result image, while bm3 has the same
			// size in ALPHA_8 for converttogray to fill.
			Bitmap bm2 =  Bitmap.createBitmap(bm,
					cropRect.left,
					cropRect.top,
					(cropRect.right - cropRect.left),
					(cropRect.bottom - cropRect.top),
					null,
					false);
			Bitmap bm3=Bitmap.createBitmap((cropRect.right - cropRect.left),(cropRect.bottom - cropRect.top),Bitmap.Config.ALPHA_8);
			converttogray(bm2,bm3);	
				
			// The bar starts at 15 before the animation thread begins, and that thread runs until
			// onPostExecute dismisses the dialog.
			this.activity.progressDialog.setProgress(15);
			new Thread(new ProgressRunnable(this)).start();

			text = this.doOCR(bm3, quality);

			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(localTalvarenANPR);

			// A crop is saved only when the preference is on, some text was read and the
			// confidence exceeds 50; the file is named after the text plus a timestamp, and any
			// write error is ignored so the result is still returned.
			if (prefs.getBoolean("preferences_saveimages", false) 
					&& text.length() > 0 && quality[0] > 50) {
				try {
					// write file into external storage
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
					Date date = new Date();
					String mfilename = text+"_"+dateFormat.format(date) + ".png";
					String outPath = Environment.getExternalStorageDirectory().toString()
							+ File.separator + mfilename;
					FileOutputStream outputStream = new FileOutputStream(outPath);
					try {
						bm2.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
					} finally {
						outputStream.close();
					}
				} catch (Exception ex) {
				}
			}

			this.result = new OcrResult();
			bitmap = bm2; // result image
		} catch (RuntimeException localRuntimeException) {
			try {
				if (localTalvarenANPR.handler != null) {
					localTalvarenANPR.handler.state = 4;
					localTalvarenANPR.handler.removeMessages(R.id.ocr_decode);
				}
			} catch (NullPointerException e) {
			}
			return false;
		}
		this.result.bitmap = bitmap;
		this.result.text = text;
		this.result.confidence = quality[0];            
		return true;
	}

	@Override
	public final void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		TalvarenANPR localTalvarenANPR = this.activity;
		if (localTalvarenANPR.handler != null) {
			// what is ocr_decode_succeeded or ocr_decode_failed and obj is the result; with no
			// handler nothing is sent, but the dialog is still dismissed.
			Message localMessage = Message.obtain(localTalvarenANPR.handler, success ? R.id.ocr_decode_succeeded : R.id.ocr_decode_failed, result);
			localMessage.sendToTarget();
		}
		localTalvarenANPR.progressDialog.dismiss();
	}
}
