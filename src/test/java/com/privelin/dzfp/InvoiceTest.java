/*
 * Exercises the invoice screens end to end against the HTTP server the tests run with. The issue
 * helper posts straight to the issuing endpoint using the session's athID, so each test must log
 * in first. The test then drives the list, detail, PDF, company-choice, scanner and issuing
 * screens. Screens load over the network off the main thread, so the tests poll with waitFor
 * before reading views. Downloaded PDFs are read back from external storage under pdf/<name>.pdf.
 */
package com.privelin.dzfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.privelin.dzfp.activity.ChoseEcuOpenActivity;
import com.privelin.dzfp.activity.MineInvoiceActivity;
import com.privelin.dzfp.activity.OpenInoviceActivity;
import com.privelin.dzfp.activity.PdfActivity;
import com.privelin.dzfp.activity.SuccessActivity;
import com.privelin.dzfp.help.MineUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import scanner.CaptureActivity;

/** My invoices, an invoice and its PDF, and issuing one from a scanned code. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest extends AppTest {

    /** Issues an invoice for the session's user, as OpenInoviceActivity does, and returns its data. */
    private static JSONObject issue(String buyer) throws Exception {
        // The request carries the logged-in user's athID, so login must come before any call; the
        // buyer name varies so tests can tell rows apart.
        JSONObject body = new JSONObject().put("athID", MyApplication.athID).put("ghdwmc", buyer)
                .put("xhdwmc", "示例电子科技有限公司").put("jshj", "117.00")
                .put("xmxx", new JSONArray().put(new JSONObject().put("spmc", "咨询服务")));
        // The reply's data object holds the new invoice's fields; tests read fpdm and fphm from
        // it.
        String answer = MineUtil.postHttp("https://www.einvoice.example/test/wxfp/page/fpkj.do", body.toString());
        return new JSONObject(answer).getJSONObject("data");
    }

    /**
     * Builds a fresh row view through the adapter with no view to recycle, then reads the text of
     * one TextView in it.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static byte[] read(String name) throws Exception {
        // Reads the same external-storage location the PDF screen test writes its file to.
        return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "pdf/" + name + ".pdf").toPath());
    }

    @Test
    public void myInvoicesTenAPageThenLoadMore() throws Exception {
        login(newAccount(), "pw123456", false);
        for (int i = 0; i < 12; i++) {
            issue("买方" + i);
        }
        MineInvoiceActivity screen = build(MineInvoiceActivity.class);
        ListView list = screen.findViewById(R.id.mineinvoice_listview);
        // The adapter is set only once the first page has loaded in the background, so its
        // presence marks the end of that load.
        waitFor(() -> list.getAdapter() != null);
        // Twelve invoices exist but the first page holds ten.
        assertEquals(10, list.getAdapter().getCount());
        // The newest invoice comes first: issued 0 to 11, row 0 is buyer 11.
        assertEquals("买方11", row(list, 0, R.id.history_buyer_tx));
        // The screen's handler is read now so the loop below can see the load-more result being
        // posted as message 1.
        Handler handler = ReflectionHelpers.getField(screen, "handler");
        ((BGARefreshLayout) screen.findViewById(R.id.bgarlayout)).beginLoadingMore();
        // Polls for up to ten seconds, sleeping 20 ms each round, until the background load has
        // posted its message but before the main looper handles it.
        for (long end = System.currentTimeMillis() + 10000; !handler.hasMessages(1) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // While the message waits in the queue, the adapter must still report the first page.
        assertEquals("the shown list changes on the main thread only", 10, list.getAdapter().getCount());
        waitFor(() -> list.getAdapter().getCount() == 12);
        // Moves the main looper's clock on two seconds so any delayed main-thread work from the
        // load runs before rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Page two holds the two oldest: with page one being buyers 11 to 2, row 10 is buyer 1 and
        // row 11 is buyer 0.
        assertEquals("买方1", row(list, 10, R.id.history_buyer_tx));
        assertEquals("咨询服务", row(list, 11, R.id.history_goods_tx));
    }

    @Test
    public void anEmptyInvoiceListShowsTheEmptyImage() {
        login(newAccount(), "pw123456", false);
        MineInvoiceActivity screen = build(MineInvoiceActivity.class);
        View empty = screen.findViewById(R.id.mineinvoice_img_null);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.mineinvoice_listview).getVisibility());
    }

    @Test
    public void anInvoicesDetailsAndItsPdf() throws Exception {
        login(newAccount(), "pw123456", false);
        String fphm = issue("买方甲").getString("fphm");
        MineInvoiceActivity screen = build(MineInvoiceActivity.class);
        ListView list = screen.findViewById(R.id.mineinvoice_listview);
        waitFor(() -> list.getAdapter() != null);
        // Row 0 is the only invoice this account has issued.
        shadowOf(list).performItemClick(0);
        var item = start(next(screen));
        // The download button is enabled only once the detail screen has its data, so the field
        // checks below come after it.
        waitFor(() -> item.findViewById(R.id.bt_down_history).isEnabled());
        assertEquals("买方甲", text(item, R.id.payname_text));
        assertEquals(fphm, text(item, R.id.num_text));
        assertEquals("117.00", text(item, R.id.price_text));
        click(item, R.id.bt_down_history);
        // The download address is set by the tap, before the file has arrived.
        assertTrue(ReflectionHelpers.<String>getField(item, "url").startsWith("https://"));
        waitFor(() -> shadowOf(item).peekNextStartedActivity() != null);
        Intent pdf = next(item);
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        // ISO-8859-1 turns each byte into one char, so the %PDF header and the ASCII invoice
        // number can be searched as text.
        String content = new String(read(pdf.getStringExtra("name")), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF") && content.contains(fphm));
    }

    @Test
    public void thePdfScreenLoadsTheDownloadedFile() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "pdf");
        dir.mkdirs();
        File file = new File(dir, "0001.pdf");
        // A bare PDF header is enough, since the screen's view only needs to be handed the file.
        Files.write(file.toPath(), "%PDF-1.4".getBytes());
        // The name extra has no extension; the screen resolves it to pdf/0001.pdf.
        PdfActivity screen = start(new Intent(RuntimeEnvironment.getApplication(), PdfActivity.class).putExtra("name", "0001"));
        // The PDF view keeps the file it was told to load, so comparing that field shows which
        // path the screen built.
        assertEquals(file, ReflectionHelpers.getField(screen.findViewById(R.id.pdf_view), "file"));
    }

    @Test
    public void chooseACompanyThenScan() {
        login(ADMIN, ADMIN_PASSWORD, true);
        // Cleared so the last assertion proves the tapped company sets the taxpayer number.
        MyApplication.nsrsbh = null;
        ChoseEcuOpenActivity screen = build(ChoseEcuOpenActivity.class);
        ListView list = screen.findViewById(R.id.choseecu_item);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("示例电子科技有限公司", row(list, 0, R.id.choseecu_name_tx));
        shadowOf(list).performItemClick(0);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(CaptureActivity.class.getName(), next(screen).getComponent().getClassName());
        assertEquals("91440300MA5STUB01X", MyApplication.nsrsbh);
    }

    /** The scanned text: a 61-character prefix, then the Base64 of the invoice's fields. */
    private static String qrContent(String order) {
        // Comma-separated fields with the total 117.00, the item name and the order number, which
        // appears three times; the last field is itself backtick-separated.
        String fields = "发货人,收款人,17.00,LSH" + order + ",开票人,0,0,100.00,ZD01,117.00,咨询服务," + order
                + ",ENT8001A7C3,R" + order + ",ENC,0.17`0`100.00`次`咨询服务`100.00`0`无`17.00`1";
        // The scanner passes the whole string on unchanged, and the issuing screen decodes the
        // Base64 part after the 61 characters.
        return "x".repeat(61) + Base64.getEncoder().encodeToString(fields.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void theScannerDecodesACameraFrame() throws Exception {
        CaptureActivity capture = build(CaptureActivity.class);
        SurfaceView preview = capture.findViewById(R.id.capture_preview);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Reporting the fake surface as created to each callback lets the activity open its camera
        // as it would on a device.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        String content = qrContent("D2026001");
        // A square code whose side equals the preview height, so it fits inside the frame.
        BitMatrix code = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size.height, size.height);
        // A YUV 4:2:0 frame: width times height luma bytes, then half as many chroma bytes; for
        // example a 640x480 preview needs 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luma plane is drawn, dark modules as 0 and light as 255; columns at or
                // past the height fall outside the code and stay white.
                frame[y * size.width + x] = (byte) (x < size.height && code.get(x, y) ? 0 : 255);
            }
        }
        // Delivers the frame as if the camera had produced it; the decode result leads straight to
        // the next intent.
        shadowOf(camera).invokePreviewCallback(frame);
        Intent open = next(capture);
        assertEquals(OpenInoviceActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(content, open.getStringExtra("content"));
        // The scanner closes itself once it has handed off the content.
        assertTrue(capture.isFinishing());
    }

    @Test
    public void issueAnInvoiceFromTheScannedCode() throws Exception {
        login(ADMIN, ADMIN_PASSWORD, true);
        OpenInoviceActivity screen = start(new Intent(RuntimeEnvironment.getApplication(), OpenInoviceActivity.class)
                .putExtra("content", qrContent("D2026002")));
        // These fields are filled from the decoded code before the user types anything.
        assertEquals("117.00", text(screen, R.id.et_money_kaipiao));
        assertEquals("咨询服务", text(screen, R.id.et_xiangmu_kaipiao));
        assertEquals("D2026002", text(screen, R.id.et_dingdanhao_kaipiao));
        click(screen, R.id.bt_kaipiao_kaipiao);
        // The first tap, with buyer title, phone and email still empty, is refused with this
        // toast.
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
        // The company name loads in the background; the form is filled only after it arrives.
        waitFor(() -> "示例电子科技有限公司".equals(ReflectionHelpers.getField(screen, "qymc")));
        type(screen, R.id.et_taitou_kaipiao, "购买方公司");
        type(screen, R.id.et_phone_kaipiao, "13700000000");
        type(screen, R.id.et_youxiang_kaipiao, "buyer@example.com");
        click(screen, R.id.bt_kaipiao_kaipiao);
        waitFor(screen::isFinishing);
        Intent success = next(screen);
        assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
        // Looks the new invoice up by the code and number the success screen received and takes
        // the first element of data.
        JSONObject info = new JSONObject(MineUtil.getHttp(com.privelin.dzfp.help.MineUrl.getFPInfo + "?fpdm="
                + success.getStringExtra("fpdm") + "&fphm=" + success.getStringExtra("fphm")))
                .optJSONArray("data").optJSONObject(0);
        assertEquals("购买方公司", info.optString("ghdwmc"));
        assertEquals("示例电子科技有限公司", info.optString("companyname"));
    }

    @Test
    public void theSuccessPageDownloadsTheNewInvoice() throws Exception {
        login(newAccount(), "pw123456", false);
        JSONObject invoice = issue("买方乙");
        SuccessActivity screen = start(new Intent(RuntimeEnvironment.getApplication(), SuccessActivity.class)
                .putExtra("fpdm", invoice.getString("fpdm")).putExtra("fphm", invoice.getString("fphm")));
        // The download button waits for the invoice data, so tapping earlier would do nothing
        // useful.
        waitFor(() -> screen.findViewById(R.id.bt_xiazai_success).isEnabled());
        click(screen, R.id.bt_xiazai_success);
        assertTrue(ReflectionHelpers.<String>getField(screen, "url").startsWith("https://"));
        // The success screen closes as it opens the PDF screen.
        waitFor(screen::isFinishing);
        Intent pdf = next(screen);
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        String content = new String(read(pdf.getStringExtra("name")), StandardCharsets.ISO_8859_1);
        assertTrue(content.contains(invoice.getString("fphm")));
    }
}
