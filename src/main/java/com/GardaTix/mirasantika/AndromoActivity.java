package com.GardaTix.mirasantika;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

/**
 * Base of the app's screens. It sets the window up, shows Up when a parent screen is reachable
 * and posts one delayed ad load once the screen is shown.
 */
public abstract class AndromoActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        if (!isToolbarEnabled())
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getActionBar();
        if ((actionBar != null) && isParentReachable())
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        getWindow().getDecorView().post(new Runnable()
        {
            @Override
            public void run()
            {
                onDelayedAdLoad();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            Class<?> parentClass = ActivityNavigationHelper.getParentClass(this);
            if (parentClass != null)
            {
                Intent parentIntent = new Intent(this, parentClass);
                parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(parentIntent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void onDelayedAdLoad()
    {
    }

    protected void setToolbarTitle(int titleId)
    {
        setTitle(titleId);
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    /**
     * Finds the parent screen among the class names an activity gives.
     */
    public static class ActivityNavigationHelper
    {
        public boolean isParentReachable(AndromoActivity activity, String style)
        {
            return getParentClass(activity) != null;
        }

        // The first named class that loads and is not the activity's own, or null
        static Class<?> getParentClass(AndromoActivity activity)
        {
            for (String className : activity.getParentClassNamesArray())
            {
                try
                {
                    Class<?> parentClass = Class.forName(className);
                    if (parentClass != activity.getClass())
                    {
                        return parentClass;
                    }
                }
                catch (ClassNotFoundException e)
                {
                    // not part of this app; try the next name
                }
            }
            return null;
        }
    }
}
