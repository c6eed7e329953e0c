/*
 * Shows companies in an alphabetical list where the first company of each first letter carries a
 * letter header. getPositionForSection fills the static catalogMap with the first position of each
 * letter whenever the constructor or setDatas supplies a list. onBindViewHolder then shows the
 * header only on the row whose position equals its letter's entry. The grouping assumes the list
 * is already sorted by first letter. Tapping a row opens the enterprise detail screen with the
 * whole Company as an extra.
 */
package com.daltavik.android.officeasy.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.model.Company;
import com.daltavik.android.officeasy.ui.ShowEnterprise.ShowEnterpriseDetailActivity;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.widget.RoundRectImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanySortAdapter extends RecyclerView.Adapter<CompanySortAdapter.MyViewHolder> {
    private Context mContext;
    private List<Company> list;
    /**
     * Maps each first letter to the position of its first company; being static, it holds the
     * sections of whichever adapter instance last set its data.
     */
    public static Map<String, Integer> catalogMap = new HashMap<>();

    public CompanySortAdapter(Context context, List<Company> list) {
        mContext = context;
        this.list = list;
        // The map is static, so positions left by an earlier adapter's list are dropped first.
        catalogMap.clear();
        getPositionForSection(list);
    }

    /**
     * Replaces the list and rebuilds the sections; the list must be non-null because
     * getPositionForSection iterates it, and callers still have to notify the adapter since
     * nothing here does.
     */
    public void setDatas(List<Company> list) {
        this.list = list;
        catalogMap.clear();
        getPositionForSection(list);
    }


    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.enterprise_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final Company company = list.get(position);
        // Both branches load into the image, so a recycled row never keeps another company's
        // picture.
        if (company.CoverImage != null) {
            String url = QiniuUtil.QiniuPhotoSize(company.CoverImage.ImageURL, 0, 240, 160);
            Glide.with(mContext).load(url).into(holder.image);
        } else {
            Glide.with(mContext).load(R.mipmap.scale_placeholder).into(holder.image);
        }
        holder.name.setText(company.Name);
        holder.address.setText(company.Address);

        String title = company.getFirstLetter();
        // For letters a, a, b the map is {a:0, b:2}; row 1 finds 0, not its own position, so its
        // header stays hidden.
        Integer sectionIndex = catalogMap.get(title);
        if (sectionIndex == null) {
            holder.catalogLayout.setVisibility(View.GONE);
        } else if (position == sectionIndex) {
            holder.catalogLayout.setVisibility(View.VISIBLE);
            // Map keys keep the letter's original case; only the shown header is upper-cased.
            holder.catalog.setText(company.getFirstLetter().toUpperCase());
        } else {
            holder.catalogLayout.setVisibility(View.GONE);
        }

        holder.enterpriseItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShowEnterpriseDetailActivity.class);
                // putExtra with an object compiles only if Company is Serializable or Parcelable.
                intent.putExtra("Company", company);
                mContext.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * 提取出相同字母的选项中的第一个，并将其在列表中的位置存入 catalogMap
     */
    public void getPositionForSection(List<Company> companies) {
        // containsKey skips later companies with a letter already seen, so only the first index
        // per letter is kept; an empty list adds nothing.
        for (int i = 0; i < companies.size(); i++) {
            Company company = companies.get(i);
            if (!catalogMap.containsKey(company.getFirstLetter())) {
                catalogMap.put(company.getFirstLetter(), i);
            }
        }
    }

    /**
     * Holds the logo, name, address, letter header and clickable row views for one company.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RoundRectImageView image;
        TextView name;
        TextView address;
        TextView catalog;
        LinearLayout catalogLayout;
        LinearLayout enterpriseItemLayout;

        public MyViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.company_logo_iv);
            name = v.findViewById(R.id.company_name_tv);
            address = v.findViewById(R.id.company_address_tv);
            catalog = v.findViewById(R.id.indexLetterText);
            catalogLayout = v.findViewById(R.id.indexLetterLay);
            enterpriseItemLayout = v.findViewById(R.id.enterpriseItemLayout);
        }
    }
}
