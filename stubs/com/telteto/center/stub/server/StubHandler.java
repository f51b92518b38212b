// Stands in for the app's server: one endpoint of the server stand-in.
package com.telteto.center.stub.server;

/**
 * Answers one path. The return value is sent as JSON (Gson) with HTTP 200, unless it is a
 * {@link StubResponse}, which is sent as it is. A thrown exception gives HTTP 500.
 */
public interface StubHandler {

    Object handle(StubRequest request, StubServer server) throws Exception;
}
