// Stand-in for the app's server: the endpoints of ask-a-doctor questions and chats.
package com.norrivo.stub.server;

/** Endpoints of ask-a-doctor questions and chats, storing per user and answering from what they stored. */
final class DoctorEndpoints {
    private final StubServer server;

    DoctorEndpoints(StubServer server) {
        this.server = server;
    }
}
