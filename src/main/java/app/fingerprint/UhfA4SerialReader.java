/*
 * Implements the GPIO input and output commands of a serial-connected reader as a lazily created
 * singleton. Each method builds a command with CommandChannel and sends it through readReply or
 * readReplies from the base class. The same CommandChannel then decodes the reply status. The
 * constructor also installs that CommandChannel as the inherited transport, so the base class and
 * these methods share one instance. Every method first checks the inherited frameParser and
 * returns null or false when it is absent.
 */
package app.fingerprint;

import app.command.CommandChannel;
import app.frame.FrameCodec;
import logging.Logger;

import com.rscja.deviceapi.interfaces.IRFIDWithUHFA4RS232;

import com.rscja.deviceapi.entity.GpioInputState;

import java.util.Arrays;
import java.util.List;

/**
 * 这是A4串口中GPIO接口的实现类
 */
public class UhfA4SerialReader extends UhfA4SerialBase implements IRFIDWithUHFA4RS232{
	
	/**
	 * Set by the first getInstance call and reused by every later one.
	 */
	public static UhfA4SerialReader instance;
	
	public CommandChannel channel = null;//用于拼接与解析命令帧
	
	public UhfA4SerialReader() {
		channel = new CommandChannel();
		// The base class works through transport, so it must refer to the same CommandChannel this
		// class builds commands with.
		transport = channel;
	}
	
	/**
	 * 实例
	 * */
	public static UhfA4SerialReader getInstance() {
		// Creation happens under the class lock, so two first callers cannot build two instances.
		synchronized (UhfA4SerialReader.class) {
			if (instance == null) {
				instance = new UhfA4SerialReader();
			}
		}
		return instance;
	}
	
	/**
	 * 设备名称
	 * */
	public String deviceName = null;
	
	// ########################################################################
	// ########## GPIO接口，输入输出 ########################
	// ########################################################################
	
	@Override
	public List inputStatus() {
		if(frameParser == null)
			return null;
			byte[] tmpData = channel.queryInputs();
			// readReplies may collect several reply frames for this query, bounded by the 2000
			// passed here; a null result gives null.
			List<FrameCodec.Frame> response=readReplies(tmpData, 20, 2000);
			List gpioList = null;
		    if(null==response){
		    	return null;
		    }
			// Each reply overwrites gpioList, so the last reply wins. Any reply whose status
			// parseInputBits rejects with -1 makes the whole call return null, and an empty reply
			// list also returns null.
			for(int i=0;i<response.size();i++){
				int status = channel.parseInputBits(response.get(i).status);
				if(status == -1){
					return null;
				}
				// Only bits 1 to 4 are read here; bit 0 is not checked and the values are not
				// inverted. For example, status 0x0A gives GPIO1 and GPIO3 as 1 and the others as
				// 0.
				boolean isGPIO1 = ((status & 0x02) == 0x02);
				boolean isGPIO2 = ((status & 0x04) == 0x04);
				boolean isGPIO3 = ((status & 0x08) == 0x08);
				boolean isGPIO4 = ((status & 0x10) == 0x10);
				int input1 = isGPIO1 ? 1 : 0;
				int input2 = isGPIO2 ? 1 : 0;
				int input3 = isGPIO3 ? 1 : 0;
				int input4 = isGPIO4 ? 1 : 0;
				Logger.info(this.getClass().getSimpleName(),   "input1 ="+input1 +" input2 ="+input2 +" input3 ="+input3 +" input4 ="+input4);
				// Arrays.asList returns a fixed-size list, so callers cannot add or remove
				// entries.
				gpioList = Arrays.asList(new GpioInputState("GPIO1", input1), new GpioInputState("GPIO2", input2),
						new GpioInputState("GPIO3", input3), new GpioInputState("GPIO4", input4));
			}
			return gpioList;
	}

	@Override
	public boolean output1Off() {
		if(frameParser == null)
			return false;
			byte[] tmpData = channel.buildOutput1Command(0);
			// The output methods follow one pattern: 0 means off and 1 means on, and the number
			// passed to readReply is the same for both states of one line. A null from readReply
			// gives false.
			FrameCodec.Frame response=readReply(tmpData, 14);
			if(response==null)
			return false;
			return channel.parseOutput1Result(response.status);
	}

	@Override
	public boolean output2Off() {
		if(frameParser == null)
			return false;
			byte[] tmpData = channel.buildOutput2Command(0);
			FrameCodec.Frame response=readReply(tmpData, 15);
			if(response==null)
			return false;
			return channel.parseOutput2Result(response.status);
	}

	@Override
	public boolean output3Off() {
		if(frameParser == null)
			return false;
			byte[] tmpData = channel.buildOutput3Command(0);
			FrameCodec.Frame response=readReply(tmpData, 16);
			if(response==null)
			return false;
			return channel.parseOutput3Result(response.status);
	}

	@Override
	public boolean output4Off() {
		if(frameParser == null)
			return false;
			byte[] tmpData = channel.buildOutput4Command(0);
			FrameCodec.Frame response=readReply(tmpData, 17);
			if(response==null)
			return false;
			return channel.parseOutput4Result(response.status);

	}

	@Override
	public boolean output1On() {
		if(frameParser == null)
			return false;
			byte[] tmpData = channel.buildOutput1Command(1);
			FrameCodec.Frame response=readReply(tmpData, 14);
			if(response==null)
			return false;
			return channel.parseOutput1Result(response.status);
	}

	@Override
	public boolean output2On() {
		if(frameParser == null)
			return false;
			byte[] tmpData = channel.buildOutput2Command(1);
			FrameCodec.Frame response=readReply(tmpData, 15);
			if(response==null)
			return false;
			return channel.parseOutput2Result(response.status);
	}

	@Override
	public boolean output3On() {
		if(frameParser == null)
			return false;
			byte[] tmpData = channel.buildOutput3Command(1);
			FrameCodec.Frame response=readReply(tmpData, 16);
			if(response==null)
			return false;
			return channel.parseOutput3Result(response.status);
	}

	@Override
	public boolean output4On() {
		if(frameParser == null)
			return false;
			byte[] tmpData = channel.buildOutput4Command(1);
			FrameCodec.Frame response=readReply(tmpData, 17);
			if(response==null)
			return false;
			return channel.parseOutput4Result(response.status);
	}

	@Override
	public boolean outputWgData0Off(){
		if(frameParser == null)
			return false;
		byte[] tmpData = channel.buildWgData0Command(0);
		FrameCodec.Frame response=readReply(tmpData, 18);
		if(response==null)
			return false;
		return channel.parseWgData0Result(response.status);
	}

	@Override
	public boolean outputWgData1Off(){
		if(frameParser == null)
			return false;
		byte[] tmpData = channel.buildWgData1Command(0);
		FrameCodec.Frame response=readReply(tmpData, 19);
		if(response==null)
			return false;
		return channel.parseWgData1Result(response.status);


	}

	@Override
	public boolean outputWgData0On(){
		if(frameParser == null)
			return false;
		byte[] tmpData = channel.buildWgData0Command(1);
		FrameCodec.Frame response=readReply(tmpData, 18);
		if(response==null)
			return false;
		return channel.parseWgData0Result(response.status);

	}

	@Override
	public boolean outputWgData1On(){
		if(frameParser == null)
			return false;
		byte[] tmpData = channel.buildWgData1Command(1);
		FrameCodec.Frame response=readReply(tmpData, 19);
		if(response==null)
			return false;
		return channel.parseWgData1Result(response.status);

	}
	
}
