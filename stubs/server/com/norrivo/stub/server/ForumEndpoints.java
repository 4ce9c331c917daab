// Stand-in for the app's server: the endpoints of forum (index.php?mod=...).
package com.norrivo.stub.server;

/** Endpoints of forum (index.php?mod=...), storing per user and answering from what they stored. */
final class ForumEndpoints {
    private final StubServer server;

    ForumEndpoints(StubServer server) {
        this.server = server;
    }
}
