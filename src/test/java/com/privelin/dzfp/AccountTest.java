/*
 * Drives the account screens against the stub InvoiceServer that AppTest starts before each test:
 * password login, registration by account or SMS code, SMS password reset and password change. A
 * test types into fields and taps buttons as a user would. Requests answer off the main thread, so
 * each step that depends on the server goes through waitFor, which idles the main looper until a
 * toast, a dialog or a finishing screen appears. Most tests use a fresh account from newAccount so
 * that runs don't collide. Many end by logging in with the new credentials, which proves the
 * server-side change through the real login screen.
 */
package com.privelin.dzfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.privelin.dzfp.activity.EcyserGetPasswordActivity;
import com.privelin.dzfp.activity.ForCodeLoginActivity;
import com.privelin.dzfp.activity.ForCodeRegisterActivy;
import com.privelin.dzfp.activity.LoginActivity;
import com.privelin.dzfp.activity.MyMainActivity;
import com.privelin.dzfp.activity.PersonRegister_Activity;
import com.privelin.dzfp.activity.RestPassWordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.InvoiceServer;

/** Logins, registrations and passwords. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    /** Asks for an SMS code on a screen and returns the code the server sent. */
    private static String smsCode(Activity screen, int phoneField, int getCode, String phone) {
        type(screen, phoneField, phone);
        click(screen, getCode);
        // The app asks before sending, and the dialog's message ends with the phone number, so the
        // number typed above must match exactly.
        confirm(dialog("我们将发送验证码至您的手机" + phone));
        // The code reaches the stub server only after the confirmation is handled, so polling
        // until it holds a code for this phone avoids reading null.
        waitFor(() -> InvoiceServer.smsCode(phone) != null);
        return InvoiceServer.smsCode(phone);
    }

    private static void waitForToast(String text) {
        // Only the latest toast counts: if another toast follows the expected one, this keeps
        // waiting until waitFor's ten-second limit fails the test.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passwordLoginPersonalAndEnterprise() {
        String phone = newAccount();
        // A personal login (yhlx 1) fills MyApplication's static session with type "1" and the
        // phone as grusername.
        login(phone, "pw123456", false);
        assertTrue(MyApplication.haveLogin);
        assertEquals("1", MyApplication.type);
        assertEquals(phone, MyApplication.grusername);
        // The same static session is then overwritten by an enterprise login (yhlx 2) of ADMIN,
        // whose company name and id are what the stub server holds for that account.
        login(ADMIN, ADMIN_PASSWORD, true);
        assertEquals("示例电子科技有限公司", MyApplication.qymc);
        assertEquals(COMPANY, MyApplication.qyyhid);
        // The session is also saved as the string "true" under the isLogin preference, the value
        // AppStartTest writes back to restore a session.
        assertEquals("true", com.privelin.dzfp.help.PreferenceUtils.getPrefString(
                RuntimeEnvironment.getApplication(), "isLogin", null));
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = build(LoginActivity.class);
        // The empty-field checks are read right after the click without waitFor, so the refusal
        // must happen on the tap itself, before any request.
        click(login, R.id.bt_perlogin_login);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(login, R.id.user_login, ADMIN);
        click(login, R.id.bt_perlogin_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.password_login, "wrong");
        // Enterprise plus the ticked checkbox is the administrator login (yhlx 0 in
        // AppTest.login), which the wrong password must fail.
        click(login, R.id.qiye_login);
        CheckBox admin = login.findViewById(R.id.check_login);
        admin.setChecked(true);
        click(login, R.id.bt_perlogin_login);
        waitForToast("用户名或密码错误");
        // After the refusal the screen stays open and the button is enabled again for another try.
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.bt_perlogin_login).isEnabled());
        // Unticking leaves a plain enterprise login, which the ADMIN credentials also pass.
        admin.setChecked(false);
        type(login, R.id.password_login, ADMIN_PASSWORD);
        click(login, R.id.bt_perlogin_login);
        waitFor(login::isFinishing);
        assertEquals("an enterprise login, not the administrator's", "2", MyApplication.type);
    }

    @Test
    public void registerWithAccountAndPassword() {
        PersonRegister_Activity register = build(PersonRegister_Activity.class);
        // A number not yet on the server, unlike newAccount's, so registration can succeed.
        String phone = newPhone();
        type(register, R.id.user_register, phone);
        type(register, R.id.password_register, "pw123456");
        click(register, R.id.bt_perregister_register);
        waitFor(register::isFinishing);
        // On success the register screen closes and opens the password login screen, and the login
        // that follows proves the account exists with this password.
        assertEquals(LoginActivity.class.getName(), next(register).getComponent().getClassName());
        login(phone, "pw123456", false);
    }

    @Test
    public void registerRefusesABadOrTakenAccount() {
        PersonRegister_Activity register = build(PersonRegister_Activity.class);
        // Five digits are neither a phone number nor an email, so the refusal toast appears on the
        // tap.
        type(register, R.id.user_register, "12345");
        type(register, R.id.password_register, "pw123456");
        click(register, R.id.bt_perregister_register);
        assertEquals("请输入正确的手机号或邮箱", ShadowToast.getTextOfLatestToast());
        // newAccount has already registered this number, so the request reaches the server and is
        // refused there, and the screen stays open.
        type(register, R.id.user_register, newAccount());
        click(register, R.id.bt_perregister_register);
        waitForToast("该账号已注册");
        assertFalse(register.isFinishing());
    }

    @Test
    public void resetAForgottenPasswordWithAnSmsCode() {
        String phone = newAccount();
        RestPassWordActivity reset = build(RestPassWordActivity.class);
        // smsCode types the phone into the reset screen's phone field, so it isn't typed again
        // here.
        String code = smsCode(reset, R.id.restpassword_phone_et, R.id.bt_restpassword_getcode, phone);
        type(reset, R.id.restpassword_code_et, code);
        type(reset, R.id.restpassword_passwordtoo_et, "newpass1");
        type(reset, R.id.restpassword_password_et, "newpass1");
        assertTrue(reset.findViewById(R.id.bt_restpassword_register).isClickable());
        click(reset, R.id.bt_restpassword_register);
        // The success dialog is only awaited, not confirmed; the login with newpass1 shows that
        // the server has already changed the password.
        dialog("成功");
        login(phone, "newpass1", false);
    }

    @Test
    public void resetRefusesMismatchedPasswordsAndAWrongCode() {
        String phone = newAccount();
        RestPassWordActivity reset = build(RestPassWordActivity.class);
        type(reset, R.id.restpassword_phone_et, phone);
        // No code was requested for this phone, so the server can't accept this code.
        type(reset, R.id.restpassword_code_et, "000000");
        type(reset, R.id.restpassword_password_et, "newpass1");
        type(reset, R.id.restpassword_passwordtoo_et, "newpass2");
        click(reset, R.id.bt_restpassword_register);
        // The first tap has both a wrong code and mismatched passwords, and the mismatch is
        // reported, so it is checked first.
        dialog("两次输入的密码不一致");
        type(reset, R.id.restpassword_passwordtoo_et, "newpass1");
        click(reset, R.id.bt_restpassword_register);
        dialog("验证码错误");
        // The original password still works, so neither refused attempt changed it.
        login(phone, "pw123456", false);
    }

    @Test
    public void smsCodeLoginReturnsToTheMainScreen() {
        String phone = newAccount();
        // loginforindex 1 is the value AppStartTest sees set when an entry asks for a login; with
        // it, a successful SMS login opens MyMainActivity.
        MyMainActivity.loginforindex = 1;
        // A password login screen is built first so the test can check that the SMS login also
        // closes it.
        LoginActivity passwordLogin = build(LoginActivity.class);
        ForCodeLoginActivity login = build(ForCodeLoginActivity.class);
        String code = smsCode(login, R.id.forcode_phone_et_login, R.id.bt_login_getcode, phone);
        type(login, R.id.forcode_code_et_login, code);
        click(login, R.id.bt_login_forcode);
        waitFor(login::isFinishing);
        assertTrue(passwordLogin.isFinishing());
        assertEquals(MyMainActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals(phone, MyApplication.grusername);
        assertTrue(MyApplication.haveLogin);
    }

    @Test
    public void registerWithAnSmsCode() {
        String phone = newPhone();
        ForCodeRegisterActivy register = build(ForCodeRegisterActivy.class);
        type(register, R.id.register_getcode_password_et, "pw654321");
        type(register, R.id.register_getcode_passwordtoo_et, "pw654321");
        String code = smsCode(register, R.id.register_getcode_phone_et, R.id.bt_register_getcode, phone);
        type(register, R.id.register_getcode_code_et, code);
        type(register, R.id.register_getcode_name_et, "李雷");
        assertTrue(register.findViewById(R.id.bt_register_getcode_register).isClickable());
        click(register, R.id.bt_register_getcode_register);
        // Confirming the success dialog is what the test waits on before checking that the
        // register screen finished.
        confirm(dialog("成功"));
        assertTrue(register.isFinishing());
        login(phone, "pw654321", false);
    }

    @Test
    public void smsScreensCheckThePhoneNumber() {
        ForCodeRegisterActivy register = build(ForCodeRegisterActivy.class);
        // Both refusals come as dialogs rather than toasts: first for an empty number, then for a
        // ten-digit number.
        click(register, R.id.bt_register_getcode);
        dialog("请输入您的手机号");
        type(register, R.id.register_getcode_phone_et, "2380013800");
        click(register, R.id.bt_register_getcode);
        dialog("请输入正确的手机号");
    }

    @Test
    public void failedRequestsAreReportedAndTheButtonsWorkAgain() {
        // unreachable points the server address at a closed local port, so each request fails;
        // failsAndRecovers expects the failure message and the button usable again.
        unreachable(() -> {
            LoginActivity login = build(LoginActivity.class);
            type(login, R.id.user_login, ADMIN);
            type(login, R.id.password_login, ADMIN_PASSWORD);
            failsAndRecovers(login, R.id.bt_perlogin_login);
            PersonRegister_Activity register = build(PersonRegister_Activity.class);
            type(register, R.id.user_register, newPhone());
            type(register, R.id.password_register, "pw123456");
            failsAndRecovers(register, R.id.bt_perregister_register);
            ForCodeLoginActivity codeLogin = build(ForCodeLoginActivity.class);
            type(codeLogin, R.id.forcode_phone_et_login, newPhone());
            type(codeLogin, R.id.forcode_code_et_login, "123456");
            failsAndRecovers(codeLogin, R.id.bt_login_forcode);
            ForCodeRegisterActivy codeRegister = build(ForCodeRegisterActivy.class);
            // The same eleven-digit string goes into every field, including both passwords, so the
            // local phone and match checks seen above pass and the request is actually sent.
            for (int id : new int[] { R.id.register_getcode_phone_et, R.id.register_getcode_name_et, R.id.register_getcode_code_et,
                    R.id.register_getcode_password_et, R.id.register_getcode_passwordtoo_et }) {
                type(codeRegister, id, "13900000000");
            }
            failsAndRecovers(codeRegister, R.id.bt_register_getcode_register);
            EcyserGetPasswordActivity change = build(EcyserGetPasswordActivity.class);
            // Old, new and repeated passwords all match, so the change screen gets past its empty
            // and mismatch checks and tries the request.
            for (int id : new int[] { R.id.et_newpassword_reset_ago_qyid, R.id.et_newpassword_reset_qyid, R.id.et_chongfu_reset_qyid }) {
                type(change, id, "pw123456");
            }
            failsAndRecovers(change, R.id.bt_login_reset_qyid);
        });
    }

    @Test
    public void changePassword() {
        String phone = newAccount();
        // Logging in first gives the change screen this account's session, whose old password is
        // pw123456.
        login(phone, "pw123456", false);
        EcyserGetPasswordActivity change = build(EcyserGetPasswordActivity.class);
        type(change, R.id.et_newpassword_reset_ago_qyid, "pw123456");
        type(change, R.id.et_newpassword_reset_qyid, "changed1");
        type(change, R.id.et_chongfu_reset_qyid, "changed1");
        click(change, R.id.bt_login_reset_qyid);
        waitForToast("修改成功");
        login(phone, "changed1", false);
    }

    @Test
    public void changePasswordRefusesEmptyMismatchedOrWrongOldPasswords() {
        login(newAccount(), "pw123456", false);
        EcyserGetPasswordActivity change = build(EcyserGetPasswordActivity.class);
        // With every field empty the refusal toast is read at once, without waiting on the server.
        click(change, R.id.bt_login_reset_qyid);
        assertEquals("请完善您的信息", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_newpassword_reset_ago_qyid, "wrongold");
        type(change, R.id.et_newpassword_reset_qyid, "changed1");
        type(change, R.id.et_chongfu_reset_qyid, "changed2");
        // The old password is wrong too, yet the mismatch toast comes first, so the new passwords
        // are compared before the old one is sent.
        click(change, R.id.bt_login_reset_qyid);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_chongfu_reset_qyid, "changed1");
        click(change, R.id.bt_login_reset_qyid);
        // Only once the new passwords match does the server check the old one and refuse it.
        waitForToast("原密码错误");
    }
}
