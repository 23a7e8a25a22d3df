/*
 * Control-command event that carries a one-byte command code and a text payload alongside the
 * common event's type and session.
 */
package com.netease.nimlib.sdk.rts.model;

import com.netease.nimlib.rts.RTSSession;
import com.netease.nimlib.sdk.rts.constant.RTSEventType;

/**
 * 主叫方控制命令消息通知
 * <p>
 */
public class RTSControlEvent extends RTSCommonEvent {

    private byte command;

    private String commandInfo;

    /**
     * Both command fields are set only here; the class has no setters, so they cannot change after
     * construction.
     */
    public RTSControlEvent(RTSEventType type, RTSSession rtsSession, byte command, String commandInfo) {
        super(type, rtsSession);
        this.command = command;
        this.commandInfo = commandInfo;
    }

    /**
     * 获取控制命令
     */
    public byte getCommand() {
        return command;
    }

    public String getCommandInfo() {
        return commandInfo;
    }
}
