/*
 * Locates one UHF tag by signal strength. startLocation2 sets a reader filter on the given hex
 * data and starts inventory, and a ScanThread then collects reads that carry an RSSI. A BLE reader
 * is drained in batches and any other reader one tag at a time. Every 500 ms the thread posts the
 * average RSSI to a main-looper handler, which turns it into a 1 to 100 percentage for the
 * callback and lets it decay when no fresh average arrives. stopLocation clears the shared running
 * flag that ends the loop, stops inventory and resets the filter.
 */
package app.fingerprint;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUhfBle;

import logging.Logger;
import util.NumberRounder;

import java.util.ArrayList;
import java.util.List;

public class UhfLocator {
	public final int levelOne = 1;
	public final int levelZero = 0;
	public final int levelTwo = 2;
	public UhfLocator.LocationHandler handler ;
	public int location = levelZero;
	public IUHF reader;
	public IUhfBle bleReader;
	public volatile boolean running = false;
	
	public String logTag = "UhfLocation";
	public IUHFLocationCallback callback;
	public UhfLocator(Context context,IUHF mReader) {
		handler = new LocationHandler(context);
		this.reader = mReader;
		if(reader instanceof IUhfBle){
			bleReader = (IUhfBle)reader;
		}
	}
	// Maps an RSSI value to a percentage between 1 and 100.
	public final int rssi2percent(float vRssi) {
		// The mapping is linear: -60 gives (-60 + 80) * 2.25 = 45, -30 gives 112.5 and is clamped
		// to 100, and -100 gives -45 and is clamped to 1.
		float a = (float) ((vRssi + 100 - 20) * 2.25);
		a = NumberRounder.round(2,a);
		if (a > 100) {
			a = 100;
		} else if (a < 1) {
			a = 1;
		}
		return (int) a;
	}
	
	// what 0: new averaged RSSI, 1: decay the shown value, 2: no tag seen.
	public class LocationHandler extends Handler {
		public LocationHandler(Context context) {
			super(context.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Cancels any pending decay step so only one decay chain runs, then restarts the
				// one-second wait before decay begins.
				handler.removeMessages(levelOne);
				location = rssi2percent((float)msg.obj);
				if (location < 0)
					location = 0;
				if(callback!=null)
					callback.getLocationValue(location);
				handler.sendEmptyMessageDelayed(levelOne, 1000);
				break;
			case 1:
				// Each decay step subtracts 4 and reschedules itself after 100 ms until the value
				// reaches 0. From 45 it reports 41, 37 and so on down to 1, then 0, and stops.
				location = location - 4;
				
				if (location < 0)
					location = 0;
				if(callback!=null)
					callback.getLocationValue(location);
				if (location > 0) {
					handler.sendEmptyMessageDelayed(levelOne, 100);
				}
				break;
			// Reports 0 without changing location or cancelling a scheduled decay step, so a
			// running decay keeps reporting after this.
			case 2:
				if(callback!=null)
					callback.getLocationValue(0);
				break;
			}
		}
	}
	public boolean stopLocation() {
		if (running) {
	        // Cleared first so the scan loop exits. The thread is not joined, only dropped after a
	        // 10 ms wait.
	        running = false;
	        if (reader != null) {
	          boolean result = reader.stopInventory();
	          Logger.log(logTag ,"stopLocation result=" + result);
	          if (scanThread != null) {
	            SystemClock.sleep(10);
	            scanThread = null;
	          }
	          SystemClock.sleep(100);
			  // Resets the filter with a bit length of 0 once inventory has stopped.
			  reader.setFilter(1,0x20, 0, "00");
	        }
	      }
	      return true;
    }

	public boolean startLocation2(String data, int FilterBank, int FilterAddress,IUHFLocationCallback callback) {
		if (TextUtils.isEmpty(data)) {
		 	throw new IllegalArgumentException("label is null!");
		}
		// The filter length is 4 bits per character, so odd-length data is padded: "ABC" becomes
		// "ABC0", a 16-bit filter.
		if (data.length() % 2 == 1)
		{
		  data = data + "0";
		}
		// Stored before the checks below, so it is replaced even when starting fails.
		this.callback = callback;
		if (reader != null) {
		  if (reader.isWorking()) {
		    Logger.log(logTag ,"startLocation() already start!");
		    return false;
		  } 
		  if(reader.getConnectStatus() != ConnectionStatus.CONNECTED){
				Logger.log(logTag ,"startLocation() DISCONNECTED ");
				return false;
			}
		  if (reader.setFilter(FilterBank,FilterAddress, data.length() * 4, data)) {
		    if (reader.startInventoryTag()) {
		      Logger.log(logTag ,"startLocation true");
		      running = true;
		      // A new thread is started only after stopLocation has set this field back to null.
		      if (this.scanThread == null) 
		      {
		    	Logger.log(logTag ,"startLocation 111");
		        this.scanThread = new ScanThread();
		        this.scanThread.start();
		      }
		      return true;
		    } else {
		      Logger.log(logTag ,"startLocation fail");
		    }
		  } else {
		    Logger.log(logTag ,"setFilter() fail!");
		  }
		}
	 return false;
	}
	public ScanThread scanThread;
	public class ScanThread extends Thread {
		
		 @Override
		 public void run() {
		     long scanTime = 0L;
		     long m = 0;
		     long curTime = SystemClock.uptimeMillis();
		     ArrayList<UHFTAGInfo> readList = new ArrayList<UHFTAGInfo>();
		     while (running) {
		    			List<UHFTAGInfo> reList = null;
		    	        UHFTAGInfo tagInfo;
		    			if(bleReader!=null){
		    				reList = bleReader.readTagFromBufferList_EpcTidUser();
		    				if ((reList != null) && (reList.size() > 0)){
		    					for(UHFTAGInfo info:reList)
		    					{
		    						// Reads with an empty or "N/A" RSSI are skipped because the
		    						// averaging step parses every kept RSSI as a float.
		    						if(!TextUtils.isEmpty(info.getRssi()) && !info.getRssi().equals("N/A"))
		    							readList.add(info);
		    					}
		    	        	}
		    	        	else {
		    	        		// Sleeps briefly when the buffer is empty to avoid a tight spin.
		    	        		SystemClock.sleep(1L);
		    	        	}
		    			}
		    			else{
		    				tagInfo = reader.readTagFromBuffer();
		    				if (tagInfo != null) {
		    					if(!TextUtils.isEmpty(tagInfo.getRssi()) && !tagInfo.getRssi().equals("N/A"))
		    					readList.add(tagInfo);
		    	        	}
		    	        	else {
		    	        		SystemClock.sleep(1L);
		    	        	}
		    			}
		    	        
		     	scanTime = SystemClock.uptimeMillis() - curTime;
		     	
				// Every 500 ms, report the average RSSI of the collected reads.
				if (scanTime >= 500L) {
					float sum = 0.0F;
					if (readList.size() > 0) {
						for (m = 0; m < readList.size(); ++m) {
							sum += Float.parseFloat(((UHFTAGInfo) readList.get((int) m)).getRssi());
						}
						// Plain mean of the window, so reads of -50 and -60 give -55.
						sum /= readList.size();
						float round = NumberRounder.round(2,sum);
						handler.sendMessage(handler.obtainMessage(0, round));
					} else {
						handler.sendMessage(handler.obtainMessage(2, 0.0F));
					}
					
				     // Starts the next 500 ms window with an empty list.
				     curTime = SystemClock.uptimeMillis();
				     readList.clear();
				}
		     }
		     
		  }
	}
	
}
