/*
 * Checks the two ways the launcher screen can go. With the first-time flag set, it shows the
 * guide, whose enter button appears on the last page and leads to quick login. With a signed-in
 * user, it opens MainActivity, whose five tabs each swap in their fragment. TestServer.get runs
 * before each test so requests reach the StubServer.
 */
package com.norrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norrivo.app.activity.LoadingActivity;
import com.norrivo.app.activity.MainActivity;
import com.norrivo.app.activity.SplashActivity;
import com.norrivo.app.activity.sign_login.QuickLoginActivity;
import com.norrivo.app.fragment.AskDoctorFragment;
import com.norrivo.app.fragment.HomeFragment;
import com.norrivo.app.fragment.MyInfoFragment;
import com.norrivo.app.fragment.SocialFragment;
import com.norrivo.app.fragment.TreatmentDirFragment;
import com.norrivo.entity.User;
import com.norrivo.utils.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
    }

    @Test
    public void firstRunShowsTheGuideThenTheLoginScreen() {
        // Forces the guide branch, whatever the stored preference holds.
        SharedPreferenceHelper.getInstance().setFirstTimeLogin(true);
        LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
        Intent guide = shadowOf(loading).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), guide.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, guide).setup().get();
        // 进入 shows on the guide's last page only
        View enter = splash.findViewById(R.id.btn_jump_into);
        assertEquals(View.GONE, enter.getVisibility());
        ((ViewPager) splash.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertTrue(splash.isFinishing());
        // Robolectric does not deliver activity results by itself, so this passes the guide's
        // result code to LoadingActivity, which then starts the login screen and finishes.
        shadowOf(loading).receiveResult(guide, shadowOf(splash).getResultCode(), null);

        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(QuickLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void storedUserOpensTheMainTabs() throws Exception {
        User user = TestServer.signIn("13800000001", "小美");
        // Turning the first-time flag off lets the stored user send LoadingActivity straight to
        // MainActivity.
        SharedPreferenceHelper.getInstance().setFirstTimeLogin(false);

        LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        // HomeFragment is the fragment shown before any tab is clicked.
        assertTrue(shown(main) instanceof HomeFragment);
        int[] tabs = {R.id.tab_service, R.id.tab_social, R.id.tab_info, R.id.tab_ask_doctor, R.id.tab_index};
        // The fragments are matched to the tabs by index, so both arrays must keep the same length
        // and order.
        Class<?>[] fragments = {TreatmentDirFragment.class, SocialFragment.class, MyInfoFragment.class,
                AskDoctorFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            View tab = main.findViewById(tabs[i]);
            // Each tab must be visible before its click is relied on.
            assertEquals(View.VISIBLE, tab.getVisibility());
            tab.performClick();
            assertTrue(fragments[i].isInstance(shown(main)));
        }
    }

    private static Fragment shown(MainActivity main) {
        // Tab clicks commit fragment transactions that run later. Executing them first makes
        // findFragmentById return the new fragment rather than the previous one.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }
}
