/*
 * A login/register form with account and password fields, a password visibility toggle and a
 * dropdown of saved accounts. Callers set the mode with setAccountType and then call
 * getAccountBean, which validates the input and returns null after a toast when any rule fails.
 * The dropdown is built lazily on the first tap from users stored in UserDBManager. Picking a user
 * fills both fields, and deleting one removes it from the database and refills the form from what
 * remains.
 */
package com.renlara.sdk.widgets

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import com.renlara.sdk.common.utils_ui.ResourceIdUtils.getDrawableId
import com.renlara.sdk.common.utils_ui.ResourceIdUtils.getId
import com.renlara.sdk.common.utils_ui.ResourceIdUtils.getLayoutId
import com.renlara.sdk.common.utils_ui.ResourceIdUtils.getStringId
import com.renlara.sdk.db.UserDBManager
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.utils.OnMultiTouchListener
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.AccountType.LOGIN
import com.renlara.sdk.widgets.AccountType.REGISTER

class AccountView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
	private var accountType = LOGIN
	private lateinit var accountLayout: RelativeLayout
	private lateinit var selectLayout: View
	private var mSpinnerPopWindow: SpinnerPopWindow? = null
	/**
	 * Tracks whether this view last opened the popup. It is cleared on item click, on removal and
	 * on any dismiss, and showPopWindow flips it on each tap.
	 */
	private var isPopupShowing = false
	private lateinit var accountEditText: ClearEditText
	private lateinit var passwordEditText: ClearEditText
	/**
	 * The same list instance is handed once to SpinnerPopWindow and refilled in place before each
	 * show. Item clicks index into it by position.
	 */
	private var dataList: MutableList<UserInfo> = ArrayList()
	private var userInfo: UserInfo? = null

	init {
		View.inflate(context, getLayoutId("cg_view_account"), this)
		accountLayout = findViewById(getId("accountLayout"))
		accountEditText = findViewById(getId("txt_account"))
		accountEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
			if (hasFocus) {
				accountLayout.setBackgroundResource(getDrawableId("cg_shape_et_underline_selected"))
			} else {
				accountLayout.setBackgroundResource(getDrawableId("cg_shape_et_underline_unselected"))
			}
		}
		selectLayout = findViewById(getId("image_acc_select"))
		selectLayout.setOnTouchListener(object : OnMultiTouchListener() {
			override fun onTouchClick(view: View) {
				showPopWindow(context, accountLayout)
			}
		})
		val passwordLayout: View = findViewById(getId("passwordLayout"))
		passwordEditText = findViewById(getId("txt_password"))
		// The visibility toggle below compares inputType against exactly this combination, so the
		// two must stay identical.
		passwordEditText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
		passwordEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
			if (hasFocus) {
				passwordLayout.setBackgroundResource(getDrawableId("cg_shape_et_underline_selected"))
			} else {
				passwordLayout.setBackgroundResource(getDrawableId("cg_shape_et_underline_unselected"))
			}
		}
		val checkPasswordImageView: ImageView = findViewById(getId("image_psd_check"))
		checkPasswordImageView.setOnTouchListener(object : OnMultiTouchListener() {
			override fun onTouchClick(view: View) {
				if (passwordEditText.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT) {
					checkPasswordImageView.setImageResource(getDrawableId("cg_img_open_eyes"))
					passwordEditText.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
				} else {
					checkPasswordImageView.setImageResource(getDrawableId("cg_img_close_eyes"))
					passwordEditText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
				}
				// Changing inputType can move the cursor, so it is put back at the end of the
				// text.
				passwordEditText.setSelection(passwordEditText.length())
			}
		})
	}

	fun setAccountType(accountType: AccountType) {
		this.accountType = accountType
	}

	/**
	 * Redirects focus to the account field and updates its underline instead of calling the
	 * superclass, so this layout's own focusability is left unchanged.
	 */
	override fun setFocusable(focusable: Boolean) {
		accountEditText.isFocusable = focusable
		accountEditText.isFocusableInTouchMode = focusable
		if (focusable) {
			accountEditText.requestFocus()
		} else {
			accountEditText.clearFocus()
		}
		val drawableName: String = if (focusable) {
			"cg_shape_et_underline_selected"
		} else {
			"cg_shape_et_underline_unselected"
		}
		accountLayout.setBackgroundResource(getDrawableId(drawableName))
	}

	fun hideMoreView(){
		// INVISIBLE hides the dropdown trigger but keeps its space in the layout.
		selectLayout.visibility = INVISIBLE
	}
	/**
	 * A null user is ignored. A null or empty field leaves that EditText's current text in place,
	 * so a saved user without a password keeps whatever password was typed.
	 */
	fun setLoginInfoToUI(userInfo: UserInfo?) {
		if (userInfo == null) {
			return
		}
		this.userInfo = userInfo
		setValueAndSelection(accountEditText, userInfo.userName)
		setValueAndSelection(passwordEditText, userInfo.password)
	}

	private fun setValueAndSelection(editText: EditText, value: String?) {
		if (value.isNullOrEmpty()) {
			return
		}
		editText.setText(value)
		editText.setSelection(value.length)
	}

	/**
	 * Both fields are trimmed, and the checks run in order until the first failure, which shows a
	 * toast and returns null. In REGISTER mode, an account of "abc12" has 5 characters, so it
	 * fails the 6–18 length check and gets the format error. LOGIN mode checks only that both
	 * fields are non-empty.
	 */
	fun getAccountBean(): AccountInfo? {
		//账号
		val account = accountEditText.text?.toString()?.trim()
		if (account.isNullOrEmpty()) {
			Toasts.show(resources.getString(getStringId("txt_account_empty")))
			return null
		}
		if (accountType == REGISTER) {
			// Taking the first character is safe here because the empty case has already returned.
			if (!Util.firstCharAccount(account.subSequence(0, 1).toString())) {
				Toasts.show(resources.getString(getStringId("txt_account_letter_start")))
				return null
			}
			if (!Util.accountFormat(account) || account.length < 6 || account.length > 18) {
				Toasts.show(resources.getString(getStringId("txt_account_format_error")))
				return null
			}
		}
		//密码
		val password = passwordEditText.text?.toString()?.trim()
		if (password.isNullOrEmpty()) {
			Toasts.show(resources.getString(getStringId("txt_password_empty")))
			return null
		}
		if (accountType == REGISTER) {
			// Registration passwords must pass Util.pwdFormat and be 6–20 characters long after
			// trimming.
			if (!Util.pwdFormat(password) || password.length < 6 || password.length > 20) {
				Toasts.show(resources.getString(getStringId("txt_password_register_format_error")))
				return null
			}
		}
		return AccountInfo(account, password)
	}
	private fun clearInput() {
		accountEditText.setText(null)
		passwordEditText.setText(null)
	}
	private fun showPopWindow(context: Context, view: View) {
		dataList.clear()
		// Only saved users with accountType 0 and userType 1 are listed, and at most the first
		// three are kept, in the same list that the popup shows.
		dataList.addAll(UserDBManager.getInstance().queryAllUser().filter { it.accountType == 0 && it.userType == 1 })
		// For example, five matching users are cut down to indices 0–2, and the popup lists only
		// those three.
		if (dataList.size > 3) {
			dataList.subList(3, dataList.size).clear()
		}
		if (mSpinnerPopWindow == null) {
			mSpinnerPopWindow = SpinnerPopWindow(context, dataList, object : AdapterView.OnItemClickListener {
				override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
					mSpinnerPopWindow?.dismiss()
					isPopupShowing = false
					setLoginInfoToUI(dataList[position])
				}
			}, object : SpinnerPopWindow.RemoveUserInfoListener {
				// The database row is deleted before the entry is removed from the list, so the
				// position still points at the right user. The form is then refilled from the new
				// first entry or cleared when none remain.
				override fun removeUserInfoSuccess(position: Int, data: MutableList<UserInfo>?) {
					if (data != null && data.isNotEmpty()) {
						UserDBManager.getInstance().deleteUser(data[position])
						data.removeAt(position)
						isPopupShowing = false
						if (data.isNotEmpty()) {
							setLoginInfoToUI(data[0])
						} else {
							clearInput()
						}
					}

				}
			})
			// Resetting isPopupShowing on any dismiss means the next tap reopens the popup instead of
			// being spent closing it.
			mSpinnerPopWindow?.setOnDismissListener {
				isPopupShowing = false
			}
		}

		// Each tap toggles the popup.
		if (isPopupShowing) {
			isPopupShowing = false
			mSpinnerPopWindow?.dismiss()
		} else {
			isPopupShowing = true
			// The popup is anchored below accountLayout, the view passed in from the touch
			// listener.
			mSpinnerPopWindow?.showAsDropDown(view)
		}
	}
}
