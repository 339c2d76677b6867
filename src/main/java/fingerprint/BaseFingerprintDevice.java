package fingerprint;

/**
 * Common state of the fingerprint module drivers: whether the module has been opened (init)
 * and not yet released (free).
 */
public abstract class BaseFingerprintDevice {
    private volatile boolean initialized = false;

    public boolean isInitialized() {
        return initialized;
    }

    protected void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
