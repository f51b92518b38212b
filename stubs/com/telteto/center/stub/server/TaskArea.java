// Stands in for the app's server: the task endpoints (task list, user task info, actions, rewards,
// check-in, treasure box, marquee).
package com.telteto.center.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Task state per user (keyed by the uid the app sends): coins, cash, check-in days, the progress
 * and claims of each task of data/tasks.json. Paths as the app's task code calls them:
 * user/task_info, task/list, user/act, task/reward, task/marquee, game/detail.
 */
public final class TaskArea implements StubArea {

    /** One user's task state. */
    public static final class User {
        public long score;
        public double money;
        /** The bound Paytm number (set by WithdrawArea's user/set_info), or null. */
        public String paytm;
        public int continueDay;
        public long lastCheckInDay = -1;
        public final long noviceStart = System.currentTimeMillis();
        final Map<String, Progress> tasks = new HashMap<>();
        /** What the user earned and withdrew, oldest first (see {@link RecordsArea}). */
        final List<RecordsArea.Entry> records = new ArrayList<>();

        public synchronized Progress progress(String taskId) {
            return tasks.computeIfAbsent(taskId, k -> new Progress());
        }
    }

    public static final class Progress {
        public int actCount;
        public int unReceive;
        public int receCount;
        long lastAct;
    }

    private final JsonObject data = StubData.load("tasks").getAsJsonObject();

    @Override
    public void register(StubServer server) {
        server.register("user/task_info", (r, s) -> StubResponse.ok(info(user(r, s), r, s)));
        server.register("task/list", (r, s) -> StubResponse.ok(list(user(r, s))));
        server.register("user/act", (r, s) -> act(user(r, s), r));
        server.register("task/reward", (r, s) -> reward(user(r, s), r.param("task_id")));
        server.register("task/marquee", (r, s) -> StubResponse.ok(data.get("marquee")));
        server.register("game/detail", (r, s) -> game(r.param("app_id")));
    }

    /** The game of a game task (its action's appId), from the lobby's games. */
    private StubResponse game(String appId) {
        for (JsonElement g : StubData.load("lobby").getAsJsonObject().getAsJsonArray("games")) {
            if (g.getAsJsonObject().get("gameId").getAsString().equals(appId)) return StubResponse.ok(g);
        }
        return StubResponse.fail(404, "no such game");
    }

    /** The task state of the user the request comes from (uid param, else uid header). */
    public static User user(StubRequest r, StubServer s) {
        String uid = r.param("uid");
        if (uid == null || uid.isEmpty()) uid = r.header("uid");
        if (uid == null) uid = "";
        Map<String, User> users = s.state("task.users", java.util.concurrent.ConcurrentHashMap::new);
        return users.computeIfAbsent(uid, k -> new User());
    }

