/*
 * Feeds a list of location cards, each with a poster, a name, a category icon, a discount
 * percentage and a hot-sale badge. An item with region id -1 is drawn as a discount-card banner
 * instead. Items enter through refresh, addItem and removeItem. A single click listener is
 * attached to each row view as the holder is created, and each row carries its model as a view
 * tag, so the listener can tell which item was tapped.
 */
package ge.lemondo.guideu.ui.navigation.explore.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.managers.LocationsManager;

import io.swagger.client.model.CategoryResponseListModel;
import io.swagger.client.model.GetLocationsAllListModel;

import java.util.ArrayList;
import java.util.List;

public class HotSalesRecyclerAdapter extends RecyclerView.Adapter<HotSalesRecyclerAdapter.HotSalesViewHolder> {
    /**
     * The adapter owns this list; refresh copies the given items into it rather than keeping the
     * caller's list.
     */
    private List<GetLocationsAllListModel> list = new ArrayList<>();
    private View.OnClickListener onClickListener;

    /**
     * Call this before rows are created; each holder reads the field once in its constructor, so
     * holders made earlier keep the old listener.
     */
    public void setOnItemClicklistener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * modelList must not be null, because addAll would throw.
     */
    public void refresh(List<GetLocationsAllListModel> modelList) {
        list.clear();
        list.addAll(modelList);
        notifyDataSetChanged();
    }

    @Override
    public HotSalesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_hot_sales_item, parent, false);
        return new HotSalesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HotSalesViewHolder holder, int position) {
        // region id -1 marks the discount card banner item
        if (list.get(position).getRegionId() == -1) {
            // The banner hides the category icon, the hot-sale badge and the discount label, and
            // reuses the discount text for "learn more".
            holder.posterImageView.setImageResource(R.drawable.discount_card_banner);
            holder.nameTextView.setText(R.string.text_get_discount_card);
            holder.discountTextView.setText(R.string.text_learn_more);
            holder.discountTextView.setVisibility(View.VISIBLE);
            holder.iconImageView.setVisibility(View.GONE);
            holder.hotSaleTextView.setVisibility(View.GONE);
            holder.discountLabelTextView.setVisibility(View.GONE);
        } else {
            // Recycled rows may have had views hidden by the banner branch, so the name and icon
            // are made visible again.
            holder.nameTextView.setVisibility(View.VISIBLE);
            holder.iconImageView.setVisibility(View.VISIBLE);
            holder.nameTextView.setText(list.get(position).getLocationName());
            ImageLoader.getInstance().displayImage(list.get(position).getImageUrl(), holder.posterImageView);

            // Only the first category id picks the icon. The view is first reset to the empty-URL
            // icon, which stays with no ids, an unknown category or an empty icon URL.
            ImageLoader.getInstance().displayImage(null, holder.iconImageView, LMDApplication.getInstance().getOptionsForIcon());
            if (list.get(position).getCategoryIds().size() > 0) {
                CategoryResponseListModel categoryResponseListModel = LocationsManager.getInstance().getCategoryById(list.get(position).getCategoryIds().get(0));
                if (categoryResponseListModel != null && !TextUtils.isEmpty(categoryResponseListModel.getIconUrl())) {
                    ImageLoader.getInstance().displayImage(categoryResponseListModel.getIconUrl(), holder.iconImageView, LMDApplication.getInstance().getOptionsForIcon());
                }
            }

            // The sale percent is nullable; a value of 15 shows "15%" with its label, while null
            // or 0 hides both.
            if (list.get(position).getSalePercent() != null && list.get(position).getSalePercent() > 0) {
                holder.discountTextView.setVisibility(View.VISIBLE);
                holder.discountLabelTextView.setVisibility(View.VISIBLE);
                holder.discountLabelTextView.setText(R.string.text_discount);
                holder.discountTextView.setText(list.get(position).getSalePercent() + "%");
            } else {
                holder.discountTextView.setVisibility(View.GONE);
                holder.discountLabelTextView.setVisibility(View.GONE);
            }

            if (list.get(position).getHotSale()) {
                holder.hotSaleTextView.setVisibility(View.VISIBLE);
            } else {
                holder.hotSaleTextView.setVisibility(View.GONE);
            }
        }
        // The tag is set in both branches, so a click listener can read the tapped model from the
        // view.
        holder.itemView.setTag(list.get(position));
    }

    /**
     * Removing through notifyItemRemoved lets the list animate the change; the position must be
     * within the list, or remove throws.
     */
    public void removeItem(int position) {
        list.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Valid positions run from 0 to the current size, so an item can also be appended at the end.
     */
    public void addItem(int position, GetLocationsAllListModel item) {
        list.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * A position at or past the end returns null instead of throwing, but a negative position
     * still throws.
     */
    public GetLocationsAllListModel getItem(int position) {
        if (position < list.size())
            return list.get(position);
        else
            return null;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * An inner class, so its constructor can read the adapter's current onClickListener.
     */
    class HotSalesViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView, hotSaleTextView, discountTextView, discountLabelTextView;
        ImageView posterImageView, iconImageView;
        /**
         * Holds the same row view as the base class's itemView.
         */
        View itemView;

        HotSalesViewHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.text_name);
            hotSaleTextView = (TextView) itemView.findViewById(R.id.text_hot_sale);
            discountTextView = (TextView) itemView.findViewById(R.id.text_discount);
            posterImageView = (ImageView) itemView.findViewById(R.id.image_view_poster);
            iconImageView = (ImageView) itemView.findViewById(R.id.image_view_icon);
            discountLabelTextView = (TextView) itemView.findViewById(R.id.text_discount_label);
            this.itemView = itemView;
            this.itemView.setOnClickListener(onClickListener);
        }
    }
}
