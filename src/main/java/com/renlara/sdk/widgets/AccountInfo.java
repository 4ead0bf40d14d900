/*
 * Immutable holder: the constructor sets both values once and the getters return them as given,
 * null included.
 */
package com.renlara.sdk.widgets;

/**
 * Account and password read from AccountView.
 */
public class AccountInfo {
    private final String account;
    private final String password;

    public AccountInfo(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
