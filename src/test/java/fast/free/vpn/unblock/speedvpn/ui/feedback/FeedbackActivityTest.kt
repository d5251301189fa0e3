/*
 * Runs the whole app through AppHostSession, feeding its command script on standard input, against
 * an ApiStandInServer on a free port. The script taps through three guide layers and a dialog
 * button, opens feedback, submits an empty form, then fills in the category, text and email and
 * submits again. Afterwards the test checks the refusal toast, waits for the success toast, and
 * reads the single feedback the server recorded. It also confirms the resumed screen's form was
 * cleared.
 */
package fast.free.vpn.unblock.speedvpn.ui.feedback

import android.widget.EditText
import android.widget.RadioGroup
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.dralarex.shadowsocks.network.ApiConstants
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.host.AppHostSession
import fast.free.vpn.unblock.speedvpn.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import speedvpn.server.ApiStandInServer

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    /**
     * Port 0 picks a free port. The server's URL goes into BASE_API_URL[0] as the field is built,
     * so the app targets it from its first request.
     */
    private val api = ApiStandInServer(ApiStandInServer.DATA, 0).also { ApiConstants.BASE_API_URL[0] = it.url() }

    @After
    fun tearDown() = api.stop()

    /** The run command's steps, typed ahead as a script pipes them while the app starts. */
    @Test
    fun anEmptyDescriptionIsRefusedAndASentFeedbackClearsTheForm() {
        // The original standard input is kept so the finally block restores it even if run throws,
        // leaving later tests reading the real stream.
        val stdin = System.`in`
        System.setIn(listOf("tap bt_next_guide_1", "tap bt_next_guide_2", "tap bt_next_guide_3", "tap button1",
            "tap bt_feedback", "tap bt_submit", "tap rb_category_speed", "type et_feedback_content It does not connect",
            "type et_feedback_email user@example.com", "tap bt_submit", "quit").joinToString("\n").byteInputStream())
        try {
            AppHostSession().run()
        } finally {
            System.setIn(stdin)
        }
        val app = RuntimeEnvironment.getApplication()
        // showedToast searches every toast shown, not just the latest. That matters because the
        // success toast comes after the refusal.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.need_description_tip)))
        // Submission completes asynchronously, so this polls until the success toast is the latest
        // one.
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.feedback_submit_successful) }
        // single() also proves the empty first submit never reached the server.
        val feedback = api.feedbacks.single()
        assertEquals("It does not connect", feedback["description"].asString)
        assertEquals("user@example.com", feedback["contact"].asString)
        // The rb_category_speed choice arrives as category 2.
        assertEquals(2, feedback["category"].asInt)
        // The feedback screen must be the only resumed activity. single() fails if the script left
        // another screen in front.
        val screen = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
        assertEquals("", screen.findViewById<EditText>(R.id.et_feedback_content).text.toString())
        assertEquals("", screen.findViewById<EditText>(R.id.et_feedback_email).text.toString())
        // -1 is RadioGroup's no-selection id, so the category choice was cleared as well.
        assertEquals(-1, screen.findViewById<RadioGroup>(R.id.radio_group).checkedRadioButtonId)
    }
}
