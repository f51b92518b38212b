// Stands in for the app's server: the coin, cash and withdraw records of a user.
package com.telteto.center.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Records built from what the user earned and withdrew in the task state ({@link TaskArea.User}):
 * coin records (every change of coins: rewards, games, shop), cash records (cash rewards and withdrawals) and
 * withdraw records, newest first, in pages (page from 1, page_size, 15 by default). Paths as the
 * app calls them: task/records (type 1 coins, 2 withdrawals) and score/records (type 1 coins,
 * 2 cash).
 */
public final class RecordsArea implements StubArea {

    /** One record: a coin or cash amount with its task and time. */
    static final class Entry {
        final long id;
        final boolean cash;
        final boolean withdraw;
        final String taskId;
        final String name;
        final String amount;
        final long time = System.currentTimeMillis() / 1000;

        Entry(long id, boolean cash, boolean withdraw, String taskId, String name, String amount) {
            this.id = id;
            this.cash = cash;
            this.withdraw = withdraw;
            this.taskId = taskId;
            this.name = name;
            this.amount = amount;
        }
    }

    @Override
    public void register(StubServer server) {
        server.register("task/records", (r, s) -> page(TaskArea.user(r, s), r, "2".equals(r.param("type")) ? 'w' : 'c'));
        server.register("score/records", (r, s) -> page(TaskArea.user(r, s), r, "2".equals(r.param("type")) ? '$' : 'c'));
    }

    /** Notes a reward of the task {@code t}: coins, or cash when {@code cash}. */
    static void earned(TaskArea.User u, JsonObject t, boolean cash, String amount) {
        earned(u, t.get("task_id").getAsString(), t.get("name").getAsString(), cash, amount);
    }

    /** Notes a change of coins, or of cash when {@code cash} (two decimals), by a task or game; a spend is negative. */
    public static void earned(TaskArea.User u, String taskId, String name, boolean cash, String amount) {
        add(u, cash, false, taskId, name, cash ? String.format(Locale.US, "%.2f", Double.parseDouble(amount)) : amount);
    }

    /** A withdrawal: takes {@code amount} from the user's cash and notes it. */
    public static void withdrew(TaskArea.User u, double amount, String name) {
        u.money -= amount;
        add(u, true, true, "", name, String.format(Locale.US, "-%.2f", amount));
    }

    private static void add(TaskArea.User u, boolean cash, boolean withdraw, String taskId, String name, String amount) {
        synchronized (u.records) {
            u.records.add(new Entry(u.records.size() + 1, cash, withdraw, taskId, name, amount));
        }
    }

    /** One page of the user's coin ('c'), cash ('$') or withdraw ('w') records, newest first. */
    private static StubResponse page(TaskArea.User u, StubRequest r, char kind) {
        int page = Math.max(1, Integer.parseInt(r.param("page", "1")));
        int size = Integer.parseInt(r.param("page_size", "15"));
        JsonArray out = new JsonArray();
        int skip = (page - 1) * size;
        synchronized (u.records) {
            List<Entry> all = u.records;
            for (int i = all.size() - 1; i >= 0 && out.size() < size; i--) {
                Entry e = all.get(i);
                boolean match = kind == 'c' ? !e.cash : kind == '$' ? e.cash : e.withdraw;
                if (match && skip-- <= 0) out.add(json(e));
            }
        }
        return StubResponse.ok(out);
    }

    private static JsonObject json(Entry e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(e.id));
        o.addProperty("action_id", e.taskId);
        o.addProperty("action_name", e.name);
        o.addProperty("action_type", e.withdraw ? "withdraw" : e.cash ? "cash" : "coin");
        o.addProperty("name", e.name);
        o.addProperty("detail", e.name);
        o.addProperty("score", e.amount);
        o.addProperty("ctime", String.valueOf(e.time));
        o.addProperty("dt", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(e.time * 1000)));
        return o;
    }
}
