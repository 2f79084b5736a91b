/*
 * Counts down on the Looper of the thread that creates it, measuring time with elapsedRealtime so
 * that wall-clock changes do not shift it. start sets an end time and posts a message. The handler
 * then works out the time left, calls onTick once per interval and onFinish at the end,
 * rescheduling itself until then. cancel drops pending messages and reports the last remaining
 * time.
 */
package net.dravafen.papertrell.components.microapp;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CustomCountDownTimer 
{
    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mStopTimeInFuture;
    private              boolean mCancelled    = false;
    
    private long timeElapsed = 0;
    private String id;
    


    public CustomCountDownTimer(long millisInFuture, long countDownInterval,String id) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
        this.id = id;
    }

    /**
     * The value returned is the milliseconds left at the handler's last run, not the time elapsed.
     * It is 0 if no run has happened yet.
     */
    public final long cancel() {
        mHandler.removeMessages(MSG);
        mCancelled = true;
        return timeElapsed;
    }

    public final synchronized CustomCountDownTimer start() {
        // A zero or negative duration calls onFinish straight away, with no ticks.
        if (mMillisInFuture <= 0) {
            onFinish(id);
        } else {
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
            mCancelled = false;
        }
        return this;
    }

    
    public long getCurrentTick()
    {
    	return timeElapsed;
    }
    
    public abstract void onTick(long millisUntilFinished,String id);

    public abstract void onFinish(String id);

    private static final int MSG = 1;

    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() 
    {

        @Override
        public void handleMessage(Message msg) 
        {
            synchronized (CustomCountDownTimer.this) 
            {
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();                
                timeElapsed = millisLeft;

                // Reaching zero calls onFinish and posts nothing more, so the countdown ends here.
                if (millisLeft <= 0)
                {
                    onFinish(id);
                } 
                else if (millisLeft < mCountdownInterval) 
                {
                    // With less than one interval left, no tick fires. With a 1000 ms interval and
                    // 400 ms left, it waits 400 ms and then finishes.
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } 
                else 
                {
                    // Example: a 1000 ms interval with an onTick taking 250 ms gives a delay of
                    // 750. An onTick taking 2300 ms gives -1300, which the loop raises to 700.
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft,id);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += mCountdownInterval;

                    // This check lets a cancel made inside onTick stop the next tick from being
                    // scheduled.
                    if (!mCancelled)
                    {
                        sendMessageDelayed(obtainMessage(MSG), delay);
                    }
                }
            }
        }
    };
}
