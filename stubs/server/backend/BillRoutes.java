// Part of the backend stand-in for the app's unavailable server: property bills.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class BillRoutes {
    private BillRoutes() {}

    static void register(Router r, Store s) {
        r.get("/app/bill/retrieveBillList", q -> Reply.ok("data", bills(s, q.uid, "N"))).listKey("data");
        r.get("/app/bill/retrievePaiedBillList", q -> Reply.ok("data", bills(s, q.uid, "Y"))).listKey("data");

        // the items of one bill of the user's units
        r.get("/app/bill/retrieveBillDetail", q -> {
            Map<String, Object> b = Store.empty(q.param("billId")) ? null : s.byId("bills", q.param("billId"));
            if (b == null || !units(s, q.uid).contains(Store.str(b.get("unitId")))) return Reply.fail("账单不存在", "data", new ArrayList<>());
            List<Map<String, Object>> out = new ArrayList<>();
            if (b.get("items") instanceof List) for (Object o : (List<?>) b.get("items")) {
                Map<String, Object> item = new LinkedHashMap<>();
                @SuppressWarnings("unchecked") Map<String, Object> in = (Map<String, Object>) o;
                item.put("rid", in.get("rid"));
                item.put("billId", b.get("rid"));
                in.forEach(item::putIfAbsent);
                out.add(item);
            }
            return Reply.ok("data", out);
        }).listKey("data");
    }

    /** The user's units: those where the user holds an approved ("N") link. */
    private static Set<String> units(Store s, long uid) {
        Set<String> out = new HashSet<>();
        for (Map<String, Object> l : s.approvedLinks(uid)) out.add(Store.str(l.get("unitId")));
        return out;
    }

    /** Bills of the user's units in one state, newest billDate first, without their items. */
    private static List<Map<String, Object>> bills(Store s, long uid, String state) {
        Set<String> units = units(s, uid);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : s.where("bills", "billState", state)) {
            if (!units.contains(Store.str(b.get("unitId")))) continue;
            Map<String, Object> v = new LinkedHashMap<>(b);
            v.remove("items");
            out.add(v);
        }
        out.sort(Comparator.comparing((Map<String, Object> b) -> String.valueOf(b.get("billDate")))
                .thenComparingLong(b -> Store.num(b.get("rid"), 0)).reversed());
        return out;
    }
}
