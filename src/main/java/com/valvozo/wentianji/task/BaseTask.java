/*
 * Runs a subclass's getData on a new background thread, then posts one message to a Handler on the
 * main looper, so handleDataInUIThread runs on the UI thread after getData returns. Subclasses
 * keep results in their own fields during getData and read them back in handleDataInUIThread. The
 * thread start followed by the message post is what orders these two steps.
 */
package com.valvozo.wentianji.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valvozo.wentianji.bean.BaseResult;

public abstract class BaseTask {

    protected boolean getDataSucceed = false;

    /**
     * Package-private, so callers reach it through each subclass's public entry method, which
     * fills in the request data first.
     */
    void execute() {
        NotUIThread notUIThread = new NotUIThread();
        notUIThread.start();
    }

    public abstract void getData();
    
    public abstract void handleDataInUIThread();
    
    private class NotUIThread extends Thread {
        
        @Override
        public void run() {
            getData();
            
            UIHandler uiHandler = new UIHandler(BaseTask.this);
            // obtainMessage() with no arguments gives what 0, the same code that removeMessages(0)
            // clears.
            uiHandler.removeMessages(0);
            uiHandler.sendMessage(uiHandler.obtainMessage());
        }
    }
    
    private static class UIHandler extends Handler {
        
        private BaseTask baseResultTask;

        public UIHandler(BaseTask baseResultTask) {
            super(Looper.getMainLooper());
            this.baseResultTask = baseResultTask;
        }

        @Override
        public void handleMessage(Message msg) {
            baseResultTask.handleDataInUIThread();
        }
    }
    
    /**
     * Gives a result with status STATUS_INNER_FALSE and the given text as its message.
     */
    public BaseResult getFailResult(String info) {
        BaseResult baseResult = new BaseResult();
        baseResult.setStatus(BaseResult.STATUS_INNER_FALSE);
        baseResult.setMessage(info);
        return baseResult;
    }
}
