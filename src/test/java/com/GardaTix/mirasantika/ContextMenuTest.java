/*
 * Robolectric tests for the index grid's long-press menu and the providers behind it. Each test
 * launches the app with AsyncTasks run inline and long-presses a cell through choose, which picks
 * a menu entry by group id. It then checks what follows: the photo's copy under Pictures, the
 * media scan broadcast and MediaStore insert, the chooser intents, the storage permission flow,
 * the direct wallpaper set, the toast on ACTION_WALLPAPER_CHANGED, and what FileAssetProvider and
 * FileProvider serve.
 */
package com.GardaTix.mirasantika;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContextMenuTest
{
    /**
     * Granting this permission up front lets choose go straight to the copy without a request.
     */
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    Application app;
    Activity activity;

    @Before
    public void start() throws Exception
    {
        // Runs AsyncTask work on the calling thread, so thumbnails are already decoded when launch
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        activity = GalleryTest.launch();
    }

    /** Long-presses the cell and picks the context menu item of that group. */
    void choose(int position, int groupId)
    {
        // The long press opens the context menu as an AlertDialog, which the next line picks up as
        // the latest dialog.
        GalleryTest.grid(activity).findViewHolderForAdapterPosition(position).itemView.performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++)
        {
            // Entries are matched by group id, because both share item id 2 (see
            // longPressShowsTheContextMenu).
            if (((MenuItem) items.getItem(i)).getGroupId() == groupId)
            {
                shadowOf(menu).clickOnItem(i);
                // Flushes the main looper so that work posted by the selection has run before the
                // caller checks.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item of group " + groupId);
    }

    byte[] bytes(InputStream in) throws Exception
    {
        // try-with-resources closes the stream the caller opened, even when reading fails.
        try (InputStream stream = in)
        {
            return stream.readAllBytes();
        }
    }

    File copy(String name)
    {
        // The one sub-folder of Pictures that copyPhotoToPictures names
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] folders = pictures.listFiles();
        // Falls back to Pictures itself while it has no sub-folder, so a check like exists() still
        // has a path to test.
        return new File((folders == null) || (folders.length == 0) ? pictures : folders[0], name);
    }

    void broadcastWallpaperChanged()
    {
        // Sent through the application; idling the looper delivers it to any receiver that is
        // registered.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressShowsTheContextMenu()
    {
        GalleryTest.grid(activity).findViewHolderForAdapterPosition(2).itemView.performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
        ListAdapter items = menu.getListView().getAdapter();
        // Two entries: set as wallpaper in group 1 and share in group 3, both with item id 2.
        assertEquals(2, items.getCount());
        MenuItem wallpaper = (MenuItem) items.getItem(0);
        MenuItem share = (MenuItem) items.getItem(1);
        assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle().toString());
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(2, wallpaper.getItemId());
        assertEquals(activity.getString(R.string.photo_context_menu_share), share.getTitle().toString());
        assertEquals(3, share.getGroupId());
        assertEquals(2, share.getItemId());
    }

    @Test
    public void wallpaperIsCopiedRegisteredAndOffered() throws Exception
    {
        shadowOf(app).grantPermissions(STORAGE);
        choose(0, 1);
        // Position 0 is red.jpg, and its first copy is named wallpaper.jpg.
        File first = copy("wallpaper.jpg");
        assertArrayEquals(bytes(app.getAssets().open(GalleryTest.FOLDER + "red.jpg")), Files.readAllBytes(first.toPath()));
        // The first broadcast must be the media scan of that copy's path.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(first.getAbsolutePath(), scan.getData().getPath());
        ContentResolver resolver = app.getContentResolver();
        // The copy is also inserted into MediaStore images, with its file path in DATA.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(resolver).getInsertStatements().get(0).getUri());
        assertEquals(first.getAbsolutePath(), shadowOf(resolver).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The ATTACH_DATA Uri is the inserted row: the insert Uri with id 1 appended.
        assertEquals(shadowOf(resolver).getInsertStatements().get(0).getUri() + "/1", attach.getData().toString());

        choose(1, 1);
        // A second copy gets the next name, wallpaper1.jpg, and does not overwrite the first.
        assertArrayEquals(bytes(app.getAssets().open(GalleryTest.FOLDER + "green.jpg")), Files.readAllBytes(copy("wallpaper1.jpg").toPath()));

        broadcastWallpaperChanged();
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        // A second change broadcast adds no toast; the count stays at 1.
        broadcastWallpaperChanged();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void permissionIsAskedFirst()
    {
        // Without the grant, the selection asks for the permission with request code 2 and copies
        // nothing yet.
        choose(0, 1);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        // Neither a denial nor an empty result, as after a cancelled request, makes a copy or
        // starts an activity.
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertFalse(copy("wallpaper.jpg").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Only a grant for code 2 resumes the copy and then starts the chooser.
        activity.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(copy("wallpaper.jpg").exists());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void afterADenialTheRationaleShowsFirst()
    {
        // With the rationale flag set, a dialog explains the need before any request is made.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        choose(0, 1);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request), shadowOf(rationale).getMessage().toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Declining the rationale leaves the permission unrequested.
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        choose(0, 1);
        // Accepting it on the next try requests the permission with code 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutAChooserAppTheWallpaperIsSetDirectly() throws Exception
    {
        shadowOf(app).grantPermissions(STORAGE);
        // checkActivities makes startActivity fail when no activity resolves the intent. The
        // chooser can't start, so the photo goes straight to WallpaperManager.
        shadowOf(app).checkActivities(true);
        choose(2, 1);
        // Position 2 is blue.jpg; pixel (8, 8) of the system wallpaper must match the same pixel
        // of that asset.
        assertEquals(GalleryTest.asset("blue.jpg").getPixel(8, 8),
                shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(8, 8));
        broadcastWallpaperChanged();
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownPositionDoesNothing()
    {
        // An item in the wallpaper group with id -1 is rejected: the handler returns false and
        // requests nothing.
        RoboMenuItem item = new RoboMenuItem(-1);
        item.setGroupId(1);
        assertFalse(activity.onContextItemSelected(item));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void shareSendsTheAssetThroughTheProvider() throws Exception
    {
        // No permission is granted here, yet sharing works: the stream is read from the asset
        // itself, with no copy made.
        choose(1, 3);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The resolver's type comes from the provider's getType, guessed from the .jpg name.
        assertEquals("image/jpeg", app.getContentResolver().getType(stream));
        assertArrayEquals(bytes(app.getAssets().open(GalleryTest.FOLDER + "green.jpg")),
                bytes(app.getContentResolver().openInputStream(stream)));
    }

    @Test(expected = FileNotFoundException.class)
    public void aUriThatNamesNoAssetIsNotFound() throws Exception
    {
        // The provider turns the missing asset into FileNotFoundException, which the expected
        // attribute accepts.
        app.getContentResolver().openInputStream(Uri.parse("content://com.GardaTix.mirasantika.provider.FileAssetProvider/" + GalleryTest.FOLDER + "none.jpg"));
    }

    @Test
    public void fileProviderWrapperReadsBackAWallpaperCopy() throws Exception
    {
        // As on a device, Pictures lies in the external storage that external-path names
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(app).grantPermissions(STORAGE);
        choose(0, 1);
        File copy = copy("wallpaper.jpg");
        // The authority must match the FileProvider declared in the manifest, and the file must
        // lie under one of its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(app, "com.GardaTix.mirasantika.fileprovider", copy);
        assertEquals("content", uri.getScheme());
        assertArrayEquals(Files.readAllBytes(copy.toPath()), bytes(app.getContentResolver().openInputStream(uri)));
    }
}
