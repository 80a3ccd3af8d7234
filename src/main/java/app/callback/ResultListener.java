/*
 * Single callback through which a Result is handed to its receiver.
 */
package app.callback;

import app.result.Result;

public interface ResultListener {
    void onResult(Result result);
}
