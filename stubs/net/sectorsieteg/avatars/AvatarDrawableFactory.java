/*
 * Stand-in for the avatars library (net.sectorsieteg.avatars), which no registry here serves:
 * makes round avatar drawables from bitmaps.
 */
package net.sectorsieteg.avatars;

import android.content.res.Resources;
import android.graphics.Bitmap;

import net.sectorsieteg.avatars.round.RoundedAvatarDrawable;

public class AvatarDrawableFactory {
    private final Resources resources;

    public AvatarDrawableFactory(Resources resources) {
        this.resources = resources;
    }

    public RoundedAvatarDrawable getRoundedAvatarDrawable(Bitmap bitmap) {
        return new RoundedAvatarDrawable(resources, bitmap);
    }
}
