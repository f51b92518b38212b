// Stands in for the app's server: the promotion endpoints (lucky card, spin wheel, slot machine,
// scratch card, coin shop).
package com.telteto.center.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Promotions per user (the uid the app sends), paid out into the user's task state of
 * {@link TaskArea} (score = coins, money = cash), each change noted in its records ({@link RecordsArea}):
 * <ul>
 * <li>lucky card: activity/info (a round of cards, or the cool-down after one), activity/reward
 * (opens one card: its coins; 1003 for a card that can't be opened), task/status (ends the round),
 * activity/counter (a shorter cool-down, a few times a round);</li>
 * <li>spin wheel: lottery/config, lottery/count (free spins used), lottery/spin (fee 1 = paid;
 * the server picks the prize; reward_type 4 = cash);</li>
 * <li>slot machine: slot/info, slot/spin (the server picks the symbol, its coins are paid);</li>
 * <li>scratch card: scratch/page (the card's web page), scratch/play (scratches it: coins);</li>
 * <li>coin shop: goods/list, goods/order (the price is taken from the coins once per order; too
 * few coins is refused).</li>
 * </ul>
 * Data: data/promo.json. Every pick uses the area's Random, so a test reads the result from the
 * answer.
 */
public final class PromoArea implements StubArea {

    /** One user's promotion state. */
    public static final class Promo {
        public List<JsonObject> cards;
        public long cooldownEnd;
        public int reduced;
        public int spinsUsed;
        public int slotUsed;
        public final List<JsonObject> orders = new ArrayList<>();
    }

    private final JsonObject data = StubData.load("promo").getAsJsonObject();
    private final Random random = new Random();

    @Override
    public void register(StubServer server) {
        server.register("activity/info", (r, s) -> StubResponse.ok(luckyInfo(promo(r, s))));
        server.register("activity/reward", (r, s) -> luckyClaim(TaskArea.user(r, s), promo(r, s), r.param("key")));
        server.register("task/status", (r, s) -> {
            endRound(promo(r, s));
            return StubResponse.ok("");
        });
        server.register("activity/counter", (r, s) -> luckyCounter(promo(r, s)));
        server.register("lottery/config", (r, s) -> StubResponse.ok(data.get("spin")));
        server.register("lottery/count", (r, s) -> StubResponse.ok(promo(r, s).spinsUsed));
        server.register("lottery/spin", (r, s) -> spin(TaskArea.user(r, s), promo(r, s), "1".equals(r.param("fee"))));
        server.register("slot/info", (r, s) -> StubResponse.ok(slotInfo(promo(r, s))));
        server.register("slot/spin", (r, s) -> slotSpin(TaskArea.user(r, s), promo(r, s), "1".equals(r.param("fee"))));
        server.register("scratch/page", (r, s) -> new StubResponse(200, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><title>Scratch card</title></head><body><h1>Scratch card</h1>"
                        + "<button onclick=\"fetch('play'+location.search).then(function(r){return r.json()})"
                        + ".then(function(j){document.body.append(' +'+j.data.coins)})\">Scratch</button></body></html>"));
        server.register("scratch/play", (r, s) -> {
            JsonArray coins = data.getAsJsonArray("scratch_coins");
            long won = coins.get(random.nextInt(coins.size())).getAsLong();
            TaskArea.User u = pageUser(r, s);
            u.score += won;
            RecordsArea.earned(u, "gc_scratch_card", "Scratch card", false, String.valueOf(won));
            JsonObject o = new JsonObject();
            o.addProperty("coins", won);
            return StubResponse.ok(o);
        });
        server.register("goods/list", (r, s) -> {
            JsonObject o = new JsonObject();
            o.add("goods", data.get("goods"));
            o.add("expire", data.get("goods_expire_seconds"));
            return StubResponse.ok(o);
        });
        server.register("goods/order", (r, s) -> order(TaskArea.user(r, s), promo(r, s), r));
    }

    /** The promotion state of the user the request comes from. */
    public static Promo promo(StubRequest r, StubServer s) {
        String uid = r.param("uid");
        if (uid == null || uid.isEmpty()) uid = r.header("uid");
        if (uid == null) uid = "";
        Map<String, Promo> all = s.state("promo.users", java.util.concurrent.ConcurrentHashMap::new);
        return all.computeIfAbsent(uid, k -> new Promo());
    }

    /**
     * The user a web page's request comes from: the page carries the device params the browser
     * adds (uuid), not the uid, so it is the user the app last sent along with that uuid.
     */
    private static TaskArea.User pageUser(StubRequest r, StubServer s) {
        StubRequest app = r;
        for (StubRequest q : s.requests()) {
            if (q.param("uid") != null && q.param("uuid") != null && q.param("uuid").equals(r.param("uuid"))) app = q;
        }
        return TaskArea.user(app, s);
    }

    // ---- lucky card ----

    private JsonObject luckyInfo(Promo p) {
        long now = System.currentTimeMillis();
        JsonObject lucky = data.getAsJsonObject("lucky_card");
        if (p.cooldownEnd <= now && (p.cards == null || unopened(p) == 0)) {
            p.cards = new ArrayList<>();
            p.reduced = 0;
            int i = 0;
            for (JsonElement reward : lucky.getAsJsonArray("rewards")) {
                JsonObject card = new JsonObject();
                card.addProperty("id", "c" + now + "_" + i++);
                card.addProperty("status", 0);
                card.addProperty("reward_type", "coin");
                card.add("reward_quota", reward);
                p.cards.add(card);
            }
        }
        long left = Math.max(0, (p.cooldownEnd - now + 999) / 1000);
        JsonObject o = new JsonObject();
        JsonArray cards = new JsonArray();
        p.cards.forEach(cards::add);
        o.add("cards", cards);
        o.addProperty("has_next", p.reduced < lucky.get("max_reduce").getAsInt());
        o.addProperty("countdown", left);
        o.addProperty("text", left > 0 ? "New cards in " + (left / 60) + " min" : "");
        return o;
    }

    private StubResponse luckyClaim(TaskArea.User u, Promo p, String key) {
        if (p.cards == null || p.cooldownEnd > System.currentTimeMillis()) return StubResponse.fail(1003, "card expired");
        for (JsonObject card : p.cards) {
            if (card.get("id").getAsString().equals(key) && card.get("status").getAsInt() == 0) {
                card.addProperty("status", 1);
                u.score += card.get("reward_quota").getAsLong();
                RecordsArea.earned(u, "gc_lucky_card", "Lucky cards", false, card.get("reward_quota").getAsString());
                // The app flips the last card itself: the round ends with one card left.
                if (unopened(p) <= 1) endRound(p);
                return StubResponse.ok("");
            }
        }
        return StubResponse.fail(1003, "card expired");
    }

    private void endRound(Promo p) {
        if (p.cards == null) return;
        p.cards.forEach(c -> c.addProperty("status", 1));
        p.cooldownEnd = System.currentTimeMillis() + data.getAsJsonObject("lucky_card").get("cooldown_seconds").getAsLong() * 1000;
    }

    private StubResponse luckyCounter(Promo p) {
        JsonObject lucky = data.getAsJsonObject("lucky_card");
        if (p.cooldownEnd <= System.currentTimeMillis() || p.reduced >= lucky.get("max_reduce").getAsInt()) {
            return StubResponse.fail(2, "nothing to shorten");
        }
        p.reduced++;
        p.cooldownEnd -= lucky.get("reduce_seconds").getAsLong() * 1000;
        return StubResponse.ok("");
    }

    private static int unopened(Promo p) {
        int n = 0;
        for (JsonObject c : p.cards) if (c.get("status").getAsInt() == 0) n++;
        return n;
    }

    // ---- spin wheel ----

    private StubResponse spin(TaskArea.User u, Promo p, boolean fee) {
        JsonObject spin = data.getAsJsonObject("spin");
        if (fee) {
            long cost = spin.get("quick_coins").getAsLong();
            if (u.score < cost) return StubResponse.fail(2, "not enough coins");
            u.score -= cost;
            RecordsArea.earned(u, "gc_lottery_spin", "Lucky spin", false, "-" + cost);
        } else {
            if (p.spinsUsed >= spin.get("max_count").getAsInt()) return StubResponse.fail(3, "no free spins left");
            p.spinsUsed++;
        }
        JsonArray prizes = spin.getAsJsonArray("prizes");
        JsonObject prize = prizes.get(random.nextInt(prizes.size())).getAsJsonObject();
        boolean cash = prize.get("reward_type").getAsInt() == 4;
        if (cash) {
            u.money += prize.get("credits").getAsDouble();
        } else {
            u.score += prize.get("credits").getAsLong();
        }
        RecordsArea.earned(u, "gc_lottery_spin", "Lucky spin", cash, prize.get("credits").getAsString());
        return StubResponse.ok(prize);
    }

    // ---- slot machine ----

    private JsonObject slotInfo(Promo p) {
        JsonObject slot = data.getAsJsonObject("slot");
        JsonObject o = new JsonObject();
        o.add("items", slot.get("items"));
        o.addProperty("count", Math.max(0, slot.get("free").getAsInt() - p.slotUsed));
        o.add("fee", slot.get("fee"));
        return o;
    }

    private StubResponse slotSpin(TaskArea.User u, Promo p, boolean fee) {
        JsonObject slot = data.getAsJsonObject("slot");
        if (fee) {
            long cost = slot.get("fee").getAsLong();
            if (u.score < cost) return StubResponse.fail(2, "not enough coins");
            u.score -= cost;
            RecordsArea.earned(u, "gc_slot", "Slot machine", false, "-" + cost);
        } else {
            if (p.slotUsed >= slot.get("free").getAsInt()) return StubResponse.fail(3, "no free spins left");
            p.slotUsed++;
        }
        JsonArray items = slot.getAsJsonArray("items");
        int index = random.nextInt(items.size());
        long coins = items.get(index).getAsJsonObject().get("coins").getAsLong();
        u.score += coins;
        RecordsArea.earned(u, "gc_slot", "Slot machine", false, String.valueOf(coins));
        JsonObject o = slotInfo(p);
        o.addProperty("index", index);
        o.addProperty("coins", coins);
        return StubResponse.ok(o);
    }

    // ---- coin shop ----

    private StubResponse order(TaskArea.User u, Promo p, StubRequest r) {
        String id = r.param("goods_id");
        for (JsonElement g : data.getAsJsonArray("goods")) {
            JsonObject goods = g.getAsJsonObject();
            if (!goods.get("sku").getAsString().equals(id) && !goods.get("id").getAsString().equals(id)) continue;
            if (goods.get("state").getAsInt() != 1) return StubResponse.fail(2, "not on sale");
            long price = goods.get("price").getAsLong();
            if (u.score < price) return StubResponse.fail(3, "not enough coins");
            u.score -= price;
            RecordsArea.earned(u, goods.get("id").getAsString(), goods.get("name").getAsString(), false, "-" + price);
            JsonObject order = new JsonObject();
            order.add("goods", goods.get("id"));
            order.addProperty("email", r.param("email", ""));
            p.orders.add(order);
            return StubResponse.ok("");
        }
        return StubResponse.fail(404, "no such goods");
    }
}
