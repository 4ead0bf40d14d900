package com.mob.secverify.datatype;

/**
 * Stand-in for MobTech SecVerify's UiSettings, which is not served. Only the options the SDK sets.
 */
public class UiSettings {

    private final boolean backgroundClickClose;
    private final boolean fullScreen;

    private UiSettings(Builder b) {
        backgroundClickClose = b.backgroundClickClose;
        fullScreen = b.fullScreen;
    }

    /** Tapping outside the page's content closes it as a cancel. */
    public boolean isBackgroundClickClose() {
        return backgroundClickClose;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public static class Builder {
        private boolean backgroundClickClose;
        private boolean fullScreen;

        public Builder setBackgroundClickClose(boolean close) {
            backgroundClickClose = close;
            return this;
        }

        public Builder setFullScreen(boolean full) {
            fullScreen = full;
            return this;
        }

        public UiSettings build() {
            return new UiSettings(this);
        }
    }
}
