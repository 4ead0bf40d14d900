package com.mob.secverify.ui.component;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Stand-in for MobTech SecVerify's page adapter, which is not served. A subclass (set with
 * SecVerify.setAdapterClass) is created by the authorisation page, given its views, and follows the
 * page's lifecycle.
 */
public class LoginAdapter {

    private Activity activity;
    private ViewGroup containerView;
    private String operatorName;
    private View titlelayout;
    private View bodyView;
    private TextView securityPhoneText;
    private View loginBtn;
    private CheckBox agreementCheckbox;
    private View switchAccText;

    /** Called by the authorisation page before onCreate. */
    public final void attach(Activity activity, ViewGroup containerView, String operatorName, View titlelayout,
                             View bodyView, TextView securityPhoneText, View loginBtn, CheckBox agreementCheckbox,
                             View switchAccText) {
        this.activity = activity;
        this.containerView = containerView;
        this.operatorName = operatorName;
        this.titlelayout = titlelayout;
        this.bodyView = bodyView;
        this.securityPhoneText = securityPhoneText;
        this.loginBtn = loginBtn;
        this.agreementCheckbox = agreementCheckbox;
        this.switchAccText = switchAccText;
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public Activity getActivity() {
        return activity;
    }

    /** The page's root: holds the title bar and the body. */
    public ViewGroup getContainerView() {
        return containerView;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public View getTitlelayout() {
        return titlelayout;
    }

    public View getBodyView() {
        return bodyView;
    }

    /** The masked number, e.g. 138****5678. */
    public TextView getSecurityPhoneText() {
        return securityPhoneText;
    }

    public View getLoginBtn() {
        return loginBtn;
    }

    public CheckBox getAgreementCheckbox() {
        return agreementCheckbox;
    }

    public View getSwitchAccText() {
        return switchAccText;
    }
}
