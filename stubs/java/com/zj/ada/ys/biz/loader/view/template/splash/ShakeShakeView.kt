// Stand-in for the splash SDK's shake renderer ShakeShakeView (showType 1 and 11).
package com.zj.ada.ys.biz.loader.view.template.splash

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.widget.TextView
import com.zj.ada.AdRenderer
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.sqrt

/**
 * Shows a "Shake your phone" strip and listens to the accelerometer. [onShakeStart] runs when
 * listening starts; a shake (see AdvertisementInfo: [rockSpeed], [rockAngle], [combType]) stops
 * listening, writes its reading to [logView] and runs [onShakeEnd].
 */
internal class ShakeShakeView(
    context: Context, private val logView: TextView, private val onShakeStart: () -> Unit,
    private val onShakeEnd: () -> Unit, showType: Int, private val combType: Int,
    private val rockSpeed: Float, private val rockAngle: Float, isPreloaded: Boolean
) : AdRenderer(context, isPreloaded, "Shake your phone"), SensorEventListener {
    private val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var rest: FloatArray? = null

    override fun show() {
        super.show()
        rest = null
        sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            ?.let { sensors.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME) }
        onShakeStart()
    }

    override fun stop() = sensors.unregisterListener(this)

    override fun onSensorChanged(event: SensorEvent) {
        val a = event.values.copyOf(3)
        val r = rest ?: run { rest = a; return }
        val na = norm(a)
        val cos = (a[0] * r[0] + a[1] * r[1] + a[2] * r[2]) / (na * norm(r))
        val tilt = Math.toDegrees(acos(cos.coerceIn(-1f, 1f).toDouble()))
        val fast = abs(na - SensorManager.GRAVITY_EARTH) >= rockSpeed
        val tilted = tilt >= rockAngle
        if (if (combType == 1) fast && tilted else fast || tilted) {
            stop()
            logView.text = "shake %.1f m/s², %.0f°".format(abs(na - SensorManager.GRAVITY_EARTH), tilt)
            onShakeEnd()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private fun norm(v: FloatArray) = sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2])
}
