/*
 * Robolectric tests for the community screens reached from the home page: notices, repair reports,
 * complaints and suggestions, and visitor passes. Each test logs in through Host as a seeded user
 * and opens one entry. It then either checks list rows and detail screens against records in the
 * BackendServer store, or files something new and checks the store and that the calls went over
 * TLS. The static helpers read a row as its visible texts joined by '|', tap rows, tiles and
 * labelled views, pick photos through the picker, and wait while advancing the main looper.
 */
package com.calnolia.swcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calnolia.swcommunity.activity.AddVisitorsInvitedActivity;
import com.calnolia.swcommunity.activity.BuildMmaintainReportActivity;
import com.calnolia.swcommunity.activity.BuildSuggestionActivity;
import com.calnolia.swcommunity.activity.MaintainReportActivity;
import com.calnolia.swcommunity.activity.MaintainReportDetailActivity;
import com.calnolia.swcommunity.activity.NotificationActivity;
import com.calnolia.swcommunity.activity.PropertyNoticeDetailsActivity;
import com.calnolia.swcommunity.activity.SuggestionListActivity;
import com.calnolia.swcommunity.activity.SuggestionListDetailActivity;
import com.calnolia.swcommunity.activity.VisitorsInvitedActivity;
import com.calnolia.swcommunity.activity.VisitorsInvitedDetailsActivity;
import com.calnolia.swcommunity.view.EncodingHandler;
import com.calnolia.swcommunity.view.QRDataEncryption;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own Host.
     */
    private final Host host = new Host();

    /**
     * Every user opened this way logs in with the password 123456. The helper then taps one home
     * page entry and waits for its screen.
     */
    private void open(String phone, int entry, Class<? extends Activity> screen) {
        host.login(phone, "123456");
        host.tap(entry);
        host.waitFor(screen);
    }

    @Test
    public void noticesAndTheirDetail() {
        open("13800000001", R.id.home_page_notice_text, NotificationActivity.class);
        // row joins the row's texts with '|', so a time shown next to its publisher reads as
        // time|publisher.
        assertTrue(texts(row(host, R.id.property_notice_list_listView, "停水通知")).contains("2025-05-20 01:00:00|翠湖花园物业服务中心"));
        assertFalse("another community's notice", host.describe().contains("消防演练"));
        tapRow(host, R.id.property_notice_list_listView, "停水通知");
        host.waitFor(PropertyNoticeDetailsActivity.class);
        assertEquals("停水通知", host.text(R.id.property_notice_details_title_text));
        assertEquals("5月22日9:00-17:00小区停水检修，请提前储水。", host.text(R.id.property_notice_details_message_text));
        assertEquals("2025-05-20 01:00:00", host.text(R.id.property_notice_details_time_text));
        assertEquals("翠湖花园物业服务中心", host.text(R.id.property_notice_details_people_text));
        assertTrue(Host.overTls("/app/notice/retrieveNoticeList"));
    }

    @Test
    public void repairsWithStatesAndDetail() {
        open("13800000001", R.id.home_page_maintain_text, MaintainReportActivity.class);
        // Each repair state appears in its own row: accepted, quoted and completed.
        int list = R.id.maintenance_apply_list_listView;
        assertTrue(texts(row(host, list, "厨房水管漏水")).contains("已受理"));
        assertTrue(texts(row(host, list, "客厅灯不亮")).contains("已报价"));
        assertTrue(texts(row(host, list, "门锁松动")).contains("已完成"));
        tapRow(host, list, "厨房水管漏水");
        host.waitFor(MaintainReportDetailActivity.class);
        assertEquals("厨房水管漏水", host.text(R.id.maintain_report_detail_title_text));
        assertEquals("2025-05-18 03:00:00", host.text(R.id.maintain_report_detail_time_text));
        assertEquals("水槽下方水管接口滴水。", host.text(R.id.maintain_report_detail_content_text));
        assertEquals("已受理", host.text(R.id.maintain_report_detail_state_text));
        GridView pictures = (GridView) host.view(R.id.maintain_report_detail_grid_view);
        // The detail grid holds one picture, given as a full URL on the community server.
        assertEquals(1, pictures.getAdapter().getCount());
        assertEquals("http://www.community-server.example/imageRepository/trouble-1.jpg", pictures.getAdapter().getItem(0));
    }

    @Test
    public void fileARepairWithPhotos() throws Exception {
        open("13800000001", R.id.home_page_maintain_text, MaintainReportActivity.class);
        host.tap(R.id.maintenance_apply_list_new_btn);
        host.waitFor(BuildMmaintainReportActivity.class);
        // An empty form fails on the title first, then on the description.
        host.tap(R.id.maintenance_apply_new_submit_btn);
        assertEquals("故障标题不能为空", Host.toast());
        host.type(R.id.maintenance_apply_new_title_editText, "阳台地漏堵塞");
        host.tap(R.id.maintenance_apply_new_submit_btn);
        assertEquals("请详细描述您的故障", Host.toast());

        RecyclerView grid = (RecyclerView) host.view(R.id.maintenance_apply_new_grid_view);
        // Seven photos are picked, but the grid keeps only six.
        pickPhotos(host, grid, "r1.png", "r2.png", "r3.png", "r4.png", "r5.png", "r6.png", "r7.png");
        // With six photos, position 5 is a photo (type 0) and there is no add tile. After one is
        // deleted, five photos plus the add tile (type 1) again make six items.
        assertEquals("six photos and no add tile", 6, grid.getAdapter().getItemCount());
        assertEquals(0, grid.getAdapter().getItemViewType(5));
        // Tapping the first photo opens a preview, where it is deleted and the preview is closed.
        tapItem(host, grid, 0);
        tapText(host, "删除");
        tapText(host, "完成");
        host.waitFor(BuildMmaintainReportActivity.class);
        assertEquals("five photos and the add tile", 6, grid.getAdapter().getItemCount());
        assertEquals(1, grid.getAdapter().getItemViewType(5));

        host.type(R.id.maintenance_apply_new_describe_editText, "地漏排水很慢。");
        host.tap(R.id.maintenance_apply_new_submit_btn);
        // waitTicking is used because the return to the list comes after a delay on the main
        // looper.
        waitTicking(host, "the list again", () -> host.top() instanceof MaintainReportActivity);
        assertEquals("提交维修申报成功！", Host.toast());
        String row = texts(row(host, R.id.maintenance_apply_list_listView, "阳台地漏堵塞"));
        // The new row starts with the title and the accepted state, has the time between, and ends
        // with the description.
        assertTrue(row, row.startsWith("阳台地漏堵塞|已受理|") && row.endsWith("|地漏排水很慢。|"));
        Map<String, Object> saved = BackendServer.store().first("troubles", "troubleTitle", "阳台地漏堵塞");
        // images is stored as a bracketed list of quoted strings. Stripping [, ] and " and
        // splitting on commas gives the paths, so ["a","b"] becomes a and b.
        String[] paths = saved.get("images").toString().replaceAll("[\\[\\]\"]", "").split(",");
        assertEquals(5, paths.length);
        // Each uploaded path must resolve to an image held in the store.
        for (String p : paths) assertNotNull(p, BackendServer.store().image(p));
        assertTrue(Host.overTls("/app/upload/uploadImage") && Host.overTls("/app/trouble/saveTrouble"));
    }

    @Test
    public void suggestionsAndTheirDetail() {
        open("13800000001", R.id.home_page_suggestion_text, SuggestionListActivity.class);
        int list = R.id.complaints_suggestions_list_listView;
        // Rows begin with the kind, suggestion or complaint, followed by the status.
        assertTrue(texts(row(host, list, "建议在南门附近增设快递柜。")).startsWith("建议|新投诉|"));
        assertTrue(texts(row(host, list, "2栋旁垃圾站异味大")).startsWith("投诉|已解决|2025-04-15 02:00:00|"));
        tapRow(host, list, "2栋旁垃圾站异味大");
        host.waitFor(SuggestionListDetailActivity.class);
        assertEquals("投诉详情", host.text(R.id.complaints_suggestions_details_title_TX));
        assertEquals("垃圾站卫生差", host.text(R.id.details_title));
        assertEquals("已解决", host.text(R.id.complaints_suggestions_details_status_TX));
        assertEquals("2栋旁垃圾站异味大，希望加强清理。", host.text(R.id.complaints_suggestions_details_message_TX));
        assertEquals("已安排保洁每日清扫", host.text(R.id.detail_sug_tv));
        assertEquals("2025-04-18 08:00:00", host.text(R.id.details_time_TX));
        assertTrue(Host.overTls("/app/advice/retrieveAdviceList"));
    }

    @Test
    public void submitAComplaint() {
        open("13800000001", R.id.home_page_suggestion_text, SuggestionListActivity.class);
        host.tap(R.id.complaints_suggestions_list_new_btn);
        host.waitFor(BuildSuggestionActivity.class);
        host.tap(R.id.complaints_suggestions_new_submit_btn);
        assertEquals("反馈的内容不能为空", Host.toast());
        host.type(R.id.complaints_suggestions_new_message_editText, "夜间施工噪音太大");
        // The counter shows the message length in characters, and eight Chinese characters give 8.
        assertEquals("8", host.text(R.id.num_text_view));
        host.tap(R.id.complaints_suggestions_new_submit_btn);
        // A message alone is not enough. Choosing complaint brings up a title field, which must
        // also be filled.
        assertEquals("反馈的标题不能为空", Host.toast());
        host.tap(R.id.complaints_suggestions_new_complaint_btn);
        host.type(R.id.build_suggestion_title_editText, "施工噪音");
        host.tap(R.id.complaints_suggestions_new_submit_btn);
        host.waitFor(SuggestionListActivity.class);
        assertEquals("提交投诉建议成功！", Host.toast());
        assertTrue(texts(row(host, R.id.complaints_suggestions_list_listView, "夜间施工噪音太大")).startsWith("投诉|新投诉|"));
        // A complaint is stored with type "A".
        assertEquals("A", BackendServer.store().first("advices", "adviceTitle", "施工噪音").get("type"));
        assertTrue(Host.overTls("/app/advice/saveAdvice"));
    }

    @Test
    public void visitorPasses() {
        open("13800000001", R.id.home_page_visitors_text, VisitorsInvitedActivity.class);
        // An unexpired pass and an expired one are both listed, each as its visitor phone and end
        // time.
        assertEquals("访客手机：13700000001|有效期至：2030-12-31 15:59:00|", texts(row(host, R.id.visitor_invitation_code_list_listView, "13700000001")));
        assertEquals("访客手机：13700000002|有效期至：2025-05-01 10:00:00|", texts(row(host, R.id.visitor_invitation_code_list_listView, "13700000002")));
        assertTrue(Host.overTls("/app/unit/retrieveTempKeyList"));
    }

    @Test
    public void newVisitorPassWithAPickedContact() {
        // The contact picker reads from the Contacts provider below, registered under the contacts
        // authority, with the read permission granted.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        open("13800000001", R.id.home_page_visitors_text, VisitorsInvitedActivity.class);
        host.tap(R.id.visitor_invitation_code_list_new_btn);
        Activity add = host.waitFor(AddVisitorsInvitedActivity.class);
        int ok = R.id.visitor_invitation_code_new_generate_btn;
        // The form's checks are then met one at a time: visitor name, phone, number of entries,
        // end time.
        host.tap(ok);
        assertEquals("请输入访客姓名", Host.toast());
        // Whatever its id says, this is the field the name check reads: filling it moves the error
        // on to the phone.
        host.type(R.id.visitor_invitation_code_new_time_editText, "赵访客");
        host.tap(ok);
        assertEquals("请输入访客手机号", Host.toast());

        EditText phone = (EditText) host.view(R.id.visitor_invitation_code_new_phone_editText);
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP 5 pixels from the right edge of the phone field starts the contact picker
        // for a result.
        phone.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, phone.getWidth() - 5, phone.getHeight() / 2f, 0));
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("vnd.android.cursor.dir/phone_v2", pick.getType());
        // The pick is answered with a contact row, which the app queries. It then fills the phone
        // as 13900000813, without the provider's dashes.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/5")));
        assertEquals("13900000813", phone.getText().toString());

        host.tap(ok);
        assertEquals("请输入次数限制", Host.toast());
        host.type(R.id.choose_edit, "3");
        host.tap(ok);
        assertEquals("请输入时间限制", Host.toast());
        host.tap(R.id.visitor_invitation_code_new_number_select_imageV2);
        host.tap(R.id.choose_relative_right);
        NumberPicker year = (NumberPicker) host.view(R.id.date_picker_year);
        // It sets the year to the picker's maximum, so the check below can build its pattern from
        // that year.
        year.setValue(year.getMaxValue());
        host.tap(R.id.date_picker_ok);
        String end = host.text(R.id.choose_edit_right);
        // The chosen end time reads as date and hours:minutes, with the seconds fixed at 00.
        assertTrue(end, end.matches(year.getMaxValue() + "-\\d\\d-\\d\\d \\d\\d:\\d\\d:00"));
        host.tap(ok);
        host.waitFor(VisitorsInvitedActivity.class);
        assertEquals("生成访客密码成功！", Host.toast());
        assertTrue(texts(row(host, R.id.visitor_invitation_code_list_listView, "13900000813")).contains("有效期至：" + end));
        Map<String, Object> pass = BackendServer.store().first("tempKeys", "mobile", "13900000813");
        assertEquals("赵访客", pass.get("realname"));
        // The typed 3 is stored as enterTime. Its Number type is not fixed, so it is compared as a
        // long.
        assertEquals(3L, ((Number) pass.get("enterTime")).longValue());
        assertTrue(Host.overTls("/app/unit/saveTempKey"));
        // This takes the pass the test created back out of the store.
        BackendServer.store().remove("tempKeys", pass);
    }

    @Test
    public void passQrCardSavedAndShared() throws Exception {
        open("13800000001", R.id.home_page_visitors_text, VisitorsInvitedActivity.class);
        tapRow(host, R.id.visitor_invitation_code_list_listView, "13700000001");
        Activity screen = host.waitFor(VisitorsInvitedDetailsActivity.class);
        // Legacy graphics keeps no pixels of what a Canvas draws, so the code is read from the encoder fed as the card does.
        Bitmap card = ((BitmapDrawable) ((ImageView) host.view(R.id.invite_code_imgV)).getDrawable()).getBitmap();
        // The card is 80 pixels wider than the screen, so a bare code would fail this check.
        assertEquals("the composed card, not the bare code", screen.getResources().getDisplayMetrics().widthPixels + 80, card.getWidth());
        // It encodes the pass payload at 300 pixels in black through the same encryption step,
        // then reads that bitmap back with a QR reader.
        Bitmap qr = EncodingHandler.createQRCode(QRDataEncryption.qrDataEncryptionClick("|SW|1|482913"), 300, 0xFF000000);
        int[] px = new int[300 * 300];
        qr.getPixels(px, 0, 300, 0, 0, 300, 300);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, px)))).getText();
        // What the code carries is the Base64 of the payload's UTF-8 bytes.
        assertEquals(Base64.getEncoder().encodeToString("|SW|1|482913".getBytes(StandardCharsets.UTF_8)), text);

        File saved = new File(Environment.getExternalStorageDirectory(), "qrBitmap/qr.png");
        // Both the file and its folder must exist at this point, or the deletes fail. Removing
        // them makes the first save below fail.
        assertTrue(saved.delete() && saved.getParentFile().delete());
        host.tap(R.id.save_invite_code_view);
        assertEquals("no folder to save in", "保存失败", Host.toast());
        // Once the folder exists again, saving writes a non-empty file.
        assertTrue(saved.getParentFile().mkdirs());
        host.tap(R.id.save_invite_code_view);
        assertEquals("保存成功", Host.toast());
        assertTrue(saved.length() > 0);

        // Sharing starts a chooser that wraps a send intent, whose stream is the saved file as
        // served by the file provider.
        host.view(R.id.share_invite_code_view).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.calnolia.swcommunity.fileprovider/qrBitmap/qr.png", String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        // The share toast is checked after settling.
        host.settle();
        assertEquals("分享成功", Host.toast());
    }

    @Test
    public void cancellingTheOnlyPassEmptiesTheList() {
        Store s = BackendServer.store();
        // Map.of takes at most ten pairs, so the last two are put afterwards. Copying into a
        // LinkedHashMap also makes the map mutable.
        Map<String, Object> pass = new LinkedHashMap<>(Map.of("userId", 3L, "communityId", 11L, "blockId", 111L, "unitId", 1101L,
                "realname", "钱访客", "mobile", "13900000815", "tempkey", "815815", "enterTime", 1L));
        pass.put("endDate", "2030-01-01T00:00:00.000Z");
        pass.put("creDate", "2025-06-01T00:00:00.000Z");
        // It keeps the map that add returns, which is the one the test later removes and adds
        // back.
        pass = s.add("tempKeys", pass);
        // 13800000003 has no other pass, so this one is the only row.
        open("13800000003", R.id.home_page_visitors_text, VisitorsInvitedActivity.class);
        ListView passes = (ListView) host.view(R.id.visitor_invitation_code_list_listView);
        tapRow(host, passes, "13900000815");
        host.waitFor(VisitorsInvitedDetailsActivity.class);
        // Refused while the server holds no such pass: the screen stays open.
        s.remove("tempKeys", pass);
        // With the pass gone from the server, the cancel is refused with a toast and the detail
        // screen stays.
        host.tap(R.id.visitor_invitation_code_detils_cancel_btn);
        host.waitForToast("取消失败");
        assertTrue(host.top() instanceof VisitorsInvitedDetailsActivity);
        s.add("tempKeys", pass);
        // reloading registers on the adapter before the tap, so the change signalled when the list
        // reloads after cancelling is not missed.
        reloading(host, passes, () -> host.tap(R.id.visitor_invitation_code_detils_cancel_btn));
        assertTrue(host.top() instanceof VisitorsInvitedActivity);
        // With no rows left, the empty prompt shows and the list has no children.
        assertEquals(View.VISIBLE, host.view(R.id.visitor_invitation_code_list_prompt_layout).getVisibility());
        assertEquals(0, passes.getChildCount());
        assertNull(s.first("tempKeys", "mobile", "13900000815"));
        assertTrue(Host.overTls("/app/unit/deleteTempKey"));
    }

    /** The phone rows of the system's contacts provider that the contact picker answers with. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            // Whatever the uri or selection, it returns one row in the caller's projection. The
            // row has two values, so the projection must name exactly two columns.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {"赵访客", "139-0000-0813"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String sel, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
    }

    // ---- helpers shared with ForumTest ----

    /** The texts a view shows, each followed by '|'. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // A view that is not VISIBLE contributes nothing, and neither do its children.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Empty TextViews add nothing, so a repair row gives something like 厨房水管漏水|已受理|… with no
        // empty fields between.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('|');
        // Children follow in index order, depth first, each appended after its parent's own text.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Waits for the list to hold a row showing text, scrolls to it and returns the row as laid out. */
    static View row(Host host, int listId, String text) {
        return row(host, (ListView) host.view(listId), text);
    }

    static View row(Host host, ListView lv, String text) {
        // A one-element array lets the lambda record the position it found.
        int[] at = {-1};
        host.waitFor("a row with " + text, () -> {
            // Each row is built fresh from the adapter, so rows off screen count too. With several
            // matches, the last one is kept.
            for (int i = 0; i < lv.getAdapter().getCount(); i++) if (texts(lv.getAdapter().getView(i, null, lv)).contains(text)) at[0] = i;
            return at[0] >= 0;
        });
        // This scrolls the match into view. After settling, its laid-out child sits at its
        // position minus the first visible position.
        lv.setSelection(at[0]);
        host.settle();
        return lv.getChildAt(at[0] - lv.getFirstVisiblePosition());
    }

    static void tapRow(Host host, int listId, String text) {
        tapRow(host, (ListView) host.view(listId), text);
    }

    static void tapRow(Host host, ListView lv, String text) {
        View r = row(host, lv, text);
        // The position is read back from the view, so the click carries the same position and id
        // that the list would pass on a real tap.
        int i = lv.getPositionForView(r);
        lv.performItemClick(r, i, lv.getItemIdAtPosition(i));
        host.settle();
    }

    /** Does what reloads the list and waits until the screen tells the list that its rows changed. */
    static void reloading(Host host, ListView lv, Runnable action) {
        boolean[] changed = {false};
        DataSetObserver observer = new DataSetObserver() {
            @Override public void onChanged() { changed[0] = true; }
        };
        lv.getAdapter().registerDataSetObserver(observer);
        // The action runs only after the observer is registered, so a change it triggers at once
        // is still seen.
        action.run();
        host.waitFor("the list reloaded", () -> changed[0]);
        // Unregistering stops the observer from counting later changes.
        lv.getAdapter().unregisterDataSetObserver(observer);
    }

    static <T extends View> T find(View v, Class<T> cls, String text) {
        // A text match requires a TextView, while with text null any instance of cls matches. The
        // search is depth first, parent before children, and the first match is cast to cls.
        if (cls.isInstance(v) && (text == null || v instanceof TextView && text.contentEquals(((TextView) v).getText()))) return cls.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the view showing text on the top screen (the stand-ins' views have no ids). */
    static void tapText(Host host, String text) {
        // It searches the top activity's whole window from its decor view and clicks the first
        // view whose text matches.
        find(host.top().getWindow().getDecorView(), View.class, text).performClick();
        host.settle();
    }

    /** A finger's tap on a tile of a RecyclerView. */
    static void tapItem(Host host, RecyclerView rv, int position) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // taps a second apart, not a double tap
        // findViewByPosition returns only a laid-out tile, so the position must be on screen.
        View c = rv.getLayoutManager().findViewByPosition(position);
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the tile's centre make the gesture that RecyclerView's
        // touch handling sees as a tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
    }

    /** Puts the named small pictures in the Pictures folder and picks them with the add tile, as a user does. */
    static void pickPhotos(Host host, RecyclerView grid, String... names) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Each picture is an 8 by 8 PNG written under the given name.
        for (String n : names) ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(dir, n));
        Activity screen = host.top();
        // The grid's last item is the add tile, which opens the picker.
        tapItem(host, grid, grid.getAdapter().getItemCount() - 1);
        // The picker lists files in a ListView, and each name is tapped in the order given.
        ListView files = find(host.top().getWindow().getDecorView(), ListView.class, null);
        for (String n : names) tapRow(host, files, n);
        tapText(host, "完成");
        // Done closes the picker, and the wait ends when the same screen is on top again.
        host.waitFor("back from the picker", () -> host.top() == screen);
    }

    /** Waits while time passes on the main thread too (for messages the app delays). */
    static void waitTicking(Host host, String what, BooleanSupplier condition) {
        host.waitFor(what, () -> {
            // Each poll first moves the main looper's clock on by 100 ms, so messages the app
            // delays can run before the condition is checked.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }
}
