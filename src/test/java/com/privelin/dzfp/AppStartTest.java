/*
 * Checks that MyApplication.onCreate reads the saved isLogin, athID and qymc preferences back into
 * its static session fields. The first test then starts the main screen from the launcher intent
 * and follows each of its three entry buttons to the screen it opens. The second test clears the
 * session and shows that an entry leads to the login screen instead, setting loginforindex to 1.
 */
package com.privelin.dzfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.privelin.dzfp.activity.ChoseEcuOpenActivity;
import com.privelin.dzfp.activity.LoginActivity;
import com.privelin.dzfp.activity.MineInfo_Activity;
import com.privelin.dzfp.activity.MineInvoiceActivity;
import com.privelin.dzfp.activity.MyMainActivity;
import com.privelin.dzfp.help.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as the system starts it, restores the saved session and opens each entry. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTest {

    @Test
    public void launcherRestoresTheSessionAndOpensEachEntry() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Robolectric has already created the application before the test body runs, so the
        // preferences are written first and onCreate is called again by hand to read them.
        PreferenceUtils.setPrefString(app, "isLogin", "true");
        PreferenceUtils.setPrefString(app, "athID", "saved-ath");
        PreferenceUtils.setPrefString(app, "qymc", "保存的公司");
        app.onCreate();
        assertTrue(MyApplication.haveLogin);
        assertEquals("saved-ath", MyApplication.athID);
        assertEquals("保存的公司", MyApplication.qymc);

        // The launcher intent is resolved from the manifest, so the cast below also checks that
        // MyMainActivity is the launcher screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MyMainActivity main = (MyMainActivity) start(launch);
        click(main, R.id.main_scan_btn);
        assertEquals(ChoseEcuOpenActivity.class, start(next(main)).getClass());
        click(main, R.id.main_invoice_btn);
        assertEquals(MineInvoiceActivity.class, start(next(main)).getClass());
        click(main, R.id.main_mine_btn);
        // The mine entry is started for a result, so its intent is read from the for-result
        // record.
        Intent mine = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MineInfo_Activity.class, start(mine).getClass());
    }

    @Test
    public void entriesAskForALoginWithoutASession() {
        // Both fields are static and keep their values across tests in one process, so they are
        // reset here instead of being left at whatever an earlier test set.
        MyApplication.haveLogin = false;
        MyMainActivity.loginforindex = 0;
        Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MyMainActivity.class));
        click(main, R.id.main_invoice_btn);
        assertEquals(LoginActivity.class, start(next(main)).getClass());
        assertEquals(1, MyMainActivity.loginforindex);
    }
}
