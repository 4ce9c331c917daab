/*
 * Robolectric tests that build KnowledgeDetailActivity from an intent carrying a book id and a
 * title, let TestServer answer its requests, and check the list rows and the pictures they load.
 * Articles are written to the server before each activity is built, because the activity asks for
 * them when it starts. Each test then polls with TestServer.idleUntil until the adapter or a
 * loaded bitmap appears, and only then asserts.
 */
package com.norrivo.older;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.KnowledgeDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** KnowledgeDetailActivity lists the articles of one knowledge book from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeDetailTest {

    @Before
    public void setUp() throws Exception {
        // Called only so the test server is ready before any test writes to it; the returned
        // instance is not kept.
        TestServer.get();
    }

    @Test
    public void listsTheBooksArticles() throws Exception {
        TestServer.get().writeKnowledgeArticle(71, "什么是排卵期", "排卵期一般在下次月经前14天左右。", "/img/71-1.png");
        TestServer.get().writeKnowledgeArticle(71, "如何测基础体温", "每天早晨醒来后测量。", "/img/71-2.png");
        // An article of book 72 is written so that the count of 2 below shows the list holds book
        // 71's articles and nothing else.
        TestServer.get().writeKnowledgeArticle(72, "别的书", "不应出现", "/img/72-1.png");

        Intent intent = new Intent().putExtra(KnowledgeDetailActivity.DIRECTORY_ID, 71).putExtra(KnowledgeDetailActivity.TITLE, "备孕知识");
        KnowledgeDetailActivity a = Robolectric.buildActivity(KnowledgeDetailActivity.class, intent).setup().get();
        ListView list = (ListView) a.findViewById(R.id.simple_listview);
        // The adapter is set only after the server's answer arrives, so reading the list straight
        // after setup could find no adapter.
        TestServer.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 shows the second article written, so the rows keep the order in which the articles
        // were written.
        View row = list.getAdapter().getView(1, null, new FrameLayout(a));
        assertEquals("如何测基础体温", ((TextView) row.findViewById(R.id.knowledge_detail_title)).getText().toString());
        assertEquals("每天早晨醒来后测量。", ((TextView) row.findViewById(R.id.knowledge_detail_content)).getText().toString());
        assertEquals("备孕知识", a.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void eachArticleShowsItsOwnPictureWhenTwoShareAFileName() throws Exception {
        // Both picture paths end in the same file name, k101.png, but lie in different folders.
        TestServer.get().writeKnowledgeArticle(73, "叶酸怎么补", "每天0.4毫克。", "/files/k101.png");
        // The first book is opened and its picture loaded before the second article exists, so its
        // bitmap is already in memory when the second row asks for a file of the same name.
        ImageView first = picture(73, 0);
        TestServer.get().writeKnowledgeArticle(73, "排卵试纸怎么看", "两条线一样深为强阳。", "/files/older/k101.png");
        ImageView second = picture(73, 1);
        // The two bitmaps differ in width (96 and 320), which holds only if each row loaded the
        // picture at its own path and not one looked up by file name.
        assertEquals(96, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
        assertEquals(320, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
    }

    /** Opens the book and waits for the picture of one of its rows. */
    private static ImageView picture(int book, int row) throws Exception {
        Intent intent = new Intent().putExtra(KnowledgeDetailActivity.DIRECTORY_ID, book).putExtra(KnowledgeDetailActivity.TITLE, "备孕知识");
        ListView list = (ListView) Robolectric.buildActivity(KnowledgeDetailActivity.class, intent).setup().get().findViewById(R.id.simple_listview);
        // getChildAt sees only rows the ListView has laid out, so the wait needs both enough
        // children and a BitmapDrawable in the row; any other drawable keeps it waiting.
        TestServer.idleUntil(() -> list.getChildCount() > row
                && ((ImageView) list.getChildAt(row).findViewById(R.id.knowledge_detail_image)).getDrawable() instanceof BitmapDrawable);
        return (ImageView) list.getChildAt(row).findViewById(R.id.knowledge_detail_image);
    }
}
