/*
 * Starts tasks on AsyncTask's shared thread pool so several can run at once, falling back to plain
 * execute on older platforms.
 */
package com.bokecc.dance.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class TaskExecutor {
    @SuppressLint("NewApi")
    public static  <P, T extends AsyncTask<P, ?, ?>> void execute(T task, P... params){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            else
                task.execute(params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public static  <P, T extends AudioConverter> void execute(T task, P... params){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            else
                task.execute(params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
