// Stands in for the app's server: the user profile endpoints (Me tab, profile screen).
package com.telteto.center.stub.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * User profiles: the users of {@link LoginArea} (state "login.users", uid -> field map with the user
 * JSON's names: uid, nickname, gender, avatar_url), so log-in answers what the profile changed. The
 * user is named by the param "uid" (query, form, JSON or multipart field).
 * <ul>
 *   <li>user/info: the user's profile</li>
 *   <li>user/update: sets the non-empty ones of nickname and gender; an empty nickname alone is
 *   refused</li>
 *   <li>user/avatar: takes the uploaded picture and gives the user a new avatar_url, where a GET of
 *   user/avatar (file) serves the picture (state "user.avatars")</li>
 * </ul>
 */
final class MeArea implements StubArea {

    private static final Pattern MULTIPART_UID = Pattern.compile("name=\"uid\"(?:\\r?\\n[^\\r\\n]+)*\\r?\\n\\r?\\n([^\\r\\n]*)");
    private static final Pattern MULTIPART_FILE = Pattern.compile("filename=\"[^\"]*\"(?:\\r\\n[^\\r\\n]+)*\\r\\n\\r\\n");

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
            Map<String, byte[]> avatars = s.state("user.avatars", ConcurrentHashMap::new);
            if ("GET".equals(request.method)) {
                byte[] picture = avatars.get(request.param("file", ""));
                return picture == null ? StubResponse.http(404, "no such avatar") : StubResponse.file("image/jpeg", picture);
            }
            String uid = uid(request);
            byte[] picture = picture(request);
            if (uid == null || picture == null) {
                return StubResponse.fail(400, "uid or picture missing");
            }
            String file = uid + "_" + request.time + ".jpg";
            avatars.put(file, picture);
            Map<String, Object> profile = profile(s, uid);
            profile.put("avatar_url", s.baseUrl() + "/user/avatar?file=" + file);
            return StubResponse.ok(profile);
        });
    }

    /** The user's profile, made on first use with an empty nickname and gender. */
    static Map<String, Object> profile(StubServer server, String uid) {
        Map<String, Map<String, Object>> profiles = server.state(LoginArea.USERS, LinkedHashMap::new);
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

    /** The bytes of the multipart body's file part, or null. */
    private static byte[] picture(StubRequest request) {
        String raw = new String(request.bytes, StandardCharsets.ISO_8859_1);
        Matcher m = MULTIPART_FILE.matcher(raw);
        int end = m.find() ? raw.indexOf("\r\n" + raw.substring(0, Math.max(0, raw.indexOf("\r\n"))), m.end()) : -1;
        return end < 0 ? null : Arrays.copyOfRange(request.bytes, m.end(), end);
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
