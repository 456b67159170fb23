package com.ixdator.yellochat.data;

/**
 * Interface definition for managers called periodically by a timer.
 */
public interface OnTimerListener extends BaseManagerInterface {
    /**
     * Timer delay.
     */
    public final static int DELAY = 1 * 1000; // 1 second

    /**
     * Timer callback.
     */
    public void onTimer();
}
