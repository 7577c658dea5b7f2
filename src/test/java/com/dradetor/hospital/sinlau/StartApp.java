package com.dradetor.hospital.sinlau;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches the app with the launcher's intent under Robolectric,
 * follows the screens it starts, and writes a PNG of the screen reached (with the dialog on it, if
 * one shows) and prints its texts. With -Dstart.zone=0 or 1 it taps that zone on the zone screen
 * and goes on to the main menu. -Dstart.png names the PNG (default target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Screens.launch();
        String zone = System.getProperty("start.zone", "");
        if (!zone.isEmpty()) {
            Screens.tap(screen, String.valueOf(1001 + Integer.parseInt(zone)));
            screen = Screens.next(screen);
        }
        Screens.idle();
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        System.out.println("screen: " + screen.getClass().getName());
        System.out.println("texts: " + Screens.texts(root));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            System.out.println("dialog: " + Screens.texts(top));
        }
        File png = new File(System.getProperty("start.png", "target/start.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("png: " + png.getAbsolutePath());
    }
}
