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

/**
 * Runs plate recognition off the UI thread: decodes the captured JPEG bytes, crops the plate
 * region, converts it to 8-bit gray and hands it to the native OCR.
 */
final class TalvarenOCRTask extends AsyncTask<Void, Integer, Boolean> {
	static {
		System.loadLibrary("talvarenANPRfull");
	}
	public TalvarenANPR activity;
	public byte[] imageBytes;
	public OcrResult result;

	public native String doOCR(Bitmap bitmap, int[] array);
	public native void converttogray(Bitmap srcbitmap, Bitmap destbitmap);

	@Override
	public final Boolean doInBackground(Void... unused) {
		TalvarenANPR localTalvarenANPR = TalvarenOCRTask.this.activity;
		System.currentTimeMillis();
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
		// One-element array so the native doOCR can write a quality score back; a score above 50
		// is required before images are saved.
		int[] quality = {0};
		Bitmap bitmap = null;
		this.result = new OcrResult();
		String result = "";
		
		try {
			System.currentTimeMillis();
			final int width = bm.getWidth();
			final int height = bm.getHeight();
			CameraManager localCameraController = localTalvarenANPR.cameraManager;

			Rect localRect = new Rect(localCameraController.getFramingRect());
			Rect localRect2 = new Rect();

			Point localPoint1 = localCameraController.configManager.previewSize;
			Point localPoint2 = localCameraController.configManager.screenSize;
			Point localPoint3 = localCameraController.configManager.pictureSize;

			String str = CameraConfigManager.deviceModel;
			if (str.contains("nexus_4") || str.contains("nexus 4") || str.contains("nexus4")  
			||  str.contains("nexus four") || str.contains("nexusfour") || str.contains("nexus_four")  )
			{  	// on a Nexus 4 use the whole picture except a 5 pixel border
				localRect2.left=5;
				localRect2.right=(localPoint3.x)-5; 
				localRect2.top=5;
				localRect2.bottom=(localPoint3.y)-5;
			}
			else
			{	// widen the framing rectangle by 8% horizontally and 10% vertically
				// Margins are fractions of the screen size, clamped to the screen, e.g. on a
				// 1280-wide screen 0.08 widens each side by 102 pixels.
				localRect.left = Math.max(0, (int) (localRect.left - localPoint2.x * 0.08F));
				localRect.right = Math.min(localPoint2.x - 1, (int)(localRect.right + localPoint2.x * 0.08F));
				localRect.top = Math.max(0, (int) (localRect.top - localPoint2.y * 0.1F));
				localRect.bottom = Math.min(localPoint2.y - 1, (int)(localRect.bottom + localPoint2.y * 0.1F));

				// scale the rectangle to the picture's size
				float f1 = (float)localPoint3.x / localPoint2.x;
				float f2 = (float)localPoint3.y / localPoint2.y;
				localRect2.set((int) (localRect.left * f1), (int) (localRect.top * f2), (int) (localRect.right  * f1), (int) (localRect.bottom * f2));
			}
			
			
			// coordinate checks
			if (localRect2.left <=0) 
			{
				 localRect2.left=1;
			}
			
			if (localRect2.top <=0)
			{
				localRect2.top=1;
			}
			if (localRect2.right  >=  localPoint3.x )
			{
				localRect2.right=(localPoint3.x)-1; 
			}

			if (localRect2.bottom  >=  localPoint3.y)
			{
				localRect2.bottom=(localPoint3.y)-1; 
			}
			
			Bitmap bm2 =  Bitmap.createBitmap(bm,
					localRect2.left,
					localRect2.top,
					(localRect2.right - localRect2.left),
					(localRect2.bottom - localRect2.top),
					null,
					false);
			// ALPHA_8 holds one byte per pixel, the single gray channel that converttogray fills
			// from bm2.
			Bitmap bm3=Bitmap.createBitmap((localRect2.right - localRect2.left),(localRect2.bottom - localRect2.top),Bitmap.Config.ALPHA_8);
			converttogray(bm2,bm3);	
				
			// The dialog starts at 15; ProgressRunnable then advances it by timer while doOCR
			// blocks.
			this.activity.progressDialog.setProgress(15);
			new Thread(new ProgressRunnable(this)).start();

			result = this.doOCR(bm3, quality);

			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(localTalvarenANPR);

			if (prefs.getBoolean("preferences_saveimages", false) 
					&& result.length() > 0 && quality[0] > 50) {
				try {
					// write file into external storage
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
					Date date = new Date();
					// The recognised text becomes part of the file name, followed by a
					// second-resolution timestamp.
					String mfilename = result+"_"+dateFormat.format(date) + ".png";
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

			// Replaces the instance created before the crop; fields are filled in after the try
			// block.
			this.result = new OcrResult();
			bitmap = bm2; // result image
		} catch (RuntimeException localRuntimeException) {
			// On a runtime failure the capture handler is put in state 4 and pending decode
			// requests are dropped, so no stale frame is processed.
			try {
				if (localTalvarenANPR.handler != null) {
					localTalvarenANPR.handler.state = 4;
					localTalvarenANPR.handler.removeMessages(R.id.ocr_decode);
				}
			} catch (NullPointerException e) {
			}
			return Boolean.valueOf(false);
		}
		System.currentTimeMillis();      
		this.result.bitmap = bitmap;
		this.result.text = result;
		this.result.confidence = quality[0];            
		return Boolean.valueOf(true);
	}

	@Override
	public final void onPostExecute(Boolean paramBoolean) {
		super.onPostExecute(paramBoolean);
		TalvarenANPR localTalvarenANPR = this.activity;
		boolean bool = paramBoolean.booleanValue();
		if (localTalvarenANPR.handler != null) {
			Message localMessage = Message.obtain(localTalvarenANPR.handler, bool ? R.id.ocr_decode_succeeded : R.id.ocr_decode_failed, result);
			localMessage.sendToTarget();
		}
		localTalvarenANPR.progressDialog.dismiss();
	}
}
