/*
 * Reads the theme's accent colour as a raw colour int.
 */
package com.mivorio.dev614544.app601320;

import android.content.Context;
import android.util.TypedValue;

final class ColorResolver {
    private ColorResolver() {}

    /**
     * The theme's colorAccent as a colour int.
     */
    static int resolveAccentColor(final Context context) {
        final TypedValue value = new TypedValue();
        // With resolveRefs true, a reference is followed to its end, so data holds the colour
        // itself.
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }
}
