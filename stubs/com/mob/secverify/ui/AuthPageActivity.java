/*
 * Answers at once with no carrier involved. The login button checks the terms box and
 * SecVerify.checkSupport, then calls tokenCallback with a token made on the device, where the real
 * page obtains one from the carrier's service. Back and the title-bar "返回" both cancel through the
 * same callback.
 */
package com.mob.secverify.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mob.MobSDK;
import com.mob.secverify.GetTokenCallback;
import com.mob.secverify.SecVerify;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.ui.component.LoginAdapter;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for MobTech SecVerify's authorisation page, which is not served. A plain page built in code
 * (title bar, then a body with the masked number, the terms box, the login button and "other login"),
 * hosting the adapter set with SecVerify.setAdapterClass.
 */
public class AuthPageActivity extends Activity {

    /** The page on screen, null when none. */
    public static AuthPageActivity current;

    private GetTokenCallback callback;
    private LoginAdapter adapter;
    private boolean tokenSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MobSDK.getContext() == null) MobSDK.init(this);
        callback = SecVerify.tokenCallback;
        if (callback == null) {
            finish();
            return;
        }
        current = this;
        boolean land = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean full = land && SecVerify.landUiSettings != null ? SecVerify.landUiSettings.isFullScreen()
                : SecVerify.uiSettings != null && SecVerify.uiSettings.isFullScreen();
        if (full) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        int pad = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout title = new LinearLayout(this);
        title.setPadding(pad, pad, pad, pad);
        TextView back = new TextView(this);
        back.setText("返回");
        back.setOnClickListener(v -> cancel());
        TextView titleText = new TextView(this);
        titleText.setText("一键登录");
        titleText.setGravity(Gravity.CENTER);
        title.addView(back);
        title.addView(titleText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.setPadding(pad, pad, pad, pad);
        TextView phone = new TextView(this);
        phone.setText(mask(SecVerify.phoneNumber));
        phone.setTextSize(22);
        CheckBox agreement = new CheckBox(this);
        agreement.setText("同意认证服务条款");
        Button login = new Button(this);
        login.setText("一键登录");
        login.setOnClickListener(v -> login(agreement));
        TextView other = new TextView(this);
        other.setText("其他方式登录");
        other.setPadding(pad, pad, pad, pad);
        other.setOnClickListener(v -> {
            // Choosing another login leaves this page whatever autoFinishOAuthPage says.
            callback.onOtherLogin();
            finish();
        });
        body.addView(phone);
        body.addView(agreement);
        body.addView(login);
        body.addView(other);
        container.addView(title);
        container.addView(body);
        setContentView(container);

        try {
            adapter = SecVerify.adapterClass != null ? SecVerify.adapterClass.getDeclaredConstructor().newInstance()
                    : new LoginAdapter();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + SecVerify.adapterClass, e);
        }
        adapter.attach(this, container, SecVerify.operator, title, body, phone, login, agreement, other);
        adapter.onCreate();
    }

    private static String mask(String phone) {
        if (phone == null) return "";
        return phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    private void login(CheckBox agreement) {
        if (tokenSent) return;
        if (!agreement.isChecked()) {
            Toast.makeText(this, "请先阅读并同意认证服务条款", Toast.LENGTH_SHORT).show();
            return;
        }
        VerifyException e = SecVerify.checkSupport();
        if (e != null) {
            callback.onFailure(e);
        } else {
            tokenSent = true;
            // The token only wraps the set number in Base64 after "tk_"; a real token cannot be
            // decoded into the number.
            String token = "tk_" + Base64.encodeToString(SecVerify.phoneNumber.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            callback.onComplete(new VerifyResult(token, SecVerify.operator, UUID.randomUUID().toString()));
        }
        autoFinish();
    }

    private void cancel() {
        callback.onUserCanceled();
        autoFinish();
    }

    private void autoFinish() {
        if (SecVerify.autoFinish) finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) adapter.onResume();
    }

    @Override
    public void onBackPressed() {
        if (callback != null) cancel();
        else super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) adapter.onDestroy();
        if (current == this) current = null;
        super.onDestroy();
    }
}
