package fast.free.vpn.unblock.speedvpn.host

import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dralarex.shadowsocks.network.ApiConstants
import com.github.kr328.clash.service.ClashService
import fast.free.vpn.unblock.speedvpn.bindVpnService
import fast.free.vpn.unblock.speedvpn.preferences.AppPreferences
import fast.free.vpn.unblock.speedvpn.startClash
import fast.free.vpn.unblock.speedvpn.ui.home.HomeActivity
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.net.URL
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import speedvpn.server.ApiStandInServer

/**
 * The terminal host: starts the API stand-in server and the machine's ss-server for each line of
 * its data file, then the app in Robolectric at its launcher (AppHostSession), driven by commands
 * read from the terminal. Run by build/run-app.sh.
 */
object AppHost {
    @JvmStatic
    fun main(args: Array<String>) {
        val api = ApiStandInServer(ApiStandInServer.DATA, args.firstOrNull()?.toInt() ?: 0)
        System.setProperty("api.base.url", api.url())
        // the connection test's outside hosts, answered by the stand-in
        System.setProperty("connection.test.url", api.url().replace("127.0.0.1", "localhost"))
        val ssServers = api.regions().flatMap { it.asJsonObject.getAsJsonArray("lines") }.map { it.asJsonObject }
            .distinctBy { it["port"].asInt }
            .map {
                ProcessBuilder("ss-server", "-s", it["iPAddr"].asString, "-p", it["port"].asString,
                    "-k", it["password"].asString, "-m", it["method"].asString).redirectErrorStream(true)
                    .redirectOutput(File("target/ss-server-${it["port"].asString}.log")).start()
            }
        println("API stand-in at ${api.url()}, ${ssServers.size} ss-server lines")
        val result = try {
            JUnitCore.runClasses(AppHostSession::class.java)
        } finally {
            ssServers.forEach { it.destroy() }
            api.stop()
        }
        // the logs uploaded to the stand-in: path, log store, user and the ad places they name
        api.logs.forEach { log ->
            val places = log.getAsJsonArray("logs")?.flatMap { it.asJsonObject.getAsJsonArray("kv") }
                ?.map { it.asJsonObject }?.filter { it["key"].asString == "ad_place" }?.map { it["value"].asString }
            println("uploaded ${log["path"].asString} ${log["logstore"]?.asString ?: ""} user ${log["user_id"]} ${places ?: ""}")
        }
        result.failures.forEach { println(it.trace) }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}

/** The app in Robolectric, with the host's part of Android: services, activities, input and screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHostSession {
    private val app = RuntimeEnvironment.getApplication()
    private val activities = ArrayDeque<ActivityController<out Activity>>()
    private var clash: ServiceController<ClashService>? = null
    private var lastPump = System.nanoTime()
    private var paced = 0L

    private val top: Activity? get() = activities.lastOrNull()?.get()

    @Test
    fun run() {
        val vpn = bindVpnService()
        launch()
        println("commands: screen | tap <id> [<text>] | type <id> <text> | back | reward | shot <file.png> | launch | quit")
        // the terminal's lines, read beside the main thread, which runs the app between them
        val lines = LinkedBlockingQueue<String>()
        thread(isDaemon = true) {
            BufferedReader(InputStreamReader(System.`in`)).use { input ->
                generateSequence { input.readLine() }.forEach(lines::put)
                lines.put("quit")
            }
        }
        while (true) {
            print("> ")
            System.out.flush()
            var next: String? = null
            while (next == null) {
                pump()
                next = lines.poll(50, TimeUnit.MILLISECONDS)
            }
            // a user's pace: a line typed ahead (e.g. while the app started) runs a second after the one before
            while (System.nanoTime() < paced) {
                pump()
                Thread.sleep(50)
            }
            val line = next.trim()
            val words = line.split(" ", limit = 3)
            try {
                when (words[0]) {
                    "screen" -> screen()
                    "tap" -> find(words[1], words.getOrNull(2)).performClick()
                    "type" -> (find(words[1]) as EditText).setText(words.getOrElse(2) { "" })
                    "back" -> dialog()?.onBackPressed() ?: top?.onBackPressed()
                    "shot" -> shot(File(words[1]))
                    // the ad network's part: its server-side check of a watched video, with the app's id
                    "reward" -> println(URL("${ApiConstants.BASE_API_URL[0]}ssv?custom_data=" +
                        GlobalContext.get().get<AppPreferences>().adsExtId).readText())
                    "launch" -> if (top == null) launch() else println("the app is open")
                    "quit" -> break
                    "" -> {}
                    else -> println("unknown command")
                }
            } catch (e: Exception) {
                println("${e.javaClass.simpleName}: ${e.message}")
            }
            pump()
            paced = System.nanoTime() + 1_000_000_000
        }
        clash?.destroy()
        vpn.destroy()
    }

    private fun launch() {
        activities += Robolectric.buildActivity(HomeActivity::class.java).setup()
    }

    /** Runs the main thread's due work, and what Android would do for the app's starts and stops. */
    private fun pump() {
        val now = System.nanoTime()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - lastPump))
        lastPump = now
        generateSequence { shadowOf(app).nextStartedService }.forEach { intent ->
            if (intent.component?.className == ClashService::class.java.name && clash == null) {
                clash = startClash(intent)
            }
        }
        clash?.let { if (shadowOf(it.get()).isStoppedBySelf) { it.destroy(); clash = null } }
        generateSequence { shadowOf(app).nextStartedActivity }.forEach { intent ->
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            // as on Android, the screen below pauses, and stops once the new one shows
            val below = activities.lastOrNull()?.pause()
            activities += Robolectric.buildActivity(cls, intent).setup()
            below?.stop()
        }
        while (activities.isNotEmpty() && activities.last().get().isFinishing) {
            val done = activities.removeLast().pause()
            // the screen below comes back to the front, then the finished one stops
            activities.lastOrNull()?.restart()?.resume() ?: println("\nthe app is closed ('launch' starts it again)")
            done.stop().destroy()
        }
    }

    private fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    private fun idOf(name: String): Int =
        app.resources.getIdentifier(name, "id", app.packageName).takeIf { it != 0 }
            ?: app.resources.getIdentifier(name, "id", "android")

    /** The first shown view with that id name, and with that text when one is given. */
    private fun find(name: String, text: String? = null): View {
        val id = idOf(name)
        fun search(view: View): View? = when {
            view.id == id && view.isShown && (text == null || (view as? TextView)?.text?.toString() == text) -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { search(view.getChildAt(it)) }
            else -> null
        }
        return listOfNotNull(dialog()?.window?.decorView, top?.window?.decorView).firstNotNullOfOrNull(::search)
            ?: throw IllegalArgumentException("no view $name${text?.let { " \"$it\"" } ?: ""} on the screen")
    }

    private fun screen() {
        val activity = top ?: return println("the app is closed")
        println("screen: ${activity.javaClass.simpleName}")
        print(activity.window.decorView, 1)
        ShadowToast.getTextOfLatestToast()?.let { println("last toast: \"$it\"") }
        dialog()?.let {
            println("dialog on top:")
            print(it.window!!.decorView, 1)
        }
        // the posted notifications: a custom one's views, else its title and text
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.forEach {
            println("notification:" + if (it.contentView != null) "" else
                " \"${it.extras.getCharSequence(Notification.EXTRA_TITLE)}\" \"${it.extras.getCharSequence(Notification.EXTRA_TEXT)}\"")
            it.contentView?.let { views -> print(views.apply(app, null), 1) }
        }
    }

    private fun print(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) runCatching { app.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        if (id != null || text != null) {
            println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: ""))
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }

    /** The screen and the dialog on top of it, drawn by Robolectric's native graphics. */
    private fun shot(file: File) {
        val root = top?.window?.decorView ?: return println("the app is closed")
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialog()?.window?.decorView?.let { d ->
            canvas.save()
            canvas.translate((root.width - d.width) / 2f, (root.height - d.height) / 2f)
            d.draw(canvas)
            canvas.restore()
        }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath} (${bitmap.width}x${bitmap.height})")
    }
}
