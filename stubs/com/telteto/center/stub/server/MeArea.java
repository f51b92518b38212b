// Stands in for the app's server: the user profile endpoints (Me tab, profile screen).
package com.telteto.center.stub.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * User profiles kept in the state "user.profiles" (uid -> field map with the user JSON's names:
 * uid, nickname, gender, avatar_url). The user is named by the param "uid" (query, form, JSON or
 * multipart field).
 * <ul>
 *   <li>user/info: the user's profile</li>
 *   <li>user/update: sets the non-empty ones of nickname and gender; an empty nickname alone is
 *   refused</li>
 *   <li>user/avatar: takes the uploaded picture and gives the user a new avatar_url</li>
 * </ul>
 */
final class MeArea implements StubArea {

    static final String PROFILES = "user.profiles";

    private static final Pattern MULTIPART_UID = Pattern.compile("name=\"uid\"(?:\\r?\\n[^\\r\\n]+)*\\r?\\n\\r?\\n([^\\r\\n]*)");

    @Override
    public void register(StubServer server) {
        server.register("user/info", (request, s) -> {
            String uid = uid(request);
            return uid == null ? StubResponse.fail(400, "uid missing") : StubResponse.ok(profile(s, uid));
        });
        server.register("user/update", (request, s) -> {
            String uid = uid(request);
            if (uid == null) {
                return StubResponse.fail(400, "uid missing");
            }
            String nickname = request.param("nickname", "");
            String gender = request.param("gender", "");
            if (nickname.trim().isEmpty() && gender.isEmpty()) {
                return StubResponse.fail(400, "nothing to update");
            }
            Map<String, Object> profile = profile(s, uid);
            if (!nickname.trim().isEmpty()) {
                profile.put("nickname", nickname.trim());
            }
            if (!gender.isEmpty()) {
                profile.put("gender", gender);
            }
            return StubResponse.ok(profile);
        });
        server.register("user/avatar", (request, s) -> {
            String uid = uid(request);
            if (uid == null || request.body.isEmpty()) {
                return StubResponse.fail(400, "uid or picture missing");
            }
            Map<String, Object> profile = profile(s, uid);
            profile.put("avatar_url", s.baseUrl() + "/user/avatar/" + uid + "_" + request.time + ".jpg");
            return StubResponse.ok(profile);
        });
    }

    /** The user's profile, made on first use with an empty nickname and gender. */
    static Map<String, Object> profile(StubServer server, String uid) {
        Map<String, Map<String, Object>> profiles = server.state(PROFILES, LinkedHashMap::new);
        synchronized (profiles) {
            return profiles.computeIfAbsent(uid, k -> {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("uid", uid);
                p.put("nickname", "");
                p.put("gender", "");
                p.put("avatar_url", "");
                return p;
            });
        }
    }

    private static String uid(StubRequest request) {
        String uid = request.param("uid");
        if (uid == null && request.body != null) {
            Matcher m = MULTIPART_UID.matcher(request.body);
            if (m.find()) {
                uid = m.group(1);
            }
        }
        return uid == null || uid.isEmpty() ? null : uid;
    }
}
