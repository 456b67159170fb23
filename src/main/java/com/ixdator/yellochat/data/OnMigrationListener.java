/*
 * A single callback, onMigrate, that receives the previous version number as an int.
 */
package com.ixdator.yellochat.data;

public interface OnMigrationListener extends BaseManagerInterface {
    public void onMigrate(int oldVersion);
}
