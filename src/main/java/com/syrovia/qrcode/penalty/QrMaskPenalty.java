/*
 * Scores a QR module matrix under two mask-penalty rules: runs of five or more equal modules in
 * rows and columns, and finder-like 1:0:1:1:1:0:1 sequences that have four clear modules on one
 * side. Both scorers are static and read only the matrix array; the two stored byte arrays play no
 * part in them.
 */
package com.syrovia.qrcode.penalty;

import com.google.zxing.qrcode.encoder.ByteMatrix;

class QrMaskPenalty {

    /**
     * Stored as given, without copying; the getters return these same arrays, so changes a caller
     * makes show through.
     */
    private final byte[] first;
    private final byte[] second;

    public QrMaskPenalty(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

    public final byte[] getFirst() {
        return this.first;
    }

    public final byte[] getSecond() {
        return this.second;
    }

    public static int runPenalty(ByteMatrix matrix) {
        // Rows and columns are scored by the same routine, and the two totals are added.
        return linePenalty(matrix, true) + linePenalty(matrix, false);
    }

    /**
     * Adds 40 for every 1:0:1:1:1:0:1 pattern (row or column) with four clear modules on one side.
     */
    public static int finderPatternPenalty(ByteMatrix matrix) {
        byte[][] bitMatrix = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int result = 0;

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                byte[] row = bitMatrix[y];
                // The margin is x-4 to x-1 before the pattern or x+7 to x+10 after it; cells
                // outside the row count as clear, so a pattern that touches an edge still scores.
                if (x + 6 < width && row[x] == 1 && row[x + 1] == 0 && row[x + 2] == 1 && row[x + 3] == 1 && row[x + 4] == 1 && row[x + 5] == 0 && row[x + 6] == 1 && (isRangeClear(row, x - 4, x) || isRangeClear(row, x + 7, x + 11))) {
                    ++result;
                }

                if (y + 6 < height && bitMatrix[y][x] == 1 && bitMatrix[y + 1][x] == 0 && bitMatrix[y + 2][x] == 1 && bitMatrix[y + 3][x] == 1 && bitMatrix[y + 4][x] == 1 && bitMatrix[y + 5][x] == 0 && bitMatrix[y + 6][x] == 1 && (isColumnRangeClear(bitMatrix, x, y - 4, y) || isColumnRangeClear(bitMatrix, x, y + 7, y + 11))) {
                    ++result;
                }
            }
        }

        // Each match scores 40 in each direction: one horizontal match and one vertical match give
        // 80.
        return result * 40;
    }

    private static boolean isRangeClear(byte[] row, int from, int to) {
        for (int i = from; i < to; ++i) {
            if (i >= 0 && i < row.length && row[i] == 1) {
                return false;
            }
        }
        return true;
    }

    private static boolean isColumnRangeClear(byte[][] bitMatrix, int col, int from, int to) {
        for (int i = from; i < to; ++i) {
            if (i >= 0 && i < bitMatrix.length && bitMatrix[i][col] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each run of five or more equal modules adds its length minus two.
     */
    private static int linePenalty(ByteMatrix matrix, boolean isHorizontal) {
        int diff = isHorizontal ? matrix.getHeight() : matrix.getWidth();
        int bound = isHorizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] bitMatrix = matrix.getArray();
        int result = 0;

        for (int i = 0; i < diff; ++i) {
            int counter = 0;
            // The initial -1 differs from any 0 or 1 module, so the first module always starts a
            // new run.
            byte prev = -1;

            for (int j = 0; j < bound; ++j) {
                byte bit;
                if (isHorizontal) {
                    bit = bitMatrix[i][j];
                } else {
                    bit = bitMatrix[j][i];
                }

                if (bit == prev) {
                    ++counter;
                } else {
                    if (counter >= 5) {
                        // Closes the finished run: a run of 6 adds 4, and a run of 4 adds nothing.
                        result += counter - 2;
                    }

                    counter = 1;
                    prev = bit;
                }
            }

            // A run that reaches the end of the line never meets a different module, so it is
            // scored here or it would be lost.
            if (counter >= 5) {
                result += counter - 2;
            }
        }

        return result;
    }
}
