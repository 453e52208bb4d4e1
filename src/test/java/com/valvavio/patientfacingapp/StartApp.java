/*
 * Renders the running app to a PNG. It starts a StubServer, builds MainActivity through visible()
 * so its window is attached and laid out, and waits for the first chat row. It then lets the main
 * looper run one more second of posted work, draws the decor view into a bitmap of its size and
 * writes that to target/screen.png. NATIVE graphics mode makes the draw produce real pixels, and
 * the qualifiers fix the screen at 400 by 800 dp.
 */
package com.valvavio.patientfacingapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the stubs/ server, then MainActivity, and once the chat has loaded saves the
 * screen as target/screen.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ChatTest.waitFor(activity, "Hello, I need a doctor|");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        server.stop();
    }
}
