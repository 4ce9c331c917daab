/*
 * Drives the ask-a-doctor feature end to end. Each test signs in a fresh user and uses
 * DoctorEndpoints to answer or close questions as the doctor. MessageEndpoints reads point
 * balances from the server. Screens are opened through start, which keeps every controller so
 * tearDown can destroy them. Questions are mostly created straight through the ADD_PROBLEM request
 * by ask, and points are given through UpdateIntegral. Results are awaited with
 * TestServer.idleUntil or settle, because every screen loads its data asynchronously.
 */
package com.norrivo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.GeneralWebActivity;
import com.norrivo.app.activity.LoadingActivity;
import com.norrivo.app.activity.MainActivity;
import com.norrivo.app.activity.ask_doctor.AddChatActivity;
import com.norrivo.app.activity.ask_doctor.ChatDetailActivity;
import com.norrivo.app.activity.ask_doctor.CommentActivity;
import com.norrivo.app.activity.ask_doctor.HistoryProblemActivity;
import com.norrivo.app.activity.social.PublishPostActivity;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.ChatDetail;
import com.norrivo.entity.ChatList;
import com.norrivo.entity.User;
import com.norrivo.stub.server.DoctorEndpoints;
import com.norrivo.stub.server.MessageEndpoints;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AskDoctorTest {
    /**
     * Counter for distinct phone numbers: the value is padded to four digits after the fixed
     * prefix, so 0 gives the suffix 0000. It is static because JUnit makes a new instance per
     * test.
     */
    private static int phones;
    private static final String QUESTION = "最近月经推迟了十天，基础体温一直偏高，这是怀孕了吗？需要去医院检查吗？";
    private User user;
    private DoctorEndpoints doctor;
    /**
     * Controllers of every screen opened through start, ended in tearDown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        doctor = DoctorEndpoints.of(TestServer.get());
        // Each test gets a new account with the next phone number, so questions and points never
        // carry over.
        user = TestServer.signIn("1390090" + String.format("%04d", phones++), "小雅");
    }

    @After
    public void tearDown() {
        // the chat's wait for new messages stops when its screen is destroyed
        for (ActivityController<?> controller : started) {
            // pause, stop and destroy run in lifecycle order for every screen the test opened.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void askingAQuestionOpensItsChatWithTheRecordsAndAKnowledgeLink() throws Exception {
        // Fifty points are given on the server before the screen opens.
        post(WebParams.UpdateIntegral, "integral=50&desc=test");
        AddChatActivity add = start(AddChatActivity.class, null);
        ((EditText) add.findViewById(R.id.problem_content)).setText(QUESTION);
        ((CheckBox) add.findViewById(R.id.menstruation_check_box)).setChecked(true);
        // Submit waits until the screen has refreshed the cached user's points to 50, since it
        // checks the balance locally.
        TestServer.idleUntil(() -> AppContext.getInstance().getUser_2().getIntegral() == 50);
        add.findViewById(R.id.problem_submit).performClick();
        // peek only looks, so the Intent is still there for the get that follows.
        TestServer.idleUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
        Intent chat = shadowOf(add).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        // The id handed to the chat is the one open question the server now holds for the patient.
        // The cast makes assertEquals compare the two as objects.
        assertEquals((Object) doctor.openQuestions(user.getPatientid()).get(0), chat.getIntExtra("questionId", 0));

        ChatDetailActivity detail = start(ChatDetailActivity.class, chat);
        ListView list = (ListView) detail.findViewById(R.id.chat_record);
        // The question, the attached record and the hint make up rows 0 to 2 of the four expected
        // rows.
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals(QUESTION, ((ChatDetail) list.getItemAtPosition(0)).getContent());
        // the record the question took opens its data page, the hint the article on its words
        row(list, 1).findViewById(R.id.chat_send_data_layout).performClick();
        Intent record = shadowOf(detail).getNextStartedActivity();
        assertEquals(GeneralWebActivity.class.getName(), record.getComponent().getClassName());
        // The record link opens the menses page with the patient id as the userid query.
        assertEquals(WebParams.WEB_MENSES + "?userid=" + user.getPatientid(), record.getStringExtra("url"));
        row(list, 2).findViewById(R.id.chat_send_data_layout).performClick();
        assertEquals("月经不调怎么办", shadowOf(detail).getNextStartedActivity().getStringExtra("title"));
    }

    /** Runs the program's start for the user, who then has 50 points; gives the back office's view of them. */
    private MessageEndpoints startWithFiftyPoints() throws Exception {
        // LoadingActivity runs the app's start-up, and settle lets its requests finish before
        // points are given.
        Robolectric.setupActivity(LoadingActivity.class);
        TestServer.settle();
        post(WebParams.UpdateIntegral, "integral=50&desc=test");
        return MessageEndpoints.of(TestServer.get());
    }

    @Test
    public void fromTheStartAQuestionCostsItsPointsAndTheDaysFirstPostEarnsAndCloses() throws Exception {
        MessageEndpoints backOffice = startWithFiftyPoints();
        AddChatActivity add = start(AddChatActivity.class, null);
        ((EditText) add.findViewById(R.id.problem_content)).setText(QUESTION);
        TestServer.idleUntil(() -> AppContext.getInstance().getUser_2().getIntegral() == 50);
        add.findViewById(R.id.problem_submit).performClick();
        // Asking costs 20 points, so 50 becomes 30.
        TestServer.idleUntil(() -> backOffice.points(user.getPatientid()) == 30);

        PublishPostActivity publish = start(PublishPostActivity.class, new Intent().putExtra("fid", 36));
        ((EditText) publish.findViewById(R.id.publish_post_title)).setText("第一次发帖");
        ((EditText) publish.findViewById(R.id.publish_post_content)).setText("今天开始备孕");
        publish.findViewById(R.id.publish_post_add).performClick();
        // The day's first post earns 5 points, so 30 becomes 35.
        TestServer.idleUntil(() -> backOffice.points(user.getPatientid()) == 35);
        // the points animation ends, and the screen with it
        TestServer.idleUntil(() -> {
            // Each poll moves the main looper 500 ms on, so the animation's timers fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return publish.isFinishing();
        });
    }

    @Test
    public void aQuestionSentAsThePageStopsStillCostsItsPoints() throws Exception {
        MessageEndpoints backOffice = startWithFiftyPoints();
        // This controller is built here and not added to started, so the test destroys it itself
        // at the end.
        ActivityController<AddChatActivity> controller = Robolectric.buildActivity(AddChatActivity.class).setup();
        AddChatActivity add = controller.get();
        ((EditText) add.findViewById(R.id.problem_content)).setText(QUESTION);
        TestServer.idleUntil(() -> AppContext.getInstance().getUser_2().getIntegral() == 50);
        add.findViewById(R.id.problem_submit).performClick();
        // the user leaves the app while the question is on its way
        controller.pause().stop();
        TestServer.idleUntil(() -> backOffice.points(user.getPatientid()) == 30);
        controller.destroy();
    }

    @Test
    public void twoMessagesSentBeforeTheFirstAnswerBothShowAsSent() throws Exception {
        int question = ask("孕酮偏低需要补充黄体酮吗？医生让我复查，但我不知道要不要马上吃药。");
        ChatDetailActivity detail = start(ChatDetailActivity.class, new Intent().putExtra("questionId", question));
        ListView list = (ListView) detail.findViewById(R.id.chat_record);
        // The question's rows have loaded before anything is sent.
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 3);
        EditText input = (EditText) detail.findViewById(R.id.send_layout).findViewById(R.id.chat_content);
        input.setText("第一条");
        detail.findViewById(R.id.chat_send).performClick();
        input.setText("第二条");
        detail.findViewById(R.id.chat_send).performClick();
        // settle lets both sends and their replies finish before the rows are read.
        TestServer.settle();
        assertEquals("第一条", ((ChatDetail) list.getItemAtPosition(2)).getContent());
        // Status 0 on both rows means neither message was left unsent by the other.
        assertEquals(0, ((ChatDetail) list.getItemAtPosition(2)).getStatus());
        assertEquals(0, ((ChatDetail) list.getItemAtPosition(3)).getStatus());
    }

    @Test
    public void aQuestionNeedsPointsAndTwentyCharacters() throws Exception {
        AddChatActivity add = start(AddChatActivity.class, null);
        add.findViewById(R.id.problem_submit).performClick();
        // With no points the first click is refused locally with the minimum-points toast.
        assertEquals("您的积分小于20分，无法提问题！", ShadowToast.getTextOfLatestToast());

        // 20 points is the minimum the toast names.
        post(WebParams.UpdateIntegral, "integral=20&desc=test");
        add = start(AddChatActivity.class, null);
        // A final copy, because the lambda cannot use add once it has been reassigned.
        AddChatActivity shown = add;
        // The points hint turning visible shows the balance has loaded.
        TestServer.idleUntil(() -> shown.findViewById(R.id.hint_integral).getVisibility() == View.VISIBLE);
        add.findViewById(R.id.problem_submit).performClick();
        assertEquals("问题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.problem_content)).setText("体温偏高怎么办");
        add.findViewById(R.id.problem_submit).performClick();
        // The seven-character question is below the 20-character minimum.
        assertEquals("问题描述不得少于20字", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts reached the server.
        assertTrue(doctor.openQuestions(user.getPatientid()).isEmpty());
    }

    @Test
    public void theListShowsNewestFirstAndOpeningAnAnsweredQuestionClearsItsMark() throws Exception {
        int first = ask("第一个问题：排卵试纸一直是弱阳性，是不是没有排卵，需要做B超监测吗？");
        int second = ask("第二个问题：白带有点发黄，有异味，会不会影响怀孕，需要用药吗？");
        // Only the first question gets an answer.
        doctor.answer(first, "建议做B超监测卵泡。");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_ask_doctor).performClick();
        // Running the pending fragment transaction makes the list view exist before findViewById.
        main.getSupportFragmentManager().executePendingTransactions();
        ListView list = (ListView) main.findViewById(R.id.chat_list);
        // The answered question sits at position 1 with newmessage 2.
        TestServer.idleUntil(() -> list.getCount() == 2 && ((ChatList) list.getItemAtPosition(1)).getNewmessage() == 2);
        // The list is newest first, so the later question is at position 0.
        assertEquals(second, ((ChatList) list.getItemAtPosition(0)).getId());
        assertEquals(0, ((ChatList) list.getItemAtPosition(0)).getNewmessage());

        shadowOf(list).performItemClick(1);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(first, chat.getIntExtra("questionId", 0));
        // Opening the chat reports to the server, which then lists the question with newmessage 1.
        TestServer.idleUntil(() -> get(WebParams.GET_ACTIVE_CHAT_LIST + "/" + user.getPatientid()).contains("\"newmessage\":1"));
        // Pausing and resuming makes the list reload and show the server's new mark.
        controller.pause().resume();
        TestServer.idleUntil(() -> ((ChatList) list.getItemAtPosition(1)).getNewmessage() == 1);
    }

    @Test
    public void theChatSendsAMessageAndTheWaitBringsTheDoctorsAnswer() throws Exception {
        int question = ask("孕酮偏低需要补充黄体酮吗？医生让我复查，但我不知道要不要马上吃药。");
        ChatDetailActivity detail = start(ChatDetailActivity.class, new Intent().putExtra("questionId", question));
        ListView list = (ListView) detail.findViewById(R.id.chat_record);
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 3);

        ((EditText) detail.findViewById(R.id.send_layout).findViewById(R.id.chat_content)).setText("补充一下，我今年三十岁。");
        detail.findViewById(R.id.chat_send).performClick();
        // Status 0 on the sent row means the server accepted it.
        TestServer.idleUntil(() -> ((ChatDetail) list.getItemAtPosition(2)).getStatus() == 0);

        doctor.answer(question, "先复查孕酮，再决定用药。");
        // The doctor's answer arrives through the chat's open wait for new messages, bringing the
        // list to five rows.
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 5);
        ChatDetail answer = (ChatDetail) list.getItemAtPosition(3);
        assertEquals("先复查孕酮，再决定用药。", answer.getContent());
        // Role 2 marks the doctor's row.
        assertEquals(2, answer.getRole());

        // the message stays with the question: the chat opened again shows both
        ChatDetailActivity again = start(ChatDetailActivity.class, new Intent().putExtra("questionId", question));
        ListView history = (ListView) again.findViewById(R.id.chat_record);
        TestServer.idleUntil(() -> history.getAdapter().getCount() == 5);
        assertEquals("补充一下，我今年三十岁。", ((ChatDetail) history.getItemAtPosition(2)).getContent());
    }

    @Test
    public void aClosedQuestionMovesToTheHistoryAndTakesNoMoreMessages() throws Exception {
        int question = ask("输卵管造影后多久可以备孕？造影结果显示双侧通畅，月经刚结束。");
        doctor.answer(question, "下个周期就可以。");
        doctor.close(question);

        HistoryProblemActivity history = start(HistoryProblemActivity.class, null);
        ListView list = (ListView) history.findViewById(R.id.problem_list);
        // Waits for the first item itself to be loaded, not just the count.
        TestServer.idleUntil(() -> list.getCount() > 0 && list.getItemAtPosition(0) != null);
        assertEquals(question, ((ChatList) list.getItemAtPosition(0)).getId());
        // A closed question no longer counts as open.
        assertTrue(doctor.openQuestions(user.getPatientid()).isEmpty());

        shadowOf(list).performItemClick(0);
        Intent chat = shadowOf(history).getNextStartedActivity();
        ChatDetailActivity detail = start(ChatDetailActivity.class, chat);
        // A closed question's chat hides the input.
        assertEquals(View.GONE, detail.findViewById(R.id.send_layout).getVisibility());
        // A direct post to the closed question is refused with its errmsg.
        assertEquals("该问题已关闭", new JSONObject(post(WebParams.POST_PROBLEM,
                "questionid=" + question + "&patientid=" + user.getPatientid() + "&type=0&content=x")).getString("errmsg"));
    }

    @Test
    public void onlyAClosedQuestionIsRatedAndTheRatingShowsAgain() throws Exception {
        int question = ask("卵泡长到二十毫米了，什么时候同房最好？打了破卵针之后要注意什么？");
        Intent intent = new Intent().putExtra("questionid", question);
        CommentActivity open = start(CommentActivity.class, intent);
        TestServer.settle();
        open.findViewById(R.id.question_content_submit).performClick();
        // The server refuses to rate a question that is still open.
        TestServer.idleUntil(() -> "问题关闭后才能评价".equals(ShadowToast.getTextOfLatestToast()));

        doctor.close(question);
        CommentActivity comment = start(CommentActivity.class, intent);
        View submit = comment.findViewById(R.id.question_content_submit);
        // the button shows from the start; the labels, then the question's rating, come after
        TestServer.settle();
        assertEquals(View.VISIBLE, submit.getVisibility());
        ((RatingBar) comment.findViewById(R.id.question_rating)).setRating(3);
        CheckBox label = (CheckBox) comment.findViewById(R.id.comment_check_box);
        assertEquals("非常专业", label.getText().toString());
        label.setChecked(true);
        ((EditText) comment.findViewById(R.id.question_comment)).setText("谢谢医生");
        submit.performClick();
        TestServer.idleUntil(comment::isFinishing);

        CommentActivity shown = start(CommentActivity.class, intent);
        TestServer.settle();
        // Reopened after rating, the screen is read-only and shows the stored stars, comment and
        // label, with submit made invisible.
        assertFalse(((RatingBar) shown.findViewById(R.id.question_rating)).isEnabled());
        assertEquals(3f, ((RatingBar) shown.findViewById(R.id.question_rating)).getRating(), 0f);
        assertEquals("谢谢医生", ((EditText) shown.findViewById(R.id.question_comment)).getText().toString());
        assertTrue(((CheckBox) shown.findViewById(R.id.comment_check_box)).isChecked());
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.question_content_submit).getVisibility());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create through resume. Callers pass a null Intent for screens that need no
        // extras.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row for that position, with the click
        // listeners it sets.
        return list.getAdapter().getView(position, null, list);
    }

    /** A question asked as AddChatActivity asks it; answers its id. */
    private int ask(String content) throws Exception {
        // The content is URL-encoded, and the photo and record are left empty.
        JSONObject answer = new JSONObject(post(WebParams.ADD_PROBLEM, "patientid=" + user.getPatientid()
                + "&content=" + URLEncoder.encode(content, "UTF-8") + "&photo=&record="));
        // The new question's id is read from content.questionid in the reply.
        return answer.getJSONObject("content").getInt("questionid");
    }

    private String get(String url) throws Exception {
        return call(url, null);
    }

    private String post(String url, String form) throws Exception {
        return call(url, form);
    }

    private String call(String url, String form) throws Exception {
        // GET when no form is given, otherwise POST with the form body. Either way the call
        // carries the signed-in user's token.
        return TestServer.call(form == null ? "GET" : "POST", url, user.getToken(), "application/x-www-form-urlencoded", form);
    }
}
