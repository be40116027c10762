/*
 * Bitmap helpers: one shrinks the JPEG-encoded size by lowering quality, and the other writes a
 * PNG file and returns its path.
 */
package com.teltador.xingdyg.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    // 质量压缩到约 100KB 以内
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Quality drops by 10 on each pass. It stops once the size is 100 KB or less by integer
        // division, or at quality 10 even if still larger. The decoded result keeps the original
        // pixel dimensions.
        while (baos.size() / 1024 > 100 && options > 10) {
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        byte[] bytes = baos.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    // 保存为 dir/name.png，返回文件路径
    public static String savePhotoToSDCard(Bitmap bitmap, String dir, String name) {
        // The mkdirs result is ignored; a missing directory shows up as an IOException when the
        // stream opens.
        new File(dir).mkdirs();
        File file = new File(dir, name + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            // The partial file is deleted, and the path is returned either way.
            file.delete();
        }
        return file.getPath();
    }
}
