/* Stand-in for the core SDK host: the service and command ids (comma-separated) a Message answers. */
package com.netease.nimlib.protocol.response;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ResponseType {
    int serviceId();

    String commandId();
}
