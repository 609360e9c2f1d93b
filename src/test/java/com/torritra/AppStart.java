/*
 * Runs the app's launch under Robolectric with native graphics and reports the first screen. It
 * prints the activity's class name and each visible text found in its window's view tree, then
 * draws that tree into a PNG file. The main method lets this run without a build tool: it runs the
 * test class through JUnit and turns the outcome into the process exit code.
 */
package com.torritra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/** The app's start: the backend stand-in, then the app as Android launches it; prints the first screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        // Failures are printed with full stack traces before exiting, because System.exit ends the
        // JVM and nothing else would report them.
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Exit code 0 only when every test passed and 1 otherwise, so a calling script can branch
        // on it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        Activity screen = AppDriver.launch();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppDriver.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        // The bitmap takes the decor view's current size with 4 bytes per pixel including alpha; a
        // zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The system property start.png overrides the output path; otherwise the file goes under
        // target.
        String file = System.getProperty("start.png", "target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file);
    }
}
