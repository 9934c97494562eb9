/*
 * Draws up to three concentric rings that grow out from the view's centre, each on its own
 * randomized cycle of expansion and pause. A main-thread handler reposts a runnable about every 16
 * ms that invalidates the view while running is true, and onDraw reads the uptime clock to place
 * each ring, so the animation follows elapsed time rather than frame count. Attaching or becoming
 * visible sets running, reseeds the ring timings and starts the loop; detaching or hiding clears
 * running and removes the pending callback.
 */
package com.renmevia.nearshare.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

import kotlin.math.min
import kotlin.math.sin
import kotlin.random.Random

class RippleRingsView(
    context: Context,
    attrs: AttributeSet?,
) : View(context, attrs, 0) {

    private data class Ring(
        var start: Long = 0L,
        var duration: Long = 1500L,
        var gap: Long = 1250L,
        var scale: Float = 1f,
        var strokeWidth: Float = 4f,
    )

    private companion object {
        const val RING_COUNT = 3
        const val RING_STAGGER = 420L
        const val MIN_DURATION = 900L
        const val MAX_EXTRA_DURATION = 750L
        const val MIN_GAP = 380L
        const val MAX_EXTRA_GAP = 1300L
        const val MIN_SCALE = 0.72f
        const val SCALE_RANGE = 0.23999995f
        const val BASE_STROKE_DP = 2f
        const val EXTRA_STROKE_DP = 1.6f
        const val MAX_ALPHA = 255
        const val PEAK_ALPHA = 135
        const val R = 78
        const val G = 143
        const val B = 240
        const val STROKE_FADE_FACTOR = 0.5f
    }

    /**
     * Rings are reused and mutated in place by resetRings and onDraw.
     */
    private val rings = Array(RING_COUNT) { Ring() }
    private var startTime = 0L
    @JvmField var running = false
    // 使用当前时间作为随机种子
    private val random = Random(System.currentTimeMillis())
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    @JvmField val handler = Handler(Looper.getMainLooper())
    private val frameCallback = object : Runnable {
        override fun run() {
            // Once running is false the loop ends without posting again.
            if (!running) return
            invalidate()
            handler.postDelayed(this, 16L)
        }
    }

    private fun resetRings() {
        rings.forEachIndexed { index, ring ->
            ring.start = startTime + index * RING_STAGGER + random.nextLong(500)
            // Durations range from 900 to 1649 ms and gaps from 380 to 1679 ms because both random
            // bounds are exclusive; stroke width is 2 to 3.6 dp in pixels.
            ring.duration = MIN_DURATION + random.nextInt(0, MAX_EXTRA_DURATION.toInt())
            ring.gap = MIN_GAP + random.nextLong(MAX_EXTRA_GAP)
            ring.scale = MIN_SCALE + random.nextFloat() * SCALE_RANGE
            ring.strokeWidth = (random.nextFloat() * EXTRA_STROKE_DP + BASE_STROKE_DP) * resources.displayMetrics.density
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width <= 0 || height <= 0) return

        val maxRadius = min(width, height).toFloat() / 2f
        val cx = width / 2f
        val cy = height / 2f
        if (maxRadius <= 0f) return

        val now = SystemClock.uptimeMillis()
        for (ring in rings) {
            // Once a ring's expansion and its gap have both passed, it gets fresh random values
            // and its next start is pushed one new gap into the future, so it stays hidden until
            // then.
            if (now - ring.start >= ring.duration + ring.gap) {
                ring.duration = MIN_DURATION + random.nextInt(0, MAX_EXTRA_DURATION.toInt())
                ring.gap = MIN_GAP + random.nextLong(MAX_EXTRA_GAP)
                ring.scale = MIN_SCALE + random.nextFloat() * SCALE_RANGE
                ring.strokeWidth = (random.nextFloat() * EXTRA_STROKE_DP + BASE_STROKE_DP) * resources.displayMetrics.density
                ring.start = now + ring.gap
            }

            val elapsed = now - ring.start
            // Rings not yet started, or pausing after their expansion, are not drawn.
            if (elapsed < 0L || elapsed >= ring.duration) continue

            val progress = elapsed.toFloat() / ring.duration
            // Quadratic ease-out: at progress 0.5 the radius is already 75% of the ring's maximum.
            val easeOut = 1f - (1f - progress) * (1f - progress)
            val maxRingRadius = maxRadius * ring.scale
            val radius = maxRingRadius * easeOut

            // Alpha follows a sine arch, 0 at both ends and 135 at mid-progress, while the stroke
            // thins to half its width by the end.
            val visibility = (sin(progress * Math.PI) * PEAK_ALPHA).toInt().coerceAtMost(MAX_ALPHA)
            paint.color = Color.argb(visibility, R, G, B)
            paint.strokeWidth = ring.strokeWidth * (1f - progress * STROKE_FADE_FACTOR)
            canvas.drawCircle(cx, cy, radius, paint)
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Skips setup if the loop is already running, so the ring timings are not reseeded.
        if (running) return
        running = true
        startTime = SystemClock.uptimeMillis()
        resetRings()
        // Removing before posting keeps at most one frame callback queued.
        handler.removeCallbacks(frameCallback)
        handler.post(frameCallback)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        running = false
        handler.removeCallbacks(frameCallback)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) {
            startTime = SystemClock.uptimeMillis()
            resetRings()
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // This and the window variant stop the loop when hidden and restart it with fresh timings
        // when visible again while attached.
        if (visibility != VISIBLE) {
            running = false
            handler.removeCallbacks(frameCallback)
        } else if (!running && isAttachedToWindow) {
            startTime = SystemClock.uptimeMillis()
            resetRings()
            running = true
            handler.removeCallbacks(frameCallback)
            handler.post(frameCallback)
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility != VISIBLE) {
            running = false
            handler.removeCallbacks(frameCallback)
        } else if (isAttachedToWindow && !running) {
            startTime = SystemClock.uptimeMillis()
            resetRings()
            running = true
            handler.removeCallbacks(frameCallback)
            handler.post(frameCallback)
        }
    }

}
