package com.renlara.sdk.widgets

/**
 * Taps on the two agreement links of AgreementView; url is the page to open.
 */
interface AgreementViewListener {
    fun onUserAgreementClick(url: String)

    fun onPrivacyAgreementClick(url: String)
}
