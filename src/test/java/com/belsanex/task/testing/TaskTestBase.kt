package com.belsanex.task.testing

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.belsanex.task.ui.frm.main.EarnMoneyFrm
import com.telteto.center.stub.server.StubServer
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * A task-area test against the server stand-in, a fresh one for each test.
 * [pausedFrames]: frames run only as the test's clock moves ([idle] moves it 20 ms): the task
 * center's welcome dialog and cash tip guide animate without end.
 * [clockPerTest]: the click guard keeps the time of the last click across tests, while the clock
 * starts anew: each test first moves past every earlier test's clicks.
 */
abstract class TaskTestBase(private val pausedFrames: Boolean = false, private val clockPerTest: Boolean = false) {

    companion object {
        private var testCount = 0
    }

    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start(0).useForApp()
        if (pausedFrames) ShadowChoreographer.setPaused(true)
        if (clockPerTest) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10L * ++testCount))
    }

    @After
    fun stopServer() {
        server.stop()
    }

    fun idle() {
        if (pausedFrames) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) else shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until [condition] holds (10 s at most); a time-out lists what the server was asked. */
    open fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out; " + timeoutNote() + "requests=" + server.requests().map { it.path + " " + it.form + " -> " + it.responseBody()?.take(200) })
    }

    open fun timeoutNote() = ""
}

/** Stands in for the main tab activity, which adds EarnMoneyFrm the same way. */
class EarnMoneyHost : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(com.telteto.center.app.R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = View.generateViewId() })
        val container = (findViewById<ViewGroup>(android.R.id.content)).getChildAt(0).id
        supportFragmentManager.beginTransaction().add(container, EarnMoneyFrm()).commitNow()
    }
}
