/*
 * A custom view drawn entirely in onDraw: a grey ring, an orange arc whose sweep follows percent,
 * and an orange play or pause glyph. setProgress and setPaused only store state and invalidate, so
 * the next draw picks up the change.
 */
package com.lorvevia.ergedd.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The mini player's play/pause button: a ring that fills with the progress (0..100) around a
 * play triangle while paused or two pause bars while playing.
 */
class AudioPlayerControllerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Ring width is 3 dp in pixels, for example 6 px at density 2.
     */
    private val stroke = 3 * resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        color = Color.parseColor("#E8E8E8")
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#FF8A00")
    }
    private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#FF8A00")
    }
    private val oval = RectF()
    private val path = Path()

    var percent = 0
        private set
    var pausedShown = true
        private set

    fun setProgress(progress: Int) {
        // Out-of-range values are clamped, so 150 draws a full ring and -5 draws an empty one.
        percent = progress.coerceIn(0, 100)
        invalidate()
    }

    fun setPaused(paused: Boolean) {
        pausedShown = paused
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = minOf(width, height).toFloat()
        val cx = width / 2f
        val cy = height / 2f
        // Shrinking the radius by a full stroke keeps the ring, which is centred on its path,
        // inside the smaller side; a 48 px view at density 2 gives r = 18.
        val r = size / 2 - stroke
        oval.set(cx - r, cy - r, cx + r, cy + r)
        canvas.drawOval(oval, trackPaint)
        // The arc starts at the top (-90 degrees) and sweeps clockwise 3.6 degrees per percent, so
        // 50 gives a half ring.
        canvas.drawArc(oval, -90f, percent * 3.6f, false, progressPaint)
        val icon = r * 0.45f
        if (pausedShown) {
            path.reset()
            // The triangle's back edge sits 0.6 icon left of centre, and its tip points right to
            // cx + icon.
            path.moveTo(cx - icon * 0.6f, cy - icon)
            path.lineTo(cx + icon, cy)
            path.lineTo(cx - icon * 0.6f, cy + icon)
            path.close()
            canvas.drawPath(path, iconPaint)
        } else {
            // Draws two bars, each half an icon wide and 0.4 icon apart, centred on cx.
            canvas.drawRect(cx - icon * 0.7f, cy - icon, cx - icon * 0.2f, cy + icon, iconPaint)
            canvas.drawRect(cx + icon * 0.2f, cy - icon, cx + icon * 0.7f, cy + icon, iconPaint)
        }
    }
}
