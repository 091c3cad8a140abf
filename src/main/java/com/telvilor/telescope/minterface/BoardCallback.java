/*
 * Callback with a single setBoard method that takes an int type.
 */
package com.telvilor.telescope.minterface;

public interface BoardCallback {
    void setBoard(int type);
}
