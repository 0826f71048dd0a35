package com.GardaTix.mirasantika;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * What happens when no app takes the wallpaper chooser.
 */
public class WallpaperFallbackHelper
{
    // Old devices set the wallpaper straight from the asset, without a chooser
    private static boolean chooserPreferred = false;
    // Off, so a missing chooser app ends in a direct WallpaperManager set
    private static boolean fallbackDialogEnabled = false;

    public static boolean isChooserPreferred()
    {
        return chooserPreferred;
    }

    public static boolean canShowFallbackDialog()
    {
        return fallbackDialogEnabled;
    }

    public static void showFallbackDialog(Activity activity)
    {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.failed_to_set_wallpaper)
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
    }
}
