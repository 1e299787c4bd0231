// Part of the backend stand-in for the app's unavailable server: notices, repairs, suggestions, forum, visitor passes.
package backend;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CommunityRoutes {
    private CommunityRoutes() {}

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Router r, Store s) {
        // Notices of every community where the user holds an approved link, newest first
        r.get("/app/notice/retrieveNoticeList", q -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : s.approvedLinks(q.uid)) {
                Map<String, Object> u = s.byId("units", l.get("unitId"));
                if (u == null) continue;
                for (Map<String, Object> n : s.where("notices", "communityId", u.get("communityId"))) if (!out.contains(n)) out.add(n);
            }
            return Reply.ok("data", newestFirst(out));
        }).listKey("data");

        // Repairs
        r.get("/app/trouble/retrieveTroubleList", q -> Reply.ok("data", newestFirst(s.where("troubles", "userId", q.uid)))).listKey("data");

        r.post("/app/trouble/saveTrouble", q -> {
            Map<String, Object> in = q.obj("trouble");
            if (Store.empty(in.get("troubleTitle")) || Store.empty(in.get("remark"))) return Reply.fail("标题和描述不能为空");
            Map<String, Object> unit = firstApprovedUnit(s, q.uid), t = new LinkedHashMap<>();
            t.put("userId", q.uid);
            t.put("communityId", unit == null ? 0L : Store.num(unit.get("communityId"), 0));
            t.put("unitId", unit == null ? 0L : Store.num(unit.get("rid"), 0));
            t.put("troubleTitle", Store.str(in.get("troubleTitle")));
            t.put("remark", Store.str(in.get("remark")));
            t.put("images", imageText(in.get("images")));
            t.put("state", "N");
            t.put("completeBy", null);
            t.put("creDate", Dates.now());
            return Reply.ok("data", s.add("troubles", t));
        });

        // Suggestions and complaints
        r.get("/app/advice/retrieveAdviceList", q -> Reply.ok("data", newestFirst(s.where("advices", "userId", q.uid)))).listKey("data");

        r.post("/app/advice/saveAdvice", q -> {
            Map<String, Object> in = q.obj("advice");
            if (Store.empty(in.get("adviceTitle")) || Store.empty(in.get("remark"))) return Reply.fail("标题和内容不能为空");
            Map<String, Object> unit = firstApprovedUnit(s, q.uid), a = new LinkedHashMap<>();
            a.put("userId", q.uid);
            a.put("communityId", unit == null ? 0L : Store.num(unit.get("communityId"), 0));
            a.put("adviceTitle", Store.str(in.get("adviceTitle")));
            a.put("remark", Store.str(in.get("remark")));
            a.put("images", imageText(in.get("images")));
            a.put("type", Store.empty(in.get("type")) ? "S" : Store.str(in.get("type")).trim());
            a.put("state", "N");
            a.put("completeNote", null);
            a.put("completeDate", null);
            a.put("creDate", Dates.now());
            return Reply.ok("data", s.add("advices", a));
        });

        // Visitor passes (expired ones are listed too)
        r.get("/app/unit/retrieveTempKeyList", q -> Reply.ok("data", newestFirst(s.where("tempKeys", "userId", q.uid)))).listKey("data");

        r.post("/app/unit/saveTempKey", q -> {
            Map<String, Object> in = q.obj("key");
            long enterTime = Store.num(in.get("enterTime"), 0);
            Instant end = in.get("endDate") == null ? null : Dates.parseLocal(in.get("endDate"));
            if (Store.empty(in.get("realname")) || Store.empty(in.get("mobile"))) return Reply.fail("请填写访客姓名和手机号");
            if (enterTime < 1) return Reply.fail("通行次数至少为1次");
            if (end == null) return Reply.fail("有效期格式错误");
            if (!end.isAfter(Instant.now())) return Reply.fail("有效期须晚于当前时间");
            Map<String, Object> unit = firstApprovedUnit(s, q.uid);
            if (unit == null) return Reply.fail("请先认证房屋");
            String key;
            do key = String.format("%06d", RANDOM.nextInt(1_000_000)); while (s.first("tempKeys", "tempkey", key) != null);
            Map<String, Object> k = new LinkedHashMap<>();
            k.put("userId", q.uid);
            k.put("communityId", Store.num(unit.get("communityId"), 0));
            k.put("blockId", Store.num(unit.get("blockId"), 0));
            k.put("unitId", Store.num(unit.get("rid"), 0));
            k.put("realname", Store.str(in.get("realname")).trim());
            k.put("mobile", Store.str(in.get("mobile")).trim());
            k.put("tempkey", key);
            k.put("enterTime", enterTime);
            k.put("endDate", Dates.iso(end));
            k.put("creDate", Dates.now());
            return Reply.ok("data", s.add("tempKeys", k));
        });

        r.get("/app/unit/deleteTempKey", q -> {
            Map<String, Object> k = s.first("tempKeys", "rid", q.param("rid"), "userId", q.uid);
            if (q.param("rid") == null || k == null) return Reply.fail("通行证不存在");
            s.remove("tempKeys", k);
            return Reply.ok();
        });

        forum(r, s);
    }

    // Topics and replies share the global id sequence; likes are {id, userIds} per topic or reply id
    private static void forum(Router r, Store s) {
        r.get("/app/forum/retrieveForumList", q -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : s.all("forums")) {
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("rid", Store.num(f.get("rid"), 0));
                v.put("forumName", f.get("forumName") == null ? "" : f.get("forumName"));
                v.put("remark", f.get("remark") == null ? "" : f.get("remark"));
                out.add(v);
            }
            out.sort(Comparator.comparingLong(m -> (Long) m.get("rid")));
            return Reply.ok("data", out);
        }).listKey("data");

        r.get("/app/forum/retrieveTopicList", q -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : newestFirst(s.where("topics", "forumId", q.param("forumId")))) out.add(topicView(s, t, q.uid));
            return Reply.ok("data", out);
        }).listKey("data");

        r.get("/app/forum/retrieveTopicReplyList", q -> {
            if (q.param("topicId") == null || s.byId("topics", q.param("topicId")) == null) return Reply.fail("话题不存在", "data", new ArrayList<>());
            List<Map<String, Object>> rows = newestFirst(s.where("replies", "topicId", q.param("topicId"))), out = new ArrayList<>();
            for (int k = rows.size() - 1; k >= 0; k--) out.add(replyView(s, rows.get(k), q.uid));   // oldest first
            return Reply.ok("data", out);
        }).listKey("data");

        r.get("/app/forum/addTopicLikes", q -> like(s, q, true));
        r.get("/app/forum/removeTopicLikes", q -> like(s, q, false));

        r.post("/app/forum/saveTopic", q -> {
            Map<String, Object> in = q.obj("topic");
            if (in.get("forumId") == null || s.byId("forums", in.get("forumId")) == null) return Reply.fail("版块不存在");
            if (Store.empty(in.get("title")) || Store.empty(in.get("remark"))) return Reply.fail("标题和内容不能为空");
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("forumId", Store.num(in.get("forumId"), 0));
            t.put("userId", q.uid);
            t.put("title", Store.str(in.get("title")));
            t.put("remark", Store.str(in.get("remark")));
            t.put("topicImages", imageText(in.get("topicImages")));
            t.put("creDate", Dates.now());
            return Reply.ok("data", topicView(s, s.add("topics", t), q.uid));
        });

        r.post("/app/forum/saveTopicReply", q -> {
            Map<String, Object> in = q.obj("reply");
            if (in.get("topicId") == null || s.byId("topics", in.get("topicId")) == null) return Reply.fail("话题不存在");
            if (Store.empty(in.get("reply"))) return Reply.fail("回复内容不能为空");
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("topicId", Store.num(in.get("topicId"), 0));
            p.put("userId", q.uid);
            p.put("reply", Store.str(in.get("reply")));
            p.put("replyImages", imageText(in.get("replyImages")));
            p.put("creDate", Dates.now());
            return Reply.ok("data", replyView(s, s.add("replies", p), q.uid));   // replyNum is counted from the replies
        });
    }

    /** Adds the token user to, or removes them from, the like set of a topic or reply id; idempotent. */
    private static Map<String, Object> like(Store s, Req q, boolean add) {
        Object id = q.param("topicId");
        if (id == null || s.byId("topics", id) == null && s.byId("replies", id) == null) return Reply.fail("话题不存在");
        List<Object> set = likeSet(s, id, true);
        boolean in = set.stream().anyMatch(x -> Store.same(x, q.uid));
        if (add && !in) set.add(q.uid);
        if (!add) set.removeIf(x -> Store.same(x, q.uid));
        return Reply.ok("likesNum", set.size());
    }

    /** The live user-id list of a topic or reply id (made and stored when create is set; else an empty list). */
    @SuppressWarnings("unchecked")
    private static List<Object> likeSet(Store s, Object id, boolean create) {
        Map<String, Object> l = s.first("likes", "id", id);
        if (l == null) {
            if (!create) return new ArrayList<>();
            l = new LinkedHashMap<>();
            l.put("id", Store.num(id, 0));
            l.put("userIds", new ArrayList<>());
            s.all("likes").add(l);   // not s.add: a like set has no rid
        }
        if (!(l.get("userIds") instanceof List)) l.put("userIds", new ArrayList<>());
        return (List<Object>) l.get("userIds");
    }

    /** rid, author (username, headimgurl), likesNum and likesId for the token user. */
    private static Map<String, Object> authored(Store s, Map<String, Object> rec, long uid) {
        Map<String, Object> u = s.byId("users", rec.get("userId")), v = new LinkedHashMap<>();
        List<Object> likes = likeSet(s, rec.get("rid"), false);
        v.put("rid", Store.num(rec.get("rid"), 0));
        v.put("userId", Store.num(rec.get("userId"), 0));
        v.put("username", u == null || u.get("realname") == null ? "" : Store.str(u.get("realname")));
        v.put("headimgurl", u == null || Store.empty(u.get("headimgurl")) ? null : Store.str(u.get("headimgurl")));
        v.put("likesNum", likes.size());
        v.put("likesId", likes.stream().anyMatch(x -> Store.same(x, uid)) ? 1 : 0);
        return v;
    }

    /** The Topic object: relative headimgurl, replyNum counted from the replies. */
    static Map<String, Object> topicView(Store s, Map<String, Object> t, long uid) {
        Map<String, Object> v = authored(s, t, uid);
        v.put("forumId", Store.num(t.get("forumId"), 0));
        v.put("title", t.get("title") == null ? "" : t.get("title"));
        v.put("remark", t.get("remark") == null ? "" : t.get("remark"));
        v.put("topicImages", t.get("topicImages") == null ? "" : t.get("topicImages"));
        v.put("creDate", t.get("creDate"));
        v.put("replyNum", s.where("replies", "topicId", t.get("rid")).size());
        return v;
    }

    /** The Reply object: headimgurl absolute (http://www.community-server.example + path) or null. */
    static Map<String, Object> replyView(Store s, Map<String, Object> p, long uid) {
        Map<String, Object> v = authored(s, p, uid);
        Object head = v.get("headimgurl");
        if (head != null && !head.toString().startsWith("http")) v.put("headimgurl", "http://www.community-server.example" + head);
        v.put("topicId", Store.num(p.get("topicId"), 0));
        v.put("reply", p.get("reply") == null ? "" : p.get("reply"));
        v.put("replyImages", p.get("replyImages") == null ? "" : p.get("replyImages"));
        v.put("creDate", p.get("creDate"));
        return v;
    }

    /** The unit of the user's first approved link, or null. */
    static Map<String, Object> firstApprovedUnit(Store s, long uid) {
        for (Map<String, Object> l : s.approvedLinks(uid)) {
            Map<String, Object> u = s.byId("units", l.get("unitId"));
            if (u != null) return u;
        }
        return null;
    }

    /** Records by creDate (ISO text), newest first, then higher rid first. */
    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get("creDate")))
                .thenComparingLong(m -> Store.num(m.get("rid"), 0)).reversed());
        return rows;
    }

    /**
     * An image-array field as stored: the app sends a JSON array of upload paths or "" (array text is accepted too).
     * Null and empty entries are dropped; the result is compact array text, or "" when no path is left.
     */
    static String imageText(Object v) {
        if (v instanceof String) {
            String t = ((String) v).trim();
            if (t.startsWith("[")) {
                try { v = Json.parse(t); } catch (RuntimeException e) { v = List.of(t.replace("[", "").replace("]", "").split(",")); }
            } else v = List.of(t);
        }
        List<String> paths = new ArrayList<>();
        if (v instanceof Collection) for (Object o : (Collection<?>) v) {
            String p = o == null ? "" : o.toString().replace("\"", "").trim();
            if (!p.isEmpty() && !p.equals("null")) paths.add(p);
        }
        return paths.isEmpty() ? "" : Json.write(paths);
    }
}
