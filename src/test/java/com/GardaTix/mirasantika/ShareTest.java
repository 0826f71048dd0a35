package com.GardaTix.mirasantika;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest
{
    Application app;
    Activity activity;

    @Before
    public void start() throws Exception
    {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        activity = GalleryTest.launch();
    }

    @Test
    public void shareSendsTheAssetThroughTheProvider() throws Exception
    {
        WallpaperTest.choose(activity, 1, 3);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/jpeg", app.getContentResolver().getType(stream));
        assertArrayEquals(WallpaperTest.bytes(app.getAssets().open(GalleryTest.FOLDER + "green.jpg")),
                WallpaperTest.bytes(app.getContentResolver().openInputStream(stream)));
    }

    @Test(expected = FileNotFoundException.class)
    public void aUriThatNamesNoAssetIsNotFound() throws Exception
    {
        app.getContentResolver().openInputStream(Uri.parse("content://com.GardaTix.mirasantika.provider.FileAssetProvider/" + GalleryTest.FOLDER + "none.jpg"));
    }

    @Test
    public void fileProviderWrapperReadsBackAWallpaperCopy() throws Exception
    {
        // As on a device, Pictures lies in the external storage that external-path names
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(app).grantPermissions(WallpaperTest.STORAGE);
        WallpaperTest.choose(activity, 0, 1);
        File copy = WallpaperTest.copy("wallpaper.jpg");
        Uri uri = FileProvider.getUriForFile(app, "com.GardaTix.mirasantika.fileprovider", copy);
        assertEquals("content", uri.getScheme());
        assertArrayEquals(Files.readAllBytes(copy.toPath()), WallpaperTest.bytes(app.getContentResolver().openInputStream(uri)));
    }
}
