package com.melbebex.www.jcprintersdk.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.melbebex.www.jcprintersdk.bean.WifiPrinter;
import com.melbebex.www.jcprintersdk.callback.SearchCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.data.IxlebexSppPacket;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Wi-Fi printer search: the SEARCH_PRINTER_DEVICE probe goes to the Wi-Fi network's broadcast
 * address on the printer port, and each printer that answers is reported with the address it
 * answered from and the name in its reply frame.
 */
public class UdpUtil {

    private static final int PRINTER_PORT = 35000;
    private static volatile DatagramSocket socket;

    public static void search(final SearchCallback<WifiPrinter> callback, final Context context, final int seconds) {
        cancel();
        new Thread(() -> {
            final DatagramSocket[] own = new DatagramSocket[1];
            try (DatagramSocket s = new DatagramSocket()) {
                own[0] = s;
                synchronized (UdpUtil.class) {
                    socket = s;
                }
                s.setBroadcast(true);
                s.setSoTimeout(seconds * 1000);
                byte[] probe = Command.SEARCH_PRINTER_DEVICE;
                s.send(new DatagramPacket(probe, probe.length, broadcastAddress(context), PRINTER_PORT));
                byte[] buffer = new byte[512];
                long end = System.currentTimeMillis() + seconds * 1000L;
                while (System.currentTimeMillis() < end) {
                    DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                    s.receive(reply);
                    IxlebexSppPacket packet = new IxlebexSppPacket();
                    if (packet.read(Arrays.copyOf(reply.getData(), reply.getLength()), 0) <= 0) {
                        continue;
                    }
                    WifiPrinter printer = new WifiPrinter();
                    printer.printerName = new String(packet.getData()).trim();
                    printer.ipAddress = reply.getAddress().getHostAddress();
                    printer.port = PRINTER_PORT;
                    callback.onScan(printer);
                }
            } catch (SocketTimeoutException ignored) {
            } catch (Exception e) {
                // socket closed by cancel() or no network
            } finally {
                synchronized (UdpUtil.class) {
                    if (socket == own[0]) {
                        socket = null;
                    }
                }
                callback.onFinish();
            }
        }, "udp-search").start();
    }

    public static void cancel() {
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    private static InetAddress broadcastAddress(Context context) throws Exception {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }
}
