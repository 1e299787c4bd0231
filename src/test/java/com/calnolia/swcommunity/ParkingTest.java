/*
 * Robolectric tests for the parking, car, fee-record and utility-bill screens, run against a
 * backend whose Store the tests read and modify directly. Each test logs in through Host, opens a
 * screen, and polls with waitFor predicates while asynchronous loads finish. It then checks both
 * the rendered text and the stored records, and often checks that a request path went over TLS.
 * Tests that change seeded records put them back in finally blocks. The helpers at the end lay
 * lists out on a tall virtual screen and flatten their visible text into pipe-joined strings for
 * comparison.
 */
package com.calnolia.swcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnolia.swcommunity.activity.AddCarActivity;
import com.calnolia.swcommunity.activity.BillDetailActivity;
import com.calnolia.swcommunity.activity.CarDetailActivity;
import com.calnolia.swcommunity.activity.CarPayRecordActivity;
import com.calnolia.swcommunity.activity.MyCarActivity;
import com.calnolia.swcommunity.activity.PostponePayActivity;
import com.calnolia.swcommunity.activity.UtilityBillsListActivity;
import com.calnolia.swcommunity.activity.WisdomParkingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ParkingTest {
    private final Host host = new Host();
    /**
     * The tests rely on the maps returned by byId, first and add being the stored records, since
     * put() on them changes what the screens later receive.
     */
    private final Store store = BackendServer.store();

    @Test
    public void parkingHomeShowsBannerAndFirstApprovedCar() {
        parking("13800000001");
        assertEquals("浙A12345", host.text(R.id.carNum_edit));
        ImageView slide = (ImageView) ((FrameLayout) host.view(R.id.console_banner)).getChildAt(0);
        // The banner image arrives asynchronously, so the first slide is polled until it has a
        // drawable.
        host.waitFor("banner picture", () -> slide.getDrawable() != null);
    }

    @Test
    public void lockAndUnlockTheChosenCar() {
        parking("13800000001");
        // Fetched before any tap so the finally block can put lockState back to N even when an
        // assertion fails partway.
        Map<String, Object> car = store.byId("cars", 1);
        try {
            host.tap(R.id.lock_relative);
            host.waitFor("locked", () -> "锁定成功".equals(host.text(R.id.state_text)));
            assertEquals(View.VISIBLE, host.view(R.id.show_result_relative).getVisibility());
            assertEquals("Y", car.get("lockState"));
            host.tap(R.id.unLock_relative);
            host.waitFor("unlocked", () -> "解锁成功".equals(host.text(R.id.state_text)));
            assertEquals("N", car.get("lockState"));
            chooseCar("浙A67890");   // pending review: the server refuses
            // On this car both lock and unlock must end with their failure texts rather than a
            // success.
            host.tap(R.id.lock_relative);
            host.waitFor("lock refused", () -> "锁定失败".equals(host.text(R.id.state_text)));
            host.tap(R.id.unLock_relative);
            host.waitFor("unlock refused", () -> "解锁失败".equals(host.text(R.id.state_text)));
        } finally {
            car.put("lockState", "N");
        }
    }

    @Test
    public void lockWithoutACarAsksToChooseOne() {
        // This account has no car; parking() skips its first-plate wait for phones ending in 4.
        parking("13800000004");
        host.tap(R.id.lock_relative);
        host.waitForToast("请先选择车辆");
        // Clears the recorded toast so the second wait cannot be satisfied by the toast from the
        // first tap.
        ShadowToast.reset();
        host.tap(R.id.unLock_relative);
        host.waitForToast("请先选择车辆");
    }

    @Test
    public void myCarsListsCarsChoosesOneAndDeletesMine() {
        // Added before login so the list fetched on opening My Cars already contains it, in state
        // P with an empty licenseImg.
        Map<String, Object> mine = addCar("测A7001", "A", "P");
        parking("13800000001");
        host.tap(R.id.my_car_relative);
        ListView list = host.waitFor(MyCarActivity.class).findViewById(R.id.my_car_list_view);
        host.waitFor("cars", () -> row(list, "测A7001") != null);
        // Row text is the visible TextViews joined by |: the approved car ends with its validity
        // date, while the others end with 审核中 or 等待删除.
        assertEquals("车牌号码是：浙A12345|车类型：小型车|卡类型：月卡|有效日期至：2026-12-31 15:59:59", carText(list, "浙A12345"));
        assertEquals("车牌号码是：浙A67890|车类型：中型车|卡类型：储值卡|审核中", carText(list, "浙A67890"));
        assertEquals("车牌号码是：浙B24680|车类型：大型车|卡类型：月卡|等待删除", carText(list, "浙B24680"));
        ImageView photo = row(list, "浙A12345").findViewById(R.id.photo_img);
        // The drawable class name shows the image loader has delivered the licence photo, rather
        // than a placeholder still being in place.
        host.waitFor("licence photo", () -> photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        // That row reused for the car without a photo shows no photo.
        View reused = list.getAdapter().getView(list.getPositionForView(row(list, "测A7001")), row(list, "浙A12345"), list);
        // getView is given the photo row as convertView, so the adapter must reset the image to
        // the launcher icon instead of leaving the old photo.
        assertEquals(R.mipmap.ic_launcher, shadowOf(((ImageView) reused.findViewById(R.id.photo_img)).getDrawable()).getCreatedFromResId());
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        host.settle();

        // Deleting the test's own car moves it to state C, which the list shows as 等待删除.
        row(list, "测A7001").findViewById(R.id.myCar_delete_text).performClick();
        host.waitFor("deleted", () -> carText(list, "测A7001").endsWith("等待删除"));
        assertEquals("C", mine.get("state"));
        assertTrue(Host.overTls("/app/car/user/carPlace/state"));

        // Tapping a row body chooses that car and returns to the parking home showing its plate.
        row(list, "浙A67890").findViewById(R.id.my_car_list_item_layout).performClick();
        host.waitFor(WisdomParkingActivity.class);
        assertEquals("浙A67890", host.text(R.id.carNum_edit));
    }

    @Test
    public void carDetailResubmitsCancelsAndExtends() {
        // Type C is shown as 大型车, and state P as 审核中; card type M, fixed in addCar, is shown as
        // 月卡.
        Map<String, Object> mine = addCar("测A7002", "C", "P");
        parking("13800000001");
        host.tap(R.id.my_car_relative);
        ListView list = host.waitFor(MyCarActivity.class).findViewById(R.id.my_car_list_view);
        host.waitFor("cars", () -> row(list, "测A7002") != null);

        row(list, "测A7002").findViewById(R.id.myCar_update_text).performClick();
        host.waitFor(CarDetailActivity.class);
        assertEquals("测A7002|大型车|月卡|审核中", host.text(R.id.detail_car_num_text) + "|" + host.text(R.id.detail_car_carType_text)
                + "|" + host.text(R.id.detail_car_cardType_text) + "|" + host.text(R.id.detail_car_state_text));
        // Cancelling sets the record to C and returns to the list; restart below resubmits it back
        // to P.
        host.tap(R.id.cancel_btn);
        host.waitFor(MyCarActivity.class);
        host.waitFor("cancelled", () -> carText(list, "测A7002").endsWith("等待删除"));
        assertEquals("C", mine.get("state"));

        row(list, "测A7002").findViewById(R.id.myCar_update_text).performClick();
        host.waitFor(CarDetailActivity.class);
        assertEquals("等待删除", host.text(R.id.detail_car_state_text));
        host.tap(R.id.restart_btn);
        host.waitFor(MyCarActivity.class);
        host.waitFor("resubmitted", () -> carText(list, "测A7002").endsWith("审核中"));
        assertEquals("P", mine.get("state"));
        assertTrue(Host.overTls("/app/car/user/carPlace/state"));

        // For an approved car the cancel button is hidden and the restart button leads to the
        // extension page instead of resubmitting.
        row(list, "浙A12345").findViewById(R.id.myCar_update_text).performClick();
        host.waitFor(CarDetailActivity.class);
        assertEquals("审核通过", host.text(R.id.detail_car_state_text));
        assertEquals(View.GONE, host.view(R.id.cancel_btn).getVisibility());
        assertEquals("延期缴费", host.text(R.id.restart_btn));
        host.tap(R.id.restart_btn);
        host.waitFor(PostponePayActivity.class);
    }

    @Test
    public void addCarWithLicencePhotoStoresItPending() throws Exception {
        // The photo picker lists files from the public Pictures directory, so an image file
        // decoded from the embedded bytes is written there first.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Files.write(new File(pictures, "licence7.png").toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        parking("13800000001");
        chooseCar("浙A67890");
        host.tap(R.id.add_car_relative);
        host.waitFor(AddCarActivity.class);
        // Submitting an empty form must be rejected on the missing plate before anything else is
        // filled in.
        host.tap(R.id.add_car_submit_btn);
        host.waitForToast("请输入车牌号");

        host.type(R.id.add_car_num_edit, "测A7003");
        host.tap(R.id.add_car_type_b);
        host.tap(R.id.add_car_card_c);
        host.tap(R.id.add_car_license_img);
        // The picker is taken as the first ListView under the top window, and its row whose
        // visible text is exactly the file name is clicked.
        ListView photos = (ListView) find(host.top().getWindow().getDecorView(), ListView.class);
        List<View> rows = rows(photos);
        for (int i = 0; i < rows.size(); i++) {
            if (texts(rows.get(i)).equals("licence7.png")) photos.performItemClick(rows.get(i), i, i);
        }
        // 完成 confirms the picked photo and returns to the add form.
        clickText("完成");
        host.waitFor(AddCarActivity.class);
        host.tap(R.id.add_car_submit_btn);
        host.waitFor(WisdomParkingActivity.class);
        assertEquals("添加车辆成功，等待审核", Host.toast());
        // After adding, the home page reloads and shows the first approved car again, replacing
        // the earlier choice of 浙A67890.
        host.waitFor("reloaded", () -> "浙A12345".equals(host.text(R.id.carNum_edit)));

        Map<String, Object> car = store.first("cars", "carNo", "测A7003");
        // Type B and card C as tapped, pending state P, and the same userId that addCar uses for
        // this account.
        assertEquals("P|B|C|1", car.get("state") + "|" + car.get("carType") + "|" + car.get("cardType") + "|" + car.get("userId"));
        assertNotNull(store.image((String) car.get("licenseImg")));
    }

    @Test
    public void extendParkingCreatesOneUnpaidOrder() {
        // State N takes the detail page's extension path, as the approved seeded car does.
        Map<String, Object> mine = addCar("测A7004", "B", "N");
        parking("13800000001");
        host.tap(R.id.my_car_relative);
        ListView list = host.waitFor(MyCarActivity.class).findViewById(R.id.my_car_list_view);
        host.waitFor("cars", () -> row(list, "测A7004") != null);
        row(list, "测A7004").findViewById(R.id.myCar_update_text).performClick();
        host.waitFor(CarDetailActivity.class);
        host.tap(R.id.restart_btn);
        Spinner months = host.waitFor(PostponePayActivity.class).findViewById(R.id.mouth_time_spinner);
        // Rates load asynchronously; the month spinner is expected to hold five entries.
        host.waitFor("rates", () -> months.getCount() == 5);
        assertEquals("0个月|1个月|3个月|6个月|12个月", items(months));
        host.tap(R.id.sure_button);
        // Confirming with no month picked fails on the missing start date.
        host.waitForToast("开始日期不能为空");

        // 3个月 picked, then 0个月 again before its dates arrive: the dates come, the months stay 0
        AdapterView.OnItemSelectedListener picked = months.getOnItemSelectedListener();
        months.setSelection(2);
        // The listener is called directly right after each setSelection, so both picks are issued
        // before the dates response for the first has been handled.
        picked.onItemSelected(months, null, 2, 2);
        months.setSelection(0);
        picked.onItemSelected(months, null, 0, 0);
        host.waitFor("dates", () -> host.text(R.id.end_time_text).length() > 0);
        host.tap(R.id.sure_button);
        // The dates for 3个月 did arrive, but the spinner is back at 0, so confirming is rejected on
        // the zero-month check.
        host.waitForToast("月份不能为0");

        select(months, 1);
        LocalDate today = LocalDate.now();
        // The end date is today plus one month minus one day, so a start on the 10th ends on the
        // 9th of the next month.
        host.waitFor("dates", () -> host.text(R.id.end_time_text).equals(today.plusMonths(1).minusDays(1).toString()));
        // One month is priced at 400 for this community, and the start date is today.
        assertEquals(today + "|400", host.text(R.id.start_time_text) + "|" + host.text(R.id.price_time_text));
        host.tap(R.id.sure_button);
        host.waitFor(CarDetailActivity.class);
        // The new order is found by the test car's rid: one month, 400 charged, orderState N.
        Map<String, Object> order = store.first("carOrders", "carId", mine.get("rid"));
        assertEquals("1|400|N", order.get("mthCount") + "|" + order.get("chargeMoney") + "|" + order.get("orderState"));

        host.tap(R.id.restart_btn);
        Spinner again = host.waitFor(PostponePayActivity.class).findViewById(R.id.mouth_time_spinner);
        host.waitFor("rates", () -> again.getCount() == 5);
        // 1个月, then 3个月 while the server refuses its dates: 1个月's dates are not kept for it
        picked = again.getOnItemSelectedListener();
        picked.onItemSelected(again, null, 1, 1);
        host.waitFor("dates", () -> host.text(R.id.end_time_text).length() > 0);
        // Putting the car in state P makes the server refuse the date query for the next pick; it
        // is set back to N once the failure toast appears.
        mine.put("state", "P");
        picked.onItemSelected(again, null, 2, 2);
        host.waitForToast("根据carId，充值月数查询生效时间 失败！");
        mine.put("state", "N");
        host.tap(R.id.sure_button);
        // The refused 3-month pick must also clear the dates shown for 1个月, so confirming fails on
        // the empty start date.
        host.waitForToast("开始日期不能为空");
        select(again, 1);
        host.waitFor("dates", () -> host.text(R.id.end_time_text).length() > 0);
        host.tap(R.id.sure_button);
        // The unpaid order from the first extension blocks a second one, so the store still holds
        // exactly one order for this car.
        host.waitForToast("还有未支付的订单");
        assertEquals(1, store.where("carOrders", "carId", mine.get("rid")).size());
        // 11 in these paths is the communityId that addCar gives the car.
        assertTrue(Host.overTls("/app/car/park/carRate/11") && Host.overTls("/app/car/carPayDate/" + mine.get("rid"))
                && Host.overTls("/app/car/carPlace/order"));
    }

    @Test
    public void feeRecordsPageRefreshAndPay() {
        parking("13800000001");
        // Bounds the second page: at 10 rows per page, 14 stored orders give 14 after loading
        // more, while 25 give 20.
        int total = store.where("carOrders", "communityId", 11, "userId", 1).size();
        host.tap(R.id.query_records_relative);
        ListView list = host.waitFor(CarPayRecordActivity.class).findViewById(R.id.record_list_view);
        View swipe = host.view(R.id.record_super_refresh);
        host.waitFor("page 1", () -> list.getAdapter().getCount() == 10);

        list.setSelection(9);
        host.settle();
        // With the last row selected, pushing up from y 400 to 50 triggers loading the next page.
        drag(swipe, 400, 50);
        host.waitFor("page 2", () -> list.getAdapter().getCount() == Math.min(total, 20));
        // Lets delayed main-thread work left by the load-more run before the next gesture starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        list.setSelection(0);
        host.settle();
        // From the top row, pulling down from 50 to 450 refreshes back to a single page of 10.
        drag(swipe, 50, 450);
        host.waitFor("refreshed", () -> list.getAdapter().getCount() == 10);

        List<View> rows = rows(list);
        int paid = -1, unpaid = -1;
        for (int i = 0; i < rows.size(); i++) {
            String t = texts(rows.get(i));
            if (t.contains("已支付")) paid = i;
            // paid ends as the last row containing 已支付, and unpaid as the last row starting with
            // that plate and 未支付.
            if (t.startsWith("浙A55555|未支付")) unpaid = i;
        }
        list.performItemClick(rows.get(paid), paid, paid);
        // A paid order only produces a toast and starts no payment.
        host.waitForToast("已经支付过了");

        list.performItemClick(rows.get(unpaid), unpaid, unpaid);
        // WeChat is not installed: the SDK refuses the request the app hands it
        host.waitFor("WeChat request", () -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.startsWith("sendReq failed")));
        // No payment completes, so the order stays unpaid in the store.
        assertEquals("N", store.byId("carOrders", 12).get("orderState"));
        assertTrue(Host.overTls("/app/car/order/history/11/1") && Host.overTls("/app/car/park/carPlace/payment/app"));
    }

    @Test
    public void billsShowUnpaidAndPaidTabs() {
        // Bill 4's billTotal is changed for this test and restored in finally; the expected
        // amounts below do not change with it.
        Map<String, Object> paid = store.byId("bills", 4L);
        paid.put("billTotal", 30000.0);
        try {
            unpaidAndPaidTabs();
        } finally {
            paid.put("billTotal", 25750.0);
        }
    }

    private void unpaidAndPaidTabs() {
        bills("13800000001");
        ListView list = host.top().findViewById(R.id.utility_bills_list_listView);
        host.waitFor("bills", () -> host.text(R.id.utility_bills_list_already_pay_btn).equals("已缴账单（2）")
                && host.text(R.id.utility_bills_list_not_pay_btn).equals("未缴账单（2）"));
        // The outstanding amount is the sum of the two unpaid bills: 257.50 + 257.50 = 515.0.
        assertEquals("2|￥515.0", host.text(R.id.utility_bills_list_number_tx) + "|" + host.text(R.id.utility_bills_list_qutstanding_amount_tx));
        assertEquals("账单期：2025-06|金额：￥257.50|未缴", texts(rows(list).get(0)));
        assertEquals("账单期：2025-05|金额：￥257.50|未缴", texts(rows(list).get(1)));
        host.tap(R.id.utility_bills_list_already_pay_btn);
        assertEquals("账单期：2025-04|金额：￥257.50|已缴", texts(rows(list).get(0)));
        assertEquals(2, rows(list).size());
        // Switching to the paid tab must leave the count and the outstanding amount unchanged.
        assertEquals("still what is owed", "2|￥515.0", host.text(R.id.utility_bills_list_number_tx) + "|" + host.text(R.id.utility_bills_list_qutstanding_amount_tx));
        assertTrue(Host.overTls("/app/bill/retrieveBillList") && Host.overTls("/app/bill/retrievePaiedBillList"));
    }

    @Test
    public void billsEmptyPromptWithoutBills() {
        bills("13800000004");
        // The prompt layout stays hidden until the empty result has arrived, so its visibility is
        // polled.
        host.waitFor("empty prompt", () -> host.view(R.id.utility_bills_list_prompt_layout).getVisibility() == View.VISIBLE);
        assertEquals("未缴账单（0）", host.text(R.id.utility_bills_list_not_pay_btn));
    }

    @Test
    public void billDetailShowsItemsAndTotal() {
        bills("13800000001");
        ListView list = host.top().findViewById(R.id.utility_bills_list_listView);
        host.waitFor("bills", () -> list.getAdapter().getCount() == 2);
        list.performItemClick(rows(list).get(0), 0, 0);
        RecyclerView items = host.waitFor(BillDetailActivity.class).findViewById(R.id.bill_detail_recycler);
        host.waitFor("items", () -> items.getAdapter().getItemCount() == 4);
        // RecyclerView children only exist after layout, so the view is measured and laid out on a
        // tall screen before its rows are read.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 5000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) sb.append(texts(items.getChildAt(i))).append("\n");
        // In each item line the first two numbers multiply to the third: 89.0 × 2.5 = 222.5 and
        // 1.0 × 35.0 = 35.0, summing to the total of 257.5.
        assertEquals("账单日期：|2025-06\n物业服务费|89.0|2.5|222.5\n公共能耗费|1.0|35.0|35.0\n合计（元）：|257.5\n", sb.toString());
        assertTrue(Host.overTls("/app/bill/retrieveBillDetail"));
    }

    // ---- helpers ----

    private void parking(String phone) {
        host.login(phone, "123456");
        host.tap(R.id.home_page_parking_text);
        host.waitFor(WisdomParkingActivity.class);
        // Phones ending in 4 belong to the account without cars, whose plate field stays empty, so
        // waiting for a plate would time out.
        if (!phone.endsWith("4")) host.waitFor("first car", () -> host.text(R.id.carNum_edit).length() > 0);
    }

    private void bills(String phone) {
        host.login(phone, "123456");
        host.tap(R.id.home_page_bill_text);
        host.waitFor(UtilityBillsListActivity.class);
    }

    private void chooseCar(String plate) {
        host.tap(R.id.my_car_relative);
        ListView list = host.waitFor(MyCarActivity.class).findViewById(R.id.my_car_list_view);
        host.waitFor("cars", () -> row(list, plate) != null);
        row(list, plate).findViewById(R.id.my_car_list_item_layout).performClick();
        host.waitFor(WisdomParkingActivity.class);
        assertEquals(plate, host.text(R.id.carNum_edit));
    }

    /** A car of the household of 13800000001 (rid 1, unit 1101), as if added and reviewed on the server. */
    private Map<String, Object> addCar(String plate, String type, String state) {
        Map<String, Object> car = new LinkedHashMap<>();
        car.put("carNo", plate);
        car.put("carType", type);
        // Card type is always M here, shown as 月卡; an empty licenseImg gives the row the
        // launcher-icon placeholder.
        car.put("cardType", "M");
        car.put("licenseImg", "");
        car.put("state", state);
        car.put("lastDate", null);
        car.put("communityId", 11);
        car.put("unitId", 1101);
        car.put("userId", 1);
        car.put("lockState", "N");
        // The stored record is returned so tests can read its rid and state and change them.
        return store.add("cars", car);
    }

    /** The list's rows as laid out on a tall screen. */
    private static List<View> rows(ListView list) {
        // A 20000-pixel height lets the list lay out all the rows these tests create, so the
        // children cover every item and not only those that fit a real screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    private static View row(ListView list, String text) {
        // Matches with contains on the joined text, so the first row containing the string wins;
        // the result is null when no row matches.
        for (View r : rows(list)) if (texts(r).contains(text)) return r;
        return null;
    }

    private static String carText(ListView list, String plate) {
        return texts(row(list, plate).findViewById(R.id.my_car_list_item_layout));
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        // substring(1) drops the leading separator; a view with no visible text yields an empty
        // string.
        return sb.length() == 0 ? "" : sb.substring(1);
    }

    private static void collect(View v, StringBuilder sb) {
        // Invisible and gone views are skipped along with all their children, so the text reflects
        // only what is displayed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append('|').append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    private static View find(View v, Class<?> cls) {
        // Depth-first search returning the first view of the class, the root included, or null.
        if (cls.isInstance(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), cls);
            if (f != null) return f;
        }
        return null;
    }

    private void clickText(String text) {
        ArrayList<View> out = new ArrayList<>();
        host.top().getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws when no view has the text, which fails the test.
        out.get(0).performClick();
        host.settle();
    }

    private static String items(Spinner s) {
        StringBuilder sb = new StringBuilder();
        // Items are joined with | in spinner order, with no separator before the first.
        for (int i = 0; i < s.getCount(); i++) sb.append(i == 0 ? "" : "|").append(s.getItemAtPosition(i));
        return sb.toString();
    }

    private void select(Spinner s, int position) {
        s.setSelection(position);
        host.settle();
    }

    /** A finger drag on the view from one height to another, as the user pulls or pushes the list. */
    private void drag(View v, float fromY, float toY) {
        // Ten moves at 10 ms steps lie between DOWN and UP, each a tenth of the distance: 400 to
        // 50 moves 35 px per step.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        // The UP event lands at toY, 110 ms after DOWN.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, toY, 0));
        host.settle();
    }
}
