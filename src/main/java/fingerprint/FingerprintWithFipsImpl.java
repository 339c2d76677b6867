/*
 * Drives a serial fingerprint module through the vendor DeviceAPI and reports long operations back
 * through registered callbacks. Short commands (init, free, finger count, ID, info, template
 * conversion) call the device directly under the instance lock, each stamping a new number from
 * nextSequence, and decode replies whose first four bytes are a status code and next four a data
 * length. Grab, enroll, capture, identification and template verify each start a worker thread
 * that sends the command and then polls responseContinue until success, failure, cancel, or until
 * a stop method clears the shared running flag. Workers report through sendStatus, sendProgress
 * and sendResult, which post Messages to uiHandler, and the handler dispatches on what and arg1 to
 * the matching callback. Each start method refuses to launch a worker while running is set or
 * stopped is false.
 */
package fingerprint;

import config.DeviceSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import util.ByteCodec;

import com.rscja.deviceapi.FingerprintWithFIPS;
import com.rscja.deviceapi.FingerprintWithFIPS.DataFormat;
import com.rscja.deviceapi.FingerprintWithFIPS.EnrollCallBack;
import com.rscja.deviceapi.FingerprintWithFIPS.FingerprintInfo;
import com.rscja.deviceapi.FingerprintWithFIPS.GRABCallBack;
import com.rscja.deviceapi.FingerprintWithFIPS.IdentificationCallBack;
import com.rscja.deviceapi.FingerprintWithFIPS.PtCaptureCallBack;
import com.rscja.deviceapi.FingerprintWithFIPS.TemplateVerifyCallBack;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithFIPS;
import com.rscja.team.mtk.deviceapi.DeviceAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class FingerprintWithFipsImpl extends BaseFingerprintDevice implements IFingerprintWithFIPS {
	/**
	 * Lazily created singleton returned by getInstance; stays null if the constructor throws
	 * ConfigurationException.
	 */
	public static FingerprintWithFipsImpl instance = null;
	private static final String TAG = "FingerprintWithFIPS";
	public DeviceSettings deviceConfig = null;
	public Context context = null;

	/**
	 * Values put in Message.arg1 so the handler knows what the message carries; BUFFER and CODE
	 * are both 5, so one result message is read as a byte buffer by the grab, enroll and capture
	 * branches and as a plain code by the identification and verify branches.
	 */
	private static final int IRESTYPE_STATE = 2;
	private static final int IRESTYPE_BUFFER = 5;
	private static final int IRESTYPE_PROGRESS = 3;
	private static final int IRESTYPE_CODE = 5;

	/**
	 * Status codes read from the first four bytes of a device reply: 0 ends a poll loop with
	 * success, 101 marks a grab reply that carries an image chunk, and 48 ends the verify loops as
	 * cancelled.
	 */
	private static final int MRESSTATUS_OK = 0;
	private static final int MRESSTATUS_PROGRESS = 101;
	private static final int MRESSTATUS_CANCEL = 48;

	// 命令序列号，超过 255 后归零
	public char sequence = 0;

	/**
	 * Static and volatile so every worker thread sees a stop request; start methods set it and
	 * stop methods clear it, and each poll loop checks it after every reply.
	 */
	public static volatile boolean running = false;
	/**
	 * False while a worker's run() is active; together with running it blocks a second start until
	 * the previous worker has finished sending its result.
	 */
	public boolean stopped = true;

	public GRABCallBack grabCallBack = null;
	public PtCaptureCallBack ptCaptureCallBack = null;
	public EnrollCallBack enrollCallBack = null;
	public IdentificationCallBack identificationCallBack = null;
	public TemplateVerifyCallBack templateVerifyCallBack = null;

	/**
	 * Message.what values that pick which callback the handler and isCallbackMissing use.
	 */
	public int grabCode = 1;
	public int enrollCode = 2;
	public int ptCaptureCode = 3;
	public int identificationCode = 4;
	public int templateVerifyCode = 5;
	public final int modeOne = 3;
	public final int modeTwo = 2;
	public final int modeFive = 5;

	/**
	 * Result codes a worker passes in arg2 of its final message; identification and enroll report
	 * a user ID there instead on success.
	 */
	public int successCode = 0;
	public int timeoutCode = -2;
	public int failCode = -1;
	public int cancelCode = -3;

	public int reserveA = 12;
	public int reserveB = 15;
	public int reserveC = 46;

	public static boolean debugEnabled;


	/**
	 * The outer method lock already serialises callers, so the inner double check adds nothing
	 * beyond it; a constructor failure is printed and null is returned.
	 */
	public static synchronized FingerprintWithFipsImpl getInstance() {
		if (instance == null) {
			synchronized (FingerprintWithFipsImpl.class) {
				if (instance == null) {
					try {
						instance = new FingerprintWithFipsImpl();
					} catch (ConfigurationException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return instance;
	}

	public FingerprintWithFipsImpl() throws ConfigurationException {
		deviceConfig = DeviceSettings.getInstance();

	}

	/**
	 * Returns 1 to 255 in turn and then wraps to 0, so after init or free reset the counter the
	 * first command uses 1; callers that cast to byte turn 255 into -1.
	 */
	public final synchronized char nextSequence() {
		sequence++;
		if (sequence > 255)
			sequence = 0;
		return sequence;
	}

	public DeviceAPI getDeviceApi() {
		return DeviceAPI.a();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this instance, so
	 * every callback below runs on that thread rather than on a worker.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == grabCode) {
				if (grabCallBack != null) {
					if (msg.arg1 == IRESTYPE_STATE) {
						grabCallBack.messageInfo(msg.obj.toString());
					} else if (msg.arg1 == IRESTYPE_PROGRESS) {
						grabCallBack.progress(msg.arg2);
					} else if (msg.arg1 == IRESTYPE_BUFFER) {
						if (msg.obj != null) {
							grabCallBack.onComplete(true, (byte[]) msg.obj, msg.arg2);
						} else {
							grabCallBack.onComplete(false, null, msg.arg2);
						}
					}
				}
			} else if (msg.what == enrollCode) {
				if (enrollCallBack != null) {
					if (msg.arg1 == IRESTYPE_STATE) {
						enrollCallBack.messageInfo(msg.obj.toString());
					} else if (msg.arg1 == IRESTYPE_BUFFER) {
						if (msg.obj != null) {
							// On success arg2 is the user ID from the enroll reply; the last
							// argument passes a zero or negative arg2 through and replaces a
							// positive ID with 0, so ID 7 gives (true, data, 7, 0) and failCode
							// gives (false, null, -1, -1) only when the buffer is null.
							enrollCallBack.onComplete(true, (byte[]) msg.obj, msg.arg2, (msg.arg2 <= 0) ? msg.arg2 : 0);
						} else {
							enrollCallBack.onComplete(false, null, msg.arg2, (msg.arg2 > 0) ? 0 : msg.arg2);
						}
					}
				}
			} else if (msg.what == ptCaptureCode) {
				if (ptCaptureCallBack != null) {
					if (msg.arg1 == IRESTYPE_STATE) {
						ptCaptureCallBack.messageInfo(msg.obj.toString());
					} else if (msg.arg1 == IRESTYPE_BUFFER) {
						if (msg.obj != null) {
							ptCaptureCallBack.onComplete(true, (byte[]) msg.obj, msg.arg2);
						} else {
							ptCaptureCallBack.onComplete(false, null, msg.arg2);
						}
					}
				}
			} else if (msg.what == identificationCode) {
				if (identificationCallBack != null) {
					if (msg.arg1 == IRESTYPE_STATE) {
						identificationCallBack.messageInfo(msg.obj.toString());
					} else if (msg.arg1 == IRESTYPE_CODE) {
						// Success is any arg2 of 0 or more, which holds the matched user ID;
						// negative codes such as timeoutCode -2 or cancelCode -3 come through both
						// as the ID and the error value.
						identificationCallBack.onComplete(msg.arg2 >= 0, msg.arg2, (msg.arg2 <= 0) ? msg.arg2 : 0);
					}
				}
			} else if (msg.what == templateVerifyCode) {
				if (templateVerifyCallBack != null) {
					if (msg.arg1 == IRESTYPE_STATE) {
						templateVerifyCallBack.messageInfo(msg.obj.toString());
					} else if (msg.arg1 == IRESTYPE_CODE) {
						// Only successCode 0 counts as a passed verification; every other code is
						// handed to the callback unchanged.
						templateVerifyCallBack.onComplete(msg.arg2 == 0, msg.arg2);
					}
				}
			}
		}
	};

	@Override
	public void setGrabCallBack(GRABCallBack grabCallBack) {
		this.grabCallBack = grabCallBack;
	}

	@Override
	public void setEnrollCallBack(EnrollCallBack enrollCallBack) {
		this.enrollCallBack = enrollCallBack;
	}

	@Override
	public void setPtCaptureCallBack(PtCaptureCallBack ptCaptureCallBack) {
		this.ptCaptureCallBack = ptCaptureCallBack;
	}

	@Override
	public void setIdentificationCallBack(IdentificationCallBack identificationCallBack) {
		this.identificationCallBack = identificationCallBack;
	}

	@Override
	public void setTemplateVerifyCallBack(TemplateVerifyCallBack templateVerifyCallBack) {
		this.templateVerifyCallBack = templateVerifyCallBack;
	}

	/**
	 * 发送结果
	 * 
	 * @param iCode
	 * @param buffer
	 * @param resultCode
	 */
	public final void sendResult(int iCode, Object buffer, int resultCode) {
		// Results for an operation with no registered callback are dropped here instead of being
		// queued for a handler branch that would ignore them.
		if (isCallbackMissing(iCode)) {
			return;
		}
		Message msg = Message.obtain();// 获取消息，只是获取，获取新的对象实例
		msg.arg1 = IRESTYPE_BUFFER;
		msg.arg2 = resultCode;
		msg.obj = buffer;
		msg.what = iCode;
		uiHandler.sendMessage(msg);
	}

	/**
	 * 发送状态
	 * 
	 * @param iStatus
	 */
	public final void sendStatus(int iStatus, int iCode) {
		if (isCallbackMissing(iCode)) {
			return;
		}
		if (debugEnabled) {
			Log.i(TAG, "iStatus=" + iStatus);
		}
		Message localMessage = Message.obtain();
		localMessage.arg1 = IRESTYPE_STATE;
		localMessage.what = iCode;
		// The handler calls toString on this object, so the text comes from the library's status
		// lookup for the raw device status.
		localMessage.obj = FingerprintWithFIPS.getStatusMsg(iStatus);
		uiHandler.sendMessage(localMessage);
	}

	/**
	 * 发送进度
	 * 
	 * @param progress
	 */
	public final void sendProgress(int progress, int iCode) {
		if (isCallbackMissing(iCode)) {
			return;
		}
		if (debugEnabled) {
			Log.i(TAG, "progress=" + progress);
		}
		Message localMessage = Message.obtain();
		localMessage.arg1 = IRESTYPE_PROGRESS;
		localMessage.arg2 = progress;
		localMessage.what = iCode;
		uiHandler.sendMessage(localMessage);
	}

	/**
	 * Shared gate for the three send methods; returns true only when iCode matches one of the five
	 * operation codes and that operation's callback is null, so unknown codes pass through.
	 */
	public final boolean isCallbackMissing(int iCode) {
		if (iCode == grabCode && grabCallBack == null) {
			if (debugEnabled) {
				Log.i(TAG, "what==iGRAB && grabCallBack==null");
			}
			return true;
		} else if (iCode == enrollCode && enrollCallBack == null) {
			if (debugEnabled) {
				Log.i(TAG, "what==iENROLLL && enrollCallBack==null");
			}
			return true;
		} else if (iCode == ptCaptureCode && ptCaptureCallBack == null) {
			if (debugEnabled) {
				Log.i(TAG, "what==iPTCAPTURE && ptCaptureCallBack==null");
			}
			return true;
		} else if (iCode == identificationCode && identificationCallBack == null) {
			if (debugEnabled) {
				Log.i(TAG, "what==iIDENTIFICATION && identificationCallBack==null");
			}
			return true;
		} else if (iCode == templateVerifyCode && templateVerifyCallBack == null) {
			if (debugEnabled) {
				Log.i(TAG, "what==iTEMPLATEVERIFY && templateVerifyCallBack==null");
			}
			return true;
		}
		return false;
	}

	@Override
	public synchronized boolean free() {
		// The sequence counter is reset whether or not the exit succeeds, but the initialized flag
		// is cleared only on a 0 reply.
		int res = getDeviceApi().PTExit(deviceConfig.getPort());
		sequence = 0;
		if (res == 0) {
			Log.i(TAG, "free() succ");
			setInitialized(false);
			return true;
		} else {
			Log.e(TAG, "free() err:" + res);
			return false;
		}
	}

	@Override
	public synchronized int deleteAllFingers() {
		int res = getDeviceApi().PTDeleteAllFingers(nextSequence());
		return res;
	}

	@Override
	public synchronized int grab() {
		int res = getDeviceApi().PTGrab(nextSequence());
		return res;
	}

	@Override
	public synchronized int getFingersCount() {
		/*
		 * @返回依次为 ：命令返回码(4 Bytes signed integer) + Data length(4 Bytes
		 * signed integer) + 指纹数量(4 Bytes signed integer)
		 */
		byte[] result = getDeviceApi().PTListAllFingers(nextSequence());

		/*
		 * 获取命令返回码(4 Bytes)，0 表示命令执行成功
		 */
		int statusCode = ByteCodec.bytesToInt(Arrays.copyOfRange(result, 0,4));
		// Reply layout is status, length, count, each four bytes; the count at offset 8 is
		// returned only when the status is 0, otherwise -1.
		if (statusCode == 0) {
			return ByteCodec.bytesToInt(Arrays.copyOfRange(result, 8,12));
		}
		return -1;
	}

	@Override
	public synchronized int enroll() {
		int res = getDeviceApi().PTEnroll(nextSequence());
		return res;
	}

	@Override
	public synchronized void startGRAB() {
		if (debugEnabled) {
			Log.i(TAG, "StartGRAB =>runing=" + running + " ,isStop=" + stopped);
		}
		// Status 202 is reported to the grab callback instead of starting a second worker while
		// another operation is still active.
		if (running || !stopped) {
			sendStatus(202, grabCode);
			return;
		}
		running = true;
		new GrabThread().start();
	}

	@Override
	public synchronized void stopGRAB() {
		// Only clears the flag; the worker notices on its next loop pass, after the current
		// responseContinue call returns.
		running = false;
	}

	@Override
	public synchronized void startEnroll() {
		if (debugEnabled) {
			Log.i(TAG, "StartEnroll =>runing=" + running + " ,isStop=" + stopped);
		}
		if (running || !stopped) {
			sendStatus(202, enrollCode);
			return;
		}
		running = true;
		new EnrollThread().start();
	}

	@Override
	public synchronized void stopEnroll() {
		running = false;
	}

	@Override
	public synchronized void startPtCapture() {
		if (debugEnabled) {
			Log.i(TAG, "StartPtCapture =>runing=" + running + " ,isStop=" + stopped);
		}

		if (running || !stopped) {
			sendStatus(202, ptCaptureCode);
			return;
		}
		running = true;
		new PtCaptureThread().start();
	}

	@Override
	public synchronized int ptCapture() {
		int res = getDeviceApi().PTCapture(nextSequence());
		return res;
	}

	@Override
	public synchronized void stopPtCapture() {
		running = false;
	}

	/**
	 * Captures one image: sends ptCapture, then polls until the device returns the image, an
	 * error, or a stop request.
	 */
	public class PtCaptureThread extends Thread {
		public int result = -1;

		public final byte[] getData() {

			byte[] resData = null;

			/*
			 * 开始采图
			 */
			int resStatus = ptCapture();

			/*
			 * 发送PT命令执行状态
			 */
			sendStatus(resStatus, ptCaptureCode);

			/*
			 * 循环采图检查
			 */
			while (true) {
				/*
				 * 获取PT采集状态、和PT数据
				 */
				byte[] data = responseContinue();
				/*
				 * @返回依次为 ：命令返回码(4 Bytes signed integer) + Data length(4
				 * Bytes unsigned integer) + Data buffer()
				 */
				/*
				 * 获取命令返回码(4 Bytes)，0 表示命令执行成功
				 */
				resStatus = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 0,4));

				sendStatus(resStatus, ptCaptureCode);

				if (resStatus == MRESSTATUS_OK) {
					// A success reply shorter than 10 bytes cannot hold status, length and any
					// image bytes, so the capture is cancelled and reported as failed.
					if (data.length < 10) {
						responseCancel();
						result = failCode;
						return null;
					}
					/*
					 * 获取返回的 PT Size 数据（4 Bytes）
					 */
					int ptSize = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4,8));
					// The image is the ptSize bytes after the 8-byte header; with ptSize 4096 it
					// is data[8..4104).
					if (debugEnabled) {
						Log.i(TAG, "ThreadPtCapture==>getData() result.leng=" + data.length + " templateSize=" + ptSize);
					}
					/*
					 * 获取返回的PT Buffer 数据
					 */
					resData = Arrays.copyOfRange(data, 8,8 + ptSize);

					result = successCode;
					break;

				} else if (resStatus < 0) {

					if (debugEnabled) {
						Log.i(TAG, "ThreadPtCapture==>getData() 采集完成 失败");
					}
					responseCancel();
					result = failCode;

					break;
				}

				// The double cancel followed by status 201 and timeoutCode is the shared stop path
				// used by every poll loop in this class.
				if (running == false) {
					responseCancel();
					responseCancel();
					sendStatus(201, ptCaptureCode);
					result = timeoutCode;
					break;
				}
			}
			return resData;
		}

		@Override
		public void run() {
			// Marks the worker active for the start guards; stopped and running are reset only
			// after the result has been posted.
			stopped = false;

			byte[] data = getData();

			if (debugEnabled) {
				if (data == null) {
					Log.i(TAG, "ThreadPtCapture==>getData()==null");
				} else {
					Log.i(TAG, "ThreadPtCapture==>getData() data.len=" + data.length);
				}
				if (ptCaptureCallBack == null) {
					Log.i(TAG, "ThreadPtCapture==>ptCaptureCallBack==null");
				}
			}
			sendResult(ptCaptureCode, data, result);
			stopped = true;
			running = false;
		}

	}

	@Override
	public synchronized String getID() {
		/*
		 * 返回值： 4 Bytes :命令返回码 4 Bytes : AppData的长度 N Bytes : AppData的内容
		 */
		byte[] buff = getDeviceApi().PTGetAppData(nextSequence());
		// Reply layout is status, length, then that many bytes of app data; an empty string is
		// returned when the status is not 0 or the length is 0 or less.
		int statusCode = ByteCodec.bytesToInt(Arrays.copyOfRange(buff, 0,4));

		if (statusCode == MRESSTATUS_OK) {
			int lenx = ByteCodec.bytesToInt(Arrays.copyOfRange(buff, 4,8));
			if (lenx > 0) {
				return ByteCodec.bytesToString(Arrays.copyOfRange(buff, 8,lenx+8));
			}
		}
		return "";
	}

	@Override
	public synchronized FingerprintInfo getPTInfo() {
		FingerprintInfo info = new FingerprintInfo();
		byte[] result = getDeviceApi().PTInfo(nextSequence());
		int statusCode = ByteCodec.bytesToInt(Arrays.copyOfRange(result, 0,4));
		// Requires at least 12 bytes so the four version bytes at offset 8 exist; otherwise the
		// version stays unset and only the ID is filled in.
		if (statusCode == MRESSTATUS_OK && result.length >= 12) {
			byte[] version = Arrays.copyOfRange(result, 8,12);
			// A version whose last byte is 5 and third byte is 0 gets a fixed label instead of the
			// decoded bytes.
			if ((version[3] & 0xff) == 5 && (version[2] & 0xff) == 0) {
				info.setVersions("TCETC1(TCD58v3)");
			} else {
				// 版本字节倒序
				byte[] reversed = new byte[4];
				// Copies version[3], version[2], version[1], version[0] into positions 0 to 3
				// before turning them into text.
				for (int a = 0; a <= 3; a++) {
					reversed[a] = version[3 - a];
				}
				info.setVersions(ByteCodec.bytesToString(reversed));
			}
		}
		info.setId(getID());
		return info;
	}

	@Override
	public boolean setID(String s) {
		int result;
		// Validation and the device call share the lock, but the result is compared to
		// MRESSTATUS_OK after it is released; null, empty or strings rejected by isValidString
		// return false without touching the device.
		synchronized (this) {
			if (null == s || s.length() == 0)
				return false;
			if (!ByteCodec.isValidString(s)) {
				return false;
			}
			char[] chs = ByteCodec.stringToChars(s);
			// The character count is passed as a char, so the device gets the length of the
			// converted array, not of the original string.
			result = getDeviceApi().PTSetAppData(nextSequence(), chs, (char) chs.length);
		}
		return result == MRESSTATUS_OK;
	}

	/**
	 * Creates the file if absent and overwrites it; every I/O error is printed and swallowed, so
	 * the caller gets no signal of failure.
	 */
	public final void saveFile(String paramString, byte[] paramArrayOfByte) {
		OutputStream localOutputStream = null;
		try {
			File localFile = new File(paramString);
			if (!localFile.exists())
				localFile.createNewFile();
			localOutputStream = new FileOutputStream(localFile);
			try {
				localOutputStream.write(paramArrayOfByte, 0, paramArrayOfByte.length);

			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (localOutputStream != null) {
				try {
					localOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true only when both write and close succeed; the finally block closes the stream
	 * only if an exception skipped the close inside the try.
	 */
	private boolean writeImage(String path, byte[] data) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(path));
			out.write(data, 0, data.length);
			out.close();
			out = null;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean generateImg(byte[] grab, String path) {
		// Null or empty input or path returns false before any header is built.
		if (grab == null || grab.length == 0 || path == null || path.length() == 0) {
			return false;
		}
		int width = 256;
		// Rows are 256 pixels of one byte each; 65536 bytes gives height 256, and any remainder
		// below 256 bytes is never copied.
		int height = grab.length / 256;

		// 1078 bytes are the 14-byte BMP file header, the 40-byte info header and a 1024-byte
		// palette of 256 four-byte entries.
		byte[] head = new byte[1078];
		// 位图文件头
		head[0] = 0x42;
		head[1] = 0x4D;

		// intToBytes is reversed into place here, so BMP's little-endian fields get the low byte
		// first; 65536 bytes of pixels give a file size of 66614.
		byte[] fileSize = ByteCodec.intToBytes(grab.length + 1078);
		for (int a = 0; a < 4; a++)
			head[2 + a] = fileSize[3 - a];

		head[6] =  0x00;
		head[7] = 0x00;
		head[8] =  0x00;
		head[9] = 0x00;

		
		// Pixel data starts right after the header and palette, at offset 1078.
		byte[] offBits= ByteCodec.intToBytes(1078);
		for (int a = 0; a < 4; a++)
			head[10 + a] = offBits[3 - a];
		
		
		// 40 is the size of the info header that follows.
		byte[] biSize= ByteCodec.intToBytes(40);
		for (int a = 0; a < 4; a++)
			head[14 + a] = biSize[3 - a];
		
		byte[] biWidth= ByteCodec.intToBytes(256);
		for (int a = 0; a < 4; a++)
			head[18 + a] = biWidth[3 - a];
		
		// A positive height makes the BMP rows bottom-up, so the first stored row is shown at the
		// bottom.
		byte[] biHeight= ByteCodec.intToBytes(height);
		for (int a = 0; a < 4; a++)
			head[22 + a] = biHeight[3 - a];
		
		// One colour plane and 8 bits per pixel, so each pixel byte is an index into the palette
		// below.
		head[26]=0x01;
		head[27]=0;
		head[28]=0x08;
		head[29]=0;
		
		head[30] =	0x00;
		head[31] =	0x00;
		head[32] =  0x00;
		head[33] = 	0x00;
	
		// Holds the input length and sizes the output array; the resolution fields at offsets 34
		// to 41 are still written as zeros.
		int iXPelsPerMeter = grab.length;
		for (int a = 0; a < 4; a++)
			head[34 + a] = 0x00;
		
		// Zeros offsets 38 to 53: the resolution and colour-count fields of the info header.
		for (int a = 0; a <16; a++)
			head[38 + a] = 0x00;

		// Grey palette: entry m has blue, green and red all equal to m, so pixel value 0 is black
		// and 255 white.
		for (int m = 0; m <256; m++)
		{
			head[54+4*m]=(byte)m;
			head[55+4*m]=(byte)m;
			head[56+4*m]=(byte)m;
			head[57+4*m]=0;
		}

		// Sized from the full input length, so when the length is not a multiple of 256 the
		// trailing bytes of the image stay zero.
		byte[] image = new byte[1078 + iXPelsPerMeter];
		for (int j = 0; j < 1078; j++) {
			image[j] = head[j];
		}

		int posImg = 1078;
		int len = 0;

		for (int n = 0; n < height; n++) {
			for (int m = 0; m < width; m++) {
				// Takes rows from the end of the input: with 512 bytes, row 0 of the file gets
				// input bytes 256 to 511 and row 1 gets bytes 0 to 255.
				len =  iXPelsPerMeter - (n + 1) * width + m;
				image[posImg + n * width + m] = grab[len]; 
			}
		}
		// true means the image was built and written.
		return writeImage(path, image);
	}

	@Override
	public synchronized boolean init(Context context) {
		// Any reply of 0 or more counts as success; unlike init(), this version also stores the
		// context.
		int res = getDeviceApi().PTInit(deviceConfig.getPort(), deviceConfig.getBaudrate());
		sequence = 0;
		this.context = context;
		if (res > -1) {
			Log.i(TAG, "init() succ");
			setInitialized(true);
			return true;
		} else {
			Log.e(TAG, "init() err:" + res);
			return false;
		}
	}

	@Override
	public synchronized void startTemplateVerify(char[] data) {
		if (debugEnabled) {
			Log.i(TAG, "StartTemplateVerify =>runing=" + running + " ,isStop=" + stopped);
		}
		// Same guard as the other start methods; data is handed to the worker without a null
		// check.
		if (running || !stopped) {
			sendStatus(202, templateVerifyCode);
			return;
		}
		running = true;
		new TemplateVerifyThread(data).start();
	}

	@Override
	public synchronized void stopTemplateVerify() {
		running = false;
	}

	/*
	 * 指纹模板对比（1：1）
	 */
	@Override
	public synchronized int Verify(char data[], int ft) {
		Log.i("FingerprintWithFIPS", "Verify(char[] data, int len)");
		// The reply only starts the comparison; the verify worker polls responseContinue for the
		// outcome.
		int res = getDeviceApi().PTVerify(nextSequence(), data, ft);
		return res;

	}

	/*
	 * 存储指纹模板
	 */
	@Override
	public int storeFinger(byte[] buffer) {

		if (buffer == null) {
			throw new IllegalArgumentException("templateData error");
		}
		// Runs outside the instance lock, unlike the other device commands; any negative device
		// reply is reduced to -1.
		int iRet = getDeviceApi().PTStoreFinger((byte) nextSequence(),buffer);

		return iRet < 0 ? -1: iRet;
	}

	@Override
	public synchronized int verifyALL() {
		int res = getDeviceApi().PTVerifyALL(nextSequence());
		return res;
	}

	@Override
	public synchronized byte[] responseContinue() {
		/*
		 * 获取PT采集状态、和PT数据
		 */
		byte[] data = getDeviceApi().PTResponseContinue(nextSequence());
		// Each poll consumes a new sequence number, so a long capture advances and wraps the
		// counter many times.
		return data;
	}

	@Override
	public synchronized int responseCancel() {
		// The poll loops call this, sometimes twice, to end a device operation on failure or stop.
		int res = getDeviceApi().PTGUICancel(nextSequence());
		return res;
	}

	@Override
	public synchronized void startIdentification() {

		if (debugEnabled) {
			Log.i(TAG, "StartIdentification =>runing=" + running + " ,isStop=" + stopped);
		}
		if (running || !stopped) {
			sendStatus(202, identificationCode);
			return;
		}
		running = true;
		new VerifyAllThread().start();
	}

	@Override
	public synchronized void stopIdentification() {
		running = false;
	}

	@Override
	public synchronized byte[] ptConvertTemplateEx(DataFormat dataType, byte[] bDataBuf, int wDataLen) {
		// ANSI and any format not matched below use mode 0x10; ISO_FMR, ISO_FMC_NORMAL and
		// ISO_FMC_COMPACT map to 0x11, 0x12 and 0x13.
		int mode = 0x10;
		if (dataType == DataFormat.ANSI) {
			mode = 0x10;
		} else if (dataType == DataFormat.ISO_FMR) {
			mode = 0x11;
		} else if (dataType == DataFormat.ISO_FMC_NORMAL) {
			mode = 0x12;
		} else if (dataType == DataFormat.ISO_FMC_COMPACT) {
			mode = 0x13;
		}
		byte[] result = getDeviceApi().PTConvertTemplateEx((byte)nextSequence(), (byte)mode, bDataBuf, wDataLen);
		int statusCode = ByteCodec.bytesToInt(Arrays.copyOfRange(result, 0,4));
		// On status 0 the converted template is the length-field count of bytes after the 8-byte
		// header; otherwise null is returned.
		if (statusCode == MRESSTATUS_OK) {
			int lenx = ByteCodec.bytesToInt(Arrays.copyOfRange(result, 4,8));
			return Arrays.copyOfRange(result, 8,lenx + 8);
		}
		return null;
	}

	@Override
	public synchronized boolean init() {
		// Same as init(Context) but leaves the stored context unchanged.
		int res = getDeviceApi().PTInit(deviceConfig.getPort(), deviceConfig.getBaudrate());
		sequence = 0;
		if (res > -1) {
			Log.i(TAG, "init() succ");
			setInitialized(true);
			return true;
		} else {
			Log.e(TAG, "init() err:" + res);
			return false;
		}

	}

	/*
	 * 验证指纹的线程
	 */
	public class TemplateVerifyThread extends Thread {
		public char[] templateData = null;

		/**
		 * Keeps the caller's array as is; it is read only when the thread runs.
		 */
		public TemplateVerifyThread(char[] data) {
			templateData = data;
		}

		public int TemplateVerify(char[] data) {

			int result = failCode;
			// The whole array length is passed as the second argument, and the return value is
			// ignored because the outcome arrives through the polled replies.
			Verify(data, data.length);
			while (true) {
				/*
				 * 获取采集后收到的对比结果通知值
				 */
				byte[] res1 = responseContinue();

				int resStatus = ByteCodec.bytesToInt(Arrays.copyOfRange(res1, 0,4));
				sendStatus(resStatus, templateVerifyCode);

				if (resStatus == MRESSTATUS_OK) {
					result = successCode;
					break;
				} else if (resStatus == MRESSTATUS_CANCEL) {
					result = cancelCode;
					break;
				} else if (resStatus < 0) { // 采集过程存在异常
					responseCancel();
					result = failCode;
					break;
				}

				if (running == false) {
					responseCancel();
					responseCancel();
					sendStatus(201, templateVerifyCode);
					result = timeoutCode;
					break;
				}
			}
			return result;
		}

		@Override
		public void run() {
			stopped = false;

			int result = TemplateVerify(templateData);

			if (debugEnabled) {
				if (templateVerifyCallBack == null) {
					Log.i(TAG, "ThreadTemplateVerify==>templateVerifyCallBack==null");
				}
			}
			sendResult(templateVerifyCode, null, result);
			stopped = true;
			running = false;
		}
	}

	/*
	 * 比对所有指纹的线程
	 */
	public class VerifyAllThread extends Thread {

		/**
		 * Returns the matched user ID from offset 8 of a success reply, or cancelCode, failCode or
		 * timeoutCode.
		 */
		public int verifyAll() {

			int result = failCode;
			/*
			 * @对所有指纹做对比 返回依次为：命令返回码(4 Bytes signed integer) + Data
			 * length(4 Bytes signed integer) + user ID (4 Bytes
			 * signed integer)
			 */
			verifyALL();

			while (true) {
				/*
				 * 获取采集后收到的对比结果通知值
				 */
				byte[] res1 = responseContinue();

				int status = ByteCodec.bytesToInt(Arrays.copyOfRange(res1, 0,4));

				sendStatus(status, identificationCode);

				if (status == MRESSTATUS_OK) {

					int uid = ByteCodec.bytesToInt(Arrays.copyOfRange(res1, 8,12));
					result = uid;

					break;
				} else if (status == MRESSTATUS_CANCEL) {
					result = cancelCode;
					break;
				} else if (status < 0) {
					result = failCode;
					responseCancel();
					break;
				}

				if (running == false) {
					responseCancel();
					responseCancel();
					sendStatus(201, identificationCode);
					result = timeoutCode;
					break;
				}

			}
			return result;
		}

		@Override
		public void run() {
			stopped = false;

			int result = verifyAll();

			if (debugEnabled) {
				if (identificationCallBack == null) {
					Log.i(TAG, "ThreadVerifyALL==>verifyALLCallBack==null");
				}
			}
			sendResult(identificationCode, null, result);
			stopped = true;
			running = false;
		}
	}

	/*
	 * 采集指纹的线程
	 */
	public class GrabThread extends Thread {

		public int result = -1;

		public final byte[] getData() {
			if (debugEnabled) {
				Log.i(TAG, "ThreadGRAB==>getData()");
			}
			byte[] resData = null;
			// Image chunks are gathered into this fixed 100000-byte buffer until the device
			// reports completion.
			int ngrabbuffsize = 100000;
			byte[] grabBuf = new byte[ngrabbuffsize];

			/*
			 * 开始采图
			 */
			int resStatus = grab();
			// The start status and a 0 progress reach the callback before the first poll.
			sendStatus(resStatus, grabCode);
			sendProgress(0, grabCode);
			int dataSize = 0;
			float progress = 0;
			/*
			 * 循环采图检查
			 */
			while (true) {
				/*
				 * 获取PT采集状态、和PT数据
				 */
				byte[] data = responseContinue();
				/*
				 * @返回依次为 ：命令返回码(4 Bytes signed integer) + Data length(4
				 * Bytes unsigned integer) + Data buffer()
				 */

				/*
				 * 获取命令返回码(4 Bytes)，0 表示命令执行成功
				 */
				resStatus = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 0,4));

				sendStatus(resStatus, grabCode);

				if (resStatus == MRESSTATUS_PROGRESS) {
					/*
					 * 获取返回的 GRAB Size 数据（4 Bytes）
					 */
					int ptSize = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4,8));
					byte[] srcbuf;

					/*
					 * 获取返回的PT Buffer 数据
					 */
					srcbuf = Arrays.copyOfRange(data, 8,8 + ptSize);
					// Appends the chunk at dataSize, so successive 101 replies build the image in
					// arrival order.
					for (int x = 0; x < srcbuf.length; x++) {
						grabBuf[dataSize++] = srcbuf[x];
					}

					// Percent against 95000 bytes: after 47500 bytes it reports 50, and no value
					// above 0 is sent until some data has arrived.
					progress = (float) dataSize / (float) 95000 * (float) 100;
					if (progress > 0) {
						sendProgress((int) progress, grabCode);
					}
				} else if (resStatus == MRESSTATUS_OK) {
					// The final image is trimmed to the bytes actually received, and 100 is
					// reported whatever the last computed percent was.
					sendProgress(100, grabCode);
					result = successCode;
					resData = Arrays.copyOf(grabBuf, dataSize);
					break;

				} else if (resStatus < 0) {

					responseCancel();
					result = failCode;

					break;
				} else if (resStatus != 47) {

					if (debugEnabled) {
						Log.i(TAG, "ThreadGRAB==>getData() 重新采集图片");
					}

					// Any other non-negative status except 47 discards the collected chunks and
					// restarts progress at 0; status 47 keeps polling without a reset.
					sendProgress(0, grabCode);
					dataSize = 0;
				}

				if (running == false) {
					responseCancel();
					responseCancel();
					sendStatus(201, grabCode);
					result = timeoutCode;
					break;
				}
			}
			return resData;
		}

		@Override
		public void run() {
			stopped = false;

			byte[] data = getData();
			sendResult(grabCode, data, result);
			stopped = true;
			running = false;
		}

	}

	/*
	 * 注册指纹的线程
	 */
	public class EnrollThread extends Thread {

		public int result = -1;

		/**
		 * Resets result so a reused thread object does not report an older outcome.
		 */
		public final byte[] getData() {
			byte[] resData = null;
			result = -1;

			/*
			 * 开始注册采图
			 */
			int resStatus = enroll();
			sendStatus(resStatus, enrollCode);
			/*
			 * 循环采图检查
			 */
			while (true) {
				/*
				 * 获取PT采集状态、和PT数据
				 */
				byte[] data = responseContinue();
				/*
				 * @返回依次为 ：命令返回码(4 Bytes signed integer) + Data length(4
				 * Bytes signed integer) + User ID ( 4Bytes signed
				 * integer) +Data buffer()
				 */
				/*
				 * 获取命令返回码(4 Bytes)，0 表示命令执行成功
				 */
				resStatus = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 0,4));

				sendStatus(resStatus, enrollCode);

				if (resStatus == MRESSTATUS_OK) {

					// Enroll replies carry status, length and user ID before the template, so the
					// template is the length-field count of bytes starting at offset 12.
					int uid = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 8,12));
					result = uid;
					/*
					 * 获取返回的 PT Size 数据（4 Bytes）
					 */
					int ptSize = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4,8));
					/*
					 * 获取返回的PT data 数据
					 */
					resData = Arrays.copyOfRange(data, 12,12 + ptSize);

					break;

				} else if (resStatus < 0) {
					result = failCode;

					if (debugEnabled) {
						Log.i(TAG, "ThreadEnroll==>getData() 采集完成 失败");
					}
					// The failure path here cancels twice, like the stop path, whereas the other
					// workers cancel once on a negative status.
					responseCancel();
					responseCancel();
					break;
				}

				if (running == false) {
					responseCancel();
					responseCancel();
					result = timeoutCode;
					sendStatus(201, enrollCode);
					break;
				}
			}
			return resData;
		}

		@Override
		public void run() {
			// run() always posts a result, even a null buffer with failCode or timeoutCode, before
			// clearing the flags.
			stopped = false;

			byte[] data = getData();

			sendResult(enrollCode, data, result);
			stopped = true;
			running = false;
		}

	}

}
