/*
 * Wraps a Runnable; execute runs it on the calling thread and does nothing when the task is null.
 */
package com.lorvevia.ergedd.event;

public class TaskEvent {
    public Runnable task;

    public TaskEvent(Runnable task) {
        this.task = task;
    }

    public void execute() {
        if (task != null) {
            task.run();
        }
    }
}
