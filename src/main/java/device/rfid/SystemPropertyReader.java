/*
 * Reads an Android system property by reflection on android.os.SystemProperties, returning an
 * empty string whenever the lookup fails or yields null.
 */
package device.rfid;

public abstract class SystemPropertyReader {

    public static String get(String k) {
        Object r = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            r = c.getMethod("get", String.class).invoke(c, k);
        } catch (Exception e) {e.printStackTrace();}
        return r == null ? "" : (String) r;
    }
}
