/*
 * Runs a three-step guide overlay on HomeActivity by switching the visibility of one shared
 * background view and six guide layers. There are two parallel flows: the original one
 * (showGuide1, showGuide2, showGuide3) and the V2 one. They differ only in which highlight layer
 * appears with step 1 and which with step 2. Every step sets all six layers plus the background,
 * so a step can be called from any state and still gives a single consistent screen. Each step
 * also binds its next and back buttons to the neighbouring step of the same flow, and step 3's
 * next button closes the overlay through hideGuide.
 */
package fast.free.vpn.unblock.speedvpn.ui.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.utils.throttleClicks

/**
 * Methods take the activity as a parameter and look up every view by id on each call, so
 * HomeActivity's layout must contain all of these ids. Button transitions are called on the
 * activity itself, so any override in HomeActivity is what runs when a button is pressed.
 */
interface GuideAction {
    /**
     * Step 1 of the original flow shows guide_layer_1 with the channel-info highlight. It has no
     * back button because it is the first step.
     */
    fun showGuide1(activity: HomeActivity) {
        activity.findViewById<View>(R.id.layer_background).visibility = View.VISIBLE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_1).visibility = View.VISIBLE
        activity.findViewById<ConstraintLayout>(R.id.cl_channel_info_guide_layer).visibility = View.VISIBLE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_2).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.bt_connection_guide_layer).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_3).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.cl_get_more_time_guide_layer).visibility = View.GONE
        // The same bt_next_guide_1 button is also bound by showGuide1V2. Which flow it advances
        // depends on which step method bound it most recently.
        activity.findViewById<TextView>(R.id.bt_next_guide_1).throttleClicks {
            activity.showGuide2(activity)
        }
    }

    /**
     * Hides the background and all six layers and binds no listeners. Both flows reach it only
     * through the step-3 next button.
     */
    fun hideGuide(activity: HomeActivity) {
        activity.findViewById<View>(R.id.layer_background).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_1).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.cl_channel_info_guide_layer).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_2).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.bt_connection_guide_layer).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_3).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.cl_get_more_time_guide_layer).visibility = View.GONE
    }

    /**
     * The V2 step 1 pairs guide_layer_1 with the connection-button highlight, where the original
     * flow uses the channel-info highlight.
     */
    fun showGuide1V2(activity: HomeActivity) {
        activity.findViewById<View>(R.id.layer_background).visibility = View.VISIBLE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_1).visibility = View.VISIBLE
        activity.findViewById<ConstraintLayout>(R.id.bt_connection_guide_layer).visibility = View.VISIBLE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_2).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.cl_channel_info_guide_layer).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_3).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.cl_get_more_time_guide_layer).visibility = View.GONE
        activity.findViewById<TextView>(R.id.bt_next_guide_1).throttleClicks {
            activity.showGuide2V2(activity)
        }
    }

    /**
     * Step 2 of the original flow shows guide_layer_2 with the connection-button highlight.
     */
    fun showGuide2(activity: HomeActivity) {
        activity.findViewById<View>(R.id.layer_background).visibility = View.VISIBLE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_1).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.cl_channel_info_guide_layer).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_2).visibility = View.VISIBLE
        activity.findViewById<ConstraintLayout>(R.id.bt_connection_guide_layer).visibility = View.VISIBLE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_3).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.cl_get_more_time_guide_layer).visibility = View.GONE
        activity.findViewById<TextView>(R.id.bt_next_guide_2).throttleClicks {
            activity.showGuide3(activity)
        }
        // Back returns to step 1 of the same flow. Step 1 then rebinds bt_next_guide_1 to the
        // original flow.
        activity.findViewById<ImageView>(R.id.iv_back_guide_2).throttleClicks {
            activity.showGuide1(activity)
        }
    }

    /**
     * The V2 step 2 shows the channel-info highlight, where the original flow uses the
     * connection-button highlight.
     */
    fun showGuide2V2(activity: HomeActivity) {
        activity.findViewById<View>(R.id.layer_background).visibility = View.VISIBLE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_1).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.bt_connection_guide_layer).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.cl_channel_info_guide_layer).visibility = View.VISIBLE
        // Only this step sets the channel-info image visible. No other method here changes the
        // image, so it keeps whatever visibility it had when its layer is shown again by
        // showGuide1.
        activity.findViewById<ImageView>(R.id.iv_channel_info_image_guide_layer).visibility = View.VISIBLE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_2).visibility = View.VISIBLE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_3).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.cl_get_more_time_guide_layer).visibility = View.GONE
        activity.findViewById<TextView>(R.id.bt_next_guide_2).throttleClicks {
            activity.showGuide3V2(activity)
        }
        activity.findViewById<ImageView>(R.id.iv_back_guide_2).throttleClicks {
            activity.showGuide1V2(activity)
        }
    }

    /**
     * Step 3 sets exactly the same visibilities as showGuide3V2. The two differ only in where the
     * back button leads.
     */
    fun showGuide3(activity: HomeActivity) {
        activity.findViewById<View>(R.id.layer_background).visibility = View.VISIBLE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_1).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.cl_channel_info_guide_layer).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_2).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.bt_connection_guide_layer).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_3).visibility = View.VISIBLE
        activity.findViewById<ConstraintLayout>(R.id.cl_get_more_time_guide_layer).visibility = View.VISIBLE
        // Next on the last step closes the whole overlay instead of moving to another step.
        activity.findViewById<TextView>(R.id.bt_next_guide_3).throttleClicks {
            activity.hideGuide(activity)
        }
        activity.findViewById<ImageView>(R.id.iv_back_guide_3).throttleClicks {
            activity.showGuide2(activity)
        }
    }

    /**
     * The V2 step 3 keeps the back button inside the V2 flow by returning to showGuide2V2.
     */
    fun showGuide3V2(activity: HomeActivity) {
        activity.findViewById<View>(R.id.layer_background).visibility = View.VISIBLE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_1).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.cl_channel_info_guide_layer).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_2).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.bt_connection_guide_layer).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.guide_layer_3).visibility = View.VISIBLE
        activity.findViewById<ConstraintLayout>(R.id.cl_get_more_time_guide_layer).visibility = View.VISIBLE
        // Both flows end the same way, with hideGuide hiding every layer.
        activity.findViewById<TextView>(R.id.bt_next_guide_3).throttleClicks {
            activity.hideGuide(activity)
        }
        activity.findViewById<ImageView>(R.id.iv_back_guide_3).throttleClicks {
            activity.showGuide2V2(activity)
        }
    }
}
