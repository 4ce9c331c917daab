/*
 * Runs the topic screens against TestServer. ArticalListActivity lists topics and opens one, and
 * CenterArticalActivity shows a topic with its quiz fragment in the list header and comments
 * below. Before each test, and again whenever a test needs a second user, login() signs in a fresh
 * phone number, so each answer, vote or praise comes from a user who has not acted yet. The
 * helpers wait for the quiz fragment's view, find the answer dialog by its tag and unwrap the
 * header adapter to reach the comment rows. Results written by one user are then checked as seen
 * by the next.
 */
package com.norrivo.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.home.ArticalListActivity;
import com.norrivo.app.activity.home.CenterArticalActivity;
import com.norrivo.app.adapters.VoteResultAdapter;
import com.norrivo.app.fragment.JudgeFontFragment;
import com.norrivo.app.fragment.JudgeFragment;
import com.norrivo.app.fragment.VoteFontFragment;
import com.norrivo.entity.ArticalDetail;
import com.norrivo.entity.User;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Topics: the list, the quiz of a topic (vote, true/false), comments and praising one. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    /**
     * Topic ids on TestServer: 1 is the vote and 2 the true/false question.
     */
    private static final int VOTE = 1;
    private static final int JUDGE = 2;
    /**
     * The counter is shared across the class's tests, so each login gets a new phone number.
     */
    private static int phones = 0;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        login();
    }

    private static void login() throws Exception {
        // Pads the counter to four digits: the first call ends in 0000 and raises phones to 1.
        String phone = "1392000" + String.format("%04d", phones++);
        // The returned user is not kept; only the sign-in itself is needed.
        User user = TestServer.signIn(phone, "话题网友" + phones);
    }

    /** Opens a topic and waits for its quiz in the list header. */
    private static CenterArticalActivity topic(int id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CenterArticalActivity.class).putExtra("id", id);
        // setup() runs create, start and resume, so the topic begins loading.
        final CenterArticalActivity topic = Robolectric.buildActivity(CenterArticalActivity.class, intent).setup().get();
        // The quiz fragment is added after the topic detail arrives, so both the fragment and its
        // view must exist before it is used.
        TestServer.idleUntil(() -> quiz(topic) != null && quiz(topic).getView() != null);
        return topic;
    }

    private static Fragment quiz(CenterArticalActivity topic) {
        // Runs pending transactions first, because a fragment that was just committed would not be
        // found otherwise.
        topic.getSupportFragmentManager().executePendingTransactions();
        return topic.getSupportFragmentManager().findFragmentById(R.id.frame_title);
    }

    private static ListView list(CenterArticalActivity topic) {
        return (ListView) topic.findViewById(R.id.listview);
    }

    /** Comment rows (the list's own adapter, without header and footer). */
    private static ListAdapter comments(CenterArticalActivity topic) {
        // The list has header and footer views, so its adapter is a HeaderViewListAdapter; the
        // wrapped adapter indexes comments from 0.
        return ((HeaderViewListAdapter) list(topic).getAdapter()).getWrappedAdapter();
    }

    private static String dialogTitle(CenterArticalActivity topic) {
        topic.getSupportFragmentManager().executePendingTransactions();
        // The answer dialog is shown under the tag contact and carries its title as an argument.
        DialogFragment dialog = (DialogFragment) topic.getSupportFragmentManager().findFragmentByTag("contact");
        return dialog.getArguments().getString("title");
    }

    @Test
    public void listOpensATopic() throws Exception {
        final ArticalListActivity list = Robolectric.buildActivity(ArticalListActivity.class).setup().get();
        final ListView lv = (ListView) list.findViewById(R.id.listview);
        // Waits until at least two rows exist and the second one has loaded.
        TestServer.idleUntil(() -> lv.getAdapter().getCount() >= 2 && lv.getAdapter().getItem(1) != null);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("备孕期间可以喝咖啡吗？少量饮用影响不大。", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("答题", ((TextView) row.findViewById(R.id.btn_artical)).getText().toString());
        assertEquals("投票", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.btn_artical)).getText().toString());

        // The click is at position 1, and the activity it opens carries the vote topic's id.
        lv.performItemClick(row, 1, 1);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(CenterArticalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(VOTE, opened.getIntExtra("id", 0));
    }

    @Test
    public void rightAndWrongAnswersShowTheirDialogs() throws Exception {
        CenterArticalActivity topic = topic(JUDGE);
        assertTrue(quiz(topic) instanceof JudgeFontFragment);
        // Tapping iv_yes gives the right-answer dialog and result text.
        quiz(topic).getView().findViewById(R.id.iv_yes).performClick();
        assertEquals("恭喜你！答对啦~", dialogTitle(topic));
        assertEquals("答对了~", ((TextView) quiz(topic).getView().findViewById(R.id.tv_w_r)).getText().toString());
        // its view made again (as paged away and back), it still shows the answer as right
        Fragment answered = quiz(topic);
        // Detaching and reattaching rebuilds the fragment's view, so the result shown afterwards
        // must come from state the fragment kept.
        topic.getSupportFragmentManager().beginTransaction().detach(answered).commit();
        topic.getSupportFragmentManager().executePendingTransactions();
        topic.getSupportFragmentManager().beginTransaction().attach(answered).commit();
        assertEquals("答对了~", ((TextView) quiz(topic).getView().findViewById(R.id.tv_w_r)).getText().toString());

        // A new user who has not answered yet taps iv_no and gets the wrong-answer dialog.
        login();
        CenterArticalActivity other = topic(JUDGE);
        quiz(other).getView().findViewById(R.id.iv_no).performClick();
        assertEquals("很抱歉！答错啦~", dialogTitle(other));

        // the answer is kept: opened again, the topic shows it, answered, with nothing to tap
        NewsTest.settle();
        CenterArticalActivity again = topic(JUDGE);
        TextView result = (TextView) quiz(again).getView().findViewById(R.id.tv_w_r);
        assertEquals("答错了~", result.getText().toString());
        assertEquals(View.VISIBLE, result.getVisibility());
        // Once a topic is answered, iv_yes is no longer clickable.
        assertEquals(false, quiz(again).getView().findViewById(R.id.iv_yes).isClickable());
    }

    @Test
    public void judgeListSubmitsTheTappedOption() throws Exception {
        // the true/false topic, its options given as a list
        ArticalDetail detail = new Gson().fromJson("{topicDetail:{id:2,question:'{\"correct\":\"true\","
                + "\"options\":[{\"order\":\"true\"},{\"order\":\"false\"}]}'}}", ArticalDetail.class);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // JudgeFragment is hosted alone, with the parsed detail and topic id JUDGE.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, JudgeFragment.newInstance(detail, JUDGE)).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ListView options = (ListView) host.findViewById(R.id.lv_judge);
        // Option 0 has order true, which matches correct, so the result reads as right.
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        TextView result = (TextView) host.findViewById(R.id.tv_result);
        TestServer.idleUntil(() -> "回答正确".equals(result.getText().toString()));
        // the stand-in has the answer: the topic opens answered, right
        assertEquals("答对了~", ((TextView) quiz(topic(JUDGE)).getView().findViewById(R.id.tv_w_r)).getText().toString());
    }

    @Test
    public void voteShowsTheResults() throws Exception {
        // a first voter picks B
        CenterArticalActivity first = topic(VOTE);
        ListView options = (ListView) quiz(first).getView().findViewById(R.id.lv_vote);
        // The first voter picks option 1; once the vote is accepted, the list's adapter becomes a
        // VoteResultAdapter.
        options.getAdapter().getView(1, null, options).findViewById(R.id.btn_vote).performClick();
        TestServer.idleUntil(() -> options.getAdapter() instanceof VoteResultAdapter);

        login();
        CenterArticalActivity topic = topic(VOTE);
        assertTrue(quiz(topic) instanceof VoteFontFragment);
        final ListView lv = (ListView) quiz(topic).getView().findViewById(R.id.lv_vote);
        // The second voter picks option 0.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_vote).performClick();
        TestServer.idleUntil(() -> lv.getAdapter() instanceof VoteResultAdapter);
        View a = lv.getAdapter().getView(0, null, lv);
        View b = lv.getAdapter().getView(1, null, lv);
        // Two votes, one on each of the first two options, give 50% each and 0% to the third;
        // iv_choose marks this user's own choice.
        assertEquals("50%", ((TextView) a.findViewById(R.id.tv_percent)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_choose).getVisibility());
        assertEquals("50%", ((TextView) b.findViewById(R.id.tv_percent)).getText().toString());
        assertEquals("0%", ((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_percent)).getText().toString());
    }

    @Test
    public void commentShowsAndCanBePraised() throws Exception {
        CenterArticalActivity topic = topic(VOTE);
        EditText reply = (EditText) topic.findViewById(R.id.reply_content);
        // Sending an empty reply shows a toast instead of sending.
        topic.findViewById(R.id.reply_send).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());

        reply.setText("我每天早上都测");
        topic.findViewById(R.id.reply_send).performClick();
        TestServer.idleUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        ListAdapter rows = comments(topic);
        // The new comment appears in the first row.
        assertEquals("我每天早上都测", ((TextView) rows.getView(0, null, list(topic)).findViewById(R.id.tv_comment)).getText().toString());

        // another user sees it and praises it
        login();
        CenterArticalActivity other = topic(VOTE);
        // Comments load after the topic does, so the test waits for the first row.
        TestServer.idleUntil(() -> comments(other).getItem(0) != null);
        View row = comments(other).getView(0, null, list(other));
        assertEquals("我每天早上都测", ((TextView) row.findViewById(R.id.tv_comment)).getText().toString());
        // tv_num starts at 0, and the click raises it to 1 on the row at once.
        assertEquals("0", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
        row.findViewById(R.id.ll_zan).performClick();
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
        NewsTest.settle();

        // Reopened by the same user, the topic shows the count of 1 as loaded back, so the praise
        // was kept.
        CenterArticalActivity again = topic(VOTE);
        TestServer.idleUntil(() -> comments(again).getItem(0) != null);
        assertEquals("1", ((TextView) comments(again).getView(0, null, list(again)).findViewById(R.id.tv_num)).getText().toString());
    }
}
