/*
 * An RTS event that exposes the account-to-uid map held in its session data; the response handler
 * builds one for account-mapping messages.
 */
package com.netease.nimlib.rts;

import com.netease.nimlib.sdk.rts.constant.RTSEventType;
import com.netease.nimlib.sdk.rts.model.RTSCommonEvent;

import java.util.Map;

public final class AccountMappingEvent extends RTSCommonEvent {

    public AccountMappingEvent(RTSEventType type, RTSSession session) {
        super(type, session);
    }

    public Map<String, Long> getAccountIdMap() {
        return data.getAccountUids();
    }
}
