/*
 * Callback contract for a component that can start adding a contact on request.
 */
package com.ixdator.yellochat.ui.helper;

public interface ContactAdder {
    void addContact();
}
