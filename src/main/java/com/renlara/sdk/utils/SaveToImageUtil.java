/*
 * Renders account and password text onto a bundled background image and saves the result as a JPEG
 * gallery picture. saveToImage creates the file under a road7 folder in the storage path given by
 * FileUtils and fills it from drawBitmap. It then inserts the image into MediaStore, resolves that
 * entry back to a file path with getRealPathFromURI, and broadcasts a media scan for that path. It
 * returns true only when every step succeeds and the path resolves; getInstance hands out one
 * lazily created shared instance.
 */
package com.renlara.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.renlara.sdk.common.utils_base.utils.DateUtil;
import com.renlara.sdk.common.utils_base.utils.FileUtils;
import com.renlara.sdk.common.utils_base.utils.LogUtils;
import com.renlara.sdk.common.utils_ui.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveToImageUtil {
    private static SaveToImageUtil instance;

    /**
     * Creation and return both happen under the class lock, so concurrent first calls get the same
     * instance.
     */
    public static SaveToImageUtil getInstance() {
        synchronized (SaveToImageUtil.class) {
            if (instance == null) {
                synchronized (SaveToImageUtil.class) {
                    if (instance == null) {
                        instance = new SaveToImageUtil();
                    }
                }
            }
            return instance;
        }
    }

    private Bitmap drawBitmap(Context context, String account, String password) {
        Bitmap bitmap = null;
        // The background resource must be a bitmap drawable, or the cast throws; a missing
        // drawable returns null, which saveToImage treats as nothing to save.
        BitmapDrawable background = (BitmapDrawable) ContextCompat.getDrawable(context, ResourceUtil.getDrawableId(context, "cg_bg_pwd"));
        if (background == null) {
            return null;
        }
        Bitmap backgroundBitmap = background.getBitmap();
        int width = backgroundBitmap.getWidth();
        int height = backgroundBitmap.getHeight();
        LogUtils.e("width:" + width + "height:" + height);
        // The output copies the background's size and pixel config, so the text positions scale
        // with the image.
        bitmap = Bitmap.createBitmap(width, height, backgroundBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        // 第一张的图片
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        Paint paint = new Paint();
        // 字体颜色
        paint.setColor(Color.RED);
        // 去锯齿
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // 字体大小
        paint.setTextSize(60f);
        String tip1 = "请妥善保管您的账号密码";
        // x is the leftover width divided by 23, which gives a margin that shrinks as the text
        // grows: a width of 1080 and a 600 px line give 480 / 23 ≈ 20.9. y is a fixed fraction of
        // the height (280, 480 and 680 of 2520 for the three lines), so on a 2520 px tall image
        // the baselines land at exactly those values.
        canvas.drawText(tip1, (width - getFontlength(paint, tip1)) / 23f, height * 280 / 2520f, paint);
        // 账号
        canvas.drawText(account, (width - getFontlength(paint, account)) / 23f, height * 480 / 2520f, paint);
        // 密码
        canvas.drawText(password, (width - getFontlength(paint, password)) / 23f, height * 680 / 2520f, paint);

        canvas.save();
        canvas.restore();

        return bitmap;
    }

    private float getFontlength(Paint paint, String str) {
        return paint.measureText(str);
    }

    public boolean saveToImage(Context context, String account, String password) {
        boolean isFinish = false;

        String dirName = "road7";
        File appDir = new File(FileUtils.getStoragePath(context) + File.separator + dirName);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        FileOutputStream fos = null;
        Bitmap bm = null;
        try {
            // The name embeds the current time from DateUtil; if a file of that name already
            // exists, createNewFile leaves it and the stream below overwrites it.
            String fileName = "cacheImage-" + DateUtil.getCurrentTimeFormat()+ ".jpg";
            File file = new File(appDir, fileName);
            file.createNewFile();
            fos = new FileOutputStream(file);
            bm = drawBitmap(context, account, password);
            if (bm != null) {
                // 保存
                bm.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                fos.flush();
                fos.close();

                // 通知系统相册更新
                String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
                String realPathFromURI = getRealPathFromURI(Uri.parse(url), context);
                // The scan broadcast and the true result both depend on the store reporting a file
                // path for the new entry.
                if (!Util.isEmpty(realPathFromURI)) {
                    Uri contentUri = Uri.fromFile(new File(realPathFromURI));
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(contentUri);
                    context.sendBroadcast(intent);
                    isFinish = true;
                }
                // The bitmap is recycled on both the success and failure paths because nothing
                // uses it after compression.
                bm.recycle();
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            if (bm != null) {
                bm.recycle();
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtils.e(e.getMessage());
                }
            }
        }
        return isFinish;
    }

    /**
     * Reads the DATA column of the first row; a null cursor yields null, which saveToImage treats
     * as not finished.
     */
    private static String getRealPathFromURI(Uri contentUri, Context context) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (null != cursor) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
            cursor.close();
        }
        return res;
    }
}
