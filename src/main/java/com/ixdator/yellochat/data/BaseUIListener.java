/*
 * An empty marker interface that the error callback interface extends as its supertype.
 */
package com.ixdator.yellochat.data;

public interface BaseUIListener {
}
