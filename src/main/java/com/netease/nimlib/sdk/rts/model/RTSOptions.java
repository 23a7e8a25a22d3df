/*
 * Holds the archive (recording) flags for the data and audio tunnels, both off unless set.
 */
package com.netease.nimlib.sdk.rts.model;

public class RTSOptions {


    /**
     * 启动数据归档
     */
    private boolean recordDataTun = false;

    /**
     * 启动音频归档
     */
    private boolean recordAudioTun = false;


    public RTSOptions() {
    }


    /**
     * Each setter returns this so calls can be chained, e.g. new
     * RTSOptions().setRecordDataTun(true).setRecordAudioTun(true).
     */
    public RTSOptions setRecordDataTun(boolean recordDataTun) {
        this.recordDataTun = recordDataTun;
        return this;
    }

    public RTSOptions setRecordAudioTun(boolean recordAudioTun) {
        this.recordAudioTun = recordAudioTun;
        return this;
    }


    public boolean isRecordDataTun() {
        return recordDataTun;
    }

    public boolean isRecordAudioTun() {
        return recordAudioTun;
    }


}
