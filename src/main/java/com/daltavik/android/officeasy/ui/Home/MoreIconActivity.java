/*
 * Lets the user move a function icon from the hidden set onto the home page's shown set. A
 * HomePageIcon is loaded from shared preferences, and its hidden icons are listed in a grid. A tap
 * moves the tapped icon to the shown list while there is room, keeps the "More" entry last, saves
 * the whole HomePageIcon back under the same file and key, and closes the page. When the shown
 * list is full, a toast is shown and nothing changes.
 */
package com.daltavik.android.officeasy.ui.Home;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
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

public class MoreIconActivity extends BaseAppCompatActivity {

    HomePageIcon homePageIcon;

    TextView titleNameTv;
    ImageButton backBtn;
    RecyclerView moreIconList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_icon);

        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);

        titleNameTv.setText("添加功能");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both the preference file and the key are iconFile(); the page showing the icons must use
        // the same pair. A missing entry falls back to a new, default HomePageIcon.
        homePageIcon = (HomePageIcon) SharePreferenceUitls.load(iconFile(), iconFile());
        if(homePageIcon == null) {
            homePageIcon = new HomePageIcon();
        }

        final HomePageIcon pageIcon = homePageIcon;

        moreIconList = (RecyclerView) findViewById(R.id.moreIconList);
        // Four icons per row.
        moreIconList.setLayoutManager(new GridLayoutManager(this, 4));

        // The adapter displays pageIcon.hiddenIconArr itself, so removing from that list removes
        // the tapped icon from the saved hidden set.
        CommonAdapter homePageIconAdpter = new CommonAdapter<OEPlugin>(this, R.layout.home_icon_item, pageIcon.hiddenIconArr) {
            @Override
            protected void convert(ViewHolder holder, final OEPlugin mpPlugin, final int position) {

                ImageView iconImage = (ImageView)holder.getView(R.id.iconImage);
                Glide.with(MoreIconActivity.this).load(mpPlugin.Icon.ImageURL).into(iconImage);
                holder.setText(R.id.iconText, mpPlugin.Name);

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The size is checked before the add, so the shown list can reach at most
                        // 8: with 7 shown, the tap makes 8; with 8 shown, the toast appears.
                        if(pageIcon.shownIconArr.size() < 8){
                            pageIcon.shownIconArr.add(mpPlugin);
                            // position is an int, so this removes by index, dropping the tapped
                            // entry from the hidden list.
                            pageIcon.hiddenIconArr.remove(position);
                            // keep the "More" entry at the end of the shown icons
                            for(int i=0; i<pageIcon.shownIconArr.size(); i++){
                                // Example: shown is [A, More], and adding B gives [A, More, B].
                                // Appending the More entry gives [A, More, B, More], and
                                // remove(Object) then drops the first match, leaving [A, B, More].
                                if(("More").equals(pageIcon.shownIconArr.get(i).Code)){
                                    pageIcon.shownIconArr.add(pageIcon.shownIconArr.get(i));
                                    pageIcon.shownIconArr.remove(pageIcon.shownIconArr.get(i));
                                    break;
                                }
                            }

                            // Saved before finish, so the icon change is stored under iconFile()
                            // before this page closes.
                            SharePreferenceUitls.save(iconFile(),iconFile(),pageIcon);

                            finish();
                        }else{
                            ToastUtils.ToastShortCenter(MoreIconActivity.this, "功能面板已满，无法添加更多功能");
                        }

                    }
                });

            }
        };
        moreIconList.setAdapter(homePageIconAdpter);

    }

    /** The preference file and key the icon panel is saved under: "HomePageIcon" for the home page. */
    protected String iconFile() {
        return "HomePageIcon";
    }
}
