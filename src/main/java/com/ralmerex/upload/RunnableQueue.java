/*
 * Holds Runnables in FIFO order and, when run, executes them one at a time on the calling thread
 * until the queue is empty. enqueue and poll are synchronized, so other threads may add tasks
 * while run drains the queue.
 */
package com.ralmerex.upload;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class RunnableQueue implements Runnable{
    private List<Runnable> queue;

    public RunnableQueue() {
        this.queue = new ArrayList<>();
    }

    public synchronized void enqueue(@NonNull Runnable runnable){
        queue.add(runnable);
    }

    public synchronized Runnable poll(){
        if (!queue.isEmpty()){
            Runnable runnable = queue.get(0);
            queue.remove(0);
            return runnable;
        }
        return null;
    }

    @Override
    public void run() {
        // Each task runs outside the lock, so a task added before the last poll still runs in this
        // same pass.
        Runnable runnable = poll();
        while (runnable != null){
            runnable.run();
            runnable = poll();
        }
    }
}
