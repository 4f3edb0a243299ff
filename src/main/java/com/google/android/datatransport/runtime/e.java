/*
 * Wraps a fixed transport context, name, encoding and transformer so that each scheduled event
 * becomes a SendRequest handed to the TransportInternal held in field e. send delegates to
 * schedule with a callback that does nothing with the exception, so callers of send get no error
 * report.
 */
package com.google.android.datatransport.runtime;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.Transport;
import com.google.android.datatransport.TransportScheduleCallback;

/** Implementation of {@link Transport} for event. */
public final class e implements Transport {

  public final TransportContext a;
  public final String b;
  public final Encoding c;
  public final TransportInternal e;
  public final Transformer d;

  public e(
      TransportContext a,
      String b,
      Encoding c,
      Transformer d,
      TransportInternal e) {
    this.a = a;
    this.b = b;
    this.c = c;
    this.d = d;
    this.e = e;
  }

  @Override
  public void schedule(Event event, TransportScheduleCallback callback) {
    // A new request is built on every call, pairing the per-call event with the four values fixed
    // at construction.
    SendRequest request =
        SendRequest.builder()
            .setTransportContext(a)
            .setEvent(event)
            .setTransportName(b)
            .setTransformer(d)
            .setEncoding(c)
            .build();
    e.send(request, callback);
  }

  @Override
  public void send(Event event) {
    schedule(event, exception -> c(exception));
  }

  public static void c(Exception exception) {
    // Errors from scheduling are ignored.
  }

  public TransportContext b() {
    return a;
  }
}
