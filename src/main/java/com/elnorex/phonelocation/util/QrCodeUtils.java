/*
 * Encodes text as a QR code with ZXing, copies the module matrix into an ARGB bitmap and
 * optionally draws a logo over its centre.
 */
package com.elnorex.phonelocation.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QrCodeUtils {

    /**
     * Draws text as a black-on-white QR code of width x height pixels, with the logo (if any) in
     * the middle fifth. Null when the text is empty or cannot be encoded.
     */
    public static Bitmap createQrCode(String text, int width, int height, Bitmap logo) {
        // Non-positive sizes also return null before ZXing is called.
        if (TextUtils.isEmpty(text) || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin of one module keeps a narrow quiet zone, leaving more of the bitmap for the
        // code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // ZXing scales the code to the requested size, so the matrix can be read cell by cell
            // at width by height.
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major layout: pixel (x, y) sits at y*width+x, e.g. x=3, y=2 at width 100 is
                // index 203.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // The box starts at two fifths and spans one fifth of each side, so it is centred,
            // e.g. width 500 gives columns 200 to 300.
            int left = width * 2 / 5;
            int top = height * 2 / 5;
            // A null source rect draws the whole logo scaled into the box.
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + width / 5, top + height / 5), null);
        }
        return bitmap;
    }
}
