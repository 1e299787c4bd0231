/*
 * End-to-end Robolectric tests that drive the community app through a Host helper against the
 * in-process BackendServer store, covering door opening, door records, face collection, indoor
 * units and calls. Each test logs in, walks the screens by tapping view ids, and polls for toasts,
 * activities or list counts because results arrive after main-thread work. Several tests change
 * shared store records (lock doors, users, unit links, devices) and undo them in finally blocks,
 * so later tests see the seeded data. Face detection is replaced by ShadowFaceDetector, whose
 * static count the photo helper sets before the camera result is delivered.
 */
package com.calnolia.swcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnolia.swcommunity.activity.AddFaceActivity;
import com.calnolia.swcommunity.activity.AddIndoorMachineActivity;
import com.calnolia.swcommunity.activity.FaceCollectActivity;
import com.calnolia.swcommunity.activity.MainActivity;
import com.calnolia.swcommunity.activity.MyIndoorUnitActivity;
import com.calnolia.swcommunity.activity.NewKeyOpenDoorActivity;
import com.calnolia.swcommunity.activity.OpenDoorRecordActivity;
import com.calnolia.swcommunity.activity.WXJAudioActivity;
import com.calnolia.swcommunity.util.Constants;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzx.api.UCSCall;
import com.yzxtcp.UCSManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import backend.BackendServer;

