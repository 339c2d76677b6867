/*
 * Reduces the connected device's reported model string to a base model name by matching its
 * prefix.
 */
package analytics

import sdk.PrinterSdk

object DeviceModels {
    /** Reduces the connected device's model string to its base model name. */
    fun normalizeModel(): String {
        val model = PrinterSdk.getDeviceInfo().model
        // Longer prefixes are tested first, so "B50W1" yields B50W, not B50. Any M2 model becomes
        // M2_H. Unmatched models return unchanged.
        return when {
            model.startsWith("B50W") -> "B50W"
            model.startsWith("B50") -> "B50"
            model.startsWith("T6") -> "T6"
            model.startsWith("T7") -> "T7"
            model.startsWith("B32R") -> "B32R"
            model.startsWith("B32") -> "B32"
            model.startsWith("M2") -> "M2_H"
            model.startsWith("M3") -> "M3"
            else -> model
        }
    }
}
