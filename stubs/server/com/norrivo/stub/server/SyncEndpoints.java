// Stand-in for the app's server: the endpoints of the older version's upload and sync calls, version check and download.
package com.norrivo.stub.server;

/** Endpoints of the older version's upload and sync calls, version check and download, storing per user and answering from what they stored. */
final class SyncEndpoints {
    private final StubServer server;

    SyncEndpoints(StubServer server) {
        this.server = server;
    }
}
