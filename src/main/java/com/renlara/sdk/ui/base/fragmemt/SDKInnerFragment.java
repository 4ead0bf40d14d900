package com.renlara.sdk.ui.base.fragmemt;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.renlara.sdk.ui.base.SDKFragmentDialogContent;

/**
 * A fragment with its own stack of child pages (children get this as their innerFragment). Its
 * title is the top child's; subclasses open the first child in onCreate with clearTaskAndProcess.
 */
public abstract class SDKInnerFragment extends SDKFragment {
    private final FragmentTask task = new FragmentTask();

    public SDKInnerFragment(SDKFragmentDialogContent content) {
        super(content);
    }

    /**
     * @return the child page for index, or null
     */
    protected abstract SDKFragment createFragment(int index);

    @Override
    public View onCreateView(LayoutInflater inflater) {
        FrameLayout container = new FrameLayout(getContext());
        task.setContainer(container);
        return container;
    }

    public int getTaskSize() {
        return task.size();
    }

    @Override
    public String getTitle() {
        SDKFragment current = task.current();
        return current == null ? null : current.getTitle();
    }

    public void clearTaskAndProcess(int index) {
        task.clear();
        processFragment(index);
    }

    /**
     * Shows child index on top of the current child.
     */
    public void processFragment(int index) {
        if (task.push(index, createFragment(index))) {
            getContent().changeTitleName(getTitle());
        }
    }

    /**
     * Goes back one child; with a single child left, goes back in the content's stack.
     */
    @Override
    public void backFragment() {
        if (task.back()) {
            getContent().changeTitleName(getTitle());
        } else {
            super.backFragment();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        SDKFragment current = task.current();
        if (current != null) {
            current.onRefresh();
        }
    }
}
