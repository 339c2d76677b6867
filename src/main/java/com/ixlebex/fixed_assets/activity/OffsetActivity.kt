/*
 * Edits the horizontal and vertical print offsets kept in preferences. The number fields load the
 * saved values on open, labelOne saves both and closes, and titleText closes without saving.
 */
package com.ixlebex.fixed_assets.activity

import android.os.Bundle
import app.databinding.TemplateFormBinding
import app.device.PrefsHelper
import app.ui.BaseActivity
import app.ui.setThrottledClick
import app.ui.setThrottledClickWithInterval

class OffsetActivity : BaseActivity<TemplateFormBinding>() {
    override fun initViews(savedInstanceState: Bundle?) {
        viewBinding.labelOne.setThrottledClickWithInterval {
            PrefsHelper.put("print_horizontal_offset", viewBinding.firstNumber.num)
            PrefsHelper.put("print_vertical_offset", viewBinding.secondNumber.num)
            finish()
        }
        viewBinding.titleText.setThrottledClick {
            finish()
        }
        // Values are read back with getDouble and narrowed to Float for the fields.
        viewBinding.firstNumber.num = PrefsHelper.getDouble("print_horizontal_offset").toFloat()
        viewBinding.secondNumber.num = PrefsHelper.getDouble("print_vertical_offset").toFloat()
    }

    override fun createViewBinding(): TemplateFormBinding = TemplateFormBinding.inflate(layoutInflater)

}
