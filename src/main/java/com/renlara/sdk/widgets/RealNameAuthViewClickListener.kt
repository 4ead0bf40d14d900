package com.renlara.sdk.widgets

/**
 * Actions of RealNameAuthView: a confirmed, locally valid name and ID number, and the notice link.
 */
interface RealNameAuthViewClickListener {
    fun onRealNameAuth(realName: String, identity: String)

    fun onAuthDescribeClick(clauseUrl: String)
}
