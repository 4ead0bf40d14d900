/*
 * Shows saved accounts in a list under an input. The adapter reads the caller's mutable list live,
 * so a delete tap only hands its position and that list to removeListener, then redraws and closes
 * the popup if the list is empty. Each time showAsDropDown opens the popup, it refreshes the rows
 * and matches the anchor's width.
 */
package com.renlara.sdk.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.renlara.sdk.function.account.bean.UserInfo

/**
 * Drop-down of saved accounts under an input. A row tap goes to itemClickListener; a row's delete
 * button hands (position, list) to removeListener, which removes the entry, then the list redraws
 * and the popup closes once empty.
 */
class SpinnerPopWindow(
    context: Context,
    private val list: MutableList<UserInfo>,
    itemClickListener: AdapterView.OnItemClickListener,
    private val removeListener: RemoveUserInfoListener
) : PopupWindow(context) {

    interface RemoveUserInfoListener {
        fun removeUserInfoSuccess(position: Int, data: MutableList<UserInfo>?)
    }

    private val adapter = object : BaseAdapter() {
        override fun getCount(): Int = list.size

        override fun getItem(position: Int): Any = list[position]

        override fun getItemId(position: Int): Long = position.toLong()

        // convertView is not reused: each call builds a fresh row, and its delete handler keeps
        // the position from that call.
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val padding = (10 * parent.resources.displayMetrics.density).toInt()
            val row = LinearLayout(parent.context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(padding, padding, padding, padding)
            }
            row.addView(TextView(parent.context).apply {
                text = list[position].userName
                setTextColor(Color.DKGRAY)
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(TextView(parent.context).apply {
                text = "删除"
                setTextColor(Color.GRAY)
                setOnClickListener {
                    removeListener.removeUserInfoSuccess(position, list)
                    notifyDataSetChanged()
                    // Whether the popup closes depends only on the list after removeListener
                    // returns; if nothing was removed it stays open.
                    if (list.isEmpty()) dismiss()
                }
            })
            return row
        }
    }

    init {
        contentView = ListView(context).also {
            it.adapter = adapter
            it.onItemClickListener = itemClickListener
        }
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        // With a background drawable set, a tap outside dismisses the popup; older platform
        // versions only do this when a background exists.
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    override fun showAsDropDown(anchor: View) {
        // As wide as the input it drops from.
        if (anchor.width > 0) width = anchor.width
        adapter.notifyDataSetChanged()
        super.showAsDropDown(anchor)
    }
}
