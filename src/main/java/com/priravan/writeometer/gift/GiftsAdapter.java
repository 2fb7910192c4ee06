/*
 * Fills a RecyclerView with gift cells from a list the adapter holds and passes taps to the owning
 * GiftsFragment. setGifts replaces the whole list. insertGift and removeGift change one item and
 * send matching notifications, so only the affected cells update. Stable IDs come from each gift's
 * id. Taps on a row or its more view look up the adapter position before calling confirmPurchase
 * or showItemMenu.
 */
package com.priravan.writeometer.gift;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priravan.writeometer.R;

import java.util.ArrayList;
import java.util.List;

public class GiftsAdapter extends RecyclerView.Adapter<GiftsAdapter.ViewHolder> {
    /**
     * setGifts stores the caller's list itself, so insertGift and removeGift change that list,
     * which must therefore support add and remove.
     */
    private List<Gift> gifts = new ArrayList<>();
    private final GiftsFragment fragment;

    public GiftsAdapter(GiftsFragment fragment) {
        this.fragment = fragment;
        // Stable IDs let RecyclerView match cells to gifts by id across notifyDataSetChanged, so
        // each gift needs a distinct id.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    public Gift getGift(int pos) {
        return gifts.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return getGift(pos).getId();
    }

    public void setGifts(List<Gift> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    public void insertGift(Gift gift, int index) {
        // index must lie between 0 and the current size, or List.add throws.
        gifts.add(index, gift);
        notifyItemInserted(index);
    }

    public void removeGift(long id) {
        // A linear search finds the first gift with the id; an unknown id leaves the list
        // unchanged.
        int index = indexOfGift(id);
        if (index >= 0) {
            gifts.remove(index);
            notifyItemRemoved(index);
        }
    }

    private int indexOfGift(long id) {
        for (int i = 0; i < gifts.size(); i++) {
            if (id == gifts.get(i).getId()) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

        View view = mInflater
                .inflate(R.layout.gift_grid_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        Gift gift = gifts.get(position);

        holder.titleV.setText(gift.getName());

        // Bought gifts show the bought label and the open picture. Other gifts show their cost
        // through the guava plurals resource, with the cost passed both to pick the plural form
        // and as the format argument.
        if (gift.isBought()) {
            holder.costV.setText(context.getString(R.string.gift_bought_today));
            holder.imageV.setImageResource(R.drawable.gift_open);
        } else {
            holder.costV.setText(context.getResources().getQuantityString(R.plurals.guava, gift.getCost(), gift.getCost()));
            holder.imageV.setImageResource(R.drawable.gift_closed);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.giftPicture)ImageView imageV;
        @Bind(R.id.giftName)TextView titleV;
        @Bind(R.id.giftCost)TextView costV;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is negative while the holder has no position, for example
                    // during a pending removal, so such taps do nothing.
                    int position = getAdapterPosition();
                    if (position >= 0) {
                        GiftsAdapter.this.fragment.confirmPurchase(position);
                    }
                }
            });
        }

        @SuppressWarnings("unused")
        @OnClick(R.id.giftMore)
        void onMoreClick(View view) {
            // As with row clicks, a row without a position shows no menu.
            int position = getAdapterPosition();
            if (position >= 0) {
                GiftsAdapter.this.fragment.showItemMenu(view, position);
            }
        }
    }
}
