package utils;

import android.os.Build;

/** Platform feature checks. */
public final class FeatureCheck {
    private FeatureCheck() {
    }

    /** View property animations (alpha fade-in) need Ice Cream Sandwich or newer. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