    private JsonObject info(User u, StubRequest r, StubServer server) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", r.param("uid", ""));
        o.addProperty("score", u.score);
        o.addProperty("coin", String.valueOf(u.score));
        o.addProperty("money", u.money);
        o.addProperty("cash_show", String.format(Locale.US, "%.2f", u.money));
        o.addProperty("continue_day", u.continueDay);
        long left = data.get("novice_seconds").getAsLong() - (System.currentTimeMillis() - u.noviceStart) / 1000;
        o.addProperty("novice_time", Math.max(0, left));
        String uid = r.param("uid", "");
        o.addProperty("code", InviteArea.codeOf(uid));
        o.addProperty("invite_code", InviteArea.codeOf(uid));
        o.addProperty("invite_num", InviteArea.inviteCount(server, uid));
        if (u.paytm != null) o.addProperty("paytm", u.paytm);
        return o;
    }

    private JsonObject list(User u) {
        JsonObject d = new JsonObject();
        d.add("enable", data.get("enable"));
        d.addProperty("limited", false);
        d.addProperty("server_time", System.currentTimeMillis() / 1000);
        JsonArray groups = new JsonArray();
        for (JsonElement g : data.getAsJsonArray("groups")) {
            JsonObject src = g.getAsJsonObject();
            JsonObject group = new JsonObject();
            group.add("title", src.get("title"));
            group.add("content", src.get("content"));
            group.add("type", src.get("type"));
            JsonArray tasks = new JsonArray();
            for (JsonElement t : src.getAsJsonArray("tasks")) {
                tasks.add(item(u, t.getAsJsonObject()));
            }
            group.add("tasks", tasks);
            groups.add(group);
        }
        d.add("groups", groups);
        d.add("banners", data.get("banners"));
        JsonObject checkIn = data.getAsJsonObject("check_in");
        JsonObject signIn = item(u, task(checkIn.get("task_id").getAsString()));
        JsonObject ext = new JsonObject();
        ext.add("score", checkIn.get("score"));
        ext.add("extra_score", checkIn.get("extra_score"));
        signIn.add("ext_info", ext);
        d.add("sign_in", signIn);
        // The task center's welcome image goes to a user who has earned nothing yet.
        if (u.score == 0 && u.money == 0 && u.continueDay == 0) {
            JsonObject flash = new JsonObject();
            flash.add("image_url", data.get("welcome_image"));
            d.add("flash", flash);
        }
        return d;
    }

    /** A task row as the app reads it (TaskItem), with this user's progress. */
    JsonObject item(User u, JsonObject t) {
        String id = t.get("task_id").getAsString();
        Progress p = u.progress(id);
        int target = t.get("target").getAsInt();
        boolean checkIn = isCheckIn(t);
        boolean done = checkIn ? u.lastCheckInDay == today() : p.actCount >= target;
        // Boxes, circles and in-game rewards are claimed one by one (target times), other tasks once.
        int claims = t.has("interval") || GameplayArea.isPlay(t) || GameplayArea.paysEachAct(t) ? target : 1;
        JsonObject o = new JsonObject();
        o.addProperty("task_id", id);
        o.add("act", t.get("act"));
        o.add("name", t.get("name"));
        if (t.has("desc")) o.add("desc", t.get("desc"));
        if (t.has("action")) o.addProperty("action", t.get("action").toString());
        o.addProperty("target", String.valueOf(target));
        o.addProperty("act_count", checkIn ? (done ? 1 : 0) : p.actCount);
        o.addProperty("is_done", done ? 1 : 0);
        o.addProperty("un_receive_count", p.unReceive);
        o.addProperty("is_receive", p.receCount >= claims ? 1 : 0);
        o.addProperty("rece_count", p.receCount);
        String quota = checkIn ? String.valueOf(checkInCoins(u.continueDay)) : t.get("quota").getAsString();
        JsonObject reward = new JsonObject();
        reward.add("type", t.get("reward_type"));
        reward.addProperty("quota", quota);
        o.add("reward_info", reward);
        o.addProperty("total_quota", new BigDecimal(quota).multiply(BigDecimal.valueOf(claims)).toPlainString());
        o.addProperty("receive_quota", new BigDecimal(quota).multiply(BigDecimal.valueOf(p.receCount)).toPlainString());
        if (t.has("interval")) {
            JsonObject ext = new JsonObject();
            ext.add("act_interval", t.get("interval"));
            ext.addProperty("last_act", p.lastAct);
            o.add("ext_map", ext);
        }
        return o;
    }

    /** An action done in the app: the check-in, or one step of a task's progress. */
    private StubResponse act(User u, StubRequest r) {
        String code = r.param("action_code");
        JsonObject t = r.param("task_id") != null ? task(r.param("task_id")) : taskByAct(code);
        if (t == null) return StubResponse.fail(404, "no such task");
        JsonObject out = new JsonObject();
        if (isCheckIn(t)) {
            if (u.lastCheckInDay == today()) return StubResponse.fail(2, "already checked in today");
            long coins = checkInCoins(u.continueDay);
            u.score += coins;
            RecordsArea.earned(u, t, false, String.valueOf(coins));
            u.continueDay++;
            u.lastCheckInDay = today();
            out.addProperty("reward_quota", String.valueOf(coins));
            return StubResponse.ok(out);
        }
        Progress p = u.progress(t.get("task_id").getAsString());
        int target = t.get("target").getAsInt();
        StubResponse play = GameplayArea.act(u, t, p);
        if (play != null) return play;
        if (p.actCount >= target) return StubResponse.fail(2, "task already done");
        p.actCount = Math.min(target, p.actCount + Integer.parseInt(r.param("act_count", "1")));
        if (p.actCount >= target) p.unReceive = 1;
        out.addProperty("reward_quota", t.get("quota").getAsString());
        return StubResponse.ok(out);
    }

    /** Claims a finished task's reward once; the treasure box opens once per interval. */
    private StubResponse reward(User u, String taskId) {
        JsonObject t = task(taskId);
        if (t == null) return StubResponse.fail(404, "no such task");
        Progress p = u.progress(taskId);
        if (t.has("interval")) {
            long now = System.currentTimeMillis() / 1000;
            if (p.actCount >= t.get("target").getAsInt()) return StubResponse.fail(2, "no boxes left today");
            if (p.lastAct != 0 && now < p.lastAct + t.get("interval").getAsLong()) {
                return StubResponse.fail(3, "the box is not ready yet");
            }
            p.lastAct = now;
            p.actCount++;
            p.receCount++;
        } else if (GameplayArea.isPlay(t)) {
            return GameplayArea.reward(u, t, p);
        } else {
            if (p.unReceive <= 0) {
                return StubResponse.fail(2, p.receCount > 0 ? "reward already claimed" : "task not finished");
            }
            p.unReceive--;
            p.receCount++;
        }
        String quota = t.get("quota").getAsString();
        if (t.get("reward_type").getAsInt() == 4) {
            u.score += Long.parseLong(quota);
        } else {
            u.money += Double.parseDouble(quota);
        }
        RecordsArea.earned(u, t, t.get("reward_type").getAsInt() != 4, quota);
        return StubResponse.ok(null);
    }

    private long checkInCoins(int continueDay) {
        JsonObject c = data.getAsJsonObject("check_in");
        int day = continueDay % 7;
        return c.getAsJsonArray("score").get(day).getAsLong() + c.getAsJsonArray("extra_score").get(day).getAsLong();
    }

    private boolean isCheckIn(JsonObject t) {
        return t.get("act").getAsString().equals(data.getAsJsonObject("check_in").get("act").getAsString());
    }

    JsonObject task(String taskId) {
        for (JsonElement g : data.getAsJsonArray("groups")) {
            for (JsonElement t : g.getAsJsonObject().getAsJsonArray("tasks")) {
                if (t.getAsJsonObject().get("task_id").getAsString().equals(taskId)) return t.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject taskByAct(String act) {
        for (JsonElement g : data.getAsJsonArray("groups")) {
            for (JsonElement t : g.getAsJsonObject().getAsJsonArray("tasks")) {
                if (t.getAsJsonObject().get("act").getAsString().equals(act)) return t.getAsJsonObject();
            }
        }
        return null;
    }

    private static long today() {
        return LocalDate.now().toEpochDay();
    }
}
