/*
 * Drives the Mine screen and each screen it opens, logged in or not. Login state lives in
 * MyApplication statics and preferences, so tests set it first; the address test also reruns the
 * application's onCreate to show the saved address is read back. The version test changes the
 * server's static versionCode and restores it in a finally block, since later tests share that
 * value.
 */
package com.privelin.dzfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.privelin.dzfp.activity.CurrentActivity;
import com.privelin.dzfp.activity.EcyserGetPasswordActivity;
import com.privelin.dzfp.activity.LoginActivity;
import com.privelin.dzfp.activity.MineContetnActivity;
import com.privelin.dzfp.activity.MineInfo_Activity;
import com.privelin.dzfp.activity.MyEcuActivity;
import com.privelin.dzfp.activity.setIpActivity;
import com.privelin.dzfp.help.MineUrl;
import com.privelin.dzfp.help.MineUtil;
import com.privelin.dzfp.help.PreferenceUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.InvoiceServer;

/** The Mine screen and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends AppTest {

    /** Taps a row of the Mine screen and starts the screen it opens. */
    private static Activity open(int row) {
        // Builds a fresh Mine screen each time, taps the row and starts the activity from the
        // intent that tap produced.
        MineInfo_Activity mine = build(MineInfo_Activity.class);
        click(mine, row);
        return start(next(mine));
    }

    @Test
    public void mineShowsTheLoginStateItsLinksAndLogsOut() {
        MyApplication.haveLogin = false;
        MineInfo_Activity mine = build(MineInfo_Activity.class);
        assertEquals("未登录", text(mine, R.id.name_mine_info_tx));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_login).getVisibility());
        click(mine, R.id.qure_relayout);
        assertEquals(LoginActivity.class.getName(), next(mine).getComponent().getClassName());
        click(mine, R.id.setcom_relayout);
        // When logged out, the company row shows a notice dialog instead of opening a screen.
        dialog("功能暂未开放");

        String phone = newAccount();
        login(phone, "pw123456", false);
        mine = build(MineInfo_Activity.class);
        assertEquals(phone, text(mine, R.id.name_mine_info_tx));
        // Rows and screens are parallel arrays: the row at index i must open the class at index i.
        int[] rows = { R.id.set_relayout, R.id.bang_relayout, R.id.qure_relayout, R.id.qingchuip_relayout };
        Class<?>[] screens = { EcyserGetPasswordActivity.class, CurrentActivity.class, MyEcuActivity.class, setIpActivity.class };
        for (int i = 0; i < rows.length; i++) {
            click(mine, rows[i]);
            assertEquals(screens[i].getName(), next(mine).getComponent().getClassName());
        }
        click(mine, R.id.back_login_mine);
        // Logging out sets result code 2, clears haveLogin and stores "false" as a string in
        // isLogin.
        assertEquals(2, shadowOf(mine).getResultCode());
        assertFalse(MyApplication.haveLogin);
        assertEquals("false", PreferenceUtils.getPrefString(mine, "isLogin", null));
    }

    @Test
    public void myProfile() {
        String phone = newAccount();
        login(phone, "pw123456", false);
        Activity profile = open(R.id.mine_info_info_rl);
        assertEquals(MineContetnActivity.class, profile.getClass());
        assertEquals(phone, text(profile, R.id.minecontent_name_tx));
        assertEquals(phone, text(profile, R.id.minecontent_account_tx));
    }

    @Test
    public void theBoundCompany() {
        login(ADMIN, ADMIN_PASSWORD, true);
        Activity current = open(R.id.bang_relayout);
        assertEquals("示例电子科技有限公司", text(current, R.id.current_qymc_tx));
        assertEquals("91440300MA5STUB01X", text(current, R.id.current_nsrsbh_tx));
        assertEquals("6222020000012345678", text(current, R.id.current_qyyhzh_tx));
    }

    @Test
    public void setThenClearTheServerAddress() {
        Activity setIp = open(R.id.qingchuip_relayout);
        // Port 1 on localhost is expected to refuse the connection, and the assertion below checks
        // postHttp returns null for it.
        type(setIp, R.id.et_ip_setip, "localhost:1");
        click(setIp, R.id.bt_save_setip);
        assertTrue(setIp.isFinishing());
        assertTrue(MineUrl.newHead.startsWith("http://localhost:1/"));
        assertNull(MineUtil.postHttp(MineUrl.newHead, "{}"));
        // Resetting the flag and rerunning onCreate shows the application reads the saved address
        // back from preferences at start.
        MyApplication.saveIp = false;
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertTrue(MyApplication.saveIp);

        setIp = open(R.id.qingchuip_relayout);
        assertEquals("localhost:1", text(setIp, R.id.et_ip_setip));
        // Saving an empty address stores an empty string and clears saveIp.
        type(setIp, R.id.et_ip_setip, "");
        click(setIp, R.id.bt_save_setip);
        assertFalse(MyApplication.saveIp);
        assertEquals("", PreferenceUtils.getPrefString(setIp, "ip", null));
        login(ADMIN, ADMIN_PASSWORD, true);
    }

    @Test
    public void checkForANewVersionAndDownloadIt() {
        MineInfo_Activity mine = build(MineInfo_Activity.class);
        try {
            // With the server reporting version code 1 the app shows the up-to-date toast; with 2
            // it offers the update.
            InvoiceServer.versionCode = 1;
            click(mine, R.id.gengxin_relayout);
            waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
            InvoiceServer.versionCode = 2;
            click(mine, R.id.gengxin_relayout);
            confirm(dialog("发现新版本1.1，是否更新？"));
            waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        } finally {
            // Put back to 2 whatever happens, since the value is static and shared with other
            // tests.
            InvoiceServer.versionCode = 2;
        }
        Intent install = next(mine);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the downloaded file, which must not be empty.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }
}
