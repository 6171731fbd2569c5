/*
 * Two bitmap helpers that share no state: one writes a bitmap as a PNG file into a directory on
 * external storage and returns the file path; the other crops a bitmap to a square and masks it to
 * a circle on a transparent background.
 */
package com.gardelin.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * 将Bitmap保存到本地。
     *
     * @param bmp
     * @param path
     * @param imgName
     * @return 图片路径
     */
    public static String saveBitmap(Bitmap bmp, String path, String imgName) {
        // Nothing is written unless external storage is mounted; in that case the method returns
        // null.
        String status = Environment.getExternalStorageState();
        String imgpath = null;
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(path);
            // Creates the whole directory chain so that the file can be opened inside it.
            if (!file.exists()) {
                file.mkdirs();
            }
            File imgFile = new File(path, imgName + ".png");
            FileOutputStream file_out = null;
            try {
                file_out = new FileOutputStream(imgFile);
                // The path is returned only when the bitmap is non-null and PNG compression
                // succeeds; PNG is lossless, so the quality value of 100 has no effect.
                if (bmp != null && bmp.compress(Bitmap.CompressFormat.PNG, 100, file_out)) {
                    imgpath = imgFile.getPath();
                    file_out.flush();

                }
            } catch (FileNotFoundException e) {
                // A failed open or write deletes the partial file and leaves the result null.
                imgFile.delete();
                e.printStackTrace();
            } catch (IOException e) {
                imgFile.delete();
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not writing succeeded.
                if (file_out != null) {
                    try {
                        file_out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return imgpath;
    }

    /**
     * 获取圆形头像
     *
     * @param bitmap
     * @param bmpUri
     * @return
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap, Uri bmpUri) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Radius is half the shorter side using integer division, so a 101-pixel side gives 50.
        float bitmapRadius = width <= height ? width / 2 : height / 2;

        float left = 0, top = 0, right = 0, bottom = 0, dst_left = 0, dst_top = 0, dst_right = 0, dst_bottom = 0;
        // Tall or square images keep their top square: for 100x200 the source rectangle is
        // (0,0,100,100) and the output is 100x100.
        if (width <= height) {
            left = 0;
            top = 0;
            right = width;
            bottom = width;

            height = width;

            // 下面一个参数是调整圆的位置，
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            // Wide images keep their horizontally centered square: for 200x100, left is 50, right
            // is 150, and the output becomes 100x100.
            left = (width - height) / 2;
            top = 0;
            right = width - left;
            bottom = height;

            width = height;

            // 下面一个参数是调整圆的位置，
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = height;
        }

        // 生成正方形的目标图片
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        new RectF(dst);
        paint.setAntiAlias(true);

        // Clears the output to transparent and draws an opaque filled circle; with SRC_IN the
        // bitmap is then drawn only where the circle's pixels are, so the corners stay
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        canvas.drawCircle(bitmapRadius, bitmapRadius, bitmapRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);

        return output;
    }

}
