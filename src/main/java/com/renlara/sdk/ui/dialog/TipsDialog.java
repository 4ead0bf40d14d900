/*
 * Shows a dialog with a title, a message and optional cancel and confirm buttons, all configured
 * through TipsDialogBuilder, whose fields initView reads once the dialog is created. Each button
 * first dismisses the dialog and then calls its listener if one was given. With a positive show
 * time, the confirm button instead shows a countdown that ticks once per second, driven by the
 * nested TimerTask helper, and reaching zero acts like a confirm tap. The countdown's Timer and
 * remaining count are static, so only one countdown runs at a time, and onStop cancels it.
 */
package com.renlara.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renlara.sdk.common.utils_base.utils.LogUtils;
import com.renlara.sdk.common.utils_ui.ResourceIdUtils;
import com.renlara.sdk.common.utils_ui.ResourceUtil;
import com.renlara.sdk.utils.OnMultiTouchListener;
import com.renlara.sdk.utils.Util;

import java.util.Timer;

/**
 * Tips dialog.
 */
public class TipsDialog extends Dialog {
    private final Context context;
    private final TipsDialogBuilder builder;
    private final int type;
    /**
     * These select the layout: TYPE1 inflates cg_dialog_tips1, and any other value inflates
     * cg_dialog_tips.
     */
    public static int TYPE0 = 0, TYPE1 = 1;

    public TipsDialog(Context context, TipsDialogBuilder builder) {
        this(TYPE0, context, builder);
    }

    /**
     * The builder is kept by reference and read only in onCreate, which runs on the first show, so
     * builder changes made before that still take effect.
     */
    public TipsDialog(int type, Context context, TipsDialogBuilder builder) {
        super(context);
        this.type = type;
        this.context = context;
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // requestFeature must come before setContentView below, or the window throws; the
        // transparent background lets the layout draw its own shape.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(layoutInflater.inflate(ResourceUtil.getLayoutId(context, type == TYPE1 ? "cg_dialog_tips1" : "cg_dialog_tips"), null));
        initView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The countdown ends with the dialog, however it is closed.
        if (TimerTask.timer != null) TimerTask.timer.cancel();
    }

    private void initView() {
        // Title and message views are touched only when their text is non-empty per Util.isEmpty;
        // otherwise they keep the visibility the layout gives them.
        if (!Util.isEmpty(builder.title)) {
            TextView tv_title = findViewById(ResourceUtil.getId(context, "tv_title"));
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(builder.title);
        }
        if (!Util.isEmpty(builder.message)) {
            TextView tv_describe = findViewById(ResourceUtil.getId(context, "tv_describe"));
            tv_describe.setVisibility(View.VISIBLE);
            tv_describe.setText(builder.message);
        }
        View divide_line = findViewById(ResourceIdUtils.getId("divide_line"));
        // The divider between the buttons shows only when both labels are set; with one button or
        // none it is hidden.
        if (!Util.isEmpty(builder.cancelStr) && !Util.isEmpty(builder.confirmStr)) {
            divide_line.setVisibility(View.VISIBLE);
        } else {
            divide_line.setVisibility(View.GONE);
        }
        Button btn_cancel = findViewById(ResourceUtil.getId(context, "btn_cancel"));
        if (!Util.isEmpty(builder.cancelStr)) {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setText(builder.cancelStr);
            // The dismiss is requested before the listener runs, and a null listener still closes
            // the dialog.
            btn_cancel.setOnTouchListener(new OnMultiTouchListener() {
                @Override
                public void onTouchClick(View v) {
                    dismiss();
                    if (builder.cancelListener != null) {
                        builder.cancelListener.btnCancel();
                    }
                }
            });
        } else {
            btn_cancel.setVisibility(View.GONE);
        }

        Button btn_confirm = findViewById(ResourceUtil.getId(context, "btn_confirm"));
        if (!Util.isEmpty(builder.confirmStr)) {
            btn_confirm.setVisibility(View.VISIBLE);
            btn_confirm.setOnTouchListener(new OnMultiTouchListener() {
                @Override
                public void onTouchClick(View v) {
                    dismiss();
                    if (builder.confirmListener != null) {
                        builder.confirmListener.btnConfirm();
                    }
                }
            });
            // With a positive showTime the confirm label becomes the txt_i_known string plus the
            // seconds left, never confirmStr. Example with showTime 3: the ticks at 0 s and 1 s
            // show (2) and (1), and the tick at 2 s reaches 0 and calls onFinish, which dismisses
            // the dialog and fires the confirm listener just like a tap.
            if (builder.showTime > 0) {
                TimerTask.cutDownTimer(builder.showTime, btn_confirm, new TimerTask.TimerCut() {
                    @Override
                    public void onCut(int time) {
                        LogUtils.e(String.valueOf(time));
                        btn_confirm.setText(ResourceUtil.getString(context, "txt_i_known") + "(" + time + ")");
                    }

                    @Override
                    public void onFinish() {
                        dismiss();
                        if (builder.confirmListener != null) {
                            builder.confirmListener.btnConfirm();
                        }
                    }
                });
            } else {
                btn_confirm.setText(builder.confirmStr);
            }
        } else {
            btn_confirm.setVisibility(View.GONE);
        }
    }

