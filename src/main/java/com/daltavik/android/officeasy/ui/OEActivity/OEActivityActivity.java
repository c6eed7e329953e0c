/*
 * Shows the detail screen for one event that arrives in the starting intent under the key
 * "OEActivity". The screen has the cover image with a blurred copy, the title, the creator, the
 * times, the remaining places, the address with a fixed map preview, and a two-tab pager under a
 * collapsing header. onCreate fills the header from the event it was given and then starts two
 * server requests. One request reloads the event and redraws the places label; the other loads the
 * enrollment record for this event and sets the enroll button's text and target. The enroll screen
 * is opened for a result, and on RESULT_OK the returned number is added to the count and the
 * enrollment is fetched again. Comments typed in the bottom bar are posted, and the comment tab is
 * then refreshed by calling its onResume.
 */
package com.daltavik.android.officeasy.ui.OEActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.OEActivity;
import com.daltavik.android.officeasy.model.OEActivityParticipant;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.BlurTransformation;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.daltavik.android.officeasy.widget.CircleImageView;
import com.daltavik.android.officeasy.widget.HeaderViewPager;
import com.daltavik.android.officeasy.widget.HeaderViewPagerFragment;
import com.daltavik.android.officeasy.widget.PagerSlidingTabStrip;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

public class OEActivityActivity extends BaseAppCompatActivity {
    /**
     * Request code used by both enroll-screen launches; onActivityResult reacts only to this code
     * together with RESULT_OK.
     */
    public static final int REQUESTCODE_ENROLLMENT = 1000;
    private InputMethodManager imm;
    /**
     * Index 0 holds the intro fragment and index 1 the comment fragment; postComment and the page
     * listener rely on this order, and ContentAdapter.instantiateItem may replace the entries.
     */
    public List<HeaderViewPagerFragment> fragments ;
    private HeaderViewPager scrollableLayout;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabs;
    private int viewHeight;
    private OEActivity oeActivity;
    /**
     * Set only when both parsed coordinates are non-zero; it stays null when the map preview is
     * hidden.
     */
    private LatLng latLng = null;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    /**
     * Cut out of oeActivity.Location in onCreate as raw strings. The same strings are later parsed
     * for the preview and passed unparsed to the map screen.
     */
    private String oeactivityLoactionLat;
    private String oeactivityLocationLng;
    private LinearLayout enrolmentlayout;
    private LinearLayout addresslayout;
    private TextView oeactivityTitle;

    private View addressLine;
    private TextView address;
    private TextView enrollment;
    private TextView oeactivityTime;
    private TextView createdTime;
    private TextView adminUserName;
    private ImageButton backBtn;
    private ImageView oeactivityImage;
    private ImageView oeactivityImageBlur;
    private CircleImageView adminUserAvatar;

    /**
     * Starts as an empty object so it is never null before the first enrollment response replaces
     * it.
     */
    private OEActivityParticipant participant = new OEActivityParticipant();
    private Button enrollBtn;

