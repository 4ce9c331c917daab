/*
 * Drives the app's forum screens end to end under Robolectric against TestServer. Each test signs
 * in a fresh account and seeds threads and replies through the same multipart upload the app uses.
 * It then builds the real activities or fragment, clicks their views and polls with
 * TestServer.idleUntil until the adapters show the server's answers. Seeding must come before a
 * screen is built, because the screens load their data during setup; the static phone counter is
 * shared by all tests, so every sign-in gets a distinct number.
 */
package com.norrivo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.fragment.SocialFragment;
import com.norrivo.app.activity.social.PersonActivity;
import com.norrivo.app.activity.social.PostDetailActivity;
import com.norrivo.app.activity.social.PublishPostActivity;
import com.norrivo.app.activity.social.ShowImageActivity;
import com.norrivo.app.activity.social.SocialChildActivity;
import com.norrivo.app.activity.social.SocialRecommendModuleActivity;
import com.norrivo.app.views.AdListView.AdLoadMoreListView;
import com.norrivo.constant.WebParams;
import com.norrivo.core.RequestListener;
import com.norrivo.core.SocialAction;
import com.norrivo.entity.User;
import com.norrivo.entity.social.IndexSocialPost;
import com.norrivo.entity.social.MyPost;
import com.norrivo.entity.social.Reply;
import com.norrivo.entity.social.SocialModule;
import com.norrivo.utils.SharedPreferenceHelper;
import com.jalbenia.commons.net.UrlConnectImp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialTest {
    /**
     * Static so it outlives the new instance JUnit creates for each test; it is only ever
     * incremented, so no two logins in one run share a phone.
     */
    private static int nextPhone = 0;
    private User user;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // The name suffix is read before login increments the counter, so the first test's user is
        // 小圈0 with phone 13912340000.
        user = login("小圈" + nextPhone);
    }

    /** A new account of the stand-in, stored as the app's signed-in user. */
    private static User login(String name) throws Exception {
        // %04d pads the counter to four digits: a counter of 7 gives 13912340007.
        String phone = String.format("1391234%04d", nextPhone++);
        User u = TestServer.signIn(phone, name);
        // Runs after every sign-in, including the extra accounts some tests create, so the stored
        // flag is set before any screen is built.
        SharedPreferenceHelper.getInstance().setFirstTimeLogin(false);
        return u;
    }

    /** Posts as UploadPost does (multipart, UrlConnectImp.postDiscuzz); answers the content. */
    private static String post(String url, User u, Map<String, String> map, List<String> files) throws Exception {
        // The caller's map is changed in place, and the author is given only by this uid, so u may
        // differ from the signed-in user.
        map.put("uid", u.getDiscuzuid());
        JSONObject answer = new JSONObject(UrlConnectImp.getInstance().postDiscuzz(url, map, files));
        // Any non-zero status fails the test with the server's errmsg as the message; content is
        // returned only when status is 0.
        assertEquals(answer.optString("errmsg"), 0, answer.getInt("status"));
        return answer.getString("content");
    }

    private static int newThread(User u, int fid, String subject, List<String> files) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("fid", "" + fid);
        map.put("subject", subject);
        map.put("message", subject + "的内容");
        // The content of an ADD_POST answer is parsed as the new thread id; non-numeric content
        // throws NumberFormatException.
        return Integer.parseInt(post(WebParams.ADD_POST, u, map, files));
    }

    private static void reply(User u, int tid, String message) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("tid", "" + tid);
        map.put("message", message);
        // The answer's content is dropped, and null is passed as the file list.
        post(WebParams.REPLY_THREAD, u, map, null);
    }

    /**
     * Each call writes a new 40x30 PNG, all black because a fresh TYPE_INT_RGB image holds zeros,
     * and returns its path for upload or for a picked Uri.
     */
    private static String picture() throws Exception {
        File file = File.createTempFile("pic", ".png");
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }

    /**
     * Keeps only items of the given type, in adapter order, so a list that mixes headers, modules
     * and posts can be checked per kind. A missing adapter gives an empty list, which lets
     * idleUntil poll before the adapter is set.
     */
    private static <T> List<T> items(ListView list, Class<T> type) {
        List<T> found = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                found.add(type.cast(adapter.getItem(i)));
            }
        }
        return found;
    }

    /**
     * Inflates a fresh row with no convertView, so it reflects the adapter's current data and
     * carries the listeners the adapter binds, but it is not the row on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The forum tab (MainActivity's SocialFragment, see StartTest), hosted alone so that the other
     * tabs' requests do not run alongside.
     */
    private static AdLoadMoreListView forumTab() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SocialFragment.newInstance()).commit();
        // Runs the commit now so the fragment's view exists before the lookup below; a plain
        // commit would leave the fragment unattached at this point.
        host.getSupportFragmentManager().executePendingTransactions();
        return (AdLoadMoreListView) host.findViewById(R.id.social_index);
    }

    private static void scrollToEnd(AdLoadMoreListView list) throws Exception {
        // Selects the last item and waits until layout shows it. The idle scroll state is then
        // delivered by hand, since nothing flings the list in this test.
        list.setSelection(list.getCount() - 1);
        TestServer.idleUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void forumTabShowsTheModulesAndHotPostsAndLoadsMore() throws Exception {
        // Eleven threads are one more than the ten hot posts waited for below, so loading more has
        // something to add.
        for (int i = 0; i < 11; i++) {
            newThread(user, 37, "热帖" + i, null);
        }
        AdLoadMoreListView list = forumTab();
        // Both counts are polled together, so the asserts run only once posts and modules are both
        // in the adapter.
        TestServer.idleUntil(() -> items(list, IndexSocialPost.class).size() == 10
                && items(list, SocialModule.class).size() == 3);
        assertTrue(items(list, String.class).contains("推荐圈子"));
        // The last thread made, 热帖10, must come first.
        assertEquals("热帖10", items(list, IndexSocialPost.class).get(0).getSubject());

        scrollToEnd(list);
        TestServer.idleUntil(() -> items(list, IndexSocialPost.class).size() > 10);
        // Set.add returns false on a repeat, so a tid listed on both pages fails the test.
        Set<String> tids = new HashSet<>();
        for (IndexSocialPost p : items(list, IndexSocialPost.class)) {
            assertTrue("a post shown twice", tids.add(p.getTid()));
        }
    }

    @Test
    public void joiningAndLeavingAModuleChangesMyModules() throws Exception {
        newThread(user, 36, "试管经验", null);
        Activity recommend = Robolectric.buildActivity(SocialRecommendModuleActivity.class).setup().get();
        ListView modules = (ListView) recommend.findViewById(R.id.module_lv);
        TestServer.idleUntil(() -> items(modules, SocialModule.class).size() == 3);
        int at = 0;
        // Searches the three modules for fid 36; if it is absent, get throws
        // IndexOutOfBoundsException and ends the test.
        while (items(modules, SocialModule.class).get(at).getFid() != 36) {
            at++;
        }
        row(modules, at).findViewById(R.id.social_module_join_bt).performClick();
        // at is reassigned in the loop, so the lambda needs this final copy.
        final int position = at;
        // Polls the model's flag, then re-inflates the row to read the button text bound from it.
        TestServer.idleUntil(() -> items(modules, SocialModule.class).get(position).isjoined());
        assertEquals("已加入", ((TextView) row(modules, at).findViewById(R.id.social_module_join_bt)).getText().toString());

        row(modules, at).findViewById(R.id.social_module_ll).performClick();
        // Takes the intent the click started, so the module screen opens with the extras the app
        // itself supplied.
        Intent open = shadowOf(recommend).getNextStartedActivity();
        Activity child = Robolectric.buildActivity(SocialChildActivity.class, open).setup().get();
        ListView posts = (ListView) child.findViewById(R.id.social_child_lv);
        TestServer.idleUntil(() -> !items(posts, IndexSocialPost.class).isEmpty());
        assertEquals("试管经验", items(posts, IndexSocialPost.class).get(0).getSubject());
        // Row 0 of the module screen is its header; its button reads 退出 because the user joined
        // this module above.
        Button exit = (Button) row(posts, 0).findViewById(R.id.social_child_header_join);
        assertEquals("退出", exit.getText().toString());
        exit.performClick();
        // The module shown in the header is the first SocialModule item; leaving clears its joined
        // flag.
        TestServer.idleUntil(() -> !items(posts, SocialModule.class).get(0).isjoined());

        AdLoadMoreListView index = forumTab();
        TestServer.idleUntil(() -> items(index, SocialModule.class).size() == 3);
        assertFalse(items(index, String.class).contains("我的圈子"));
    }
    @Test
    public void postDetailShowsRepliesAndPicturesTakesAReplyAndCountsLikes() throws Exception {
        // The thread carries one picture, which the detail screen must list in the opening post.
        int tid = newThread(user, 2, "好孕来了", Collections.singletonList(picture()));
        // The reply comes from a second fresh account, and a third one then signs in, so the
        // viewer is neither author.
        reply(login("回帖人"), tid, "恭喜恭喜");
        login("看帖人");
        Intent open = new Intent().putExtra("tid", tid);
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, open).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.post_detail_reply_list);
        // Two Reply items are expected: the opening post at index 0 and the reply at index 1.
        TestServer.idleUntil(() -> items(list, Reply.class).size() == 2);
        assertEquals("恭喜恭喜", items(list, Reply.class).get(1).getMessage());

        View thread = row(list, 0);
        assertEquals("好孕来了", ((TextView) thread.findViewById(R.id.post_detail_thread_subject)).getText().toString());
        ViewGroup pictures = (ViewGroup) thread.findViewById(R.id.post_detail_thread_image_ll);
        assertEquals(1, pictures.getChildCount());
        // Clicking the picture must start ShowImageActivity with the url of the opening post's
        // first attachment.
        pictures.getChildAt(0).findViewById(R.id.add_image).performClick();
        Intent show = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(items(list, Reply.class).get(0).getAttachments().get(0).getUrl(), show.getStringExtra("url"));
        Activity shown = Robolectric.buildActivity(ShowImageActivity.class, show).setup().get();
        shown.findViewById(R.id.show_image_layout).performClick();
        // One click on the viewer's layout finishes it.
        assertTrue(shown.isFinishing());

        // reply_content also names the text view in reply rows, so the lookup is scoped to the
        // send button's parent bar.
        View bar = (View) detail.findViewById(R.id.reply_send).getParent();
        ((EditText) bar.findViewById(R.id.reply_content)).setText("我也来沾沾好孕");
        detail.findViewById(R.id.reply_send).performClick();
        // The sent reply becomes the third Reply, after the opening post and the earlier reply.
        TestServer.idleUntil(() -> items(list, Reply.class).size() == 3);
        assertEquals("我也来沾沾好孕", items(list, Reply.class).get(2).getMessage());
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());

        // The like control toggles: one click makes the label 1, the next makes it 0, each read
        // from a freshly inflated row.
        row(list, 0).findViewById(R.id.post_detail_thread_like).performClick();
        TestServer.idleUntil(() -> "1".equals(likes(list)));
        row(list, 0).findViewById(R.id.post_detail_thread_like).performClick();
        TestServer.idleUntil(() -> "0".equals(likes(list)));
    }

    @Test
    public void aReplyWithAnUnclosedQuoteIsShownAsText() throws Exception {
        int tid = newThread(user, 2, "引用没写完", null);
        // The message opens a quote tag and never closes it.
        reply(login("回帖人"), tid, "[quote]只有开头的引用");
        Intent open = new Intent().putExtra("tid", tid);
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, open).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.post_detail_reply_list);
        TestServer.idleUntil(() -> items(list, Reply.class).size() == 2);
        View reply = row(list, 1);
        // The quote view stays hidden and the text is shown with the tag removed; trim drops
        // surrounding whitespace before comparing.
        assertEquals(View.GONE, reply.findViewById(R.id.reply_quote).getVisibility());
        assertEquals("只有开头的引用", ((TextView) reply.findViewById(R.id.reply_content)).getText().toString().trim());
    }

    /**
     * Reads the like count label from a freshly inflated thread row, so each poll sees the
     * adapter's latest count.
     */
    private static String likes(ListView list) {
        return ((TextView) row(list, 0).findViewById(R.id.post_detail_thread_like)).getText().toString();
    }

    @Test
    public void likingTwiceCountsOnceAndUnlikingUnlikedIsRefused() throws Exception {
        int tid = newThread(user, 2, "点赞规则", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // SocialAction is driven directly with a bare activity, so the server's like rules are
        // checked without the detail screen.
        SocialAction action = new SocialAction(activity);
        List<Integer> counts = new ArrayList<>();
        // Adds one entry per callback, the count on success and -1 on failure, so the order of
        // outcomes can be compared at the end.
        RequestListener<Integer> listener = new RequestListener<Integer>() {
            @Override
            public void onSuccess(Integer entity) {
                counts.add(entity);
            }

            @Override
            public void onFail() {
                counts.add(-1);
            }
        };
        action.likePost("" + tid, listener);
        TestServer.idleUntil(() -> counts.size() == 1);
        action.likePost("" + tid, listener);
        TestServer.idleUntil(() -> counts.size() == 2);
        assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());
        action.unlikePost("" + tid, listener);
        TestServer.idleUntil(() -> counts.size() == 3);
        action.unlikePost("" + tid, listener);
        TestServer.idleUntil(() -> counts.size() == 4);
        assertEquals("你还没有赞过", ShadowToast.getTextOfLatestToast());
        // First like gives 1, the second is refused, the unlike gives 0, and the second unlike is
        // refused.
        assertEquals(java.util.Arrays.asList(1, -1, 0, -1), counts);
    }

    /** The module fid as its screen lists it (SocialChildActivity, opened with the module). */
    private static ListView moduleScreen(int fid) throws Exception {
        Activity recommend = Robolectric.buildActivity(SocialRecommendModuleActivity.class).setup().get();
        ListView modules = (ListView) recommend.findViewById(R.id.module_lv);
        TestServer.idleUntil(() -> items(modules, SocialModule.class).size() == 3);
        for (SocialModule m : items(modules, SocialModule.class)) {
            if (m.getFid() == fid) {
                // The module object is passed under the extra module, as the screen reads it when
                // opened this way.
                Intent open = new Intent().putExtra("module", m);
                Activity child = Robolectric.buildActivity(SocialChildActivity.class, open).setup().get();
                ListView posts = (ListView) child.findViewById(R.id.social_child_lv);
                // Returns once the header module is in the adapter.
                TestServer.idleUntil(() -> !items(posts, SocialModule.class).isEmpty());
                return posts;
            }
        }
        // Reached when none of the three listed modules has the fid.
        throw new AssertionError("no module " + fid);
    }

    @Test
    public void publishedPostWithAPictureShowsInItsModule() throws Exception {
        Intent open = new Intent().putExtra("fid", 36);
        PublishPostActivity publish = Robolectric.buildActivity(PublishPostActivity.class, open).setup().get();
        ((EditText) publish.findViewById(R.id.publish_post_title)).setText("第一次试管");
        ((EditText) publish.findViewById(R.id.publish_post_content)).setText("移植后第十天，记录一下");
        // The image button shows a chooser dialog; its gallery option starts a pick intent, and
        // receiveResult answers it with the Uri of a new PNG.
        publish.findViewById(R.id.publish_post_image).performClick();
        TextView gallery = (TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_sel_from_gallery);
        gallery.performClick();
        Intent pick = shadowOf(publish).getNextStartedActivity();
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture()))));
        publish.findViewById(R.id.publish_post_add).performClick();
        // The newest dialog after the click is taken as the sending dialog; its closing marks the
        // upload as finished.
        android.app.Dialog sending = ShadowDialog.getLatestDialog();
        TestServer.idleUntil(() -> !sending.isShowing());

        ListView posts = moduleScreen(36);
        // If the subject appears more than once, the last match is kept.
        IndexSocialPost post = null;
        for (IndexSocialPost p : items(posts, IndexSocialPost.class)) {
            if (p.getSubject().equals("第一次试管")) {
                post = p;
            }
        }
        assertNotNull(post);
        assertEquals("移植后第十天，记录一下", post.getMessage());
        assertEquals(1, post.getAttachments().size());
    }
    @Test
    public void aPictureReplacingTheFourthOneIsUploadedInsteadOfIt() throws Exception {
        PublishPostActivity publish = Robolectric.buildActivity(PublishPostActivity.class,
                new Intent().putExtra("fid", 36)).setup().get();
        ((EditText) publish.findViewById(R.id.publish_post_title)).setText("五张图");
        ((EditText) publish.findViewById(R.id.publish_post_content)).setText("第四张换了一张");
        ViewGroup slots = (ViewGroup) publish.findViewById(R.id.publist_post_image_container);
        for (int i = 0; i < 5; i++) {
            // The first pick clicks the container's last child itself, later ones the add_image
            // inside the newest last child. Five pictures are picked in all.
            View last = slots.getChildAt(slots.getChildCount() - 1);
            (i == 0 ? last : last.findViewById(R.id.add_image)).performClick();
            ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_sel_from_gallery).performClick();
            Intent pick = shadowOf(publish).getNextStartedActivity();
            shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture()))));
        }
        publish.findViewById(R.id.publish_post_add).performClick();
        android.app.Dialog sending = ShadowDialog.getLatestDialog();
        TestServer.idleUntil(() -> !sending.isShowing());

        for (IndexSocialPost p : items(moduleScreen(36), IndexSocialPost.class)) {
            if (p.getSubject().equals("五张图")) {
                // Five picks still yield four attachments on the listed post.
                assertEquals(4, p.getAttachments().size());
                return;
            }
        }
        throw new AssertionError("post not listed");
    }

    @Test
    public void emptyTitleOrTextPublishesNothing() throws Exception {
        PublishPostActivity publish = Robolectric.buildActivity(PublishPostActivity.class,
                new Intent().putExtra("fid", 2)).setup().get();
        // Three attempts: nothing filled, title only, then content only.
        publish.findViewById(R.id.publish_post_add).performClick();
        ((EditText) publish.findViewById(R.id.publish_post_title)).setText("只有标题");
        publish.findViewById(R.id.publish_post_add).performClick();
        ((EditText) publish.findViewById(R.id.publish_post_title)).setText("");
        ((EditText) publish.findViewById(R.id.publish_post_content)).setText("只有内容");
        publish.findViewById(R.id.publish_post_add).performClick();
        // No dialog was ever shown, so no send began, and the screen stays open.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(publish.isFinishing());
    }

    @Test
    public void personPageShowsProfilePostsAndReplies() throws Exception {
        // The other author's thread is made first; the next login then switches to the page owner.
        int other = newThread(login("楼主"), 37, "别人的帖子", null);
        login("小圈主页");
        // The page owner is read back from AppContext, the signed-in user, rather than from
        // login's return value.
        User me = AppContext.getInstance().getUser_2();
        newThread(me, 37, "我的帖子", null);
        reply(me, other, "我的回复");
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class,
                new Intent().putExtra("discuzzid", me.getDiscuzuid())).setup().get();
        ListView list = (ListView) person.findViewById(R.id.person_page_listview);
        // Waits for the single own post and a reply count of (1); both load separately, so both
        // are polled.
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 1
                && "(1)".equals(((TextView) person.findViewById(R.id.person_page_my_reply_count)).getText().toString()));
        assertEquals("小圈主页", ((TextView) person.findViewById(R.id.person_page_username)).getText().toString());
        assertEquals("(1)", ((TextView) person.findViewById(R.id.person_page_my_post_count)).getText().toString());
        assertEquals("我的帖子", ((MyPost) list.getAdapter().getItem(0)).getSubject());

        // The reply tab is clicked again on every poll, until the adapter holds one item that is
        // not the own post.
        TestServer.idleUntil(() -> {
            person.findViewById(R.id.person_page_my_reply).performClick();
            return list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0) != null
                    && !"我的帖子".equals(((MyPost) list.getAdapter().getItem(0)).getSubject());
        });
        MyPost replied = (MyPost) list.getAdapter().getItem(0);
        assertEquals("别人的帖子", replied.getSubject());
        // On the replies tab the subject is the thread replied to and the message is the reply's
        // text.
        assertEquals("我的回复", replied.getMessage());
    }
}
