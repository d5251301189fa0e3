package fast.free.vpn.unblock.speedvpn.ui.feedback

import android.os.Looper
import android.widget.EditText
import android.widget.RadioGroup
import com.google.gson.JsonParser
import fast.free.vpn.unblock.speedvpn.R
import okhttp3.mockwebserver.MockWebServer
import fast.free.vpn.unblock.speedvpn.ui.startMockApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    private val api: MockWebServer = startMockApi()

    @After
    fun tearDown() = api.shutdown()

    @Test
    fun anEmptyDescriptionIsRefusedAndASentFeedbackClearsTheForm() {
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val content = feedback.findViewById<EditText>(R.id.et_feedback_content)
        val email = feedback.findViewById<EditText>(R.id.et_feedback_email)
        feedback.findViewById<android.view.View>(R.id.bt_submit).performClick()
        assertEquals(feedback.getString(R.string.need_description_tip), ShadowToast.getTextOfLatestToast())
        assertEquals(0, api.requestCount)

        content.setText("It does not connect")
        email.setText("user@example.com")
        feedback.findViewById<RadioGroup>(R.id.radio_group).check(R.id.rb_category_speed)
        Thread.sleep(1000) // the button takes one tap a second
        feedback.findViewById<android.view.View>(R.id.bt_submit).performClick()
        val request = JsonParser.parseString(api.takeRequest().body.readUtf8()).asJsonObject
        assertEquals("It does not connect", request["description"].asString)
        assertEquals("user@example.com", request["contact"].asString)
        assertEquals(2, request["category"].asInt)

        val end = System.currentTimeMillis() + 10_000
        while (ShadowToast.getTextOfLatestToast() != feedback.getString(R.string.feedback_submit_successful)) {
            assertTrue(System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("", content.text.toString())
        assertEquals("", email.text.toString())
        assertEquals(-1, feedback.findViewById<RadioGroup>(R.id.radio_group).checkedRadioButtonId)
    }
}
