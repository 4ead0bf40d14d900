/*
 * Supplies images for Html.fromHtml text in a TextView. getDrawable returns an empty URLDrawable
 * placeholder at once. It fills that placeholder either right away from a base64 data URI, or
 * later from a download on a single background thread, and then resets the TextView's text so the
 * layout is redone with the image. Every image is stretched into one fixed box computed from the
 * screen width in the constructor.
 */
package com.renlara.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.TextView;

import com.renlara.sdk.common.utils_base.utils.LogUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class URLImageGetter implements Html.ImageGetter {
    /**
     * A single worker thread, so downloads run one at a time in request order.
     */
    ExecutorService pool = Executors.newSingleThreadExecutor(); // 单个异步线程
    TextView tv_image;
    Context context;
    private int mWidth;
    private int mHeight;

    public URLImageGetter(TextView tv, Context context) {
        tv_image = tv;
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth(); // 获取屏幕的宽度
        int pad_30 = 30; // padding 30像素 ,
        // Example: a 1080 px wide screen gives mWidth 1080 − 60 = 1020 and mHeight 1020 × 1753 /
        // 1240 = 1441 after integer division.
        mWidth = screenWidth - 2 * pad_30; // 显示的实际宽度
        mHeight = mWidth * 1753 / 1240; // 显示的实际高度
    }

    @Override
    public Drawable getDrawable(final String url) {
        // 创建一个URLDrawable对象（该对象继承自BitmapDrawable）用于返回。
        // 因为加载图片需要在子线程加载，但是返回Drawable需要在UI线程返回,以子线程返回后再通过调用TextView.invalidate()刷新。
        final URLDrawable urlDrawable = new URLDrawable();

        // Data URIs are decoded on the calling thread; any other URL is fetched on the pool.
        if (url.matches("data:image.*base64.*")) {
            // 如果图片url符合base64开头的正则表达式，根据base64加载图片
            String base64Data = url.replaceAll("data:image.*base64", "");
            byte[] imageBytes = Base64.decode(base64Data, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
            bitmapDrawable.setBounds(0, 0, mWidth, mHeight);

            urlDrawable.setDrawable(bitmapDrawable);
            urlDrawable.setBounds(0, 0, mWidth, mHeight);
            // Invalidating and setting the same text again makes the TextView lay out once more
            // with the placeholder's new bounds.
            tv_image.invalidate();
            tv_image.setText(tv_image.getText());

        } else {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("matl", ">>>>>>>>>>>>>线程名: " + Thread.currentThread().getName() + "  url: " + url);
                    try {
                        // 真是环境需要开启子线程
                        InputStream in = (InputStream) new URL(url).getContent();
                        final Drawable drawable = Drawable.createFromResourceStream(context.getResources(),
                                null, in, "src", null);
                        // The drawable and the bounds are applied on the UI thread through
                        // tv_image.post, because the TextView is laid out and redrawn there.
                        tv_image.post(new Runnable() {
                            @Override
                            public void run() {
                                // the stream may not decode to an image
                                if (drawable == null) {
                                    return;
                                }
                                drawable.setBounds(0, 0, mWidth, mHeight);
                                urlDrawable.setDrawable(drawable);
                                urlDrawable.setBounds(0, 0, mWidth, mHeight);
                                tv_image.invalidate();
                                tv_image.setText(tv_image.getText());
                            }
                        });
                        // Decoding has already finished before the post was queued, so the worker
                        // can close the stream right away.
                        in.close();
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return urlDrawable;
    }

    /**
     * The placeholder handed to the TextView draws the wrapped drawable once one is set, and draws
     * nothing before that.
     */
    public class URLDrawable extends BitmapDrawable {
        private Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        public void setDrawable(Drawable drawable2) {
            this.drawable = drawable2;
        }
    }
}
