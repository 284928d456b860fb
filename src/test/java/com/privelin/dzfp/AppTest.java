package com.privelin.dzfp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.privelin.dzfp.activity.LoginActivity;
import com.privelin.dzfp.help.MineUrl;
import com.privelin.dzfp.help.MineUtil;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.InvoiceServer;

/** Helpers shared by the app's tests: start screens, tap views, wait for worker threads. */
public abstract class AppTest {
    protected static final String ADMIN = "qyadmin", ADMIN_PASSWORD = "admin123", COMPANY = "8001";

    @Before
    public void startServer() {
        InvoiceServer.start();
    }

    /** Logs in through the password login screen, personal or enterprise. */
    protected static void login(String user, String password, boolean enterprise) {
        login(user, password, enterprise ? 2 : 1);
    }

    /** yhlx 1 personal, 2 enterprise, 0 enterprise administrator (the checkbox). */
    protected static void login(String user, String password, int yhlx) {
        LoginActivity login = build(LoginActivity.class);
        click(login, yhlx == 1 ? R.id.geren_login : R.id.qiye_login);
        ((CheckBox) login.findViewById(R.id.check_login)).setChecked(yhlx == 0);
        type(login, R.id.user_login, user);
        type(login, R.id.password_login, password);
        click(login, R.id.bt_perlogin_login);
        waitFor(login::isFinishing);
    }

    protected static String newPhone() {
        return "139" + String.format("%08d", Math.floorMod(System.nanoTime() / 1000, 100000000L));
    }

    /** A new personal account (phone, password "pw123456") made through the register request. */
    protected static String newAccount() {
        String phone = newPhone();
        MineUtil.postHaveCookieData(MineUrl.perRegister, Arrays.asList(
                new BasicNameValuePair("username", phone), new BasicNameValuePair("password", "pw123456")));
        return phone;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the dialog's positive button; the dialog hands the tap on through the main looper. */
    protected static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog with this message and returns it. */
    protected static AlertDialog dialog(String message) {
        waitFor(() -> dialogShows(message));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean dialogShows(String message) {
        return ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    /** Runs the steps with the server address set to a port where nothing answers. */
    protected static void unreachable(Runnable steps) {
        MyApplication.ip = "localhost:1";
        MyApplication.saveIp = true;
        MineUrl.load();
        try {
            steps.run();
        } finally {
            MyApplication.saveIp = false;
            MineUrl.load();
        }
    }

    /** Taps the button of a request that fails: the screen says so, and the button works again. */
    protected static void failsAndRecovers(Activity screen, int button) {
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        click(screen, button);
        waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()) || dialogShows("请求失败"));
        View view = screen.findViewById(button);
        assertTrue(view.isEnabled() && view.isClickable());
    }

    protected static <T extends Activity> T build(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Sends an invoke request of the app's JSON form, with the session's athID, and returns the answer. */
    protected static JSONObject invoke(String name, String... keysAndValues) {
        try {
            JSONObject p = new JSONObject().put("athID", MyApplication.athID).put("type", "Android");
            for (int i = 0; i < keysAndValues.length; i += 2) {
                p.put(keysAndValues[i], keysAndValues[i + 1]);
            }
            return new JSONObject(MineUtil.postHttp(MineUrl.newHead,
                    new JSONObject().put("invoke", name).put("p", p).toString()));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        assertNotNull("no activity was started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
