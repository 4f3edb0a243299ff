/*
 * Checks what reaches a recording TransportInternal when an event goes through schedule and
 * through send. Each call adds the request and callback it received to sent, and the tests read
 * the result from there.
 */
package com.google.android.datatransport.runtime

import com.google.android.datatransport.Encoding
import com.google.android.datatransport.Event
import com.google.android.datatransport.Transformer
import com.google.android.datatransport.TransportScheduleCallback
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class TransportETest {
    private val context = TransportContext.builder().setBackendName("backend").build()
    private val sent = mutableListOf<Pair<SendRequest, TransportScheduleCallback>>()

    /**
     * The transformer turns a String into its bytes, so the payload can be compared with
     * toByteArray.
     */
    private fun transport(sender: TransportInternal) =
        e(context, "events", Encoding.of("json"), Transformer<String, ByteArray> { it.toByteArray() }, sender)

    @Test
    fun scheduleHandsTheSenderOneRequestAndTheCallersCallback() {
        val callback = TransportScheduleCallback { }
        transport { request, passed -> sent += request to passed }.schedule(Event.ofData("payload"), callback)

        val (request, passed) = sent.single()
        assertSame(context, request.transportContext)
        assertEquals("events", request.transportName)
        assertEquals(Encoding.of("json"), request.encoding)
        assertArrayEquals("payload".toByteArray(), request.payload)
        assertSame(callback, passed)
    }

    @Test
    fun sendDropsAnErrorThatTheSenderReports() {
        // The sender reports failure through the callback it was given. The test expects the call
        // to return normally with exactly one request recorded.
        transport { request, callback ->
            sent += request to callback
            callback.onSchedule(IllegalStateException("not sent"))
        }.send(Event.ofData("payload"))
        assertEquals(1, sent.size)
    }
}