/**
 * The runner swaps ShadowFaceDetector in for android.media.FaceDetector, so any detection the app
 * runs returns ShadowFaceDetector.faces.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DoorTest.ShadowFaceDetector.class)
public class DoorTest {
    /**
     * JUnit 4 builds a new DoorTest for each test method, so every test starts with its own Host.
     */
    private final Host host = new Host();

    @Test
    public void opensSingleAndMultiDoorLocksAndSpeaksResult() {
        // This is the live store map for lock 3, the garage lock. Setting doorNums to "[0,0,3,0]"
        // makes its single door door 3, which the assertion on doorNum 3 later relies on.
        Map<String, Object> garage = BackendServer.store().byId("locks", 3L);
        garage.put("doorNums", "[0,0,3,0]");
        try {
            opensDoors();
        } finally {
            // This runs even when opensDoors fails, so the other tests still see "[1,0,0,0]".
            garage.put("doorNums", "[1,0,0,0]");
        }
    }

    private void opensDoors() {
        host.login("13800000001", "123456");
        host.tap(R.id.contacts_image);
        GridView grid = host.waitFor(NewKeyOpenDoorActivity.class).findViewById(R.id.new_open_door_gridView);
        // The grid fills only after the lock list arrives, so the count is polled rather than read
        // once.
        host.waitFor("locks", () -> grid.getCount() == 4);
        assertEquals("[翠湖花园南大门, 1栋单元门, 1栋地下车库门, 翠湖花园北门]", rows(grid).toString());
        // the speech engine reports it is ready, as a device's does
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // Row 0 opens at once with no chooser, and the result is both toasted and spoken.
        click(grid, 0);
        host.waitForToast("开门成功");
        assertEquals("开门成功", tts.getLastSpokenText());

        click(grid, 1);
        // Row 1 has two doors, so the click opens a popup chooser instead of opening the lock.
        GridView doors = Host.popup().getContentView().findViewById(R.id.choose_door_grid);
        assertEquals("[1号门, 2号门]", rows(doors).toString());
        // The earlier success toast and speech are cleared so the next wait and assertion cannot
        // match the first door's result.
        ShadowToast.reset();
        tts.clearLastSpokenText();
        // Position 1 is 2号门, and the stored record gets doorNum 2.
        click(doors, 1);
        host.waitForToast("开门成功");
        assertEquals("开门成功", tts.getLastSpokenText());
        // The last entry the store returns for user 1 is taken as the record just written.
        Map<String, Object> last = last(BackendServer.store().where("openDoorRecords", "userId", 1L));
        assertEquals("1栋单元门", last.get("lockName"));
        assertEquals(2L, ((Number) last.get("doorNum")).longValue());

        // Only toasts are cleared here. Speech is asserted again only for the offline row, whose
        // text differs.
        ShadowToast.reset();
        click(grid, 2); // 1栋地下车库门, whose one door is door 3
        host.waitForToast("开门成功");
        last = last(BackendServer.store().where("openDoorRecords", "userId", 1L));
        assertEquals("1栋地下车库门", last.get("lockName"));
        assertEquals(3L, ((Number) last.get("doorNum")).longValue());
        assertTrue(Host.overTls("/app/user/getCurrentLockList") && Host.overTls("/mqtt/client/openLock"));

        // No reset is needed before this row, because 开门失败 differs from the success text already
        // shown.
        click(grid, 3); // offline
        host.waitForToast("开门失败");
        assertEquals("开门失败", tts.getLastSpokenText());
    }

    @Test
    public void doorRecordsListOpenedDoor() {
        host.login("13800000001", "123456");
        host.tap(R.id.contacts_image);
        GridView grid = host.waitFor(NewKeyOpenDoorActivity.class).findViewById(R.id.new_open_door_gridView);
        host.waitFor("locks", () -> grid.getCount() == 4);
        // doorNums is not changed in this test, so the garage lock has its seeded value here.
        click(grid, 2); // 1栋地下车库门: one door of four
        host.waitForToast("开门成功");
        host.tap(R.id.cancle_text);

        host.tap(R.id.wxj_personal_center_layout);
        host.tap(R.id.mine_fragment_item_my_open_door_record_layout);
        AdapterView<?> list = host.waitFor(OpenDoorRecordActivity.class).findViewById(R.id.open_door_record_listView);
        // At least four rows are awaited: the record just made plus the seeded ones.
        host.waitFor("records", () -> list.getCount() >= 4);
        List<String> rows = rows(list);
        // The newest remote open comes first, with a yyyy-MM-dd HH:mm:ss timestamp.
        assertTrue(rows.get(0), rows.get(0).matches("远程开门 1栋地下车库门 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The seeded visitor record's UTC time is run through the app's own converter, so the
        // expected text follows whatever zone and format it produces.
        assertTrue(rows.toString(), rows.contains("访客开门 1栋地下车库门 " + Constants.UTCStringtODefaultString("2025-05-20T02:30:00.000Z")));
        assertTrue(Host.overTls("/app/user/retrieveOpenDoorRecordList"));
    }

    @Test
    public void faceListShowsMembersWithFace() {
        host.login("13800000001", "123456");
        AdapterView<?> list = faces();
        host.waitFor("faces", () -> list.getCount() > 0);
        // Each row's visible texts are name, role and the 删除 label, joined by rows().
        assertEquals("[张明 业主 删除, 王芳 租客 删除]", rows(list).toString());
        assertTrue(Host.overTls("/app/unit/retrieveUnitRelatedInfo"));
    }

    @Test
    public void ownerDeletesMemberFace() {
        // This adds a family member ("F") with a face to unit 1101, who appears as the third row.
        // drop in finally removes both the user and its unit link.
        Map<String, Object> m = member("13900000601", "测试六一", 1101, "F", "http://www.app-server.example/imageRepository/face-601.jpg");
        try {
            host.login("13800000001", "123456");
            AdapterView<?> list = faces();
            host.waitFor("faces", () -> list.getCount() == 3);
            assertEquals("测试六一 家属 删除", rows(list).get(2));
            // The delete view comes from a newly built row view and is clicked directly, so the
            // list needs no layout pass.
            list.getAdapter().getView(2, null, list).findViewById(R.id.face_people_delete).performClick();
            host.waitForToast("删除人脸信息成功！");
            host.waitFor("reload", () -> list.getCount() == 2);
            assertEquals("[张明 业主 删除, 王芳 租客 删除]", rows(list).toString());
            // Deleting clears the member's face to an empty string; the user record stays.
            assertEquals("", m.get("face"));
            assertTrue(Host.overTls("/app/user/deleteUserFace"));
        } finally {
            drop(m);
        }
    }

    @Test
    public void onlyOwnerMayAddOrDeleteFaces() {
        // The second seeded user is refused both delete and add, stays on the face list, and user
        // 1's stored face is unchanged.
        host.login("13800000002", "123456");
        AdapterView<?> list = faces();
        host.waitFor("faces", () -> list.getCount() == 2);
        list.getAdapter().getView(0, null, list).findViewById(R.id.face_people_delete).performClick();
        host.waitForToast("只有业主才能删除");
        host.tap(R.id.face_collect_add_house_btn);
        host.waitForToast("只有业主才能添加");
        assertTrue(host.top() instanceof FaceCollectActivity);
        assertEquals("http://www.app-server.example/imageRepository/face-1.jpg", BackendServer.store().byId("users", 1L).get("face"));
    }

    @Test
    public void ownerAddsFaceForSelfAndForNewFamilyMember() {
        // me is the live store map, so the app's write shows up here, and the old face is put back
        // in finally.
        Map<String, Object> me = BackendServer.store().byId("users", 1L);
        Object oldFace = me.get("face");
        try {
            host.login("13800000001", "123456");
            AdapterView<?> list = faces();
            host.waitFor("faces", () -> list.getCount() == 2);
            takePhoto(1);
            host.tap(R.id.add_face_btn);
            // Returning to the face list happens after delayed main-thread messages, so time is
            // advanced while waiting.
            waitAdvancing("self saved", () -> host.top() instanceof FaceCollectActivity);
            assertEquals("添加人脸信息成功！", Host.toast());
            String face = (String) me.get("face");
            assertTrue(face, face.matches("http://www.app-server.example/imageRepository/.+\\.jpg"));
            // The stored image is looked up by the path from /imageRepository on, and it must hold
            // bytes.
            assertTrue(BackendServer.store().image(face.substring(face.indexOf("/imageRepository"))).length > 0);

            takePhoto(1);
            // Entry 1 of 本人/家属/租户 is 家属, which reveals the name and number fields. Saving then
            // creates a unit member as well as the face.
            pick(1);
            host.type(R.id.add_face_name, "测试六二");
            host.type(R.id.add_face_num, "13900000602");
            host.tap(R.id.add_face_btn);
            waitAdvancing("member saved", () -> host.top() instanceof FaceCollectActivity && list.getCount() == 3);
            assertEquals("测试六二 家属 删除", rows(list).get(2));
            assertTrue(Host.overTls("/app/user/saveUserFace") && Host.overTls("/app/unit/saveUnitMember"));
        } finally {
            me.put("face", oldFace);
            // The new user's map is not held, so it is found by mobile. It is null when the save
            // never happened.
            Map<String, Object> added = BackendServer.store().first("users", "mobile", "13900000602");
            if (added != null) drop(added);
        }
    }

    @Test
    public void addFaceRefusesPhotoWithoutFaceAndMissingFields() {
        host.login("13800000001", "123456");
        AdapterView<?> list = faces();
        host.waitFor("faces", () -> list.getCount() == 2);
        // With zero faces detected, the photo is refused with a toast, but the add screen stays
        // open.
        takePhoto(0);
        host.waitForToast("没有检测到人脸");
        host.tap(R.id.add_face_btn);
        host.waitForToast("请使用一张包含人脸的图片！");
        // Entry 2 reveals the fields. The checks then run in order: name, then phone, then face
        // again. No user may be created.
        pick(2);
        host.tap(R.id.add_face_btn);
        host.waitForToast("请填写姓名！");
        host.type(R.id.add_face_name, "测试六三");
        host.tap(R.id.add_face_btn);
        host.waitForToast("请填写手机号！");
        host.type(R.id.add_face_num, "13900000603");
        host.tap(R.id.add_face_btn);
        host.waitForToast("请使用一张包含人脸的图片！");
        assertEquals(null, BackendServer.store().first("users", "mobile", "13900000603"));
    }

    @Test
    public void indoorUnitsOfCurrentHouse() {
        host.login("13800000001", "123456");
        AdapterView<?> list = indoorUnits();
        host.waitFor("units", () -> list.getCount() > 0);
        // Row 0 holds the seeded unit's MAC address.
        assertTrue(rows(list).toString(), rows(list).get(0).contains("00:1A:2B:3C:4D:5E"));
        assertTrue(Host.overTls("/app/indoor/list"));
    }

    @Test
    public void registersScannedIndoorUnit() {
        String mac = "AA:BB:CC:06:00:01";
        try {
            host.login("13800000001", "123456");
            AdapterView<?> list = indoorUnits();
            host.waitFor("units", () -> list.getCount() > 0);
            // The count before adding lets the reload check expect exactly one more row.
            int before = list.getCount();
            host.tap(R.id.register_btn_new);
            host.waitFor(AddIndoorMachineActivity.class);
            // Confirming with an empty MAC field only toasts, so the add screen stays open.
            host.tap(R.id.add_indoor_machine_ok_btn);
            host.waitForToast("请填写mac地址");
            // a tap on the scan icon at the field's right end opens the scanner, which reads the code
            EditText field = (EditText) host.view(R.id.indoor_machine_mac_editText);
            // ACTION_UP at x = width − 1, y = 1 lands on the field's right edge, with downTime,
            // eventTime and metaState all 0.
            field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - 1, 1, 0));
            host.settle();
            Activity scanner = host.waitFor(CaptureActivity.class);
            // Finishing the scanner with codedContent delivers the MAC to the add screen, which
            // puts it in the field.
            scanner.setResult(Activity.RESULT_OK, new Intent().putExtra("codedContent", mac));
            scanner.finish();
            host.settle();
            assertEquals(mac, host.text(R.id.indoor_machine_mac_editText));
            host.tap(R.id.add_indoor_machine_ok_btn);
            host.waitForToast("添加成功");
            host.waitFor("reload", () -> host.top() instanceof MyIndoorUnitActivity && list.getCount() == before + 1);
            assertTrue(rows(list).toString(), rows(list).toString().contains(mac));
        } finally {
            // Removal is by MAC, so it also works when the test fails before the device is added.
            BackendServer.store().removeWhere("indoorDevices", "deviceMac", mac);
        }
    }

    @Test
    public void unregistersLastIndoorUnit() {
        // This creates an owner ("O") with no face in unit 1201 and binds one device to them, so
        // the list holds exactly one row.
        Map<String, Object> owner = member("13900000604", "测试六四", 1201, "O", "");
        Map<String, Object> device = new HashMap<>();
        device.put("deviceMac", "AA:BB:CC:06:00:02");
        device.put("userId", owner.get("rid"));
        device.put("unitId", 1201L);
        // add returns the stored entry, so the finally block removes that exact map.
        device = BackendServer.store().add("indoorDevices", device);
        try {
            host.login("13900000604", "123456");
            AdapterView<?> list = indoorUnits();
            host.waitFor("units", () -> list.getCount() == 1);
            list.getAdapter().getView(0, null, list).findViewById(R.id.indoor_delete_text).performClick();
            host.waitForToast("删除成功");
            View empty = host.view(R.id.my_indoor_unit_list_prompt_layout);
            // The empty-list prompt appears after main-thread work, so time is advanced while
            // polling.
            waitAdvancing("empty list", () -> empty.getVisibility() == View.VISIBLE);
            assertEquals(0, list.getCount());
            assertEquals(null, BackendServer.store().first("indoorDevices", "deviceMac", "AA:BB:CC:06:00:02"));
            assertTrue(Host.overTls("/app/indoor/unRegister"));
        } finally {
            // This is called whether or not unregistering reached the store, so the device never
            // outlives the test.
            BackendServer.store().remove("indoorDevices", device);
            drop(owner);
        }
    }

    @Test
    public void videoCallsIndoorUnitAndHangsUp() {
        host.login("13800000001", "123456");
        AdapterView<?> list = indoorUnits();
        host.waitFor("units", () -> list.getCount() > 0);
        // Tapping a row starts a call to that unit. The MAC is passed in the isPhone extra.
        list.getAdapter().getView(0, null, list).findViewById(R.id.my_indoor_machine_list_item_layout).performClick();
        host.settle();
        WXJAudioActivity call = host.waitFor(WXJAudioActivity.class);
        assertEquals("00:1A:2B:3C:4D:5E", call.getIntent().getStringExtra("isPhone"));
        assertEquals("对方正在响铃...", host.text(R.id.converse_information));
        host.tap(R.id.audio_call_hangup);
        assertTrue(host.top() instanceof MyIndoorUnitActivity);
    }

    @Test
    public void answersIncomingDoorStationCallAndOpensDoor() {
        // login returns the activity it lands on, here MainActivity, whose onIncomingCall is
        // invoked directly to simulate a call.
        MainActivity main = (MainActivity) host.login("13800000001", "123456");
        main.onIncomingCall("call-601", "1", "A1B2C3D4E502", "", "1栋门口机");
        host.settle();
        host.waitFor(WXJAudioActivity.class);
        assertEquals("发起视频来电...", host.text(R.id.converse_information));
        assertEquals("1栋门口机", host.text(R.id.converse_name));
        host.tap(R.id.audio_call_answer);
        assertEquals(View.VISIBLE, host.view(R.id.call_relative).getVisibility());
        assertEquals("视频通话", host.text(R.id.converse_information));
        // Mute is checked against its state before the tap, so the test holds whichever way it
        // started.
        boolean muted = UCSCall.isMicMute();
        host.tap(R.id.converse_call_mute_two);
        assertEquals(!muted, UCSCall.isMicMute());
        host.tap(R.id.converse_call_speaker_two);
        assertEquals(false, UCSCall.isSpeakerphoneOn(main));
        host.tap(R.id.converse_call_open_lock);
        // The lock button sends transparent data, compared here as a literal string.
        assertEquals("1/openDoor/1", UCSManager.lastTransData());
        host.waitForToast("开门成功！");
        host.tap(R.id.video_call_hangup_two);
        assertTrue(host.top() instanceof MainActivity);

        // a call from a phone offers no door to open
        main.onIncomingCall("call-602", "0", "13800000002", "", "李华");
        host.settle();
        host.waitFor(WXJAudioActivity.class);
        host.tap(R.id.audio_call_answer);
        assertEquals(View.GONE, host.view(R.id.converse_call_open_lock).getVisibility());
        host.tap(R.id.audio_call_endcall);
        assertTrue(host.top() instanceof MainActivity);
    }

    // ---- helpers ----

    /** The face list, reached from the mine page. */
    private AdapterView<?> faces() {
        host.tap(R.id.wxj_personal_center_layout);
        host.tap(R.id.mine_fragment_face);
        return host.waitFor(FaceCollectActivity.class).findViewById(R.id.face_list);
    }

    private AdapterView<?> indoorUnits() {
        // This reaches the indoor unit list through the mine page's machine entry.
        host.tap(R.id.wxj_personal_center_layout);
        host.tap(R.id.mine_fragment_machine);
        return host.waitFor(MyIndoorUnitActivity.class).findViewById(R.id.indoor_machine_list);
    }

    /**
     * Taps 添加 on the face list (camera and storage allowed) and answers the camera as a device does: a JPEG
     * written to the uri the app gave, RESULT_OK; the face detector then finds {@code faces} faces.
     */
    private void takePhoto(int faces) {
        // Permissions are granted first, so tapping 添加 goes straight to the camera.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.tap(R.id.face_collect_add_house_btn);
        AddFaceActivity add = host.waitFor(AddFaceActivity.class);
        // peek leaves the intent queued; it is also used to deliver the camera result below.
        Intent camera = shadowOf(add).peekNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(Uri.parse("content://com.calnolia.swcommunity.fileprovider/takePhoto/photo.jpg"), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try {
            // A blank 480x640 JPEG is written at the file the test pairs with the provider uri,
            // standing in for the captured photo.
            ImageIO.write(new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB), "jpg", new File(Environment.getExternalStorageDirectory(), "takePhoto/photo.jpg"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The count is set before the result is delivered, because detection runs while the result
        // is handled.
        ShadowFaceDetector.faces = faces;
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        host.settle();
    }

    /** Picks an entry of the 本人/家属/租户 spinner. */
    private void pick(int i) {
        ((Spinner) host.view(R.id.spinner)).setSelection(i);
        // The name field becomes visible after the selection is processed on the main thread.
        waitAdvancing("selection", () -> host.view(R.id.add_face_name).getVisibility() == View.VISIBLE);
    }

    /** Waits while time passes on the main thread (delayed messages, layout frames). */
    private void waitAdvancing(String what, BooleanSupplier cond) {
        // Each poll first advances the main looper by 100 ms, so posted and delayed work runs
        // before the condition is checked again.
        host.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cond.getAsBoolean();
        });
    }

    /** A user of my phone range linked (approved) to a unit, set up in the backend. */
    private static Map<String, Object> member(String mobile, String name, long unitId, String type, String face) {
        // u is the user and l is its unit link, whose userId comes from the rid that add assigns.
        Map<String, Object> u = new HashMap<>(), l = new HashMap<>();
        u.put("mobile", mobile);
        u.put("password", "123456");
        u.put("realname", name);
        u.put("headimgurl", "");
        u.put("logintoken", "ucs-" + mobile);
        u.put("face", face);
        // add returns the stored map, which carries the rid.
        u = BackendServer.store().add("users", u);
        l.put("userId", u.get("rid"));
        l.put("unitId", unitId);
        l.put("userType", type);
        l.put("state", "N");
        l.put("realname", name);
        l.put("mobile", mobile);
        BackendServer.store().add("unitUsers", l);
        return u;
    }

    /**
     * The unit links are removed by userId first, then the user itself.
     */
    private static void drop(Map<String, Object> user) {
        BackendServer.store().removeWhere("unitUsers", "userId", user.get("rid"));
        BackendServer.store().remove("users", user);
    }

    /** The device's face detector: finds as many faces as the test's photo shows. */
    @Implements(FaceDetector.class)
    public static class ShadowFaceDetector {
        /**
         * This is static because the runner creates the shadow per detector, so the test sets the
         * count from outside. It is never reset; each takePhoto sets it.
         */
        static int faces;

        /**
         * The empty constructor skips the real detector's setup.
         */
        @Implementation
        protected void __constructor__(int width, int height, int maxFaces) {
        }

        /**
         * This returns the preset count and leaves the found array unfilled.
         */
        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] found) {
            return faces;
        }
    }

    private void click(AdapterView<?> v, int i) {
        // A fresh row view is passed, with position and id both i. settle then runs the click's
        // pending main-thread work.
        v.performItemClick(v.getAdapter().getView(i, null, v), i, i);
        host.settle();
    }

    /** Each row's visible texts, joined by spaces. */
    private static List<String> rows(AdapterView<?> v) {
        List<String> out = new ArrayList<>();
        // Each row is built anew with a null convertView, so the texts come from what the adapter
        // binds.
        for (int i = 0; i < v.getAdapter().getCount(); i++) out.add(texts(v.getAdapter().getView(i, null, v), new StringBuilder()).toString().trim());
        return out;
    }

    /**
     * This walks the views depth-first and skips invisible subtrees, putting a space before each
     * non-empty TextView. For example, 张明, 业主 and 删除 give " 张明 业主 删除", which rows() trims.
     */
    private static StringBuilder texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return sb;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(' ').append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        return sb;
    }

    private static <T> T last(List<T> l) {
        // This throws on an empty list, so a missing record fails the test there.
        return l.get(l.size() - 1);
    }
}
