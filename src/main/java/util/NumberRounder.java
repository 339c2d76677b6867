package util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class NumberRounder {
    private NumberRounder() {
    }

    /** value rounded half-up to the given number of decimals, e.g. round(2, -61.237f) = -61.24. */
    public static float round(int decimals, float value) {
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).floatValue();
    }
}
