// Stand-in for the app's server: the endpoints of daily records.
package com.norrivo.stub.server;

/** Endpoints of daily records, storing per user and answering from what they stored. */
final class RecordEndpoints {
    private final StubServer server;

    RecordEndpoints(StubServer server) {
        this.server = server;
    }
}
