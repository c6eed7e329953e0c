/*
 * Shows one timeline post in full: its author, text, photos, like count, like avatars and threaded
 * comments. The viewer can like it, comment, reply, copy or delete their own comments, and delete
 * or report the post. onCreate reads the post summary from the intent and fills the page from it
 * in initPage; calculateLikesAvatar then waits for layout to learn how many 40dp avatars fit in
 * the like bar before getTimelineStatus fetches the full post. Each successful like, unlike or
 * comment calls getTimelineStatus again, which clears and refills the lists shared with the two
 * adapters. mStatusID and mReplyCommentor hold the target of the next comment (the post, a
 * comment, or one user's reply under a comment), and several listeners reset them to the post.
 */
package com.daltavik.android.officeasy.ui.Discovery;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.adapter.OETimelineCommentAdapter;
import com.daltavik.android.officeasy.adapter.OETimelineLikeAdapter;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.Comment;
import com.daltavik.android.officeasy.model.Pictrue;
import com.daltavik.android.officeasy.model.Status;
import com.daltavik.android.officeasy.model.StatusLite;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.model.Users;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.ui.Me.PersonalHomepageActivity;
import com.daltavik.android.officeasy.util.ConvertUtils;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.daltavik.android.officeasy.widget.BGANinePhotoLayout;
import com.daltavik.android.officeasy.widget.CircleImageView;
import com.daltavik.android.officeasy.widget.CollapsibleTextView;
import com.daltavik.android.officeasy.widget.MenuDialog;
import com.daltavik.android.officeasy.widget.MenuPopupWindow;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

/**
 * Implements the nine-photo grid delegate, so a tap on a photo opens the full-screen viewer along
 * with each thumbnail's screen bounds.
 */
public class TimelineDetailActivity extends BaseAppCompatActivity implements BGANinePhotoLayout.Delegate{

    private NestedScrollView nestedScrollView;

    private TextView titleNameTv;
    private ImageButton backBtn;

    private CircleImageView userIconIv;
    private TextView userNameTv;
    private TextView oeTimelineTimeTv;
    private CollapsibleTextView contentTv;

    private BGANinePhotoLayout photosLayout;

    private CheckBox likeCb;

    private TextView likeNumTv;

    private ImageView commentIv;
    private TextView commentNumTv1;
    private TextView commentNumTv2;

    private ImageButton menuBtn;

    private RecyclerView commentRv;
    private OETimelineCommentAdapter mCommentAdapter;
    /**
     * Backing list shared with mCommentAdapter. getTimelineStatus refills it and deleteComment
     * edits it in place, each followed by notifyDataSetChanged.
     */
    private ArrayList<Comment> mCommentList = new ArrayList<>();

    private LinearLayout likesLayout;
    private RecyclerView likeRv;
    private OETimelineLikeAdapter mLikeAdapter;
    /**
     * Avatars shown in the like bar: at most showLikesCount of them, taken from the front of the
     * full like list.
     */
    private ArrayList<User> mLikes = new ArrayList<>();

    private EmojiPopup emojiPopup;
    private ImageView toggleEmojiBtn;
    private EmojiEditText commentEt;
    private Button sendBtn;
    private LinearLayout rootView;

    /**
     * Reused on each photo tap: cleared and refilled with the image URLs of the tapped grid before
     * being passed to PhotoActivity.
     */
    private ArrayList<String> mPhotosPathList = new ArrayList<>();
    /**
     * Labels for the latest menu dialog, rebuilt by each show method, so an item's position
     * decides its action (0 copy, 1 delete).
     */
    private ArrayList<String> menuTextList = new ArrayList<>();
    private MenuDialog mMenuDialog;

    private InputMethodManager imm;

    /**
     * Summary passed in the intent under "TimelineData"; it fills the page before the network load
     * and supplies the post id for every request.
     */
    private StatusLite mStatusLite;
    /**
     * Full post from the server; null until the first getTimelineStatus response arrives.
     */
    private Status mStatus;

