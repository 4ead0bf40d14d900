/*
 * Lists the orders saved in the local order database for the current app and user, one text line
 * per order, and shows the empty view when there are none. The list is rebuilt on every onRefresh,
 * including once at creation.
 */
package com.renlara.sdk.ui.content.fragmentcontent.personalcenter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.db.OrderDBManager
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.function.pay.bean.OrderBean
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 充值记录：本机保存的当前账号订单
 */
class HistoryOrderListFragment private constructor(fragmentContent: SDKFragmentDialogContent) :
    SDKFragment(fragmentContent) {

    private lateinit var listView: ListView
    private lateinit var emptyView: View

    override fun getTitle(): String = resources.getString(ResourceIdUtils.getStringId("txt_charge_history"))

    override fun onCreateView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(ResourceIdUtils.getLayoutId("cg_fragment_history_order"), null)
    }

    override fun onCreate(view: View?) {
        super.onCreate(view)
        listView = findViewById(ResourceIdUtils.getId("lv_order"))
        emptyView = findViewById(ResourceIdUtils.getId("tv_empty"))
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        // Filters by both the cached appId and the current userId, so orders of other accounts on
        // the device are not shown.
        val orders = OrderDBManager.getInstance(context)
            .queryOrderList(BaseCache.getInstance().appId, AccountManager.userId)
        emptyView.visibility = if (orders.isEmpty()) View.VISIBLE else View.GONE
        // Resource id 0 is passed because getView builds its own rows and never inflates from it.
        listView.adapter = object : ArrayAdapter<OrderBean>(context, 0, orders) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // 10 dp in pixels, e.g. 20 px at density 2.0.
                val padding = (10 * resources.displayMetrics.density).toInt()
                // Recycled rows are reused when they are TextViews; otherwise a new gray, padded
                // TextView is made.
                val textView = (convertView as? TextView) ?: TextView(context).apply {
                    setTextColor(Color.DKGRAY)
                    setPadding(padding, padding, padding, padding)
                }
                textView.text = describe(orders[position])
                return textView
            }
        }
    }

    private fun describe(order: OrderBean): String {
        // Time is read as epoch milliseconds and shown in the device locale; the status below is
        // clamped to 0..2, so a stored 5 uses txt_order_status_2 and a negative value uses
        // txt_order_status_0.
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(order.time))
        // 0 未支付, 1 已支付, 2 已取消
        val status = resources.getString(ResourceIdUtils.getStringId("txt_order_status_" + order.status.coerceIn(0, 2)))
        // Amount is in fen, so 600 is shown as 6.00; a missing product name or orderId becomes
        // empty text.
        return resources.getString(
            ResourceIdUtils.getStringId("txt_order_item"), order.productName ?: "",
            String.format("%.2f", order.amount / 100.0), status, time, order.orderId ?: ""
        )
    }

    companion object {
        @JvmStatic
        fun newInstance(fragmentContent: SDKFragmentDialogContent): HistoryOrderListFragment =
            HistoryOrderListFragment(fragmentContent)
    }
}
