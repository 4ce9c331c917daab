/*
 * Checks that the two rows of the "other" screen start the About Us and the service protocol
 * screens, and that each screen shows its text. The open helper first confirms the started intent
 * targets the expected screen. It then builds that screen with the same intent, so the screen
 * receives exactly what the click would deliver.
 */
package com.norrivo.messages;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.person_info.AboutUsActivity;
import com.norrivo.app.activity.person_info.OtherActivity;
import com.norrivo.app.activity.person_info.ServiceProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void otherOpensAboutUsAndTheServiceProtocolWithTheirText() throws Exception {
        TestServer.get();
        Users.signIn("小安");
        OtherActivity other = Users.start(OtherActivity.class, null).get();

        other.findViewById(R.id.ll_other_about_us).performClick();
        Activity about = open(shadowOf(other).getNextStartedActivity(), AboutUsActivity.class);
        // The About Us text must contain its welcome phrase.
        assertTrue(((TextView) about.findViewById(R.id.about_us_tv)).getText().toString().contains("欢迎使用"));

        other.findViewById(R.id.ll_other_service_protocol).performClick();
        Activity protocol = open(shadowOf(other).getNextStartedActivity(), ServiceProtocolActivity.class);
        // The protocol text is checked for the clause numbered 18.
        assertTrue(((TextView) protocol.findViewById(R.id.service_terms_tv)).getText().toString().contains("18、"));
    }

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertTrue(screen.getName().equals(intent.getComponent().getClassName()));
        // Built through setup, so the screen has gone through its start-up before its views are
        // read.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
