// Part of the backend stand-in for the app's unavailable server: houses, the address picker and unit members.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HouseRoutes {
    private HouseRoutes() {}

    static void register(Router r, Store s) {
        // my units (same form as login) and my doors; userId defaults to the token user
        r.get("/app/auth/refreshApplicationData", q -> {
            long uid = q.num("userId", q.uid);
            return Reply.ok("data", s.houseItems(uid), "lockList", s.userLocks(uid));
        }).listKey("data");

        // drop the link (userId, unitId): the user themself, or an approved owner of the unit
        r.get("/app/unit/deleteUnit", q -> {
            String unitId = q.param("unitId"), userId = q.param("userId");
            if (!Store.same(userId, q.uid) && !s.isApprovedOwner(q.uid, unitId)) return Reply.fail("无权限");
            return s.removeWhere("unitUsers", "userId", userId, "unitId", unitId) > 0 ? Reply.ok() : Reply.fail("该房屋认证不存在");
        });

        // address picker: cities, communities of a city (all when none), blocks of a community, units of a block
        r.get("/app/unit/retrieveCityList", q -> Reply.ok("data", s.all("cities"))).listKey("data");
        r.get("/app/unit/retrieveCommunityList", q -> {
            String city = q.param("city");
            return Reply.ok("data", Store.empty(city) ? s.all("communities") : s.where("communities", "city", city.trim()));
        }).listKey("data");
        r.get("/app/unit/retrieveBlockList", q -> Reply.ok("data", s.where("blocks", "communityId", q.num("communityId", -1)))).listKey("data");
        r.get("/app/unit/retrieveBlockUnitList", q -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> u : s.where("units", "blockId", q.num("blockId", -1))) {
                Map<String, Object> v = new LinkedHashMap<>();
                for (String k : new String[] {"rid", "unitName", "blockId", "communityId", "unitArea", "unitType"}) v.put(k, u.get(k));
                v.put("unitArea", Store.num(u.get("unitArea"), 0));
                out.add(v);
            }
            return Reply.ok("data", out);
        }).listKey("data");

        // the owner phone for the family / tenant SMS check: the seeded owner, else approved "O" holders
        r.get("/app/user/retrieveUnitOwnerList", q -> {
            Map<String, Object> u = s.byId("units", q.param("blockUnitId"));
            List<Map<String, Object>> out = new ArrayList<>();
            if (u == null) return Reply.ok("data", out);
            if (!Store.empty(u.get("ownerMobile"))) out.add(owner(u.get("ownerName"), u.get("ownerMobile")));
            else for (Map<String, Object> l : s.where("unitUsers", "unitId", u.get("rid"), "userType", "O", "state", "N")) {
                Map<String, Object> o = s.byId("users", l.get("userId"));
                if (o != null) out.add(owner(o.get("realname"), o.get("mobile")));
            }
            return Reply.ok("data", out);
        }).listKey("data");

        // apply for a unit: an owner waits for review ("P"); family / tenant passed the owner's SMS code in the app ("N")
        r.post("/app/user/sendUnitApplication", q -> {
            Map<String, Object> in = q.obj("unitApplication"), u = s.byId("units", in.get("unitId"));
            String type = Store.str(in.get("userType"));
            if (u == null) return Reply.fail("房屋不存在");
            if (!"O".equals(type) && !"F".equals(type) && !"R".equals(type)) return Reply.fail("身份类型错误");
            if (s.first("unitUsers", "userId", q.uid, "unitId", u.get("rid")) != null) return Reply.fail("已提交过该房屋的认证");
            s.add("unitUsers", link(q.uid, u.get("rid"), type, "O".equals(type) ? "P" : "N", in.get("realname"), in.get("mobile"), in.get("cardNo")));
            Map<String, Object> me = q.user();
            if (Store.empty(me.get("realname")) && !Store.empty(in.get("realname"))) me.put("realname", Store.str(in.get("realname")));
            return Reply.ok("msg", "提交申请成功");
        });

        // the approved members of a unit, owners first; the token user must have a link to it
        r.get("/app/unit/retrieveUnitRelatedInfo", q -> {
            Map<String, Object> u = s.byId("units", q.param("unitId"));
            if (u == null || s.first("unitUsers", "userId", q.uid, "unitId", u.get("rid")) == null) return Reply.fail("无权查看该房屋", "members", new ArrayList<>());
            List<Map<String, Object>> owners = new ArrayList<>(), others = new ArrayList<>();
            for (Map<String, Object> l : s.where("unitUsers", "unitId", u.get("rid"), "state", "N")) {
                Map<String, Object> m = s.byId("users", l.get("userId")), v = new LinkedHashMap<>();
                if (m == null) continue;
                v.put("rid", m.get("rid"));
                v.put("realname", !Store.empty(m.get("realname")) ? m.get("realname") : l.get("realname") == null ? "" : l.get("realname"));
                v.put("mobile", m.get("mobile"));
                v.put("userType", l.get("userType"));
                v.put("state", l.get("state"));
                v.put("headimgurl", m.get("headimgurl"));
                v.put("face", m.get("face") == null ? "" : m.get("face"));
                ("O".equals(l.get("userType")) ? owners : others).add(v);
            }
            owners.addAll(others);
            return Reply.ok("members", owners);
        }).listKey("members");

        // an approved owner adds a member: find or create the user by mobile, link them approved, reply their userId
        r.post("/app/unit/saveUnitMember", q -> {
            Map<String, Object> m = q.obj("member"), mu = q.obj("memberUnit"), u = s.byId("units", mu.get("unitId"));
            if (u == null || !s.isApprovedOwner(q.uid, u.get("rid"))) return Reply.fail("只有业主才能添加");
            if (Store.empty(m.get("realname")) || Store.empty(m.get("mobile"))) return Reply.fail("姓名和手机号不能为空");
            String mobile = Store.str(m.get("mobile")).trim(), type = Store.str(mu.get("userType"));
            if (!"O".equals(type) && !"R".equals(type)) type = "F";
            Map<String, Object> user = s.first("users", "mobile", mobile);
            if (user == null) user = AccountRoutes.newUser(s, mobile, Store.str(m.get("realname")).trim());
            else if (Store.empty(user.get("realname"))) user.put("realname", Store.str(m.get("realname")).trim());
            long userId = Store.num(user.get("rid"), 0);
            Map<String, Object> l = s.first("unitUsers", "userId", userId, "unitId", u.get("rid"));
            if (l == null) s.add("unitUsers", link(userId, u.get("rid"), type, "N", m.get("realname"), mobile, ""));
            else {
                // an existing link becomes approved; an approved owner stays an owner
                if (!("O".equals(l.get("userType")) && "N".equals(l.get("state")))) l.put("userType", type);
                l.put("state", "N");
            }
            return Reply.ok("userId", userId);
        });
    }

    private static Map<String, Object> owner(Object realname, Object mobile) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("realname", realname == null ? "" : realname);
        o.put("mobile", mobile);
        return o;
    }

    /** A unitUsers record: {userId, unitId, userType, state, realname, mobile, cardNo}. */
    private static Map<String, Object> link(long userId, Object unitId, String type, String state, Object realname, Object mobile, Object cardNo) {
        Map<String, Object> l = new LinkedHashMap<>();
        l.put("userId", userId);
        l.put("unitId", Store.num(unitId, 0));
        l.put("userType", type);
        l.put("state", state);
        l.put("realname", realname == null ? "" : Store.str(realname));
        l.put("mobile", mobile == null ? "" : Store.str(mobile));
        l.put("cardNo", cardNo == null ? "" : Store.str(cardNo));
        return l;
    }
}
