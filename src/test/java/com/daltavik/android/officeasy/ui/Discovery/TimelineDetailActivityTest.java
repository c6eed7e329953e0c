package com.daltavik.android.officeasy.ui.Discovery;

import static com.daltavik.android.officeasy.ui.Discovery.Timelines.CHEN;
import static com.daltavik.android.officeasy.ui.Discovery.Timelines.LIN;
import static com.daltavik.android.officeasy.ui.Discovery.Timelines.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimelineDetailActivityTest {

    private StandInServer server;
    /**
     * This is the token of the user open signed in as; seen sends it so the server answers from
     * that user's side.
     */
    private String token;
    private TimelineDetailActivity activity;
    private RecyclerView comments;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the post as the app does, with the signed-in user's view of it, and waits for the server copy. */
    private void open(String phone, String statusId) {
        token = Timelines.signIn(server, phone);
        activity = Timelines.detail(server, token, statusId);
        comments = activity.findViewById(R.id.oe_time_line_comment_rv);
        JsonObject post = seen(statusId);
        // By Java precedence this reads as: the comment count equals the size of Contents, and the
        // likers bar is non-empty exactly when Likes is non-empty. So a post with no likes waits
        // for an empty bar.
        StandIn.await(() -> comments.getAdapter().getItemCount() == post.getAsJsonArray("Contents").size()
                && ((RecyclerView) activity.findViewById(R.id.header_rv)).getAdapter().getItemCount() > 0
                == post.getAsJsonArray("Likes").size() > 0);
    }

    /**
     * Fetches the post straight from the server as the signed-in user, apart from the screen.
     */
    private JsonObject seen(String statusId) {
        return call(server, "GET", "api/Status/" + statusId, token, null).getAsJsonObject();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the reply-th child of the replies container in the given comment's row. getChildAt
     * gives null past the last child, and repliesToAReply waits on that.
     */
    private TextView reply(int comment, int reply) {
        return (TextView) ((android.view.ViewGroup) comments.findViewHolderForAdapterPosition(comment).itemView
                .findViewById(R.id.comment_replys_ll)).getChildAt(reply);
    }

    /**
     * Fills the input and then presses send; an empty string exercises the refusal.
     */
    private void send(String comment) {
        ((EditText) activity.findViewById(R.id.oe_time_line_comment_et)).setText(comment);
        activity.findViewById(R.id.send_comment_btn).performClick();
    }

    private void chooseInMenu(int item) {
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.menu_listview);
        // The item's position is passed as its id as well.
        menu.performItemClick(null, item, item);
    }

    /** The post with its comment thread and likers. */
    @Test
    public void showsPostWithItsThreadAndLikers() {
        open(LIN, "st000001");
        assertEquals("正文", text(R.id.title_name_tv));
        assertEquals("1", text(R.id.like_num_tv));
        assertEquals("1", text(R.id.comment_num_tv_2));
        assertEquals("可以容纳多少人？", ((TextView) comments.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.comment_content_tv)).getText().toString());
        // A reply line reads as the replier's name, a reply marker, then the target's name and the
        // text.
        assertEquals("林小楼 回复 陈大文：二十人左右，有投影。", reply(0, 0).getText().toString());
    }

    /** Like, then take the like back. */
    @Test
    public void likesAndUnlikes() {
        open(CHEN, "st000003");
        View like = activity.findViewById(R.id.like_cb);
        RecyclerView likers = activity.findViewById(R.id.header_rv);
        // The like button toggles. The first tap must add one liker to the bar, the count and the
        // server's Likes; the second tap takes all three back to zero.
        like.performClick();
        StandIn.await(() -> likers.getAdapter().getItemCount() == 1 && "1".equals(text(R.id.like_num_tv)));
        assertEquals(1, seen("st000003").getAsJsonArray("Likes").size());
        like.performClick();
        StandIn.await(() -> likers.getAdapter().getItemCount() == 0 && "0".equals(text(R.id.like_num_tv)));
        assertEquals(0, seen("st000003").getAsJsonArray("Likes").size());
    }

    /** An empty comment is refused; a comment shows under the post and in the writer's messages. */
    @Test
    public void commentsReachThePostersMessages() {
        open(CHEN, "st000003");
        // An empty comment gets a toast and is not sent.
        send("");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        send("好喝吗");
        StandIn.await(() -> comments.getAdapter().getItemCount() == 1 && "1".equals(text(R.id.comment_num_tv_2)));
        // A fresh token for the post's author reads that user's messages, apart from the screen's
        // session. The assertions take the first entry of StatusMessages as the new comment.
        String lin = Timelines.token(server, LIN);
        JsonObject message = call(server, "GET", "api/Message/LastestStatusMessages", lin, null).getAsJsonObject()
                .getAsJsonArray("StatusMessages").get(0).getAsJsonObject();
        assertEquals("好喝吗", message.get("Content").getAsString());
        assertEquals("陈大文", message.getAsJsonObject("User").get("NickName").getAsString());
    }

    /** A tap on someone's reply answers that person, in the thread and in their messages, though they share my name. */
    @Test
    public void repliesToAReply() {
        // Gives the commenting user the same nickname as the replier. The hint and the reply line
        // must then follow the tapped reply's user, and the message must still reach that user.
        server.accounts.byPhone(CHEN).addProperty("NickName", "林小楼");
        open(CHEN, "st000001");
        reply(0, 0).performClick();
        assertEquals("回复：林小楼", ((EditText) activity.findViewById(R.id.oe_time_line_comment_et)).getHint().toString());
        send("好的，谢谢");
        StandIn.await(() -> reply(0, 1) != null);
        assertEquals("林小楼 回复 林小楼：好的，谢谢", reply(0, 1).getText().toString());
        assertEquals("好的，谢谢", call(server, "GET", "api/Message/LastestStatusMessages", Timelines.token(server, LIN), null)
                .getAsJsonObject().getAsJsonArray("StatusMessages").get(0).getAsJsonObject().get("Content").getAsString());
    }

    /** My own comment's menu deletes it with its replies; someone else's only copies. */
    @Test
    public void deletesMyCommentAndCopiesOthers() {
        open(LIN, "st000001");
        // For someone else's comment, menu item 0 copies its text, and the menu holds only that
        // one item.
        comments.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        chooseInMenu(0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("可以容纳多少人？", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menu_listview)).getCount());

        // Reopens the screen as the comment's author, whose menu has delete at position 1.
        // Deleting must empty the thread both on the screen and on the server.
        activity.finish();
        open(CHEN, "st000001");
        comments.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        chooseInMenu(1);
        StandIn.await(() -> comments.getAdapter().getItemCount() == 0 && "0".equals(text(R.id.comment_num_tv_2)));
        assertEquals(0, seen("st000001").getAsJsonArray("Contents").size());
    }

    /** My own post's menu deletes it and closes the screen. */
    @Test
    public void deletesMyPost() {
        open(LIN, "st000003");
        // The menu button shows a popup whose single item is delete. Clicking it finishes the
        // screen and removes the post from the home timeline.
        activity.findViewById(R.id.menu_btn).performClick();
        TextView menu = Timelines.popupItem();
        assertEquals("删除", menu.getText().toString());
        menu.performClick();
        StandIn.await(activity::isFinishing);
        assertTrue(!call(server, "GET", "api/Status/HomeTimeline?skip=0&take=10", token, null).toString().contains("st000003"));
    }
}
