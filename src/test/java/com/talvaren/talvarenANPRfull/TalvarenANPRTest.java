/*
 * Tests the capture screen's life under Robolectric: start() creates the activity, then plays the
 * surface creation that opens the camera, and each test follows one path through TalvarenANPR:
 * camera sizes and the drawn framing rectangle, pause releasing the camera, the back key leaving a
 * result, the light toggle, the settings screen and drags on the viewfinder. The settings test
 * needs no camera and so builds the activity without start().
 */
package com.talvaren.talvarenANPRfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import app.camera.CameraManager;
import app.camera.OcrResult;

@RunWith(RobolectricTestRunner.class)
public class TalvarenANPRTest {

    /** Starts the app and plays the window system: the preview surface is created. */
    static TalvarenANPR start(ActivityController<TalvarenANPR> controller) {
        // setup() runs the activity up to resumed, but the fake surface holder never creates a
        // surface on its own, so the callbacks are fired by hand.
        TalvarenANPR activity = controller.setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Includes the activity itself, which onCreate registered, so this is where the camera
        // opens and the handler is built.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    @Test
    public void startOpensCameraDrawsFramingRectAndPauseReleasesIt() throws Exception {
        ActivityController<TalvarenANPR> controller = Robolectric.buildActivity(TalvarenANPR.class);
        TalvarenANPR activity = start(controller);
        CameraManager cameraManager = activity.cameraManager;
        Camera camera = cameraManager.camera;
        assertTrue(cameraManager.previewing);
        assertTrue(shadowOf(camera).isPreviewing());
        // Under Robolectric's camera, a 640 by 480 preview and an 800 by 600 picture are what the
        // configuration settles on.
        assertEquals(new Point(640, 480), cameraManager.configManager.previewSize);
        assertEquals(new Point(800, 600), cameraManager.configManager.pictureSize);
        assertEquals(1, activity.handler.state);
        assertEquals(View.VISIBLE, activity.shutterButton.getVisibility());

        Rect frame = cameraManager.getFramingRect();
        // Ten pixels beyond the frame's right and bottom so the whole outline fits on the bitmap.
        Bitmap drawn = Bitmap.createBitmap(frame.right + 10, frame.bottom + 10, Bitmap.Config.ARGB_8888);
        activity.viewfinder.draw(new Canvas(drawn));
        // The outline is a green stroke with no fill, so a pixel on the left edge is opaque green
        // while the centre stays transparent 0.
        assertEquals(0xFF00FF00, drawn.getPixel(frame.left, frame.centerY()));
        assertEquals(0, drawn.getPixel(frame.centerX(), frame.centerY()));

        controller.pause();
        // Pausing sends the quit message; the join gives the decode thread up to 5000 ms to end.
        activity.handler.decodeThread.join(5000);
        assertFalse(activity.handler.decodeThread.isAlive());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void backFromShownResultReturnsToCaptureViewsAndRestartsPreview() {
        TalvarenANPR activity = start(Robolectric.buildActivity(TalvarenANPR.class));
        OcrResult result = new OcrResult();
        result.text = "AB12CDE";
        // The success message puts the result view up and hides the shutter without any shot.
        activity.handler.obtainMessage(R.id.ocr_decode_succeeded, result).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.resultView.getVisibility());
        assertEquals(View.GONE, activity.shutterButton.getVisibility());

        // Only a key-down is dispatched; onKeyDown acts on it because the result view is visible.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.resultView.getVisibility());
        assertEquals(View.VISIBLE, activity.cameraButtonView.getVisibility());
        assertEquals(View.VISIBLE, activity.viewfinder.getVisibility());
        assertEquals(View.VISIBLE, activity.shutterButton.getVisibility());
        // The restart request was run by the idle above, putting the handler back to state 1 and
        // the camera to previewing.
        assertEquals(1, activity.handler.state);
        assertTrue(activity.cameraManager.previewing);
    }

    @Test
    public void lightToggleSwitchesFlashStoresPreferenceAndKeepsToggleInStep() {
        TalvarenANPR activity = start(Robolectric.buildActivity(TalvarenANPR.class));
        Camera camera = activity.cameraManager.camera;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("off", camera.getParameters().getFlashMode());

        activity.flashToggle.performClick();
        assertEquals("on", camera.getParameters().getFlashMode());
        assertTrue(prefs.getBoolean("preference_toggle_light", false));
        assertTrue(activity.flashToggle.isChecked());

        // The toggle out of step with the flash: it follows the camera, not the click.
        activity.flashToggle.setChecked(false);
        // The flash was on, so this click turns it off and then sets the toggle from the camera,
        // which leaves it unchecked.
        activity.flashToggle.performClick();
        assertEquals("off", camera.getParameters().getFlashMode());
        assertFalse(prefs.getBoolean("preference_toggle_light", true));
        assertFalse(activity.flashToggle.isChecked());
    }

    @Test
    public void settingsButtonOpensPreferencesWhoseSummariesFollowChanges() {
        // No camera is needed here, so the activity is only set up.
        TalvarenANPR activity = Robolectric.buildActivity(TalvarenANPR.class).setup().get();
        activity.findViewById(R.id.settings_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());

        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        CheckBoxPreference saveImages = (CheckBoxPreference) settings.findPreference("preferences_saveimages");
        EditTextPreference logFile = (EditTextPreference) settings.findPreference("preferences_logfilename");
        // Unchecked boxes read Disabled; after the changes the checkbox reads Enabled and the log
        // file entry shows its name.
        assertEquals("Disabled", saveImages.getSummary());
        assertEquals("Disabled", settings.findPreference("preference_toggle_light").getSummary());
        saveImages.setChecked(true);
        logFile.setText("plates.csv");
        assertEquals("Enabled", saveImages.getSummary());
        assertEquals("plates.csv", logFile.getSummary());
    }

    @Test
    public void dragsOnViewfinderAreTakenAndRedrawIt() {
        TalvarenANPR activity = start(Robolectric.buildActivity(TalvarenANPR.class));
        // Copied, so the comparison after the drag is against the values from before it, whatever
        // object getFramingRect returns.
        Rect frame = new Rect(activity.cameraManager.getFramingRect());
        ViewfinderView viewfinder = activity.viewfinder;
        shadowOf(viewfinder).clearWasInvalidated();
        // Each event counts as taken only if the listener returns true, for the down, both moves
        // and the up alike.
        assertTrue(viewfinder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, frame.left, frame.top, 0)));
        assertTrue(viewfinder.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, frame.left + 5, frame.top + 5, 0)));
        assertTrue(viewfinder.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_MOVE, frame.left + 20, frame.top + 20, 0)));
        assertTrue(viewfinder.dispatchTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_UP, frame.left + 20, frame.top + 20, 0)));
        assertTrue(shadowOf(viewfinder).wasInvalidated());
        // The drag redraws the view yet leaves the framing rectangle equal to the copy.
        assertEquals(frame, activity.cameraManager.getFramingRect());
    }
}
