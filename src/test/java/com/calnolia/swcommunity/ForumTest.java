/*
 * Drives the forum screens end to end under Robolectric: a Host logs in as the seeded user
 * 13800000001, opens the forum and taps, types and waits as a user would. Each test then checks
 * what the lists show and what the backend store recorded. Topic and reply likes are read straight
 * from the store's "likes" records, and Host.overTls confirms that every endpoint used was reached
 * only over HTTPS. Every test starts with openForum and a tab choice, because the topic list
 * exists only after a forum tab has loaded.
 */
package com.calnolia.swcommunity;

import static com.calnolia.swcommunity.CommunityTest.pickPhotos;
import static com.calnolia.swcommunity.CommunityTest.row;
import static com.calnolia.swcommunity.CommunityTest.tapRow;
import static com.calnolia.swcommunity.CommunityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolia.swcommunity.activity.CreateNewTopicActivity;
import com.calnolia.swcommunity.activity.PhotoPreviewActivity;
import com.calnolia.swcommunity.activity.ReplyActivity;
import com.calnolia.swcommunity.activity.TheoryDetailsActivity;
import com.calnolia.swcommunity.activity.TheoryGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a new Host. Its constructor
     * clears BackendServer.SERVED, which means overTls only sees the requests of the current test.
     */
    private final Host host = new Host();
    private static final int TOPICS = R.id.theory_group_list_listView, REPLIES = R.id.theory_details_listview;

    /**
     * The login lands on MainActivity. The tap on the home page's forum entry then opens
     * TheoryGroupActivity, and waitFor polls for it for up to 15 seconds.
     */
    private void openForum() {
        host.login("13800000001", "123456");
        host.tap(R.id.home_page_theory_text);
        host.waitFor(TheoryGroupActivity.class);
    }

    /** Taps the forum's tab and waits for its topics. */
    private void tab(String name) {
        ViewGroup tabs = (ViewGroup) host.view(R.id.theory_group_linear);
        // The tab labels are only there once the forum list has arrived, so this polls until a
        // TextView with that text exists before tapping it.
        host.waitFor("tab " + name, () -> CommunityTest.find(tabs, TextView.class, name) != null);
        CommunityTest.reloading(host, (ListView) host.view(TOPICS), () -> CommunityTest.find(tabs, TextView.class, name).performClick());
    }

    /**
     * Reads which resource the heart icon was inflated from through Robolectric's drawable shadow.
     * R.mipmap.zan means not liked by this user and R.mipmap.select_zan means liked.
     */
    private static int heart(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> likes(long id) {
        // Takes the first "likes" record whose id matches. When there is no record the result is
        // an empty list, so contains() is false and equals(List.of()) is true. The user ids come
        // back as Long values, which is why callers compare with 1L, not 1.
        Map<String, Object> l = BackendServer.store().first("likes", "id", id);
        return l == null ? List.of() : (List<Object>) l.get("userIds");
    }

    @Test
    public void forumsAsTabsWithTheirTopics() {
        openForum();
        tab("邻里闲聊");
        // The tabs appear in the order the server lists the forums, and only three forums exist.
        assertEquals("邻里闲聊|二手闲置|社区活动|", texts(host.view(R.id.theory_group_linear)));
        ListView topics = (ListView) host.view(TOPICS);
        assertEquals("李华|2025-05-19 12:00:00|周末一起去西湖骑行\n周六早上8点南门集合，有兴趣的邻居留言。|评论 |2|2|",
                texts(row(host, topics, "周末一起去西湖骑行")));
        // Position 0 shows that the locker topic is listed before the cycling topic.
        assertEquals(0, topics.getPositionForView(row(host, topics, "小区南门的快递柜满了")));
        tab("二手闲置");
        row(host, topics, "出一辆儿童自行车");
        assertFalse(texts(topics).contains("周末一起去西湖骑行"));
        tab("社区活动");
        // A forum with no topics shows the prompt layout and leaves the list without rows.
        assertEquals(View.VISIBLE, host.view(R.id.theory_group_list_prompt_layout).getVisibility());
        assertEquals(0, topics.getChildCount());
        assertTrue(Host.overTls("/app/forum/retrieveForumList") && Host.overTls("/app/forum/retrieveTopicList"));
    }

    @Test
    public void likeAndUnlikeATopicAndAReply() {
        openForum();
        tab("邻里闲聊");
        View topic = row(host, TOPICS, "小区南门的快递柜满了");
        // The seed gives topic 2 one like, from user 2, so the count starts at 1 with the plain
        // heart.
        assertEquals("1", ((TextView) topic.findViewById(R.id.zan_num)).getText().toString());
        assertEquals(R.mipmap.zan, heart(topic, R.id.zan_img));
        // The count and the icon are asserted right after the click, with no settle, so the row
        // must update locally before the server answers.
        topic.findViewById(R.id.zan_layout).performClick();
        assertEquals("2", ((TextView) topic.findViewById(R.id.zan_num)).getText().toString());
        assertEquals(R.mipmap.select_zan, heart(topic, R.id.zan_img));
        host.waitFor("the topic's like kept", () -> likes(2).contains(1L));
        // Choosing the same tab again reloads the topics from the server, which shows that the
        // like was persisted and is read back as this user's.
        tab("邻里闲聊");
        topic = row(host, TOPICS, "小区南门的快递柜满了");
        assertEquals("2", ((TextView) topic.findViewById(R.id.zan_num)).getText().toString());
        assertEquals(R.mipmap.select_zan, heart(topic, R.id.zan_img));
        topic.findViewById(R.id.zan_layout).performClick();
        assertEquals("1", ((TextView) topic.findViewById(R.id.zan_num)).getText().toString());
        assertEquals(R.mipmap.zan, heart(topic, R.id.zan_img));
        // After the unlike, only the seeded like of user 2 is left.
        host.waitFor("the topic's like removed", () -> likes(2).equals(List.of(2L)));

        // The comment button is clicked directly, not through Host.tap, so settle is needed to
        // start the activity the click requested.
        row(host, TOPICS, "周末一起去西湖骑行").findViewById(R.id.comment_layout).performClick();
        host.settle();
        host.waitFor(TheoryDetailsActivity.class);
        View reply = row(host, REPLIES, "算我一个！");
        reply.findViewById(R.id.theory_details_item_zan_img).performClick();
        assertEquals("2", ((TextView) reply.findViewById(R.id.theory_details_item_zan_num)).getText().toString());
        assertEquals(R.mipmap.select_zan, heart(reply, R.id.theory_details_item_zan_img));
        host.waitFor("the reply's like kept", () -> likes(4).contains(1L));
        reply.findViewById(R.id.theory_details_item_zan_img).performClick();
        assertEquals("1", ((TextView) reply.findViewById(R.id.theory_details_item_zan_num)).getText().toString());
        assertEquals(R.mipmap.zan, heart(reply, R.id.theory_details_item_zan_img));
        host.waitFor("the reply's like removed", () -> likes(4).equals(List.of(2L)));
        // Liking and unliking reply 4 must leave record 1 as users 1 and 3.
        assertEquals("the topic keeps its own likes", List.of(1L, 3L), likes(1));
        assertTrue(Host.overTls("/app/forum/addTopicLikes") && Host.overTls("/app/forum/removeTopicLikes"));
    }

    @Test
    public void aTopicsReplies() {
        openForum();
        tab("邻里闲聊");
        tapRow(host, TOPICS, "周末一起去西湖骑行");
        host.waitFor(TheoryDetailsActivity.class);
        ListView replies = (ListView) host.view(REPLIES);
        assertEquals("张明|2025-05-19 13:00:00|1|算我一个！|", texts(row(host, replies, "算我一个！")));
        View withPhoto = row(host, replies, "上次骑行的照片。");
        // The reply with a photo sits at position 1, right after the first reply.
        assertEquals(1, replies.getPositionForView(withPhoto));
        assertEquals("王芳|2025-05-19 14:20:00|0|上次骑行的照片。|", texts(withPhoto));
        GridView photos = withPhoto.findViewById(R.id.theory_details_grid_view);
        // The grid's adapter holds the full server URL of the reply's picture, built from its
        // stored path.
        assertEquals("http://www.community-server.example/imageRepository/reply-5.jpg", photos.getAdapter().getItem(0));
        assertTrue(Host.overTls("/app/forum/retrieveTopicReplyList"));
    }

    @Test
    public void newTopicWithAPhoto() throws Exception {
        openForum();
        tab("二手闲置");
        host.tap(R.id.theory_group_list_new_btn);
        host.waitFor(CreateNewTopicActivity.class);
        host.tap(R.id.create_topic_submit_btn);
        // With both fields empty, only the title message is shown, so the title is checked before
        // the content.
        assertEquals("标题不能为空", Host.toast());
        host.type(R.id.create_topic_title_edit, "转让婴儿推车");
        host.tap(R.id.create_topic_submit_btn);
        assertEquals("内容不能为空", Host.toast());
        host.type(R.id.create_topic_content_edit, "八成新，50元。");
        pickPhotos(host, (RecyclerView) host.view(R.id.create_topic_photo_recycler), "t1.png");
        host.tap(R.id.create_topic_submit_btn);
        host.waitFor(TheoryGroupActivity.class);
        assertEquals("发帖成功！", Host.toast());
        View topic = row(host, TOPICS, "转让婴儿推车");
        // The new topic is listed under the logged-in user's name.
        assertTrue(texts(topic).startsWith("张明|"));
        assertEquals(1, ((GridView) topic.findViewById(R.id.theory_first_grid_view)).getAdapter().getCount());
        Map<String, Object> saved = BackendServer.store().first("topics", "title", "转让婴儿推车");
        // The topic is saved under forum 2, the tab that was open when the new-topic screen was
        // started.
        assertEquals(2L, ((Number) saved.get("forumId")).longValue());
        assertTrue(Host.overTls("/app/forum/saveTopic"));
    }

    @Test
    public void replyWithAPhoto() throws Exception {
        openForum();
        tab("二手闲置");
        tapRow(host, TOPICS, "出一辆儿童自行车");
        host.waitFor(TheoryDetailsActivity.class);
        // Waits for the existing reply to load before leaving, so the list is filled when the
        // screen comes back.
        row(host, REPLIES, "还在吗？想要。");
        host.tap(R.id.theory_details_new_btn);
        host.waitFor(ReplyActivity.class);
        host.tap(R.id.reply_submit_btn);
        assertEquals("回复内容不能为空", Host.toast());
        host.type(R.id.reply_content_edit, "车还在，周末可看。");
        pickPhotos(host, (RecyclerView) host.view(R.id.reply_photo_recycler), "p1.png");
        host.tap(R.id.reply_submit_btn);
        host.waitFor(TheoryDetailsActivity.class);
        assertEquals("回复成功！", Host.toast());
        View reply = row(host, REPLIES, "车还在，周末可看。");
        // The new reply is listed after the existing one, at position 1.
        assertEquals(1, ((ListView) host.view(REPLIES)).getPositionForView(reply));
        assertEquals(View.VISIBLE, reply.findViewById(R.id.theory_details_grid_view).getVisibility());
        assertTrue(Host.overTls("/app/forum/saveTopicReply"));
    }

    @Test
    public void aPostsPicturesFullScreen() {
        openForum();
        tab("邻里闲聊");
        GridView pictures = row(host, TOPICS, "周末一起去西湖骑行").findViewById(R.id.theory_first_grid_view);
        // Clicks the second picture (position 1). performItemClick bypasses Host.tap, so the next
        // line settles by hand.
        pictures.performItemClick(pictures.getChildAt(1), 1, 1);
        host.settle();
        PhotoPreviewActivity preview = host.waitFor(PhotoPreviewActivity.class);
        // The preview receives both of the topic's picture paths, each quoted and separated by a
        // comma, no matter which picture was tapped.
        assertEquals("\"/imageRepository/topic-1-a.jpg\",\"/imageRepository/topic-1-b.jpg\"", preview.getIntent().getStringExtra("IV_URL"));
        // The counter starts at the tapped picture, 2 of 2. "Next" from the last picture then
        // wraps to 1.
        assertEquals("2/2", host.text(R.id.photo_preview_num_text));
        host.tap(R.id.photo_preview_next_btn);
        assertEquals("1/2", host.text(R.id.photo_preview_num_text));
        host.tap(R.id.photo_preview_close_btn);
        host.waitFor(TheoryGroupActivity.class);
    }
}
