/*
 * Turns touches into debounced clicks: subclasses get onTouchClick only for a release inside the
 * view at least INTERVAL ms after the last accepted one.
 */
package com.renlara.sdk.utils;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * 防重复点击：一次触摸（在控件内抬起）只触发一次 onTouchClick，500ms 内的再次点击忽略
 */
public abstract class OnMultiTouchListener implements View.OnTouchListener {
    private static final long INTERVAL = 500;
    private long lastClickTime = -1;

    public abstract void onTouchClick(View view);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            if (x >= 0 && y >= 0 && x <= v.getWidth() && y <= v.getHeight()) {
                long now = SystemClock.uptimeMillis();
                // A dropped tap leaves lastClickTime alone, so taps at 1000, 1400 and 1500 fire at
                // 1000 and 1500; -1 lets the first tap through.
                if (lastClickTime < 0 || now - lastClickTime >= INTERVAL) {
                    lastClickTime = now;
                    onTouchClick(v);
                }
            }
        }
        // Consuming every event, DOWN included, keeps the view's own click handling from running.
        return true;
    }
}
