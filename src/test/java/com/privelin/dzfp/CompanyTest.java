/*
 * Exercises the company screens while logged in as the enterprise administrator: the list of my
 * companies, a company's departments and people, and adding, renaming and deleting them. It also
 * covers adding people from the phone's contacts, editing the company details and the enterprise
 * user list. Data is set up and checked through invoke, which posts the app's JSON requests
 * straight to the stub server, while the screens are driven by taps. rowWith polls a list until
 * the server's answer fills its adapter. Names carry a newPhone suffix so rows left by earlier
 * tests don't match. MyApplication.chose is cleared before each test, and some tests expect a
 * change to set it.
 */
package com.privelin.dzfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privelin.dzfp.activity.AddDeptActivity;
import com.privelin.dzfp.activity.AddEcUserActivity;
import com.privelin.dzfp.activity.DeptActivity;
import com.privelin.dzfp.activity.EcuContetnActivity;
import com.privelin.dzfp.activity.EcuserInfoActivity;
import com.privelin.dzfp.activity.MyEcuActivity;
import com.privelin.dzfp.activity.UpdataActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My companies, their people and departments, the company's details. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest extends AppTest {

    @Before
    public void loginAsTheAdmin() {
        // yhlx 0 ticks the administrator checkbox in AppTest.login.
        login(ADMIN, ADMIN_PASSWORD, 0);
        // chose is static, so it is cleared here to let a test show that its own change set it.
        MyApplication.chose = false;
    }

    private static DeptActivity company() {
        // Opens the company screen directly with the id and type "1" extras that MyEcuActivity is
        // shown to pass, skipping the company list.
        return start(new Intent(RuntimeEnvironment.getApplication(), DeptActivity.class)
                .putExtra("id", COMPANY).putExtra("name", "示例电子科技有限公司").putExtra("type", "1"));
    }

    /** Waits until the list shows a row holding the text, and returns its position. */
    private static int rowWith(Activity screen, int list, String text) {
        ListView view = screen.findViewById(list);
        // A one-element array lets the lambda hand the position out, because locals captured by a
        // lambda must be effectively final.
        int[] found = { -1 };
        waitFor(() -> {
            // The adapter may be null or short until the background request answers, so each poll
            // reads it again.
            for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
                if (rowText(view, i).contains(text)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // waitFor fails the test on timeout, so the returned position is never -1.
        return found[0];
    }

    private static String rowText(ListView list, int position) {
        // Builds a fresh row view for the position, so the text comes from the adapter's data even
        // when the list hasn't laid out that row.
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        // The ids cover the row layouts of every list used here, and ids that a given row lacks
        // are skipped.
        for (int id : new int[] { R.id.choseecu_name_tx, R.id.deptname_deptadapter, R.id.ecuser_name_tx, R.id.ecuser_phone_tx,
                R.id.contact_name_tx, R.id.contact_phone_tx, R.id.contact_state_tx }) {
            TextView view = row.findViewById(id);
            // Each found field adds its text followed by '|', so "name|" matches a whole field
            // value and not the start of a longer one.
            text.append(view == null ? "" : view.getText() + "|");
        }
        return text.toString();
    }

    private static String names(String invoke, String key, String field) throws Exception {
        // Joins the field from each entry of the server's data array with '|' after each; two
        // entries A and B give "A|B|".
        JSONArray data = invoke(invoke, key, COMPANY).getJSONArray("data");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            names.append(data.getJSONObject(i).optString(field)).append('|');
        }
        return names.toString();
    }

    @Test
    public void myCompaniesOpenTheirPeopleAndDepartments() {
        MyEcuActivity screen = build(MyEcuActivity.class);
        ListView list = screen.findViewById(R.id.choseecu_item);
        // Taps the company's row and checks that the intent carries its id and type "1", the
        // extras company() reproduces.
        shadowOf(list).performItemClick(rowWith(screen, R.id.choseecu_item, "示例电子科技有限公司"));
        Intent dept = next(screen);
        assertEquals(DeptActivity.class.getName(), dept.getComponent().getClassName());
        assertEquals(COMPANY, dept.getStringExtra("id"));
        assertEquals("1", dept.getStringExtra("type"));
    }

    @Test
    public void aCompanyShowsPeopleWithoutADepartmentAndItsDepartments() {
        String phone = newPhone(), dept = "财务部" + phone;
        // An empty dept value makes this a person without a department, who is listed with the
        // company's users.
        invoke("addPer", "com", COMPANY, "bz", "张三", "phone", phone, "dept", "");
        invoke("addComDept", "comid", COMPANY, "name", dept, "pid", "");
        invoke("addComDept", "comid", COMPANY, "name", dept + "二", "pid", "");
        DeptActivity screen = company();
        rowWith(screen, R.id.dept_user_list, phone);
        // A person the stub server already holds for this company is listed too.
        rowWith(screen, R.id.dept_user_list, "王敏");
        // The trailing '|' keeps the first department from matching the second, whose name extends
        // it.
        rowWith(screen, R.id.dept_list, dept + "|");
        rowWith(screen, R.id.dept_list, dept + "二|");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.addlin_dept).getVisibility());
    }

    @Test
    public void addADepartment() throws Exception {
        String name = "销售部" + newPhone();
        DeptActivity company = company();
        click(company, R.id.adddept_btn_dept);
        AddDeptActivity add = start(next(company));
        type(add, R.id.et_name_adddept, name);
        click(add, R.id.bt_bing_adddept);
        waitFor(add::isFinishing);
        // A successful add sets chose, and the server's department list then holds the new name.
        assertTrue(MyApplication.chose);
        assertTrue(names("findDeptList", "entid", "name").contains(name));
    }

    @Test
    public void renameThenDeleteADepartment() throws Exception {
        String name = "研发部" + newPhone();
        invoke("addComDept", "comid", COMPANY, "name", name, "pid", "");
        DeptActivity company = company();
        ListView list = company.findViewById(R.id.dept_list);
        int position = rowWith(company, R.id.dept_list, name);
        // Builds the row's own view to reach its update button, since an item click would tap the
        // whole row instead.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.dept_update_item_btn).performClick();
        Activity update = start(next(company));
        assertEquals(name, text(update, R.id.et_name_updatedept));
        type(update, R.id.et_name_updatedept, name + "二");
        click(update, R.id.bt_updete_updatedept);
        // The success dialog is only awaited; the update screen stays open and is used again for
        // the delete.
        dialog("成功");
        assertTrue(names("findDeptList", "entid", "name").contains(name + "二|"));
        click(update, R.id.bt_bing_deletedept);
        // contains(name) also matches the renamed name plus 二, so this polls until the renamed
        // department is gone. Exceptions become AssertionError because a BooleanSupplier can't
        // throw checked ones.
        waitFor(() -> {
            try {
                return !names("findDeptList", "entid", "name").contains(name);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void failedRequestsAreReportedOnTheCompanyScreens() {
        // The base intent holds only the company id, and each screen gets a copy with its own
        // class set.
        Intent company = new Intent().putExtra("id", COMPANY);
        unreachable(() -> {
            Activity add = start(new Intent(company).setClass(RuntimeEnvironment.getApplication(), AddDeptActivity.class));
            type(add, R.id.et_name_adddept, "行政部");
            failsAndRecovers(add, R.id.bt_bing_adddept);
            failsAndRecovers(start(new Intent(company).setClass(RuntimeEnvironment.getApplication(), UpdataActivity.class)),
                    R.id.bt_updete_updatedept);
            Activity addUser = start(new Intent(company).setClass(RuntimeEnvironment.getApplication(), AddEcUserActivity.class));
            type(addUser, R.id.add_et_adduser, newPhone());
            type(addUser, R.id.add_name_et_adduser, "孙八");
            failsAndRecovers(addUser, R.id.adduser_rl);
        });
    }

    /** The phone's contacts, as the contacts provider answers a query for phone numbers. */
    public static class Contacts extends ContentProvider {
        /**
         * The rows returned for every query; each row needs exactly as many values as the caller's
         * projection, here a name then a number, or MatrixCursor.addRow throws.
         */
        static String[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the uri, selection and sort order and returns the same rows in the
            // projection's columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void addPeopleFromThePhonesContacts() throws Exception {
        String known = newPhone(), other = newPhone();
        invoke("addPer", "com", COMPANY, "bz", "老同事", "phone", known, "dept", "");
        // The second number is stored with a space after its first three digits, yet its row is
        // later found by the plain number, so the contacts screen is expected to show it without
        // the space.
        Contacts.rows = new String[][] { { "老同事", known }, { "新同事", other.substring(0, 3) + " " + other.substring(3) } };
        // Registers the fake provider under the contacts authority before the contacts screen
        // queries it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        DeptActivity company = company();
        rowWith(company, R.id.dept_user_list, known);
        click(company, R.id.adduser_btn_dept);
        Activity contacts = start(next(company));
        // A contact already among the company's people shows the added state, while a new one
        // shows the add action; the leading '|' keeps the added text, which contains the add text,
        // from matching.
        assertTrue(rowText(contacts.findViewById(R.id.contact_list), rowWith(contacts, R.id.contact_list, known)).contains("已添加"));
        int row = rowWith(contacts, R.id.contact_list, other);
        assertTrue(rowText(contacts.findViewById(R.id.contact_list), row).contains("|添加"));
        shadowOf((ListView) contacts.findViewById(R.id.contact_list)).performItemClick(row);
        waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MyApplication.chose);
        // After the tap the new number is among the company's people without a department.
        assertTrue(names("noDeptPer", "comid", "phone").contains(other));
        // The same row then switches to the added state.
        rowWith(contacts, R.id.contact_list, other + "|已添加");
    }

    @Test
    public void renameThenDeleteAPerson() throws Exception {
        String phone = newPhone();
        invoke("addPer", "com", COMPANY, "bz", "赵六", "phone", phone, "dept", "");
        DeptActivity company = company();
        shadowOf((ListView) company.findViewById(R.id.dept_user_list)).performItemClick(rowWith(company, R.id.dept_user_list, phone));
        Activity person = start(next(company));
        click(person, R.id.name_updata_content);
        type(person, R.id.name_content, "赵六六");
        // Tapping this after editing the name sends the rename, as the server's list then shows.
        click(person, R.id.resetpasswd_content);
        dialog("成功");
        assertTrue(names("noDeptPer", "comid", "bz").contains("赵六六|"));
        click(person, R.id.delete_content);
        // Deletion asks first, and only after the confirmation does the success dialog appear and
        // the phone leave the list.
        confirm(dialog("是否删除该员工？"));
        dialog("成功");
        assertFalse(names("noDeptPer", "comid", "phone").contains(phone));
    }

    @Test
    public void theAdminEditsTheCompanyDetails() throws Exception {
        DeptActivity company = company();
        click(company, R.id.btn_ecucontent_dep);
        // The details screen is started for a result, so its intent is kept to hand the result
        // back below.
        Intent intent = shadowOf(company).getNextStartedActivityForResult().intent;
        EcuContetnActivity details = start(intent);
        // The fields fill from the server's answer, so the test waits for the name before reading
        // the tax id field.
        waitFor(() -> text(details, R.id.et_gsmc_ecucontent).equals("示例电子科技有限公司"));
        assertEquals("91440300MA5STUB01X", text(details, R.id.et_nsrsbh_ecucontent));
        type(details, R.id.et_dh_ecucontent, "0755-86009999");
        type(details, R.id.et_gsmc_ecucontent, "示例电子（新）");
        click(details, R.id.bt_save_ecucontent);
        try {
            waitFor(details::isFinishing);
            // Saving finishes with result code 76, and that result is handed to the company screen
            // by hand with receiveResult, which then shows the new name.
            assertEquals(76, shadowOf(details).getResultCode());
            assertEquals("0755-86009999", invoke("getComById", "custinfo", COMPANY).getJSONObject("data").getString("dh"));
            shadowOf(company).receiveResult(intent, 76, shadowOf(details).getResultIntent());
            assertEquals("示例电子（新）", text(company, R.id.tx_gscm_dept));
        } finally {
            // Restores the company's original details even when an assertion fails, since other
            // tests expect the original name.
            invoke("updateCom", "id", COMPANY, "name", "示例电子科技有限公司", "nsrsbh", "91440300MA5STUB01X",
                    "dz", "深圳市南山区示例路88号", "dh", "0755-86001234", "khh", "示例银行南山支行", "yhzh", "6222020000012345678");
        }
        // The same intent with type "0" opens the details read-only, with fields disabled and the
        // save button gone.
        EcuContetnActivity readOnly = start(new Intent(intent).putExtra("type", "0"));
        assertFalse(readOnly.findViewById(R.id.et_gsmc_ecucontent).isEnabled());
        assertEquals(View.GONE, readOnly.findViewById(R.id.bt_save_ecucontent).getVisibility());
    }

    @Test
    public void theEnterprisesUsersAndAddingOneByPhone() throws Exception {
        String phone = newPhone();
        EcuserInfoActivity users = build(EcuserInfoActivity.class);
        // Waits for the enterprise user list to show a person the server already holds.
        rowWith(users, R.id.ecuser_lsit, "王敏");
        click(users, R.id.adduser_btn_ecuser);
        Activity add = start(next(users));
        click(add, R.id.phonelist_adduser_rl);
        // The phone-list entry opens a screen for a result, passing the company id.
        assertEquals(COMPANY, shadowOf(add).getNextStartedActivityForResult().intent.getStringExtra("id"));
        type(add, R.id.add_et_adduser, phone);
        type(add, R.id.add_name_et_adduser, "钱七");
        click(add, R.id.adduser_rl);
        waitFor(add::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        // A freshly built user list fetches the users again and shows the new name.
        rowWith(build(EcuserInfoActivity.class), R.id.ecuser_lsit, "钱七");
    }
}
