/*
 * Styles a policy tip string in a TextView. The whole text gets a base color, two phrases taken
 * from string resources become clickable links, and two more phrases are colored red. Both links
 * open the same agreement page, built by getProtocolsPath, in SDKActivity's web screen, each with
 * its own title. The Activity is held through a WeakReference, and showProtocolTip stops with a
 * log entry once it is gone.
 */
package com.renlara.sdk.utils;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renlara.sdk.common.utils_base.utils.LogUtils;
import com.renlara.sdk.common.utils_business.cache.BaseCache;
import com.renlara.sdk.common.utils_ui.ResourceIdUtils;
import com.renlara.sdk.common.utils_ui.ResourceUtil;
import com.renlara.sdk.config.StaticConfig;
import com.renlara.sdk.ui.DialogType;
import com.renlara.sdk.ui.activity.SDKActivity;
import com.renlara.sdk.ui.content.MessageType;
import com.renlara.sdk.ui.content.WebInfo;

import java.lang.ref.WeakReference;

public class TextViewShowHtmlUtil {
    private final TextView mTvHtmlView;
    private final WeakReference<Activity> mReference;
    private final int baseColor;
    private final int linkColor;
    private final int redColor;

    /**
     * The colors are resolved here from the Activity, so construction needs a live Activity even
     * though later calls tolerate its loss.
     */
    public TextViewShowHtmlUtil(Activity activity, TextView textView) {
        this.mReference = new WeakReference<>(activity);
        this.mTvHtmlView = textView;

        baseColor = ContextCompat.getColor(activity, ResourceIdUtils.getColorId("cg_color_title"));
        linkColor = ContextCompat.getColor(activity, ResourceIdUtils.getColorId("cg_color_agreement_privacy"));
        redColor = ContextCompat.getColor(activity, ResourceIdUtils.getColorId("cg_color_red"));
    }

    /**
     * Builds base + appId + /tiaokuan.html, where the base is the cached protocolUrl or the
     * built-in default. For a base B ending in a slash and an app id of 42, the result is B
     * followed by 42/tiaokuan.html.
     */
    private String getProtocolsPath() {
        Object protocolUrl = BaseCache.getInstance().get("protocolUrl", "https://protocol.example/agreement/");
        String url = protocolUrl.toString();
        String dataFormat = url + "%s/tiaokuan.html";
        return String.format(dataFormat, BaseCache.getInstance().getAppId());
    }

    public void showProtocolTip(String tipStr) {
        Activity context = mReference.get();
        if (context == null) {
            LogUtils.e("Activity is shutdown !!!");
            return;
        }
        SpannableString spannableString = new SpannableString(tipStr);
        // The base color covers the whole text first; the link and red color spans added later
        // over parts of it are applied after it, so their colors show on those parts.
        spannableString.setSpan(new ForegroundColorSpan(baseColor), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String policy_link1 = ResourceUtil.getString(context, "txt_policy_link1");
        // Only the first occurrence of each phrase is styled. Each phrase must occur in tipStr,
        // because a missing one gives indexOf -1 and a negative span start, which setSpan rejects
        // with an exception.
        int indexStart1 = tipStr.indexOf(policy_link1);
        int indexEnd1 = policy_link1.length() + indexStart1;
        // Both links get the same URL from getProtocolsPath; only the title passed to the web
        // screen differs.
        spannableString.setSpan(new MyURLSpan(context, getProtocolsPath(), ResourceUtil.getString(context, "txt_policy_link1_title"), linkColor), indexStart1, indexEnd1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(linkColor), indexStart1, indexEnd1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String policy_link2 = ResourceUtil.getString(context, "txt_policy_link2");
        int indexStart2 = tipStr.indexOf(policy_link2);
        int indexEnd2 = policy_link2.length() + indexStart2;
        spannableString.setSpan(new MyURLSpan(context, getProtocolsPath(), ResourceUtil.getString(context, "txt_policy_link2_title"), linkColor), indexStart2, indexEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(linkColor), indexStart2, indexEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String policy_redText1 = ResourceUtil.getString(context, "txt_policy_redText1");
        int redIndexStart1 = tipStr.indexOf(policy_redText1);
        int redIndexEnd1 = policy_redText1.length() + redIndexStart1;
        spannableString.setSpan(new ForegroundColorSpan(redColor), redIndexStart1, redIndexEnd1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String policy_redText2 = ResourceUtil.getString(context, "txt_policy_redText2");
        int redIndexStart2 = tipStr.indexOf(policy_redText2);
        int redIndexEnd2 = policy_redText2.length() + redIndexStart2;
        spannableString.setSpan(new ForegroundColorSpan(redColor), redIndexStart2, redIndexEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvHtmlView.setText(spannableString);
    }

    /**
     * A link span that opens its URL in SDKActivity's WEB dialog type and draws in the given
     * color.
     */
    public static class MyURLSpan extends ClickableSpan {
        private final String mUrl;
        private final Activity mContext;
        private final String title;
        private final int linkColor;

        public MyURLSpan(Activity context, String url, String mTitle, int color) {
            this.mContext = context;
            this.mUrl = url;
            this.title = mTitle;
            this.linkColor = color;
        }

        @Override
        public void onClick(View widget) {
            String url = mUrl;
            // On click, any URL that does not start with StaticConfig.HTTP or HTTPS is ignored.
            if (url.startsWith(StaticConfig.HTTP) || url.startsWith(StaticConfig.HTTPS)) {
                // runOnUiThread runs the block at once when already on the UI thread and posts it
                // otherwise, so the jump always happens on the UI thread.
                mContext.runOnUiThread(() -> {
                    DialogType dialogType = new DialogType(DialogType.UIType.WEB);
                    WebInfo webInfo = new WebInfo(url, title, MessageType.AGREEMENT);
                    dialogType.setWebInfo(webInfo);
                    SDKActivity.jump(mContext, dialogType);
                });
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(linkColor);
            ds.setUnderlineText(false);
        }
    }

}
