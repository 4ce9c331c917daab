// Stand-in for the app's server: the endpoints of notifications, feedback, sharing, points exchange.
package com.norrivo.stub.server;

/** Endpoints of notifications, feedback, sharing, points exchange, storing per user and answering from what they stored. */
final class MessageEndpoints {
    private final StubServer server;

    MessageEndpoints(StubServer server) {
        this.server = server;
    }
}
