/*
 * Shows the verified user's profile and their single company row. Each onResume fetches the
 * current user, stores it in OEApplication.getInstance().userMe, and only then calls showCompanys,
 * which reads it back through getUserMe(). The row offers two actions. Leaving the company runs a
 * confirm dialog, then deleteCompany, then a fresh user fetch and finish. Clicking a project tag
 * calls setDefaultProject and reruns onResume, so the list is rebuilt with the new default marked.
 * The mTags and mTagListView fields are rewritten on every bind.
 */
package com.daltavik.android.officeasy.ui.Authentication;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.Project;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.daltavik.android.officeasy.widget.Tag;
import com.daltavik.android.officeasy.widget.TagListView;
import com.daltavik.android.officeasy.widget.TagView;
import com.google.gson.JsonObject;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.lemonsoft.lemonhello.LemonHelloAction;
import net.lemonsoft.lemonhello.LemonHelloInfo;
import net.lemonsoft.lemonhello.LemonHelloView;
import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

import retrofit2.Response;

public class AuthenticationedActivity extends BaseAppCompatActivity {

    TextView titleNameTv, companyNameTv, userNameTv, phoneNumberTv, emailTv;
    ImageButton backBtn;

    ImageView projectIv;

    RelativeLayout unauthenticationLayout, authenticationedLayout;

    RecyclerView companyList;
    RecyclerView.LayoutManager layoutManager;
    TagListView mTagListView;
    /**
     * Shared by every bind of the row; convert clears it before refilling, so rebinds replace the
     * tags rather than append to them.
     */
    List<Tag> mTags = new ArrayList<>();

    List<String> titles = new ArrayList<>();

