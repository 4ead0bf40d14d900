/*
 * Shows the product and its price, then on pay creates a server order, hands its orderInfo to the
 * Alipay PayTask on a worker thread, stores the finished order locally, reports to the
 * ResultCallBack and closes. The static pay() must run first: it parks the order and callback in
 * the companion, and newInstance reads them when SDKActivity builds the page. The paying flag
 * blocks both buttons once ordering has started.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.common.utils_ui.ResourceUtil
import com.renlara.sdk.db.OrderDBManager
import com.renlara.sdk.function.pay.bean.OrderBean
import com.renlara.sdk.function.pay.task.CreateOrderTask
import com.renlara.sdk.interfaces.ResultCallBack
import com.renlara.sdk.ui.DialogType
import com.renlara.sdk.ui.activity.SDKActivity
import com.renlara.sdk.ui.base.SDKDialogContent
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util

/**
 * 支付页：商品与金额，支付 → 下单 → 支付宝支付 → 保存订单 → 回调结果。
 * Result codes: 0 paid, the billing resultStatus (e.g. 6001) when not paid, -2 closed by the user,
 * or the order request's error code.
 */
class PayContent private constructor(
    activity: Activity,
    private val order: OrderBean,
    private val callBack: ResultCallBack
) : SDKDialogContent(activity) {

    private lateinit var payBtn: View
    private lateinit var closeBtn: View
    /**
     * Set when ordering starts and cleared only when the order request fails, so taps during
     * billing are ignored.
     */
    private var paying = false

    override fun createView(): Int {
        return ResourceUtil.getLayoutId(activity, "cg_dialog_pay")
    }

    override fun initView() {
        findViewById<TextView>(ResourceIdUtils.getId("tv_product_name")).text = order.productName
        // amount is in fen, so 1999 shows as 19.99.
        findViewById<TextView>(ResourceIdUtils.getId("tv_amount")).text = activity.resources.getString(
            ResourceIdUtils.getStringId("txt_pay_amount"), String.format("%.2f", order.amount / 100.0)
        )
        payBtn = findViewById(ResourceIdUtils.getId("btn_pay"))
        payBtn.setOnTouchListener(this)
        closeBtn = findViewById(ResourceIdUtils.getId("btn_close"))
        closeBtn.setOnTouchListener(this)
    }

    override fun onTouchClick(view: View?) {
        if (paying) return
        when (view) {
            closeBtn -> {
                // Closing before paying reports code -2 with no order.
                callBack.onResult(null, -2, "cancel")
                dismiss()
            }
            payBtn -> createOrder()
        }
    }

    private fun createOrder() {
        paying = true
        CreateOrderTask(order.userId, order.cpOrderId, order.productId, order.productName, order.amount, order.extension,
            LoadingDialog(activity), object : IBaseCallBack<OrderBean> {
                override fun onSuccess(data: OrderBean?) {
                    // Keeps the merchant fields of the requested order and adds the server's
                    // orderId and orderInfo, the cached appId, status 0 (unpaid) and the current
                    // time as the record time.
                    val created = order.copy(
                        orderId = data?.orderId, orderInfo = data?.orderInfo,
                        appId = BaseCache.getInstance().appId, status = 0, time = System.currentTimeMillis()
                    )
                    pay(created)
                }

                override fun onFailure(code: Int, message: String?) {
                    paying = false
                    LogUtils.e("code：$code,message:$message")
                    Toasts.show(Util.getErrorMessage(activity, code, message))
                    // Reports the order request's own error code and closes without saving
                    // anything locally.
                    callBack.onResult(null, code, message)
                    dismiss()
                }
            }).execute()
    }

    /**
     * The billing call blocks, so it runs off the main thread; the result comes back on it.
     */
    private fun pay(created: OrderBean) {
        Thread {
            // Any exception from the billing call becomes a null result, which payFinished treats
            // as a failure with code -1 and message "pay fail".
            val result: Map<String, String>? = try {
                PayTask(activity).payV2(created.orderInfo, true)
            } catch (e: Exception) {
                LogUtils.e(e.message)
                null
            }
            // The callback and the dialog work must run on the main thread, so the result is
            // posted back to it.
            activity.runOnUiThread { payFinished(created, result) }
        }.start()
    }

    private fun payFinished(created: OrderBean, result: Map<String, String>?) {
        val resultStatus = result?.get("resultStatus")
        // Maps the billing resultStatus to the stored status: "9000" to 1 (paid), "6001" to 2
        // (cancelled), and anything else, or a missing result, to 0 (unpaid).
        val status = when (resultStatus) {
            PAY_SUCCESS -> 1
            PAY_CANCEL -> 2
            else -> 0
        }
        val order = created.copy(status = status)
        // The order is saved whatever the outcome, so the history list also shows unpaid and
        // cancelled attempts.
        OrderDBManager.getInstance(activity).insertOrUpdate(order)
        if (status == 1) {
            callBack.onResult(order, 0, result?.get("memo"))
        } else {
            // When not paid, the code is resultStatus as a number, e.g. "6001" gives 6001, or -1
            // when it is missing or not numeric.
            callBack.onResult(order, resultStatus?.toIntOrNull() ?: -1, result?.get("memo") ?: "pay fail")
        }
        dismiss()
    }

    companion object {
        private const val PAY_SUCCESS = "9000"
        private const val PAY_CANCEL = "6001"

        /**
         * Static hand-off between pay() and newInstance(); calling newInstance before any pay()
         * call throws, because these are still uninitialized.
         */
        private lateinit var order: OrderBean
        private lateinit var callBack: ResultCallBack

        /**
         * Opens the pay page in SDKActivity for order (userId, cpOrderId, product, amount in fen).
         */
        @JvmStatic
        fun pay(activity: Activity, order: OrderBean, callBack: ResultCallBack) {
            this.order = order
            this.callBack = callBack
            SDKActivity.jump(activity, DialogType(DialogType.UIType.PAY))
        }

        @JvmStatic
        fun newInstance(activity: Activity): PayContent {
            return PayContent(activity, order, callBack)
        }
    }
}
