/*
 * Rebuilds the text paint's horizontal shader whenever the view's size changes, so the gradient
 * spans exactly the current width.
 */
package fast.free.vpn.unblock.speedvpn.ui.widget

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import fast.free.vpn.unblock.speedvpn.R

/** A text view whose text runs in a gradient, left to right, across its width. */
class GradientTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient runs in view coordinates from x 0 to x w, so at width 300 the start color
        // sits at 0 and the end color at 300; CLAMP extends the end colors past those points.
        paint.shader = LinearGradient(
            0f, 0f, w.toFloat(), 0f,
            context.resources.getColor(R.color.gradient_start), context.resources.getColor(R.color.gradient_end),
            Shader.TileMode.CLAMP
        )
    }
}
