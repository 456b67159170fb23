/*
 * Declares three fixed constants, always, normal and never, with no fields or methods.
 */
package com.ixdator.yellochat.data.roster;

public enum ShowOfflineMode {
    always,
    normal,
    never
}
