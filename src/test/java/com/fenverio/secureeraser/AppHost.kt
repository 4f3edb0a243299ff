package com.fenverio.secureeraser

import android.os.Looper
import android.view.View
import com.fenverio.secureeraser.service.MainService
import com.priraren.secureeraser.databinding.ActivityMainBinding
import java.util.concurrent.LinkedBlockingQueue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask

/**
 * Plays Android's part under Robolectric: opens MainActivity, hands every service command that it
 * starts to one MainService (created once, then onStartCommand for each intent) and runs the
 * AsyncTasks, which it queues, when asked.
 */
class AppHost {
    private val tasks = LinkedBlockingQueue<Runnable>()
    init {
        ShadowPausedAsyncTask.overrideExecutor(tasks::add)
    }
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val screen: ActivityMainBinding = ActivityMainBinding.bind(activity.findViewById<View>(R.id.main_layout)!!)
    var service: MainService? = null
    private var startId = 0

    /** Runs the main looper and delivers each service command started so far. */
    fun deliver() {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val intent = shadowOf(activity.application).nextStartedService ?: return
            val running = service ?: Robolectric.buildService(MainService::class.java, intent).create().get()
            service = running
            running.onStartCommand(intent, 0, ++startId)
        }
    }

    /** Runs the background work of the queued AsyncTasks on the calling thread. */
    fun runTasks() {
        while (true) (tasks.poll() ?: return).run()
    }

    /** Delivers commands and runs tasks and the main looper until nothing is left. */
    fun runUntilIdle() {
        while (true) {
            deliver()
            (tasks.poll() ?: return).run()
        }
    }
}
