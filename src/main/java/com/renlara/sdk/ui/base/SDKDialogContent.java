package com.renlara.sdk.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * One SDK page: a Dialog (transparent, no title, closed only by the page itself) holding the
 * createView() layout. The Dialog is built on the first show(): initView() then onCreate(view).
 * The hosting activity, when it listens (SDKActivity), is told of every show and dismiss.
 */
public abstract class SDKDialogContent implements View.OnTouchListener {
    private final Activity activity;
    private Dialog dialog;
    private View contentView;
    /** The page this one jumped to: dismissing a page closes what it led to as well. */
    private SDKDialogContent next;

    public SDKDialogContent(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * @return the layout id of the page
     */
    protected abstract int createView();

    /**
     * Looks up the views; runs before onCreate.
     */
    protected abstract void initView();

    /**
     * @param view the inflated createView() layout
     */
    protected void onCreate(View view) {
    }

    /**
     * A tap (touch released) on a view that has this content as its touch listener.
     */
    public void onTouchClick(View view) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            onTouchClick(v);
        }
        return true;
    }

    public <T extends View> T findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    private void create() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setCanceledOnTouchOutside(false);
        // Back does not close a page either: every page has its own back/close action and result.
        dialog.setCancelable(false);
        if (activity instanceof DialogInterface.OnShowListener) {
            dialog.setOnShowListener((DialogInterface.OnShowListener) activity);
        }
        if (activity instanceof DialogInterface.OnDismissListener) {
            dialog.setOnDismissListener((DialogInterface.OnDismissListener) activity);
        }
        // Inflated against the dialog's content frame, so the root keeps its layout_width/height.
        ViewGroup frame = dialog.findViewById(android.R.id.content);
        contentView = LayoutInflater.from(activity).inflate(createView(), frame, false);
        dialog.setContentView(contentView, contentView.getLayoutParams());
        initView();
        onCreate(contentView);
    }

    public void show() {
        if (dialog == null) {
            create();
        }
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (next != null) {
            next.dismiss();
        }
    }

    /**
     * Shows next before dismissing this page, so the host never counts zero pages in between.
     */
    public void jumpToDialog(SDKDialogContent next) {
        next.show();
        dismiss();
        this.next = next;
    }
}
