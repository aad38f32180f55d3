/*
 * Launches whichever activity the manifest marks as launcher, found through the package's launch
 * intent, after AppTestBase has started the local server. It then walks the window's view tree,
 * printing each visible TextView, and renders the window into a PNG under target. The test makes
 * no assertions: it fails only if the launch, the drawing or the file write throws.
 */
package com.ralrafen.swayed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (run alone: mvn test -Dtest=AppStart). Starts the stand-in server,
 * opens the manifest's launcher activity through MyApplication as Android does, prints the texts
 * on its screen and writes target/launcher.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server at " + server.url());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent's component names the class, and asSubclass throws at once if that
        // class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through its lifecycle up to resumed, as a launch from the home
        // screen would.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // Idling runs the work posted to the main looper during startup before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Launcher: " + launcher.getName());
        printTexts(screen.getWindow().getDecorView());
        System.out.println("Screen drawn to " + snapshot(screen, "launcher"));
    }

    /**
     * Depth-first, with each parent before its children; only the TextView's own visibility is
     * checked, so the walk still descends into hidden groups.
     */
    static void printTexts(View v) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Draws the screen to target/NAME.png (the test class needs GraphicsMode NATIVE). */
    static File snapshot(Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        // Each side is at least 1 pixel because createBitmap rejects a zero width or height, as a
        // window that has not been laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target", name + ".png");
        FileOutputStream stream = new FileOutputStream(out);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        return out.getAbsoluteFile();
    }
}
