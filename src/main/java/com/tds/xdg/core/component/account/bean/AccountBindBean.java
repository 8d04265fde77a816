/*
 * Holds one bindable login entry for the account-safety list. Type, token and config are fixed at
 * construction; only the bound flag can change, through setBind.
 */
package com.tds.xdg.core.component.account.bean;

import com.tds.xdg.architecture.entity.TDSConfig;
import com.tds.xdg.architecture.entity.Token;

/**
 * One row of the account-safety dialog: a bind entry, its stored token and its bound state.
 */
public class AccountBindBean {

    private final Token token;
    /**
     * Sign-in type int; AccountSafeFragment finds the row to replace by this value and shows its
     * name through LoginEntriesHelper.
     */
    private final int type;
    /**
     * The only mutable field; showRows picks the bound or unbound label from it.
     */
    private boolean bind;
    private final TDSConfig.BindEntriesConfig accountBindConfig;

    public AccountBindBean(Token token, int type, boolean bind, TDSConfig.BindEntriesConfig accountBindConfig) {
        this.token = token;
        this.type = type;
        this.bind = bind;
        this.accountBindConfig = accountBindConfig;
    }

    public TDSConfig.BindEntriesConfig getAccountBindConfig() {
        return accountBindConfig;
    }

    public Token getToken() {
        return token;
    }

    public int getType() {
        return type;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }
}
