/*
 * Tallies the outcome of one round of probes against mSize URLs, marking success if any URL
 * answers and failure only when all of them fail.
 */
package com.dralarex.shadowsocks.netlive;

import com.tordevio.core.log.LogUtils;

import java.util.Locale;

public class LiveResult {
    private String mTag = "LiveResult";
    private int mSize;
    public boolean mIsSuccess;
    public int mFailTimes;
    public int mSuccessTimes;
    public boolean mStart;
    public boolean mIsSock;

    public LiveResult(String tag, int size, boolean isSock) {
        mTag = tag;
        mSize = size;
        mIsSock = isSock;
    }

    synchronized public void fail() {
        mFailTimes += 1;
        // With three URLs, two failures and one success still end the round as a success, since
        // only a third failure would clear the flag.
        if (mFailTimes == mSize) {
            mIsSuccess = false;
        }
        LogUtils.i(String.format(Locale.US, "tag : %s , check live fail , times = %d , size = %d", mTag, mFailTimes, mSize));
    }

    synchronized public void success() {
        mIsSuccess = true;
        mSuccessTimes += 1;
        LogUtils.i(String.format("tag : %s , check live success", mTag));
    }

    /**
     * mStart is cleared as well, so the direct fallback can be started again in the next round.
     */
    public void reset() {
        mIsSuccess = false;
        mFailTimes = 0;
        mSuccessTimes = 0;
        mStart = false;
    }

    public boolean isEnd() {
        return (mFailTimes + mSuccessTimes) == mSize;
    }

    public void start() {
        mStart = true;
    }
}