    /**
     * The single Timer and the remaining count are static, so starting a countdown cancels
     * whichever one is already running, even one from another dialog.
     */
    static class TimerTask {
        private static Timer timer;
        private static int allTime;

        private TimerTask() {
        }

        /**
         * Counts down in one-second steps. The first tick fires at once and already decrements, so
         * callers first see cut_downtime − 1, and a start of 1 ends on that first tick. allTime is
         * changed only inside view.post, so it is read and written on the view's UI thread, not on
         * the timer thread.
         */
        public static void cutDownTimer(int cut_downtime, final View view, final TimerCut cut) {
            allTime = cut_downtime;
            if (timer != null) {
                timer.cancel();  // 将原来的任务移除
                timer = null;
            }
            timer = new Timer();
            // This is fully qualified because the enclosing class shadows the name
            // java.util.TimerTask.
            timer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            allTime--;
                            if (allTime == 0) {
                                timer.cancel();   // 将原任务从队列中移除
                                cut.onFinish();
                            } else {
                                cut.onCut(allTime);
                            }
                        }
                    });
                }
            }, 0L, 1000L);
        }

        /**
         * Both callbacks run on the UI thread through view.post: onCut gets the remaining seconds
         * on each nonzero tick, and onFinish runs once when the count reaches zero.
         */
        interface TimerCut {
            void onCut(int time);

            void onFinish();
        }
    }

    /**
     * Collects texts, listeners and the countdown length. A text that Util.isEmpty judges empty
     * hides its element. Each call to builder() or builder(int) creates a new dialog that shares
     * this same builder instance.
     */
    public static class TipsDialogBuilder {
        private final Context context;
        String title;
        String message;
        String cancelStr;
        DialogCancelListener cancelListener;
        String confirmStr;
        DialogConfirmListener confirmListener;
        /**
         * A value of 0 or less means no countdown; the default -1 keeps the confirm button static.
         */
        int showTime = -1;

        public TipsDialogBuilder setTitle(String value) {
            title = value;
            return this;
        }

        public TipsDialogBuilder setMessage(String value) {
            message = value;
            return this;
        }

        public TipsDialogBuilder setCancel(String text, DialogCancelListener click) {
            cancelStr = text;
            cancelListener = click;
            return this;
        }

        public TipsDialogBuilder setConfirm(String text, DialogConfirmListener click) {
            confirmStr = text;
            confirmListener = click;
            return this;
        }

        public TipsDialogBuilder setShowTime(int showTime) {
            this.showTime = showTime;
            return this;
        }

        public TipsDialogBuilder(Context context) {
            this.context = context;
        }

        public TipsDialog builder() {
            return new TipsDialog(context, this);
        }

        /**
         * type picks the layout through TYPE0/TYPE1; builder() uses TYPE0.
         */
        public TipsDialog builder(int type) {
            return new TipsDialog(type, context, this);
        }
    }

    public interface DialogCancelListener {
        /**
         * 取消回调
         */
        void btnCancel();
    }

    public interface DialogConfirmListener {
        /**
         * 确定回调
         */
        void btnConfirm();
    }
}
