/*
 * Covers the parts that need no login: the help and building screens, the local invoice database,
 * the multipart upload helper and the image loader options. The upload test checks what the
 * request-recording server received, and the database test runs add, update, delete and clear in
 * sequence on one DBManager, closing it at the end.
 */
package com.privelin.dzfp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.privelin.dzfp.activity.BuilddingActivity;
import com.privelin.dzfp.activity.LookPdfActivity;
import com.privelin.dzfp.activity.ShuoMingActivity;
import com.privelin.dzfp.bean.Inovice;
import com.privelin.dzfp.db.DBManager;
import com.privelin.dzfp.help.ClientUpLoadFiles;
import com.privelin.dzfp.help.ImageLoaderOptionsUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.InvoiceServer;

/** The static screens, the local invoice table, the upload, the image options. */
@RunWith(RobolectricTestRunner.class)
public class LocalTest extends AppTest {

    @Test
    public void staticScreens() {
        build(ShuoMingActivity.class);
        BuilddingActivity building = build(BuilddingActivity.class);
        // a tap on the word 返回, which lies over the back image
        View word = ((ViewGroup) building.findViewById(R.id.iv_back_buding).getParent()).getChildAt(1);
        // The word's position in the window gives the point to tap, its centre.
        int[] at = new int[2];
        word.getLocationInWindow(at);
        // Sending down then up through the decor view lets normal hit-testing decide which view
        // receives the tap, instead of calling the word's listener directly.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            building.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + word.getWidth() / 2f, at[1] + word.getHeight() / 2f, 0));
        }
        // Runs the posted click so the finish it triggers is visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(building.isFinishing());
        WebView web = build(LookPdfActivity.class).findViewById(R.id.look_web);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/invoice_search/base/fpcy/viewFile.do?fphm="));
    }

    @Test
    public void localInvoiceTable() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        // Two rows with distinct invoice numbers, both marked "true" in IsFirst.
        db.addInvoice(Arrays.asList(
                new Inovice(0, "买方甲", "卖方", 117.5, "20261216", "044026000001", "00000001", "http://a", "true", "服务"),
                new Inovice(0, "买方乙", "卖方", 20, "20261216", "044026000002", "00000002", "http://b", "true", "货物")));
        List<Inovice> rows = db.query();
        assertEquals(2, rows.size());
        assertEquals("买方甲", rows.get(0).PayName);
        assertEquals(117.5, rows.get(0).Price, 0);
        assertEquals("044026000001", rows.get(0).Inovice_code);
        // Only the row with number 00000001 is switched to "false"; the other keeps "true".
        db.upDataDB("00000001");
        assertEquals("false", db.query().get(0).IsFirst);
        assertEquals("true", db.query().get(1).IsFirst);
        db.deleteInvoice("00000002");
        assertEquals(1, db.query().size());
        // Clearing the table still leaves it usable, as the add below shows.
        db.DeleteDB();
        assertTrue(db.query().isEmpty());
        db.addInvoice(Arrays.asList(new Inovice(0, "买方丙", "卖方", 5, "20261216", "044026000003", "00000003", "http://c", "true", "服务")));
        assertEquals("买方丙", db.query().get(0).PayName);
        db.closeDB();
    }

    @Test
    public void multipartFileUpload() throws Exception {
        File file = File.createTempFile("invoice", ".pdf");
        Files.write(file.toPath(), "%PDF-1.4 发票".getBytes("UTF-8"));
        // Sends the file under the form name invoicefile together with a text field key=value,
        // which the server records.
        ClientUpLoadFiles.test(file.getPath(), "http://www.einvoice.example/test/wxfp/upload.do", "invoicefile");
        assertEquals("value", InvoiceServer.lastUploadFields().get("key"));
        assertEquals("invoicefile", InvoiceServer.lastUploadFormName());
        assertArrayEquals(Files.readAllBytes(file.toPath()), InvoiceServer.lastUploadFile());
        // With a file that does not exist, the recorded form name stays invoicefile, so no upload
        // under otherfile reached the server.
        ClientUpLoadFiles.test(file.getPath() + ".missing", "http://www.einvoice.example/test/wxfp/upload.do", "otherfile");
        assertEquals("invoicefile", InvoiceServer.lastUploadFormName());
    }

    @Test
    public void imageDisplayOptions() {
        DisplayImageOptions options = new ImageLoaderOptionsUtils().init();
        assertTrue(options.isCacheInMemory());
        assertTrue(options.isCacheOnDisk());
        assertTrue(options.getDisplayer() instanceof RoundedBitmapDisplayer);
    }
}
