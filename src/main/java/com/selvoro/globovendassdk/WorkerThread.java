/*
 * Runs posted Runnables one at a time on this thread's own looper; the handler exists only once
 * the looper is ready, through onLooperPrepared after start or prepareHandler, so postTask must
 * come after that.
 */
package com.selvoro.globovendassdk;

import android.os.Handler;
import android.os.HandlerThread;

class WorkerThread extends HandlerThread {
    private Handler mWorkerHandler;

    public WorkerThread(String name) {
        super(name);
    }

    public void postTask(Runnable task){
        mWorkerHandler.post(task);
    }

    @Override
    protected void onLooperPrepared() {
        mWorkerHandler = new Handler(getLooper());
    }

    public void prepareHandler(){
        mWorkerHandler = new Handler(getLooper());
    }

    public Handler getHandler(){
        return mWorkerHandler;
    }
}
