package com.talvaren.talvarenANPRfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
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

@RunWith(RobolectricTestRunner.class)
public class TalvarenANPRTest {

    /** Starts the app and plays the window system: the preview surface is created. */
    static TalvarenANPR start(ActivityController<TalvarenANPR> controller) {
        TalvarenANPR activity = controller.setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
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
        assertEquals(new Point(640, 480), cameraManager.configManager.previewSize);
        assertEquals(new Point(800, 600), cameraManager.configManager.pictureSize);
        assertEquals(1, activity.handler.state);
        assertEquals(View.VISIBLE, activity.shutterButton.getVisibility());

        Rect frame = cameraManager.getFramingRect();
        Bitmap drawn = Bitmap.createBitmap(frame.right + 10, frame.bottom + 10, Bitmap.Config.ARGB_8888);
        activity.viewfinder.draw(new Canvas(drawn));
        assertEquals(0xFF00FF00, drawn.getPixel(frame.left, frame.centerY()));
        assertEquals(0, drawn.getPixel(frame.centerX(), frame.centerY()));

        controller.pause();
        activity.handler.decodeThread.join(5000);
        assertFalse(activity.handler.decodeThread.isAlive());
        assertTrue(shadowOf(camera).isReleased());
    }
}
