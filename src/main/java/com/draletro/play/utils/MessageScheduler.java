/*
 * Runs registered tasks repeatedly on one background HandlerThread, using each task's id as the
 * Message what code. obtainTask registers a ScheduledTask, and schedule posts its id at once. Each
 * handled message queues the next one delayMs later before running the task, so the task repeats
 * until cancel. The thread starts on first dispatch and quits when the last task is removed.
 */
package com.draletro.play.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageScheduler {
    private static MessageScheduler instance = new MessageScheduler();

    /**
     * Ids begin at 101 and only grow, so ids of cancelled tasks are not reused.
     */
    private static int lastId = 100;

    public static class ScheduledTask {

        private int id;

        private MessageScheduler owner;

        private Task task;

        private int delayMs;

        ScheduledTask(int id, MessageScheduler owner) {
            this.id = id;
            this.owner = owner;
        }

        private void execute() {
            if (task != null) {
                task.run();
            }
        }

        public void schedule(int delayMs, Task task) {
            this.delayMs = delayMs;
            this.task = task;
            this.owner.dispatch(id);
        }

        public void cancel() {
            this.owner.removeTask(id);
        }

    }


    private Map<Integer, ScheduledTask> tasks = new ConcurrentHashMap<>();

    private MessageScheduler() {
    }

    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int msgID = msg.what;
            ScheduledTask task = tasks.get(msgID);
            if (task != null) {
                synchronized (MessageScheduler.this) {
                    // Reposts only while the task is still registered and the message came from
                    // the current handler. A cancel made before this point therefore stops the
                    // cycle.
                    if (handler != null && handler == msg.getTarget() && tasks.containsKey(msgID)) {
                        handler.sendEmptyMessageDelayed(msgID, task.delayMs);
                    }
                }

                // Runs outside the lock after the next message is queued, so the period counts
                // from before this run; a task longer than delayMs is followed at once by the next
                // run.
                task.execute();
            }
            return true;
        }
    };
    private Handler handler;

    private synchronized ScheduledTask createTask() {
        lastId++;

        ScheduledTask task = new ScheduledTask(lastId, instance);
        tasks.put(lastId, task);
        return task;
    }

    private synchronized void dispatch(int id) {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("SchedulerEX");
            thread.start();
            handler = new Handler(thread.getLooper(), handlerCallback);
        }

        handler.sendEmptyMessage(id);
    }

    public static ScheduledTask obtainTask() {
        return instance.createTask();
    }


    private synchronized void removeTask(int id) {
        if (handler != null) {
            handler.removeMessages(id);
        }
        tasks.remove(id);
        // With no tasks left, the thread is ended and the handler cleared, so the next dispatch
        // builds a fresh thread.
        if (tasks.size() == 0) {
            if (handler != null) {
                handler.getLooper().quit();
                handler = null;
            }
        }
    }


    public interface Task {
        void run();
    }
}
