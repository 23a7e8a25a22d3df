/*
 * Plain holder for one transcoded picture entry, filled by DocData.setPicInfoJson from one JSON
 * object.
 */
package com.netease.nimlib.document;

import com.netease.nimlib.sdk.document.model.DMDocTransQuality;
import com.netease.nimlib.sdk.document.model.DMPicInfo;

public final class DocPicInfo implements DMPicInfo {
    private long duration;
    private long height;
    private long width;
    private long type;
    private long size;

    @Override
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public long getHeight() {
        return height;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    @Override
    public long getWidth() {
        return width;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    @Override
    public DMDocTransQuality getType() {
        return DMDocTransQuality.typeOfValue(type);
    }

    public void setType(long type) {
        this.type = type;
    }

    @Override
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
