// Stands in for the app's server: the log-in endpoints (nations, session key, SMS code, phone
// log-in and binding, third-party log-in, logout, token check) and the SMS it sends.
package com.telteto.center.stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Users live in the state "login.users" (uid -> user map with the user JSON's names: uid, token,
 * nickname, avatar_url, gender, phone, identity_type); "login.tokens" maps a token to its uid,
 * "login.keys" holds the SMS session keys handed out, "login.codes" the code sent to each phone,
 * "login.sms" every SMS sent (phone, text, time in ms), which {@code GET /_stub/sms} lists for the
 * phone's stand-in (the SMS retriever's).
 * <ul>
 *   <li>account/nations: the area codes (data file login/nations)</li>
 *   <li>account/token: a new SMS session key</li>
 *   <li>account/sms/send: needs a known key; makes a 4-digit code for the phone, sends it by SMS
 *   and prints it</li>
 *   <li>account/sms/login: the phone's code logs in (a new phone makes a user); else 1002</li>
 *   <li>account/sms/bind: the phone's code binds the phone to the user of the token</li>
 *   <li>account/third/login: logs in the user of platform + id (made on first use)</li>
 *   <li>account/logout: forgets the token; account/check: the token's user, 4009 if unknown</li>
 * </ul>
 */
public final class LoginArea implements StubArea {

    public static final int STATUS_WRONG_CODE = 1002;
    public static final int STATUS_NO_SESSION = 1004;
    public static final int STATUS_TOKEN_INVALID = 4009;

    static final String USERS = "login.users";
    static final String TOKENS = "login.tokens";
    static final String KEYS = "login.keys";
    static final String CODES = "login.codes";
    static final String SMS = "login.sms";

    private final Random random = new Random();

    @Override
    public void register(StubServer server) {
        server.register("account/nations", (request, s) -> StubResponse.ok(StubData.load("login/nations")));
        server.register("account/token", (request, s) -> {
            String key = "k" + Long.toHexString(random.nextLong());
            map(s, KEYS).put(key, request.time);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("status", StubResponse.STATUS_OK);
            out.put("msg", "ok");
            out.put("key", key);
            return StubResponse.json(out);
        });
        server.register("account/sms/send", (request, s) -> {
            String phone = request.param("phone", "");
            if (!map(s, KEYS).containsKey(request.param("key", ""))) {
                return StubResponse.fail(STATUS_NO_SESSION, "session expired");
            }
            if (phone.length() < 4) {
                return StubResponse.fail(1001, "invalid phone number");
            }
            String code = String.format("%04d", random.nextInt(10000));
            map(s, CODES).put(phone, code);
            Map<String, Object> sms = new LinkedHashMap<>();
            sms.put("phone", phone);
            sms.put("text", "Your Game Center verification code is " + code + ". Do not share it.");
            sms.put("time", System.currentTimeMillis());
            sent(s).add(sms);
            System.out.println("[LoginArea] SMS code for " + phone + ": " + code);
            return StubResponse.ok(null);
        });
        server.register("_stub/sms", (request, s) -> {
            List<Object> sent = sent(s);
            synchronized (sent) {
                return StubResponse.json(new ArrayList<>(sent));
            }
        });
        server.register("account/sms/login", (request, s) -> {
            String phone = request.param("phone", "");
            if (!checkCode(s, phone, request.param("code"))) {
                return StubResponse.fail(STATUS_WRONG_CODE, "wrong verification code");
            }
            Map<String, Object> user = find(s, "phone", phone);
            if (user == null) {
                user = newUser(s, "phone", "Player" + phone.substring(phone.length() - 4), "");
                user.put("phone", phone);
            }
            return StubResponse.ok(logIn(s, user));
        });
        server.register("account/sms/bind", (request, s) -> {
            Map<String, Object> user = userOf(s, request);
            if (user == null) {
                return StubResponse.fail(STATUS_TOKEN_INVALID, "token invalid");
            }
            String phone = request.param("phone", "");
            if (!checkCode(s, phone, request.param("code"))) {
                return StubResponse.fail(STATUS_WRONG_CODE, "wrong verification code");
            }
            user.put("phone", phone);
            return StubResponse.ok(user);
        });
        server.register("account/third/login", (request, s) -> {
            String platform = request.param("platform", "");
            String id = request.param("id", "");
            if (platform.isEmpty() || id.isEmpty() || request.param("token", "").isEmpty()) {
                return StubResponse.fail(1003, "third-party account missing");
            }
            Map<String, Object> user = find(s, "third_id", platform + ":" + id);
            if (user == null) {
                user = newUser(s, platform, request.param("name", ""), request.param("avatar", ""));
                user.put("third_id", platform + ":" + id);
                user.put("email", request.param("email", ""));
            }
            return StubResponse.ok(logIn(s, user));
        });
        server.register("account/logout", (request, s) -> {
            map(s, TOKENS).remove(request.param("token", ""));
            return StubResponse.ok(null);
        });
        server.register("account/check", (request, s) -> {
            Map<String, Object> user = userOf(s, request);
            return user == null ? StubResponse.fail(STATUS_TOKEN_INVALID, "token invalid") : StubResponse.ok(user);
        });
    }

    /**
     * The user a request speaks for: by its token (param or header "token"), else by its uid
     * (param or header "uid"); null when neither names a user. For the other areas.
     */
    public static Map<String, Object> userOf(StubServer server, StubRequest request) {
        Map<String, Map<String, Object>> users = server.state(USERS, LinkedHashMap::new);
        String token = request.param("token", request.header("token"));
        if (token != null && !token.isEmpty()) {
            Object uid = map(server, TOKENS).get(token);
            return uid == null ? null : users.get(uid.toString());
        }
        String uid = request.param("uid", request.header("uid"));
        return uid == null ? null : users.get(uid);
    }

    /** Every SMS sent so far (state "login.sms"). */
    private static List<Object> sent(StubServer s) {
        return s.state(SMS, () -> Collections.synchronizedList(new ArrayList<>()));
    }

    private static boolean checkCode(StubServer s, String phone, String code) {
        Object sent = map(s, CODES).get(phone);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        map(s, CODES).remove(phone);
        return true;
    }

    private static Map<String, Object> find(StubServer s, String field, String value) {
        Map<String, Map<String, Object>> users = s.state(USERS, LinkedHashMap::new);
        synchronized (users) {
            for (Map<String, Object> u : users.values()) {
                if (value.equals(u.get(field))) {
                    return u;
                }
            }
        }
        return null;
    }

    private static Map<String, Object> newUser(StubServer s, String identity, String nickname, String avatar) {
        Map<String, Map<String, Object>> users = s.state(USERS, LinkedHashMap::new);
        synchronized (users) {
            String uid = String.valueOf(10001 + users.size());
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("uid", uid);
            u.put("nickname", nickname);
            u.put("avatar_url", avatar);
            u.put("gender", "");
            u.put("phone", "");
            u.put("identity_type", identity);
            users.put(uid, u);
            return u;
        }
    }

    private static Map<String, Object> logIn(StubServer s, Map<String, Object> user) {
        String token = "t" + user.get("uid") + "_" + Long.toHexString(System.nanoTime());
        map(s, TOKENS).put(token, user.get("uid"));
        user.put("token", token);
        return user;
    }

    private static Map<String, Object> map(StubServer s, String key) {
        return s.state(key, java.util.concurrent.ConcurrentHashMap::new);
    }
}
