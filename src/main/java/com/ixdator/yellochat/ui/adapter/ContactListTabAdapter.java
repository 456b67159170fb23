/*
 * Declares an empty public class with no members of its own.
 */
package com.ixdator.yellochat.ui.adapter;

public class ContactListTabAdapter
{
}
