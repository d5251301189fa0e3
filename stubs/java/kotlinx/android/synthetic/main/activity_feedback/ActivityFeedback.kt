/*
 * Stand-in for the accessors that the Kotlin Android Extensions plugin generated for layout
 * activity_feedback (the plugin is gone since Kotlin 1.8): each view by its id, written by hand.
 */
package kotlinx.android.synthetic.main.activity_feedback

import android.app.Activity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.appbar.AppBarLayout
import fast.free.vpn.unblock.speedvpn.R

val Activity.toolbar: ConstraintLayout get() = findViewById(R.id.toolbar)
val Activity.frameTitle: FrameLayout get() = findViewById(R.id.frameTitle)
val Activity.appbar_layout: AppBarLayout get() = findViewById(R.id.appbar_layout)
val Activity.radio_group: RadioGroup get() = findViewById(R.id.radio_group)
val Activity.bt_submit: TextView get() = findViewById(R.id.bt_submit)
val Activity.et_feedback_content: EditText get() = findViewById(R.id.et_feedback_content)
val Activity.et_feedback_email: EditText get() = findViewById(R.id.et_feedback_email)
val Activity.loading_state_ll: LinearLayout get() = findViewById(R.id.loading_state_ll)
