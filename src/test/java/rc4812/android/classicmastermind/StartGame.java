/*
 * Takes screenshots of the app's start screen in portrait and landscape under Robolectric's native
 * graphics, and writes each one to a PNG. Each test builds MainActivity through setup and draws
 * the window's decor view into a bitmap of the same size. The board's layers are then drawn on
 * their own through DrawSurfaceView.drawLayers and pasted over that bitmap at the board's position
 * in the window. The landscape test changes the qualifiers before start, so the activity is built
 * in the new orientation.
 */
package rc4812.android.classicmastermind;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.board.BoardView;
import app.surface.DrawSurfaceView;

/**
 * The start command (see README): Robolectric hosts MainActivity, and the screen, with what
 * BoardView draws on its surface, goes to target/start-portrait.png and target/start-landscape.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartGame {
    @Test
    public void portrait() throws Exception {
        start("target/start-portrait.png");
    }

    @Test
    public void landscape() throws Exception {
        // This must run before start builds the activity; otherwise the activity would be created
        // with the portrait configuration.
        RuntimeEnvironment.setQualifiers("+land");
        start("target/start-landscape.png");
    }

    private static void start(String file) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // After setup the decor view has been laid out, so its width and height are the full
        // screen size in pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        BoardView board = activity.controller.boardView;
        Bitmap surface = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        // The board's surface layers are drawn into a bitmap the size of the board, then pasted at
        // the board's window offset, so they land where the board sits on screen.
        DrawSurfaceView.drawLayers(board, new Canvas(surface));
        int[] at = new int[2];
        board.getLocationInWindow(at);
        canvas.drawBitmap(surface, at[0], at[1], null);
        // Creates the target folder first; without it the FileOutputStream would fail on the first
        // run.
        new File(file).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
