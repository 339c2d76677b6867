// Stand-in for Zicox's printer SDK interface (zpSDK.zpSDK.PrinterInterface): print darkness.
package zpSDK.zpSDK;

public interface PrinterInterface {
    boolean settingblackness(int blackness);
}
