/*
 * Java view of two Kotlin suspend functions: each takes a Continuation and returns either an
 * Outcome or the coroutine suspension marker.
 */
package app.session;

import kotlin.coroutines.Continuation;

public interface SuspendCallbacks {
    public Object handleFirst(FirstHandler handler, Continuation<? super Outcome> continuation);
    public Object handleSecond(SecondHandler handler, Continuation<? super Outcome> continuation);
}
