package com.fensaria.bibliotecavirtual.utils;

import android.app.Activity;
import android.graphics.Typeface;

public class GeneralUtils {

    /**
     * The app's typeface, loaded from the app's assets.
     */
    public static Typeface getTypeface(Activity activity) {
        // Each call loads the font from the assets again; nothing here caches it.
        return Typeface.createFromAsset(activity.getAssets(), "fonts/DejaVuSans.ttf");
    }
}
