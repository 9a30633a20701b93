package app.tasks;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import app.privovia.ActivityAttachable;

/**
 * Posted to the main thread by a waiting task: kind 1 hands the attached activity to the waiting
 * party.
 */
public final class AttachRunnable implements Runnable {
    public final ActivityAttachable attachable;
    public final Activity activity;
    public final int kind;

    public AttachRunnable(ActivityAttachable attachable, Activity activity, int kind) {
        this.attachable = attachable;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1)
            attachable.attachActivity((AppCompatActivity) activity);
    }
}
