package com.ixlebex.fixed_assets.shell;

/** The launcher's device commands: each device stand-in adds its command here. */
final class Devices {
    private Devices() {}

    static void register(Host host) {
        host.addDevice("rfid", new RfidCommands());
        host.addDevice("printer", new PrinterCommands());
        host.addDevice("scan", new ScanCommands());
        host.addDevice("grant", new PermissionCommand());
        host.addDevice("pick", new PickCommand());
        host.addDevice("page", new PageCommand());
        host.addDevice("wechat", new WeChatCommand());
    }
}
