/*
 * Callbacks for an agreement link tap and for the confirm and cancel buttons.
 */
package com.renlara.sdk.ui.dialog

/**
 * Actions of SilenceLoginAgreementDialog.
 */
interface DialogListener {
    fun onUserAgreementClick(url: String)

    fun btnConfirm()

    fun btnCancel()
}
