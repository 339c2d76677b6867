/*
 * Holds one page: its image bytes and size, its row packets grouped into blocks, and the
 * changed-row blocks from BitmapUtil.generateDiffLineData.
 */
package com.melbebex.www.jcprintersdk.printer;

/**
 * 包数据结构
 */
public class PageData {
	public BlockData[] blocks;
	public int pageHeight;
	public int pageWidth;
	public double canvasWidth;
	public double canvasHeight;
	public int cutType;
	public int rotation;

	public BlockData[] diffData = new BlockData[0];
	/**
	 * -1 until set; generateDiffLineData stores -1, 0 or the changed-row total.
	 */
	public int diffDataAllLength = -1;

	public byte[][] imageLineData = new byte[0][];
	public byte[] imgData;

	public static class BlockData {
		public int lineCount;
		public LineData[] lines;
	}

	public static class LineData {
		public byte[] data;
		public int lineNumber = 0;
	}
}
