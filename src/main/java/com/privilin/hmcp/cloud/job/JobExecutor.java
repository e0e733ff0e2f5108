/*
 * Runs queued Runnables on one worker thread. addJob only enqueues, and startNextJob takes and
 * submits one job. The class never calls startNextJob itself, so the caller must call it again
 * after each job to advance the queue. isRunning stays true from the time a job is taken until the
 * queue is found empty or jobs are cancelled.
 */
package com.privilin.hmcp.cloud.job;

import com.privilin.hmcp.utils.LogUtils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class JobExecutor {
    private static final String TAG = JobExecutor.class.getSimpleName();
    private ExecutorService executorService;
    private Queue<Runnable> jobQueue;
    private volatile boolean isRunning; // 标记是否有任务正在运行
    private Future<?> currentFuture; // 当前正在执行的任务

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public JobExecutor() {
        // One thread means submitted jobs run one at a time, in submission order.
        executorService = Executors.newSingleThreadExecutor();
        jobQueue = new ConcurrentLinkedQueue<>(); // 线程安全的队列
        isRunning = false;
    }

    // 添加任务到队列（线程安全）
    public synchronized void addJob(Runnable job) {
        jobQueue.add(job);
    }

    // 从队列中取出并执行下一个任务
    public void startNextJob() {
        // An empty queue marks the executor idle.
        if(jobQueue.isEmpty()){
            isRunning = false;
            LogUtils.d(TAG, "jobQueue isEmpty");
            return;
        }
        isRunning = true;
        Runnable nextJob = jobQueue.poll();
        if (nextJob != null) {
            executeJob(nextJob);
        }
    }

    // 提交任务到线程池执行
    public void executeJob(Runnable job) {
        LogUtils.d(TAG, "jobQueue isEmpty");
        // This bypasses the queue and overwrites currentFuture, so only the latest job can be
        // cancelled.
        currentFuture = executorService.submit(job);
    }

    // 取消所有任务（线程安全）
    public synchronized void cancelAllJobs() {
        if (currentFuture != null) {
            // cancel(true) interrupts the worker thread; the job stops only if it reacts to that
            // interrupt.
            currentFuture.cancel(true); // 中断正在执行的任务
            currentFuture = null;
        }
        jobQueue.clear();
        isRunning = false;
    }

    public synchronized void shutdown() {
        cancelAllJobs();
        // After shutdownNow, any further executeJob call gets a RejectedExecutionException from
        // the executor.
        executorService.shutdownNow();
    }
}
