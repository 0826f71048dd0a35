/*
 * Robolectric tests for the index grid and the photo detail screen, plus helpers that
 * ContextMenuTest reuses. launch starts whatever activity the manifest names as the launcher and
 * idles the main looper. grid, thumbnail and asset reach the RecyclerView, one cell's image and a
 * decoded photo from the asset folder. AsyncTasks run inline, set before each test, so thumbnails
 * are in place once launch returns.
 */
package com.GardaTix.mirasantika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest
{
    /**
     * The asset folder of the full photos; the detail screen and ImageLoadTask read from the same
     * path.
     */
    static final String FOLDER = "Gallery201421/gallery_969328_811309_201421/";

    /** Starts the app the way a launcher does, from the manifest's launch intent. */
    static Activity launch() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() drives the activity through create, start, resume and visible, so the layout is
        // measured and the grid has its children.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Idling runs posted work, such as the delayed ad load that the base class posts to the
        // decor view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static RecyclerView grid(Activity activity)
    {
        return activity.findViewById(R.id.recycler);
    }

    static ImageView thumbnail(Activity activity, int position)
    {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, and
        // then this throws NullPointerException.
        return grid(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    static Bitmap asset(String name) throws Exception
    {
        return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(FOLDER + name));
    }

    @Before
    public void runTasksInPlace()
    {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void startShowsTheIndexGrid() throws Exception
    {
        Activity activity = launch();
        assertEquals(activity.getString(R.string.Gallery201421_activity_title), activity.getActionBar().getTitle().toString());
        // The index screen is the top level, so no Up arrow is shown.
        assertEquals(0, activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        RecyclerView grid = grid(activity);
        String[] photos = activity.getResources().getStringArray(R.array.Gallery201421_photo_index_files);
        assertEquals(photos.length, grid.getAdapter().getItemCount());
        // Every photo has a laid-out child, so the whole grid fits on the default screen.
        assertEquals(photos.length, grid.getChildCount());
        // The default 320x470 screen: 320 / 106 rounds up to 4 columns of 80
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(80, thumbnail(activity, 0).getLayoutParams().width);
        assertEquals(80, thumbnail(activity, 0).getLayoutParams().height);
        assertEquals(1, grid.getItemDecorationCount());
    }

    @Test
    public void thumbnailsAreDecodedFromTheirAssetsAndCached() throws Exception
    {
        Activity activity = launch();
        String[] photos = activity.getResources().getStringArray(R.array.Gallery201421_photo_index_files);
        for (int i = 0; i < photos.length; i++)
        {
            Bitmap bitmap = ((BitmapDrawable) thumbnail(activity, i).getDrawable()).getBitmap();
            // The thumbnail is decoded smaller than its asset, so its pixel (2, 2) is compared
            // with pixel (8, 8) of the source; the message names the failing file.
            assertEquals(photos[i], asset(photos[i]).getPixel(8, 8), bitmap.getPixel(2, 2));
            // A null tag shows the load finished and was applied to this view.
            assertNull(thumbnail(activity, i).getTag());
        }
        RecyclerView grid = grid(activity);
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
        // Binding a fresh holder to position 1 must be served from ThumbnailCache: the same
        // drawable object comes back and no load is left pending.
        grid.getAdapter().onBindViewHolder(holder, 1);
        ImageView rebound = holder.itemView.findViewById(R.id.thumbnail);
        assertSame(thumbnail(activity, 1).getDrawable(), rebound.getDrawable());
        assertNull(rebound.getTag());
    }

    @Test
    public void tapOpensThePhotoAndUpGoesBack() throws Exception
    {
        Activity activity = launch();
        grid(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery201421_Content.class.getName(), started.getComponent().getClassName());
        // The tapped position travels in the index_position extra.
        assertEquals(1, started.getIntExtra("index_position", -1));

        // The detail screen is built from that exact intent, so it reads position 1 and shows
        // green.jpg.
        Activity detail = Robolectric.buildActivity(Gallery201421_Content.class, started).setup().get();
        Bitmap photo = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.photo)).getDrawable()).getBitmap();
        assertEquals(asset("green.jpg").getPixel(8, 8), photo.getPixel(8, 8));
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, detail.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Up starts the index activity and finishes the detail screen.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertEquals(Gallery201421.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }
}
