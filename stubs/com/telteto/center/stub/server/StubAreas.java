// Stands in for the app's server: the table of endpoint areas of the server stand-in.
package com.telteto.center.stub.server;

/**
 * The one table of areas the server stand-in serves. Each area adds one line here, e.g.
 * {@code new LoginEndpoints(),}, for its class implementing {@link StubArea} (one file per area in
 * this package).
 */
final class StubAreas {

    private StubAreas() {
    }

    static StubArea[] all() {
        return new StubArea[]{
                new ConfigArea(),
                new LobbyArea(),
                new PlayArea(),
                new MeArea(),
                new LoginArea(),
                new AdsArea(),
                new ActivationArea(),
                new UpdateArea(),
                new TaskArea(),
                new RecordsArea(),
                new GameplayArea(),
                new FeedbackArea(),
                new InviteArea(),
                new WithdrawArea(),
                new PromoArea(),
        };
    }
}
