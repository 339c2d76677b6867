/*
 * Drives the four GPIO inputs, four outputs and two WgData lines of a networked reader. Each
 * request builds a command with a CommandChannel and parses the reply frame through the inherited
 * frameParser. A background GpioStatusThread pulls frames from frameParser.nextFrame and hands
 * each one to processGpioFrame; init starts that thread only after the base init succeeds, and
 * free stops it. processGpioFrame decodes the input bits, compares the payload with the one kept
 * in lastGpioData and calls the callback only on a change. free clears lastGpioData, so the first
 * frame after the next init counts as a change.
 */
package app.fingerprint;

import android.content.Context;

import app.command.CommandChannel;
import app.frame.FrameCodec;
import logging.Logger;

import com.rscja.deviceapi.entity.GpioInputState;
import com.rscja.deviceapi.entity.a_2;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA4NetWork;

import java.util.ArrayList;
import java.util.List;

public class UhfA4NetworkReader extends UhfA4NetworkBase
		implements IRFIDWithUHFA4NetWork {

	public ArrayList pendingList = new ArrayList();

	/**
	 * Builds the command bytes and decodes the reply status for every request method below.
	 */
	public CommandChannel channel = new CommandChannel();

	/**
	 * Null while stopped; init creates and starts it only when none exists, and free shuts it down
	 * and sets it back to null.
	 */
	public GpioStatusThread gpioThread = null;

	@Override
	public synchronized boolean free() {
		
		// Sets the stop flag and wakes the thread from its wait; shutdown returns without joining
		// the thread.
		if(gpioThread !=null){
			gpioThread.shutdown();
			gpioThread = null;
		}
		boolean ret = super.free();
		// Cleared so the first frame after a later init has no previous payload to compare with
		// and is treated as a change.
		lastGpioData = null;
		return ret;
	}

	@Override
	public synchronized boolean init(Context context) {
		// A null context fails without calling the base init, so no thread is started.
		if(context == null){
			return false;
		}
		boolean ret = super.init(context);
		
		// The polling thread runs only after a successful base init, and the null check keeps a
		// repeated init from starting a second thread.
		if (ret) {
			if(gpioThread == null) {
				gpioThread = new GpioStatusThread();
				gpioThread.start();

			}
		}
		
		return ret;
	}

	// ########################################################################
	// ########## 读GPIO状态 ########################
	// ########################################################################

	@Override
	public List inputStatus() {
		// Sends the input query and gets the reply through frameParser.parse; a missing frame, or
		// a status that parseInputBits rejects with -1, gives null.
		byte[] tmpData = channel.queryInputs();
		FrameCodec.Frame response = frameParser.parse(tmpData, 20);
		if (response == null)
			return null;
		int status = channel.parseInputBits(response.status);
		if (status == -1) {
			return null;
		} else {
			// Bit 0 flags success and bits 1 to 4 carry GPIO1 to GPIO4. For example, status 0x05
			// has success set and only GPIO2 high, giving 0, 1, 0, 0. These values are reported as
			// read, not inverted as in processGpioFrame.
			boolean isSUccess = ((status & 0x01) == 0x01);
			boolean isGPIO1 = ((status & 0x02) == 0x02);
			boolean isGPIO2 = ((status & 0x04) == 0x04);
			boolean isGPIO3 = ((status & 0x08) == 0x08);
			boolean isGPIO4 = ((status & 0x10) == 0x10);
			int input1 = isGPIO1 ?  1 : 0;
			int input2 = isGPIO2 ?  1 : 0;
			int input3 = isGPIO3 ?  1 : 0;
			int input4 = isGPIO4 ?  1 : 0;
			// Without the success bit the input bits are discarded and null is returned.
			if(isSUccess){
				ArrayList gpioList = new ArrayList();
				GpioInputState gpio1 = new GpioInputState("GPIO1",input1);
				GpioInputState gpio2 = new GpioInputState("GPIO2",input2);
				GpioInputState gpio3 = new GpioInputState("GPIO3",input3);
				GpioInputState gpio4 = new GpioInputState("GPIO4",input4);
				gpioList.add(gpio1);
				gpioList.add(gpio2);
				gpioList.add(gpio3);
				gpioList.add(gpio4);
				return gpioList;
			} else{
				return null;
			}
		}
	}

	// ########################################################################
	// ########## IO输出 ########################
	// ########################################################################

	@Override
	public boolean output1Off() {
		// Each output and WgData method sends the command built with 0 for off or 1 for on, and
		// passes the same number to parse for both states of one line (14 for output1). The result
		// is false when no reply frame arrives or when the matching parse method rejects the
		// status.
		byte[] tmpData = channel.buildOutput1Command(0);
		FrameCodec.Frame response = frameParser.parse(tmpData, 14);
		if (response == null)
			return false;
		return channel.parseOutput1Result(response.status);
	}

	@Override
	public boolean output2Off() {
		byte[] tmpData = channel.buildOutput2Command(0);
		FrameCodec.Frame response = frameParser.parse(tmpData, 15);
		if (response == null)
			return false;
		return channel.parseOutput2Result(response.status);
	}

	@Override
	public boolean output3Off() {
		byte[] tmpData = channel.buildOutput3Command(0);
		FrameCodec.Frame response = frameParser.parse(tmpData, 16);
		if (response == null)
			return false;
		return channel.parseOutput3Result(response.status);
	}

	@Override
	public boolean output4Off() {
		byte[] tmpData = channel.buildOutput4Command(0);
		FrameCodec.Frame response = frameParser.parse(tmpData, 17);
		if (response == null)
			return false;
		return channel.parseOutput4Result(response.status);

	}

	@Override
	public boolean output1On() {
		byte[] tmpData = channel.buildOutput1Command(1);
		FrameCodec.Frame response = frameParser.parse(tmpData, 14);
		if (response == null)
			return false;
		return channel.parseOutput1Result(response.status);
	}

	@Override
	public boolean output2On() {
		byte[] tmpData = channel.buildOutput2Command(1);
		FrameCodec.Frame response = frameParser.parse(tmpData, 15);
		if (response == null)
			return false;
		return channel.parseOutput2Result(response.status);
	}

	@Override
	public boolean output3On() {
		byte[] tmpData = channel.buildOutput3Command(1);
		FrameCodec.Frame response = frameParser.parse(tmpData, 16);
		if (response == null)
			return false;
		return channel.parseOutput3Result(response.status);
	}

	@Override
	public boolean output4On() {
		byte[] tmpData = channel.buildOutput4Command(1);
		FrameCodec.Frame response = frameParser.parse(tmpData, 17);
		if (response == null)
			return false;
		return channel.parseOutput4Result(response.status);
	}


	@Override
	public boolean outputWgData0Off(){
		byte[] tmpData = channel.buildWgData0Command(0);
		FrameCodec.Frame response = frameParser.parse(tmpData, 18);
		if (response == null)
			return false;
		return channel.parseWgData0Result(response.status);
	}

	@Override
	public boolean outputWgData1Off(){
		byte[] tmpData = channel.buildWgData1Command(0);
		FrameCodec.Frame response = frameParser.parse(tmpData, 19);
		if (response == null)
			return false;
		return channel.parseWgData1Result(response.status);
	}

	@Override
	public boolean outputWgData0On(){
		byte[] tmpData = channel.buildWgData0Command(1);
		FrameCodec.Frame response = frameParser.parse(tmpData, 18);
		if (response == null)
			return false;
		return channel.parseWgData0Result(response.status);
	}

	@Override
	public boolean outputWgData1On(){
		byte[] tmpData = channel.buildWgData1Command(1);
		FrameCodec.Frame response = frameParser.parse(tmpData, 19);
		if (response == null)
			return false;
		return channel.parseWgData1Result(response.status);
	}

	/**
	 * Always false in this reader; no beep setting is read.
	 */
	@Override
	public boolean isEnableBeep() {
		return false;
	}

	/**
	 * Holds the previous GPIO frame for change detection; only processGpioFrame writes it, and
	 * free resets it to null.
	 */
	public a_2 lastGpioData = null;
	
	public String tag = "RFIDWithUHFNetworkA4";
	
	/**
	 * When a callback is set, the payload needs at least three bytes, since bytes 1 and 2 form the
	 * 16-bit status with byte 1 as the high byte. A null frame is ignored and leaves lastGpioData
	 * untouched.
	 */
	public final void processGpioFrame(FrameCodec.Frame response){
		if (response != null) {
			// Local copy so the whole pass works on one reference even if free clears the field
			// meanwhile.
			a_2 lastData = lastGpioData;
			if(callback!=null){
				int status = ((response.payload[1] & 0xff) << 8
						| (response.payload[2] & 0xff));
				boolean isSUccess = ((status & 0x01) == 0x01);
				boolean isGPIO1 = ((status & 0x02) == 0x02);
				boolean isGPIO2 = ((status & 0x04) == 0x04);
				boolean isGPIO3 = ((status & 0x08) == 0x08);
				boolean isGPIO4 = ((status & 0x10) == 0x10);
				
				// Each input bit is inverted before reporting. With payload bytes 0x00 and 0x13
				// the status is 0x13: success is set, and the GPIO1 and GPIO4 bits are set, so
				// input1 to input4 become 0, 1, 1, 0.
				int input1 = invertBit(isGPIO1 ?  1 : 0);
				int input2 = invertBit(isGPIO2 ?  1 : 0);
				int input3 = invertBit(isGPIO3 ?  1 : 0);
				int input4 = invertBit(isGPIO4 ?  1 : 0);
				if(Logger.isEnabled()) {
	                Logger.log(tag, "isSUccess=" + (isSUccess ? 1 : 0) + "  input1=" + input1 + "  input2=" + input2 +
	                        "  input3=" + input3 + "  input4=" + input4);
				}
				if(isSUccess && callback!=null){
					//本次gpio与上次是否有变化
					boolean isChangeInput = true;
					boolean isSameLength = false;
					// With no previous data, or a payload of another length, the frame counts as
					// changed. With equal lengths it is a change only if some byte differs from
					// the array lastData.b() returns, so an identical repeated frame fires no
					// callback.
					if(lastData!=null){
						if(lastData.b().length == response.payload.length){
							isSameLength = true;
							isChangeInput = false;
							for (int i = 0; i < lastData.b().length; i++) {
								if (lastData.b()[i] != response.payload[i]) {
									isChangeInput = true;
									break;
								}
							}
						}
					}
					// The callback receives a fresh list of four GpioInputState entries in GPIO1
					// to GPIO4 order.
					if(isChangeInput){
						if(Logger.isEnabled()) {
							if(isSameLength){
	                            Logger.info(tag, "GPIOCallback  GPIO回调= input1" + input1 + "  input2="
	                                    + input2 + "  input3=" + input3 + "  input4=" + input4);
							}else{
	                            Logger.info(tag, "GPIOCallback  GPIO回调  input1=" + input1 + "  input2="
	                                    + input2 + "  input3=" + input3 + "  input4=" + input4);
							}
	                    }
						ArrayList gpioList = new ArrayList();
						GpioInputState gpio1 = new GpioInputState("GPIO1", input1);
						GpioInputState gpio2 = new GpioInputState("GPIO2", input2);
						GpioInputState gpio3 = new GpioInputState("GPIO3", input3);
						GpioInputState gpio4 = new GpioInputState("GPIO4", input4);
						gpioList.add(gpio1);
						gpioList.add(gpio2);
						gpioList.add(gpio3);
						gpioList.add(gpio4);
						callback.inputStateCallback(gpioList);
					}
				}
			}
			//保存本次GPIO数据
			if(lastData!=null){
				lastData.a(response.payload);
				lastData.b(response.status);
			}else{
				lastData = new a_2();
				lastData.a(response.payload[0]);
				lastData.a(response.payload);
				lastData.b(response.status);
				lastGpioData = lastData;
			}
		}
	}
	
	/**
	 * Maps 0 to 1 and any other value to 0.
	 */
	public final int invertBit(int input){
		if(input == 0){
			return 1;
		}else{
			return 0;
		}
	}
	
	//将GPIO的监测放在一个线程中
	public class GpioStatusThread extends Thread {
		
		/**
		 * Monitor the run loop waits on between empty polls, so shutdown can wake it early.
		 */
		public Object lock = new Object();
		/**
		 * Volatile so the loop sees the flag that shutdown sets from another thread.
		 */
		public volatile boolean stopRequested = false;
		
		public void shutdown(){
			stopRequested = true;
			synchronized(lock) {
				lock.notifyAll();
			}
		}
		
		@Override
		public void run() {
			Logger.info(tag, "开启检测gpio状态的线程!");
			while (!stopRequested) {
				// A null from nextFrame means no frame is ready, and the loop then waits up to 100
				// ms on lock before polling again. An InterruptedException is swallowed, so only
				// stopRequested ends the loop.
				FrameCodec.Frame packet = frameParser.nextFrame();
				if (packet == null) {
					synchronized(lock) {
						try {
							lock.wait(100);
						} catch (InterruptedException ignored) {
						}
					}
					continue;
				}
				processGpioFrame(packet);
			}
			Logger.info(tag, "退出检测gpio状态的线程!");
		}
	}
	
}
