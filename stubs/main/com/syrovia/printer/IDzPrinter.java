// Stand-in for DeTong's printer SDK types (com.syrovia.printer.IDzPrinter): printer address,
// connection states, print outcome and fail reasons, and the printer's description.
package com.syrovia.printer;

public interface IDzPrinter {

    enum AddressType { SPP, BLE }

    enum PrinterState { Disconnected, Connecting, Connected, Connected2 }

    enum PrintProgress { Connected, StartCopy, DataEnded, Success, Failed }

    enum PrintFailReason { Cancelled, CoverOpened, Other }

    class PrinterAddress {
        public final String macAddress;
        public final AddressType addressType;

        public PrinterAddress(String macAddress, AddressType addressType) {
            this.macAddress = macAddress;
            this.addressType = addressType;
        }
    }

    class PrinterInfo {
        public String deviceName;
        public String deviceAddress;
        public String deviceVersion;
        public String softwareVersion;
        public int deviceDPI;
        public int deviceWidth;
    }

    class ProgressInfo {
    }
}
