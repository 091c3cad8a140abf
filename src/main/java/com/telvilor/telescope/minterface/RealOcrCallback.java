/*
 * Callback that passes a path string through its single method ocrPath.
 */
package com.telvilor.telescope.minterface;

public interface RealOcrCallback {
    void ocrPath(String path);
}
