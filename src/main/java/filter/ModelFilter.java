package filter;

/**
 * Which found printers the Bluetooth notifier lists, by device name. Screens override accept or
 * matches; accept is the one the notifier asks.
 */
public interface ModelFilter {

    default boolean accept(String name) {
        return matches(name);
    }

    default boolean matches(String model) {
        return false;
    }
}
