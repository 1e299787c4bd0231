// Part of the backend stand-in for the app's unavailable server: cars, parking orders and payment.
package backend;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps cars, monthly rates and parking orders in the store: a new car is pending ("P"), while pay
 * dates, orders and lock changes need state "N"; a new order is unpaid ("N"), and no route here
 * marks it paid.
 */
final class ParkingRoutes {
    private ParkingRoutes() {}

    static void register(Router r, Store s) {
        // the household's cars (path userId = HouseItem userId), every state, by rid
        r.get("/app/car/userCar/{userId}", q -> {
            List<Map<String, Object>> cars = s.where("cars", "userId", q.param("userId"));
            cars.sort(Comparator.comparingLong(c -> Store.num(c.get("rid"), 0)));
            return Reply.ok("data", cars);
        }).listKey("data");

        // add a car: stored pending review ("P")
        r.post("/app/car/userCar", q -> {
            String carNo = q.param("carNo") == null ? "" : q.param("carNo").trim();
            String carType = q.param("carType"), cardType = q.param("cardType");
            if (carNo.isEmpty()) return Reply.fail("车牌号不能为空");
            if (!List.of("A", "B", "C").contains(String.valueOf(carType))) return Reply.fail("车辆类型错误");
            if (!List.of("M", "C").contains(String.valueOf(cardType))) return Reply.fail("卡类型错误");
            for (Map<String, Object> c : s.all("cars")) {
                if (!"D".equals(c.get("state")) && carNo.equalsIgnoreCase(String.valueOf(c.get("carNo")).trim())) return Reply.fail("车牌已存在");
            }
            Map<String, Object> car = new LinkedHashMap<>();
            car.put("rid", s.nextId());
            car.put("carNo", carNo);
            car.put("carType", carType);
            car.put("cardType", cardType);
            car.put("licenseImg", q.param("licenseImg") == null ? "" : q.param("licenseImg"));
            car.put("state", "P");
            car.put("lastDate", null);
            car.put("communityId", q.num("communityId", 0));
            car.put("unitId", q.num("unitId", 0));
            car.put("userId", q.num("userId", 0));
            car.put("creDate", Dates.now());
            car.put("lockState", "N");
            return Reply.ok("data", s.add("cars", car));
        });

        // resubmit ("P") or cancel / ask for deletion ("C"); the car stays listed
        r.put("/app/car/user/carPlace/state", q -> {
            Map<String, Object> car = s.byId("cars", q.param("carId"));
            String state = q.param("state");
            if (car == null) return Reply.fail("车辆不存在");
            if (!"P".equals(state) && !"C".equals(state)) return Reply.fail("状态错误");
            car.put("state", state);
            return Reply.ok();
        });

        r.get("/app/unit/lockCar", q -> setLock(s, q.param("carId"), "Y"));
        r.get("/app/unit/unlockCar", q -> setLock(s, q.param("carId"), "N"));

        // month options of a community and car type, by month
        r.get("/app/car/park/carRate/{communityId}", q -> {
            List<Map<String, Object>> rates = s.where("carRates", "communityId", q.param("communityId"), "carType", q.param("carType"));
            rates.sort(Comparator.comparingLong(x -> Store.num(x.get("month"), 0)));
            return Reply.ok("data", rates);
        }).listKey("data");

        // period for N months: from the later of today and the day after the paid-until date
        Router.Handler payDate = q -> {
            Map<String, Object> car = Store.empty(q.param("carId")) ? null : s.byId("cars", q.param("carId"));
            long months = q.num("mthCount", 0);
            if (car == null || !"N".equals(car.get("state")) || months < 1) return Reply.fail("车辆不可用或月数错误", "data", null);
            LocalDate from = LocalDate.now();
            Instant paid = Dates.parseIso(car.get("lastDate"));
            if (paid != null && Dates.localDay(paid).plusDays(1).isAfter(from)) from = Dates.localDay(paid).plusDays(1);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("fromDate", from.toString());
            d.put("lastDate", from.plusMonths(months).minusDays(1).toString());
            return Reply.ok("data", d);
        };
        r.get("/app/car/carPayDate/{carId}", payDate);
        r.get("/app/car/carPayDate", payDate);   // the app's URL when no car is chosen (empty id)

        // create an unpaid order; one unpaid order per car at a time (code 2)
        r.post("/app/car/carPlace/order", q -> {
            Map<String, Object> car = s.byId("cars", q.param("carId"));
            long months = q.num("mthCount", 0);
            LocalDate from = Dates.parseDay(q.param("fromDate")), last = Dates.parseDay(q.param("lastDate"));
            if (car == null || !"N".equals(car.get("state")) || months < 1 || from == null || last == null || last.isBefore(from)) {
                return Reply.fail("生成订单失败");
            }
            if (s.first("carOrders", "carId", car.get("rid"), "orderState", "N") != null) return Reply.code(2, "还有未支付的订单");
            Object money = q.body().get("chargeMoney");
            if (!(money instanceof Number)) {
                long m = q.num("chargeMoney", -1);
                Map<String, Object> rate = s.first("carRates", "communityId", car.get("communityId"), "carType", car.get("carType"), "month", months);
                if (m >= 0) money = m;
                else if (rate != null) money = rate.get("fee");
                else return Reply.fail("生成订单失败");
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("rid", s.nextId());
            o.put("carId", Store.num(car.get("rid"), 0));
            o.put("carNo", car.get("carNo"));
            o.put("communityId", car.get("communityId"));
            o.put("userId", car.get("userId"));
            o.put("mthCount", months);
            o.put("chargeMoney", money);
            o.put("fromDate", Dates.iso(from.atStartOfDay(ZoneId.systemDefault()).toInstant()));
            o.put("lastDate", Dates.iso(last.atStartOfDay(ZoneId.systemDefault()).toInstant()));
            o.put("orderState", "N");
            o.put("creDate", Dates.now());
            return Reply.ok("data", s.add("carOrders", o));
        });

        // parking-fee records of a community and household, newest first, paged (data is an object)
        r.get("/app/car/order/history/{communityId}/{userId}", q -> {
            List<Map<String, Object>> orders = s.where("carOrders", "communityId", q.param("communityId"), "userId", q.param("userId"));
            orders.sort(Comparator.comparing((Map<String, Object> o) -> String.valueOf(o.get("creDate")))
                    .thenComparingLong(o -> Store.num(o.get("rid"), 0)).reversed());
            long page = Math.max(1, q.num("currentPage", 1)), size = q.num("pageSize", 10);
            if (size < 1) size = 10;
            long start = Math.min(orders.size(), (page - 1) * size), end = Math.min(orders.size(), start + size);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("list", new ArrayList<>(orders.subList((int) start, (int) end)));
            d.put("totalItems", orders.size());
            d.put("currentPage", page);
            d.put("pageSize", size);
            return Reply.ok("data", d);
        });

        // WeChat pay request: placeholder parameters; the order stays unpaid
        r.post("/app/car/park/carPlace/payment/app", q -> {
            Map<String, Object> o = s.byId("carOrders", q.param("orderId"));
            if (o == null || !"N".equals(o.get("orderState"))) return Reply.fail("订单不存在或已支付");
            // The reply has fixed app and partner ids, a prepayid built from today's date and the
            // order rid, and an MD5 sign over those fields computed here, without contacting any
            // payment service.
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("sub_appid", "wx0000000000000000");
            d.put("partnerid", "1900000109");
            d.put("prepayid", String.format("wx%s%08d", LocalDate.now().toString().replace("-", ""), Store.num(o.get("rid"), 0)));
            d.put("noncestr", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            d.put("timestamp", Long.toString(Instant.now().getEpochSecond()));
            d.put("package", "Sign=WXPay");
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, Object> e : d.entrySet()) text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            d.put("sign", md5(text.toString()));
            return Reply.ok("data", d);
        });
    }

    private static Map<String, Object> setLock(Store s, String carId, String lockState) {
        Map<String, Object> car = Store.empty(carId) ? null : s.byId("cars", carId);
        if (car == null || !"N".equals(car.get("state"))) return Reply.fail("车辆不可用");
        car.put("lockState", lockState);
        return Reply.ok();
    }

    private static String md5(String text) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02X", x));
        return b.toString();
    }
}
