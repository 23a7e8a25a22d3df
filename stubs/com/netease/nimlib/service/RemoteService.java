/* Stand-in for the core SDK host: marks an observer service whose registrations the host keeps. */
package com.netease.nimlib.service;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RemoteService {
}
