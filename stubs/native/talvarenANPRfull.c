/*
 * Stand-in for the native OCR library libtalvarenANPRfull.so that TalvarenOCRTask loads.
 * converttogray makes the cropped plate 8-bit gray; doOCR reads that gray image with
 * Debian's Tesseract (C API). Pixels are reached through android.graphics.Bitmap's own Java
 * methods, so the same code runs under Robolectric.
 */
#include <ctype.h>
#include <stdlib.h>
#include <string.h>

#include <jni.h>
#include <tesseract/capi.h>

/* Reads the bitmap's pixels as ARGB ints; the caller frees them. */
static jint *read_pixels(JNIEnv *env, jobject bitmap, jint *width, jint *height, jintArray *array)
{
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    *width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    *array = (*env)->NewIntArray(env, *width * *height);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           *array, 0, *width, 0, 0, *width, *height);
    return (*env)->GetIntArrayElements(env, *array, NULL);
}

/* src's pixels as luminance, written into the ALPHA_8 dest's one channel. */
JNIEXPORT void JNICALL
Java_com_talvaren_talvarenANPRfull_TalvarenOCRTask_converttogray(JNIEnv *env, jobject task,
                                                                  jobject src, jobject dest)
{
    jint width, height;
    jintArray array;
    jint *pixels = read_pixels(env, src, &width, &height, &array);
    for (jint i = 0; i < width * height; i++) {
        unsigned int p = (unsigned int) pixels[i];
        unsigned int gray = (77 * ((p >> 16) & 0xFF) + 150 * ((p >> 8) & 0xFF) + 29 * (p & 0xFF)) >> 8;
        pixels[i] = (jint) (gray << 24);
    }
    (*env)->ReleaseIntArrayElements(env, array, pixels, 0);
    jclass cls = (*env)->GetObjectClass(env, dest);
    (*env)->CallVoidMethod(env, dest, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
                           array, 0, width, 0, 0, width, height);
}

/* Reads one line of A-Z and 0-9 from the gray bitmap; quality[0] gets the mean confidence. */
JNIEXPORT jstring JNICALL
Java_com_talvaren_talvarenANPRfull_TalvarenOCRTask_doOCR(JNIEnv *env, jobject task,
                                                          jobject bitmap, jintArray quality)
{
    jint width, height;
    jintArray array;
    jint *pixels = read_pixels(env, bitmap, &width, &height, &array);
    unsigned char *gray = malloc((size_t) width * height);
    for (jint i = 0; i < width * height; i++) {
        gray[i] = (unsigned char) (((unsigned int) pixels[i]) >> 24);
    }
    (*env)->ReleaseIntArrayElements(env, array, pixels, JNI_ABORT);

    TessBaseAPI *api = TessBaseAPICreate();
    if (TessBaseAPIInit3(api, NULL, "eng") != 0) {
        TessBaseAPIDelete(api);
        free(gray);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"),
                         "Tesseract could not be started");
        return NULL;
    }
    TessBaseAPISetPageSegMode(api, PSM_SINGLE_LINE);
    TessBaseAPISetVariable(api, "tessedit_char_whitelist", "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789");
    TessBaseAPISetImage(api, gray, width, height, 1, width);
    char *text = TessBaseAPIGetUTF8Text(api);
    jint confidence = TessBaseAPIMeanTextConf(api);
    (*env)->SetIntArrayRegion(env, quality, 0, 1, &confidence);

    char *start = text == NULL ? "" : text;
    while (isspace((unsigned char) *start)) {
        start++;
    }
    size_t length = strlen(start);
    while (length > 0 && isspace((unsigned char) start[length - 1])) {
        start[--length] = '\0';
    }
    jstring result = (*env)->NewStringUTF(env, start);

    TessDeleteText(text);
    TessBaseAPIEnd(api);
    TessBaseAPIDelete(api);
    free(gray);
    return result;
}
