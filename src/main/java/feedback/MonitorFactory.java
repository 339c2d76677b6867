package feedback;

/**
 * Gives the decoders their scan feedback (beep on success or failure).
 */
public final class MonitorFactory {

    private static final MonitorFactory INSTANCE = new MonitorFactory();

    public static MonitorFactory getInstance() {
        return INSTANCE;
    }

    public ScanFeedback create() {
        return new ScanFeedback();
    }
}