    /**
     * Read from the "isComment" extra; when true, the keyboard is raised shortly after the page
     * opens.
     */
    private boolean isComment = false;

    /**
     * Id the next comment is posted against: the post id for a top-level comment, or a comment id
     * when replying.
     */
    private String mStatusID = null;
    /**
     * User id of the reply author being answered inside a thread; null for top-level comments and
     * for direct replies to a comment.
     */
    private String mReplyCommentor = null;

    /**
     * True while the toggle shows the emoji icon, meaning the keyboard is in use; flipped on each
     * toggle tap.
     */
    private boolean isShowingEmojiBtn = true;

    /**
     * Number of like avatars that fit in the like bar, set in calculateLikesAvatar; it stays 0
     * until layout, so no avatars are added before then.
     */
    private int showLikesCount = 0;
    /**
     * Pixel widths measured after layout: the whole bar, the room left for the avatar list once
     * the trailing label is taken out, and one 40dp avatar.
     */
    private int layoutWidth = 0;
    private int recyclerViewWidth = 0;
    private int avatarWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_detail);

        rootView = (LinearLayout) findViewById(R.id.root_view);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        userIconIv = (CircleImageView) findViewById(R.id.user_icon_iv);
        userNameTv = (TextView) findViewById(R.id.user_name_tv);
        oeTimelineTimeTv = (TextView) findViewById(R.id.oe_time_line_time_tv);
        contentTv = (CollapsibleTextView) findViewById(R.id.oe_time_line_content_tv);
        photosLayout = (BGANinePhotoLayout) findViewById(R.id.oe_time_line_photos_layout);
        likeCb = (CheckBox) findViewById(R.id.like_cb);
        likeNumTv = (TextView) findViewById(R.id.like_num_tv);
        commentIv = (ImageView) findViewById(R.id.comment_iv);
        commentNumTv1 = (TextView) findViewById(R.id.comment_num_tv_1);
        commentNumTv2 = (TextView) findViewById(R.id.comment_num_tv_2);
        menuBtn = (ImageButton) findViewById(R.id.menu_btn);
        commentRv = (RecyclerView) findViewById(R.id.oe_time_line_comment_rv);
        likesLayout = (LinearLayout) findViewById(R.id.likes_ll);
        likeRv = (RecyclerView) findViewById(R.id.header_rv);
        commentEt = (EmojiEditText) findViewById(R.id.oe_time_line_comment_et);
        sendBtn = (Button) findViewById(R.id.send_comment_btn);

        titleNameTv.setText("正文");

        // rootView is assigned again here from R.id.rootView; this second view is the one the
        // emoji popup is built on and the one that gets the click listener below.
        rootView = (LinearLayout) findViewById(R.id.rootView);
        // The popup is built against commentEt, so emoji picked from it go into the comment box.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView).build(commentEt);
        toggleEmojiBtn = (ImageView) findViewById(R.id.toggleEmojiBtn);
        toggleEmojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle emojiPopup visibility on click
                emojiPopup.toggle();
                // The icon shows what the next tap switches to: after the emoji panel opens it
                // shows the keyboard icon, and the emoji icon after it closes.
                if(isShowingEmojiBtn){
                    toggleEmojiBtn.setImageResource(R.mipmap.keyboard);
                }else{
                    toggleEmojiBtn.setImageResource(R.mipmap.emoji_haha);
                }
                isShowingEmojiBtn = !isShowingEmojiBtn;
            }
        });
        commentEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text box brings the keyboard back, so the icon is reset to the emoji
                // state to stay in step with the panel.
                isShowingEmojiBtn = true;
                toggleEmojiBtn.setImageResource(R.mipmap.emoji_haha);
            }
        });

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // mStatusLite must be present in the intent; the rest of onCreate dereferences it without
        // a check.
        mStatusLite = (StatusLite) getIntent().getSerializableExtra("TimelineData");
        isComment = getIntent().getBooleanExtra("isComment", false);
        // The next comment starts out targeting the post itself.
        mStatusID = mStatusLite.Id;

        if(isComment){
            // Delayed by 500 ms so the window and the edit text are ready before showSoftInput is
            // asked; the task runs on the Timer's own thread.
            new java.util.Timer().schedule(
                    new java.util.TimerTask() {
                        @Override
                        public void run() {
                            // 显示软键盘
                            imm.showSoftInput(commentEt, 0);
                        }
                    },
                    500
            );
        }

        //初始化页面
        initPage();
        //计算点赞控件头像
        calculateLikesAvatar();

        //NestScrollView滚动监听器
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            // Any scroll hides the keyboard and drops a pending reply target, so the next send
            // goes to the post itself.
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //隐藏软键盘
                imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
                //恢复Hint
                commentEt.setHint("评论");
                //评论第一级评论
                mStatusID = mStatusLite.Id;
                mReplyCommentor = null;
            }
        });

        //如果点击了头像，则跳转到用户信息页
        userIconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(TimelineDetailActivity.this,PersonalHomepageActivity.class);
                // The creator object itself is passed under "User" to the profile page.
                intent1.putExtra("User", mStatusLite.Creator);
                startActivity(intent1);
            }
        });

        //点赞按钮监听器
        likeCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read back from the label, not the model, to give an instant +1 or
                // -1 before the server answers; e.g. "7" becomes "8" when checked. The checkbox
                // has already toggled when onClick runs, so isChecked gives the new state.
                int i = Integer.valueOf(likeNumTv.getText().toString());
                if(likeCb.isChecked()){
                    likeNumTv.setText(String.valueOf(i+1));
                    // On success the post reloads, and the server count replaces this local one.
                    postDoLike(mStatusLite.Id);
                }else{
                    likeNumTv.setText(String.valueOf(i-1));
                    postUnLike(mStatusLite.Id);
                }
            }
        });

        //根布局的监听器，如果点击了非评论控件，则切换为根评论
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background resets the reply target to the post, as scrolling does,
                // but without hiding the keyboard.
                commentEt.setHint("评论");
                mStatusID = mStatusLite.Id;
                mReplyCommentor = null;
            }
        });

        //Menu按钮监听器
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup view is inflated on each tap; its single text item offers delete
                // when the viewer wrote the post and report otherwise.
                View view = LayoutInflater.from(TimelineDetailActivity.this).inflate(R.layout.menu_pop_window,null,false);
                PopupWindow popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView menuTv = (TextView) view.findViewById(R.id.menu_tv);
                // Compares the creator's id with the signed-in user returned by getUserMe.
                if(mStatusLite.Creator.Id.equals(getUserMe().Id)){
                    menuTv.setText("删除");
                    new MenuPopupWindow(TimelineDetailActivity.this,view,popupWindow,v, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteStatus(mStatusLite.Id);
                            popupWindow.dismiss();
                        }
                    });
                }else{
                    menuTv.setText("举报");
                    new MenuPopupWindow(TimelineDetailActivity.this,view,popupWindow,v, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            postReportStatus(mStatusLite.Id);
                            popupWindow.dismiss();
                        }
                    });
                }
            }
        });

        //发送评论按钮监听器
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = commentEt.getText().toString();
                // Empty text is refused with a toast. Otherwise the text goes to the current
                // target, so whichever post, comment or thread reply was selected last receives
                // it.
                if(TextUtils.isEmpty(content)){
                    ToastUtils.ToastLongBottomCenter(TimelineDetailActivity.this, "评论内容不能为空");
                }else{
                    postComment(mStatusID, content, mReplyCommentor);
                }
            }
        });

        //返回按钮监听器
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //记录查看详情事件
        HashMap<String, String> map = new HashMap<String, String>();
        // Analytics event named "discovery" carrying the operation and the post id; like, comment,
        // delete and report send the same shape.
        map.put("operation", "detail");
        map.put("id", mStatusID);
        MobclickAgent.onEvent(this, "discovery", map);

    }

    /**
     * Fills the page from the intent summary and wires both lists to their adapters. It sends no
     * request, so counts and lists keep the summary values until getTimelineStatus answers.
     */
    private void initPage(){
        //头像
        if(mStatusLite.Creator.Avatar != null){
            // The avatar URL goes through QiniuUtil.QiniuPhotoSize with 0, 200, 200 before
            // loading; without an avatar, the bundled default image is shown.
            Glide.with(TimelineDetailActivity.this).load(QiniuUtil.QiniuPhotoSize(mStatusLite.Creator.Avatar.ImageURL, 0,200,200)).into(userIconIv);
        }else{
            userIconIv.setImageResource(R.mipmap.user_avatar);
        }

        //图片
        if(mStatusLite.Photos != null && mStatusLite.Photos.size() > 0){
            // The grid is shown only when there is at least one photo; a null or empty list hides
            // it.
            photosLayout.setVisibility(View.VISIBLE);
            photosLayout.setDelegate(TimelineDetailActivity.this);
            photosLayout.setData(mStatusLite.Photos);
        }else {
            photosLayout.setVisibility(View.GONE);
        }

        //内容
        if(!TextUtils.isEmpty(mStatusLite.Content)) {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setFullString(mStatusLite.Content);
        }else{
            contentTv.setVisibility(View.GONE);
        }

        // A null nickname falls back to a fixed placeholder label.
        if(mStatusLite.Creator.NickName != null){
            userNameTv.setText(mStatusLite.Creator.NickName);
        }else{
            userNameTv.setText("未命名");
        }

        // The project line appears only when the creator's CertifyStatus is 2 and their ProjectId
        // matches one of their Projects; the label then reads "City · Project" followed by the
        // date. If no project matches, the label is not written here, since only the else branch
        // sets the plain date.
        if(mStatusLite.Creator != null &&mStatusLite.Creator.CertifyStatus == 2 && mStatusLite.Creator.Projects != null &&  mStatusLite.Creator.Projects.size() > 0 && mStatusLite.Creator.ProjectId != null){
            for(int j = 0; j < mStatusLite.Creator.Projects.size(); j++){
                // Each match writes the label, so if ids repeat, the last match wins.
                if(mStatusLite.Creator.ProjectId.equals(mStatusLite.Creator.Projects.get(j).Id)){
                    String projectData = mStatusLite.Creator.Projects.get(j).City.Name + " · " + mStatusLite.Creator.Projects.get(j).Name;
                    oeTimelineTimeTv.setText(projectData + " " + DateUtil.getDateForDiscovery2(mStatusLite.CreatedAt));
                }
            }
        }else{
            oeTimelineTimeTv.setText(DateUtil.getDateForDiscovery2(mStatusLite.CreatedAt));
        }

        // Summary counts are shown at once; getTimelineStatus replaces them with server values.
        likeNumTv.setText(String.valueOf(mStatusLite.LikeCount));

        commentNumTv1.setText(String.valueOf(mStatusLite.CommentCount));
        commentNumTv2.setText(String.valueOf(mStatusLite.CommentCount));

        likeCb.setChecked(mStatusLite.IsLiked);

        //评论列表
        mCommentAdapter = new OETimelineCommentAdapter(TimelineDetailActivity.this,mCommentList);
        // Nested scrolling is off so the list moves with the outer NestedScrollView rather than
        // scrolling on its own.
        commentRv.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(TimelineDetailActivity.this);
        commentRv.setLayoutManager(layoutManager);
        commentRv.setAdapter(mCommentAdapter);

        mCommentAdapter.setOnCommentIconClickListener(new OETimelineCommentAdapter.OnCommentIconClickListener() {
            @Override
            public void onCommentIconClick(View view, int position) {
                Intent intent1 = new Intent(TimelineDetailActivity.this,PersonalHomepageActivity.class);
                // position indexes mCommentList directly, so the adapter's positions must match
                // this list one to one.
                intent1.putExtra("User", mCommentList.get(position).StatusComment.User);
                startActivity(intent1);
            }
        });
        mCommentAdapter.setOnCommentItemClickListener(new OETimelineCommentAdapter.OnCommentItemClickListener() {
            @Override
            public void onCommentItemClick(View view, int position) {
                // Tapping a top-level comment targets that comment's id with no reply author and
                // forces the keyboard open.
                commentEt.setHint("回复：" + mCommentList.get(position).StatusComment.User.NickName);
                mStatusID = mCommentList.get(position).StatusComment.Id;
                mReplyCommentor = null;
                imm.showSoftInput(commentEt, InputMethodManager.SHOW_FORCED);
            }
        });
        mCommentAdapter.setOnCommentItemLongClickListener(new OETimelineCommentAdapter.OnCommentItemLongClickListener() {
            @Override
            public void onCommentItemLongClick(View view, int position) {
                final String commentContent = mCommentList.get(position).StatusComment.Content;

                // On a long press, other people's comments offer only copy. The viewer's own
                // comments offer copy and delete, with isParentComment true and child position 0
                // unused.
                if(!mCommentList.get(position).StatusComment.User.Id.equals(getUserMe().Id)){
                    showCopyMenuDialog(commentContent);
                }else{
                    showCopyAndDeleteMenuDialog(commentContent, mCommentList.get(position).StatusComment.Id, true, position, 0);
                }
            }
        });
        mCommentAdapter.setOnCommentReplyItemClickListener(new OETimelineCommentAdapter.OnCommentReplyItemClickListener() {
            @Override
            public void onCommentReplyItemClick(View view, int parentPosition, int childrenPosition) {
                final String commentContent = mCommentList.get(parentPosition).Replys.get(childrenPosition).Content;

                // Tapping a reply written by someone else prepares a threaded reply: the parent
                // comment id plus that reply author's id. Tapping one written by the current user
                // opens copy and delete instead.
                if(!mCommentList.get(parentPosition).Replys.get(childrenPosition).User.Id.equals(getUserMe().Id)){
                    commentEt.setHint("回复：" + mCommentList.get(parentPosition).Replys.get(childrenPosition).User.NickName);
                    mStatusID = mCommentList.get(parentPosition).StatusComment.Id;
                    mReplyCommentor = mCommentList.get(parentPosition).Replys.get(childrenPosition).User.Id;
                    imm.showSoftInput(commentEt, InputMethodManager.SHOW_FORCED);
                }else{
                    showCopyAndDeleteMenuDialog(commentContent, mCommentList.get(parentPosition).Replys.get(childrenPosition).Id, false, parentPosition, childrenPosition);
                }
            }
        });
        mCommentAdapter.setOnCommentReplyLongClickListener(new OETimelineCommentAdapter.OnCommentReplyLongClickListener() {
            @Override
            public void onCommentReplyLongClick(View view, int parentPosition, int childrenPosition) {
                final String commentContent = mCommentList.get(parentPosition).Replys.get(childrenPosition).Content;

                // Same split as a comment's long press, but passing false so a deletion removes
                // the entry from the parent comment's Replys.
                if(!mCommentList.get(parentPosition).Replys.get(childrenPosition).User.Id.equals(getUserMe().Id)){
                    showCopyMenuDialog(commentContent);
                }else{
                    showCopyAndDeleteMenuDialog(commentContent, mCommentList.get(parentPosition).Replys.get(childrenPosition).Id, false, parentPosition, childrenPosition);
                }
            }
        });

        //点赞列表
        mLikeAdapter = new OETimelineLikeAdapter(TimelineDetailActivity.this,mLikes);
        likeRv.setNestedScrollingEnabled(false);
        // A one-row horizontal staggered grid lays the avatars side by side in the like bar.
        StaggeredGridLayoutManager staggeredGridLayoutManager=new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.HORIZONTAL);
        likeRv.setLayoutManager(staggeredGridLayoutManager);
        likeRv.setAdapter(mLikeAdapter);

        //点赞栏的监听器，如果点击了，则跳转到点赞列表页
        likesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the status has loaded there is no like list to show.
                if (mStatus == null) {
                    return;
                }
                //跳转到点赞列表页
                Intent intent1 = new Intent(TimelineDetailActivity.this, TimelineLikesListActivity.class);
                // The full like list from the server, not the trimmed mLikes, is wrapped in Users
                // for the list page.
                Users users = new Users();
                users.Users = mStatus.Likes;
                intent1.putExtra("Likes",users);
                startActivity(intent1);
            }
        });

    }

    //获取动态详情
    private void getTimelineStatus(final String TimelineID){
        // Reloads the full post and rebuilds both lists; this is the one refresh path after layout
        // and after each like, unlike or comment.
        SubscriberOnNextListener<Response<JsonObject>> onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                //先清空，然后再装入数据
                mCommentList.clear();
                mLikes.clear();

                // Both lists were cleared first, so a reload replaces entries rather than
                // appending. The adapters hold these same list objects, which is why
                // notifyDataSetChanged is enough.
                mStatus = ResponseConvertUtils.fromJson(response,Status.class);
                //点赞、评论加载
                likeNumTv.setText(String.valueOf(mStatus.SelfStatus.LikeCount));
                commentNumTv1.setText(String.valueOf(mStatus.SelfStatus.CommentCount));
                commentNumTv2.setText(String.valueOf(mStatus.SelfStatus.CommentCount));
                likeCb.setChecked(mStatus.SelfStatus.IsLiked);
                mCommentList.addAll(mStatus.Contents);
                mCommentAdapter.notifyDataSetChanged();

                //计算展示点赞人数
                int count = 0;
                // count is the smaller of showLikesCount and the like total; e.g. 5 slots and 3
                // likes shows 3, while 5 slots and 12 likes shows the first 5.
                if(showLikesCount > mStatus.Likes.size()){
                    count = mStatus.Likes.size();
                }else{
                    count = showLikesCount;
                }
                for(int k = 0; k < count; k++){
                    mLikes.add(mStatus.Likes.get(k));
                }
                mLikeAdapter.notifyDataSetChanged();
            }
        };
        // ProgressSubscriber takes the listener and this activity; the response body is parsed
        // into Status by ResponseConvertUtils.
        request.getStatus(TimelineID, new ProgressSubscriber<Response<JsonObject>>(onNextListener, TimelineDetailActivity.this));
    }

    //点赞
    private void postDoLike(final String timelineID){
        SubscriberOnNextListener<Response<NoBodyEntity>> onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                // Only HTTP 200 counts as success; any other code leaves the optimistic count from
                // likeCb in place until a later reload.
                if(response.code() == 200){
                    Log.i("Timeline", "点赞成功");
                    mLikeAdapter.notifyDataSetChanged();
                    // Sets ApplicationTrigger.IsNeedRefreshDiscoveryList so code reading that flag
                    // can reload its list, then reloads this post.
                    ApplicationTrigger.IsNeedRefreshDiscoveryList = true;
                    getTimelineStatus(mStatusLite.Id);
                }
            }
        };
        request.postDoLike(timelineID, new ProgressSubscriber<Response<NoBodyEntity>>(onNextListener, TimelineDetailActivity.this));

        //记录点赞事件
        HashMap<String, String> map = new HashMap<String, String>();
        // The event is recorded when the request is sent, whatever the server's reply.
        map.put("operation", "like");
        map.put("id", timelineID);
        MobclickAgent.onEvent(this, "discovery", map);
    }

    //取消点赞
    private void postUnLike(final String timelineID){
        SubscriberOnNextListener<Response<NoBodyEntity>> onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                // Same success handling as postDoLike; no analytics event is sent for an unlike.
                if(response.code() == 200){
                    Log.i("Timeline", "取消点赞成功");
                    ApplicationTrigger.IsNeedRefreshDiscoveryList = true;
                    getTimelineStatus(mStatusLite.Id);
                }
            }
        };
        request.postUnLike(timelineID, new ProgressSubscriber<Response<NoBodyEntity>>(onNextListener, TimelineDetailActivity.this));
    }

    //评论
    private void postComment(final String statusID, String content, String replyCommentor){
        SubscriberOnNextListener<Response<NoBodyEntity>> onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                if(response.code() == 200){
                    //隐藏软键盘
                    imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
                    Log.i("Timeline", "评论成功");
                    // After success the box is emptied and the target returns to the post before
                    // the reload that shows the new comment and counts.
                    commentEt.setText("");
                    mStatusID = mStatusLite.Id;
                    mReplyCommentor = null;
                    // mStatusID was just reset to the post id, so this reloads the post even when
                    // the comment was a reply.
                    getTimelineStatus(mStatusID);
                }
            }
        };
        request.postComment(statusID, content, replyCommentor, new ProgressSubscriber<Response<NoBodyEntity>>(onNextListener, TimelineDetailActivity.this));

        //记录评论事件
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("operation", "comment");
        // The event carries the target id, which is a comment id when replying rather than the
        // post id.
        map.put("id", statusID);
        MobclickAgent.onEvent(this, "discovery", map);
    }

    //删除朋友圈
    private void deleteStatus(final String statusId){
        SubscriberOnNextListener<Response<NoBodyEntity>> onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                if(response.code() == 200){
                    Log.i("UserTimeLine", "删除朋友圈成功");
                    // Closes the detail page once the server confirms the deletion.
                    finish();
                }
            }
        };
        request.deleteStatus(statusId, new ProgressSubscriber<Response<NoBodyEntity>>(onNextListener, TimelineDetailActivity.this));

        //记录删除事件
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("operation", "delete");
        map.put("id", statusId);
        MobclickAgent.onEvent(this, "discovery", map);
    }

    //举报
    private void postReportStatus(final String statusId){
        SubscriberOnNextListener<Response<NoBodyEntity>> onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                if(response.code() == 200){
                    // Success is only logged; this code shows the user no confirmation.
                    Log.i("UserTimeLine", "举报朋友圈成功");
                }
            }
        };
        request.postReportStatus(statusId, new ProgressSubscriber<Response<NoBodyEntity>>(onNextListener, TimelineDetailActivity.this));

        //记录举报事件
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("operation", "report");
        map.put("id", statusId);
        MobclickAgent.onEvent(this, "discovery", map);
    }

    //删除评论
    private void deleteComment(final String commentID, final boolean isParentComment, final int parentPosition, final int childrenPosition){
        // Updates the local list instead of reloading. Deleting a top-level comment removes it and
        // lowers both counters by one, e.g. "4" becomes "3"; deleting a reply removes it from its
        // parent's Replys and leaves the counters alone. Positions were captured when the menu
        // opened, so they address the list as it was then.
        SubscriberOnNextListener<Response<NoBodyEntity>> onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                if(response.code() == 200){
                    Log.i("Timeline", "删除评论成功");
                    //判断删除的评论还是回复
                    if(isParentComment){
                        mCommentList.remove(parentPosition);
                        mCommentAdapter.notifyDataSetChanged();
                        // The new count comes from the label text, not from the model.
                        int newCommentCount = Integer.valueOf(commentNumTv1.getText().toString()) - 1;
                        commentNumTv1.setText(String.valueOf(newCommentCount));
                        commentNumTv2.setText(String.valueOf(newCommentCount));
                    }else{
                        mCommentList.get(parentPosition).Replys.remove(childrenPosition);
                        mCommentAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        request.deleteComment(commentID, new ProgressSubscriber<Response<NoBodyEntity>>(onNextListener, TimelineDetailActivity.this));
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, Pictrue model, List<Pictrue> models) {
        // URLs of every photo in the tapped grid, in order, so position indexes this list.
        mPhotosPathList.clear();
        for(int i = 0; i < models.size(); i++){
            mPhotosPathList.add(models.get(i).ImageURL);
        }

        //坐标转换
        ViewGroup parent = (ViewGroup) view.getParent();
        // Each child of the tapped view's parent gets its screen bounds from getGlobalVisibleRect,
        // in child order, and PhotoActivity receives them under "bounds".
        int childs = parent.getChildCount();
        ArrayList<Rect> bounds = new ArrayList<Rect>();
        for (int i = 0; i < childs; i++) {
            View kid = parent.getChildAt(i);
            Rect bound = new Rect();
            kid.getGlobalVisibleRect(bound);
            bounds.add(bound);
        }

        //启动PhotoActivity
        Intent intent = new Intent(TimelineDetailActivity.this, PhotoActivity.class);
        intent.putExtra("imgUrls", mPhotosPathList);
        intent.putExtra("index", position);
        intent.putExtra("bounds", bounds);
        startActivity(intent);
        // Passing 0, 0 turns off the default activity transition animation.
        overridePendingTransition(0, 0);
    }

    private void showCopyMenuDialog(final String text){
        // Builds a one-item menu whose only action copies the text through ConvertUtils.copyText.
        menuTextList.clear();
        menuTextList.add("复制");
        // mMenuDialog is replaced on each call; the listener dismisses whichever dialog the field
        // holds when the item is tapped.
        mMenuDialog = new MenuDialog(TimelineDetailActivity.this, R.style.DialogStyle, menuTextList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                        ConvertUtils.copyText(TimelineDetailActivity.this, text);
                        mMenuDialog.dismiss();
                        break;
                }
            }
        });
        mMenuDialog.show();
    }

    private void showCopyAndDeleteMenuDialog(final String text, final String commentID,final boolean isParentComment, final int parentPosition, final int childrenPosition){
        // Item order matters: position 0 copies and position 1 deletes, matching the switch below.
        menuTextList.clear();
        menuTextList.add("复制");
        menuTextList.add("删除");

        mMenuDialog = new MenuDialog(TimelineDetailActivity.this, R.style.DialogStyle, menuTextList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                        ConvertUtils.copyText(TimelineDetailActivity.this, text);
                        mMenuDialog.dismiss();
                        break;
                    case 1:
                        // The dialog is dismissed right after the request starts, without waiting
                        // for the server's answer.
                        deleteComment(commentID, isParentComment, parentPosition, childrenPosition);
                        mMenuDialog.dismiss();
                        break;
                }
            }
        });

        mMenuDialog.show();
    }

    //计算点赞列表宽度
    private void calculateLikesAvatar(){
        // Widths are zero before layout, so measuring waits for a global layout pass; each
        // listener removes itself on its first call so the work runs once.
        final View layout = findViewById(R.id.likes_ll_linebar);
        ViewTreeObserver vto = layout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutWidth = layout.getWidth();
                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // The second listener measures the trailing label only after the bar's width is
                // known.
                final TextView nextIv = (TextView) findViewById(R.id.activity_timeline_detail_nextiv);
                ViewTreeObserver vto = nextIv.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        recyclerViewWidth = layoutWidth - nextIv.getWidth();
                        nextIv.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        avatarWidth = ConvertUtils.dip2px(TimelineDetailActivity.this, 40);
                        // Integer division rounds down; e.g. a 1080 px bar with a 120 px label
                        // leaves 960 px, and with 40dp equal to 120 px, 8 avatars fit.
                        showLikesCount = recyclerViewWidth / avatarWidth;

                        // The first server load starts here, after the count is known, so the
                        // initial like bar is trimmed to fit.
                        getTimelineStatus(mStatusLite.Id);
                    }
                });


            }

        });
    }
}
