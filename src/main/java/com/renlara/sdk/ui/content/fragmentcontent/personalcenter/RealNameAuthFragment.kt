/*
 * Shows RealNameAuthView and answers its two events: a submit sends the name and ID number for
 * userName to the server, and a tap on the clause link opens the notice page in a web dialog.
 * Results of the submit go to the caller's callBack.
 */
package com.renlara.sdk.ui.content.fragmentcontent.personalcenter

import android.view.LayoutInflater
import android.view.View
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.auth.task.RealNameAuthTask
import com.renlara.sdk.interfaces.ResultCallBack
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.content.MessageType
import com.renlara.sdk.ui.content.WebInfo
import com.renlara.sdk.ui.content.WebMessageContent
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.RealNameAuthView
import com.renlara.sdk.widgets.RealNameAuthViewClickListener

/**
 * 实名认证：姓名 + 身份证号提交服务器，成功后把年龄（Int）交给 callBack；失败提示后以 null 结果告知 callBack
 */
class RealNameAuthFragment private constructor(
    fragmentContent: SDKFragmentDialogContent,
    private val userName: String?,
    private val callBack: ResultCallBack
) : SDKFragment(fragmentContent), RealNameAuthViewClickListener {

    override fun getTitle(): String = resources.getString(ResourceIdUtils.getStringId("txt_real_name_auth"))

    override fun onCreateView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(ResourceIdUtils.getLayoutId("cg_fragment_real_name_auth"), null)
    }

    override fun onCreate(view: View?) {
        super.onCreate(view)
        val realNameAuthView: RealNameAuthView = findViewById(ResourceIdUtils.getId("realNameAuthView"))
        realNameAuthView.setRealNameAuthViewClickListener(this)
        realNameAuthView.isFocusable = true
    }

    override fun onRealNameAuth(realName: String, identity: String) {
        // The user name is the one given at creation, not read from AccountManager, so it may be
        // null.
        RealNameAuthTask(userName, realName, identity, LoadingDialog(context), object : IBaseCallBack<UserInfo> {
            override fun onSuccess(data: UserInfo?) {
                // Success passes only the age, with 0 when the response has no data.
                callBack.onResult(data?.age ?: 0)
            }

            override fun onFailure(code: Int, message: String?) {
                LogUtils.e("code：$code,message:$message")
                Toasts.show(Util.getErrorMessage(context, code, message))
                // Failure both shows a toast and reports a null result with the server's code and
                // message.
                callBack.onResult(null, code, message)
            }
        }).execute()
    }

    override fun onAuthDescribeClick(clauseUrl: String) {
        val title = resources.getString(ResourceIdUtils.getStringId("txt_anti_addiction_notice"))
        // WebMessageContent.show opens over the host activity, so the notice appears above this
        // page without leaving it.
        WebMessageContent.show(content.activity, WebInfo(clauseUrl, title, MessageType.AGREEMENT))
    }

    companion object {
        @JvmStatic
        fun newInstance(fragmentContent: SDKFragmentDialogContent, userName: String?, callBack: ResultCallBack): RealNameAuthFragment =
            RealNameAuthFragment(fragmentContent, userName, callBack)
    }
}
