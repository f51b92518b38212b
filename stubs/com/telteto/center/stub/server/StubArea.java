// Stands in for the app's server: one area's endpoints of the server stand-in.
package com.telteto.center.stub.server;

/**
 * One area's endpoints (log-in, tasks, shop, ...): a class per area registers its handlers and is
 * listed once in {@link StubAreas}.
 */
public interface StubArea {

    void register(StubServer server);
}
