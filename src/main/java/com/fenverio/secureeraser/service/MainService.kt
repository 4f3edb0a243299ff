/*
 * Fills a chosen storage directory with throwaway files and then deletes them, running as a bound
 * and started Android service. Each start command carries a status, source type, write method and
 * path. Status 1 launches SaveTask, which writes one buffer per uniquely named .gr file until free
 * space reaches zero, a write fails or the run is stopped, and then chains into RestoreTask.
 * Status 2 cancels the fill and starts RestoreTask directly, which deletes the .gr files and
 * resets status. The shared fields status, progress and statusText are packed into a MessageEvent
 * and posted to the default EventBus, and progress also drives notification 1.
 */
package com.fenverio.secureeraser.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Binder
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.os.StatFs
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.fenverio.secureeraser.MainActivity
import com.fenverio.secureeraser.R
import com.fenverio.secureeraser.model.MessageEvent
import java.io.File
import java.io.FileOutputStream
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Locale
import java.util.Random
import org.greenrobot.eventbus.EventBus

class MainService : Service() {

    /**
     * Phase code sent in every event: 1 while filling, 2 while deleting, 3 for one event when
     * deletion ends, then 0. onStartCommand compares against it to ignore repeated commands.
     */
    var status: Byte = 0
    var progress: Short = 0
    private var secureRandom: SecureRandom? = null
    private var random: Random? = null
    private var running: Boolean = false
    private var storageDir: File? = null
    /**
     * Counter added to file names, cycling through 0..126 so padNumber always yields three digits.
     */
    private var fileIndex: Short = 0
    @Volatile private var task: AsyncTask<*, *, *>? = null
    /**
     * A 1048576-byte buffer allocated with the service, reused by allocateBuffer when a larger
     * allocation fails.
     */
    private val fallbackBuffer = ByteArray(1048576)

    private var sourceType: Byte = 1
    private var writeMethod: Byte = 1
    private var basePath: String = ""

    private var statusText: String = ""
    /**
     * A value of -1 means not yet computed. updateFreeSpace sets it once from the first reading,
     * and allocateBuffer shrinks it when allocation or filling fails.
     */
    private var chunkSize = -1L
    private var freeSpace = 100L
    /**
     * Baseline for the fill percentage. A value of -1 makes the next updateFreeSpace take the
     * current reading.
     */
    private var maxFreeSpace = -1L
    private var canContinue = true

    override fun onBind(intent: Intent): IBinder { return binder }

