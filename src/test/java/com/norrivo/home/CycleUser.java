/*
 * Helpers that sign in a test user and store cycle data on TestServer through the user-update
 * call. The user parsed from the server's answer becomes the app's current user, so activities
 * built afterwards read those values.
 */
package com.norrivo.home;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norrivo.AppContext;
import com.norrivo.TestServer;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.User;
import com.norrivo.utils.SharedPreferenceHelper;

import java.time.LocalDate;

/** A logged-in user of the stand-in with the cycle data that initial info would store. */
final class CycleUser {
    private CycleUser() {
    }

    static User login(String phone) throws Exception {
        User user = TestServer.signIn(phone, "小周");
        // Marks the login in shared preferences as not the first one.
        SharedPreferenceHelper.getInstance().setFirstTimeLogin(false);
        return user;
    }

    /** Stores a last period on the server as Patient/Update does and keeps the answer as the app's user. */
    static User period(User user, LocalDate start, int duration, int length) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("lastmensesdate", start.toString());
        body.addProperty("mensesduration", duration);
        // The cycle length goes in the minmenseduration field.
        body.addProperty("minmenseduration", length);
        body.addProperty("ismensesregular", 0);
        JsonObject answer = new Gson().fromJson(TestServer.call("POST", WebParams.UPDATE_USER, user.getToken(), "application/json; charset=UTF-8", body.toString()), JsonObject.class);
        // Callers should keep the returned user, which is parsed from the server's content field,
        // rather than the one passed in.
        User stored = new Gson().fromJson(answer.get("content"), User.class);
        AppContext.getInstance().setUser(stored);
        return stored;
    }
}
