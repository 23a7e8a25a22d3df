/*
 * Tests the document manager against a local server: single-document queries, cursor paging,
 * deletion with its 404 result, and the DocData rules for page URLs and picture info. Each test
 * starts a fresh server logged in as alice and closes it afterwards. Async calls report into a
 * Harness Result, and the test blocks on Harness.await until isDone becomes true.
 */
package com.netease.nimlib.document;

import com.netease.nimlib.sdk.document.DocumentManager;
import com.netease.nimlib.sdk.document.model.DMData;
import com.netease.nimlib.sdk.document.model.DMDocTransQuality;
import com.netease.nimlib.sdk.document.model.DocTransFileType;
import com.netease.nimlib.sdk.document.model.DocTransImageType;
import com.netease.nimlib.sdk.document.model.DocTransState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import harness.Harness;
import harness.Harness.Result;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DocumentManagerTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startAndLogin("alice");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Blocks until the query completes, then returns the document, or null when the call did not
     * succeed.
     */
    private static DMData query(String docId) throws Exception {
        Result<DMData> result = new Result<>();
        DocumentManager.getInstance().querySingleDocumentData(docId, result);
        Harness.await(result::isDone);
        return result.succeeded() ? result.value : null;
    }

    @Test
    public void querySingleDocumentGivesTheStoredFields() throws Exception {
        DMData doc = query("doc-1");
        assertEquals("doc-1", doc.getDocId());
        assertEquals("plan.pptx", doc.getDocName());
        assertEquals(204800, doc.getDocSize());
        assertEquals(DocTransFileType.PPTX, doc.getDocType());
        assertEquals(DocTransState.Completed, doc.getTransStat());
        assertEquals(DocTransImageType.PNG, doc.getTransType());
        assertEquals(102400, doc.getTransSize());
        assertEquals(3, doc.getPageNum());
        assertEquals("team", doc.getExtra());
        // The expected URL for page 3 at MEDIUM quality places the quality index before the page
        // number in the file name.
        assertEquals("http://localhost/doc-1/img_2_3.png", doc.getTransCodedUrl(3, DMDocTransQuality.MEDIUM));
        assertEquals(1280, doc.getTransCodedImageInfo(DMDocTransQuality.HIGH).getWidth());
        assertEquals(360, doc.getTransCodedImageInfo(DMDocTransQuality.LOW).getHeight());
        // Only HIGH and LOW image info exist for this document, so MEDIUM yields null rather than
        // a default.
        assertNull(doc.getTransCodedImageInfo(DMDocTransQuality.MEDIUM));
    }

    @Test
    public void pagesListEveryDocumentOnce() throws Exception {
        List<String> ids = new ArrayList<>();
        String after = "";
        // Paging uses the id of the last document received as the cursor for the next call, and
        // stops on the first empty page. With a limit of 2 and three documents this reads doc-1
        // and doc-2, then doc-3, then an empty page.
        while (true) {
            Result<List<DMData>> page = new Result<>();
            DocumentManager.getInstance().queryDocumentDataList(after, 2, page);
            Harness.await(page::isDone);
            assertTrue(page.succeeded());
            if (page.value.isEmpty()) {
                break;
            }
            assertTrue(page.value.size() <= 2);
            for (DMData doc : page.value) {
                ids.add(doc.getDocId());
            }
            // Taking the cursor from the accumulated ids means a page that repeated the last id
            // would show up as a duplicate in the final list.
            after = ids.get(ids.size() - 1);
        }
        // The assertion requires every id exactly once and in ascending order, so an overlap or a
        // gap between pages fails here.
        assertEquals(List.of("doc-1", "doc-2", "doc-3"), ids);
    }

    @Test
    public void deleteRemovesTheDocumentAndUnknownIdsFail() throws Exception {
        Result<Void> deleted = new Result<>();
        DocumentManager.getInstance().delete("doc-2", deleted);
        Harness.await(deleted::isDone);
        assertTrue(deleted.succeeded());

        Result<DMData> gone = new Result<>();
        DocumentManager.getInstance().querySingleDocumentData("doc-2", gone);
        Harness.await(gone::isDone);
        // After a successful delete, querying the same id reports code 404 instead of returning
        // data.
        assertEquals(Integer.valueOf(404), gone.code);

        Result<Void> unknown = new Result<>();
        DocumentManager.getInstance().delete("doc-9", unknown);
        Harness.await(unknown::isDone);
        // Deleting an id that never existed fails with 404 too, not silently succeeding.
        assertEquals(Integer.valueOf(404), unknown.code);
    }

    @Test
    public void docDataRules() {
        DocData doc = new DocData();
        doc.setUrlPrefix("u");
        doc.setPageNum(2);
        doc.setTransType(10);
        // For prefix u, LOW quality and page 2, the expected URL is u_3_2.jpg, so the extension
        // follows the trans type set just above.
        assertEquals("u_3_2.jpg", doc.getTransCodedUrl(2, DMDocTransQuality.LOW));
        // With pageNum 2, only pages 1 and 2 are valid. Page 0 and page 3 must both throw.
        for (int page : new int[]{0, 3}) {
            try {
                doc.getTransCodedUrl(page, DMDocTransQuality.LOW);
                fail("page " + page);
            } catch (RuntimeException expected) {
            }
        }
        // before any pic info, and with none: no entry; an entry that is no object ends the parsing
        assertNull(doc.getTransCodedImageInfo(DMDocTransQuality.HIGH));
        // The second entry, 7, is not an object, so parsing stops there and the type-2 entry after
        // it is never kept. That leaves one entry, whose HIGH width is 5.
        doc.setPicInfoJson("[{\"type\":1,\"width\":5}, 7, {\"type\":2}]");
        assertEquals(5, doc.getTransCodedImageInfo(DMDocTransQuality.HIGH).getWidth());
        assertEquals(1, doc.getPicInfoList().size());
        // A null JSON string clears the list to empty rather than leaving the previous entries in
        // place.
        doc.setPicInfoJson(null);
        assertTrue(doc.getPicInfoList().isEmpty());
    }
}
