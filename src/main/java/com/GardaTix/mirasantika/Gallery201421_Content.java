/*
 * Shows one full-size photo. onCreate lets the base class set the window and layout. It then sets
 * the title, reads the position passed in the intent, looks up that photo's file name in a
 * resource array and decodes the asset into the photo view. The other overrides answer the base
 * class: this is a detail screen with a toolbar, and Up appears only when a class named in
 * activity_000_classes loads.
 */
package com.GardaTix.mirasantika;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Photo detail screen. It shows the photo at the "index_position" that the index screen hands on,
 * with Up back to the index.
 */
public class Gallery201421_Content extends AndromoActivity
{
    // Decides whether the parent activity is reachable
    private static AndromoActivity.ActivityNavigationHelper navigationHelper = new AndromoActivity.ActivityNavigationHelper();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Must come first, because the base onCreate calls setContentView(), so the photo view
        // exists only after it.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery201421_activity_title);
        // A missing extra gives 0, the first photo. A position past the array's end throws
        // ArrayIndexOutOfBoundsException, which the IOException catch below does not take.
        int position = getIntent().getIntExtra("index_position", 0);
        String[] photoAssets = getResources().getStringArray(R.array.Gallery201421_photo_files);
        ImageView photo = findViewById(R.id.photo);
        try
        {
            // The same folder that the index screen uses
            InputStream inputStream = getAssets().open("Gallery201421/gallery_969328_811309_201421/" + photoAssets[position]);
            // The whole photo is decoded at full size, with no sampling. decodeStream gives null
            // for data it can't decode, which leaves the view empty.
            photo.setImageBitmap(BitmapFactory.decodeStream(inputStream));
            inputStream.close();
        }
        catch (IOException e)
        {
            // A missing asset is only logged, and the screen stays open without a photo.
            e.printStackTrace();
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
        return "Photo Content";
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
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // True only if getParentClass finds a loadable class other than this one; the helper does
        // not read the style argument.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_content);
    }
}
