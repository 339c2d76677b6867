package com.ixlebex.fixed_assets.shell;

import com.ixlebex.fixed_assets.printer.LabelPrinter;
import com.ixlebex.fixed_assets.printer.Printers;

/**
 * The launcher's `printer` commands on the label printer stand-ins: `printer add NAME MAC
 * [unpaired]` puts a printer in range, `printer pages` shows what each printed, and what a printer
 * does on its own (MAC default: the printer added last): `printer gone [MAC]` (out of range or
 * switched off), `printer cover open|closed [MAC]`, `printer fault CODE [MAC]` (0 clears).
 */
final class PrinterCommands implements Host.DeviceCommand {
    private static final String USAGE = "usage: printer add NAME MAC [unpaired] | pages | gone [MAC]"
            + " | cover open|closed [MAC] | fault CODE [MAC]";

    @Override
    public void run(Host host, String args) {
        String[] words = args.trim().split("\\s+");
        switch (words[0] + " " + words.length) {
            case "add 3":
            case "add 4":
                boolean unpaired = words.length == 4 && words[3].equals("unpaired");
                Printers.addPrinter(words[1], words[2], !unpaired);
                host.print("printer " + words[1] + " in range" + (unpaired ? ", not paired" : ""));
                return;
            case "pages 1":
                Printers.pages().forEach(host::print);
                return;
            case "gone 1":
            case "gone 2":
                LabelPrinter gone = printer(host, words, 1);
                if (gone != null) {
                    Printers.goAway(gone);
                    host.print("printer " + gone.name + " gone");
                }
                return;
            case "cover 2":
            case "cover 3":
                LabelPrinter covered = printer(host, words, 2);
                if (covered != null && (words[1].equals("open") || words[1].equals("closed"))) {
                    covered.cover = words[1].equals("open") ? 1 : 0;
                    host.print("printer " + covered.name + " cover " + words[1]);
                    return;
                }
                break;
            case "fault 2":
            case "fault 3":
                LabelPrinter faulty = printer(host, words, 2);
                if (faulty != null) {
                    faulty.fault = Integer.decode(words[1]);
                    host.print("printer " + faulty.name + " fault " + faulty.fault);
                }
                return;
            default:
        }
        host.print(USAGE);
    }

    /** The printer at words[at], or the one added last. */
    private static LabelPrinter printer(Host host, String[] words, int at) {
        LabelPrinter printer = Printers.find(words.length > at ? words[at] : null);
        if (printer == null) {
            host.print("no printer in range" + (words.length > at ? " at " + words[at] : ""));
        }
        return printer;
    }
}
