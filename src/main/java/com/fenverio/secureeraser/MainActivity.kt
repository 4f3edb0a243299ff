/*
 * Runs the main screen. It fills the storage and pattern dropdowns from string arrays, turns each
 * storage pick, Start and Stop into an intent for MainService, and starts that service in the
 * foreground. The service answers through EventBus with a MessageEvent, and onMessageEvent draws
 * it into the arc, the log and the enabled state of the controls. Events reach the screen only
 * between onStart and onStop, while it is registered. readableFileSize formats byte counts in
 * steps of 1024.
 */
package com.fenverio.secureeraser

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.fenverio.secureeraser.model.MessageEvent
import com.fenverio.secureeraser.service.MainService
import com.priraren.secureeraser.databinding.ActivityMainBinding
import java.io.File
import java.text.DecimalFormat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var memories: Array<String>
    private lateinit var byteTypes: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // NotificationChannel exists only from API 26. Older releases need no channel, so the call
        // is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel("SecureEraser", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }

        memories = resources.getStringArray(R.array.memories)
        byteTypes = resources.getStringArray(R.array.byte_types)
        // Each dropdown starts on its first entry. Passing false to setText keeps the adapter from
        // filtering the list down to that text.
        binding.spinnerSelectMemory.setAdapter(ArrayAdapter(this, R.layout.selected_item, memories))
        binding.spinnerSelectMemory.setText(memories[0], false)
        binding.spinnerByteType.setAdapter(ArrayAdapter(this, R.layout.selected_item, byteTypes))
        binding.spinnerByteType.setText(byteTypes[0], false)

        // The command codes are 0 on a storage pick and once at creation, 1 for Start and 2 for
        // Stop.
        binding.spinnerSelectMemory.setOnItemClickListener { _, _, _, _ -> sendCommand(0) }
        binding.buttonStart.setOnClickListener { sendCommand(1) }
        binding.buttonStop.setOnClickListener { sendCommand(2) }
        // This is sent once at creation so the first storage gets a report before any tap.
        sendCommand(0)
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts from onStart to onStop. EventBus rejects a second register of the
        // same subscriber, so the two calls must stay paired.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Sends the service an APP_STATUS with the chosen storage and pattern. Text that is neither
     * storage is a folder path (SOURCE_TYPE 2); an empty choice sends nothing.
     */
    private fun sendCommand(appStatus: Int) {
        val choice = binding.spinnerSelectMemory.text.toString()
        if (choice.isEmpty()) {
            binding.layoutSelectMemory.error = getString(R.string.memory_empty)
            return
        }
        binding.layoutSelectMemory.error = null
        // indexOf gives -1 for text typed by hand, which becomes SOURCE_TYPE 2. Typing /sdcard/x
        // or /sdcard/x/ both give PATH /sdcard/x/, since one trailing separator is removed and one
        // is added.
        val memory = memories.indexOf(choice)
        val intent = Intent(this, MainService::class.java)
            .putExtra("APP_STATUS", appStatus.toByte())
            .putExtra("SOURCE_TYPE", (if (memory < 0) 2 else memory).toByte())
            .putExtra("WRITE_METHOD", byteTypes.indexOf(binding.spinnerByteType.text.toString()).toByte())
            .putExtra("PATH", if (memory >= 0) "" else choice.removeSuffix(File.separator) + File.separator)
        // On API 26 and later, a service started this way is expected to call startForeground
        // within a short time.
        ContextCompat.startForegroundService(this, intent)
    }

    /**
     * MAIN_ORDERED queues the handler onto the main thread in posting order. Views are therefore
     * touched only from that thread, even when events are posted from background work.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onMessageEvent(event: MessageEvent) {
        binding.arcProgress.progress = event.percentage.toInt()
        binding.arcProgress.bottomText = event.freeSpace
        // The log grows with each event, and nothing here clears it.
        binding.text.append(event.log)
        // 1 fills and 2 restores; 0 and 3 (done) leave the screen idle.
        val busy = event.appStatus == 1.toByte() || event.appStatus == 2.toByte()
        binding.spinnerSelectMemory.isEnabled = !busy
        binding.spinnerByteType.isEnabled = !busy
        binding.buttonStart.isEnabled = !busy
        binding.buttonStop.isEnabled = busy
        binding.progressBarWait.visibility = if (event.appStatus == 2.toByte()) View.VISIBLE else View.GONE
    }

    companion object {
        private val units = arrayOf("B", "kB", "MB", "GB", "TB")

        /** A byte count as a short string, e.g. 1536 gives "1.5 kB"; 0 or less gives "0". */
        fun readableFileSize(size: Long): String {
            if (size <= 0) return "0"
            // The group is the integer part of log base 1024 of the size, capped at the last unit.
            // For example, 2^50 bytes gives 5, which is capped to 4 and reads 1,024 TB. The
            // pattern keeps at most one decimal and groups thousands with the default locale's
            // separators.
            val group = minOf((Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt(), units.size - 1)
            return DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, group.toDouble())) + " " + units[group]
        }
    }
}
