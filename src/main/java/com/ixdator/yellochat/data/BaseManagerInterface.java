/*
 * An empty marker interface that most listener interfaces here extend as their common supertype.
 */
package com.ixdator.yellochat.data;

public interface BaseManagerInterface {
}
