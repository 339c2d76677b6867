/*
 * Turns a one-byte-per-pixel page image into row packets, and also converts bitmaps and reads
 * packets back. getPacketData trims the image, walks its rows, merges runs of identical rows and
 * groups the packets into blocks of packetsHowMuch rows. generatePageData and getPageData then
 * copy those lists into PageData arrays. For each row, dealRowBtPostData picks a blank, coordinate
 * or bitmap frame from the point lists of getGrayPointLine; every frame starts with 0x55 0x55 and
 * ends with a check byte and 0xaa 0xaa. generateDiffLineData compares two pages row by row and
 * builds packets only for changed rows, and the static CHECK_FOR_200 is shared state rewritten by
 * each getPacketData call.
 */
package com.melbebex.www.jcprintersdk.printer;

import android.graphics.Bitmap;

import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.util.BitmapMoreColorUtil;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.RemoveHeadAndEndUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BitmapUtil {
	/**
	 * Block size in rows for getPacketData's modulo tests; it is static and overwritten on every
	 * getPacketData call, so concurrent calls with different block sizes share one value.
	 */
	private static int CHECK_FOR_200 = 200;

	/**
	 * 灰度图转二值图
	 * @param grayBit
	 * @return
	 */
	public static Bitmap gray2Binary(Bitmap grayBit) {
		// Works on a mutable ARGB_8888 copy, so the input bitmap keeps its pixels; each pixel
		// keeps its alpha and becomes pure black or pure white.
		int w = grayBit.getWidth();
		int h = grayBit.getHeight();
		Bitmap binaryBit = grayBit.copy(Bitmap.Config.ARGB_8888, true);

		int col;
		int ret;
		int gray;
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				col = binaryBit.getPixel(i, j);
				int alpha = col & 0xFF000000;
				int red = (col & 0x00FF0000) >> 16;
				int green = (col & 0x0000FF00) >> 8;
				int blue = (col & 0x000000FF);
				// Weighted luminance, truncated to int; e.g. R200 G100 B50 gives 60 + 59 + 5.5 =
				// 124.5, so 124, which is at most 127 and turns black.
				gray = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
				if (gray <= 127) {
					gray = 0;
				} else {
					gray = 255;
				}
				// 新的ARGB
				ret = alpha | (gray << 16) | (gray << 8) | gray;
				binaryBit.setPixel(i, j, ret);
			}
		}
		return binaryBit;
	}

	/**
	 * 将位图像素数据按ARGB顺序输出
	 * @param bitmap
	 * @return
	 */
	public static byte[] bitmap2ARGB(Bitmap bitmap) {
		// The buffer is sized by getByteCount and read as 4 bytes per pixel; any bytes past the
		// last full group of 4 stay zero in the result.
		ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(buffer);
		byte[] temp = buffer.array();
		byte[] bytes = new byte[temp.length];
		int count = temp.length / 4;
		for (int i = 0; i < count; i++) {
			int position = i * 4;
			//缓冲区中为RGBA顺序，调整为ARGB，透明度放到最前
			bytes[position] = temp[position + 3];      //A
			bytes[position + 1] = temp[position + 0];  //R
			bytes[position + 2] = temp[position + 1];  //G
			bytes[position + 3] = temp[position + 2];  //B
		}
		return bytes;
	}

	//判断两个数组比较是否一致
	public static boolean comparisonArray(int length, byte[] bytes1, byte[] bytes2) {
		// Checks only the first length bytes; length 0 yields true, and an array shorter than
		// length throws ArrayIndexOutOfBoundsException.
		boolean result = true;
		for (int i = 0; i < length; i++) {
			if (bytes1[i] != bytes2[i]) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * 生成页面包数据
	 * @param data
	 * @param width
	 * @param height
	 * @return
	 */
	public static PageData generatePageData(byte[] data, int width, int height,int checkForWhat, int lineWidth,boolean removeHeadAndEnd,boolean rowPcageMails) {
		// checkForWhat is passed as the block size and removeHeadAndEnd as the alpha-processing
		// flag; pageHeight below is the height passed in, not the height getPacketData gets back
		// from RemoveHeadAndEndUtil.
		List<List<List<Byte>>> packetData = getPacketData(data, width, height,checkForWhat,lineWidth,removeHeadAndEnd,rowPcageMails);
		PageData pageData = getPageData(packetData);
		pageData.pageHeight = height;
		pageData.pageWidth = width;
		return pageData;
	}



	/**
	 * 处理打印的数据
	 *
	 * @param lineData         行号
	 * @param repeatCount      重复次数
	 * @param grayPointListAll 图片的地址和值  grayPointListAll[0]为图片的有值数据重新排列   grayPointListAll[1]为图片所有数据  grayPointListAll[2] grayPointListAll[3] grayPointListAll[4]为图片所有数据分的的区间  区间是由设置的有效像素点来定的
	 * @param grayList
	 * @param printWidth
	 * @param rowPcageMails
	 * @return
	 */
	//处理每一行打印数据
	private static List<Byte> dealRowBtPostData(int lineData, int repeatCount, List<List<ImagePoint>> grayPointListAll,
												List<ImagePoint> grayList, int printWidth, boolean rowPcageMails) {
		// Line number split into two bytes, e.g. 300 gives high 1 and low 44.
		byte countLineHidh = (byte) (lineData / 256);
		byte countLineLow = (byte) (lineData % 256);
		// Counts of black points in the left, middle and right thirds of printWidth, taken from
		// lists 2 to 4 of getGrayPointLine.
		int length1 = grayPointListAll.get(2).size();
		int length2 = grayPointListAll.get(3).size();
		int length3 = grayPointListAll.get(4).size();

		List<Byte> dataList;
		// The format is picked by the black-point count: none gives a blank-line frame 0x84, one
		// to five a coordinate frame 0x83, six or more a bitmap frame 0x85.
		if (grayList.size() == 0) {
			//空行
			dataList = generateBlankLineData(repeatCount, countLineHidh, countLineLow);

		} else if (grayList.size() < 6) {
			//使用坐标的方式实现
			dataList = generateCoordinateData(grayList, repeatCount, length1, length2, length3, countLineHidh, countLineLow, printWidth, rowPcageMails);
		} else {
			dataList = generateDataPatternData(grayPointListAll, repeatCount, length1, length2, length3, countLineHidh, countLineLow, printWidth, rowPcageMails);
		}
		return dataList;
	}

	/**
	 * 图片数据处理方式为数据模式时的生成包数据
	 *
	 * @param grayPointListAll
	 * @param repeatCount
	 * @param length1
	 * @param length2
	 * @param length3
	 * @param countLineHidh
	 * @param countLineLow
	 * @param printWidth
	 * @param rowPacketMails
	 * @return
	 */
	private static List<Byte> generateDataPatternData(List<List<ImagePoint>> grayPointListAll, int repeatCount, int length1, int length2, int length3, byte countLineHidh, byte countLineLow, int printWidth, boolean rowPacketMails) {
		int dataCounter = 0;
		int row = repeatCount;
		byte bCheck;
		int chess;
		// One flag per pixel from the full point list, 1 for black, cut to printWidth.
		byte[] pointByData = getPointByData(grayPointListAll.get(1), printWidth);
		// Pads with zero (white) flags to a multiple of 8, e.g. 300 flags get 4 more to make 304.
		if ((pointByData.length % 8) != 0) {
			int i = 8 - (pointByData.length % 8);
			ByteBuffer allocate = ByteBuffer.allocate(pointByData.length + i);
			allocate.put(pointByData);
			for (int j = 0; j < i; j++) {
				allocate.put((byte) 0);
			}
			pointByData = allocate.array();
		}
		// ByteUtil.getString turns the flags into integers; for each one, the byte at index 3 of
		// its ByteUtil.int2ByteArray form becomes one payload byte.
		List<Integer> listInteger = ByteUtil.getString(pointByData);
		dataCounter += listInteger.size();
		// The 6 covers line high, line low, the three length bytes and the repeat byte, so the
		// length byte counts everything between itself and the check byte; it is cast to one byte
		// when written.
		dataCounter += 6;

		List<Byte> dealByteData = new ArrayList<>();

		//添加头部
		dealByteData.add((byte) 0x55);
		dealByteData.add((byte) 0x55);
		dealByteData.add((byte) 0x85);
		dealByteData.add((byte) dataCounter);
		dealByteData.add(countLineHidh);
		dealByteData.add(countLineLow);
		if (rowPacketMails) {
			// 使用三维表示打印的长度
			dealByteData.add((byte) length1);
			dealByteData.add((byte) length2);
			dealByteData.add((byte) length3);
			// The check is the XOR of the command, the length and every payload byte.
			// IxlebexFrame.fetchFrames verifies the same rule.
			int i = countLineHidh ^ dataCounter ^ 0x85;
			chess = length1 ^ i ^ countLineLow ^ length2 ^ length3;
		} else {
			// 使用二维表示打印的长度
			int length = length1 + length2 + length3;
			// The total black count is written as 0x00 then two bytes, e.g. 10 + 5 + 3 = 18 gives
			// 0x00 0x00 0x12; the 0x00 leaves the XOR unchanged.
			byte tempLength0 = (byte) (length / 256);
			byte tempLength1 = (byte) (length % 256);
			dealByteData.add((byte) 0x00);
			dealByteData.add(tempLength0);
			dealByteData.add(tempLength1);
			chess = tempLength1 ^ (tempLength0 ^ (dataCounter ^ 0x85 ^ countLineHidh ^ countLineLow));
		}
		//重复次数
		int i1 = chess ^ row;
		dealByteData.add((byte) row);
		//数据处理
		for (int i = 0; i < listInteger.size(); i++) {
			dealByteData.add(ByteUtil.int2ByteArray(listInteger.get(i))[3]);
			i1 = i1 ^ ByteUtil.int2ByteArray(listInteger.get(i))[3];
		}
		// Only the low byte of the running XOR is sent as the check.
		bCheck = (byte) i1;
		dealByteData.add(bCheck);
		dealByteData.add((byte) 0xaa);
		dealByteData.add((byte) 0xaa);
		return dealByteData;
	}

	/**
	 * 生成坐标打印的包数据
	 *
	 * @param grayPointList
	 * @param repeatCount
	 * @param length1
	 * @param length2
	 * @param length3
	 * @param countLineHidh
	 * @param countLineLow
	 * @param printWidth
	 * @param rowPacketMails
	 * @return
	 */
	private static List<Byte> generateCoordinateData(List<ImagePoint> grayPointList, int repeatCount, int length1, int length2, int length3, byte countLineHidh, byte countLineLow, int printWidth, boolean rowPacketMails) {
		int dataCounter = 0;
		byte checke;
		int row = repeatCount;
		//使用坐标的方式实现
		byte[] pointByCoordinates = getPointByCoordinates(grayPointList, printWidth);
		dataCounter += pointByCoordinates.length;
		//只发点数据用到的
		dataCounter += 6;
		List<Byte> dealByteData = new ArrayList<>();
		dealByteData.add((byte) 0x55);
		dealByteData.add((byte) 0x55);
		dealByteData.add((byte) 0x83);
		dealByteData.add((byte) dataCounter);
		dealByteData.add(countLineHidh);
		dealByteData.add(countLineLow);
		//使用三维表示打印的长度
		int checke1;
		if (rowPacketMails) {
			dealByteData.add((byte) length1);
			dealByteData.add((byte) length2);
			dealByteData.add((byte) length3);
			// checke1 carries length1 into the check; in the total-length branch it is 0, because
			// the written 0x00 adds nothing to an XOR.
			checke1 = length1;
		} else {
			int length = length1 + length2 + length3;
			// length2 and length3 are reused for the high and low bytes of the total, so the
			// shared XOR below covers whichever bytes were written.
			length2 = (byte) (length / 256);
			length3 = (byte) (length % 256);
			checke1 = 0;
			dealByteData.add((byte) 0x00);//实际数据
			dealByteData.add((byte) length2);//实际数据
			dealByteData.add((byte) length3);//实际数据
		}
		// Same rule as the bitmap frame: XOR of the command, the length and each byte written
		// after the length, with the repeat and payload folded in below.
		checke = (byte) (checke1 ^ 0x83 ^ countLineHidh ^ dataCounter ^ countLineLow ^ length2 ^ length3);
		//重复次数
		dealByteData.add((byte) row);
		checke ^= row;
		for (byte aPointData : pointByCoordinates) {
			dealByteData.add(aPointData);
			checke ^= aPointData;
		}
		dealByteData.add(checke);
		dealByteData.add((byte) 0xaa);
		dealByteData.add((byte) 0xaa);
		return dealByteData;
	}

	/**
	 * 生成一个空行包数据
	 *
	 * @param repeatCount
	 * @param countLineHidh
	 * @param countLineLow
	 * @return
	 */
	public static List<Byte> generateBlankLineData(int repeatCount, byte countLineHidh, byte countLineLow) {
		byte bCheck;
		int i1;
		List<Byte> dealByteData = new ArrayList<>();
		i1 = 0x84 ^ 0x03;
		dealByteData.add((byte) 0x55);
		dealByteData.add((byte) 0x55);
		dealByteData.add((byte) 0x84);
		dealByteData.add((byte) 3);
		dealByteData.add((byte) countLineHidh);
		dealByteData.add((byte) countLineLow);
		dealByteData.add((byte) repeatCount);
		i1 ^= countLineHidh;
		i1 ^= countLineLow;
		i1 ^= repeatCount;
		bCheck = (byte) (i1);
		dealByteData.add(bCheck);
		dealByteData.add((byte) 0xaa);
		dealByteData.add((byte) 0xaa);
		return dealByteData;
	}

	/**
	 * 灰度类
	 */
	public static class ImagePoint {
		public int x;
		/**
		 * 0 for a black pixel and 255 for any other; x is the pixel's column in its row.
		 */
		public int gray = 255;

		public ImagePoint(int x, int gray) {
			this.x = x;
			this.gray = gray;
		}

		@Override
		public boolean equals(Object obj) {
			// Equal when x and gray match; otherwise it falls back to Object identity, which stays
			// consistent with hashCode built from the same two fields.
			if (obj instanceof  ImagePoint){
				if (((ImagePoint) obj).x == this.x && ((ImagePoint) obj).gray == this.gray ){
					return true;
				}
			}
			return super.equals(obj);
		}

		@Override
		public int hashCode() {
			int result = 17;
			result = 31 * result + (int) x;
			result = 31 * result + (int) gray;
			return result;
		}
	}

	/**
	 * Copies the nested byte lists into one BlockData per block and one LineData per packet;
	 * lineNumber is the packet's index within its block, not an image row, and lineCount is left
	 * at 0.
	 */
	public static PageData getPageData(List<List<List<Byte>>> packetByteList) {
		PageData pageData = new PageData();
		PageData.BlockData[] blockData = new PageData.BlockData[packetByteList.size()];
		for (int i = 0; i < packetByteList.size(); i++) {
			//一个块及一个块中的所有行
			PageData.BlockData block = new PageData.BlockData();
			block.lines = new PageData.LineData[packetByteList.get(i).size()];
			for (int j = 0; j < packetByteList.get(i).size(); j++) {
				//一行包数据
				PageData.LineData lineData = new PageData.LineData();
				lineData.data = new byte[packetByteList.get(i).get(j).size()];
				lineData.lineNumber = j;
				for (int k = 0; k < lineData.data.length; k++) {
					lineData.data[k] = packetByteList.get(i).get(j).get(k);
				}
				block.lines[j] = lineData;
			}
			blockData[i] = block;
		}
		pageData.blocks = blockData;

		return pageData;
	}

	/**
	 * Compares old and new rows and builds packets from oldPageData.imgData only for rows that
	 * differ, merging consecutive changed rows whose old content is identical into one packet with
	 * a repeat count. Both pages are sliced by pageWidth over oldPageData.pageHeight rows. The
	 * result and oldPageData.diffDataAllLength mark three cases: an empty array with -1 when
	 * changed rows pass the limit, an empty array with 0 when nothing changed, otherwise the
	 * blocks with the changed-row total.
	 */
	public static PageData.BlockData[] generateDiffLineData(PageData oldPageData, PageData newPageData, int model, int printWidth, int maximumNumberOfLocalLines, int packetsHowMuch) {
		// Caps diffLinesAll, the count of changed rows: e.g. a limit of 1000 and a 600-row page
		// allow 400, and the 401st changed row ends the call.
		int MAX_UNCHANGED_LINES = maximumNumberOfLocalLines - oldPageData.pageHeight; //大于此数不打印，重打新图
		//数据块
		List<PageData.LineData> diffDataLine = new ArrayList<>();
		List<Integer> diffDataLineAllLength = new ArrayList<>();
		List<List<PageData.LineData>> diffData = new ArrayList<>();
		int diffLines = 0;
		int diffLinesAll = 0;

		// Start of the current run of changed rows; its data is the old row content that later
		// changed rows must match to extend the run.
		PageData.LineData unchangeLine = null; // 当前连续相同行的起始行
		int unchangeLineLength = 1; // 重复次数
		for (int lineNumber = 0; lineNumber < oldPageData.pageHeight; ++lineNumber) {
			byte[] lineDataOld = Arrays.copyOfRange(oldPageData.imgData, lineNumber * oldPageData.pageWidth, (lineNumber + 1) * newPageData.pageWidth);
			byte[] lineDataNew = Arrays.copyOfRange(newPageData.imgData, lineNumber * newPageData.pageWidth, (lineNumber + 1) * newPageData.pageWidth);
			if (!Arrays.equals(lineDataOld, lineDataNew)) {
				if (unchangeLine == null) {
					unchangeLine = new PageData.LineData();
					unchangeLine.data = lineDataOld;
					unchangeLine.lineNumber = lineNumber;
				} else if (Arrays.equals(unchangeLine.data, lineDataOld)) {
					// A run holds at most 255 rows: the 256th matching row flushes the first 255
					// and starts a new run at the current row.
					if (++unchangeLineLength > 255) {
						//达到最大重复次数
						PageData.LineData lineData;
						// Models 0 and 2 use this class's packets with three length bytes; any
						// other model uses BitmapMoreColorUtil.
						if (model == 0 || model == 2) {
							lineData = getLineData(oldPageData.imgData, oldPageData.pageWidth, unchangeLine.lineNumber, unchangeLineLength - 1, printWidth, true);
						} else {
							lineData = BitmapMoreColorUtil.getLineData(oldPageData.imgData, oldPageData.pageWidth, unchangeLine.lineNumber, unchangeLineLength - 1, printWidth);
						}
						diffDataLine.add(lineData);
						unchangeLine = new PageData.LineData();
						unchangeLine.data = lineDataOld;
						unchangeLine.lineNumber = lineNumber;
						unchangeLineLength = 1;
					}
				} else {
					// A changed row with different old content closes the previous run and starts
					// its own.
					PageData.LineData lineData;
					if (model == 0 || model == 2) {
						lineData = getLineData(oldPageData.imgData, oldPageData.pageWidth, unchangeLine.lineNumber, unchangeLineLength, printWidth, true);
					} else {
						lineData = BitmapMoreColorUtil.getLineData(oldPageData.imgData, oldPageData.pageWidth, unchangeLine.lineNumber, unchangeLineLength, printWidth);
					}
					diffDataLine.add(lineData);
					unchangeLine = new PageData.LineData();
					unchangeLine.data = lineDataOld;
					unchangeLine.lineNumber = lineNumber;
					unchangeLineLength = 1;
				}
				diffLines++;
				diffLinesAll++;
			} else if (unchangeLine != null) {
				PageData.LineData lineData;
				if (model == 0 || model == 2) {
					lineData = getLineData(oldPageData.imgData, oldPageData.pageWidth, unchangeLine.lineNumber, unchangeLineLength, printWidth, true);
				} else {
					lineData = BitmapMoreColorUtil.getLineData(oldPageData.imgData, oldPageData.pageWidth, unchangeLine.lineNumber, unchangeLineLength, printWidth);
				}
				diffDataLine.add(lineData);
				unchangeLineLength = 1;
				unchangeLine = null;
			}
			// Every packetsHowMuch changed rows close a block, e.g. 450 changed rows with 200 give
			// blocks of 200, 200 and 50; diffLines is reset, so a following unchanged row cannot
			// close the same block twice.
			if (diffLines != 0 && diffLines % packetsHowMuch /*200*/ == 0) {
				if (unchangeLine != null) {
					PageData.LineData lineData;
					if (model == 0 || model == 2) {
						lineData = getLineData(oldPageData.imgData, oldPageData.pageWidth, unchangeLine.lineNumber, unchangeLineLength, printWidth, true);
					} else {
						lineData = BitmapMoreColorUtil.getLineData(oldPageData.imgData, oldPageData.pageWidth, unchangeLine.lineNumber, unchangeLineLength, printWidth);
					}
					diffDataLine.add(lineData);
					unchangeLineLength = 1;
					unchangeLine = null;
				}
				// A block's lineCount is its changed-row count, while its lines may hold fewer
				// packets because of repeats.
				diffDataLineAllLength.add(diffLines);
				diffData.add(diffDataLine);
				PrintLog.info("BitmapUtil", "generateDiffLineData", "添加200行：" + diffDataLine.size());
				diffDataLine = new ArrayList<>();
				diffLines = 0;
			}
			// The last row flushes the open run and closes a nonempty final block.
			if (lineNumber == oldPageData.pageHeight - 1) {
				if (unchangeLine != null) {
					PageData.LineData lineData;
					if (model == 0 || model == 2) {
						lineData = getLineData(oldPageData.imgData, oldPageData.pageWidth, unchangeLine.lineNumber, unchangeLineLength, printWidth, true);
					} else {
						lineData = BitmapMoreColorUtil.getLineData(oldPageData.imgData, oldPageData.pageWidth, unchangeLine.lineNumber, unchangeLineLength, printWidth);
					}
					diffDataLine.add(lineData);
					unchangeLineLength = 1;
					unchangeLine = null;
				}
				if (diffDataLine.size() != 0) {
					diffData.add(diffDataLine);
					diffDataLineAllLength.add(diffLines);
					diffLines = 0;
				}
				PrintLog.info("BitmapUtil", "generateDiffLineData", "添加200行：     lineDatas.size:" + diffDataLine.size() + "       diffData.size:" + diffData.size());
			}
			// Checked after each row, so blocks already built are dropped on overflow.
			if (diffLinesAll > MAX_UNCHANGED_LINES) {
				oldPageData.diffDataAllLength = -1;
				diffDataLine = new ArrayList<>();
				PrintLog.info("BitmapUtil", "generateDiffLineData", "超过允许最大局部行数" + MAX_UNCHANGED_LINES + "       " + diffLinesAll);
				return new PageData.BlockData[0];
			}
		}
		// Set to 0 first, so the empty result below reports 0 rather than the earlier value.
		oldPageData.diffDataAllLength = 0;
		if (diffData.size() == 0) {
			return new PageData.BlockData[0];
		}

		//存储可变像素数据
		PageData.BlockData[] blocks = new PageData.BlockData[diffData.size()];
		for (int i = 0; i < diffData.size(); i++) {
			PageData.BlockData block = new PageData.BlockData();
			PageData.LineData[] lineDataArray = diffData.get(i).toArray(new PageData.LineData[0]);
			block.lineCount = diffDataLineAllLength.get(i);
			block.lines = lineDataArray;
			blocks[i] = block;
		}
		//记录变化的总行数
		oldPageData.diffDataAllLength = diffLinesAll;
		return blocks;
	}

	/**
	 * 生成一行（含重复次数）的包数据
	 *
	 * @param imgData
	 * @param width
	 * @param lineNumber
	 * @param repeatCount
	 * @param printWidth
	 * @param rowPacketMails
	 * @return
	 */
	public static PageData.LineData getLineData(byte[] imgData, int width, int lineNumber, int repeatCount, int printWidth, boolean rowPacketMails) {
		// Builds one packet for row lineNumber covering repeatCount rows; dealRowBtPostData picks
		// the format from the row's black-point count.
		List<List<ImagePoint>> grayPointListAll = getGrayPointLine(imgData, width, lineNumber, printWidth);
		List<Byte> dataList = dealRowBtPostData(lineNumber, repeatCount, grayPointListAll, grayPointListAll.get(0), printWidth, rowPacketMails);
		PageData.LineData lineData = new PageData.LineData();
		byte[] bytes = new byte[dataList.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = dataList.get(i);
		}
		lineData.lineNumber = lineNumber;
		lineData.data = bytes;
		return lineData;
	}

	/**
	 * 生成分块的行包数据
	 *
	 * @param imgData
	 * @param width
	 * @param height
	 * @param packetsHowMuch
	 * @param printWidth
	 * @param alphaValueProcessing
	 * @param rowPacketMails
	 * @return
	 */
	public static List<List<List<Byte>>> getPacketData(byte[] imgData, int width, int height, int packetsHowMuch, int printWidth, boolean alphaValueProcessing, boolean rowPacketMails) {

		// Rewrites the shared block size before any modulo test below.
		CHECK_FOR_200 = packetsHowMuch;
		// The loop uses the array and height that RemoveHeadAndEndUtil returns, while width stays
		// as given.
		RemoveHeadAndEndUtil.DataBean dataBean = RemoveHeadAndEndUtil.removeHeadAndEnd(imgData, width, height, alphaValueProcessing);
		imgData = dataBean.bytes;
		height = dataBean.height;

		List<List<List<Byte>>> defaultgValueList = new ArrayList<>();

		//上一行数据
		byte[] defaultValues = new byte[width];
		//当前块中每一行的包数据
		List<List<Byte>> defaultList = new ArrayList<>();

		byte[] existentValues;
		boolean writeBlankLine;
		// Rows in the current run, which starts at row i - rowDuplicationCount; a run's packet is
		// written only when a later row ends it.
		int rowDuplicationCount = 1;


		// Example with block size 200 and 5 rows where rows 1 and 2 equal row 0: rows 1 and 2
		// raise the count to 3, row 3 differs and writes row 0 with repeat 3, and row 4, the last,
		// writes the run from row 3 (repeat 2 if it matches row 3, else row 3 and row 4 alone) and
		// closes the only block.
		for (int i = 0; i < height; i++) {
			//是否为块的最后一行
			writeBlankLine = false;
			existentValues = new byte[width];
			// A block's last row is one where i % size equals size - 1, e.g. rows 199 and 399 for
			// 200, or the final row; runs never cross a block.
			if (i % CHECK_FOR_200 == (packetsHowMuch - 1) || i == height - 1) {
				// 200行一块
				writeBlankLine = true;
			}
			// Copies row i, so imgData must hold height * width bytes.
			System.arraycopy(imgData, i * width, existentValues, 0, width);
			// Row 0 writes nothing unless it is the only row; it begins the first run, since
			// rowDuplicationCount starts at 1.
			if (i != 0) {
				// First row of a later block: the previous block ended at row i - 1, so a new run
				// starts here with count 1.
				if (i % CHECK_FOR_200 == 0) {
					//每200行一块
					if (i != height - 1) {
						rowDuplicationCount = 1;
					} else {
						// A final row that starts a block is written alone and forms its own
						// block.
						List<List<ImagePoint>> grayPointListAll = getGrayPointLine(imgData, width, i, printWidth);
						defaultList.add(dealRowBtPostData(i, 1, grayPointListAll, grayPointListAll.get(0), printWidth, rowPacketMails));
						defaultgValueList.add(defaultList);
						defaultList = new ArrayList<>();
						rowDuplicationCount = 0;
					}
				} else {
					if (comparisonArray(width, defaultValues, existentValues)) {
						//与上一行相同
						if (!writeBlankLine) {
							//重复段起始行
							int lineData = i - rowDuplicationCount;
							// After 255 matching rows the run is written with repeat 255 and the
							// count restarts at 0, so the increment below makes row i the new
							// run's start.
							if (rowDuplicationCount >= 255) {
								//达到最大生成数据
								List<List<ImagePoint>> grayPointListAll = getGrayPointLine(imgData, width, lineData, printWidth);
								defaultList.add(dealRowBtPostData(lineData, rowDuplicationCount, grayPointListAll, grayPointListAll.get(0), printWidth, rowPacketMails));
								rowDuplicationCount = 0;
							}
							rowDuplicationCount++;
						} else {
							//重复段起始行
							int lineData = i - rowDuplicationCount;
							//生成数据
							List<List<ImagePoint>> grayPointListAll = getGrayPointLine(imgData, width, lineData, printWidth);
							// The block's last row extends the run, hence count + 1, and the block
							// closes.
							defaultList.add(dealRowBtPostData(lineData, rowDuplicationCount + 1, grayPointListAll, grayPointListAll.get(0), printWidth, rowPacketMails));
							defaultgValueList.add(defaultList);
							defaultList = new ArrayList<>();
							rowDuplicationCount = 0;
						}
					} else {
						//与上一行不同
						if (!writeBlankLine) {
							//不是200行 则生成读取数据
							int lineData = i - rowDuplicationCount;
							// A differing row writes the finished run and starts a new one at row
							// i.
							List<List<ImagePoint>> grayPointListAll = getGrayPointLine(imgData, width, lineData, printWidth);
							defaultList.add(dealRowBtPostData(lineData, rowDuplicationCount, grayPointListAll, grayPointListAll.get(0), printWidth, rowPacketMails));
							rowDuplicationCount = 1;
						} else {
							//是200行 则生成读取数据
							int lineData = i - rowDuplicationCount;
							List<List<ImagePoint>> grayPointListAll = getGrayPointLine(imgData, width, lineData, printWidth);
							defaultList.add(dealRowBtPostData(lineData, rowDuplicationCount, grayPointListAll, grayPointListAll.get(0), printWidth, rowPacketMails));
							// At a block's end the differing row is also written alone, with
							// repeat 1, before the block closes.
							List<List<ImagePoint>> grayPointListAll2 = getGrayPointLine(imgData, width, i, printWidth);
							defaultList.add(dealRowBtPostData(i, 1, grayPointListAll2, grayPointListAll2.get(0), printWidth, rowPacketMails));
							defaultgValueList.add(defaultList);
							defaultList = new ArrayList<>();
							rowDuplicationCount = 0;
						}
					}
				}

			} else if (i == height - 1 && getTailBlankLine(imgData, width) == 0) {
				// A lone row is sent only when it is not blank; a blank page keeps one blank row
				// after trimming and sends none.
				List<List<ImagePoint>> grayPointListAll = getGrayPointLine(imgData, width, i, printWidth);
				defaultList.add(dealRowBtPostData(i, 1, grayPointListAll, grayPointListAll.get(0), printWidth, rowPacketMails));
				defaultgValueList.add(defaultList);
			}
			// Kept as the previous row for the next comparison.
			defaultValues = existentValues;
		}
		return defaultgValueList;
	}

	/**
	 * 获取一行图片，按灰度值分割数据
	 * 灰度数据，点列表，区域分割
	 *
	 * @param data
	 * @param width
	 * @param lineNumber
	 * @param printWidth
	 * @return
	 */
	public static List<List<ImagePoint>> getGrayPointLine(byte[] data, int width, int lineNumber, int printWidth) {
		// Five lists come back: 0 the black points in order, 1 every pixel of the row, 2 to 4 the
		// black points split into thirds of printWidth.
		List<ImagePoint> grayPointList = new ArrayList<>();


		List<ImagePoint> grayPointList1 = new ArrayList<>();
		List<ImagePoint> grayPointList2 = new ArrayList<>();
		List<ImagePoint> grayPointList3 = new ArrayList<>();

		//存储ImagePoint
		List<ImagePoint> grayPointListAll = new ArrayList<>();

		//双重存储数据
		List<List<ImagePoint>> grayPointListAllAll = new ArrayList<>();

		byte[] lineDataOld = new byte[width];
		System.arraycopy(data, lineNumber * width, lineDataOld, 0, width);
		ImagePoint grayPoint;

		for (int j = 0; j < width; j++) {
			// Only a zero byte is black; any other byte value counts as white (255).
			grayPoint = new ImagePoint(j, (lineDataOld[j] == 0) ? 0 : 255);
			if (lineDataOld[j] == 0) {
				grayPointList.add(grayPoint);
				//按打印宽度一分为三
				int ileWidth = printWidth / 3;
				if (j < ileWidth) {
					grayPointList1.add(grayPoint);
				} else if (j < ileWidth * 2) {
					grayPointList2.add(grayPoint);
				} else {
					grayPointList3.add(grayPoint);
				}
			}
			grayPointListAll.add(grayPoint);
		}

		grayPointListAllAll.add(grayPointList);
		grayPointListAllAll.add(grayPointListAll);
		grayPointListAllAll.add(grayPointList1);
		grayPointListAllAll.add(grayPointList2);
		grayPointListAllAll.add(grayPointList3);
		return grayPointListAllAll;
	}

	/**
	 * 根据需要的坐标和宽度获取需要用到的坐标的字节数，每个坐标点占用2个字节
	 *
	 * @param grayPointListPlan 灰度坐标
	 * @param printWidth        打印宽度
	 * @return
	 */
	public static byte[] getPointByCoordinates(List<ImagePoint> grayPointListPlan, int printWidth) {
		// Sized for all points but filled only for the first printWidth of them; x up to 255 is
		// written as 0x00 then the first byte of ByteUtil.getHexByOctal, and a larger x uses its
		// first two bytes.
		byte[] sendByte = new byte[grayPointListPlan.size() * 2];
		for (int i = 0; i < Math.min(grayPointListPlan.size(), printWidth); i++) {
			ImagePoint point = grayPointListPlan.get(i);
			int pointPosition = point.x;
			byte[] bytes = ByteUtil.getHexByOctal(pointPosition);
			if (pointPosition > 255) {
				sendByte[i * 2] = bytes[0];
				sendByte[i * 2 + 1] = bytes[1];
			} else {
				sendByte[i * 2] = 0;
				sendByte[i * 2 + 1] = bytes[0];
			}
		}

		return sendByte;
	}

	/**
	 * 根据宽度和数据获取需要打印的数据数组，
	 * 最大长度为宽度
	 *
	 * @param grayPointListPlan 灰度坐标
	 * @param printWidth        打印宽度
	 * @return
	 */
	public static byte[] getPointByData(List<ImagePoint> grayPointListPlan, int printWidth) {

		// Truncates to printWidth, e.g. a 400-pixel row with printWidth 384 yields 384 flags, 1
		// for black and 0 for white.
		int min = Math.min(grayPointListPlan.size(), printWidth);
		byte[] sendByte = new byte[min];


		for (int i = 0; i < min; i++) {
			sendByte[i] = (byte) ((grayPointListPlan.get(i).gray == 0) ? 1 : 0);
		}

		return sendByte;
	}


	/**
	 * 获取顶部空白行数
	 *
	 * @param imgData
	 * @param widthVery
	 * @return
	 */
	public static int getHeadBlankLine(byte[] imgData, int widthVery) {
		//获取行数
		int i1 = imgData.length / widthVery;
		//空白行数
		int count = 0;
		// A blank row is one whose bytes are all 0xFF (-1); counting stops at the first other row,
		// a fully blank image returns its row count, and a trailing partial row is ignored.
		byte[] tempImgData = new byte[widthVery];
		label:
		for (int i = 0; i < i1; i++) {
			System.arraycopy(imgData, i * widthVery, tempImgData, 0, widthVery);
			for (byte tempImgDatum : tempImgData) {
				if (tempImgDatum != -1) {
					//遇到非空行即停止
					break label;
				}
			}
			count++;
		}
		return count;

	}

	/**
	 * 获取底部空白行数
	 *
	 * @param imgData
	 * @param widthVery
	 * @return
	 */
	public static int getTailBlankLine(byte[] imgData, int widthVery) {
		//获取行数
		int i1 = imgData.length / widthVery;
		//空白行数
		int count = 0;
		byte[] tempImgData = new byte[widthVery];
		//从底部开始检查
		label:
		for (int i = 0; i < i1; i++) {
			// Reads rows backward from the end of the array, so the offsets line up with its last
			// byte.
			System.arraycopy(imgData, imgData.length - (i + 1) * widthVery, tempImgData, 0, widthVery);
			for (byte tempImgDatum : tempImgData) {
				if (tempImgDatum != -1) {
					//遇到非空行即停止
					break label;
				}
			}
			count++;
		}
		return count;
	}


	/**
	 * 根据包数据获取重复的行数
	 *
	 * @param data
	 * @return
	 */
	public static int getRepeatCount(byte[] data) {
		// Reads the repeat byte at its command's position, e.g. index 9 for 0x83 and 0x85 frames
		// (after 0x55 0x55, command, length, two line bytes and three length bytes) and index 6
		// for 0x84; unknown commands give 1.
		int count = 1;
		if (data[2] == (byte) 0x83 || data[2] == (byte) 0x85) {
			return ByteUtil.byte2int(data[9]);
		} else if (data[2] == (byte) 0x84) {
			count = ByteUtil.byte2int(data[6]);
		} else if (data[2] == (byte) 0x8D) {
			count = ByteUtil.byte2int(data[8]);
		} else if (data[2] == (byte) 0x8A) {
			if (data[4] == 0x03)
				count = ByteUtil.byte2int(data[7]);
			else
				count = ByteUtil.byte2int(data[8]);
		}
		return count;
	}
}
