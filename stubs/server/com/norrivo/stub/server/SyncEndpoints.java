// Stand-in for the app's server: the endpoints of the older version's upload and sync calls, version check and download.
package com.norrivo.stub.server;

import com.google.gson.JsonObject;

/** Endpoints of the older version's API (IWebParams), storing per user and answering from what they stored. */
final class SyncEndpoints {
    private static final String APP = "/AppWebService/2";
    private final StubServer server;
    private String versionNumber;
    private String versionPath;

    SyncEndpoints(StubServer server) {
        this.server = server;
        server.route(APP + "/GetVersion", this::getVersion);
    }

    void publishVersion(String number, String path) {
        versionNumber = number;
        versionPath = path;
    }

    /** The latest published version, in the older API's shape (status "0", number, url). */
    private JsonObject getVersion(StubServer.Req r) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", versionNumber == null ? "1" : "0");
        answer.addProperty("number", versionNumber);
        answer.addProperty("url", versionPath);
        return answer;
    }
}
