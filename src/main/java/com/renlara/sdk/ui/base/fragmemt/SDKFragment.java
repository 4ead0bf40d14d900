package com.renlara.sdk.ui.base.fragmemt;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.renlara.sdk.ui.base.SDKFragmentDialogContent;

/**
 * A page inside an SDKFragmentDialogContent (not an Android Fragment). It lives in the content's
 * stack, or in the stack of innerFragment when it has one. Context and resources are the content's
 * activity, usable from construction on.
 */
public abstract class SDKFragment implements View.OnTouchListener {
    private final SDKFragmentDialogContent content;
    private final SDKInnerFragment innerFragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View contentView;

    public SDKFragment(SDKFragmentDialogContent content) {
        this(content, null);
    }

    public SDKFragment(SDKFragmentDialogContent content, SDKInnerFragment innerFragment) {
        this.content = content;
        this.innerFragment = innerFragment;
    }

    public SDKFragmentDialogContent getContent() {
        return content;
    }

    public SDKInnerFragment getInnerFragment() {
        return innerFragment;
    }

    public Context getContext() {
        return content.getActivity();
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public Handler getHandler() {
        return handler;
    }

    public View getContentView() {
        return contentView;
    }

    void setContentView(View contentView) {
        this.contentView = contentView;
    }

    /**
     * @return the title the hosting content shows for this page, null for none
     */
    public String getTitle() {
        return null;
    }

    /**
     * @return this page's view, inflated without a parent
     */
    public abstract View onCreateView(LayoutInflater inflater);

    /**
     * Runs once, after the view is shown in the container.
     */
    public void onCreate(View view) {
    }

    /**
     * Runs when this page becomes the top page again.
     */
    public void onRefresh() {
    }

    /**
     * A tap (touch released) on a view that has this fragment as its touch listener.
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

    /**
     * Shows the content's page index on top of this one.
     */
    public void proceeFragment(int index) {
        content.proceeFragment(index);
    }

    /**
     * Goes back one page in the content's stack.
     */
    public void backFragment() {
        content.backFragment();
    }

    /**
     * Shows innerFragment's page index on top of this one.
     */
    public void processInnerFragment(int index) {
        if (innerFragment != null) {
            innerFragment.processFragment(index);
        }
    }

    /**
     * Goes back one page in innerFragment's stack.
     */
    public void backInnerFragment() {
        if (innerFragment != null) {
            innerFragment.backFragment();
        }
    }
}
