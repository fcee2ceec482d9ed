/*
 * Drives whole reads under Robolectric: a test writes a scene image and names it in a system
 * property that ShadowSceneCamera reads on each takePicture, clicks the shutter, then idles the
 * main looper until the decode threads hand back a result. The checks cover the result view, the
 * confidence colour, the saved image, the failure toasts, the dialog closing when the capture
 * handler is gone, and the CSV log the commit button appends to.
 */
package com.talvaren.talvarenANPRfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.camera.DecoderThread;
import app.camera.OcrResult;
import stubs.ShadowSceneCamera;

@RunWith(RobolectricTestRunner.class)
public class ReadPlateTest {

    @Before
    public void blankScene() {
        // System properties outlive a test in the same JVM, so without this a plate drawn for one
        // test would still be in front of the camera in the next; cleared, the camera sees blank
        // white.
        System.clearProperty(ShadowSceneCamera.SCENE_PROPERTY);
    }

    /** Lets the main looper run until the condition holds; the decode work runs on its own threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Sixty seconds from now; each loop sleeps 20 ms, then runs what the other threads posted
        // to the main looper, since results reach the activity only through those messages.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A white screen-sized scene with dark plate text inside the framing rectangle. */
    static void pointCameraAtPlate(TalvarenANPR activity, String plate) throws Exception {
        Rect frame = activity.cameraManager.getFramingRect();
        // The scene has the screen's size because the framing rectangle is in screen pixels; the
        // camera stretches the scene to its picture size when it shoots.
        BufferedImage scene = new BufferedImage(activity.cameraManager.configManager.screenSize.x,
                activity.cameraManager.configManager.screenSize.y, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = scene.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, scene.getWidth(), scene.getHeight());
        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, frame.height() / 2));
        FontMetrics metrics = graphics.getFontMetrics();
        // Left edge at the centre minus half the text width and baseline half an ascent below the
        // centre, so the letters sit about the middle of the frame; a 100-pixel-high frame gets
        // 50-point text.
        graphics.drawString(plate, frame.centerX() - metrics.stringWidth(plate) / 2,
                frame.centerY() + metrics.getAscent() / 2);
        File file = File.createTempFile("scene", ".png");
        file.deleteOnExit();
        ImageIO.write(scene, "png", file);
        // Set last: the camera reads this property each time it shoots, so it must name the file
        // before the shutter is clicked.
        System.setProperty(ShadowSceneCamera.SCENE_PROPERTY, file.getPath());
    }

    @Test
    public void shutterReadsPlateShowsResultAndSavesImage() throws Exception {
        TalvarenANPR activity = TalvarenANPRTest.start(Robolectric.buildActivity(TalvarenANPR.class));
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("preferences_saveimages", true)
                .putString("preferences_logfilename", "plates.csv").commit();
        pointCameraAtPlate(activity, "AB12CDE");

        activity.shutterButton.performClick();
        // The click itself moves the handler to state 2 and blocks the shutter before any decode
        // work has run.
        assertEquals(2, activity.handler.state);
        assertFalse(activity.shutterButton.isClickable());
        // A result alone is not enough: the dialog must have closed too before the views are
        // checked.
        waitFor(() -> activity.lastResult != null && !activity.progressDialog.isShowing());

        OcrResult result = activity.lastResult;
        assertEquals("AB12CDE", result.text);
        assertTrue(activity.progressDialog.getProgress() >= 15);
        assertEquals(View.VISIBLE, activity.resultView.getVisibility());
        assertEquals(View.GONE, activity.cameraButtonView.getVisibility());
        assertEquals(View.GONE, activity.shutterButton.getVisibility());
        assertTrue(activity.shutterButton.isClickable());
        ImageView image = activity.findViewById(R.id.image_view);
        assertSame(result.bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
        EditText text = activity.findViewById(R.id.ocr_result_text_view);
        assertEquals("AB12CDE", text.getText().toString());
        // Colour follows confidence: below 50 red, below 78 yellow, otherwise green; a confidence
        // of 60 expects 0xFFFFFF00.
        assertEquals(result.confidence < 50 ? 0xFFFF0000 : result.confidence < 78 ? 0xFFFFFF00 : 0xFF00FF00,
                text.getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.commit_anpr).getVisibility());

        assertTrue(result.confidence > 50);
        // Saved images are named after the plate, then one four-digit and five two-digit number
        // groups, all joined by underscores.
        String[] saved = Environment.getExternalStorageDirectory().list((dir, name) ->
                name.matches("AB12CDE_\\d{4}(_\\d{2}){5}\\.png"));
        assertEquals(1, saved.length);
    }

    @Test
    public void blankSceneTellsNoTextAndKeepsCaptureView() throws Exception {
        TalvarenANPR activity = TalvarenANPRTest.start(Robolectric.buildActivity(TalvarenANPR.class));
        activity.shutterButton.performClick();
        waitFor(() -> activity.lastResult != null && !activity.progressDialog.isShowing());

        // With the property cleared the shot is blank, and the read ends with a toast while the
        // capture views stay.
        assertEquals("No text recognised. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.resultView.getVisibility());
        assertEquals(View.VISIBLE, activity.cameraButtonView.getVisibility());
        assertTrue(activity.shutterButton.isClickable());
    }

    @Test
    public void dialogClosesWhenCaptureHandlerIsGoneBeforeReadEnds() throws Exception {
        TalvarenANPR activity = TalvarenANPRTest.start(Robolectric.buildActivity(TalvarenANPR.class));
        activity.shutterButton.performClick();
        // the main looper stays still here, so the read cannot end before the handler is gone
        long end = System.currentTimeMillis() + 60000;
        // The main looper is not idled in this loop; progressDialog may still be null until the
        // read has begun.
        while (activity.progressDialog == null || !activity.progressDialog.isShowing()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        // Dropping the handler leaves the read's result nothing to go to; the dialog must still
        // close once the looper runs.
        activity.handler = null;
        waitFor(() -> !activity.progressDialog.isShowing());
    }

    @Test
    public void undecodablePictureFailsAndReadiesShutter() throws Exception {
        TalvarenANPR activity = TalvarenANPRTest.start(Robolectric.buildActivity(TalvarenANPR.class));
        // as the shutter leaves them while a shot is read
        activity.handler.state = 2;
        activity.shutterButton.setClickable(false);
        DecoderThread decodeThread = activity.handler.decodeThread;
        // The decode thread makes its handler itself, so the test waits for the latch before
        // sending to it.
        decodeThread.handlerReadyLatch.await();
        // Three bytes are not a decodable picture, so the read fails, the state goes back to 1 and
        // the shutter is clickable again.
        decodeThread.handler.obtainMessage(R.id.ocr_decode, new byte[] {1, 2, 3}).sendToTarget();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !activity.progressDialog.isShowing());

        assertEquals("OCR failed. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.handler.state);
        assertTrue(activity.shutterButton.isClickable());
    }

    @Test
    public void commitAppendsEditedPlateToLogAndHidesButton() throws Exception {
        TalvarenANPR activity = TalvarenANPRTest.start(Robolectric.buildActivity(TalvarenANPR.class));
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("preferences_logfilename", "missing/plates.csv").commit();
        Button commit = activity.findViewById(R.id.commit_anpr);
        EditText text = activity.findViewById(R.id.ocr_result_text_view);
        OcrResult shown = new OcrResult();
        shown.text = "AB12CDE";
        // Posting the success message straight to the capture handler shows a result without a
        // camera shot.
        activity.handler.obtainMessage(R.id.ocr_decode_succeeded, shown).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        commit.performClick();
        assertEquals(View.VISIBLE, commit.getVisibility());
        assertEquals("Could not write to the log file.", ShadowToast.getTextOfLatestToast());

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("preferences_logfilename", "plates.csv").commit();
        File log = new File(activity.getLogFilePath());
        for (String plate : new String[] {"AB12CDF", "XY34ZZZ"}) {
            OcrResult result = new OcrResult();
            result.text = "AB12CDE";
            activity.handler.obtainMessage(R.id.ocr_decode_succeeded, result).sendToTarget();
            shadowOf(Looper.getMainLooper()).idle();
            // A two-letter edit is refused and leaves the button visible; only the full plate that
            // follows is logged, which hides it.
            text.setText("AB");
            commit.performClick();
            assertEquals(View.VISIBLE, commit.getVisibility());
            text.setText(plate);
            commit.performClick();
            assertEquals(View.GONE, commit.getVisibility());
        }

        List<String> lines = Files.readAllLines(log.toPath());
        // A header line and one row per accepted commit: the header is written once, and neither
        // refused edit appears.
        assertEquals(3, lines.size());
        assertEquals("\"Date\",\"Time\",\"Plate\"", lines.get(0));
        // Each value is quoted, and the row holds the edited text rather than the recognised
        // AB12CDE.
        assertTrue(lines.get(1).matches("\"\\d{4}_\\d{2}_\\d{2}\",\"\\d{2}:\\d{2}:\\d{2}\",\"AB12CDF\""));
        assertTrue(lines.get(2).endsWith(",\"XY34ZZZ\""));
    }
}
