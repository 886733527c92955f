/*
 * Launches the app from its launcher activity and waits until the first place's name appears. It
 * then prints every visible text and saves the screen as a PNG file.
 */
package com.garvetia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The app's start (not run by `mvn test`): the launcher activity on the backend stand-in, its texts and a PNG. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher extends GarveTiaTestBase {

    @Test
    public void showsTheLabelsPlaces() throws Exception {
        View screen = start().getWindow().getDecorView();
        waitFor(() -> shows(screen, com.garvetia.stores.Store.getLabelPlaces().get(0).getName()));
        // A further second of idling the looper lets work that follows the first text settle
        // before the capture.
        idle(1000);
        for (String text : texts(screen)) System.out.println(text);
        // The bitmap matches the decor view's size; at xxhdpi's density of 3, a 360dp-wide screen
        // is 1080 pixels wide.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
