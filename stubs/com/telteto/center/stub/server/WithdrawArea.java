// Stands in for the app's server: the withdraw endpoints (amount menu, withdraw, Paytm number)
// and the PAN-card (KYC) service (status, states, upload).
package com.telteto.center.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Withdraw state on top of {@link TaskArea}'s per-user cash: the amounts of data/withdraw.json
 * (a "once" amount can be withdrawn one time per user), the bound Paytm number (kept in the task
 * user, so user/task_info shows it) and the user's PAN card.
 * <ul>
 *   <li>cashout/amount_menu: the amounts, with is_receive for the "once" ones already taken</li>
 *   <li>cashout/withdraw (amount, class): status 3 when the cash is below the amount, 2 when a
 *   "once" amount was taken before, else the cash drops by the amount, status 1</li>
 *   <li>user/set_info (scene_code paytm, paytm): 50 unless 10 digits, 55 when another user has
 *   the number, else it is bound, status 1</li>
 *   <li>pancard/status (uid): code not_found, then auditing after an upload; a review of
 *   {@link #REVIEW_MS} later turns it into accepted when the upload was complete (PAN number
 *   AAAAA9999A, first and last name, state, birth date, a non-empty picture), else back to
 *   not_found</li>
 *   <li>pancard/states: the states of data/withdraw.json</li>
 *   <li>pancard/upload (multipart): 4001 when the card is under review, 4002 when accepted, 4003
 *   when another user has that PAN number, else status 1 and the card goes under review</li>
 * </ul>
 */
public final class WithdrawArea implements StubArea {

    public static final long REVIEW_MS = 1000;

    private static final Pattern CARD_ID = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]");
    private static final Pattern PART = Pattern.compile("name=\"([^\"]+)\"(; filename=\"[^\"]*\")?\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n");

    /** One user's PAN card. */
    public static final class PanCard {
        public String status = "not_found";
        public String cardId;
        long uploadedAt;
        boolean complete;
    }

    private final JsonObject data = StubData.load("withdraw").getAsJsonObject();

    @Override
    public void register(StubServer server) {
        server.register("cashout/amount_menu", (r, s) -> StubResponse.ok(menu(received(r, s))));
        server.register("cashout/withdraw", this::withdraw);
        server.register("user/set_info", this::setInfo);
        server.register("pancard/status", (r, s) -> {
            JsonObject o = answer(1, "ok");
            o.addProperty("code", review(pan(r.param("uid"), s)).status);
            return StubResponse.json(o);
        });
        server.register("pancard/states", (r, s) -> {
            JsonObject o = answer(1, "ok");
            o.add("states", data.get("states"));
            return StubResponse.json(o);
        });
        server.register("pancard/upload", this::upload);
    }

    private JsonArray menu(Set<String> received) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("amounts")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("is_receive", received.contains(key(item)) ? 1 : 0);
            item.remove("once");
            out.add(item);
        }
        return out;
    }

    private StubResponse withdraw(StubRequest r, StubServer s) {
        TaskArea.User user = TaskArea.user(r, s);
        double amount = Double.parseDouble(r.param("amount", "0"));
        JsonObject item = null;
        for (JsonElement e : data.getAsJsonArray("amounts")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("amount").getAsDouble() == amount && o.get("class").getAsString().equals(r.param("class"))) {
                item = o;
            }
        }
        if (item == null) {
            return StubResponse.fail(-1, "no such amount");
        }
        Set<String> received = received(r, s);
        synchronized (user) {
            if (item.get("once").getAsBoolean() && received.contains(key(item))) {
                return StubResponse.fail(2, "this amount was withdrawn already");
            }
            if (user.money < amount) {
                return StubResponse.fail(3, "cash too low");
            }
            RecordsArea.withdrew(user, amount, "Paytm");
            if (item.get("once").getAsBoolean()) {
                received.add(key(item));
            }
        }
        return StubResponse.envelope(1, "ok", null);
    }

    private StubResponse setInfo(StubRequest r, StubServer s) {
        String number = r.param("paytm", "");
        if (!"paytm".equals(r.param("scene_code")) || !number.matches("\\d{10}")) {
            return StubResponse.fail(50, "invalid paytm number");
        }
        TaskArea.User user = TaskArea.user(r, s);
        Map<String, TaskArea.User> users = s.state("task.users", java.util.concurrent.ConcurrentHashMap::new);
        for (TaskArea.User other : users.values()) {
            if (other != user && number.equals(other.paytm)) {
                return StubResponse.fail(55, "paytm number used by another account");
            }
        }
        user.paytm = number;
        return StubResponse.envelope(1, "ok", null);
    }

    private StubResponse upload(StubRequest r, StubServer s) {
        Map<String, String> fields = new HashMap<>();
        int picSize = 0;
        Matcher m = PART.matcher(r.body);
        while (m.find()) {
            int end = r.body.indexOf("\r\n--", m.end());
            String value = r.body.substring(m.end(), end < 0 ? r.body.length() : end);
            if (m.group(2) != null) {
                picSize = value.length();
            } else {
                fields.put(m.group(1), value);
            }
        }
        String uid = fields.getOrDefault("uid", "");
        String cardId = fields.getOrDefault("card_id", "");
        PanCard card = review(pan(uid, s));
        synchronized (card) {
            if ("auditing".equals(card.status)) {
                return StubResponse.json(answer(4001, "under review"));
            }
            if ("accepted".equals(card.status)) {
                return StubResponse.json(answer(4002, "accepted"));
            }
            Map<String, PanCard> cards = s.state("withdraw.pan", HashMap::new);
            for (PanCard other : cards.values()) {
                if (other != card && cardId.equals(other.cardId) && !"not_found".equals(other.status)) {
                    return StubResponse.json(answer(4003, "PAN card bound to another account"));
                }
            }
            card.cardId = cardId;
            card.status = "auditing";
            card.uploadedAt = System.currentTimeMillis();
            card.complete = CARD_ID.matcher(cardId).matches() && picSize > 0
                    && !fields.getOrDefault("first_name", "").isEmpty()
                    && !fields.getOrDefault("last_name", "").isEmpty()
                    && !fields.getOrDefault("state", "").isEmpty()
                    && !fields.getOrDefault("birth", "").isEmpty();
        }
        return StubResponse.json(answer(1, "ok"));
    }

    /** The user's PAN card, after the review once it is due. */
    private static PanCard review(PanCard card) {
        synchronized (card) {
            if ("auditing".equals(card.status) && System.currentTimeMillis() - card.uploadedAt >= REVIEW_MS) {
                card.status = card.complete ? "accepted" : "not_found";
            }
        }
        return card;
    }

    /** The PAN card of the user with this uid. */
    public static PanCard pan(String uid, StubServer s) {
        Map<String, PanCard> cards = s.state("withdraw.pan", HashMap::new);
        synchronized (cards) {
            return cards.computeIfAbsent(uid == null ? "" : uid, k -> new PanCard());
        }
    }

    private static Set<String> received(StubRequest r, StubServer s) {
        Map<TaskArea.User, Set<String>> all = s.state("withdraw.received", HashMap::new);
        synchronized (all) {
            return all.computeIfAbsent(TaskArea.user(r, s), k -> new HashSet<>());
        }
    }

    private static String key(JsonObject item) {
        return item.get("class").getAsString() + ":" + item.get("amount").getAsString();
    }

    private static JsonObject answer(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }
}
