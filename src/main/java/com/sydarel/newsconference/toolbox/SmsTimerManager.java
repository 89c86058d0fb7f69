/*
 * Keeps one countdown per phone number, counting down from 180 once a second on the Looper of the
 * thread that created the handler. newTimerHandler finds or creates the TimerHandler for that
 * number in a static map and rebinds the listener, so a later caller with the same number picks up
 * the current count. startTimer resets the counter and posts the first tick. Each tick calls next
 * while the count is above zero and calls stopTimer once it reaches zero, which reports onFinish.
 */
package com.sydarel.newsconference.toolbox;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SmsTimerManager {

    private static final int                       MAX_TIME      = 180;
    /**
     * Entries are only ever added, so each number keeps the same handler for the life of the
     * process. Its listener is whichever one was bound last.
     */
    private static final ConcurrentMap<String, TimerHandler> TIMER_HANDLER = new ConcurrentHashMap<String, TimerHandler>();


    public static TimerHandler newTimerHandler(String phoneNum, OnTimerChangedListener listener) {
        return newTimerHandler(phoneNum, MAX_TIME, listener);
    }

    private static TimerHandler newTimerHandler(String phoneNum, int maxTime, OnTimerChangedListener listener) {
        TimerHandler handler = TIMER_HANDLER.get(phoneNum);
        if (handler == null) {
            handler = new TimerHandler(maxTime);
            TIMER_HANDLER.put(phoneNum, handler);
        }
        // The previous listener is replaced on every call, so only the newest caller receives
        // onChanged and onFinish.
        handler.setOnTimerChangedListener(listener);
        return handler;
    }

    /**
     * Handler subclass built with the no-argument constructor, so its messages run on the Looper
     * of the thread that constructed it.
     */
    public static class TimerHandler extends Handler {
        private OnTimerChangedListener mListener;
        private AtomicInteger          mCounter;
        private boolean                isRunning;
        private int                    mMaxTime;

        private TimerHandler(int maxTime) {
            this.mMaxTime = maxTime;
            this.mCounter = new AtomicInteger(mMaxTime);
        }

        @Override
        public void handleMessage(Message msg) {
            int time = mCounter.get();
            // Trace: startTimer reports 180. Ticks then report 179 down to 0, and the tick after
            // that finds 0 and calls stopTimer. That gives 181 onChanged calls and an onFinish
            // about 181 seconds after the start.
            if (time > 0) {
                next();
            } else {
                stopTimer();
            }
        }

        private void setOnTimerChangedListener(OnTimerChangedListener listener) {
            this.mListener = listener;
        }

        public boolean isRunning() {
            return isRunning;
        }

        /** Drops a pending tick first, so a restart leaves one countdown. */
        public void startTimer() {
            removeMessages(0);
            isRunning = true;
            mCounter.set(mMaxTime);
            int time = mCounter.get();
            if (mListener != null) {
                mListener.onChanged(time);
            }
            // Every tick uses message code 0, which is why removeMessages(0) in startTimer and
            // stopTimer cancels any pending tick.
            sendEmptyMessageDelayed(0, 1000);
        }

        private void next() {
            isRunning = true;
            // The counter is decremented before the listener is called, so the first value
            // reported after a restart is one less than mMaxTime.
            int time = mCounter.decrementAndGet();
            if (mListener != null) {
                mListener.onChanged(time);
            }
            sendEmptyMessageDelayed(0, 1000);
        }

        public void stopTimer() {
            // Removing the pending tick ends the chain, because each tick posts only the next one.
            removeMessages(0);
            isRunning = false;
            mCounter.set(0);
            if (mListener != null) {
                // onFinish fires on every call, including a direct call while the timer is not
                // running.
                mListener.onFinish();
            }
        }
    }

    /**
     * Callbacks run on the handler's thread: onChanged receives the seconds left, and onFinish
     * fires once per stopTimer call.
     */
    public interface OnTimerChangedListener {
        void onChanged(int time);

        void onFinish();
    }

}
