/*
 * Callback that delivers an OCR result string through its method ocrString.
 */
package com.telvilor.telescope.minterface;

public interface OCRCallback {
    void ocrString(String result);
}
