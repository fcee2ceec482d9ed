package stubs;

import android.hardware.Camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the camera device under Robolectric: Robolectric's own camera, plus the
 * 4-argument takePicture, which hands the jpeg callback a real JPEG of the scene in front of
 * the camera at its current picture size. The scene is the image file named by the system
 * property talvaren.scene; with none set the camera sees a blank white scene.
 */
@Implements(Camera.class)
public class ShadowSceneCamera extends ShadowCamera {

    public static final String SCENE_PROPERTY = "talvaren.scene";

    @RealObject
    private Camera camera;

    /**
     * Callbacks run synchronously inside takePicture here; the real Camera delivers them later
     * through its event handler.
     */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        // No raw or postview data, as on most devices.
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (postview != null) {
            postview.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(shoot(getParameters().getPictureSize()), camera);
        }
    }

    private static byte[] shoot(Camera.Size size) {
        BufferedImage picture = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = picture.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, size.width, size.height);
        String scene = System.getProperty(SCENE_PROPERTY);
        try {
            if (scene != null) {
                graphics.drawImage(ImageIO.read(new File(scene)), 0, 0, size.width, size.height, null);
            }
            graphics.dispose();
            ByteArrayOutputStream jpegBytes = new ByteArrayOutputStream();
            ImageIO.write(picture, "jpg", jpegBytes);
            return jpegBytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the scene " + scene, e);
        }
    }
}
