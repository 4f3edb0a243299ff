/*
 * Drives the real MainActivity and MainService under Robolectric through AppHost. Its deliver,
 * runTasks and runUntilIdle let a test pause between the command, the background writes and the
 * final report, and check the screen in each state. Free space comes from the StatFs shadow: 256
 * MiB less the bytes the app has written.
 */
package com.fenverio.secureeraser

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.fenverio.secureeraser.service.MainService
import com.priraren.secureeraser.databinding.ActivityMainBinding
import java.io.File
import java.nio.file.Files
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * These are the controls as a report of status 0 or 3 leaves them.
     */
    private fun AppHost.assertIdle() {
        assertTrue(screen.buttonStart.isEnabled)
        assertFalse(screen.buttonStop.isEnabled)
        assertTrue(screen.spinnerSelectMemory.isEnabled)
        assertEquals(View.GONE, screen.progressBarWait.visibility)
    }

    @Test
    fun openingShowsTheFreeSpaceOfTheChosenStorage() {
        val host = AppHost()
        host.runUntilIdle()
        // 256 MiB formats through readableFileSize as 256 MB.
        assertEquals("Free space: 256 MB", host.screen.arcProgress.bottomText)
        host.assertIdle()
    }

    @Test
    fun startFillsWithTheChosenPatternThenDeletesEveryFile() {
        val host = AppHost()
        val folder = File(host.activity.filesDir, "SecureEraser")
        // Random passes when any byte differs from the first, since its exact bytes cannot be
        // known ahead.
        val patterns = mapOf<String, (ByteArray) -> Boolean>(
            "Zeros" to { bytes -> bytes.all { it == 0.toByte() } },
            "Ones" to { bytes -> bytes.all { it == 0xFF.toByte() } },
            "Random" to { bytes -> bytes.any { it != bytes[0] } }
        )
        for ((type, pattern) in patterns) {
            host.screen.spinnerByteType.setText(type, false)
            host.screen.buttonStart.performClick()
            // deliver starts the fill and queues its task, and runTasks writes the files. The
            // second deliver runs the main looper so the reports posted by the task reach the
            // screen.
            host.deliver()
            host.runTasks()
            host.deliver()
            // The 256 MiB stand-in disk is full after four 64 MiB files; the loop writes one more,
            // where a real disk's write fails.
            val files = folder.listFiles()!!
            assertEquals(type, 5, files.size)
            files.forEach { assertTrue(type, pattern(it.readBytes())) }
            assertEquals(75, host.screen.arcProgress.progress)
            assertFalse(host.screen.buttonStart.isEnabled)
            assertTrue(host.screen.buttonStop.isEnabled)

            // Running everything left deletes each written file and leaves the screen idle, ready
            // for the next pattern in the loop.
            host.runUntilIdle()
            assertEquals(type, 0, folder.list()!!.size)
            host.assertIdle()
        }
    }

    @Test
    fun stopDuringAFillDeletesTheFiles() {
        val host = AppHost()
        host.screen.buttonStart.performClick()
        host.deliver()
        val folder = File(host.activity.filesDir, "SecureEraser")
        // The writes run on another thread so this one can wait for the first file and tap Stop
        // while writing goes on. The 30 second deadline ends the wait if nothing is written.
        val fill = thread { host.runTasks() }
        val deadline = System.currentTimeMillis() + 30000
        while (folder.list().isNullOrEmpty()) {
            if (System.currentTimeMillis() > deadline) fail("no file was written")
            Thread.sleep(1)
        }
        host.screen.buttonStop.performClick()
        host.deliver()
        // join waits until the fill task returns after Stop, before the rest of the work is run.
        fill.join()
        host.runUntilIdle()

        assertEquals(0, folder.list()!!.size)
        // A whole fill logs four files; Stop ended it before that.
        assertTrue(host.screen.text.text.count { it == '\n' } < 4)
        host.assertIdle()
    }

    @Test
    fun aTypedFolderPathTakesTheFiles() {
        val host = AppHost()
        val folder = Files.createTempDirectory("wipe").toFile()
        // A path not in the storage list goes out as SOURCE_TYPE 2 with a trailing separator, so
        // the files land in its SecureEraser folder.
        host.screen.spinnerSelectMemory.setText(folder.path)
        host.screen.buttonStart.performClick()
        host.deliver()
        host.runTasks()
        assertEquals(5, File(folder, "SecureEraser").list()!!.size)
        host.runUntilIdle()
        assertEquals(0, File(folder, "SecureEraser").list()!!.size)
    }

    @Test
    fun anEmptyMemoryChoiceShowsTheErrorAndStartsNothing() {
        val host = AppHost()
        host.runUntilIdle()
        host.screen.spinnerSelectMemory.setText("")
        host.screen.buttonStart.performClick()
        assertEquals(host.activity.getString(R.string.memory_empty), host.screen.layoutSelectMemory.error)
        // sendCommand returned before building an intent, so no service was started.
        assertNull(shadowOf(host.activity.application).nextStartedService)
    }

    @Test
    fun readableFileSizeStepsThroughTheUnits() {
        assertEquals("0", MainActivity.readableFileSize(0))
        assertEquals("1,000 B", MainActivity.readableFileSize(1000))
        assertEquals("1.5 kB", MainActivity.readableFileSize(1536))
        // Whole values drop the decimal: 5 shl 20 is exactly 5 MiB and prints as 5 MB.
        assertEquals("5 MB", MainActivity.readableFileSize(5L shl 20))
        assertEquals("3 GB", MainActivity.readableFileSize(3L shl 30))
        assertEquals("2 TB", MainActivity.readableFileSize(2L shl 40))
        assertEquals("1,024 TB", MainActivity.readableFileSize(1L shl 50))
    }

    @Test
    fun bindingTheServiceGivesTheRunningService() {
        val host = AppHost()
        host.runUntilIdle()
        val service = host.service!!
        // The binder hands back the very instance that AppHost created.
        assertSame(service, (service.onBind(Intent()) as MainService.LocalBinder).getService())
    }

    @Test
    fun bindingALayoutWithoutAViewNamesIt() {
        val host = AppHost()
        val root = host.activity.layoutInflater.inflate(R.layout.activity_main, null)!!
        val stop = root.findViewById<View>(R.id.button_stop)
        (stop!!.parent as ViewGroup).removeView(stop)
        try {
            // Generated view binding checks each required view and throws NullPointerException
            // with the missing id in the message.
            ActivityMainBinding.bind(root)
            fail()
        } catch (e: NullPointerException) {
            assertEquals("Missing required view with ID: com.priraren.secureeraser:id/button_stop", e.message)
        }
    }
}
