/*
 * Holds one recognition outcome: text, an optional picture and a confidence score; toString
 * returns the text, which may be null.
 */
package app.camera;

import android.graphics.Bitmap;

public final class OcrResult {

    public Bitmap bitmap;

    public String text;

    public int confidence;

    public OcrResult() {
        super();
    }

    @Override
    public final String toString() {
        return this.text;
    }
}
