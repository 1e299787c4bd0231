// Part of the backend stand-in for the app's unavailable server: accounts.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class AccountRoutes {
    private AccountRoutes() {}

    static void register(Router r, Store s) {
        r.post("/app/auth/login", q -> {
            Map<String, Object> u = s.first("users", "mobile", q.param("username"));
            if (u == null || u.get("password") == null || !Store.same(u.get("password"), q.param("password"))) return Reply.fail("账号或者密码错误");
            long uid = Store.num(u.get("rid"), 0);
            return Reply.ok("msg", "登录成功", "token", s.newToken(uid), "user", userView(u), "data", s.houseItems(uid), "lockList", s.userLocks(uid));
        }).open();

        // register code (phone must be new) and forgot-password code (phone must have an account)
        r.post("/app/partner/sendSMS253", q -> sms(s, q.param("mobile"), false)).open();
        r.post("/app/vendor/sendSMS253", q -> sms(s, q.param("mobile"), true)).open();
        Router.Handler verify = q -> s.smsMatches(q.param("mobile"), q.param("code")) ? Reply.ok() : Reply.fail("验证码错误");
        r.post("/app/partner/verifyCode253", verify).open();
        r.post("/app/vendor/verifyCode253", verify).open();

        r.post("/app/auth/userRegister", q -> {
            Map<String, Object> in = q.obj("user");
            if (Store.empty(in.get("mobile")) || Store.empty(in.get("password"))) return Reply.fail("手机号和密码不能为空");
            if (s.first("users", "mobile", in.get("mobile")) != null) return Reply.fail("该手机号已注册");
            newUser(s, Store.str(in.get("mobile")), in.get("realname")).put("password", Store.str(in.get("password")));
            return Reply.ok("msg", "注册成功");
        }).open();

        r.post("/app/auth/saveUserPassword", q -> {
            Map<String, Object> in = q.obj("user");
            Map<String, Object> u = Store.empty(in.get("username")) ? null : s.first("users", "mobile", in.get("username"));
            if (u == null) return Reply.fail("用户不存在");
            if (Store.empty(in.get("password"))) return Reply.fail("密码不能为空");
            u.put("password", Store.str(in.get("password")));
            return Reply.ok("msg", "密码重置成功");
        }).open();

        // change password {rid,password,password1}, or save headimgurl / realname {rid,headimgurl}
        r.post("/app/user/saveUser", q -> {
            Map<String, Object> in = q.obj("user"), u = q.user();
            if (!Store.same(in.get("rid"), q.uid)) return Reply.fail("用户不匹配");
            if (in.containsKey("password")) {
                if (Store.empty(in.get("password"))) return Reply.fail("新密码不能为空");
                if (u.get("password") == null || !Store.same(in.get("password1"), u.get("password"))) return Reply.fail("原密码错误");
                u.put("password", Store.str(in.get("password")));
            }
            if (in.containsKey("headimgurl")) u.put("headimgurl", Store.empty(in.get("headimgurl")) ? null : in.get("headimgurl"));
            if (in.containsKey("realname")) u.put("realname", in.get("realname") == null ? "" : in.get("realname"));
            return Reply.ok("data", userView(u));
        });

        // cancel account, flat {userId, mobile, password}: removes the user, links, indoor devices, passes, tokens
        r.post("/app/auth/writeOff", q -> {
            Map<String, Object> in = q.body(), u = q.user();
            if (!Store.same(in.get("userId"), q.uid) || !Store.same(in.get("mobile"), u.get("mobile"))
                    || u.get("password") == null || !Store.same(in.get("password"), u.get("password"))) return Reply.fail("手机号或密码错误");
            s.remove("users", u);
            for (String t : new String[] {"unitUsers", "indoorDevices", "tempKeys"}) s.removeWhere(t, "userId", q.uid);
            s.revokeTokens(q.uid);
            return Reply.ok("msg", "注销成功");
        });
    }

    private static Map<String, Object> sms(Store s, String phone, boolean mustExist) {
        boolean exists = s.first("users", "mobile", phone) != null;
        if (phone == null || !phone.matches("\\d{11}")) return Reply.fail("手机号格式错误");
        if (exists != mustExist) return Reply.fail(exists ? "该手机号已注册" : "该手机号未注册");
        s.sendSms(phone);
        return Reply.ok("msg", "验证码已发送");
    }

    /** The User object of replies: no password; username = mobile; realname and face never null. */
    static Map<String, Object> userView(Map<String, Object> u) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("rid", u.get("rid"));
        v.put("username", u.get("mobile"));
        v.put("mobile", u.get("mobile"));
        v.put("realname", u.get("realname") == null ? "" : u.get("realname"));
        v.put("headimgurl", u.get("headimgurl"));
        v.put("logintoken", u.get("logintoken"));
        v.put("face", u.get("face") == null ? "" : u.get("face"));
        return v;
    }

    /** Creates and stores a user without password: logintoken "ucs-<rid>", headimgurl null, face "". */
    static Map<String, Object> newUser(Store s, String mobile, Object realname) {
        long rid = s.nextId();
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("rid", rid);
        u.put("username", mobile);
        u.put("mobile", mobile);
        u.put("password", null);
        u.put("realname", realname == null ? "" : Store.str(realname));
        u.put("headimgurl", null);
        u.put("logintoken", "ucs-" + rid);
        u.put("face", "");
        return s.add("users", u);
    }
}
