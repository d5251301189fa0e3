package fast.free.vpn.unblock.speedvpn.image

import android.widget.ImageView

/** Loads the app's images into their views. */
object ImageLoader {
    fun loadImageFromResId(view: ImageView, resId: Int) {
        view.setImageResource(resId)
    }
}
