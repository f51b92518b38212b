// Stands in for the app's server: the invite endpoints (invite info, ranking, history, binding a
// friend's invite code).
package com.telteto.center.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Invites per user (keyed by the uid the app sends, as in {@link TaskArea}). Each user's invite
 * code is derived from the uid; a user binds one code, once, and not their own. A bind pays the
 * inviter data/invite.json's invite_reward coins into the task state ({@link TaskArea.User#score})
 * and counts in the inviter's invite_num. Rankings count the binds of the day / last 7 / last 30
 * days. Paths: invite/info, invite/ranking (type 1 day, 2 week, 3 month), invite/history,
 * invite/bind_code (code).
 */
public final class InviteArea implements StubArea {

    public static final int STATUS_UNKNOWN_CODE = 2;
    public static final int STATUS_OWN_CODE = 3;
    public static final int STATUS_ALREADY_BOUND = 4;

    /** One bound code: who invited whom, when. */
    static final class Bind {
        final String inviter;
        final String invitee;
        final long time = System.currentTimeMillis();

        Bind(String inviter, String invitee) {
            this.inviter = inviter;
            this.invitee = invitee;
        }
    }

    private final JsonObject data = StubData.load("invite").getAsJsonObject();

    @Override
    public void register(StubServer server) {
        server.register("invite/info", (r, s) -> StubResponse.ok(info(s, uid(r))));
        server.register("invite/ranking", (r, s) -> StubResponse.ok(ranking(s, uid(r), r.param("type", "1"))));
        server.register("invite/history", (r, s) -> StubResponse.ok(history(s, uid(r))));
        server.register("invite/bind_code", (r, s) -> bind(s, uid(r), r.param("code", "").trim()));
    }

    /** The invite code of a user. */
    public static String codeOf(String uid) {
        return String.format(Locale.US, "%08X", (uid == null ? "" : uid).hashCode());
    }

    /** Friends who bound this user's code. */
    public static int inviteCount(StubServer s, String uid) {
        int n = 0;
        for (Bind b : binds(s)) if (b.inviter.equals(uid)) n++;
        return n;
    }

    private static List<Bind> binds(StubServer s) {
        return s.state("invite.binds", ArrayList::new);
    }

    private static String uid(StubRequest r) {
        String uid = r.param("uid");
        if (uid == null || uid.isEmpty()) uid = r.header("uid");
        return uid == null ? "" : uid;
    }

    private long reward() {
        return data.get("invite_reward").getAsLong();
    }

    private JsonObject info(StubServer s, String uid) {
        int count = inviteCount(s, uid);
        JsonObject o = new JsonObject();
        o.addProperty("code", codeOf(uid));
        o.addProperty("invite_num", count);
        o.addProperty("amount", count * reward());
        o.addProperty("invite_reward", reward());
        o.addProperty("reward_count", count);
        o.add("image", data.get("image"));
        o.add("rules", data.get("rules"));
        o.add("rules_step", data.get("rules_step"));
        return o;
    }

    private JsonObject ranking(StubServer s, String uid, String type) {
        int days = "3".equals(type) ? 30 : "2".equals(type) ? 7 : 1;
        long from = LocalDate.now().minusDays(days - 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Bind b : binds(s)) {
            if (b.time >= from) counts.merge(b.inviter, 1, Integer::sum);
        }
        List<Map.Entry<String, Integer>> order = new ArrayList<>(counts.entrySet());
        order.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray list = new JsonArray();
        JsonObject user = row(s, uid, counts.getOrDefault(uid, 0), "-");
        for (int i = 0; i < order.size() && i < 20; i++) {
            JsonObject row = row(s, order.get(i).getKey(), order.get(i).getValue(), String.valueOf(i + 1));
            if (order.get(i).getKey().equals(uid)) user = row;
            list.add(row);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.add("user", user);
        return o;
    }

    private JsonObject row(StubServer s, String uid, int count, String rank) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("rank", rank);
        o.addProperty("nickname", nickname(s, uid));
        o.addProperty("avatar_url", profile(s, uid, "avatar_url", ""));
        o.addProperty("invite_num", String.valueOf(count));
        o.addProperty("score", String.valueOf(count * reward()));
        o.addProperty("amount", String.valueOf(count * reward()));
        return o;
    }

    private JsonArray history(StubServer s, String uid) {
        JsonArray list = new JsonArray();
        int i = 0;
        for (Bind b : binds(s)) {
            if (!b.inviter.equals(uid)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("index", ++i);
            o.addProperty("name", nickname(s, b.invitee));
            o.addProperty("score_cash", String.valueOf(reward()));
            o.addProperty("img", profile(s, b.invitee, "avatar_url", ""));
            list.add(o);
        }
        return list;
    }

    private StubResponse bind(StubServer s, String uid, String code) {
        if (code.equalsIgnoreCase(codeOf(uid))) return StubResponse.fail(STATUS_OWN_CODE, "You can't enter your own invite code");
        for (Bind b : binds(s)) {
            if (b.invitee.equals(uid)) return StubResponse.fail(STATUS_ALREADY_BOUND, "You already entered an invite code");
        }
        String inviter = null;
        Map<String, TaskArea.User> users = s.state("task.users", java.util.concurrent.ConcurrentHashMap::new);
        for (String known : users.keySet()) {
            if (!known.isEmpty() && codeOf(known).equalsIgnoreCase(code)) inviter = known;
        }
        if (inviter == null) return StubResponse.fail(STATUS_UNKNOWN_CODE, "Invite code not found");
        binds(s).add(new Bind(inviter, uid));
        users.get(inviter).score += reward();
        RecordsArea.earned(users.get(inviter), "gc_invite_code", "Invited " + nickname(s, uid), false, String.valueOf(reward()));
        return StubResponse.ok(null);
    }

    private static String nickname(StubServer s, String uid) {
        return profile(s, uid, "nickname", "Player " + uid);
    }

    private static String profile(StubServer s, String uid, String field, String def) {
        Map<String, Map<String, Object>> users = s.state(LoginArea.USERS, LinkedHashMap::new);
        Map<String, Object> u = users.get(uid);
        Object v = u == null ? null : u.get(field);
        return v == null ? def : v.toString();
    }
}
