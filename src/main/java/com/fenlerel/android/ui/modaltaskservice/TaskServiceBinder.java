/*
 * Binder handed to clients of the task service. It exposes the PrivoViaService manager and two
 * maps: the task ids each listener watches, and the latest status per task id. registerListener
 * replays the stored status for a task before adding the id, so a listener that joins late starts
 * with current progress.
 */
package com.fenlerel.android.ui.modaltaskservice;

import android.os.Binder;

import app.privovia.PrivoViaService;
import app.privovia.TaskStatus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class TaskServiceBinder extends Binder {

    public PrivoViaService manager;
    public final HashMap<TaskProgressListener, Set<Integer>> listenersByTask = new HashMap<>();
    public final HashMap<Integer, TaskStatus> progressByTask = new HashMap<>();

    public TaskServiceBinder(PrivoViaService service) {
        manager = service;
    }

    public final void registerListener(TaskProgressListener listener, int taskId) {
        Set<Integer> tasks = listenersByTask.get(listener);
        if (tasks == null) {
            tasks = new HashSet<>();
            listenersByTask.put(listener, tasks);
        }
        // Nothing is replayed when no status has been stored for that id yet.
        TaskStatus last = progressByTask.get(taskId);
        if (last != null) {
            listener.onTaskProgress(taskId, last);
        }
        tasks.add(taskId);
    }

   /**
    * Callbacks that a progress screen implements to follow tasks through this binder.
    */
   public static interface TaskProgressListener {

        void onTaskStarted(int taskId);

        void onTaskClosed();

        void onTaskProgress(int taskId, TaskStatus status);

    }

}
