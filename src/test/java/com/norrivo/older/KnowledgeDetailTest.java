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
        TestServer.get();
    }

    @Test
    public void listsTheBooksArticles() throws Exception {
        TestServer.get().writeKnowledgeArticle(71, "什么是排卵期", "排卵期一般在下次月经前14天左右。", "/img/71-1.png");
        TestServer.get().writeKnowledgeArticle(71, "如何测基础体温", "每天早晨醒来后测量。", "/img/71-2.png");
        TestServer.get().writeKnowledgeArticle(72, "别的书", "不应出现", "/img/72-1.png");

        Intent intent = new Intent().putExtra(KnowledgeDetailActivity.DIRECTORY_ID, 71).putExtra(KnowledgeDetailActivity.TITLE, "备孕知识");
        KnowledgeDetailActivity a = Robolectric.buildActivity(KnowledgeDetailActivity.class, intent).setup().get();
        ListView list = (ListView) a.findViewById(R.id.simple_listview);
        TestServer.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, new FrameLayout(a));
        assertEquals("如何测基础体温", ((TextView) row.findViewById(R.id.knowledge_detail_title)).getText().toString());
        assertEquals("每天早晨醒来后测量。", ((TextView) row.findViewById(R.id.knowledge_detail_content)).getText().toString());
        assertEquals("备孕知识", a.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void eachArticleShowsItsOwnPictureWhenTwoShareAFileName() throws Exception {
        TestServer.get().writeKnowledgeArticle(73, "叶酸怎么补", "每天0.4毫克。", "/files/k101.png");
        TestServer.get().writeKnowledgeArticle(73, "排卵试纸怎么看", "两条线一样深为强阳。", "/files/older/k101.png");
        Intent intent = new Intent().putExtra(KnowledgeDetailActivity.DIRECTORY_ID, 73).putExtra(KnowledgeDetailActivity.TITLE, "备孕知识");
        KnowledgeDetailActivity a = Robolectric.buildActivity(KnowledgeDetailActivity.class, intent).setup().get();
        ListView list = (ListView) a.findViewById(R.id.simple_listview);
        TestServer.idleUntil(() -> list.getAdapter() != null);
        ImageView first = list.getAdapter().getView(0, null, new FrameLayout(a)).findViewById(R.id.knowledge_detail_image);
        TestServer.idleUntil(() -> first.getDrawable() instanceof BitmapDrawable);
        ImageView second = list.getAdapter().getView(1, null, new FrameLayout(a)).findViewById(R.id.knowledge_detail_image);
        TestServer.idleUntil(() -> second.getDrawable() instanceof BitmapDrawable);
        assertEquals(96, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
        assertEquals(320, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
    }
}