    override fun onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // showNotification reuses ID 1, so later updates replace this foreground notification.
            startForeground(1, buildNotification())
        }
        secureRandom = SecureRandom()
        random = Random()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Every command re-reads all extras and rebuilds storageDir, so settings from an earlier
        // command are not kept. A null intent does nothing.
        intent?.let {
            val newStatus = it.getByteExtra("APP_STATUS", 0)
            statusText = "${getString(R.string.freeSpace)} ${MainActivity.readableFileSize(freeSpace)}"
            sourceType = it.getByteExtra("SOURCE_TYPE", 0)
            writeMethod = it.getByteExtra("WRITE_METHOD", 0)
            basePath = it.getStringExtra("PATH") ?: ""

            // getFilePath("") yields the SecureEraser directory of the chosen source, created here
            // if missing.
            val sdir = File(getFilePath(""))
            storageDir = sdir
            sdir.mkdirs()
            canContinue = updateFreeSpace()

            when (newStatus) {
                1.toByte() -> {
                    // maxFreeSpace is reset after the reading above, so the fill loop's first
                    // reading becomes the baseline. chunkSize is not reset and keeps its value
                    // from an earlier run.
                    if (newStatus != status) {
                        maxFreeSpace = -1L
                        fileIndex = 0
                        running = true
                        task = SaveTask().execute()
                    }
                }
                2.toByte() -> {
                    if (newStatus != status) {
                        running = false
                        try {
                            // cancel(true) makes the worker skip onPostExecute, so the deletion
                            // phase is started here instead of by SaveTask.
                            task?.cancel(true)
                        } catch (ignored: Throwable) {
                        }
                        showNotification(getString(R.string.restoring), indeterminate = true)
                        RestoreTask().execute()
                    }
                }
                else -> {
                    // Any other status only re-posts the current state, so a client can refresh
                    // its view.
                    postMessage("")
                }
            }
        }
        // The system does not restart the service after killing it.
        return Service.START_NOT_STICKY
    }

    override fun onDestroy() {

    }

    /**
     * Example: a first reading of 1,000,000,008 free bytes gives chunkSize (1,000,000,008 - 8) /
     * 100 = 10,000,000. The value is floored at 1.
     */
    private fun updateFreeSpace(): Boolean {
        freeSpace = getAvailableBytes(storageDir)
        if (maxFreeSpace == -1L) {
            maxFreeSpace = freeSpace
        }

        if (chunkSize == -1L) {
            chunkSize = (freeSpace - 8) / 100L
            if (chunkSize <= 1) chunkSize = 1L
        }

        statusText = "${getString(R.string.freeSpace)} ${MainActivity.readableFileSize(freeSpace)}"
        postMessage("")
        // Returning false, when no byte is free, also stops the fill loop.
        return if (freeSpace > 0) true else false.also { running = false }
    }

    /**
     * Fill phase: saveFiles runs on a worker thread, and a normal return chains into deletion
     * through onPostExecute.
     */
    inner class SaveTask : AsyncTask<Byte, Int, Long>() {
        override fun doInBackground(vararg params: Byte?): Long {
            return saveFiles(*params)
        }

        override fun onProgressUpdate(vararg values: Int?) {
            updateProgress(*values)
        }

        override fun onPostExecute(result: Long?) {
            startRestore(result ?: -1)
        }

        private fun saveFiles(vararg args: Byte?): Long {

            this@MainService.status = 1

            val df = SimpleDateFormat("MM-dd-kk-mm-ss-SSSS", Locale.US)

            var fos: FileOutputStream? = null

            var percent: Long

            // Each pass writes at most one file. The loop ends when free space hits zero, a stop
            // command clears running, the task is cancelled, or a write fails.
            while (canContinue && running) {
                try {
                    System.gc()
                } catch (ignored: Throwable) {
                }

                val date = df.format(Calendar.getInstance().time)

                val id = padNumber(fileIndex.toLong())

                // Names follow MM-dd-kk-mm-ss-SSSS-NNN.gr, so index 7 gives the suffix -007.gr.
                // RestoreTask selects files for deletion by that .gr ending.
                val path = getFilePath("$date-$id.gr")

                if (isCancelled) {
                    break // already aborted, stop NOW
                }

                canContinue = updateFreeSpace()

                if (canContinue && running) {
                    if (!TextUtils.isEmpty(date)) {
                        // The log line drops the dashes, so the date digits and the index run
                        // together, followed by the free space.
                        val log = date.replace("-", "")
                        postMessage(
                            "\n$log$id ${MainActivity.readableFileSize(freeSpace)}"
                        )
                    }
                    // A rise in free space raises the baseline, so progress is measured against
                    // the largest free space seen.
                    if (maxFreeSpace < freeSpace) {
                        maxFreeSpace = freeSpace
                    }
                    percent = when (maxFreeSpace > 0) {
                        // Integer arithmetic: with maxFreeSpace 10,000 and freeSpace 2,500, 2,500
                        // / 100 = 25 and percent is 75. Results outside 0..100 are not published.
                        true -> 100 - freeSpace / (maxFreeSpace / 100)
                        false -> 100
                    }
                    if (percent in 0..100) {
                        progress = percent.toShort()
                        showNotification(percentage = progress.toInt())
                        postMessage("")
                    }
                }

                if (isCancelled) {
                    break // aborted during update stage, stop NOW
                }

                // The index wraps from 126 to 0. A name that already exists is skipped below.
                fileIndex = (fileIndex + 1).toShort()
                if (fileIndex >= 127) {
                    fileIndex = 0
                }

                val curFile = File(path)
                if (!curFile.exists()) {
                    try {
                        fos = FileOutputStream(curFile)
                        // Each file holds exactly one buffer. A write error, such as the disk
                        // filling mid-write, closes the stream and ends the loop, after which
                        // onPostExecute starts deletion.
                        fos.write(allocateBuffer())
                    } catch (ignored: Throwable) {
                        try {
                            fos?.flush()
                            fos?.close()
                        } catch (ignored: Throwable) {
                        }
                        break
                    }
                    try {
                        fos?.flush()
                        fos?.close()
                    } catch (ignored: Throwable) {
                    }
                }
            }
            return 0L
        }

        private fun updateProgress(vararg values: Int?) {

        }

        /**
         * The result value is not used; deletion always follows a normal end of the fill.
         */
        private fun startRestore(result: Long) {
            showNotification(getString(R.string.restoring), indeterminate = true)
            RestoreTask().execute()
        }
    }

    /**
     * Deletion phase: removes the collected .gr files, reports completion, and returns status to
     * 0.
     */
    inner class RestoreTask : AsyncTask<Byte, Int, Long>() {

        override fun doInBackground(vararg params: Byte?): Long {
            return deleteFiles(*params)
        }

        override fun onProgressUpdate(vararg values: Int?) {
            updateProgress(*values)
        }

        override fun onPostExecute(result: Long?) {
            finishRestore(result ?: -1)
        }

        private fun deleteFiles(vararg args: Byte?): Long {
            this@MainService.status = 2
            progress = 0
            postMessage("")
            val pathList = arrayListOf<String>()
            val storageFiles = storageDir?.listFiles()
            if (storageFiles != null) {
                try {
                    for (file in storageFiles) {
                        if (file != null) {
                            val path = file.name
                            // The last three characters are compared ignoring case, so a name
                            // ending in .GR also matches. Names shorter than three characters are
                            // compared whole.
                            val extension = if (path.length < 3) path else path.substring(path.length - 3)
                            if (extension.equals(".gr", true)) {
                                pathList.add(path)
                            }
                        }
                    }
                } catch (ignored: Throwable) {
                }
            }
            // Names found in filesDir are collected too. Every collected name is later resolved
            // through getFilePath, against the SecureEraser directory of the current source type.
            val internalFiles = filesDir.listFiles()
            if (internalFiles != null) {
                try {
                    for (file in internalFiles) {
                        if (file != null) {
                            val path = file.name
                            val extension = if (path.length < 3) path else path.substring(path.length - 3)
                            if (extension.equals(".gr", true)) {
                                pathList.add(path)
                            }
                        }
                    }
                } catch (ignored: Throwable) {
                }
            }
            for (path in pathList) {
                try {
                    // After each successful delete, free space is re-read and a ". . " marker is
                    // posted. Failed deletes are skipped silently.
                    if (File(getFilePath(path)).delete()) {
                        updateFreeSpace()
                        postMessage(". . ")
                    }
                } catch (ignored: Throwable) {
                }
            }
            updateFreeSpace()
            return 0L
        }

        private fun updateProgress(vararg values: Int?) {

        }

        /**
         * Subscribers see status 3 in one event only. Status then returns to 0, so a new start
         * command passes the inequality check in onStartCommand. progress is not reset here.
         */
        private fun finishRestore(result: Long) {
            showNotification()
            this@MainService.status = 3
            postMessage("")
            this@MainService.status = 0
        }
    }

    /**
     * The buffer size is half of chunkSize times 1048576, clamped to 4194304..67108864 bytes.
     * chunkSize 1 gives 524288, which is raised to 4194304. chunkSize 10,000,000 exceeds Int,
     * toInt saturates to Int.MAX_VALUE, and half of that is lowered to 67108864.
     */
    private fun allocateBuffer(): ByteArray? {
        var chunkBytes = (chunkSize * 1048576F).toInt() / 2
        if (chunkBytes < 4194304) {
            chunkBytes = 4194304
        } else if (chunkBytes > 67108864) {
            chunkBytes = 67108864
        }
        var newBuffer: ByteArray? = null
        try {
            newBuffer = ByteArray(chunkBytes)
        } catch (ignored: Throwable) {
        }
        if (newBuffer == null || newBuffer.isEmpty()) {
            // On allocation failure, shrink the chunk so later calls ask for less, and fill the
            // smaller buffer allocated with the service instead, cleared of any earlier pattern.
            chunkSize = (chunkSize / 3) - 1
            newBuffer = fallbackBuffer.also { Arrays.fill(it, 0.toByte()) }
        }
        try {
            when (writeMethod) {
                // A new or cleared ByteArray is zero-filled, so this method writes zeros.
                1.toByte() -> {
                }
                0.toByte() -> {
                    try {
                        // writeMethod 0 uses SecureRandom bytes, falling back to java.util.Random
                        // if that throws. Any value other than 0 or 1 fills the buffer with 0xFF.
                        secureRandom?.nextBytes(newBuffer)
                    } catch (e: Throwable) {
                        random?.nextBytes(newBuffer)
                    }
                }
                else -> {
                    Arrays.fill(newBuffer, 0xFF.toByte())
                }
            }
        } catch (ignored: Throwable) {
            // If filling throws, fallbackBuffer is returned with whatever contents it already
            // holds.
            chunkSize = (chunkSize / 3) - 1
            return fallbackBuffer
        }
        return newBuffer
    }

    /**
     * A positive percentage replaces any text with "N%" and sets a determinate bar. indeterminate
     * then overrides the bar. Calling showNotification() with no arguments therefore gives a bare
     * notification with no text or progress.
     */
    private fun buildNotification (
        text: String? = "",
        percentage: Int? = -1,
        indeterminate: Boolean? = false
    ): Notification {
        val notificationIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE)
        val builder = NotificationCompat.Builder(this, "SecureEraser")
            .setOngoing(true)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.app_name))
            .setOnlyAlertOnce(true)
            .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
            .setColorized(false)
            .setPriority(Notification.PRIORITY_MIN)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        builder.setCategory(Notification.CATEGORY_SERVICE)

        if (!text.isNullOrBlank()) {
            builder.setContentText(text)
        }
        if ((percentage ?: -1) > 0) {
            builder.setContentText("${percentage}%")
            builder.setProgress(100, percentage!!, false)
        }
        if (indeterminate == true) {
            builder.setProgress(100, 0, true)
        }
        return builder.build()
    }

    private fun showNotification (
        text: String? = "",
        percentage: Int? = -1,
        indeterminate: Boolean? = false
    ) {
        val notification = buildNotification(text, percentage, indeterminate)
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?)?.notify(1, notification)
    }

    /**
     * Multiplies block size by available blocks. If StatFs throws, the result is 0, which ends
     * filling, and basePath is reset through initBasePath.
     */
    private fun getAvailableBytes(dir: File?): Long {
        var bytesAvailable: Long = 0L
        try {
            val stats = StatFs(dir?.path)
            bytesAvailable = stats.blockSizeLong * stats.availableBlocksLong
        } catch (ignored: Throwable) {
            initBasePath()
        }
        return bytesAvailable
    }

    /**
     * Examples: 7 gives "007", 42 gives "042", and 126 gives "126".
     */
    private fun padNumber(numero: Long): String {
        return if (numero < 10) {
            "00$numero"
        } else if (numero < 100) {
            "0$numero"
        } else {
            numero.toString()
        }
    }

    /**
     * Uses filesDir when there is no external app directory, and otherwise the external storage
     * root. Both values end with a separator, as resolvePath requires.
     */
    private fun initBasePath() {
        val isPrivate = (getExternalFilesDir(null) == null)
        basePath = if (isPrivate) {
            "$filesDir${File.separator}"
        } else {
            "${Environment.getExternalStorageDirectory().absolutePath}${File.separator}"
        }
    }

    /**
     * Source 0, or the absence of an external app directory, uses filesDir. Source 1 uses the
     * external app directory for the data directory's path, falling back to filesDir. Any other
     * value goes through resolvePath with the command's basePath.
     */
    private fun getFilePath(path: String): String {
        return when {
            sourceType == 0.toByte() || getExternalFilesDir(null) == null -> {
                "$filesDir${File.separator}SecureEraser${File.separator}${path}"
            }
            sourceType == 1.toByte() -> {
                var basePath = ""
                try {
                    val androidDir = getExternalFilesDir(Environment.getDataDirectory().absolutePath)
                    basePath = if (androidDir != null) {
                        androidDir.absolutePath ?: "$filesDir"
                    } else "$filesDir"
                } catch (ignored: Throwable) {
                    basePath = "$filesDir"
                }
                "$basePath${File.separator}SecureEraser${File.separator}${path}"
            }
            else -> resolvePath(path)
        }
    }

    private fun resolvePath(path: String): String {
        var basePath = this.basePath
        if (!TextUtils.isEmpty(basePath)) {
            // Both slash kinds become the platform separator. basePath is joined directly to
            // SecureEraser, so it needs a trailing separator. An empty basePath returns path
            // unchanged, which File treats as relative.
            basePath = basePath.replace("""\""", File.separator).replace("""/""", File.separator)
            return "${basePath}SecureEraser${File.separator}${path}"
        }
        return path
    }

    /**
     * Captures status, progress and statusText as they are at call time. An empty log marks a
     * state-only update.
     */
    private fun postMessage(log: String) {
        EventBus.getDefault()
            .post(MessageEvent(status, log, progress, statusText))
    }

    /**
     * Hands in-process bound clients the service instance itself, so they can read status and
     * progress.
     */
    inner class LocalBinder : Binder() {
        fun getService(): MainService = this@MainService
    }

    private val binder = LocalBinder()

}
