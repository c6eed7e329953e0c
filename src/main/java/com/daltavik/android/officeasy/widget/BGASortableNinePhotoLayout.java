/*
 * Backs the grid with a RecyclerView, a 3-column GridLayoutManager and an inner adapter. The
 * adapter shows one cell per path plus an add cell at index mData.size() while fewer than 9 photos
 * exist. Clicks read the holder's current adapter position and pass it, with the path and the
 * list, to the delegate. setData and addMoreData change mData and then refresh the whole adapter.
 */
package com.daltavik.android.officeasy.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;

import java.util.ArrayList;

/**
 * Editable grid of up to 9 local photos (file paths), 3 per row, with a delete mark on each photo
 * and an add cell after the last one while there is room. Taps go to the delegate, which edits
 * the data through removeItem, setData and addMoreData.
 */
public class BGASortableNinePhotoLayout extends RecyclerView {
    /**
     * The add cell disappears once this many photos are held.
     */
    private static final int MAX_ITEM_COUNT = 9;

    private ArrayList<String> mData = new ArrayList<>();
    private Delegate mDelegate;
    /**
     * The adapter reads mData and mDelegate from the enclosing view each time it is used, so it
     * always sees the current list.
     */
    private final Adapter<Holder> mAdapter = new Adapter<Holder>() {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.sortable_nine_photo_item, parent, false);
            // Each cell is one third of the view's width tall, which makes the cells square.
            // Before layout the view's width is 0, so the screen width is used instead, for
            // example 1080 / 3 = 360 px.
            view.getLayoutParams().height = getWidth() > 0 ? getWidth() / 3 : parent.getResources().getDisplayMetrics().widthPixels / 3;
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            // The position equal to the list size is the add cell. It exists only when
            // getItemCount has added one extra item.
            boolean add = position == mData.size();
            holder.delete.setVisibility(add ? GONE : VISIBLE);
            if (add) {
                holder.photo.setImageResource(R.mipmap.photo_add);
            } else {
                Glide.with(getContext()).load(mData.get(position)).placeholder(R.mipmap.scale_placeholder).into(holder.photo);
            }
            holder.photo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than when the cell was
                    // bound, because it may have moved since. A negative value means the holder is
                    // no longer in the list, and the click is ignored.
                    int pos = holder.getAdapterPosition();
                    if (mDelegate == null || pos < 0) {
                        return;
                    }
                    if (pos == mData.size()) {
                        mDelegate.onClickAddNinePhotoItem(BGASortableNinePhotoLayout.this, v, pos, mData);
                    } else {
                        mDelegate.onClickNinePhotoItem(BGASortableNinePhotoLayout.this, v, pos, mData.get(pos), mData);
                    }
                }
            });
            holder.delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    // The bounds check stops a delete tap on the add cell or a stale position from
                    // reaching the delegate.
                    if (mDelegate != null && pos >= 0 && pos < mData.size()) {
                        mDelegate.onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout.this, v, pos, mData.get(pos), mData);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // For example, 3 photos give 4 items including the add cell, and 9 photos give 9 items
            // with no add cell.
            return mData.size() < MAX_ITEM_COUNT ? mData.size() + 1 : mData.size();
        }
    };

    public interface Delegate {
        void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models);

        void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);
    }

    static class Holder extends ViewHolder {
        final ImageView photo;
        final ImageView delete;

        Holder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.sortable_photo_iv);
            delete = (ImageView) itemView.findViewById(R.id.sortable_delete_iv);
        }
    }

    public BGASortableNinePhotoLayout(Context context) {
        this(context, null);
    }

    public BGASortableNinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, 3));
        // Nested scrolling is turned off so the grid does not scroll on its own inside an
        // enclosing scroll view.
        setNestedScrollingEnabled(false);
        setAdapter(mAdapter);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** Number of photos (the add cell not counted). */
    public int getItemCount() {
        return mData.size();
    }

    public int getMaxItemCount() {
        return MAX_ITEM_COUNT;
    }

    public ArrayList<String> getData() {
        // This returns the live list. Changes made through it are not shown until setData,
        // addMoreData or removeItem refreshes the adapter.
        return mData;
    }

    public void setData(ArrayList<String> data) {
        // The incoming list is copied, so later changes to the caller's list do not affect the
        // grid.
        mData = data == null ? new ArrayList<String>() : new ArrayList<>(data);
        mAdapter.notifyDataSetChanged();
    }

    /** Appends photos, keeping at most getMaxItemCount(). */
    public void addMoreData(ArrayList<String> data) {
        if (data != null) {
            for (String path : data) {
                // Paths past the limit are dropped. For example, 7 held plus 4 added keeps only
                // the first 2 new ones.
                if (mData.size() < MAX_ITEM_COUNT) {
                    mData.add(path);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException from ArrayList. The refresh
        // that follows brings back the add cell if there is room again.
        mData.remove(position);
        mAdapter.notifyDataSetChanged();
    }
}
