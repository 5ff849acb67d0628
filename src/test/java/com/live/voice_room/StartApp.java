package com.live.voice_room;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.live.voice_room.main.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The README's start command (not part of the test run): starts the server stand-in, runs the program's start
 * under Robolectric as a first-time user, prints what the main screen shows and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer server = AppStart.startServer();
        try {
            MainActivity main = new AppStart(server).run();
            System.out.println("The main screen shows: " + String.join(" | ", AppStart.texts(main)));
            View decor = main.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(shot));
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("A picture of it: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
