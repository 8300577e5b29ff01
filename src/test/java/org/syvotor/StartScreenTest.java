/*
 * Starts RootActivity against the test server and checks its first screen, the language dialog,
 * then draws the activity and the dialog into one bitmap and saves it as a PNG. Native graphics
 * mode is needed so that drawing onto the Canvas produces real pixels.
 */
package org.syvotor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.syvotor.android.activity.RootActivity;

/**
 * Starts the program: the server stand-in, then RootActivity pointed at it. Its first screen, as a
 * person sees it, is saved to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest extends ServerTestCase {

    @Test
    public void firstScreenShowsTheLanguageChoice() throws Exception {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        AlertDialog dialog = alertShown(() -> dialog(root));
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.select), shadowOf(dialog).getTitle().toString());
        // The three languages must appear in this order; item 1 is the one StartJobsTest picks.
        assertArrayEquals(new String[]{"English", "Lietuvių", "Русский"},
                Arrays.stream(shadowOf(dialog).getItems()).map(String::valueOf).toArray());
        // The positive button carries the same "select" text as the title.
        assertEquals(app.getString(R.string.select), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        View screen = root.getWindow().getDecorView();
        View box = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // The dialog's window dims what is behind it and sits in the middle of the screen.
        canvas.drawColor(Color.argb((int) (255 * dialog.getWindow().getAttributes().dimAmount), 0, 0, 0));
        // Shifts by half the free space on each axis: a 1080-wide screen and a 900-wide box give
        // 90 on the left.
        canvas.translate((screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f);
        box.draw(canvas);
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 is ignored.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("[start] first screen saved to " + png.getAbsolutePath());
    }
}
