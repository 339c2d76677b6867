/*
 * Checks that the offset number field clamps its value to between -5 and 5 and moves in steps of
 * 0.5. isCanAdd turns off at the upper bound, and tvNum shows the current value.
 */
package com.ixlebex.fixed_assets

import android.view.LayoutInflater
import app.databinding.TemplateFormBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TemplateNumViewTest {

    @Test
    fun offsetFieldStaysWithinItsBoundsInHalfSteps() {
        val context = RuntimeEnvironment.getApplication()
        // AppCompat views need an AppCompat theme before the layout can be inflated.
        context.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        val view = TemplateFormBinding.inflate(LayoutInflater.from(context)).firstNumber
        // 7 is over the bound, so it is stored as 5 and adding is turned off.
        view.num = 7f
        assertEquals(5f, view.num)
        assertFalse(view.isCanAdd)
        // One step down from 5 gives 4.5, which is shown as text.
        view.doMinus()
        assertEquals("4.5", view.tvNum.text.toString())
        view.num = -9f
        assertEquals(-5f, view.num)
        // At -5 another minus step leaves the value unchanged.
        view.doMinus()
        assertEquals(-5f, view.num)
    }
}
