/*
 * Walks the app through two launches in Robolectric with native graphics. The first is a first run
 * through the guide to the next screen. The second is a launch with a signed-in user through every
 * main tab. Each screen reached goes through show, which lets pending answers arrive, prints the
 * visible texts and writes a numbered PNG.
 */
package com.norrivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrivo.app.activity.LoadingActivity;
import com.norrivo.app.activity.SplashActivity;
import com.norrivo.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the program from its launcher with the server stand-in, follows
 * the screens it opens, prints each screen's visible texts and saves it as target/screens/NN-name.png.
 * A driver, not a test: run it with mvn -B test -Dtest=StartDriver.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {
    /**
     * The counter is incremented before use, so files are numbered from 01 upward, one per show
     * call.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        TestServer.get();
        System.out.println("== first run");
        LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
        Intent guideIntent = shadowOf(loading).getNextStartedActivity();
        SplashActivity guide = (SplashActivity) open(guideIntent);
        ((ViewPager) guide.findViewById(R.id.view_pager)).setCurrentItem(2);
        show(guide, "guide last page");
        guide.findViewById(R.id.btn_jump_into).performClick();
        // Hands the guide's result code back to LoadingActivity as an activity result, which is
        // what makes it start the following screen.
        shadowOf(loading).receiveResult(guideIntent, shadowOf(guide).getResultCode(), null);
        open(shadowOf(loading).getNextStartedActivity());

        System.out.println("== a stored user");
        // Stores a signed-in user before the second launch, whose next screen must hold the five
        // tab views looked up below.
        User user = TestServer.signIn("13900000000", "小美");
        loading = Robolectric.setupActivity(LoadingActivity.class);
        Activity main = open(shadowOf(loading).getNextStartedActivity());
        int[] tabs = {R.id.tab_service, R.id.tab_social, R.id.tab_info, R.id.tab_ask_doctor, R.id.tab_index};
        for (int tab : tabs) {
            TextView tabView = (TextView) main.findViewById(tab);
            tabView.performClick();
            // Each tab gets its own shot named after its text, and the index tab comes last.
            show(main, "tab " + tabView.getText());
        }
    }

    private Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component name, and setup runs create, start and
        // resume before the shot is taken.
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
        show(activity, type.getSimpleName());
        return activity;
    }

    /** Lets the screen's requests come back, prints its texts and draws it to a PNG. */
    private void show(Activity activity, String name) throws Exception {
        for (int i = 0; i < 10; i++) {
            // The condition is always true, so each round idles the main looper once. Ten rounds
            // with 50 ms sleeps give background answers about half a second to post back.
            TestServer.idleUntil(() -> true);
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("-- " + name + ":" + texts);
        // Sizes are floored at 1 because Bitmap.createBitmap rejects a zero width or height, as a
        // view that is not laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Spaces become underscores, so a fourth shot named "tab X" is written as 04-tab_X.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name.replace(' ', '_')));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden view ends the walk for its whole subtree; texts are gathered depth-first in
        // child order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
