/*
 * Turns parsed document responses into result objects and hands them to handleWithSession,
 * choosing by command id: 9 yields one DocData, 10 a list of them, and 11 no data. Each cast
 * relies on the @ResponseType command id of the matching response class, so the id and the class
 * must stay paired.
 */
package com.netease.nimlib.document.handler;

import com.netease.nimlib.protocol.handler.MessageHandler;
import com.netease.nimlib.protocol.response.Message;
import com.netease.nimlib.document.DocData;
import com.netease.nimlib.document.response.DocListResponse;
import com.netease.nimlib.document.response.DocResponse;
import com.netease.nimlib.document.response.DocUrlResponse;
import com.netease.nimlib.network.packet.model.Property;

import java.util.ArrayList;
import java.util.List;

public final class DocResponseHandler extends MessageHandler {
    @Override
    public void handleResponse(Message response) {
        switch (response.getCommandId()) {
            // single document query
            case 9:
                DocResponse docResponse = (DocResponse) response;
                DocData docData = null;
                // On failure or a missing payload the result stays null, and null is still passed
                // to handleWithSession.
                if (docResponse.isSuccess() && docResponse.getPayload() != null) {
                    Property payload = docResponse.getPayload();
                    docData = new DocData();
                    // Property tags 1 to 11 map to the fields in this fixed order; the list branch
                    // repeats the same mapping and must be kept identical. setPicInfoJson at tag
                    // 10 also builds the picture list.
                    docData.setDocId(payload.getString(1));
                    docData.setDocName(payload.getString(2));
                    docData.setUrlPrefix(payload.getString(3));
                    docData.setDocSize(payload.getLong(4));
                    docData.setDocType(payload.getInteger(5));
                    docData.setTransStat(payload.getInteger(6));
                    docData.setTransType(payload.getInteger(7));
                    docData.setTransSize(payload.getLong(8));
                    docData.setPageNum(payload.getInteger(9));
                    docData.setPicInfoJson(payload.getString(10));
                    docData.setExtra(payload.getString(11));
                }
                handleWithSession(docResponse, docData);
                break;
            // document list query
            case 10:
                DocListResponse docListResponse = (DocListResponse) response;
                List<DocData> list = null;
                // A failed response gives null, while a successful one with no entries gives an
                // empty list, so the two cases stay distinguishable.
                if (docListResponse.isSuccess()) {
                    list = new ArrayList<>();
                    for (Property payload : docListResponse.getPayloadList()) {
                        docData = new DocData();
                        docData.setDocId(payload.getString(1));
                        docData.setDocName(payload.getString(2));
                        docData.setUrlPrefix(payload.getString(3));
                        docData.setDocSize(payload.getLong(4));
                        docData.setDocType(payload.getInteger(5));
                        docData.setTransStat(payload.getInteger(6));
                        docData.setTransType(payload.getInteger(7));
                        docData.setTransSize(payload.getLong(8));
                        docData.setPageNum(payload.getInteger(9));
                        docData.setPicInfoJson(payload.getString(10));
                        docData.setExtra(payload.getString(11));
                        list.add(docData);
                    }
                }
                handleWithSession(docListResponse, list);
                break;
            // Nothing is extracted from this response; only its outcome is passed on, with a null
            // result.
            case 11:
                DocUrlResponse docUrlResponse = (DocUrlResponse) response;
                handleWithSession(docUrlResponse, null);
            default:
                break;
        }
    }
}
