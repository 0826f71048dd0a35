package com.GardaTix.mirasantika;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Decoded thumbnails by asset path, one cache per process, bounded by memory.
 */
public class ThumbnailCache
{
    private static ThumbnailCache instance = null;

    private final LruCache<String, BitmapDrawable> cache;

    private ThumbnailCache()
    {
        // An eighth of the heap, counted in KB
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8))
        {
            @Override
            protected int sizeOf(String key, BitmapDrawable value)
            {
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized ThumbnailCache getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    /**
     * @return The cached thumbnail, or null after the task was started to load it
     */
    public BitmapDrawable load(String assetPath, ImageLoadTask task)
    {
        BitmapDrawable bitmapDrawable = cache.get(assetPath);
        if (bitmapDrawable == null)
        {
            task.execute();
        }
        return bitmapDrawable;
    }

    void put(String assetPath, BitmapDrawable bitmapDrawable)
    {
        cache.put(assetPath, bitmapDrawable);
    }
}
