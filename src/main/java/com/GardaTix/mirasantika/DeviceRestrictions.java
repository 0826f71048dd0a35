package com.GardaTix.mirasantika;

import android.os.Build;

/**
 * What the device can't do, decided from the platform alone.
 */
public class DeviceRestrictions
{
    // WallpaperManager came with API 5
    public static boolean isRestricted()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
