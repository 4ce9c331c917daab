// Stand-in for the app's server: the endpoints of news, articles, comments, knowledge repository.
package com.norrivo.stub.server;

/** Endpoints of news, articles, comments, knowledge repository, storing per user and answering from what they stored. */
final class NewsEndpoints {
    private final StubServer server;

    NewsEndpoints(StubServer server) {
        this.server = server;
    }
}
