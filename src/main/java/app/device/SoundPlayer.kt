/*
 * Loads one sound into a SoundPool and plays it at a volume percentage, with extra repeats in some
 * ranges, or at the device's current music volume. loadSound must run first, because both play
 * methods read the lateinit pool.
 */
package app.device

import android.content.Context
import android.media.AudioManager
import android.media.SoundPool
import com.blankj.utilcode.util.LogUtils

object SoundPlayer {
    lateinit var soundPool: SoundPool
    private var soundId: Int = 0

    /**
     * 加载声音资源
     * @param context 上下文
     * @param soundResId 声音资源ID
     */
    fun loadSound(context: Context, soundResId: Int) {
        // 创建 SoundPool
        soundPool = SoundPool(10, AudioManager.STREAM_MUSIC, 5)

        // 加载声音资源
        soundId = soundPool.load(context, soundResId, 1)
    }

    /**
     * 播放声音
     */
    fun playSound(volume : Int) {
        // Accepts only 1 to 100; for example, 50 becomes 0.5 on both channels.
        if (volume < 1 || volume >= 101) return
        val newVolume =volume/100.0f

        val len = volume / 100.0
        // The loop argument counts repeats: 71–100 plays four times, 31–49 plays three times, and
        // any other accepted value, including 30, 50 and 70, plays once.
        if (len > 0.7) {
            soundPool.play(soundId, newVolume, newVolume, 1, 3, 1f)
        } else if (len < 0.5 && len > 0.3) {
            soundPool.play(soundId, newVolume, newVolume, 1, 2, 1f)
        } else {
            soundPool.play(soundId, newVolume, newVolume, 1, 0, 1f)
        }
    }

    fun playAtSystemVolume(context : Context) {
        val mgr = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val streamMaxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + 0f
        // Current music volume over its maximum; for example, 6 of 15 gives 0.4.
        val streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC) / streamMaxVolume
        try {
            soundPool.play(soundId,streamVolume,streamVolume,1,0,1f)
        }catch (e: Exception){
            LogUtils.i("playSound $e")
            e.printStackTrace()
        }
    }

}
