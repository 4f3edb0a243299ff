/*
 * Draws a gauge. Setting progress or bottomText invalidates the view so it redraws, and onDraw
 * lays out the track, the filled arc and both texts from the smaller side of the view.
 */
package com.fenverio.secureeraser.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.fenverio.secureeraser.R

/**
 * An open arc filled from 0 to 100 percent, with the percent inside and a line of text below.
 */
class ArcProgress(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var progress = 0
        set(value) {
            field = value
            invalidate()
        }

    var bottomText = ""
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val oval = RectF()

    override fun onDraw(canvas: Canvas) {
        // Everything scales with the smaller side. A 700 by 420 view gives size 420 and stroke 30,
        // so the oval runs from 30 to 390, inset so the thick stroke stays inside, and is then
        // shifted right by 140 to center it.
        val size = minOf(width, height).toFloat()
        val stroke = size / 14
        oval.set(stroke, stroke, size - stroke, size - stroke)
        oval.offset((width - size) / 2, 0f)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = Color.LTGRAY
        // Starting at 135 degrees and sweeping 270 leaves the open quarter at the bottom. The
        // filled arc sweeps 270 * progress / 100 in float, so 75 sweeps 202.5 degrees.
        canvas.drawArc(oval, 135f, 270f, false, paint)
        paint.color = ContextCompat.getColor(context, R.color.colorPrimary)
        canvas.drawArc(oval, 135f, 270f * progress / 100, false, paint)

        paint.style = Paint.Style.FILL
        paint.color = Color.GRAY
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = size / 5
        // Lowering the baseline by a third of the text size puts the digits about halfway down the
        // square.
        canvas.drawText("$progress%", width / 2f, size / 2 + paint.textSize / 3, paint)
        paint.textSize = size / 14
        canvas.drawText(bottomText, width / 2f, size - stroke, paint)
    }
}
