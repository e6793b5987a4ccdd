/*
 * A named worker thread that takes Runnables from a shared queue one at a time and runs them in
 * order. It naps up to 10 ms whenever the queue is empty, and it ends once the shared flag is set
 * or the thread is interrupted.
 */
package app.runtime;

import android.content.Context;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs, in order, the Runnables a caller puts on the queue, until the flag is set.
 */
public final class ContextWorker extends Thread {
    public final Context context;
    public final RuntimeManager manager;
    public final LinkedList queue;
    public final AtomicBoolean stopped;

    public ContextWorker(Context context, RuntimeManager manager, LinkedList queue, AtomicBoolean stopped) {
        super("ContextWorker");
        this.context = context;
        this.manager = manager;
        this.queue = queue;
        this.stopped = stopped;
    }

    @Override
    public void run() {
        while (!stopped.get()) {
            Runnable work;
            synchronized (queue) {
                work = (Runnable) queue.poll();
                if (work == null) {
                    try {
                        // The wait releases the queue's lock, so producers can add work, and a
                        // notify on the queue wakes the thread early.
                        queue.wait(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
            }
            // Runs outside the lock, so producers can enqueue meanwhile; an exception thrown by
            // the work ends the thread.
            work.run();
        }
    }
}
