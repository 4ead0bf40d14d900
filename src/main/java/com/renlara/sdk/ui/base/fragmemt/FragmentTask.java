package com.renlara.sdk.ui.base.fragmemt;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of fragments shown one at a time in a container view; each entry keeps the index it was
 * created for. The top fragment's view is the only child of the container.
 */
public final class FragmentTask {
    private final List<SDKFragment> fragments = new ArrayList<>();
    private final List<Integer> indexes = new ArrayList<>();
    private ViewGroup container;

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public boolean hasContainer() {
        return container != null;
    }

    public int size() {
        return fragments.size();
    }

    public SDKFragment current() {
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /**
     * Builds the fragment's view, shows it on top and runs its onCreate. A null fragment is ignored.
     */
    public boolean push(int index, SDKFragment fragment) {
        if (fragment == null || container == null) {
            return false;
        }
        View view = fragment.onCreateView(LayoutInflater.from(container.getContext()));
        fragment.setContentView(view);
        fragments.add(fragment);
        indexes.add(index);
        attach(view);
        fragment.onCreate(view);
        return true;
    }

    /**
     * Drops the top fragment and shows (refreshes) the one below; false when only one is left.
     */
    public boolean back() {
        if (fragments.size() <= 1) {
            return false;
        }
        removeTop();
        showTop();
        return true;
    }

    /**
     * Drops every fragment above the lowest one created for index; false if there is none.
     */
    public boolean backTo(int index) {
        int position = indexes.indexOf(index);
        if (position < 0) {
            return false;
        }
        while (fragments.size() > position + 1) {
            removeTop();
        }
        showTop();
        return true;
    }

    public void clear() {
        fragments.clear();
        indexes.clear();
        if (container != null) {
            container.removeAllViews();
        }
    }

    private void removeTop() {
        fragments.remove(fragments.size() - 1);
        indexes.remove(indexes.size() - 1);
    }

    private void showTop() {
        SDKFragment top = current();
        attach(top.getContentView());
        top.onRefresh();
    }

    private void attach(View view) {
        container.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
