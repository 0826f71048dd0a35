package com.GardaTix.mirasantika;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The index position kept in the app's preferences.
 */
public class PositionStore
{
    public static int load(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("index_position", -1);
    }
}
