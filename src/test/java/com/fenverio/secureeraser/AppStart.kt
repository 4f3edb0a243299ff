package com.fenverio.secureeraser

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here (README): Robolectric is the host that launches MainActivity. Prints what
 * the screen shows and writes a screenshot to target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val host = AppHost()
        host.runUntilIdle()
        val screen = host.screen
        println("${screen.arcProgress.bottomText}\narc: ${screen.arcProgress.progress}%\nlog: ${screen.text.text}")
        println("Start enabled: ${screen.buttonStart.isEnabled}, Stop enabled: ${screen.buttonStop.isEnabled}")
        val window = host.activity.window.decorView
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
