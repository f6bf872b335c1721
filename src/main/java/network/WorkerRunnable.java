package network;

/**
 * The runnable a DeferredTask submits: it records the thread it runs on as the task's worker, then
 * does the task's work.
 */
class WorkerRunnable implements Runnable {
    private final DeferredTask task;

    WorkerRunnable(DeferredTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DeferredTask.setWorker(task, Thread.currentThread());
        task.doWork();
    }
}
