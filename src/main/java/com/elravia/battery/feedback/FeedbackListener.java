package com.elravia.battery.feedback;

/**
 * Receives the feedback result: 1 when the server accepted it, 0 otherwise.
 */
public interface FeedbackListener {
    /**
     * Called from FeedbackTask.run on whichever thread runs it, and not called when the task is
     * cancelled before or during the response read.
     */
    public void onResult(final int requestStatus);
}
