/*
 * Splits a list of plugins into pages of eight icons for a paging view. getView slices the page's
 * plugins and builds a fresh four-column RecyclerView for them. Each icon tap records an analytics
 * event and passes the plugin's deep link and name to routers. getCount gives the number of pages.
 */
package com.daltavik.android.officeasy.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.model.OEPlugin;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.umeng.analytics.MobclickAgent;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeIconPagerViewAdapter extends StaticPagerAdapter {

    ArrayList<OEPlugin> iconDatas;
    private Context mContext;
    boolean isShowDeleteBtns = false;

    public HomeIconPagerViewAdapter(Context context, ArrayList<OEPlugin> iconDatas){
        this.iconDatas = iconDatas;
        this.mContext = context;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        ArrayList<OEPlugin> mDatas = new ArrayList<>();

        // Page p covers indexes 8p up to 8p+8, clamped to the list size; with 10 icons page 1
        // gives start 8 and end 10, two icons, and a page past the end yields an empty slice.
        int startIndex = position * 8;
        startIndex = startIndex >= iconDatas.size() ? iconDatas.size() : startIndex;
        int endIndex = (position + 1) * 8;
        endIndex = endIndex >= iconDatas.size() ? iconDatas.size() : endIndex;
        // Copied into a new list so the grid does not hold a subList view backed by iconDatas.
        mDatas.addAll(iconDatas.subList(startIndex, endIndex));

        RecyclerView iconRecyclerView = new RecyclerView(container.getContext());
        // Four columns, so a full page of eight shows as two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
        iconRecyclerView.setLayoutManager(layoutManager);
        CommonAdapter<OEPlugin> adapter = new CommonAdapter<OEPlugin>(mContext, R.layout.home_icon_item, mDatas) {
            @Override
            public void convert(ViewHolder viewHolder, final OEPlugin item, int position) {
                ImageView iconImage = viewHolder.getView(R.id.iconImage);
                // A plugin without an Icon loads nothing into the view.
                if (item.Icon != null) {
                    Glide.with(mContext).load(item.Icon.ImageURL).into(iconImage);
                }
                viewHolder.setText(R.id.iconText, item.Name);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Plugins without a deep link ignore taps and log no event.
                        if (item.DeepLink == null) {
                            return;
                        }
                        HashMap<String,String> map = new HashMap<String,String>();
                        map.put("name", item.Name);
                        map.put("code", item.DeepLink);
                        map.put("type", "White Collar");
                        // The "plugin" event carries the name, the deep link as code and a fixed
                        // type string.
                        MobclickAgent.onEvent(mContext, "plugin",map);

                        routers(item.DeepLink, item.Name);
                    }
                });

            }
        };
        iconRecyclerView.setAdapter(adapter);
        return iconRecyclerView;
    }

    /**
     * 页数
     */
    @Override
    public int getCount() {
        // Whole pages of 8; with 10 icons this gives 2 pages, with 8 one.
        return iconDatas == null ? 0 : (iconDatas.size() + 7) / 8;
    }

    public void routers(String deepLink, String pluginName) {

    }
}
