package com.synomex.backgroundtask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * A named worker thread with its own Looper. Runnables posted to it run one after another, in
 * the order they were posted, on that thread. cleanupQueue drops the runnables still waiting.
 */
public class DispatchQueue extends Thread {

    private volatile Handler handler;
    private final CountDownLatch readyLatch = new CountDownLatch(1);

    public DispatchQueue(String threadName) {
        setName(threadName);
        start();
    }

    /**
     * Blocks until the thread's Looper is ready, then queues the runnable.
     */
    public void postRunnable(Runnable runnable) {
        postRunnable(runnable, 0);
    }

    /**
     * Runs the runnable on the queue's thread once the delay (ms) has passed.
     */
    public void postRunnable(Runnable runnable, long delay) {
        try {
            readyLatch.await();
            if (delay <= 0) {
                handler.post(runnable);
            } else {
                handler.postDelayed(runnable, delay);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void cleanupQueue() {
        try {
            readyLatch.await();
            handler.removeCallbacksAndMessages(null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler();
        readyLatch.countDown();
        Looper.loop();
    }
}
