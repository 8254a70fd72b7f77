/*
 * Shows explore categories as rows with name, icon and poster, leaving out the category whose id
 * matches GuideMapFragment.CARD_SALE_POINTS_CATEGORY_ID. The adapter owns its list: items are
 * copied into it through that filter at construction, on refreshItems, which also notifies, and on
 * setmValues, which does not. Row taps go to the RecyclerViewClickListener with the position, and
 * getItem maps that position into the filtered list rather than the caller's.
 */
package ge.lemondo.guideu.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.events.RecyclerViewClickListener;
import ge.lemondo.guideu.ui.navigation.map.GuideMapFragment;

import io.swagger.client.model.CategoryResponseListModel;

import java.util.ArrayList;
import java.util.List;

public class ExploreListRecyclerViewAdapter extends RecyclerView.Adapter<ExploreListRecyclerViewAdapter.ViewHolder> {

    /**
     * Separate from the caller's list, so positions count only the categories kept after
     * filtering.
     */
    private List<CategoryResponseListModel> mValues = new ArrayList<>();
    private RecyclerViewClickListener mListener;

    public ExploreListRecyclerViewAdapter(List<CategoryResponseListModel> items, RecyclerViewClickListener listener) {

        this.mListener = listener;
        addItems(items);
    }

    // Category with id 23 is not shown in the explore list
    private void addItems(List<CategoryResponseListModel> items) {
        // The input must be non-null or iteration throws; e.g. ids 5, the excluded id and 9 give
        // two rows, at positions 0 and 1.
        for (CategoryResponseListModel categoryListModel : items) {
            if (categoryListModel.getId() == GuideMapFragment.CARD_SALE_POINTS_CATEGORY_ID) {
                continue;
            }
            mValues.add(categoryListModel);
        }
    }

    public void refreshItems(List<CategoryResponseListModel> items) {
        if (mValues == null) {
            mValues = new ArrayList<>();
        } else {
            // Clears in place, so the adapter keeps the same list object.
            mValues.clear();
        }
        addItems(items);
        // A full refresh, since filtering can shift any row's position.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.explore_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        holder.txtName.setText(holder.mItem.getName());
        // Icons use the application's icon display options; posters use the loader's defaults.
        ImageLoader.getInstance().displayImage(holder.mItem.getIconUrl(), holder.imgLogo, LMDApplication.getInstance().getOptionsForIcon());
        ImageLoader.getInstance().displayImage(holder.mItem.getPosterUrl(), holder.imgPoster);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.recyclerViewListClicked(holder.mView, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * The position refers to the filtered list, so it can differ from the index in the list passed
     * in.
     */
    public CategoryResponseListModel getItem(int position) {
        return mValues.get(position);
    }

    /**
     * Filters the same way as addItems but does not call notifyDataSetChanged, so the caller must
     * notify before the rows change.
     */
    public void setmValues(List<CategoryResponseListModel> list) {
        if (mValues == null) {
            mValues = new ArrayList<>();
        } else {
            mValues.clear();
        }
        for (CategoryResponseListModel model : list) {
            if (model.getId() == GuideMapFragment.CARD_SALE_POINTS_CATEGORY_ID) {
                continue;
            }
            mValues.add(model);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public TextView txtName;
        public CategoryResponseListModel mItem;
        public ImageView imgPoster;
        public ImageView imgLogo;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            txtName = (TextView) view.findViewById(R.id.txt_category_name);
            imgLogo = (ImageView) view.findViewById(R.id.img_category_icon);
            imgPoster = (ImageView) view.findViewById(R.id.img_category_poster);
        }

        @Override
        public String toString() {
            // Appends the displayed name for logging.
            return super.toString() + " '" + txtName.getText() + "'";
        }
    }
}
