/*
 * Lazily created singleton that renders text as a square QR bitmap with a logo drawn over its
 * centre. ZXing builds the module matrix, and each module is copied into one pixel colour.
 */
package com.teltador.xingdyg.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRCodeUtils {
    private static QRCodeUtils instance;

    public static QRCodeUtils getInstance() {
        if (instance == null) {
            instance = new QRCodeUtils();
        }
        return instance;
    }

    // 生成 size*size 的二维码，中间画 logo(约 1/5 大小)
    public Bitmap createQRCodeWithLogo(String text, int size, Bitmap logo, int color, int background) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Level H lets readers recover about 30% damaged modules, which covers the logo's 1/25 of
        // the area.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // Leaves a narrow one-module border around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            // Returns null when encoding fails, for example when the text is too long for the
            // chosen level.
            return null;
        }
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Rows are stored in order at index y*size+x. Set modules get color and the rest
                // get background.
                pixels[y * size + x] = matrix.get(x, y) ? color : background;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        int logoSize = size / 5;
        // For example, with size 500 the logo is a 100px square from 200 to 300 on both axes.
        int left = (size - logoSize) / 2;
        // A null source rect scales the whole logo into the target square; logo must not be null.
        new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, left, left + logoSize, left + logoSize), null);
        return bitmap;
    }
}
