/*
 * Subclasses supply doWork; execute hands a WorkerRunnable built around this task to zl0.a.g and
 * returns its Future, while setWorker stores a thread in the volatile worker field.
 */
package network;

import com.google.android.gms.internal.ads.zl0;

import java.util.concurrent.Future;

public abstract class DeferredTask {

    static void setWorker(DeferredTask task, Thread worker) {
        task.worker = worker;
    }

    private final Runnable runnable = new WorkerRunnable(this);
    private volatile Thread worker;

    public abstract void doWork();

    /**
     * @return the future of this task's submitted runnable
     */
    public Future execute() {
        return zl0.a.g(runnable);
    }
}
