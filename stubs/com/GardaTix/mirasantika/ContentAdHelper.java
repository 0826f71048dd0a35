package com.GardaTix.mirasantika;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network, which can't be had here: it loads no ad and hides the ad layout.
 */
public class ContentAdHelper
{
    public static void loadAd(Activity activity, LinearLayout adLayout)
    {
        if (adLayout != null)
        {
            adLayout.setVisibility(View.GONE);
        }
    }
}
