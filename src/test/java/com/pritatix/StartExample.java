/*
 * Launches the app through AppTest and waits for the home grid. It then prints every visible,
 * non-empty text under the container view and renders the window's decor view into a PNG file.
 * Native graphics mode is set so that drawing the view yields real pixels.
 */
package com.pritatix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritatix.activities.TamilActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user would (README): the MobileAPI stand-in, the launcher, the main screen;
 * prints the texts on the main screen and saves it as target/main-screen.png.
 * Run: mvn -q test -Dtest=StartExample
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTest {

    @Test
    public void start() throws Exception {
        TamilActivity main = launch();
        waitUntil(() -> main.findViewById(R.id.recyclerContent) != null);
        View screen = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(main.findViewById(R.id.container), texts);
        System.out.println("Main screen:" + texts);

        // The bitmap matches the decor view's laid-out size so the whole window is drawn;
        // ARGB_8888 keeps full colour with alpha.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        // FileOutputStream does not create the target directory, so it must already exist;
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not visible skips its whole subtree, so texts inside hidden or gone
        // parents are left out.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Each non-empty text goes on its own indented line, in depth-first view order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append("\n  ").append(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
