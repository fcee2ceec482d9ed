/*
 * Passes picture bytes to the handler set by the last CameraManager.takePicture, with the width in
 * arg1 and the height in arg2. CameraManager registers this object as both the raw and the JPEG
 * callback.
 */
package app.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Receives the taken picture and sends it, with the picture size, to a
 * handler.
 */
public final class PhotoCallback implements Camera.PictureCallback {

	public final CameraConfigManager configManager;

	public Handler handler;

	public int messageWhat;

	public PhotoCallback(final CameraConfigManager configManager) {
		this.configManager = configManager;
	}

	@Override
	public final void onPictureTaken(final byte[] data, final Camera camera) {
		final Point pictureSize = this.configManager.pictureSize;
		final Handler targetHandler = this.handler;
		if (pictureSize != null && targetHandler != null) {
			if (data != null && data.length > 0) {
				final Message message = targetHandler.obtainMessage(
						this.messageWhat, pictureSize.x,
						pictureSize.y, data);
				message.sendToTarget();
				// Clearing the handler means that only the first non-empty delivery per shot is
				// sent; any later callback is dropped until takePicture sets a handler again.
				this.handler = null;
			}
		}
	}
}
