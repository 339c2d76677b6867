/*
 * Picks the barcode decoder singleton that matches the device and hands it out through one shared
 * factory. A keyboard-emulation decoder wins whenever it is enabled. Otherwise the device
 * manufacturer string chooses among the vendor decoders, and the pick is kept in a field.
 */
package barcode;

import android.content.Context;
import android.util.Log;

import decoder.BarcodeDecoder;
import device.DeviceInfo;
import logging.Log2;

/**
 * 2D barcode decoder factory class
 */
public class Barcode2DFactory {
	
	/**
	 * Factory instance
	 */
	private static Barcode2DFactory instance;
	
	/**
	 * Create factory instance
	 */
	static {
		instance = new Barcode2DFactory();		
	}
	
	/**
	 * 2D barcode decoder
	 */
	private BarcodeDecoder decoder = null;
	private String tag = "Barcode2DFactory";
	
	private Context context = null;

	/**
	 * Get the barcode factory instance.
	 */
	public static Barcode2DFactory getInstance() {
		return instance;
	}
	
	/**
	 * Select decoder based on the device manufacturer
	 * @return Barcode decoder
	 */
	public BarcodeDecoder selectDecoder(){
		Log.v(tag,DeviceInfo.getManufacturer() + "----getCurrentHardwareManufactor()");
		// The emulator check comes first, so it overrides any manufacturer match.
		if(KeyboardEmulatorDecoder.isEnabled()) {
			Log2.debug(tag, "当前调用键盘助手!");
			decoder = KeyboardEmulatorDecoder.getInstance();
		}
		
		else if(DeviceInfo.getManufacturer().equals("Zebra")){
			Log2.debug(tag,"当前是斑马扫描头!");
			decoder = ZebraDecoder.getInstance();
		}
		else if(DeviceInfo.getManufacturer().equals("HONYWELL")){
			Log2.debug(tag,"当前是霍尼扫描头!");
			decoder = HoneywellDecoder.getInstance();
		}
		else if(DeviceInfo.getManufacturer().equals("COASIA")){
			Log2.debug(tag,"当前是擎亚扫描头!");
			decoder = CoAsiaDecoder.getInstance();
		}
		else if(DeviceInfo.getManufacturer().equals("IDATA")){
			Log2.debug(tag,"当前是Idata扫描头!");
			decoder = IdataDecoder.getInstance();
		}
		else if(DeviceInfo.getManufacturer().equals("NEWLAND")){
			Log2.debug(tag,"当前新太路扫描头!");
			decoder = DawnDecoder.getInstance();

		}
		else if(DeviceInfo.getManufacturer().equals("MOBYDATA")){
			Log2.debug(tag,"当前是MOBYDATA扫描头!");
			decoder = MobyDataDecoder.getInstance();
		}
		else if(DeviceInfo.getManufacturer().equals("CHAINWAY")){
			Log2.debug(tag,"当前是CW扫描头!");
			decoder = ChainwayDecoder.getInstance();

		}
		else {
			// No decoder is assigned here, so the method returns whatever an earlier call chose,
			// or null if nothing has matched before.
			Log2.debug(tag,"未知的扫描头型号; 以后用于硬解码!");
		}
		return decoder;
	}
	
}
