/*
 * Loads one grid thumbnail off the main thread. doInBackground reads the asset's bounds, picks a
 * power-of-two sample size against the view's layout width, decodes, and stores the result in
 * ThumbnailCache. onPostExecute then sets the image only if the view's tag still names this asset.
 * ThumbnailCache.load starts the task on a cache miss. The tag must hold the asset path before the
 * task ends, or the thumbnail is cached but not shown.
 */
package com.GardaTix.mirasantika;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset photo near the thumbnail's size in the background, caches it, and shows it if
 * the view still waits for that asset.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable>
{
    private final ImageView imageView;
    private final String assetPath;

    public ImageLoadTask(ImageView imageView, String assetPath)
    {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params)
    {
        Resources resources = imageView.getResources();
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills in only outWidth and outHeight, with no pixels allocated.
            options.inJustDecodeBounds = true;
            decode(resources, options);
            // Halve the size while the photo stays at least as large as the thumbnail
            int size = Math.max(imageView.getLayoutParams().width, 1);
            // A layout width of zero or below, such as WRAP_CONTENT, was raised to 1 above.
            // Example: a 400x300 photo with an 80 px thumbnail gives 200x150, which passes, so the
            // size becomes 2; next, 100x75 fails on height, so the sample size stays 2.
            options.inSampleSize = 1;
            while ((options.outWidth / (options.inSampleSize * 2) >= size) && (options.outHeight / (options.inSampleSize * 2) >= size))
            {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, decode(resources, options));
            // Cached even when the view has since moved to another photo, so a later bind of this
            // asset finds it.
            ThumbnailCache.getInstance(imageView.getContext()).put(assetPath, bitmapDrawable);
            return bitmapDrawable;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decode(Resources resources, BitmapFactory.Options options) throws IOException
    {
        InputStream inputStream = resources.getAssets().open(assetPath);
        try
        {
            return BitmapFactory.decodeStream(inputStream, null, options);
        }
        finally
        {
            inputStream.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable bitmapDrawable)
    {
        // The tag check drops results meant for a view that was recycled to another photo;
        // clearing the tag marks this load as applied.
        if ((bitmapDrawable != null) && assetPath.equals(imageView.getTag()))
        {
            imageView.setImageDrawable(bitmapDrawable);
            imageView.setTag(null);
        }
    }
}
