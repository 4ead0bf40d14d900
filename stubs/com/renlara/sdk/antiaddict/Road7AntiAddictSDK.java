package com.renlara.sdk.antiaddict;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renlara.sdk.antiaddict.bean.AntiAddictInfo;
import com.renlara.sdk.antiaddict.bean.AntiRoleInfo;
import com.renlara.sdk.antiaddict.bean.AntiUserInfo;
import com.renlara.sdk.antiaddict.bean.InitAntiParam;
import com.renlara.sdk.antiaddict.callback.AntiAddictCallback;
import com.renlara.sdk.antiaddict.callback.LoginCheckCallback;
import com.renlara.sdk.antiaddict.callback.PayCheckCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's anti-addiction SDK, which cannot be had: a small working replacement that
 * applies the rules for minors on the device clock and sends nothing anywhere.
 * <ul>
 * <li>Real name: a user whose synced age is -1 (or who was never synced) is not verified.</li>
 * <li>Play time: a minor (under 18) may play only on Friday, Saturday and Sunday from 20:00 to 21:00.</li>
 * <li>Payment (amounts in fen): refused under 8; 8-15: at most 50 元 a payment and 200 元 a month;
 * 16-17: 100 元 and 400 元. The month counts the payments this SDK allowed.</li>
 * </ul>
 * Every call is recorded in {@link #calls}.
 */
public class Road7AntiAddictSDK {

    public static final int CODE_NOT_VERIFIED = 1;
    public static final int CODE_PLAY_TIME = 2;
    public static final int CODE_PAY_AGE = 3;
    public static final int CODE_PAY_SINGLE = 4;
    public static final int CODE_PAY_MONTH = 5;
    public static final int CODE_PAY_AMOUNT = 6;

    public static final List<String> calls = new ArrayList<>();
    private static Road7AntiAddictSDK instance;

    private final Map<String, AntiUserInfo> users = new HashMap<>();
    /** "uid@yyyymm" → fen allowed in that month. */
    private final Map<String, Long> monthPaid = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InitAntiParam param;
    private AntiAddictCallback callback;

    public static synchronized Road7AntiAddictSDK getInstance() {
        if (instance == null) instance = new Road7AntiAddictSDK();
        return instance;
    }

    private void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
        if (param != null && param.isDebug()) Log.d("Road7AntiAddict", call);
    }

    public void initAntiSDK(Activity activity, InitAntiParam initAntiParam) {
        param = initAntiParam;
        record("initAntiSDK(" + initAntiParam.getConfig().getAppId() + "," + initAntiParam.getConfig().getPackageId() + ")");
    }

    public void setAntiAddictCallback(AntiAddictCallback antiAddictCallback) {
        callback = antiAddictCallback;
    }

    public synchronized void syncAntiUserInfo(AntiUserInfo info) {
        users.put(info.getUid(), info);
        record("syncAntiUserInfo(" + info + ")");
        int age = info.getAge();
        if (callback != null) callback.addictInfoUpdate(new AntiAddictInfo(info.getUid(), age, age >= 0, age >= 18));
    }

    public void syncAntiRoleInfo(AntiRoleInfo roleInfo) {
        record("syncAntiRoleInfo(" + roleInfo + ")");
    }

    public void syncAntiAddictStatus(String uid) {
        record("syncAntiAddictStatus(" + uid + ")");
    }

    private synchronized int age(String uid) {
        AntiUserInfo user = users.get(uid);
        return user == null ? -1 : user.getAge();
    }

    public boolean getRealNameState(String uid) {
        return age(uid) >= 0;
    }

    private static boolean inPlayHour(Calendar c) {
        int day = c.get(Calendar.DAY_OF_WEEK);
        boolean weekend = day == Calendar.FRIDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        return weekend && c.get(Calendar.HOUR_OF_DAY) == 20;
    }

    public void loginCheck(String uid, LoginCheckCallback cb) {
        record("loginCheck(" + uid + ")");
        int age = age(uid);
        if (age < 0) {
            cb.forbidLogin(CODE_NOT_VERIFIED, "根据国家相关规定，游戏用户需完成实名认证后才能进入游戏");
        } else if (age < 18 && !inPlayHour(Calendar.getInstance())) {
            cb.forbidLogin(CODE_PLAY_TIME, "根据国家相关规定，未成年人仅可在周五、周六、周日的20时至21时进入游戏");
        } else {
            cb.allowLogin();
        }
    }

    /** @param money the amount of this payment in fen (分), as a decimal string */
    public void payCheck(String uid, String money, PayCheckCallback cb) {
        record("payCheck(" + uid + "," + money + ")");
        long fen;
        try {
            fen = new BigDecimal(money.trim()).setScale(0, RoundingMode.UP).longValueExact();
        } catch (RuntimeException e) {
            cb.forbidPay(CODE_PAY_AMOUNT, "支付金额有误");
            return;
        }
        int age = age(uid);
        if (age < 0) {
            cb.forbidPay(CODE_NOT_VERIFIED, "根据国家相关规定，游戏用户需完成实名认证后才能充值");
            return;
        }
        if (age < 8) {
            cb.forbidPay(CODE_PAY_AGE, "根据国家相关规定，未满8周岁的用户不能充值");
            return;
        }
        if (age >= 18) {
            cb.allowPay();
            return;
        }
        String group = age < 16 ? "8周岁以上未满16周岁" : "16周岁以上未满18周岁";
        long single = age < 16 ? 5000 : 10000;
        long month = single * 4;
        Calendar now = Calendar.getInstance();
        String key = uid + "@" + (now.get(Calendar.YEAR) * 100 + now.get(Calendar.MONTH) + 1);
        synchronized (this) {
            Long paid = monthPaid.get(key);
            long total = (paid == null ? 0 : paid) + fen;
            if (fen > single) {
                cb.forbidPay(CODE_PAY_SINGLE, String.format("根据国家相关规定，%s的用户单次充值金额不得超过%d元", group, single / 100));
                return;
            }
            if (total > month) {
                cb.forbidPay(CODE_PAY_MONTH, String.format("根据国家相关规定，%s的用户每月充值金额累计不得超过%d元", group, month / 100));
                return;
            }
            monthPaid.put(key, total);
        }
        cb.allowPay();
    }

    /**
     * A minor in the permitted hour is sent off line (offLine(CODE_PLAY_TIME)) when it ends; a minor
     * outside it, or an unverified user, at once. Adults are left alone.
     */
    public void enterGame(String uid) {
        record("enterGame(" + uid + ")");
        handler.removeCallbacksAndMessages(null);
        int age = age(uid);
        if (age >= 18) return;
        final int code = age < 0 ? CODE_NOT_VERIFIED : CODE_PLAY_TIME;
        Calendar now = Calendar.getInstance();
        long delay = 0;
        if (age >= 0 && inPlayHour(now)) {
            Calendar end = (Calendar) now.clone();
            end.set(Calendar.HOUR_OF_DAY, 21);
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
            end.set(Calendar.MILLISECOND, 0);
            delay = end.getTimeInMillis() - now.getTimeInMillis();
        }
        handler.postDelayed(() -> {
            record("offLine(" + uid + "," + code + ")");
            if (callback != null) callback.offLine(code);
        }, delay);
    }

    /** Ends the session: a pending off-line call is cancelled. */
    public void exit() {
        record("exit()");
        handler.removeCallbacksAndMessages(null);
    }
}
