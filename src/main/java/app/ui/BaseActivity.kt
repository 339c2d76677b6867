/*
 * Base for view-binding screens whose onCreate runs in a fixed order: window and status bar setup,
 * then a fresh Job for the activity's main-thread coroutine scope, then the binding from
 * createViewBinding shown as content, then a stored token copied into AssetApplication, and only
 * then initViews. Coroutines launched on the activity are cancelled in onDestroy. One loading
 * dialog is tracked across showLoading, dismissLoading and onDestroy, and getResources resets the
 * configuration to defaults on every call.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.viewbinding.ViewBinding
import com.ixlebex.fixed_assets.R
import com.ixlebex.fixed_assets.application.AssetApplication
import io.flutter.embedding.engine.FlutterEngineCache
import androidx.appcompat.app.AppCompatActivity
import app.device.DensityUtils
import app.device.StatusBarHelper
import app.device.SystemInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity(), CoroutineScope {
    /**
     * Read on every launch; because job is lateinit, launching before onCreate assigns it throws.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
    private lateinit var job: Job
    lateinit var viewBinding: VB
    private var loadingDialog: Dialog? = null

    /**
     * 绑定 ViewBinding
     */
    abstract fun createViewBinding(): VB

    /**
     * 初始化 View
     */
    abstract fun initViews(savedInstanceState: Bundle?)

    /**
     * 隐藏系统栏
     */
    fun hideSystemBars() {
        when {
            // From API 30 the insets controller hides the status and navigation bars, which
            // reappear for a while after a swipe; older versions use the deprecated visibility
            // flags instead.
            Build.VERSION.SDK_INT >= 30 -> {
                window.setDecorFitsSystemWindows(false)
                window.insetsController?.let { controller ->
                    controller.hide(WindowInsets.Type.systemBars())
                    controller.systemBarsBehavior =
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }

            else -> {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
            }
        }
    }

    @Suppress("DEPRECATION")
    fun applyWindowFlags() {
        if (!SystemInfo.isImmersiveSupported()) return

        val params = window.attributes

        // 沉浸式配置
        params.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)

        window.attributes = params
    }


    @Suppress("DEPRECATION")
    fun setStatusBarColor2(color: Int) {
        window.statusBarColor = color
    }

    @Suppress("DEPRECATION")
    fun setLightStatusBar(isLight: Boolean) {
        val oldVisibility = window.decorView.systemUiVisibility
        // Only the light-status-bar bit changes and all other visibility flags are kept; for
        // example, false clears just that bit through and-inv.
        val systemUiVisibility = if (isLight) {
            oldVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            oldVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        window.decorView.systemUiVisibility = systemUiVisibility
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applyWindowFlags()

        // The status bar is set white with the light flag cleared, then StatusBarHelper runs with
        // the same white colour, so its settings are applied last.
        setStatusBarColor2(Color.WHITE)
        setLightStatusBar(false)
        StatusBarHelper.applyStatusBar(this, R.color.white, false)
        // Must be set before initViews, which may launch coroutines through coroutineContext.
        job = Job()

        // 绑定视图
        viewBinding = createViewBinding()
        setContentView(viewBinding.root)
        // Read from the Flutter shared-preferences file each time an activity is created; a
        // missing key gives an empty string.
        AssetApplication.setToken(
            getSharedPreferences(
                "FlutterSharedPreferences",
                MODE_PRIVATE
            ).getString("flutter.token", "")
        );
        // 初始化视图
        initViews(savedInstanceState)
    }

    fun showLoading(msg: String = "") {
        // The previous dialog is dismissed first, so at most one loading dialog is showing.
        loadingDialog?.dismiss()
        val dialog = buildLoadingDialog(this, msg)
        dialog.show()
        loadingDialog = dialog
    }

    fun dismissLoading() {
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    fun showToast(msg: String) {
        Toast.makeText(
            this,
            msg,
            Toast.LENGTH_SHORT
        ).apply {
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    }

    /** Destroys the Flutter engine cached under id, if any, and takes it out of the cache. */
    protected fun destroyCachedEngine(id: String) {
        FlutterEngineCache.getInstance().get(id)?.destroy()
        FlutterEngineCache.getInstance().remove(id)
    }

    /**
     * setToDefaults resets fields such as fontScale, and the shared Resources are updated with
     * that on every call, so a changed system font scale is overridden here.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        val config = Configuration()
        config.setToDefaults()
        res.updateConfiguration(config, res.displayMetrics)
        return res
    }

    override fun onDestroy() {
        // Coroutines are cancelled before super.onDestroy; afterwards the dialog is dismissed and
        // its reference dropped only if it is still showing.
        job.cancel()
        cancel()
        super.onDestroy()
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    companion object {
        private fun buildLoadingDialog(context: Context, msg: String): Dialog {
            val layoutInflater: LayoutInflater = LayoutInflater.from(context)
            val view: View = layoutInflater.inflate(R.layout.layout_loading_dialog, null)
            val rlLoading: RelativeLayout = view.findViewById(R.id.rl_loading)
            val tvContent: TextView = rlLoading.findViewById(R.id.tv_content)
            tvContent.text = msg
            val dialog = Dialog(context, R.style.CustomLoadingDialogStyle)
            // Neither back nor outside touches close it, so it goes away only through
            // dismissLoading, a new showLoading or onDestroy.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setContentView(rlLoading)

            if (msg.isEmpty()) {
                tvContent.visibility = View.GONE
            }
            val window = dialog.window
            val lp = window?.attributes
            // Fixed size of 120 by 100, converted by DensityUtils.toPx; with no window the size is
            // left unset.
            lp?.width = DensityUtils.toPx(context, 120f)
            lp?.height = DensityUtils.toPx(context, 100f)
            window?.setAttributes(lp)
            return dialog
        }
    }
}
