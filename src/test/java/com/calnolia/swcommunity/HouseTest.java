/*
 * Drives the "my houses" flows end to end: listing the user's units, choosing a current house,
 * deleting a house certification, applying for a unit as a family member with the owner's SMS
 * code, and viewing and editing a unit's members. Choosing a house writes the unit's ids and lock
 * details into the "BasicInformationForm" preferences, which the tests read back through
 * Host.prefs. Tests seed the backend Store directly with newUser and link, and undo their changes
 * in finally blocks so the seeded members of unit 1101 stay the same for the other tests. The list
 * helpers measure and lay out each ListView at a fixed size so that its rows exist as child views
 * before they are read.
 */
package com.calnolia.swcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolia.swcommunity.activity.AddPeopleActivity;
import com.calnolia.swcommunity.activity.AddressActivity;
import com.calnolia.swcommunity.activity.HouseMessageActivity;
import com.calnolia.swcommunity.activity.MainActivity;
import com.calnolia.swcommunity.activity.MessageListActivity;
import com.calnolia.swcommunity.activity.SCHouseApplicationActivity;
import com.calnolia.swcommunity.activity.SCHouseListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class HouseTest {
    private final Host host = new Host();
    /**
     * The backend's store, which the tests both seed and inspect.
     */
    private final Store store = BackendServer.store();

    @Test
    public void myHousesListsTheUnitsAndReplacesAStaleCurrentHouse() {
        host.login("13800000001", "123456");
        // Plants a current house that the user does not have, so the list must replace it.
        Host.prefs().edit().putString("currentUnitName", "旧房屋").putInt("currentUnitId", 9).commit();
        // Clears the log first, so Host.logged only sees lines written while the list loads.
        ShadowLog.clear();
        openMyHouses();
        host.waitFor("units", () -> names().size() == 2);
        assertEquals(List.of("翠湖花园1栋101室", "滨江名苑A座1501室"), names());
        assertFalse("the door keys stay out of the log", Host.logged("CH-1"));
        assertEquals("翠湖花园1栋101室", Host.prefs().getString("currentUnitName", null));
        // The stale house is replaced by the first listed unit, "翠湖花园1栋101室" with id 1101.
        assertEquals(1101, Host.prefs().getInt("currentUnitId", 0));
    }

    @Test
    public void myHousesWithoutAUnitOpensTheApplicationForm() {
        newUser("13900000501", "周一");
        host.login("13900000501", "123456");
        openMyHouses();
        host.waitFor(SCHouseApplicationActivity.class);
        // A user with no unit is sent to the application form, and the current unit name is reset
        // to the empty string.
        assertEquals("", Host.prefs().getString("currentUnitName", null));
    }

    @Test
    public void chooseTheCurrentHouseOnTheHomePage() {
        host.login("13800000001", "123456");
        host.tap(R.id.home_page_house_text);
        host.waitFor("units", () -> names().size() == 2);
        row("滨江名苑A座1501室").performClick();
        host.settle();
        // A unit whose certification is still under review is refused with a toast, and the list
        // stays on top.
        host.waitForToast("该房屋认证还在审核中");
        assertTrue(host.top() instanceof SCHouseListActivity);

        // Removes every key that choosing a house writes, so the assertions below can only pass if
        // the tap writes them again.
        SharedPreferences.Editor clear = Host.prefs().edit();
        for (String k : new String[] {"currentUnitName", "currentUnitId", "currentCommunityId", "currentBlockId",
                "currentHouseUserId", "currentUserType", "lockName", "lockKey", "lockId"}) clear.remove(k);
        clear.commit();
        row("翠湖花园1栋101室").performClick();
        host.waitFor(MainActivity.class);
        assertEquals("翠湖花园1栋101室", host.text(R.id.home_page_house_text));
        SharedPreferences p = Host.prefs();
        assertEquals("翠湖花园1栋101室", p.getString("currentUnitName", null));
        // The order is unit, community, block and house-user id, all taken from the chosen unit's
        // link record.
        assertEquals(List.of(1101, 11, 111, 1), List.of(p.getInt("currentUnitId", 0), p.getInt("currentCommunityId", 0),
                p.getInt("currentBlockId", 0), p.getInt("currentHouseUserId", 0)));
        assertEquals("O", p.getString("currentUserType", null));
        assertEquals("1栋地下车库门 CH-3 3", p.getString("lockName", null) + " " + p.getString("lockKey", null) + " " + p.getInt("lockId", 0));
    }

    @Test
    public void deleteAHouseCertification() {
        long uid = newUser("13900000503", "周三");
        // Links the new user to unit 1201 as "O" with state "P", so the list shows exactly that
        // one unit.
        store.add("unitUsers", link(uid, 1201, "O", "P"));
        host.login("13900000503", "123456");
        Host.prefs().edit().putString("currentUnitName", "旧房屋").commit();
        openMyHouses();
        host.waitFor("unit", () -> names().equals(List.of("翠湖花园2栋201室")));
        // The planted stale name gives way to the only unit.
        assertEquals("翠湖花园2栋201室", Host.prefs().getString("currentUnitName", null));
        // Refused while the server holds no such certification: the user is told and the list stays.
        Map<String, Object> held = store.first("unitUsers", "userId", uid);
        // The link is taken out of the store while the screen still shows it, so the server
        // refuses the delete.
        store.remove("unitUsers", held);
        row("翠湖花园2栋201室").performLongClick();
        host.settle();
        ((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitForToast("删除失败");
        assertNull("no loading dialog left", Host.dialog());
        assertEquals(List.of("翠湖花园2栋201室"), names());
        // Puts the same record back, so the second delete succeeds and removes it.
        store.add("unitUsers", held);
        row("翠湖花园2栋201室").performLongClick();
        host.settle();
        AlertDialog dialog = (AlertDialog) Host.dialog();
        assertEquals("确定删除该房屋认证?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete empties the list, which brings up the prompt layout. The current unit name is
        // also reset.
        host.waitFor("empty list", () -> host.view(R.id.my_house_list_prompt_layout).getVisibility() == View.VISIBLE);
        assertEquals(List.of(), names());
        assertEquals("", Host.prefs().getString("currentUnitName", null));
        assertNull(store.first("unitUsers", "userId", uid));
    }

    @Test
    public void applyForAHouseAsFamilyWithTheOwnersSmsCode() throws InterruptedException {
        long uid = newUser("13900000504", "周四");
        host.login("13900000504", "123456");
        openMyHouses();
        host.waitFor(SCHouseApplicationActivity.class);
        host.tap(R.id.goNext_relative);
        host.waitFor(AddressActivity.class);
        host.tap(R.id.city_relative);
        // The back button of the city list returns to the address form without choosing anything.
        host.tap(R.id.message_list_back_btn);
        assertTrue(host.top() instanceof AddressActivity);
        pickTheOwnersHouse();
        assertEquals("浦江新城5号楼301室", host.text(R.id.application_text));

        host.tap(R.id.house_application_add_house_btn);
        // Each tap names the first missing field: name, then phone, then ID number.
        host.waitForToast("请输入真实姓名");
        host.type(R.id.name_edit, "周四");
        host.tap(R.id.house_application_add_house_btn);
        host.waitForToast("请输入手机号码");
        host.type(R.id.phone_edit, "13900000504");
        host.tap(R.id.house_application_add_house_btn);
        host.waitForToast("请输入身份证号码");
        host.type(R.id.cardId_edit, "330106198801011234");
        host.tap(R.id.house_application_add_house_btn);
        // A value that is present but malformed gets its own message.
        host.waitForToast("输入的身份证不合法");

        host.tap(R.id.identity_relative);
        host.tap(R.id.family_members_btn);
        assertEquals("家属", host.text(R.id.identity_text));
        // The code fields appear only once "family member" is chosen as the identity.
        assertEquals(View.VISIBLE, host.view(R.id.verification_layout).getVisibility());
        host.tap(R.id.choose_address_code_btn);
        host.waitForToast("验证码获取成功");
        // Types whichever of two fixed codes differs from the one actually sent, so the entry is
        // always wrong.
        host.type(R.id.choose_address_code_editText, "000000".equals(smsCode()) ? "111111" : "000000");
        host.tap(R.id.house_application_add_house_btn);
        host.waitForToast("验证码已失效或错误");
        host.type(R.id.choose_address_code_editText, smsCode());
        host.tap(R.id.house_application_add_house_btn);
        host.waitForToast("提交申请成功！");
        host.waitFor(MainActivity.class);
        // The application creates a family ("F") link for unit 3101.
        assertEquals("F", store.first("unitUsers", "userId", uid, "unitId", 3101).get("userType"));
        assertTrue(Host.overTls("/app/unit/retrieveCityList") && Host.overTls("/app/user/retrieveUnitOwnerList")
                && Host.overTls("/app/user/sendUnitApplication"));
        openMyHouses();
        host.waitFor("new unit", () -> names().equals(List.of("浦江新城5号楼301室")));

        // Deleted, it stays deleted when a later application asks for a code.
        row("浦江新城5号楼301室").performLongClick();
        host.settle();
        ((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor("empty list", () -> host.view(R.id.my_house_list_prompt_layout).getVisibility() == View.VISIBLE);
        host.tap(R.id.my_house_list_add_house_btn);
        host.waitFor(SCHouseApplicationActivity.class);
        host.tap(R.id.goNext_relative);
        host.waitFor(AddressActivity.class);
        pickTheOwnersHouse();
        host.tap(R.id.identity_relative);
        host.tap(R.id.family_members_btn);
        host.tap(R.id.choose_address_code_btn);
        host.waitForToast("验证码获取成功");
        // Gives the second code request a second to write anything to the store before the check.
        // The deleted link must not come back.
        Thread.sleep(1000);
        host.settle();
        assertNull(store.first("unitUsers", "userId", uid));
        assertEquals("验证码获取成功", Host.toast());

        // A house with no owner after one with an owner: no phone to send the code to.
        Map<String, Object> ownerless = new LinkedHashMap<>(Map.of("rid", 3102L, "unitName", "浦江新城5号楼302室", "blockId", 211L,
                "communityId", 21L, "unitArea", 78L, "unitType", "C"));
        store.add("units", ownerless);
        try {
            host.tap(R.id.goNext_relative);
            host.waitFor(AddressActivity.class);
            pickHouse("浦江新城5号楼302室");
            host.waitFor("no owner phone", () -> host.text(R.id.verification_phone).equals("未找到对应的业主手机号"));
            host.tap(R.id.choose_address_code_btn);
            // The code button then refuses with a toast instead of sending a code.
            assertEquals("未找到对应业主的手机号", Host.toast());
        } finally {
            store.remove("units", ownerless);
        }
    }

    @Test
    public void houseDetailsShowTheUnitAndItsMembers() {
        host.login("13800000001", "123456");
        openDetails();
        assertEquals("翠湖花园1栋101室", host.text(R.id.house_name_text));
        // The unit's stored area, shown with its unit of measure.
        assertEquals("89平方米", host.text(R.id.house_size_text));
        assertEquals("高层住宅", host.text(R.id.house_type_text));
        host.waitFor("members", () -> members().size() == 3);
        assertTrue(Host.overTls("/app/unit/retrieveUnitRelatedInfo"));
        // Members are listed in link order, with owner, family and tenant labels.
        assertEquals(List.of("张明 业主", "李华 家属", "王芳 租客"), members());
        // Picasso hands its pictures over after a short delay: let the time pass while waiting
        host.waitFor("avatars", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Compares the centre colour of each avatar, in member order, against the colours of
            // the seeded pictures.
            return avatars().equals(List.of(0xff4a90d9, 0xffe67e22, 0xff27ae60));
        });
    }

    @Test
    public void theOwnerAddsAMember() {
        host.login("13800000001", "123456");
        openDetails();
        host.tap(R.id.my_house_message_add_people_btn);
        host.waitFor(AddPeopleActivity.class);
        // The add form checks the name before the phone.
        host.tap(R.id.add_people_btn);
        host.waitForToast("请输入姓名");
        host.type(R.id.add_people_name, "周六");
        host.tap(R.id.add_people_btn);
        host.waitForToast("请输入手机号码");
        host.type(R.id.add_people_phone, "13900000506");
        try {
            host.tap(R.id.add_people_btn);
            host.waitForToast("添加成功");
            host.waitFor(HouseMessageActivity.class);
            host.waitFor("new member", () -> members().contains("周六 家属"));
        } finally {
            // Deletes the new member's link to 1101 even when an assertion fails, so other tests
            // still see three members. The user record itself stays.
            Map<String, Object> u = store.first("users", "mobile", "13900000506");
            if (u != null) store.removeWhere("unitUsers", "userId", u.get("rid"), "unitId", 1101);
        }
    }

    @Test
    public void theOwnerRemovesAMember() {
        long uid = newUser("13900000507", "周七");
        // Links a new user to 1101 as "R", which the details screen labels as a tenant.
        store.add("unitUsers", link(uid, 1101, "R", "N"));
        try {
            host.login("13800000001", "123456");
            openDetails();
            host.waitFor("member", () -> members().contains("周七 租客"));
            memberRow("周七").findViewById(R.id.tv_delete).performClick();
            host.waitForToast("删除成功");
            host.waitFor("members", () -> members().equals(List.of("张明 业主", "李华 家属", "王芳 租客")));
            assertNull(store.first("unitUsers", "userId", uid));
            assertTrue(Host.overTls("/app/unit/deleteUnit"));
        } finally {
            // Makes sure the link is gone even if the delete did not go through.
            store.removeWhere("unitUsers", "userId", uid);
        }
    }

    @Test
    public void onlyTheOwnerAddsOrRemovesMembers() {
        // User 13800000002 is a member of 1101 but not its owner.
        host.login("13800000002", "123456");
        openDetails();
        host.tap(R.id.my_house_message_add_people_btn);
        host.waitForToast("只有业主才能添加");
        host.waitFor("members", () -> members().size() == 3);
        memberRow("王芳").findViewById(R.id.tv_delete).performClick();
        host.waitForToast("只有业主才能删除");
        // User 3's link to 1101 must still be in the store after the refused delete.
        assertNotNull(store.first("unitUsers", "userId", 3, "unitId", 1101));
    }

    // ---- helpers ----

    private void openMyHouses() {
        // Opens the personal-centre tab, then its "my houses" entry.
        host.tap(R.id.wxj_personal_center_layout);
        host.tap(R.id.mine_fragment_item_my_house_layout);
    }

    private void openDetails() {
        openMyHouses();
        // The list loads asynchronously, so this waits for the unit before tapping its row.
        host.waitFor("units", () -> names().contains("翠湖花园1栋101室"));
        row("翠湖花园1栋101室").performClick();
        host.waitFor(HouseMessageActivity.class);
    }

    /** Picks house 3101 on the address form and waits for its owner's phone on the application. */
    private void pickTheOwnersHouse() {
        pickHouse("浦江新城5号楼301室");
        // The owner's phone is looked up asynchronously after the house is confirmed, so this
        // waits until the form shows it.
        host.waitFor("owner phone", () -> host.text(R.id.verification_phone).equals("手机号码是：13900000005"));
    }

    /** Picks a house of 浦江新城 5号楼 on the address form and confirms it. */
    private void pickHouse(String house) {
        // Goes down city, estate, building and house, with each level opening a list screen.
        pick(R.id.city_relative, "上海市");
        pick(R.id.cell_relative, "浦江新城");
        pick(R.id.building_relative, "5号楼");
        pick(R.id.house_relative, house);
        host.tap(R.id.choose_address_add_house_btn);
    }

    /** Taps a level of the address form and the named entry of the list it opens. */
    private void pick(int level, String name) {
        host.tap(level);
        host.waitFor(MessageListActivity.class);
        // The list may still be loading, so waitFor retries until the entry appears.
        host.waitFor(name, () -> texts(rows(R.id.message_list_listView)).contains(name));
        ListView lv = (ListView) host.view(R.id.message_list_listView);
        int i = texts(rows(R.id.message_list_listView)).indexOf(name);
        // The child index is passed as the position. That only works because the forced layout
        // starts at the top of the list and fits every row.
        lv.performItemClick(lv.getChildAt(i), i, i);
        // performItemClick bypasses Host.tap, so settle is needed to finish the list screen and
        // return.
        host.settle();
        assertTrue(host.top() instanceof AddressActivity);
    }

    /** The rows of a list as the screen lays them out. */
    private List<View> rows(int listId) {
        ListView lv = (ListView) host.view(listId);
        // A ListView creates its row views only during layout, so the list is measured and laid
        // out at 1080 by 4000 before its children are read.
        lv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 4000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) out.add(lv.getChildAt(i));
        return out;
    }

    private static List<String> texts(List<View> rows) {
        List<String> out = new ArrayList<>();
        // Every row of these lists must itself be a TextView, or the cast fails.
        for (View r : rows) out.add(((TextView) r).getText().toString());
        return out;
    }

    /** The unit names the house list shows. */
    private List<String> names() {
        List<String> out = new ArrayList<>();
        for (View r : rows(R.id.my_house_list_listView)) out.add(((TextView) r.findViewById(R.id.house_name)).getText().toString());
        return out;
    }

    private View row(String unitName) {
        for (View r : rows(R.id.my_house_list_listView)) {
            // Returns the row's inner layout, the part the tests click and long-press, not the row
            // itself.
            if (unitName.equals(((TextView) r.findViewById(R.id.house_name)).getText().toString())) return r.findViewById(R.id.new_my_house_layout);
        }
        // When no row has that name, the error includes the current screen's texts from
        // Host.describe.
        throw new AssertionError("no unit " + unitName + "\n" + host.describe());
    }

    /** The members the details screen shows, as "name identity". */
    private List<String> members() {
        List<String> out = new ArrayList<>();
        for (View r : rows(R.id.house_people_list)) {
            out.add(((TextView) r.findViewById(R.id.people_name)).getText() + " " + ((TextView) r.findViewById(R.id.people_type)).getText());
        }
        return out;
    }

    /** The colour of each member's avatar (the seed's pictures are plain), 0 while it is not loaded. */
    private List<Integer> avatars() {
        List<Integer> out = new ArrayList<>();
        for (View r : rows(R.id.house_people_list)) {
            Drawable d = ((ImageView) r.findViewById(R.id.people_img)).getDrawable();
            Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
            // A drawable that is not a bitmap, or one whose width is not 200 (anything other than
            // a seeded picture), counts as 0. Otherwise the pixel at (100, 100), the centre of a
            // 200-wide picture, gives the colour.
            out.add(b != null && b.getWidth() == 200 ? b.getPixel(100, 100) : 0);
        }
        return out;
    }

    private View memberRow(String name) {
        for (View r : rows(R.id.house_people_list)) {
            if (name.equals(((TextView) r.findViewById(R.id.people_name)).getText().toString())) return r;
        }
        throw new AssertionError("no member " + name + "\n" + host.describe());
    }

    /** The code the SMS stand-in sent to the owner of 3101 (its log line). */
    private static String smsCode() {
        String code = null;
        // Scans every line under the SMSSDK tag and keeps the last match, so after a second
        // request the newer code wins.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            Matcher m = Pattern.compile("13900000005: (\\d{6})").matcher(item.msg);
            if (m.find()) code = m.group(1);
        }
        assertNotNull("no SMS code logged", code);
        return code;
    }

    /** A user as registration leaves them (no unit), password 123456; returns their id. */
    private long newUser(String phone, String name) {
        // Reuses a user already stored under that phone, so the same user is not added twice.
        Map<String, Object> u = store.first("users", "mobile", phone);
        if (u == null) {
            u = new LinkedHashMap<>();
            long rid = store.nextId();
            u.put("rid", rid);
            u.put("username", phone);
            u.put("mobile", phone);
            u.put("password", "123456");
            u.put("realname", name);
            u.put("headimgurl", null);
            // The login token is derived from the new id, so the token for id 42 would be
            // "ucs-42".
            u.put("logintoken", "ucs-" + rid);
            u.put("face", "");
            store.add("users", u);
        }
        // Store.num converts the stored id to a long, with 0 as its fallback.
        return Store.num(u.get("rid"), 0);
    }

    /**
     * Builds a unitUsers record with empty name, mobile and card fields. The type codes in these
     * tests are "O" owner, "F" family and "R" tenant.
     */
    private static Map<String, Object> link(long userId, long unitId, String type, String state) {
        Map<String, Object> l = new LinkedHashMap<>();
        l.put("userId", userId);
        l.put("unitId", unitId);
        l.put("userType", type);
        l.put("state", state);
        l.put("realname", "");
        l.put("mobile", "");
        l.put("cardNo", "");
        return l;
    }
}
