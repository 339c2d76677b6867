package config;

/**
 * Build-wide switches of the device drivers.
 */
public final class Config {

    /** Whether the scan engines' native libraries are loaded (System.loadLibrary); off where none are packaged. */
    public static boolean loadLibraries = false;

    private Config() {
    }
}
