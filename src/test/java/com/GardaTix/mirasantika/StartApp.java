package com.GardaTix.mirasantika;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not part of the test run: starts the launcher activity, prints its
 * title and how many thumbnails it shows, and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Activity activity = GalleryTest.launch();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        int shown = 0;
        // The thumbnails load on background threads; wait up to five seconds for them
        for (int tries = 0; tries < 50 && shown < grid.getChildCount(); tries++)
        {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            shown = 0;
            for (int i = 0; i < grid.getChildCount(); i++)
            {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null)
                {
                    shown++;
                }
            }
        }
        System.out.println("Screen: " + activity.getTitle());
        System.out.println("Thumbnails shown: " + shown + " of " + grid.getAdapter().getItemCount());
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }
}
