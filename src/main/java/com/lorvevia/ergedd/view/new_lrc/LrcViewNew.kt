package com.lorvevia.ergedd.view.new_lrc

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

/**
 * Lyric list drawn line by line, 30dp a line. The line whose time has come is highlighted and
 * scrolled to the middle as far as the content allows (callers pad the list with blank lines so
 * the first and last lines can reach it).
 */
class LrcViewNew @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val lineHeight = dp(30f)
    private val normalPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#99FFFFFF")
        textSize = dp(15f)
        textAlign = Paint.Align.CENTER
    }
    private val currentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = dp(17f)
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
    }

    val lines = mutableListOf<LrcLine>()
    var currentIndex = -1
        private set

    fun setLrc(list: MutableList<LrcLine>) {
        lines.clear()
        lines.addAll(list)
        currentIndex = -1
        scrollTo(0, 0)
        invalidate()
    }

    /**
     * Moves the highlight to the line of [time] (seconds): the latest time reached, and among the
     * lines sharing it the first one with text. [force] redraws even when that line is already
     * current.
     */
    fun updateTime(time: Int, force: Boolean, smooth: Boolean) {
        var index = -1
        for (i in lines.indices) {
            if (lines[i].time > time) break
            if (index == -1 || lines[i].time != lines[index].time || lines[index].text.isBlank()) {
                index = i
            }
        }
        if (index == currentIndex && !force) return
        currentIndex = index
        val maxScroll = maxOf(0, (lines.size * lineHeight - height).toInt())
        val target = ((index * lineHeight + lineHeight / 2 - height / 2).toInt()).coerceIn(0, maxScroll)
        scrollTo(0, target)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val x = width / 2f
        for (i in lines.indices) {
            val paint = if (i == currentIndex) currentPaint else normalPaint
            val baseline = i * lineHeight + lineHeight / 2 - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(lines[i].text, x, baseline, paint)
        }
    }

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
}
