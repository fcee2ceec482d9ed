package com.talvaren.talvarenANPRfull;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.camera.CameraManager;

/**
 * Drawn over the camera preview: outlines the framing rectangle that the shot is cropped around.
 */
public final class ViewfinderView extends View {

    public final Paint paint;

    public ViewfinderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the rect's edge, so pixels on the edge are green while the
        // inside stays transparent.
        this.paint.setStrokeWidth(4);
        this.paint.setColor(Color.GREEN);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // Assumes the view is inside a TalvarenANPR; any other context makes this cast throw.
        final CameraManager cameraManager = ((TalvarenANPR) getContext()).cameraManager;
        // Nothing is drawn until the camera is open and its sizes are computed.
        final Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
        if (frame != null) {
            canvas.drawRect(frame, this.paint);
        }
    }
}
