/* Stand-in for the core SDK host's message attachment type. */
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
}
