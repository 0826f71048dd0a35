/*
 * Shows a gallery's thumbnails in a RecyclerView grid and gives each photo three actions: a tap
 * opens a detail activity, and a long-press context menu can set the photo as wallpaper or share
 * it. Thumbnail names come from one string array and full-size asset names from another, and both
 * are indexed by adapter position. Setting a wallpaper first copies the asset to public Pictures
 * storage and registers it with the MediaStore. It then offers the copy through an ATTACH_DATA
 * chooser, or on old platforms calls WallpaperManager directly. The wallpaperPending flag links
 * each attempt to a receiver that shows a success toast once the system broadcasts a wallpaper
 * change.
 */
package com.GardaTix.mirasantika;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery201421 extends AndromoActivity implements PhotoClickListener
{
    // Which context menu actions are available
    private static boolean shareEnabled = true;
    /**
     * Read by the nested PhotoViewHolder when a long press builds the context menu, so while this
     * is false no wallpaper entry is added and no wallpaper path runs.
     */
    private static boolean wallpaperEnabled = !DeviceRestrictions.isRestricted();

    // Decides whether the parent activity is reachable
    private static AndromoActivity.ActivityNavigationHelper navigationHelper = new AndromoActivity.ActivityNavigationHelper();

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Created in onCreate only when the layout has a recycler view, so it stays null otherwise.
     */
    PhotoAdapter photoAdapter;

    /**
     * Filled from PositionStore in onCreate when it still holds the -1 "unset" marker.
     */
    int savedPosition = -1;
    
    private int pendingPosition = -1;
    /**
     * Adapter position of the photo picked for the wallpaper, kept so onRequestPermissionsResult
     * can resume setAsWallpaper after the permission prompt returns.
     */
    private int selectedItemId;
    /**
     * Set to 2 before a permission request, the same code that onRequestPermissionsResult matches.
     */
    int pendingRequestCode; // Indicates which action is requiring permission
    /**
     * True from the moment a wallpaper change is started until WallpaperSetReceiver reports it or
     * the attempt fails, so the success toast only follows a change this screen began.
     */
    private boolean wallpaperPending = false;
    
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    
    private int columnWidth = 0; // width of each column in the grid
    private int columnCount = 0; // number of columns in the grid
    /**
     * Nothing in this class reassigns it, so onCreate always takes the grid branch.
     */
    private int layoutMode = 1; // 0 = list, 1 = grid
    
    /**
     * Copy a photo to the Pictures directory, and return the Uri of the copy
     * @param position The position of the photo in the photo adapter
     * @param isWallpaper Whether the copy is named as a wallpaper
     * @return The new Uri of the photo, or null if no destination could be determined
     */
    private Uri copyPhotoToPictures(int position, boolean isWallpaper)
    {
        // Either a path under the gallery's asset folder or "" when the array entry is empty.
        String assetName = getPhotoAssetPath(position);
        Uri targetFileUri = null;
        File targetFile = null;

        if ((assetName != null) && (assetName != ""))
        {
            Uri assetUri = Uri.parse(assetName);

            if (assetUri != null)
            {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its leading dot, e.g. "fish.jpg" gives ".jpg".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaper)
                {
                    if ((fileName != null) && (!"".equals(fileName)))
                    {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        // A wallpaper copy keeps the photo's extension but replaces the base name,
                        // so "fish.png" is saved as wallpaper.png, or wallpaper1.png if that name
                        // is taken.
                        fileName = "wallpaper";
                    }
                    else
                    {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else
                {
                    if ((fileName == null) || ("".equals(fileName)))
                    {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                // Determine the pictures directory
                File destinationDirectory;
                // getExternalStoragePublicDirectory only exists from Froyo on, so older platforms
                // build the same Pictures subfolder by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    destinationDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Arowana Fish Wallpaper");
                }
                else
                {
                    destinationDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Arowana Fish Wallpaper");
                }

                // Create the pictures directory if it doesn't exist
                if (!destinationDirectory.exists())
                {
                    destinationDirectory.mkdirs();
                }

                // Create a new filename and file
                String directoryLocation = destinationDirectory.getAbsolutePath();
                if (directoryLocation != null)
                {
                    directoryLocation = buildUniqueFileUri(directoryLocation, fileName, extension);
                }

                //noinspection VariableNotUsedInsideIf
                if (directoryLocation != null)
                {
                    targetFileUri = Uri.parse(directoryLocation);

                    if (targetFileUri != null)
                    {
                        targetFile = new File(targetFileUri.getPath());
                    }
                }

                if (targetFile != null)
                {
                    try
                    {
                        // openFd only works for assets stored uncompressed in the APK. A
                        // compressed asset or a storage error throws an IOException, which is
                        // caught below and leaves no copy.
                        AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(assetName);
                        copyStream(assetFileDescriptor, targetFile);

                        // Asks the media scanner to index the new file so gallery apps and
                        // MediaStore queries can find it.
                        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetFileUri);
                        sendBroadcast(mediaScannerIntent);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // Removes any partly written file so a failed copy leaves nothing behind
                        // in Pictures.
                        targetFile.delete();
                    }
                }
            }
        }

        // Non-null whenever a target path was built, even if the copy threw. A failed copy is
        // deleted, and setAsWallpaper checks file.exists() before registering the file.
        return targetFileUri;
    }

    /**
     * Build a unique filename in a particular directory, without changing the prefix/extension.
     * The resulting file must not exist in that location.
     * The filename is made unique by appending an incrementing number to the end.
     *
     * @param baseDirectory     Directory the file will be placed in
     * @param fileNamePrefix    Prefix of the filename
     * @param fileNameSuffix    Suffix/extension of the filename
     * @return A file:// URI string of the file, which is unique within that directory
     */
    private static String buildUniqueFileUri(String baseDirectory, String fileNamePrefix, String fileNameSuffix)
    {
        int number = 0;
        String baseName = fileNamePrefix + fileNameSuffix;
        File file = new File(baseDirectory, baseName);
        // Counts up until a free name is found, e.g. with wallpaper.jpg and wallpaper1.jpg
        // present, it returns wallpaper2.jpg.
        while (file.exists())
        {
            number++;
            baseName = fileNamePrefix + number + fileNameSuffix;
            file = new File(baseDirectory, baseName);
        }
        // The URI is built from the directory string as given, so callers must pass an absolute
        // path for the result to parse back into a usable file path.
        return "file://" + baseDirectory + File.separator + baseName;
    }

    /**
     * Copy a resource to an external file
     * @param in Descriptor of asset to be read
     * @param destinationFile File on external storage where data will be written
     * @throws IOException If an I/O error occurs
     */
    private static void copyStream(AssetFileDescriptor in, File destinationFile) throws IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try
        {
            // Copies in 8 KB chunks, so large photos are never held fully in memory.
            byte[] buf = new byte[8192];

            inputStream = new BufferedInputStream(in.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

            int len;
            // read returns -1 only at end of stream, and len may be shorter than the buffer, so
            // only the filled part is written.
            while((len = inputStream.read(buf)) != -1){
                outputStream.write(buf, 0, len);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Rethrown so copyPhotoToPictures sees the failure and deletes the target file.
            throw e;
        }
        finally
        {
            try
            {
                // Closing the buffered output stream flushes its remaining bytes to the file, so
                // the copy is only complete once this close succeeds.
                if(inputStream != null)
                    inputStream.close();
                if(outputStream != null)
                    outputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Obtain the asset path of a picture at a given position in the photo list
     * @param position Photo picked from this position, 0 = first photo
     * @return The asset path of the photo, or "" if there is none
     */
    private String getPhotoAssetPath(int position)
    {
        Resources res = getResources();
        // This array holds full-size file names and must line up, entry for entry, with the
        // thumbnail array the adapter uses, since both are indexed by the same position.
        String[] photoAssets = res.getStringArray(R.array.Gallery201421_photo_files);

        if (photoAssets[position] != "")
        {
            // Uses the same asset folder prefix as PhotoAdapter.onBindViewHolder, so a thumbnail
            // and its full photo resolve under one directory.
            return "Gallery201421/gallery_969328_811309_201421/" + photoAssets[position];
        }
        return "";
    }
    
    /**
     * Set the wallpaper that corresponds to the given photo position
     * @param position The photo position in the grid view 
     */
    private void setAsWallpaper(int position)
    {
        if (wallpaperEnabled)
        {
            // Before Gingerbread, unless the fallback helper prefers a chooser, the asset stream
            // goes straight to WallpaperManager with no copy and no chooser.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperFallbackHelper.isChooserPreferred())
            {
                // Set the wallpaper directly from the asset
                String assetName = getPhotoAssetPath(position);

                if (assetName != "")
                {
                    try
                    {
                        // Raised before setStream, because the system's wallpaper-changed
                        // broadcast is what turns this into a success toast.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(assetName);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(inputStream);
                        inputStream.close();

                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e1)
                    {
                        wallpaperPending = false;
                        // Show toast failing to set wallpaper
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // Ends the direct path whether or not it ran, so the chooser path below is never
                // tried on these platforms.
                return;
            }

            if (wallpaperEnabled)
            {
                // Copy the picture to public storage and offer it to other apps with ATTACH_DATA
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "")
                {
                    // wallpaperEnabled is always true inside this branch, so the copy is always
                    // named as a wallpaper.
                    Uri publicUri = copyPhotoToPictures(position, wallpaperEnabled);
                    File file = new File(publicUri.getPath());
                    String filePath = file.getAbsolutePath();

                    Uri photoUri = null;
                    // Look up the existing media store entry for this file
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] {MediaStore.Images.ImageColumns._ID},
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[] {filePath}, null);

                    if (cursor != null && cursor.moveToFirst())
                    {
                        // Retrieve the id using the column index
                        int photoIndex = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));

                        // Get the URI
                        photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoIndex));

                    }
                    else if (file.exists())
                    {
                        // Create a new content value
                        ContentValues values = new ContentValues();

                        // Put the file path in the content value
                        values.put(MediaStore.Images.Media.DATA, filePath);

                        // Register the file with the media store
                        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null)
                    {
                        // Closed on both outcomes, after the id has been read.
                        cursor.close();
                    }

                    // Null when neither the lookup nor the insert produced a Uri, e.g. when the
                    // copy failed. In that case the failed toast shows.
                    if (photoUri != null)
                    {
                        Intent chooserIntent = null;
                        // ATTACH_DATA lets the user pick any app that accepts an image, such as a
                        // wallpaper or contact photo setter.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(photoUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Grants the receiving app access to the MediaStore URI for the duration
                        // of the request.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION  | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // Runs the chosen app in its own task, separate from this activity's
                        // stack.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try
                        {
                            // Raised before launch so the change broadcast, if the user goes
                            // through with it, produces the success toast.
                            wallpaperPending = true;
                            startActivity(chooserIntent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // Reached when no app accepts ATTACH_DATA; a fallback dialog is
                            // preferred, and otherwise the asset is set directly as on old
                            // platforms.
                            if (WallpaperFallbackHelper.canShowFallbackDialog())
                            {
                                WallpaperFallbackHelper.showFallbackDialog(this);
                            }
                            else
                            {
                                try
                                {
                                    if (assetPath != "")
                                    {
                                        try
                                        {
                                            wallpaperPending = true;
                                            InputStream inputStream = getResources().getAssets().open(assetPath);
                                            WallpaperManager wm = WallpaperManager.getInstance(this);
                                            wm.setStream(inputStream);
                                            inputStream.close();

                                            getActivityTitleForAnalytics();
                                        }
                                        catch (IOException e1)
                                        {
                                            wallpaperPending = false;
                                            // Show toast failing to set wallpaper
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException e1)
                                {

                                }
                            }
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public final void onPhotoClick(int position)
    {
        // Load content activity and navigate to selected item
        try
        {
            // Looks up the detail activity by name, so this screen does nothing when that class is
            // not present instead of failing.
            Class<?> activityClass = Class.forName("com.GardaTix.mirasantika.Gallery201421_Content");
            Intent gallery201421_ContentIntent = new Intent(this, activityClass);
            // CLEAR_TOP reuses an existing detail activity in the stack rather than stacking a new
            // copy on each tap.
            gallery201421_ContentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads this position to show the same photo that was tapped.
            gallery201421_ContentIntent.putExtra("index_position", position);
            ActivityLauncher.launch(Gallery201421.this, gallery201421_ContentIntent);
        }
        catch (ClassNotFoundException e)
        {
            // in the event that the class is not available, don't do anything
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery201421_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared static helper, passing the "material" style key.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // getAdapterPosition returns NO_POSITION while the holder's position is unknown.
        if (itemId != RecyclerView.NO_POSITION)
        {
            // Group ids match those added in PhotoViewHolder.onCreateContextMenu: 1 is wallpaper
            // and 3 is share, while the item id carries the photo's adapter position.
            switch (item.getGroupId())
            {
                case 1:
                    // Set as wallpaper, asking for storage permission first if needed
                    if (wallpaperEnabled)
                    {
                        // Kept with the position so the listener below and
                        // onRequestPermissionsResult can finish the same action after the
                        // permission prompt.
                        pendingRequestCode = 2;
                        selectedItemId = itemId;
                        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
                        {
                            // When the user has already declined once, an explanation dialog runs
                            // first and the request is only sent from its OK button.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
                            {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // The same listener serves both buttons, so Cancel just
                                        // closes the dialog and no permission is requested.
                                        if (which != DialogInterface.BUTTON_POSITIVE)
                                            return;
                                        ActivityCompat.requestPermissions(Gallery201421.this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRequestCode);
                                    }
                                };
                                new android.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, permissionListener).setNegativeButton(android.R.string.cancel, permissionListener).create().show();
                                return true;
                            }
                            // Uses the same request code 2 that onRequestPermissionsResult checks
                            // before resuming the wallpaper action.
                            ActivityCompat.requestPermissions(this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                            return true;
                        }
                        // Runs at once when storage permission is already granted.
                        setAsWallpaper(selectedItemId);
                    }
                    break;
                case 2:
                    break;
                case 3:
                    // Share the photo through the asset provider
                    if (shareEnabled)
                    {
                        Intent chooserIntent;
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        // The item id set when the menu was built is the adapter position, so it
                        // indexes the full-size photo array directly.
                        String assetPath = getPhotoAssetPath(itemId);
                        if (assetPath != "")
                        {
                            // Shares the asset in place through the app's asset content provider,
                            // so no copy to storage and no storage permission are needed for this
                            // path.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.GardaTix.mirasantika.provider.FileAssetProvider/" + assetPath));
                            chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                        else
                        {
                            chooserIntent = null;
                        }
                        if (chooserIntent != null)
                        {
                            startActivity(chooserIntent);
                            return true;
                        }
                    }
                    break;
                default:
                    // Items from other groups, such as the base class's menus, are passed on
                    // unchanged.
                    return super.onContextItemSelected(item);
            }
            // Groups 1, 2 and 3 report the item as handled even when their action was disabled or
            // did nothing.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper action can start, so each change broadcast reaches
        // WallpaperSetReceiver.
        registerReceiver(wallpaperReceiver, filter);
        if (savedPosition == -1)
        {
            savedPosition = PositionStore.load(this);
        }
        setToolbarTitle(R.string.Gallery201421_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            // Fit at least three square thumbnails across the shorter side of the screen
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // E.g. a 1000x1900 display gives min(333, 633) = 333, then 1000 / 333 = 3 columns;
            // because 3 < 3.003 the count rises to 4, and the width becomes 1000 / 4 = 250 pixels.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;
            if (columnCount < (double) display.getWidth() / columnWidth)
            {
                columnCount++;
            }
            columnWidth = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager manager;
            switch (layoutMode)
            {
                case 0:
                    manager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // The grid uses the column count just computed, and the adapter sizes each
                    // thumbnail to the matching column width.
                    manager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    manager = new LinearLayoutManager(this);
                    break;
            }
            layoutManager = manager;
            recyclerView.setLayoutManager(layoutManager);
            photoAdapter = new PhotoAdapter(this, columnWidth, this);
            if (layoutMode == 1)
            {
                // Spacing is only added in grid mode, so list rows keep their own layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(photoAdapter);
        }
        // Loads the content ad into its slot, and onDelayedAdLoad repeats this when the base class
        // calls it later.
        ContentAdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        ContentAdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Balances the registration in onCreate, since a receiver left registered after destroy
        // would leak the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only code 2, the wallpaper storage request, is handled here; every other code goes to
        // the base class.
        if (requestCode != 2)
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result array means the request was interrupted, so the wallpaper action is only
        // resumed on an explicit grant.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            setAsWallpaper(selectedItemId);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void setContentView()
    {
        // Supplies the photo index layout, which holds the recycler and contentAdLayout views that
        // onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Fires on every system wallpaper change, but shows the toast only while wallpaperPending is
     * set, then clears it so one change gives one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    
    /**
     * Adapter used to display photos in the grid view
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        /**
         * Kept from the constructor's context and used only to read the thumbnail name array.
         */
        Resources resources;
        /**
         * One entry per grid cell, so its length is the item count and each index is an adapter
         * position.
         */
        String[] photoNames;
        int photoIndexFilesRes = R.array.Gallery201421_photo_index_files;
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private ThumbnailCache thumbnailCache = null;

        private PhotoClickListener clickListener;

        /**
         * Sends taps to the PhotoClickListener and builds the long-press menu, passing its adapter
         * position along with each action.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(View itemView, int size, PhotoClickListener listener)
            {
                super(itemView);
                clickListener = listener;

                itemView.setOnClickListener(this);
                // The long-press menu is only attached when at least one of the two actions is
                // enabled, so with both off a long press does nothing.
                if ((Gallery201421.wallpaperEnabled) ||
                        (Gallery201421.shareEnabled))
                {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    // Makes every thumbnail a square of the column width that onCreate computed.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View v)
            {
                if (clickListener != null)
                {
                    // The position is read at click time, so it reflects the item's current place
                    // in the adapter.
                    int position = getAdapterPosition();
                    clickListener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery201421.wallpaperEnabled)
                {
                    // The group id picks the action, and the item id stores the position that
                    // onContextItemSelected reads back.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery201421.shareEnabled)
                {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        /**
         * Reads all thumbnail names once, so the item count is fixed for the adapter's life.
         */
        public PhotoAdapter(Context context, int photoThumbnailSize, PhotoClickListener listener)
        {
            this.inflater = LayoutInflater.from(context);
            thumbnailCache = ThumbnailCache.getInstance(context);
            resources = context.getResources();
            photoNames = resources.getStringArray(photoIndexFilesRes);
            thumbnailSize = photoThumbnailSize;
            clickListener = listener;
        }

        @Override
        public final int getItemCount()
        {
            return photoNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            PhotoViewHolder p = (PhotoViewHolder) holder;

            if ((p != null) && (p.thumbnail != null))
            {
                // Thumbnails live in the same asset folder as the full-size photos that
                // getPhotoAssetPath returns.
                String assetLocation = "Gallery201421/gallery_969328_811309_201421/" + photoNames[position];
                ImageLoadTask imageLoadTask = new ImageLoadTask(p.thumbnail, assetLocation);

                // The tag marks which asset this recycled view is bound to, and it is set before
                // the cache lookup starts a load.
                p.thumbnail.setTag(assetLocation);
                // The cache returns a drawable at once when it already holds this asset, otherwise
                // it returns null and imageLoadTask is handed the view to fill.
                BitmapDrawable bitmapDrawable = thumbnailCache.load(assetLocation, imageLoadTask);
                if (bitmapDrawable != null)
                {
                    p.thumbnail.setImageDrawable(bitmapDrawable);
                    // Clears the marker once the image is shown from the cache.
                    p.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflated without attaching to the parent, since RecyclerView adds the item view
            // itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v, thumbnailSize, clickListener);
        }
    }
}
