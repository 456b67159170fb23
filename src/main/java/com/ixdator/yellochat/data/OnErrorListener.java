package com.ixdator.yellochat.data;

/**
 * Error handling callback.
 */

interface OnErrorListener extends BaseUIListener {
    /**
     * Error occurred.
     *
     * @param errorCode	error code.
     */
    public void onError(int errorCode);
}
