/*
 * Writes a bitmap to dir/name in the given format and quality, creating the folder first. It can
 * recycle the bitmap afterwards.
 */
package com.telvilor.telescope.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    /**
     * 保存图片到 dir/name,返回是否成功;recycle 为 true 时写完回收 bitmap
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String dir, String name,
                                     Bitmap.CompressFormat format, int quality, boolean recycle) {
        boolean success = false;
        File folder = new File(dir);
        // The result of mkdirs is ignored. If the folder cannot be made, opening the stream
        // throws, and the IOException path returns false.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            success = bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (recycle) {
            // Recycling happens even when the write failed, so callers that pass true must not use
            // the bitmap afterwards.
            bitmap.recycle();
        }
        return success;
    }
}
