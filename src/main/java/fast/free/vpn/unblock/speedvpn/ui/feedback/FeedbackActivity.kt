/*
 * Collects a feedback description, an optional email and an optional category from a radio group,
 * then sends them through the feedback repository. A loading panel is visible while the request
 * runs. On success the form and the stored category are reset; on failure the response goes to the
 * shared error handler.
 */
package fast.free.vpn.unblock.speedvpn.ui.feedback

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Toast

import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.manager.ConnectionTestManager
import fast.free.vpn.unblock.speedvpn.repo.FeedbackRepository
import fast.free.vpn.unblock.speedvpn.ui.BaseActivity
import fast.free.vpn.unblock.speedvpn.utils.throttleClicks

import kotlinx.android.synthetic.main.activity_feedback.*

import org.koin.android.ext.android.getKoinScope

class FeedbackActivity : BaseActivity() {

    /**
     * Resolved from the Koin scope on first access, not when the activity is created.
     */
    val feedbackRepository by lazy {
        getKoinScope().get<FeedbackRepository>()
    }

    val connectionTestManager by lazy {
        getKoinScope().get<ConnectionTestManager>()
    }

    /**
     * Stays null until a radio button is checked and is passed as is to submitFeedbacks, so a
     * missing category is sent as null.
     */
    var checkedIdCategory: Int? = null

    fun initView() {
        setToolbar(
            toolbar, frameTitle,
            showBack = true,
            swipeRefreshLayout = appbar_layout
        )

        // Category is the 1-based position of the checked radio button (0 when cleared)
        radio_group.setOnCheckedChangeListener { group, checkedId ->
            checkedIdCategory = group.indexOfChild(findViewById(checkedId)) + 1
        }

        bt_submit.throttleClicks {
            submit()
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initView()

    }

    @SuppressLint("CheckResult")
    fun submit() {
        val content = et_feedback_content.text.toString()
        val email = et_feedback_email.text.toString()
        // Only the description is required; an empty email is still submitted.
        if (content.isEmpty()) {
            Toast.makeText(this, R.string.need_description_tip, Toast.LENGTH_SHORT).show()
            return
        }
        feedbackRepository
            .submitFeedbacks(content, email, checkedIdCategory)
            .compose(bind())
            .doOnSubscribe {
                // Shown when the request is subscribed and hidden on terminate, so the panel goes
                // away on both completion and error.
                loading_state_ll.visibility = View.VISIBLE
            }
            .doOnTerminate {
                loading_state_ll.visibility = View.GONE
            }
            .subscribe { res ->
                if (res.success) {
                    et_feedback_content.setText("")
                    et_feedback_email.setText("")
                    radio_group.clearCheck()
                    // Reset after clearCheck because clearing fires the listener with id -1, and
                    // findViewById(-1) gives null, so the category becomes -1 + 1 = 0 rather than
                    // null.
                    checkedIdCategory = null
                    Toast.makeText(
                        this,
                        R.string.feedback_submit_successful,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // A response without success leaves the form contents untouched so the user
                    // can retry.
                    checkAndTipErrorInfo(res)
                }

            }
    }
}
