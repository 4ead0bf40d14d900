package com.renlara.sdk.ui.content.fragmentcontent.accountupdate

/**
 * Guest upgrade mode: register a new account on the phone, or bind the phone to this account.
 * index is the mode's fragment index.
 */
enum class BindAccountType(val index: Int) {
    REGISTER(0),
    BINDING(1)
}
