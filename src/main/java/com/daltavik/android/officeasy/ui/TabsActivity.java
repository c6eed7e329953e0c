/*
 * Builds the main screen: four tabs on a FragmentTabHost, each pairing a title and icon selector
 * with a fragment class. The status bar style changes when the selected tab changes. After the
 * tabs are set up, it fetches version info and starts a download prompt when the server reports a
 * newer forced version.
 */
package com.daltavik.android.officeasy.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseMainAppCompatActivity;
import com.daltavik.android.officeasy.model.Version;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.ui.Business.BusinessFragment;
import com.daltavik.android.officeasy.ui.Discovery.DiscoveryFragment;
import com.daltavik.android.officeasy.ui.Home.HomeFragment;
import com.daltavik.android.officeasy.ui.Me.MeFragment;
import com.daltavik.android.officeasy.widget.EnhancedTab;
import com.google.gson.JsonObject;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;

import retrofit2.Response;

public class TabsActivity extends BaseMainAppCompatActivity {

    private FragmentTabHost mTabHost;

    /**
     * Holds EnhancedTab entries. Their order is the tab order, and index 0 is selected first.
     */
    private ArrayList mTabs = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);

        setStatusBar();

        // setup must be called before addTab, and it names realtabcontent as the container where
        // the tab fragments are shown.
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                // Tab ids are the tab titles, because newTabSpec receives getTitle(). Renaming the
                // discovery tab therefore needs this string changed as well.
                if("发现".equals(s)){
                    StatusBarUtil.setColor(TabsActivity.this,getResources().getColor(R.color.white));
                }else{
                    // The other tabs get a translucent bar with alpha 50, the same as setStatusBar
                    // applies at start.
                    StatusBarUtil.setTranslucentForImageViewInFragment(TabsActivity.this,50,null);
                }
            }
        });

        mTabs.add(new EnhancedTab("白领", R.drawable.selector_icon_blacktie, HomeFragment.class));
        mTabs.add(new EnhancedTab("发现", R.drawable.selector_icon_activity, DiscoveryFragment.class));
        mTabs.add(new EnhancedTab("商务", R.drawable.selector_icon_business, BusinessFragment.class));
        mTabs.add(new EnhancedTab("我", R.drawable.selector_icon_me, MeFragment.class));

        // For each entry, the title becomes the tab tag, EnhancedTab builds the indicator view,
        // and the host creates the fragment from its class.
        for (int i = 0; i < mTabs.size(); i++) {
            EnhancedTab tab = (EnhancedTab)mTabs.get(i);
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tab.getTitle());
            tabSpec.setIndicator(tab.builderIndiator(this));
            mTabHost.addTab(tabSpec, tab.getFragment(), null);
        }

        mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        mTabHost.setCurrentTab(0);

        checkUpdate();
    }

    protected void setStatusBar(){
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 50, null);
    }

    private void checkUpdate(){
        SubscriberOnNextListener listener=new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                try {
                   Version version=ResponseConvertUtils.fromJson(response,Version.class);

                   int currentVersionCode=getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

                   // Both conditions are required. For example, server version 12 against
                   // installed 11 with force false shows no prompt.
                   if(version.versionCode>currentVersionCode&&version.force){
                       AllenVersionChecker
                               .getInstance()
                               .downloadOnly(
                                       UIData.create().setDownloadUrl(version.downloadURL)
                                               .setTitle("发现新版本，是否更新？")
                                               .setContent(version.updateContent)
                               ).executeMission(TabsActivity.this);
                   }
                } catch (Exception e) {
                    // Any failure, such as a missing package info or an unparsable version, is
                    // only logged, so the tabs keep working.
                    e.printStackTrace();
                }
            }
        };

        request.getVersionInfo(new ProgressSubscriber(listener,this));
    }
}
