package com.mob;

/**
 * Stand-in for MobTech's operation callback, which is not served.
 */
public abstract class OperationCallback<T> {

    public abstract void onComplete(T result);

    public abstract void onFailure(Throwable t);
}
