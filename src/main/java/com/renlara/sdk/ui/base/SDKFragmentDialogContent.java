package com.renlara.sdk.ui.base;

import android.app.Activity;
import android.view.ViewGroup;

import com.renlara.sdk.ui.base.fragmemt.FragmentTask;
import com.renlara.sdk.ui.base.fragmemt.SDKFragment;

/**
 * A page holding a stack of SDKFragments in the container view fragmentLayout(); the top one is
 * shown and its title is passed to changeTitleName.
 */
public abstract class SDKFragmentDialogContent extends SDKDialogContent {
    private final FragmentTask task = new FragmentTask();

    public SDKFragmentDialogContent(Activity activity) {
        super(activity);
    }

    /**
     * @return the id of the container view in the createView() layout
     */
    protected abstract int fragmentLayout();

    /**
     * @return the page for index, or null
     */
    protected abstract SDKFragment createFragment(int index);

    /**
     * Called with the top page's title whenever the top page changes.
     */
    public void changeTitleName(String titleName) {
    }

    private FragmentTask task() {
        if (!task.hasContainer()) {
            ViewGroup container = findViewById(fragmentLayout());
            task.setContainer(container);
        }
        return task;
    }

    public int getTaskSize() {
        return task.size();
    }

    public SDKFragment getCurrentFragment() {
        return task.current();
    }

    private void titleChanged() {
        SDKFragment current = task.current();
        if (current != null) {
            changeTitleName(current.getTitle());
        }
    }

    /**
     * Shows page index on top of the current one.
     */
    public void proceeFragment(int index) {
        if (task().push(index, createFragment(index))) {
            titleChanged();
        }
    }

    /**
     * Empties the stack, then shows page index.
     */
    public void clearTaskAndProcess(int index) {
        task().clear();
        proceeFragment(index);
    }

    /**
     * Goes back to the page created for index (refreshing it); a new one if the stack has none.
     */
    public void clearTaskAndBack(int index) {
        if (task().backTo(index)) {
            titleChanged();
        } else {
            clearTaskAndProcess(index);
        }
    }

    /**
     * Goes back one page; nothing when only one is left.
     */
    public void backFragment() {
        if (task().back()) {
            titleChanged();
        }
    }
}
