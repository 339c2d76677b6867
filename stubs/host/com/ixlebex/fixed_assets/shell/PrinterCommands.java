package com.ixlebex.fixed_assets.shell;

import com.ixlebex.fixed_assets.printer.Printers;

/** `printer add NAME MAC` puts a label printer in range; `printer pages` shows what it printed. */
final class PrinterCommands implements Host.DeviceCommand {
    @Override
    public void run(Host host, String args) {
        for (String line : Printers.command(args)) {
            host.print(line);
        }
    }
}
