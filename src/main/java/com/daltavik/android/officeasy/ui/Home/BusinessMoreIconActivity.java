package com.daltavik.android.officeasy.ui.Home;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.HomePageIcon;
import com.daltavik.android.officeasy.model.OEPlugin;
import com.daltavik.android.officeasy.util.SharePreferenceUitls;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

/**
 * 商务页的添加功能：把一个隐藏的图标移到商务页的功能面板（最多8个，"More"留在最后），保存在"BusPageIcon"下。
 * MoreIconActivity是白领首页的同一页面。
 */
public class BusinessMoreIconActivity extends BaseAppCompatActivity {

    RecyclerView moreIconList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_icon);

        ((TextView) findViewById(R.id.title_name_tv)).setText("添加功能");
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        HomePageIcon busPageIcon = (HomePageIcon) SharePreferenceUitls.load("BusPageIcon", "BusPageIcon");
        final HomePageIcon pageIcon = busPageIcon == null ? new HomePageIcon() : busPageIcon;

        moreIconList = (RecyclerView) findViewById(R.id.moreIconList);
        moreIconList.setLayoutManager(new GridLayoutManager(this, 4));
        moreIconList.setAdapter(new CommonAdapter<OEPlugin>(this, R.layout.home_icon_item, pageIcon.hiddenIconArr) {
            @Override
            protected void convert(ViewHolder holder, final OEPlugin plugin, int position) {
                ImageView iconImage = (ImageView) holder.getView(R.id.iconImage);
                Glide.with(BusinessMoreIconActivity.this).load(plugin.Icon.ImageURL).into(iconImage);
                holder.setText(R.id.iconText, plugin.Name);

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (pageIcon.shownIconArr.size() < 8) {
                            pageIcon.hiddenIconArr.remove(plugin);
                            pageIcon.shownIconArr.add(plugin);
                            // "More"始终在最后
                            for (OEPlugin shown : new ArrayList<>(pageIcon.shownIconArr)) {
                                if ("More".equals(shown.Code)) {
                                    pageIcon.shownIconArr.remove(shown);
                                    pageIcon.shownIconArr.add(shown);
                                }
                            }
                            SharePreferenceUitls.save("BusPageIcon", "BusPageIcon", pageIcon);
                            finish();
                        } else {
                            ToastUtils.ToastShortCenter(BusinessMoreIconActivity.this, "功能面板已满，无法添加更多功能");
                        }
                    }
                });
            }
        });
    }
}
