/*
 * Serializable wrapper around a list of account names; hasAccounts is false when the list is null
 * or empty.
 */
package com.netease.nimlib.rts;

import java.io.Serializable;
import java.util.List;

public final class RTSAccountList
        implements Serializable
{
    private List<String> accounts;

    public RTSAccountList(List<String> accounts)
    {
        this.accounts = accounts;
    }

    public final boolean hasAccounts()
    {
        return (this.accounts != null) && (this.accounts.size() > 0);
    }

    public final List<String> getAccounts()
    {
        return this.accounts;
    }
}
