/*
 * Robolectric tests that drive the app's account screens end to end through the Host helper:
 * launching, logging in, privacy, registering, password reset and change, profile, logging out and
 * account cancellation. Each test first writes preferences such as isFirstIn and privacy, so that
 * launching lands on a known screen. Server state lives in the BackendServer store. Tests add
 * users to it with newUser, read sent SMS codes from it and check what the app saved there. The
 * helpers at the end fill the login form, tap and wait for a toast, check ticked boxes and advance
 * the main looper's clock for countdowns and delayed image loads.
 */
package com.calnolia.swcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolia.swcommunity.activity.*;
import com.calnolia.swcommunity.dialog.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own Host.
     */
    private final Host host = new Host();

    // ---- launch ----

    @Test
    public void storedLoginLogsInAutomatically() {
        // A stored phone and password with isLogined set make launching go straight to the main
        // screen, with no login form.
        storeLogin("13800000001", "123456");
        host.launch();
        // later advances the main looper's clock between checks, so steps the app posts with a
        // delay can run while the test waits.
        later("main screen", () -> host.top() instanceof MainActivity);
        assertEquals("13800000001", MainActivity.phoneLoginBeans.getUser().getMobile());
        assertEquals("翠湖花园1栋101室", host.text(R.id.home_page_house_text));
        // The unit id is stored as an int, and the 0 default keeps a missing key from passing.
        assertEquals(1101, Host.prefs().getInt("currentUnitId", 0));
        assertFalse("the door keys stay out of the log", Host.logged("CH-3"));
    }

    @Test
    public void failedAutomaticLoginOpensLoginScreen() {
        // This is the same stored login as above, but with a password the server refuses.
        storeLogin("13800000001", "wrong-pw");
        host.launch();
        later("login screen", () -> host.top() instanceof SCLoginActivity);
        // After the failed attempt, the login screen is left with no dialog open over it.
        assertNull(Host.dialog());
    }

    // ---- privacy ----

    @Test
    public void privacyDialogTicksTheBoxOrClosesTheLoginScreen() {
        // Unlike loginScreen, this leaves privacy unset, and the privacy dialog comes up on
        // launch.
        Host.prefs().edit().putBoolean("isFirstIn", false).commit();
        host.launch();
        host.settle();
        assertTrue(Host.dialog() instanceof PrivacyDialog);
        // Agreeing closes the dialog and ticks the privacy box on the login form behind it.
        host.tap(R.id.privacy_dialog_yes_btn);
        assertNull(Host.dialog());
        assertTicked(R.id.read_privacy_imgv);

        // Putting privacy back to 0 brings the dialog up again on the next launch, this time to be
        // refused.
        Host.prefs().edit().putInt("privacy", 0).commit();
        Activity login = host.launch();
        host.settle();
        host.tap(R.id.privacy_dialog_no_btn);
        // Refusing finishes the login activity itself, not only the dialog.
        assertTrue(login.isDestroyed());
    }

    @Test
    public void agreementOpensFromLoginAndRegisterScreens() throws Exception {
        loginScreen();
        // Opening the agreement from the login form counts as agreeing: coming back with the
        // screen's back button leaves the box ticked.
        host.tap(R.id.tv_read_privacy);
        assertAgreementShown();
        host.tap(R.id.back_btn);
        assertTicked(R.id.read_privacy_imgv);

        // This repeats the flow from the register form and leaves it with the system back action
        // instead.
        host.tap(R.id.login_registered_layout);
        host.tap(R.id.tv_read_privacy);
        assertAgreementShown();
        host.back();
        assertTicked(R.id.read_privacy_imgv);
    }

    // ---- log in ----

    @Test
    public void loginChecksItsInput() {
        loginScreen();
        type("13800000001", "123456");
        // Checks run in a fixed order. The privacy box comes first. Then the phone is checked, and
        // ten digits fail. Then an empty password fails. Only after those does the server answer,
        // and its refusal keeps the form open.
        expect(R.id.login_btn, "请先勾选或阅读隐私协议");
        host.tap(R.id.read_privacy_imgv);
        type("1380000000", "123456");
        expect(R.id.login_btn, "手机号码不合法");
        type("13800000001", "");
        expect(R.id.login_btn, "请输入登录密码");
        type("13800000001", "654321");
        expect(R.id.login_btn, "账号或者密码错误");
        assertNull(Host.dialog());
        assertTrue(host.top() instanceof SCLoginActivity);
    }

    @Test
    public void loginStoresHouseAndDoorAndOpensMainThroughPermissions() {
        loginScreen();
        host.tap(R.id.read_privacy_imgv);
        type("13800000001", "123456");
        host.tap(R.id.login_btn);
        // A successful login passes through the permissions screen before the main screen, and
        // allowPermissions lets it go on.
        host.waitFor(PermissionsActivity.class);
        host.allowPermissions();
        host.waitFor(MainActivity.class);
        assertTrue(ShadowToast.showedToast("登录成功"));
        // The house and door values from the login are written to preferences, where later screens
        // read them.
        assertEquals("翠湖花园1栋101室", Host.prefs().getString("currentUnitName", ""));
        assertEquals("1栋地下车库门", Host.prefs().getString("lockName", ""));
        assertEquals("CH-3", Host.prefs().getString("lockKey", ""));
        assertEquals(3, Host.prefs().getInt("lockId", 0));
        assertTrue(Host.prefs().getBoolean("isLogined", false));
        assertFalse("the door keys stay out of the log", Host.logged("CH-3"));
    }

    @Test
    public void rememberAndShowPassword() {
        loginScreen();
        EditText pw = (EditText) host.view(R.id.login_password_editText);
        // Each click flips the password field's input type, and the two asserted values differ, so
        // the toggle works both ways.
        host.view(R.id.login_checkbox).performClick();
        assertEquals(144, pw.getInputType());
        host.view(R.id.login_checkbox).performClick();
        assertEquals(129, pw.getInputType());

        // Ticking remember-password is stored at once as the string "1", before any login.
        host.tap(R.id.login_remember_password_layout);
        assertTicked(R.id.login_remember_password_imgV);
        assertEquals("1", Host.prefs().getString("rememberPassword", ""));
        host.tap(R.id.read_privacy_imgv);
        type("13800000002", "654321");
        // This login fails, yet the phone and password typed are still kept for the next launch.
        expect(R.id.login_btn, "账号或者密码错误");
        // Relaunching shows the login screen again with the remembered phone and password filled
        // in.
        host.launch();
        host.settle();
        assertTicked(R.id.login_remember_password_imgV);
        assertEquals("13800000002", host.text(R.id.login_phone_editText));
        assertEquals("654321", host.text(R.id.login_password_editText));
        // Unticking writes "0" back straight away.
        host.tap(R.id.login_remember_password_layout);
        assertEquals("0", Host.prefs().getString("rememberPassword", ""));
    }

    // ---- register ----

    @Test
    public void registerANewUserWhoThenLogsIn() {
        loginScreen();
        host.tap(R.id.login_registered_layout);
        // Ten digits fail the phone check before any code is requested.
        host.type(R.id.register_phone_editText, "1390000040");
        expect(R.id.obtain_verification_code_btn, "请输入正确的手机号码");
        host.type(R.id.register_phone_editText, "13900000401");
        expect(R.id.obtain_verification_code_btn, "验证码获取成功");
        TextView btn = (TextView) host.view(R.id.obtain_verification_code_btn);
        // After a successful request, the code button stays disabled while it counts down.
        assertFalse(btn.isEnabled());
        // One second on the clock shows the countdown at 60. Another 61 seconds take it past its
        // end, which restores the resend label and enables the button again.
        idle(1);
        assertEquals("重新发送(60)", btn.getText().toString());
        idle(61);
        assertEquals("重发验证码", btn.getText().toString());
        assertTrue(btn.isEnabled());

        // Register checks run in this order: privacy box, code present, password of at least six
        // characters ("12345" has five), both passwords equal, real name, and last the code
        // against the server.
        expect(R.id.register_btn, "请先阅读隐私协议");
        host.tap(R.id.read_privacy_imgv);
        expect(R.id.register_btn, "请输入验证码");
        host.type(R.id.register_verification_code_editText, "000000");
        host.type(R.id.register_first_psw_editText, "12345");
        expect(R.id.register_btn, "密码长度不能少于6位");
        host.type(R.id.register_first_psw_editText, "pass401");
        expect(R.id.register_btn, "两次输入的密码不一致");
        host.type(R.id.register_first_sec_editText, "pass401");
        expect(R.id.register_btn, "请输入真实姓名");
        host.type(R.id.register_real_name_editText, "新用户");
        // This is the code the backend actually sent to this phone.
        String code = BackendServer.latestSmsCode("13900000401");
        // It picks a code sure to differ from the real one: 111111 when the real code happens to
        // be 000000, otherwise 000000.
        host.type(R.id.register_verification_code_editText, code.equals("000000") ? "111111" : "000000");
        expect(R.id.register_btn, "验证码已失效或错误");
        host.type(R.id.register_verification_code_editText, code);
        // Registered from elsewhere meanwhile: the server's reason is shown and the form stays.
        newUser("13900000401", "elsewhere");
        // The server's refusal is shown as a toast, and the register screen stays on top.
        expect(R.id.register_btn, "该手机号已注册");
        assertTrue(host.top() instanceof SCRegisterActivity);
        // Deleting the conflicting user lets the same, unchanged form succeed on the next tap.
        BackendServer.store().remove("users", BackendServer.store().first("users", "mobile", "13900000401"));
        expect(R.id.register_btn, "注册成功");
        // Each of the three calls made while registering must have gone over TLS.
        assertTrue(Host.overTls("/app/partner/sendSMS253") && Host.overTls("/app/partner/verifyCode253")
                && Host.overTls("/app/auth/userRegister"));
        // A successful registration returns to the login screen, where the new account logs in
        // with the chosen password.
        host.waitFor(SCLoginActivity.class);
        logIn("13900000401", "pass401");
        assertEquals("新用户", MainActivity.phoneLoginBeans.getUser().getRealname());
    }

    // ---- forgot password ----

    @Test
    public void forgottenPasswordIsReset() {
        // This is the account whose password gets reset. 13900000499 below has no account, so its
        // code request fails.
        newUser("13900000402", "old402");
        loginScreen();
        host.tap(R.id.login_forget_password_layout);
        host.type(R.id.forgot_password_phone_editText, "1390000040");
        expect(R.id.forgot_password_layout_obtain_verification_code_btn, "请输入正确的手机号码");
        host.type(R.id.forgot_password_phone_editText, "13900000499");
        expect(R.id.forgot_password_layout_obtain_verification_code_btn, "验证码获取失败");
        host.type(R.id.forgot_password_phone_editText, "13900000402");
        expect(R.id.forgot_password_layout_obtain_verification_code_btn, "验证码获取成功");
        expect(R.id.forgot_password_reset_btn, "请输入验证码");
        // It types in the code the backend sent to this phone.
        host.type(R.id.forgot_password_verification_code_editText, BackendServer.latestSmsCode("13900000402"));
        // new40 has five characters, one short of the minimum.
        host.type(R.id.forgot_password__first_psw_editText, "new40");
        expect(R.id.forgot_password_reset_btn, "密码长度不能少于6位");
        host.type(R.id.forgot_password__first_psw_editText, "new402");
        expect(R.id.forgot_password_reset_btn, "两次输入的密码不一致");
        host.type(R.id.forgot_password_two_psw_editText, "new402");
        expect(R.id.forgot_password_reset_btn, "密码重置成功");
        assertTrue(Host.overTls("/app/vendor/sendSMS253") && Host.overTls("/app/vendor/verifyCode253")
                && Host.overTls("/app/auth/saveUserPassword"));
        host.waitFor(SCLoginActivity.class);
        // Only the new password is used here, and it must reach the main screen.
        logIn("13900000402", "new402");
    }

    // ---- main screen ----

    @Test
    public void mainScreenConnectsIntercomSetsPushAndHasThreeTabs() {
        host.login("13800000001", "123456");
        // Once the main screen is up, a toast reports that the intercom connection succeeded.
        host.waitForToast("音视频通道连接成功");
        // Login also sets the push alias and tags, which are read back here from the push
        // library's interface.
        assertEquals("user_1", cn.jpush.android.api.JPushInterface.getAlias());
        assertEquals(Set.of("11"), cn.jpush.android.api.JPushInterface.getTags());
        host.tap(R.id.contacts_image);
        assertTrue(host.top() instanceof NewKeyOpenDoorActivity);
        host.back();
        // isShown needs the view and all its ancestors to be visible, so it tells which tab page
        // is actually showing.
        host.tap(R.id.wxj_personal_center_layout);
        assertTrue(host.view(R.id.mine_fragment_setting).isShown());
        assertFalse(host.view(R.id.home_page_house_text).isShown());
        host.tap(R.id.wxj_hp_layout);
        assertTrue(host.view(R.id.home_page_house_text).isShown());
        assertFalse(host.view(R.id.mine_fragment_setting).isShown());
        // Turned, the screen shows its one home page again.
        host.recreate();
        ViewGroup frame = (ViewGroup) host.view(R.id.frame_content);
        // This counts the frame's visible children. After recreation exactly one page may show, so
        // a second home page stacked on the restored one would fail here.
        assertEquals(1, java.util.stream.IntStream.range(0, frame.getChildCount()).filter(i -> frame.getChildAt(i).isShown()).count());
        assertTrue(host.view(R.id.home_page_house_text).isShown());
    }

    // ---- home page ----

    @Test
    public void homeHeaderChangesHouseAndFollowsPrefs() {
        Activity main = host.login("13800000001", "123456");
        assertEquals("翠湖花园1栋101室", host.text(R.id.home_page_house_text));
        // Clearing the stored house name and reselecting the home tab makes the header read
        // preferences again and show the not-certified prompt.
        Host.prefs().edit().putString("currentUnitName", "").commit();
        host.tap(R.id.wxj_hp_layout);
        assertEquals("您尚未认证（点击认证房屋）", host.text(R.id.home_page_house_text));

        // Tapping the header opens the house list with tagStr "0" and type 0 in its intent.
        host.tap(R.id.home_page_house_text);
        SCHouseListActivity list = host.waitFor(SCHouseListActivity.class);
        assertEquals("0", list.getIntent().getStringExtra("tagStr"));
        assertEquals(0, list.getIntent().getIntExtra("type", -1));
        ListView rows = (ListView) host.view(R.id.my_house_list_listView);
        // The list fills after loading, and this user has two houses.
        host.waitFor("houses", () -> rows.getAdapter().getCount() == 2);
        // It clicks the layout inside a freshly built row 0 view, taken from the adapter rather
        // than from the list's laid-out children.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.new_my_house_layout).performClick();
        host.settle();
        // Choosing a house closes the list and returns to the same main activity instance, whose
        // header shows the chosen house.
        assertEquals(main, host.top());
        assertEquals("翠湖花园1栋101室", host.text(R.id.home_page_house_text));
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        host.login("13800000001", "123456");
        // ids and screens are parallel arrays. Tapping ids[i] must open screens[i], and back must
        // return to the main screen before the next entry is tried.
        int[] ids = {R.id.home_page_notice_text, R.id.home_page_maintain_text, R.id.home_page_suggestion_text,
                R.id.home_page_theory_text, R.id.home_page_visitors_text, R.id.home_page_bill_text, R.id.home_page_parking_text};
        Class<?>[] screens = {NotificationActivity.class, MaintainReportActivity.class, SuggestionListActivity.class,
                TheoryGroupActivity.class, VisitorsInvitedActivity.class, UtilityBillsListActivity.class, WisdomParkingActivity.class};
        for (int i = 0; i < ids.length; i++) {
            host.tap(ids[i]);
            assertEquals(screens[i], host.top().getClass());
            host.back();
            assertTrue(host.top() instanceof MainActivity);
        }
    }

    // ---- mine page ----

    @Test
    public void minePageShowsAvatarHouseAndEntries() {
        host.login("13800000001", "123456");
        host.tap(R.id.wxj_personal_center_layout);
        assertEquals("翠湖花园1栋101室", host.text(R.id.mine_fragment_house_text));
        // It waits until the avatar shown is a bitmap 200 pixels wide.
        waitForAvatar(R.id.mine_fragment_headImage, 200);
        int[] ids = {R.id.mine_fragment_item_my_house_layout, R.id.mine_fragment_item_my_open_door_record_layout,
                R.id.mine_fragment_machine, R.id.mine_fragment_face, R.id.mine_fragment_password, R.id.mine_fragment_setting};
        Class<?>[] screens = {SCHouseListActivity.class, OpenDoorRecordActivity.class, MyIndoorUnitActivity.class,
                FaceCollectActivity.class, PasswordMessageActivity.class, SettingActivity.class};
        for (int i = 0; i < ids.length; i++) {
            host.tap(ids[i]);
            assertEquals(screens[i], host.top().getClass());
            host.back();
            assertTrue(host.top() instanceof MainActivity);
        }
    }

    @Test
    public void userWithoutHouseSeesItOnHomeAndMine() {
        // 13800000004 has no certified house, and the home and mine pages word that differently.
        host.login("13800000004", "123456");
        assertEquals("您尚未认证（点击认证房屋）", host.text(R.id.home_page_house_text));
        host.tap(R.id.wxj_personal_center_layout);
        assertEquals("您还未认证房屋", host.text(R.id.mine_fragment_house_text));
    }

    // ---- profile ----

    @Test
    public void profileShowsUserAndTakesANewAvatar() throws Exception {
        newUser("13900000405", "pass405");
        // A 30 by 20 picture in the public Pictures folder is what the photo picker offers, and
        // its width later marks it as the new avatar.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "me.png"));
        host.login("13900000405", "pass405");
        host.tap(R.id.wxj_personal_center_layout);
        host.tap(R.id.personal_center_informtion_layout);
        // newUser names a user with 用户 followed by the phone's last three digits, so 13900000405
        // gives 用户405.
        assertEquals("用户405", host.text(R.id.my_details_message_name_text));
        assertEquals("13900000405", host.text(R.id.my_details_message_phone_text));
        host.tap(R.id.my_details_message_head_layout);
        // The picker's views have no ids, so its list and its done button are found by type and by
        // text.
        ListView photos = (ListView) find(host.top().getWindow().getDecorView(), ListView.class, null);
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        find(host.top().getWindow().getDecorView(), TextView.class, "完成").performClick();
        host.settle();
        host.waitForToast("头像修改成功");
        String path = MainActivity.phoneLoginBeans.getUser().getHeadimgurl();
        // The user kept by the app holds the path returned by the upload, and the backend's user
        // record holds the same path.
        assertTrue(path.startsWith("/imageRepository/"));
        assertEquals(path, BackendServer.store().first("users", "mobile", "13900000405").get("headimgurl"));
        waitForAvatar(R.id.my_details_message_head_img, 30);
        // Going back, the mine page shows the new 30-pixel-wide avatar too.
        host.tap(R.id.my_details_message_back_btn);
        waitForAvatar(R.id.mine_fragment_headImage, 30);
    }

    // ---- change password ----

    @Test
    public void changePasswordChecksAndThenLogsInWithTheNewOne() {
        newUser("13900000403", "old403");
        host.login("13900000403", "old403");
        host.tap(R.id.wxj_personal_center_layout);
        host.tap(R.id.mine_fragment_password);
        // Checks run in this order: old password present, new one present, confirmation present,
        // length of at least six, and the two new ones equal. Only then does the server check the
        // old password, so bad403 fails there.
        expect(R.id.ok_change_login_password_btn, "请输入旧密码");
        host.type(R.id.change_login_password_old_psw_editText, "bad403");
        expect(R.id.ok_change_login_password_btn, "请输入新密码");
        host.type(R.id.change_login_password_new_first_psw_editText, "new40");
        expect(R.id.ok_change_login_password_btn, "请进行新密码确认");
        host.type(R.id.change_login_password_new_second_psw_editText, "new40");
        expect(R.id.ok_change_login_password_btn, "密码长度至少为6位");
        host.type(R.id.change_login_password_new_first_psw_editText, "new403");
        host.type(R.id.change_login_password_new_second_psw_editText, "new404");
        expect(R.id.ok_change_login_password_btn, "两次输入的新密码不一致");
        host.type(R.id.change_login_password_new_second_psw_editText, "new403");
        expect(R.id.ok_change_login_password_btn, "修改密码失败！");
        host.type(R.id.change_login_password_old_psw_editText, "old403");
        expect(R.id.ok_change_login_password_btn, "修改密码成功！");
        // The change is sent through saveUser, which must go over TLS.
        assertTrue(Host.overTls("/app/user/saveUser"));
        // After a change the app returns to the login screen, where the new password is the one
        // that works.
        host.waitFor(SCLoginActivity.class);
        logIn("13900000403", "new403");
    }

    // ---- settings, log out ----

    @Test
    public void logOutFromSettings() {
        host.login("13800000001", "123456");
        host.tap(R.id.wxj_personal_center_layout);
        host.tap(R.id.mine_fragment_setting);
        host.tap(R.id.exit_btn);
        // Exiting first asks for confirmation in a dialog.
        assertEquals("是否退出当前账号", host.text(R.id.dialog_tv));
        host.tap(R.id.dialog_tv_sure);
        assertTrue(host.top() instanceof SCLoginActivity);
        // Logging out clears isLogined and empties the stored house name. The defaults true and
        // null make these asserts fail if the keys were simply missing.
        assertFalse(Host.prefs().getBoolean("isLogined", true));
        assertEquals("", Host.prefs().getString("currentUnitName", null));
    }

    // ---- account cancellation ----

    @Test
    public void cancelAccountChecksAndThenTheAccountIsGone() {
        newUser("13900000404", "pass404");
        host.login("13900000404", "pass404");
        host.tap(R.id.wxj_personal_center_layout);
        host.tap(R.id.mine_fragment_setting);
        host.tap(R.id.setting_unsubscribe_btn);
        // The cancellation form opens with the logged-in phone already filled in.
        assertEquals("13900000404", host.text(R.id.user_phone_editText));
        host.type(R.id.user_phone_editText, "1390000040");
        expect(R.id.unsubscribe_btn, "手机号码不合法");
        host.type(R.id.user_phone_editText, "13900000404");
        expect(R.id.unsubscribe_btn, "请输入登录密码");
        host.type(R.id.user_password_editText, "bad404");
        // The server refuses the wrong password with its own message, and the account stays.
        expect(R.id.unsubscribe_btn, "手机号或密码错误");
        host.type(R.id.user_password_editText, "pass404");
        host.tap(R.id.unsubscribe_btn);
        // Success is shown in a dialog, not a toast, and isLogined is already cleared before that
        // dialog is dismissed.
        host.waitFor("done", () -> Host.dialog() != null && "账户注销成功".equals(host.text(R.id.dialog_tv)));
        assertFalse(Host.prefs().getBoolean("isLogined", true));
        host.tap(R.id.dialog_tv_sure);
        assertTrue(host.top() instanceof SCLoginActivity);
        // The user record is gone from the store, and logging in with the old phone and password
        // now fails.
        assertNull(BackendServer.store().first("users", "mobile", "13900000404"));
        host.tap(R.id.read_privacy_imgv);
        type("13900000404", "pass404");
        expect(R.id.login_btn, "账号或者密码错误");
    }

    // ---- about us ----

    @Test
    public void aboutUsShowsVersionAndCallsService() {
        host.login("13800000001", "123456");
        host.tap(R.id.wxj_personal_center_layout);
        host.tap(R.id.mine_fragment_setting);
        host.tap(R.id.setting_about_us_Btn);
        assertEquals("小沃社区：1.0", host.text(R.id.about_us_num));
        Activity about = host.top();
        host.tap(R.id.about_us_phone_layout);
        // The first tap lacks CALL_PHONE and only requests it. Robolectric records that request as
        // a started activity with the request-permissions action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(about).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(about).getLastRequestedPermission().requestedPermissions[0]);
        host.allowPermissions();
        // With the permission granted, the same tap starts a call to the service number.
        host.tap(R.id.about_us_phone_layout);
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:012345678900", call.getDataString());
    }

    // ---- helpers ----

    private void storeLogin(String phone, String pw) {
        // These preferences describe a user who logged in before: past the first-run and privacy
        // steps, with a phone and password saved.
        Host.prefs().edit().putBoolean("isFirstIn", false).putBoolean("isLogined", true)
                .putString("loginPhone", phone).putString("loginPassword", pw).putInt("privacy", 1).commit();
    }

    /** The login screen a returning user sees (privacy dialog answered before). */
    private void loginScreen() {
        Host.prefs().edit().putBoolean("isFirstIn", false).putInt("privacy", 1).commit();
        host.launch();
        host.settle();
        assertTrue(host.top() instanceof SCLoginActivity);
    }

    private void type(String phone, String pw) {
        host.type(R.id.login_phone_editText, phone);
        host.type(R.id.login_password_editText, pw);
    }

    /** Logs in on the login screen shown (privacy box unticked) and waits for the main screen. */
    private void logIn(String phone, String pw) {
        // Granting these beforehand lets the test wait for MainActivity directly, with no
        // allowPermissions step as in the login test.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The box is expected to be unticked on arrival, so one tap ticks it.
        host.tap(R.id.read_privacy_imgv);
        type(phone, pw);
        host.tap(R.id.login_btn);
        host.waitFor(MainActivity.class);
        assertEquals(phone, MainActivity.phoneLoginBeans.getUser().getMobile());
    }

    /** A user in this test's phone range, as registering makes one. */
    private static void newUser(String phone, String pw) {
        Map<String, Object> u = new LinkedHashMap<>();
        // It takes a fresh id from the store and builds the login token from it, so id 42 gives
        // ucs-42.
        long rid = BackendServer.store().nextId();
        u.put("rid", rid);
        u.put("username", phone);
        u.put("mobile", phone);
        u.put("password", pw);
        u.put("realname", "用户" + phone.substring(8));
        // headimgurl is put explicitly as null, so the key is present with no value.
        u.put("headimgurl", null);
        u.put("logintoken", "ucs-" + rid);
        u.put("face", "");
        BackendServer.store().add("users", u);
    }

    private void expect(int button, String toast) {
        // Clearing the recorded toasts first means an identical toast left from an earlier tap
        // cannot end the wait.
        ShadowToast.reset();
        host.tap(button);
        host.waitForToast(toast);
    }

    private void assertTicked(int id) {
        // A box counts as ticked when its drawable was created from the way_select mipmap.
        assertEquals(R.mipmap.way_select, shadowOf(((ImageView) host.view(id)).getDrawable()).getCreatedFromResId());
    }

    private void assertAgreementShown() throws Exception {
        assertTrue(host.top() instanceof PrivacyAgreementActivity);
        String url = shadowOf((WebView) host.view(R.id.webview)).getLastLoadedUrl();
        // The WebView is given this address, and the page found there must hold the agreement
        // heading.
        assertEquals("http://docs.example/backend/agreement.html", url);
        // It fetches the page with plain Java networking, outside the app, and reads it as UTF-8.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("用户协议与隐私政策"));
        }
    }

    /** Waits for the picture of that width (Picasso hands its results over after a delay on the app's clock). */
    private void waitForAvatar(int id, int width) {
        ImageView v = (ImageView) host.view(id);
        // It matches on width alone, so a BitmapDrawable of any other width, or a drawable of
        // another kind, keeps the wait going.
        later("avatar " + width, () -> v.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == width);
    }

    /** Advances the app's clock (its countdowns and delayed messages). */
    private void idle(int seconds) {
        // This runs everything posted to the main looper within that many seconds, then lets Host
        // settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        host.settle();
    }

    /** Waits as host.waitFor does, while the app's clock runs on. */
    private void later(String what, java.util.function.BooleanSupplier done) {
        host.waitFor(what, () -> {
            // Each check first moves the main looper's clock on by 250 ms, so n polls cover n
            // quarter-seconds of app time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return done.getAsBoolean();
        });
    }

    private static View find(View v, Class<?> cls, String text) {
        // The search is depth first, parent before children, and the first match wins. With text
        // null any instance of cls matches. Otherwise the view's text must equal text exactly.
        if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), cls, text);
                if (f != null) return f;
            }
        }
        // Nothing in this subtree matched.
        return null;
    }
}
