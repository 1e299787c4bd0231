// Part of the backend stand-in for the app's unavailable server: faces, indoor units, doors and door records.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DoorRoutes {
    private DoorRoutes() {}

    static void register(Router r, Store s) {
        // faces: the user themself, or an approved owner of a unit the target is linked to
        r.post("/app/user/deleteUserFace", q -> {
            Map<String, Object> u = s.byId("users", q.param("userId"));
            if (u == null || !mayEditFace(s, q.uid, u.get("rid"))) return Reply.fail("无权限");
            u.put("face", "");
            return Reply.ok();
        });
        r.post("/app/user/saveUserFace", q -> {
            Map<String, Object> u = s.byId("users", q.param("userId"));
            String face = q.param("face");
            if (Store.empty(face)) return Reply.fail("人脸图片不能为空");
            if (u == null || !mayEditFace(s, q.uid, u.get("rid"))) return Reply.fail("无权限");
            u.put("face", face);
            return Reply.ok();
        });

        // indoor units of a unit the token user holds an approved link to
        r.get("/app/indoor/list", q -> {
            Object unitId = q.param("unitId");
            boolean mine = s.first("unitUsers", "userId", q.uid, "unitId", unitId, "state", "N") != null;
            return Reply.ok("data", mine ? s.where("indoorDevices", "unitId", unitId) : new ArrayList<>());
        }).listKey("data");
        r.post("/app/indoor/register", q -> {
            String mac = q.param("mac");
            Map<String, Object> u = s.byId("units", q.param("unitId"));
            if (Store.empty(mac) || s.first("indoorDevices", "deviceMac", mac) != null) return Reply.fail("设备已注册");
            if (u == null || s.first("unitUsers", "userId", q.uid, "unitId", u.get("rid"), "state", "N") == null) return Reply.fail("无权限");
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("rid", s.nextId());
            d.put("deviceMac", mac);
            d.put("userId", q.uid);
            d.put("communityId", Store.num(u.get("communityId"), 0));
            d.put("blockId", Store.num(u.get("blockId"), 0));
            d.put("unitId", Store.num(u.get("rid"), 0));
            d.put("creDate", Dates.now());
            s.add("indoorDevices", d);
            return Reply.ok();
        });
        r.post("/app/indoor/unRegister", q -> {
            String mac = q.param("mac");
            for (Map<String, Object> d : s.where("indoorDevices", "deviceMac", mac)) {
                if (!Store.empty(mac) && s.first("unitUsers", "userId", q.uid, "unitId", d.get("unitId"), "state", "N") != null) {
                    s.remove("indoorDevices", d);
                    return Reply.ok();
                }
            }
            return Reply.fail("设备不存在");
        });

        // my doors; userId defaults to the token user
        r.get("/app/user/getCurrentLockList", q -> Reply.ok("data", s.userLocks(q.num("userId", q.uid)))).listKey("data");

        // open one of the token user's doors; each success becomes a door record (type 7 远程开门)
        r.post("/mqtt/client/openLock", q -> {
            String mac = q.param("deviceId");
            Map<String, Object> lock = null;
            for (Map<String, Object> k : s.userLocks(q.uid)) if (!Store.empty(mac) && Store.same(k.get("lockMac"), mac)) lock = k;
            if (lock == null) return Reply.fail("无权限开此门");
            if ("N".equals(lock.get("connectStatus"))) return Reply.fail("设备离线");
            long door = q.num("doorNum", 1);
            boolean multi = "Q".equals(lock.get("lockType")) || "P".equals(lock.get("lockType"));
            if (door < 1 || multi && door > Math.max(1, doorCount(lock.get("doorNums")))) return Reply.fail("门号错误");
            Map<String, Object> rec = new LinkedHashMap<>();
            rec.put("rid", s.nextId());
            rec.put("userId", q.uid);
            rec.put("communityId", Store.num(lock.get("communityId"), 0));
            rec.put("blockId", Store.num(lock.get("blockId"), 0));
            rec.put("lockId", Store.num(lock.get("rid"), 0));
            rec.put("lockSettingId", 0);
            rec.put("userSettingId", 0);
            rec.put("status", 0);
            rec.put("type", 7);
            rec.put("codeId", "");
            rec.put("creTime", Dates.now());
            rec.put("doorNum", door);
            rec.put("event", 0);
            rec.put("imgUrl", "");
            rec.put("lockName", lock.get("lockName"));
            s.add("openDoorRecords", rec);
            return Reply.ok("msg", "开门成功");
        });

        // door records of userId (the token user when absent), newest first
        r.get("/app/user/retrieveOpenDoorRecordList", q -> {
            List<Map<String, Object>> out = s.where("openDoorRecords", "userId", q.num("userId", q.uid));
            out.sort((a, b) -> {
                int c = String.valueOf(b.get("creTime")).compareTo(String.valueOf(a.get("creTime")));
                return c != 0 ? c : Long.compare(Store.num(b.get("rid"), 0), Store.num(a.get("rid"), 0));
            });
            return Reply.ok("data", out);
        }).listKey("data");
    }

    /** The token user may change their own face, or any face of a user linked to a unit they own (approved "O"). */
    private static boolean mayEditFace(Store s, long uid, Object target) {
        if (Store.same(uid, target)) return true;
        for (Map<String, Object> l : s.where("unitUsers", "userId", target)) if (s.isApprovedOwner(uid, l.get("unitId"))) return true;
        return false;
    }

    /** Entries in a doorNums text like "[1,0,0,0]" (4). */
    private static int doorCount(Object doorNums) {
        int n = 0;
        for (String p : String.valueOf(doorNums == null ? "" : doorNums).replace("[", "").replace("]", "").split(",")) if (!p.trim().isEmpty()) n++;
        return n;
    }
}
