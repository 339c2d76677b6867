package app.rfid

import com.rscja.deviceapi.interfaces.ConnectionStatus

/** The UHF module built into a known handheld (RFIDWithUHFUART): connected once it is initialised. */
class UhfUartDevice : RfidReaderBase() {
    override fun isConnected(): Boolean = readerNullable?.connectStatus == ConnectionStatus.CONNECTED
}
