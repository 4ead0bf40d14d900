package com.renlara.sdk.widgets

/**
 * Mode of AccountView: LOGIN only needs both fields, REGISTER also checks their format.
 */
enum class AccountType {
    LOGIN, REGISTER
}
