// Stand-in for the app's server: the endpoints of home page, cycle calendar and period settings.
package com.norrivo.stub.server;

/** Endpoints of home page, cycle calendar and period settings, storing per user and answering from what they stored. */
final class HomeEndpoints {
    private final StubServer server;

    HomeEndpoints(StubServer server) {
        this.server = server;
    }
}
