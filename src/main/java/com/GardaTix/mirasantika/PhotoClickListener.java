package com.GardaTix.mirasantika;

/**
 * Told which photo position was tapped.
 */
public interface PhotoClickListener
{
    void onPhotoClick(int position);
}
