package app.camera;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.talvaren.talvarenANPRfull.TalvarenANPR;
import com.talvaren.talvarenANPRfull.MessageHandler;

import java.io.IOException;

public final class CameraManager {
	
	public final Context context;

	public Camera camera;

	public final CameraConfigManager configManager;

	public final TalvarenANPR activity;

	public boolean previewing;

	public boolean configured = false;
	
	public final PhotoCallback pictureCallback;
	

	public Rect framingRect;

	public CameraManager(final Application context, final TalvarenANPR activity) {
		super();
		this.activity = activity;
		this.context = context;
		this.configManager = new CameraConfigManager(context);
		this.pictureCallback = new PhotoCallback(this.configManager);
		this.configured = false;
	}

	/**
	 * Opens the camera driver and initializes the hardware parameters.
	 * 
	 * @param holder
	 *            The surface object which the camera will draw preview frames
	 *            into.
	 * @throws IOException
	 *             Indicates the camera driver failed to open.
	 */
	public synchronized void openDriver(final SurfaceHolder holder) throws IOException {
		// Reuses an already open camera. Camera.open() returns null when there is no back-facing
		// camera, which is reported as an IOException.
		Camera theCamera = this.camera;
		if (theCamera == null) {
			theCamera = Camera.open();
			if (theCamera == null) {
				throw new IOException();
			}
			this.camera = theCamera;
		}
		theCamera.setPreviewDisplay(holder);

		// Sizes are computed once per open. Parameters are reapplied on every call, so preference
		// changes such as the light take effect.
		if (!this.configured) {
			this.configured = true;
			this.configManager.computeSizes(theCamera);
		}
		this.configManager.applyParameters(theCamera);
	}

	public synchronized void takePicture(final MessageHandler handler, final int messageId) {
		final Camera theCamera = this.camera;
		// A picture is taken only while the preview runs. The shared callback gets the target
		// handler and message id before each shot.
		if (theCamera != null && this.previewing) {
			try {
				final PhotoCallback callback = this.pictureCallback;
				callback.handler = handler;
				callback.messageWhat = messageId;
				// The same callback is passed for both raw and JPEG data. It clears its handler
				// after the first non-empty delivery, so only one message is sent per shot.
				theCamera.takePicture(null, callback, null, callback);
			} catch (final Exception e) {
			}
		}
	}

	/**
	 * Closes the camera driver if still in use.
	 */
	public synchronized void closeDriver() {
		// Errors from stopping the preview are ignored so that release() always runs.
		final Camera theCamera = this.camera;
		if (theCamera != null) {
			try {
				theCamera.stopPreview();
				theCamera.setPreviewCallback(null);
			} catch (final Exception e) {
			}

			theCamera.release();
			this.camera = null;
			// Reset so that the next open reconfigures the camera and
			// recomputes the framing rect.
			this.configured = false;
			this.framingRect = null;
		}
	}

	/**
	 * Asks the camera hardware to begin drawing preview frames to the screen.
	 */
	public synchronized void startPreview() {
		final Camera theCamera = this.camera;
		if (theCamera != null && !this.previewing) {
			theCamera.startPreview();
			this.previewing = true;
		}
	}

	/**
	 * Tells the camera to stop drawing preview frames.
	 */
	public synchronized void stopPreview() {
		if (this.camera != null && this.previewing) {
			this.camera.stopPreview();
			this.previewing = false;
		}
	}

	/**
	 * Calculates the framing rect which the UI should draw on screen.
	 * 
	 * @return The rectangle to draw on screen in window coordinates.
	 */
	public synchronized Rect getFramingRect() {
		// Cached until closeDriver. Returns null while there is no camera or the screen size is
		// not yet computed.
		Rect rect = this.framingRect;
		if (rect == null) {
			if (this.camera == null) {
				return null;
			}
			final Point screenResolution = this.configManager.screenSize;
			if (screenResolution == null) {
				// Called early, before init even finished
				return null;
			}

			// Width is half the screen width, clamped to 180..1600. Height is a quarter of the
			// screen height, clamped to 50..1200. The rect is centred horizontally and placed
			// two-thirds down the free height. For 1280x720: 640x180 at (320,360)-(960,540).
			int width = screenResolution.x / 2;
			if (width < 180) {
				width = 180;
			} else if (width > 1600) {
				width = 1600;
			}
			int height = screenResolution.y / 4;
			if (height < 50) {
				height = 50;
			} else if (height > 1200) {
				height = 1200;
			}
			final int leftOffset = (screenResolution.x - width) / 2;
			final int topOffset = (screenResolution.y - height) * 2 / 3;
			rect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset
					+ height);
			this.framingRect = rect;
		}
		return rect;
	}
}
