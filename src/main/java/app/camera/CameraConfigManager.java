/*
 * Picks preview and picture sizes that suit the screen, then writes them into the camera
 * parameters together with the flash and focus modes. computeSizes must run before
 * applyParameters, because applyParameters reads previewSize and pictureSize and would fail on
 * null. The screen size is kept in landscape form, with the long side in x. The static helpers
 * applyFlashMode and findSupportedValue also work on a Parameters object fetched elsewhere.
 * findSupportedValue returns the first candidate that the hardware lists, so the order of the
 * arguments sets the priority.
 */
package app.camera;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A class which deals with reading, parsing, and setting the camera parameters
 * which are used to
 * configure the camera hardware.
 */
public final class CameraConfigManager {

	/**
	 * Application context, used for the window service and for the default shared preferences.
	 */
	public final Context context;

	/**
	 * Screen size with the longer side in x; stays null until computeSizes has run.
	 */
	public Point screenSize;

	public Point previewSize;

	public Point pictureSize;

	/**
	 * Set once by the static initializer to the device model in lower case.
	 */
	public static final String deviceModel;

	public CameraConfigManager(final Application application) {
		super();
		this.context = application;
	}

	@SuppressWarnings("deprecation")
	public final void computeSizes(final Camera camera) {
		final Camera.Parameters parameters = camera.getParameters();

		final Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		// XOR swap below exchanges width and height without a temporary, so width ends as the
		// longer side; for example, 1080x1920 becomes 1920x1080.
		int width = display.getWidth();
		int height = display.getHeight();
		if (width < height) {
			width ^= height;
			height ^= width;
			width ^= height;
		}
		this.screenSize = new Point(width, height);

		// Preview size
		int pixelSize;
		float bestDifference = Float.POSITIVE_INFINITY;
		Point bestSize = null;

		final List<Camera.Size> sizes = new ArrayList<Camera.Size>(parameters.getSupportedPreviewSizes());
		// Largest area first; a later size replaces the best only on a strictly smaller ratio
		// difference, so ties keep the larger size.
		Collections.sort(sizes, new SizeAreaComparator(1));

		// Screen aspect ratio, long side over short side; for example, 1920/1080 gives about
		// 1.778.
		final float ratioScreen = (float) this.screenSize.x / this.screenSize.y;
		for (final Camera.Size size : sizes) {
			width = size.width;
			height = size.height;
			pixelSize = width * height;
			// Accepts 480,000 to 1,152,000 pixels; 1280x720 (921,600) passes, while 1920x1080
			// (2,073,600) is skipped.
			if (pixelSize >= 600 * 800 && pixelSize <= 1200 * 960) {
				final boolean heightLarger = width < height;
				final int longSide = heightLarger ? height : width;
				final int shortSide = heightLarger ? width : height;
				final float ratioImage = (float) longSide / shortSide;
				// An exact match with the screen wins; otherwise the largest size
				// with the ratio closest to the screen's
				if (longSide == this.screenSize.x && shortSide == this.screenSize.y) {
					bestSize = new Point(width, height);
					break;
				} else if (Math.abs(ratioImage - ratioScreen) < bestDifference) {
					bestDifference = Math.abs(ratioImage - ratioScreen);
					bestSize = new Point(width, height);
				}
			}
		}
		// When no supported size falls in range, the camera's current preview size is kept.
		if (bestSize == null) {
			final Camera.Size defaultSize = parameters.getPreviewSize();
			bestSize = new Point(defaultSize.width, defaultSize.height);
		}
		this.previewSize = bestSize;

		// Picture size
		bestDifference = Float.POSITIVE_INFINITY;
		bestSize = null;
		sizes.clear();
		sizes.addAll(parameters.getSupportedPictureSizes());
		// Picture sizes also run largest first but span 307,200 to 2,073,600 pixels, and they have
		// no exact-screen shortcut.
		Collections.sort(sizes, new SizeAreaComparator(0));

		for (final Camera.Size size : sizes) {
			width = size.width;
			height = size.height;
			pixelSize = width * height;
			if (pixelSize >= 640 * 480 && pixelSize <= 1920 * 1080) {
				final boolean heightLarger = width < height;
				final float ratioImage = (float) (heightLarger ? height : width)
						/ (heightLarger ? width : height);
				if (Math.abs(ratioImage - ratioScreen) < bestDifference) {
					bestDifference = Math.abs(ratioImage - ratioScreen);
					bestSize = new Point(width, height);
				}
			}
		}
		if (bestSize == null) {
			final Camera.Size defaultSize = parameters.getPictureSize();
			bestSize = new Point(defaultSize.width, defaultSize.height);
		}
		this.pictureSize = bestSize;
	}

	public final void applyParameters(final Camera camera) {
		final Camera.Parameters parameters = camera.getParameters();
		// Nothing is applied when the camera gives no parameters.
		if (parameters == null) {
			return;
		}
		// The light preference defaults to false, which means flash off.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		applyFlashMode(parameters,
				prefs.getBoolean("preference_toggle_light", false));
		// Prefer continuous focus modes
		final String focusMode = findSupportedValue(parameters.getSupportedFocusModes(),
				Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
				Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_EDOF);
		if (focusMode != null) {
			parameters.setFocusMode(focusMode);
		}
		parameters.setPreviewSize(this.previewSize.x, this.previewSize.y);
		parameters.setPictureSize(this.pictureSize.x, this.pictureSize.y);
		camera.setParameters(parameters);
	}

	/**
	 * Torch is preferred over on when lit; when the list is null or holds no match, the flash mode
	 * is left as it was.
	 */
	public static void applyFlashMode(final Camera.Parameters parameters,
			final boolean isTorchEnabled) {
		final List<String> modes = parameters.getSupportedFlashModes();
		final String flashMode;
		if (isTorchEnabled) {
			flashMode = findSupportedValue(modes, Camera.Parameters.FLASH_MODE_TORCH,
					Camera.Parameters.FLASH_MODE_ON);
		} else {
			flashMode = findSupportedValue(modes, Camera.Parameters.FLASH_MODE_OFF);
		}
		if (flashMode != null) {
			parameters.setFlashMode(flashMode);
		}
	}

	/**
	 * Returns null when supported is null or contains none of the candidates.
	 */
	public static String findSupportedValue(final List<String> supported,
			final String... candidates) {
		if (supported != null) {
			for (final String candidate : candidates) {
				if (supported.contains(candidate)) {
					return candidate;
				}
			}
		}
		return null;
	}

	static {
		// Runs once when the class loads.
		final StringBuilder builder = new StringBuilder();
		builder.append(Build.MODEL.toLowerCase());
		deviceModel = builder.toString();
	}
}
