package com.ixdator.yellochat.data;

/**
 * Interface definition for managers notified when the system is low on memory.
 */
public interface OnLowMemoryListener extends BaseManagerInterface {

  /**
   * Low memory callback.
   */
    public void onLowMemory();
}
