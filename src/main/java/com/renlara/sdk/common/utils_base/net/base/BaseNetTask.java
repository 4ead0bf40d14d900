/*
 * Base for the SDK's HTTP calls, run as an AsyncTask. A subclass gives the path and its
 * parameters, usually mergeMap plus its own, signed. onPreExecute shows the optional dialog on the
 * main thread; doInBackground drops null parameters, posts them as JSON, reads the reply and
 * checks its code, then parses data or the whole reply into the subclass's type argument. The
 * outcome is kept in fields and handed to the callback in onPostExecute, so the callback always
 * runs on the main thread and gets either onSuccess or onFailure once.
 */
package com.renlara.sdk.common.utils_base.net.base;

import android.app.Dialog;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qianqi.integrate.QianqiSDK;
import com.renlara.sdk.common.utils_base.utils.CryptogramUtil;
import com.renlara.sdk.common.utils_base.utils.DeviceUtil;
import com.renlara.sdk.common.utils_base.utils.LogUtils;
import com.renlara.sdk.common.utils_business.cache.BaseCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络任务基类：POST JSON 到 serverUrl + getUrl()，应答 {"code":200,"message":"","data":...}，
 * 结果在主线程回调；取消的任务不回调。
 */
public abstract class BaseNetTask<T> extends AsyncTask<Void, Void, Void> {
    /**
     * One shared instance; Gson can be used from several task threads at once.
     */
    private static final Gson GSON = new Gson();
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    private final Dialog dialog;
    private final IBaseCallBack<T> callBack;
    /**
     * Written on the background thread and read in onPostExecute; success stays false unless the
     * reply parsed with code 200, so every early return reports failure.
     */
    private boolean success;
    private int errorCode;
    private String errorMessage;
    private T result;

    public BaseNetTask(Dialog dialog, IBaseCallBack<T> callBack) {
        this.dialog = dialog;
        this.callBack = callBack;
    }

    /** 相对 serverUrl 的接口路径 */
    public abstract String getUrl();

    /** 请求参数（已签名） */
    public abstract Map<String, Object> getParams();

    /** true：整个应答解析为 T；false：只解析 data */
    public boolean isCustomResult() {
        return false;
    }

    /** 公共参数，任务自己的参数在其后放入并覆盖同名项 */
    protected Map<String, Object> mergeMap() {
        // Needs the context stored in BaseCache for deviceId and channelId; timestamp is in
        // milliseconds.
        BaseCache cache = BaseCache.getInstance();
        Map<String, Object> map = new HashMap<>();
        map.put("appId", cache.getAppId());
        map.put("packageId", cache.getPackageId());
        map.put("sdkVersion", cache.getSdkVersion());
        map.put("deviceId", DeviceUtil.getAndroidId(cache.getContext()));
        map.put("channelId", QianqiSDK.getData(cache.getContext()).getValue("channelId"));
        map.put("timestamp", System.currentTimeMillis());
        return map;
    }

    /** 签名：按 key 升序拼接 key=value（跳过 null），末尾加 &key=appKey，取小写 MD5，放入 "sign" */
    protected void sign(Map<String, Object> params) {
        // An old signature is removed so it is never signed itself and the map can be signed
        // again.
        params.remove("sign");
        List<String> keys = new ArrayList<>(params.keySet());
        // Keys sort in case-sensitive String order; {timestamp:5, appId:1001} with appKey K signs
        // "appId=1001&timestamp=5&key=K".
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            Object value = params.get(key);
            // Null values are skipped here and dropped again before sending, so the signed and the
            // sent parameters match.
            if (value == null) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(key).append('=').append(String.valueOf(value));
        }
        String appKey = BaseCache.getInstance().getAppKey();
        // A null appKey leaves nothing after "key=".
        sb.append("&key=").append(appKey == null ? "" : appKey);
        params.put("sign", CryptogramUtil.encryptMD5(sb.toString()));
    }

    @Override
    protected void onPreExecute() {
        // A failure to show is logged and the request still runs.
        if (dialog != null && !dialog.isShowing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        HttpURLConnection conn = null;
        String body;
        try {
            // LinkedHashMap keeps the getParams order in the JSON body.
            Map<String, Object> params = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : getParams().entrySet()) {
                if (e.getValue() != null) params.put(e.getKey(), e.getValue());
            }
            String json = GSON.toJson(params);
            // Plain concatenation, so serverUrl and getUrl must agree on the slash; a null
            // serverUrl gives a URL with no protocol, which fails with code 1.
            String url = BaseCache.getInstance().getServerUrl() + getUrl();
            LogUtils.d("request " + url + " " + json);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            // The body length is known, so it is sent with a fixed Content-Length.
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            int status = conn.getResponseCode();
            // Any HTTP status other than 200 fails with code 1, for example "HTTP 404".
            if (status != HttpURLConnection.HTTP_OK) {
                fail(1, "HTTP " + status);
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                body = read(in);
            }
            LogUtils.d("response " + url + " " + body);
        } catch (Exception e) {
            // Transport errors use code 1; a null exception message is sent as the text "null".
            fail(1, String.valueOf(e.getMessage()));
            return null;
        } finally {
            // Runs on every path once a connection was opened.
            if (conn != null) conn.disconnect();
        }
        // Kept apart from the transport block so malformed replies fail with code 0 instead of 1.
        try {
            JsonObject obj = JsonParser.parseString(body).getAsJsonObject();
            // A missing code field throws and ends up as a code 0 failure.
            int code = obj.get("code").getAsInt();
            JsonElement msg = obj.get("message");
            // A missing or JSON-null message becomes "".
            String message = msg == null || msg.isJsonNull() ? "" : msg.getAsString();
            // For example {"code":401,"message":"x"} reaches onFailure(401, "x").
            if (code != 200) {
                fail(code, message);
                return null;
            }
            // With isCustomResult false and no data field, Gson returns null and the task still
            // succeeds with a null result.
            result = GSON.fromJson(isCustomResult() ? obj : obj.get("data"), resultType());
            success = true;
        } catch (Exception e) {
            fail(0, String.valueOf(e.getMessage()));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // The dialog is closed before the callback, and also when there is no callback.
        dismissDialog();
        if (callBack == null) return;
        if (success) callBack.onSuccess(result);
        else callBack.onFailure(errorCode, errorMessage);
    }

    @Override
    protected void onCancelled() {
        // Closes the dialog so a cancelled task does not leave it showing.
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * Only records the error; success stays false, so onPostExecute reports it.
     */
    private void fail(int code, String message) {
        LogUtils.e("code：" + code + ",message:" + message);
        errorCode = code;
        errorMessage = message;
    }

    /** T：子类声明的泛型实参，无法确定时为 Object */
    private Type resultType() {
        Class<?> c = getClass();
        while (c.getSuperclass() != null && c.getSuperclass() != BaseNetTask.class) c = c.getSuperclass();
        Type type = c.getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            // A type variable or raw superclass falls back to Object, for which Gson builds maps,
            // lists, strings or numbers.
            if (arg instanceof Class || arg instanceof ParameterizedType) return arg;
        }
        return Object.class;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        // Decodes once after all reads, so UTF-8 characters split across 4096-byte chunks still
        // decode correctly.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