    /**
     * Every startActivity from this screen passes through here and uses R.anim.bottom_in as both
     * the enter and the exit transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticationed);
        titleNameTv = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);
        titleNameTv.setText("用户认证");
        projectIv = findViewById(R.id.project_iv);
        companyNameTv = findViewById(R.id.company_name_tv);
        userNameTv = findViewById(R.id.user_name_tv);
        phoneNumberTv = findViewById(R.id.phone_number_tv);
        emailTv = findViewById(R.id.email_tv);

        // Finishes this screen and then sets three static ApplicationTrigger flags to true.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AuthenticationedActivity.this.finish();

                ApplicationTrigger.IsNeedRefreshHomeActionBar = true;
                ApplicationTrigger.IsNeedRefreshMe = true;
                ApplicationTrigger.IsNeedRefreshBusinessCard = true;
            }
        });
        companyList = findViewById(R.id.authenticationed_companyList);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on a successful user fetch. It must replace the application-wide userMe before
        // showCompanys runs, because showCompanys reads only getUserMe().
        SubscriberOnNextListener<Response<JsonObject>> onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> userMeResponse) {
                OEApplication.getInstance().userMe = ResponseConvertUtils.fromJson(userMeResponse, User.class);

                //初始化公司列表
                layoutManager = new LinearLayoutManager(AuthenticationedActivity.this);
                companyList.setLayoutManager(layoutManager);

                showCompanys();
            }
        };
        request.getUserMe(new ProgressSubscriber<>(onNextListener, this));
    }

    /**
     * Requires getUserMe() to be non-null. The adapter list always holds exactly that one user, so
     * convert binds position 0 only.
     */
    void showCompanys(){
        User user = getUserMe();
        final List<User> users = new ArrayList<User>();
        users.add(user);

        //加载项目
        if(user.Projects != null && user.Projects.size() > 0 && user.ProjectId != null){
            // The loop does not stop at the first match, so every project with a matching Id
            // starts a Glide load into the same view.
            for (int i=0;i<user.Projects.size();i++) {
                if(user.ProjectId.equals(user.Projects.get(i).Id)){
                    if(user.Projects.get(i).Images != null && user.Projects.get(i).Images.size() > 0 && !TextUtils.isEmpty(user.Projects.get(i).Images.get(0).ImageURL))
                        Glide.with(this).load(user.Projects.get(i).Images.get(0).ImageURL).placeholder(R.mipmap.scale_placeholder).into(projectIv);
                }
            }
        }

        //加载其它信息
        if(user.Company != null)
            companyNameTv.setText(user.Company.Name);

        userNameTv.setText(user.RealName);
        phoneNumberTv.setText(user.MobileNumber);
        emailTv.setText(user.Email);

        CommonAdapter adapter = new CommonAdapter<User>(this, R.layout.company_item, users) {
            @Override
            public void convert(ViewHolder holder, final User user, int position) {
                holder.setText(R.id.companyNameText, user.Company.Name);
                holder.setText(R.id.statusAndExit, "退出公司");
                TextView statusAndExit = holder.getView(R.id.statusAndExit);
                statusAndExit.setTextColor(Color.parseColor("#FAAF33"));
                // Opens a two-action dialog. Cancel only hides it, and confirm starts the exit
                // chain.
                statusAndExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new LemonHelloInfo().setTitle("提示")
                                .setContent("是否退出所在公司?")
                                .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                                    @Override
                                    public void onClick(LemonHelloView view, LemonHelloInfo helloInfo, LemonHelloAction action) {
                                        view.hide();
                                    }
                                }))
                                .addAction(new LemonHelloAction("确认", new LemonHelloActionDelegate() {
                                    @Override
                                    public void onClick(LemonHelloView lemonHelloView, LemonHelloInfo lemonHelloInfo, LemonHelloAction lemonHelloAction) {
                                        // Hides the dialog, then chains two requests.
                                        // deleteCompany goes first, and its onNext issues
                                        // getUserMe. The refreshed user is stored before the toast
                                        // and finish.
                                        lemonHelloView.hide();

                                        SubscriberOnNextListener<retrofit2.Response<NoBodyEntity>> onNextListener = new SubscriberOnNextListener<retrofit2.Response<NoBodyEntity>>() {
                                            @Override
                                            public void onNext(retrofit2.Response<NoBodyEntity> noBodyEntityResponse) {
                                                // Validate is applied to the delete response before
                                                // the follow-up user fetch is started.
                                                ResponseConvertUtils.Validate(noBodyEntityResponse);

                                                //获取最新账户信息
                                                SubscriberOnNextListener<retrofit2.Response<JsonObject>> userMeListener = new SubscriberOnNextListener<retrofit2.Response<JsonObject>>() {
                                                    @Override
                                                    public void onNext(retrofit2.Response<JsonObject> userMeResponse) {
                                                        OEApplication.getInstance().userMe = ResponseConvertUtils.fromJson(userMeResponse, User.class);

                                                        ToastUtils.show(AuthenticationedActivity.this, "退出公司成功");
                                                        ApplicationTrigger.IsNeedRefreshHomeActionBar = true;
                                                        // Only the home action bar flag is set on this path,
                                                        // unlike the back button, which sets three.
                                                        AuthenticationedActivity.this.finish();
                                                    }
                                                };
                                                request.getUserMe(new ProgressSubscriber<>(userMeListener, AuthenticationedActivity.this));
                                            }
                                        };
                                        request.deleteCompany(new ProgressSubscriber<>(onNextListener, AuthenticationedActivity.this));
                                    }
                                }))
                                .show(AuthenticationedActivity.this);
                    }
                });

                mTags.clear();
                // A null Projects leaves no tags. Tag ids are list positions, so with three projects
                // the ids are 0, 1 and 2.
                for (int i = 0; user.Projects != null && i < user.Projects.size(); i++) {
                    Project project = user.Projects.get(i);
                    Tag tag = new Tag();
                    // Every tag starts checked.
                    tag.setId(i);
                    tag.setChecked(true);
                    tag.setTitle(project.Name);
                    tag.setProjectId(project.Id);
                    // The default flag is true only when ProjectId is non-null and equals this
                    // project's Id. For example, if ProjectId equals Projects[1].Id with three
                    // projects, the tags get false, true, false. A null ProjectId gives all false.
                    if(user.ProjectId != null) {
                        if(user.ProjectId.equals(project.Id))
                            tag.setIsDefaultProject(true);
                        else
                            tag.setIsDefaultProject(false);
                    }
                    else
                        tag.setIsDefaultProject(false);
                    mTags.add(tag);
                }
                // The field is overwritten with the tag view of the row being bound.
                mTagListView = holder.getView(R.id.projectList_tv);
                mTagListView.setTags(mTags);
                // The request uses the tag's projectId, not its position-based id.
                mTagListView.setOnTagClickListener(new TagListView.OnTagClickListener() {
                    public void onTagClick(TagView view, Tag tag) {
                        SubscriberOnNextListener<retrofit2.Response<NoBodyEntity>> onNextListener = new SubscriberOnNextListener<retrofit2.Response<NoBodyEntity>>() {
                            @Override
                            public void onNext(retrofit2.Response<NoBodyEntity> emptyBodyResponse) {
                                Toast.makeText(AuthenticationedActivity.this, "更改默认项目成功", Toast.LENGTH_SHORT).show();
                                // Calls onResume directly, which fetches the user again and
                                // rebuilds the list so the new default tag is shown. The two flags
                                // are set after the refetch is issued.
                                onResume();

                                ApplicationTrigger.IsNeedRefreshHomeActionBar = true;
                                ApplicationTrigger.IsNeedRefreshMe = true;
                            }
                        };
                        request.setDefaultProject(tag.getProjectId(), new ProgressSubscriber<>(onNextListener, AuthenticationedActivity.this));
                    }
                });
            }
        };

        // A new adapter replaces the old one on every call.
        companyList.setAdapter(adapter);
    }
}
