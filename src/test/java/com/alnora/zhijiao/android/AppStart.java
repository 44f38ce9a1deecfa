package com.alnora.zhijiao.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alnora.Index;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.videolan.vlc.gui.Guide;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test of a job): starts the local backend, launches the launcher
 * com.alnora.Index, lets the app's handlers and HTTP calls run, follows the screens it starts (on a
 * first run through the guide's skip) to the one showing at the end, prints that screen and its
 * visible texts and saves a picture of it as target/start-screen.png. The test run leaves it out
 * (pom.xml); it runs as: mvn -B -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(Index.class).setup().get();
        System.out.println("[start] screen: " + screen.getClass().getName());
        // This follows at most 10 screens, which bounds a chain of screens that keep starting each
        // other.
        for (int step = 0; step < 10; step++) {
            // The first screen gets up to 12 s of app time for its handlers and HTTP answers.
            Intent started = run(12000);
            // The guide starts nothing by itself, so its skip is tapped, and it then gets 1 s to
            // move on.
            if (started == null && screen instanceof Guide) {
                System.out.println("[start] guide: tapping 跳过");
                screen.findViewById(R.id.guide_skip).performClick();
                started = run(1000);
            }
            // A null intent, or one with no component (an implicit one), ends the walk.
            if (started == null || started.getComponent() == null) {
                break;
            }
            // Each screen is built with the intent that started it so its extras arrive.
            screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
            System.out.println("[start] screen: " + screen.getClass().getName());
        }
        // Lets the last screen's calls finish before it is captured.
        run(3000);
        View root = screen.getWindow().getDecorView();
        System.out.println("[start] showing: " + screen.getClass().getName());
        System.out.println("[start] texts: " + texts(root));
        // The screen is 360x640dp at xhdpi (2x), so the picture is about 720x1280 pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/start-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot: " + png.getAbsolutePath());
    }

    /**
     * Lets the app run for up to the given time of its own clock (its HTTP answers arrive meanwhile);
     * returns early with the screen it started, or null.
     */
    private static Intent run(long millis) throws InterruptedException {
        // Steps the looper clock 100 ms at a time. The 25 ms real sleep lets background HTTP
        // threads post their answers.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // This asks the application, so a screen started from any activity is seen.
            Intent started = shadowOf(app()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(25);
        }
        return null;
    }
}