    private RelativeLayout rootView;
    private EmojiEditText commentEt;
    private EmojiPopup emojiPopup;
    private ImageView toggleEmojiBtn;
    /**
     * True while the toggle shows the emoji icon; each tap on the toggle flips it, and a tap on
     * the text field resets it to true.
     */
    private boolean isShowingEmojiBtn = true;
    private Button sendBtn;
    private boolean isComment = false;
    private RelativeLayout titleBar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialized before the layout holding the MapView is inflated.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_oeactivity);
        // The event is required here; every later step reads fields from it without a null check
        // on the object.
        oeActivity = (OEActivity) getIntent().getSerializableExtra("OEActivity");
        // Longitude is the text between the first ':' and the first ','; latitude is the text
        // between the last ':' and the last '}'. For a value such as {"lng":116.40,"lat":39.91},
        // this gives "116.40" and "39.91".
        oeactivityLocationLng = oeActivity.Location.substring(oeActivity.Location.indexOf(":")+1,oeActivity.Location.indexOf(","));
        oeactivityLoactionLat = oeActivity.Location.substring(oeActivity.Location.lastIndexOf(":")+1,oeActivity.Location.lastIndexOf("}"));
        backBtn = (ImageButton)findViewById(R.id.back_btn);
        // Before closing, the back button broadcasts the action "android.intent.action.tab", so
        // receivers registered for that action are notified.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.tab");
                sendBroadcast(intent);
                finish();
            }
        });
        oeactivityImage = (ImageView) findViewById(R.id.oeactivity_item_image);
        oeactivityImageBlur = (ImageView) findViewById(R.id.oeactivity_item_image_blur);
        // Both images load from the same URL, the second through BlurTransformation; with no cover
        // image, both views keep their layout defaults.
        if (oeActivity.CoverImage != null) {
            Glide.with(this).load(oeActivity.CoverImage.ImageURL).placeholder(R.mipmap.scale_placeholder).into(oeactivityImage);
            Glide.with(this).load(oeActivity.CoverImage.ImageURL).transform(new BlurTransformation(this)).into(oeactivityImageBlur);
        }
        oeactivityTitle = (TextView) findViewById(R.id.oeactivity_item_title);
        oeactivityTitle.setText(oeActivity.Title);
        adminUserAvatar = (CircleImageView) findViewById(R.id.oeactivity_item_adminUserAvatar);
        adminUserName = (TextView) findViewById(R.id.oeactivity_item_adminUserName);
        if (oeActivity.Creator != null) {
            adminUserName.setText(oeActivity.Creator.UserName);
        }
        // Falls back to the bundled avatar when there is no creator or no avatar.
        if (oeActivity.Creator != null && oeActivity.Creator.Avatar != null && !"".equals(oeActivity.Creator.Avatar)) {
            Glide.with(this).load(oeActivity.Creator.Avatar.ImageURL).into(adminUserAvatar);
        } else {
            adminUserAvatar.setImageResource(R.mipmap.user_avatar);
        }
        createdTime = (TextView) findViewById(R.id.createTime_tv);
        createdTime.setText("发布于：" + DateUtil.getDateForInfo(oeActivity.CreatedAt));

        oeactivityTime = (TextView) findViewById(R.id.oeactivity_item_time);
        oeactivityTime.setText(DateUtil.getDateForActivityItemStartEndTime(oeActivity.StartAt) + "～" + DateUtil.getDateForActivityItemStartEndTime(oeActivity.EndAt));
        enrollment = (TextView) findViewById(R.id.oeactivity_item_enrollment);
        // EndAt is in seconds and is scaled by 1000 to compare with milliseconds. The remaining
        // places are shown until the activity ends, before its start too; after the end, the label
        // says the activity has ended.
        if (Calendar.getInstance().getTimeInMillis() < oeActivity.EndAt * 1000L) {
            // Html.fromHtml renders the font tag so that only the remaining count is coloured. For
            // a limit of 50 and a count of 12, the label shows 38 / 50.
            String enrollmentText = "剩余名额 <font color='#209695'>" + (oeActivity.EnrollmentLimits - oeActivity.EnrollmentCount) + "</font> / " + oeActivity.EnrollmentLimits + " (人)";
            enrollment.setText(Html.fromHtml(enrollmentText));
        } else {
            enrollment.setText("活动已结束");
        }
        enrolmentlayout = (LinearLayout) findViewById(R.id.oeactivity_item_enrolmentlayout);
        // Tapping the enrollment row opens the list of enrolled users for this event.
        enrolmentlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OEActivityActivity.this, OEActivityEnrolmentUsersListActivity.class);
                intent.putExtra("OEActivity", oeActivity);
                startActivity(intent);
            }
        });
        // All five steps read oeActivity. initCommentET must run before any comment is posted,
        // because it sets imm, which postComment uses. The refresh runs last, so the intent's copy
        // of the event is shown until the response arrives.
        initAddressAndMapView();
        initPagerView();
        initParticipant();
        initCommentET();
        refreshOEActivtiyEnrollment();

        // Reports an analytics event "activity" with the operation "detail" and this event's id.
        HashMap<String, String> map = new HashMap();
        map.put("operation", "detail");
        map.put("id", oeActivity.Id);
        MobclickAgent.onEvent(this, "activity", map);

    }

    /**
     * With an empty Address1, the address row, its divider and the map are all hidden. Otherwise
     * the address text is shown, and the map appears only if both coordinates parse to non-zero
     * values. If they do not, only the map is hidden, and the address row stays visible without a
     * click handler.
     */
    public void initAddressAndMapView() {
        address = (TextView) findViewById(R.id.oeactivity_item_address);
        addresslayout = (LinearLayout) findViewById(R.id.oeactivity_item_addresslayout);
        addressLine = findViewById(R.id.oeactivity_address_line);
        mMapView = (MapView) findViewById(R.id.oeactivity_item_bmapview);
        if (TextUtils.isEmpty(oeActivity.Address1)) {
            addresslayout.setVisibility(View.GONE);
            addressLine.setVisibility(View.GONE);
            mMapView.setVisibility(View.GONE);
        } else {
            address.setText(oeActivity.Address1);
            double lat = 0;
            double lng = 0;
            // A null or non-numeric string throws here; the exception is swallowed, so the
            // coordinate stays 0 and the map is hidden.
            try {
                lat = Double.valueOf(oeactivityLoactionLat);
                lng = Double.valueOf(oeactivityLocationLng);
            } catch (Exception e) {

            }

            // Zero on either axis is treated as no location, so a coordinate that really is 0 also
            // hides the map.
            if (lat != 0 && lng != 0) {
                //获取地图控制器
                mBaiduMap = mMapView.getMap();
                latLng = new LatLng(lat, lng);
                // Centres the preview on the event point at zoom level 17, before the marker is
                // added.
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
                        new MapStatus.Builder()
                                .target(latLng)
                                .zoom(17)
                                .build());
                //改变地图状态
                mBaiduMap.setMapStatus(mapStatusUpdate);
                OverlayOptions option = new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding));
                mBaiduMap.addOverlay(option);

                // With gestures off, the preview cannot be panned or zoomed; taps still reach the
                // map click listener set below.
                UiSettings mUiSettings = mBaiduMap.getUiSettings();
                mUiSettings.setAllGesturesEnabled(false);
                mUiSettings.setOverlookingGesturesEnabled(false);
                mUiSettings.setZoomGesturesEnabled(false);
                // Removes the MapView's child at index 2 and the scale control. The child indices
                // depend on the view order the map SDK builds.
                mMapView.removeViewAt(2);
                mMapView.showScaleControl(false);
                View child = mMapView.getChildAt(1);
                if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {//隐藏百度LOGO
                    child.setVisibility(View.INVISIBLE);
                }
                // A tap on the map and a tap on the address row both open OEActivityMapActivity
                // with the raw coordinate strings, not the parsed doubles. Taps on points of
                // interest do nothing.
                mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        Intent intent = new Intent(OEActivityActivity.this, OEActivityMapActivity.class);
                        intent.putExtra("OEActivity", oeActivity);
                        intent.putExtra("lng", oeactivityLocationLng);
                        intent.putExtra("lat", oeactivityLoactionLat);
                        startActivity(intent);
                    }

                    @Override
                    public void onMapPoiClick(MapPoi mapPoi) {

                    }
                });
                addresslayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OEActivityActivity.this, OEActivityMapActivity.class);
                        intent.putExtra("OEActivity", oeActivity);
                        intent.putExtra("lng", oeactivityLocationLng);
                        intent.putExtra("lat", oeactivityLoactionLat);
                        startActivity(intent);
                    }
                });
            }else{
                mMapView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches this event's enrollment, and the response decides the button's label and action. It
     * is called from onCreate and again after a successful enrollment result, and each call
     * replaces the click listener. enrollBtn is looked up only inside the callback, so the field
     * is null until the first response.
     */
    public void initParticipant() {
        SubscriberOnNextListener<Response<JsonObject>> getDataOnNext = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                enrollBtn = (Button) findViewById(R.id.oeactivity_enroll_btn);
                participant = ResponseConvertUtils.fromJson(response, OEActivityParticipant.class);
                // Before the event ends, a non-null participant Id opens the enroll screen in VIEW
                // mode; otherwise it opens in ADD mode. Both modes pass the current participant
                // object.
                if (Calendar.getInstance().getTimeInMillis() < oeActivity.EndAt * 1000L) {
                    //活动未结束
                    if (participant.Id != null) {
                        //已报名
                        enrollBtn.setText("查看报名");
                        enrollBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(OEActivityActivity.this, OEActivityEnrolActivity.class);
                                intent.putExtra("OEActivity", oeActivity);
                                intent.putExtra("OEActivityParticipant", participant);
                                intent.putExtra("Operation", "VIEW");
                                startActivityForResult(intent, REQUESTCODE_ENROLLMENT);
                            }
                        });
                    } else {
                        enrollBtn.setText("活动报名");
                        enrollBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(OEActivityActivity.this, OEActivityEnrolActivity.class);
                                intent.putExtra("OEActivity", oeActivity);
                                intent.putExtra("OEActivityParticipant", participant);
                                intent.putExtra("Operation", "ADD");
                                startActivityForResult(intent, REQUESTCODE_ENROLLMENT);
                            }
                        });
                    }
                } else {
                    // After the end, the button turns gray and no click listener is set in this
                    // branch.
                    enrollBtn.setText("活动已结束");
                    enrollBtn.setBackground(getResources().getDrawable(R.drawable.round_gray_btn));
                }
            }
        };
        // request is inherited from BaseAppCompatActivity; ProgressSubscriber calls getDataOnNext
        // with the response.
        request.getEnrollment(oeActivity.Id, new ProgressSubscriber(getDataOnNext, this));
    }

    /**
     * The response is passed to Validate before the UI is touched. After that, the keyboard is
     * hidden, the field is cleared, and the comment tab reloads through a direct onResume call on
     * fragments index 1.
     */
    private void postComment(String commentString) {
        SubscriberOnNextListener<Response<NoBodyEntity>> getDataOnNext = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> noBodyEntityResponse) {
                ResponseConvertUtils.Validate(noBodyEntityResponse);
                //收起键盘
                imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
                Log.i("Timeline","评论成功");
                commentEt.setText("");
                fragments.get(1).onResume();

            }
        };
        request.postOEActivityComment(oeActivity.Id,commentString,new ProgressSubscriber(getDataOnNext,this));
    }

    private void initPagerView() {
        fragments = new ArrayList<>();
        // The event is handed to both fragment classes through static setters before the instances
        // are created.
        OEActivityWebFragment.setActivity(oeActivity);
        OEActivityCommentFragment.setActivity(oeActivity);
        fragments.add(OEActivityWebFragment.newInstance());
        fragments.add(OEActivityCommentFragment.newInstance());

        scrollableLayout = (HeaderViewPager) findViewById(R.id.scrollableLayout);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new ContentAdapter(getSupportFragmentManager()));
        tabs.setViewPager(viewPager);

        //默认显示第一个Fragment
        scrollableLayout.setCurrentScrollableContainer(fragments.get(0));

        final LinearLayout titleBar = (LinearLayout) findViewById(R.id.title_layout);
        final TextView title = (TextView) findViewById(R.id.title_name_tv);
        title.setText("最新活动");
        // The header title starts fully transparent and fades in as the content scrolls.
        title.setTextColor(Color.argb(0, 0, 0, 0));
        scrollableLayout.setOnScrollListener(new HeaderViewPager.OnScrollListener() {
            /**
             * scrollY :   scrollableLayout中Y轴上滚动的距离
             */
            @Override
            public void onScroll(int scrollY, int h) {
                // Below 45 the alpha is 0 and above 300 it is 255; in between, the formula reduces
                // to scrollY minus 45. For example, a scrollY of 145 gives 100, and a scrollY of
                // 300 gives 255, so both ends join without a jump.
                int alpha = 0;
                if (scrollY < 45){
                    alpha = 0;
                }else if (scrollY > 300) {
                    alpha = 255;
                } else {
                    alpha = (int) (((scrollY - 45) / 255f) * 255);
                }
                Log.e("scroller", "当前透明度" + alpha);

                // The white background and the black title use the same alpha, so they fade
                // together.
                titleBar.setBackgroundColor(ColorUtils.setAlphaComponent(Color.WHITE, alpha));
                title.setTextColor(Color.argb(alpha, 0, 0, 0));
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The header scrolls with the selected fragment. Page 0 shows the enroll bar, and
                // any other page shows the comment input instead.
                scrollableLayout.setCurrentScrollableContainer(fragments.get(position));
                if (position==0){
                    findViewById(R.id.oeactivity_enroll_rl).setVisibility(View.VISIBLE);
                    findViewById(R.id.oeactivity_item_comment).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.oeactivity_enroll_rl).setVisibility(View.GONE);
                    findViewById(R.id.oeactivity_item_comment).setVisibility(View.VISIBLE);
                }
            }
        });
        // The pager already starts on page 0, so this does not trigger onPageSelected; the
        // starting visibility of the two bottom bars comes from the layout.
        viewPager.setCurrentItem(0);
    }

    //初始化评论
    private void initCommentET() {
        rootView = (RelativeLayout) findViewById(R.id.oeactivity_view);
        commentEt = (EmojiEditText) findViewById(R.id.oe_time_line_comment_et);
        toggleEmojiBtn = (ImageView) findViewById(R.id.toggleEmojiBtn);
        sendBtn = (Button) findViewById(R.id.send_comment_btn);

        // Give the topmost view of your activity layout hierarchy. This will be used to measure soft keyboard height
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView).build(commentEt);
        //键盘切换监听
        toggleEmojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the popup switches the icon to the keyboard, and closing it switches
                // back to the emoji icon; the flag tracks which icon is shown.
                emojiPopup.toggle();
                if (isShowingEmojiBtn) {
                    toggleEmojiBtn.setImageResource(R.mipmap.keyboard);
                } else {
                    toggleEmojiBtn.setImageResource(R.mipmap.emoji_haha);
                }
                isShowingEmojiBtn = !isShowingEmojiBtn;
            }
        });
        // Tapping the text field resets the toggle to the emoji icon, so the next toggle tap shows
        // the icon state correctly.
        commentEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowingEmojiBtn = true;
                toggleEmojiBtn.setImageResource(R.mipmap.emoji_haha);
            }
        });

        //弹出键盘
        imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // When the starting intent sets isComment, the keyboard is requested 500 ms later from the
        // Timer's own thread, giving the field time to be laid out.
        isComment = getIntent().getBooleanExtra("isComment", false);
        if (isComment) {
            java.util.Timer timer = new java.util.Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    imm.showSoftInput(commentEt, 0);
                }
            }, 500);
        }

        //发送
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String commentString = commentEt.getText().toString();
                //判断评论内容是否有问题。
                if (TextUtils.isEmpty(commentString)){
                    ToastUtils.ToastLongBottomCenter(OEActivityActivity.this,"评论内容不能为空");
                }else{
                    //发送评论到服务器。
                    postComment(commentString);
                }
            }
        });
    }

    /**
     * The two titles follow the order of fragments, and getCount reads the list size, so the list
     * must keep exactly two entries to match titles.
     */
    private class ContentAdapter extends FragmentPagerAdapter {

        public String[] titles = new String[]{
                "活动简介",
                "评论"
        };

        public ContentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the screen is recreated, the pager shows the fragments the FragmentManager
            // kept, not the new ones in the list; the list takes the ones shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, (HeaderViewPagerFragment) fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is read only for this code together with RESULT_OK. A missing "number" extra counts
        // as 0.
        if (requestCode == REQUESTCODE_ENROLLMENT && resultCode == RESULT_OK) {
            int addNumber = data.getIntExtra("number",0);
            // Kept in the event, so a later change or cancel counts from the places taken now.
            oeActivity.EnrollmentCount += addNumber;

            if (Calendar.getInstance().getTimeInMillis() < oeActivity.EndAt * 1000L) {
                String enrollmentText = "剩余名额 <font color='#209695'>" + (oeActivity.EnrollmentLimits - oeActivity.EnrollmentCount) + "</font> / " + oeActivity.EnrollmentLimits + " (人)";
                enrollment.setText(Html.fromHtml(enrollmentText));
            } else {
                enrollment.setText("活动已结束");
                // Only this path colours the ended label green; onCreate and the refresh leave the
                // default colour.
                enrollment.setTextColor(getResources().getColor(R.color.oeGreen));
            }

            // Fetches the enrollment again, so the button switches to VIEW mode once an enrollment
            // exists.
            initParticipant();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mMapView is assigned in initAddressAndMapView even when it is hidden, so these lifecycle
        // forwards always have a view.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * Replaces oeActivity with the server's copy. Later intents and onActivityResult then work
     * from the fresh counts, and the places label is redrawn with the same end-time rule as
     * onCreate.
     */
    private void refreshOEActivtiyEnrollment(){
        SubscriberOnNextListener<Response<JsonObject>> getDataOnNext = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> responseBody) {
                oeActivity = ResponseConvertUtils.fromJson(responseBody,OEActivity.class);
                if (Calendar.getInstance().getTimeInMillis() < oeActivity.EndAt * 1000L) {
                    String enrollmentText = "剩余名额 <font color='#209695'>" + (oeActivity.EnrollmentLimits - oeActivity.EnrollmentCount) + "</font> / " + oeActivity.EnrollmentLimits + " (人)";
                    enrollment.setText(Html.fromHtml(enrollmentText));
                } else {
                    enrollment.setText("活动已结束");
                }
            }
        };
        request.getOEActivity(oeActivity.Id, new ProgressSubscriber(getDataOnNext, this));

    }
}
