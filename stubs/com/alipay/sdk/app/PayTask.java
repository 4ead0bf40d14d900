package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the billing SDK's pay task, which cannot be had. No money moves: it answers
 * {@link #nextResultStatus} ("6001", not paid, unless a test sets "9000") and records every order string.
 */
public class PayTask {

    public static String nextResultStatus = "6001";
    public static final List<String> orderInfos = new ArrayList<>();

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        synchronized (orderInfos) {
            orderInfos.add(orderInfo);
        }
        String status = nextResultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", "9000".equals(status) ? "支付成功" : "6001".equals(status) ? "用户中途取消" : "支付未完成");
        result.put("result", "");
        return result;
    }
}
