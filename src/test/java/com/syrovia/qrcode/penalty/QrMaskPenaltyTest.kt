package com.syrovia.qrcode.penalty

import com.google.zxing.qrcode.encoder.ByteMatrix
import org.junit.Assert.assertEquals
import org.junit.Test

class QrMaskPenaltyTest {
    @Test
    fun scoresRunsAndFinderPatterns() {
        val m = ByteMatrix(11, 7)
        m.clear(0)
        // row 0: 1011101 then four clear modules -> one finder pattern (40)
        listOf(0, 2, 3, 4, 6).forEach { m.set(it, 0, 1) }
        // rows 1-6 all 0: 6 rows x (11 - 2) = 54; row 0 ends in a run of 4 zeros (no score);
        // columns 1,5 and 7-10 are 0 for 7 modules: 6 x 5 = 30, columns 0,2,3,4,6 0 for 6: 5 x 4 = 20
        assertEquals(54 + 30 + 20, QrMaskPenalty.runPenalty(m))
        assertEquals(40, QrMaskPenalty.finderPatternPenalty(m))
    }
}
