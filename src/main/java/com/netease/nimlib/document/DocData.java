/*
 * Holds one document record, filled field by field through setters (as DocResponseHandler does
 * from a server payload) and read through DMData. Integer codes are stored raw and turned into
 * enums only when read. The picture list is derived from picInfoJson when that setter runs. The
 * URL builder combines urlPrefix, transType and pageNum, so those setters must run before
 * getTransCodedUrl is used.
 */
package com.netease.nimlib.document;

import android.text.TextUtils;

import com.netease.nimlib.util.JsonHelper;
import com.netease.nimlib.sdk.document.model.DMData;
import com.netease.nimlib.sdk.document.model.DMDocTransQuality;
import com.netease.nimlib.sdk.document.model.DMPicInfo;
import com.netease.nimlib.sdk.document.model.DocTransFileType;
import com.netease.nimlib.sdk.document.model.DocTransImageType;
import com.netease.nimlib.sdk.document.model.DocTransState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DocData implements DMData {
    private String docId;
    private String docName;
    private String urlPrefix;
    private long docSize;
    private int docType;
    private int transStat;
    private int transType;
    private long transSize;
    private int pageNum;
    /**
     * Raw JSON array of picture entries, kept as received; picInfoList is its parsed form.
     */
    private String picInfoJson;
    private String extra;
    /**
     * Null until setPicInfoJson runs; after that it is never null, though it may be empty.
     */
    private List<DMPicInfo> picInfoList;

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    public void setDocSize(long docSize) {
        this.docSize = docSize;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public void setTransStat(int transStat) {
        this.transStat = transStat;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }

    public void setTransSize(long transSize) {
        this.transSize = transSize;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPicInfoJson(String picInfoJson) {
        this.picInfoJson = picInfoJson;
        // A fresh list on each call, so setting the JSON twice replaces entries rather than
        // appending; null or empty text leaves the list empty.
        picInfoList = new ArrayList<>();

        if (!TextUtils.isEmpty(picInfoJson)) {

            try {

                JSONArray array = JsonHelper.parseArray(picInfoJson);
                for (int i = 0; i < array.length(); i++) {

                    JSONObject jsonObject = array.getJSONObject(i);
                    DocPicInfo picInfo = new DocPicInfo();
                    // Each array element becomes one DocPicInfo, with every numeric field read
                    // through JsonHelper.getLong.
                    picInfo.setDuration(JsonHelper.getLong(jsonObject, "duration"));
                    picInfo.setHeight(JsonHelper.getLong(jsonObject, "height"));
                    picInfo.setWidth(JsonHelper.getLong(jsonObject, "width"));
                    picInfo.setType(JsonHelper.getLong(jsonObject, "type"));
                    picInfo.setSize(JsonHelper.getLong(jsonObject, "size"));
                    picInfoList.add(picInfo);
                }

            } catch (Exception e) {
                // malformed data: keep the entries parsed so far
            }
        }
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String getDocId() {
        return docId;
    }

    @Override
    public String getDocName() {
        return docName;
    }

    @Override
    public String getUrlPrefix() {
        return urlPrefix;
    }

    @Override
    public long getDocSize() {
        return docSize;
    }

    @Override
    public DocTransFileType getDocType() {
        return DocTransFileType.typeOfValue(docType);
    }

    @Override
    public DocTransState getTransStat() {
        return DocTransState.typeOfValue(transStat);
    }

    @Override
    public DocTransImageType getTransType() {
        return DocTransImageType.typeOfValue(transType);
    }

    @Override
    public long getTransSize() {
        return transSize;
    }

    @Override
    public int getPageNum() {
        return pageNum;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public List<DMPicInfo> getPicInfoList() {
        return picInfoList;
    }

    @Override
    public DMPicInfo getTransCodedImageInfo(DMDocTransQuality quality) {
        // Guards the case where setPicInfoJson was never called and the list is still null.
        if (picInfoList != null && !picInfoList.isEmpty()) {
            for (DMPicInfo picInfo : picInfoList) {
                // Returns the first entry whose quality code equals the requested one, comparing
                // numeric values; returns null when none matches.
                if (picInfo.getType().getValue() == quality.getValue()) {
                    return picInfo;
                }
            }
        }
        return null;
    }

    /**
     * Builds prefix_quality_page.ext; for example, prefix "P", a quality whose value is 2, page 3
     * and a non-PNG transType give "P_2_3.jpg".
     */
    @Override
    public String getTransCodedUrl(int pageNumber, DMDocTransQuality quality) {
        // Valid pages run from 1 to pageNum inclusive; with pageNum 0 every call throws.
        if (pageNumber <= 0 || pageNumber > pageNum) {
            throw new RuntimeException("pageNumber must between 1 and getPageNum()");
        }
        // PNG transcoding produces png images, everything else jpg
        return urlPrefix + "_" + quality.getValue() + "_" + pageNumber + "." +
                (transType == DocTransImageType.PNG.getValue() ? "png" : "jpg");
    }
}
