/*
 * A Binder that records which task ids each listener watches and keeps the latest SyncTask
 * progress per task id, so a listener registering for a task immediately receives any stored
 * progress.
 */
package com.fenlerel.android.ui.modaltaskservice;

import android.os.Binder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tasks.SyncTask;

public class PrivoViaBinder extends Binder {

    /**
     * Each listener maps to its set of task ids, so adding the same id twice leaves one entry.
     */
    public final Map<TaskListener, Set<Integer>> listenerTasks =
            new HashMap<TaskListener, Set<Integer>>();
    /**
     * With no entry for an id, addListener sends no progress.
     */
    public final Map<Integer, SyncTask> taskProgress =
            new HashMap<Integer, SyncTask>();
    public PrivoViaService service;

    public PrivoViaBinder(PrivoViaService service) {
        this.service = service;
    }

    public void addListener(TaskListener listener, int taskId) {
        Set<Integer> tasks = listenerTasks.get(listener);
        if (tasks == null) {
            tasks = new HashSet<Integer>();
            listenerTasks.put(listener, tasks);
        }

        // check current task progress
        final SyncTask task = taskProgress.get(taskId);
        // Stored progress is delivered synchronously, before the id joins the listener's set.
        if (task != null)
            listener.onTaskProgress(taskId, task);

        tasks.add(taskId);
    }

    public interface TaskListener {
        void onTaskStarted(int taskId);
        void onTaskProgress(int taskId, SyncTask progress);
        void onTaskFinished(int taskId);
    }
}
