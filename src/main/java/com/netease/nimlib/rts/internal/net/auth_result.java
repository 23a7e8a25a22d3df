/*
 * Holds a login result code with a file name and path; note the three-argument constructor takes
 * the path before the name.
 */
package com.netease.nimlib.rts.internal.net;

public class auth_result {
    public int code;

    public String fileName;
    public String filePath;

    public auth_result(int code, String path, String name) {
        this.code = code;
        this.fileName = name;
        this.filePath = path;
    }

    public auth_result() {

    }
}
