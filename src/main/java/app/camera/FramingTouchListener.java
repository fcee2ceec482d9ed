/*
 * Follows drags over a view against the camera manager's framing rect. A down or up event clears
 * the previous point. Each move tests, in fixed order, whether the current or the previous point
 * is near a corner (within 60 px on both axes) or near an edge (within 50 px across it and inside
 * its span). The first match wins, and each branch only enters and leaves a lock on the camera
 * manager, so the rect is never changed here. After the tests, the view is redrawn and the point
 * is stored.
 */
package app.camera;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.talvaren.talvarenANPRfull.TalvarenANPR;

public final class FramingTouchListener implements View.OnTouchListener {
    public final TalvarenANPR activity;
    public int lastX;
    public int lastY;

    public FramingTouchListener(final TalvarenANPR activity) {
        super();
        this.activity = activity;
        // -1 marks "no previous point", so the first move after a down only records its position.
        this.lastX = -1;
        this.lastY = -1;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            this.lastX = -1;
            this.lastY = -1;
            return true;
        case MotionEvent.ACTION_UP:
            this.lastX = -1;
            this.lastY = -1;
            return true;
        case MotionEvent.ACTION_MOVE:
            final int currentX = (int) event.getX();
            final int currentY = (int) event.getY();

            try {
                // getFramingRect returns null before a camera and screen size exist; the field
                // access then throws, the catch below skips the tests, and the move is still
                // redrawn and recorded.
                final Rect rect = this.activity.cameraManager.getFramingRect();
                // slop is the corner tolerance and slop2 the edge tolerance, both in pixels.
                final int slop = 60;
                final int slop2 = 50;

                // A drag near a corner or an edge of the framing rect only
                // takes the camera manager's lock briefly.
                if (this.lastX >= 0) {
                    // Each axis may match on the current or the previous point separately; for
                    // example, with left 100 and top 200, a move to (130, 170) hits this top-left
                    // branch.
                    if (((currentX >= rect.left - slop && currentX <= rect.left + slop) || (this.lastX >= rect.left
                            - slop && this.lastX <= rect.left + slop))
                            && ((currentY <= rect.top + slop && currentY >= rect.top - slop) || (this.lastY <= rect.top
                                    + slop && this.lastY >= rect.top - slop))) {
                        synchronized (this.activity.cameraManager) {
                        }
                    } else if (((currentX >= rect.right - slop && currentX <= rect.right + slop) || (this.lastX >= rect.right
                            - slop && this.lastX <= rect.right + slop))
                            && ((currentY <= rect.top + slop && currentY >= rect.top - slop) || (this.lastY <= rect.top
                                    + slop && this.lastY >= rect.top - slop))) {
                        synchronized (this.activity.cameraManager) {
                        }
                    } else if (((currentX >= rect.left - slop && currentX <= rect.left + slop) || (this.lastX >= rect.left
                            - slop && this.lastX <= rect.left + slop))
                            && ((currentY <= rect.bottom + slop && currentY >= rect.bottom - slop) || (this.lastY <= rect.bottom
                                    + slop && this.lastY >= rect.bottom - slop))) {
                        synchronized (this.activity.cameraManager) {
                        }
                    } else if (((currentX >= rect.right - slop && currentX <= rect.right + slop) || (this.lastX >= rect.right
                            - slop && this.lastX <= rect.right + slop))
                            && ((currentY <= rect.bottom + slop && currentY >= rect.bottom - slop) || (this.lastY <= rect.bottom
                                    + slop && this.lastY >= rect.bottom - slop))) {
                        synchronized (this.activity.cameraManager) {
                        }
                    } else if (((currentX >= rect.left - slop2 && currentX <= rect.left + slop2) || (this.lastX >= rect.left
                            - slop2 && this.lastX <= rect.left + slop2))
                            && ((currentY <= rect.bottom && currentY >= rect.top) || (this.lastY <= rect.bottom && this.lastY >= rect.top))) {
                        synchronized (this.activity.cameraManager) {
                        }
                    } else if (((currentX >= rect.right - slop2 && currentX <= rect.right + slop2) || (this.lastX >= rect.right
                            - slop2 && this.lastX <= rect.right + slop2))
                            && ((currentY <= rect.bottom && currentY >= rect.top) || (this.lastY <= rect.bottom && this.lastY >= rect.top))) {
                        synchronized (this.activity.cameraManager) {
                        }
                    } else if (((currentY <= rect.top + slop2 && currentY >= rect.top - slop2) || (this.lastY <= rect.top
                            + slop2 && this.lastY >= rect.top - slop2))
                            && ((currentX <= rect.right && currentX >= rect.left) || (this.lastX <= rect.right && this.lastX >= rect.left))) {
                        synchronized (this.activity.cameraManager) {
                        }
                    } else if (((currentY <= rect.bottom + slop2 && currentY >= rect.bottom
                            - slop2) || (this.lastY <= rect.bottom + slop2 && this.lastY >= rect.bottom
                            - slop2))
                            && ((currentX <= rect.right && currentX >= rect.left) || (this.lastX <= rect.right && this.lastX >= rect.left))) {
                        synchronized (this.activity.cameraManager) {
                        }
                    }
                }
            } catch (final Exception e) {
            }

            // Runs for every move, whether or not a branch matched.
            view.invalidate();
            this.lastX = currentX;
            this.lastY = currentY;
            return true;
        default:
            // Other actions are not consumed.
            return false;
        }
    }
}
