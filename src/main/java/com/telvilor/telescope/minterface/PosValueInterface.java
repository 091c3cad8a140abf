/*
 * Callback with one method, setValue, that receives an int value.
 */
package com.telvilor.telescope.minterface;

public interface PosValueInterface {
    void setValue(int value);
}
