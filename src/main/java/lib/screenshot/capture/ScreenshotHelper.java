/*
 * Renders a laid-out view into an ARGB bitmap and writes it as a timestamped PNG under the app's
 * external pictures directory. Callers capture first, then save, and get back the written File.
 */
package lib.screenshot.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a screenshot of one view and saves it as a PNG file that the detail screens share through
 * the app's FileProvider (authority com.evlelio.tamantaw.provider). Files go to the app's external
 * pictures directory, so the provider's paths must cover it.
 */
public class ScreenshotHelper {
    /**
     * Created on the first getInstance call and kept for the life of the process; the helper holds
     * no other state.
     */
    private static ScreenshotHelper instance;

    public static ScreenshotHelper getInstance() {
        if (instance == null) {
            instance = new ScreenshotHelper();
        }
        return instance;
    }

    /**
     * Draws the view at its laid-out size into a new bitmap.
     */
    public Bitmap captureView(View view) {
        // Width and height must both be non-zero or createBitmap throws IllegalArgumentException,
        // so call this after layout.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as prefix + current time + ".png" and returns the file.
     */
    public File saveBitmap(Context context, Bitmap bitmap, String prefix) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Names use milliseconds, so two saves with the same prefix in the same millisecond write
        // the same file.
        File file = new File(dir, prefix + System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            // Closing in finally releases the stream even when compress or flush throws, and the
            // exception still reaches the caller.
            out.close();
        }
        return file;
    }
}
