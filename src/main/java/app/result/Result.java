package app.result;

import android.content.Intent;

/**
 * Result handed back by a launched screen: its result code and the data it returned, if any.
 */
public final class Result {
    private final int resultCode;
    private final Intent data;

    public Result(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
