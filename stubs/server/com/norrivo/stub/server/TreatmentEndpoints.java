// Stand-in for the app's server: the endpoints of treatment and pregnancy history, file upload.
package com.norrivo.stub.server;

/** Endpoints of treatment and pregnancy history, file upload, storing per user and answering from what they stored. */
final class TreatmentEndpoints {
    private final StubServer server;

    TreatmentEndpoints(StubServer server) {
        this.server = server;
    }
}
