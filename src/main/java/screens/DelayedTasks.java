package screens;

import com.badlogic.gdx.utils.Array;

/**
 * Runs each task once when its delay has passed, counted by the deltas given to update.
 */
public class DelayedTasks {
    private final Array<Task> tasks = new Array<>();
    private final Array<Task> due = new Array<>();
    private float time;

    private static class Task {
        float at;
        int id;
        Runnable runnable;
    }

    public void after(float delay, Runnable runnable) {
        schedule(delay, -1, runnable);
    }

    public void schedule(float delay, int id, Runnable runnable) {
        Task task = new Task();
        task.at = time + delay;
        task.id = id;
        task.runnable = runnable;
        tasks.add(task);
    }

    public void cancel(int id) {
        for (int i = tasks.size - 1; i >= 0; i--) {
            if (tasks.get(i).id == id) {
                tasks.removeIndex(i);
            }
        }
    }

    public void update(float delta) {
        time += delta;
        // Due tasks are taken out first, so tasks may schedule or cancel others while running.
        for (int i = tasks.size - 1; i >= 0; i--) {
            if (tasks.get(i).at <= time) {
                due.insert(0, tasks.removeIndex(i));
            }
        }
        for (int i = 0; i < due.size; i++) {
            due.get(i).runnable.run();
        }
        due.clear();
    }
}
