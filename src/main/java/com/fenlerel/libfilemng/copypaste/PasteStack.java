/*
 * Tracks a depth-first walk through paste steps. push adds a step and computes its progress end
 * from runningTotal plus the node weight. pop folds the top step's flags and result into its
 * parent, then advances runningTotal to that step's end. pendingCheck is null after a push and
 * FALSE after a pop, and lastPopped records which of the two happened last.
 */
package com.fenlerel.libfilemng.copypaste;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/** Stack of paste steps; runningTotal is the progress weight reached so far. */
public final class PasteStack
{
    public final Uri sourceUri;
    public final List<Uri> sourceUris;
    public final boolean isCut;
    public final Uri targetUri;

    public String titleOverride;
    public String nameOverride;
    public @Nullable OverwriteType defaultOverwrite;

    public final ArrayList<PasteItem> steps = new ArrayList<>();

    public long runningTotal = 0;
    public boolean lastPopped;
    public Boolean pendingCheck;
    @Nullable
    public OverwriteType pendingOverwrite;

    public PasteStack(Uri sourceUri, List<Uri> sourceUris, boolean isCut, Uri targetUri)
    {
        this.sourceUri = sourceUri;
        this.sourceUris = sourceUris;
        this.isCut = isCut;
        this.targetUri = targetUri;
    }

    /**
     * Requires a non-empty stack, otherwise steps.get(-1) throws. The bottom step, at index 0, is
     * never re-marked active here.
     */
    public final void pop()
    {
        int stepSize = steps.size();
        int stepIndex = stepSize - 1;
        PasteItem step = steps.get(stepIndex);
        if (stepIndex > 0)
        {
            PasteItem res = steps.get(stepIndex - 1);
            res.subtreeFlag |= step.subtreeFlag;
            if (step.resultEntry != null && res.childEntries != null && step.addToParent)
                res.childEntries.add(step.resultEntry);
        }
        // Progress jumps to the popped step's precomputed end, so any skipped work still counts.
        // For example, runningTotal 10 and weight 5 give endProgress 15, and after the pop
        // runningTotal is 15.
        runningTotal = step.endProgress;
        steps.remove(stepIndex);
        pendingCheck = Boolean.FALSE;
        lastPopped = true;
        stepIndex--;
        if (stepIndex > 0)
            steps.get(stepIndex).active = true;
    }

    public final void push(PasteItem step)
    {
        step.active = true;
        int stepIndex = steps.size() - 1;
        if (stepIndex > 0)
            steps.get(stepIndex).active = false;
        // For example, with runningTotal 10 and a node weight of 5, this step ends at 15.
        step.endProgress = runningTotal + step.node.weight;
        steps.add(step);
        pendingCheck = null;
        lastPopped = false;
    }
}
