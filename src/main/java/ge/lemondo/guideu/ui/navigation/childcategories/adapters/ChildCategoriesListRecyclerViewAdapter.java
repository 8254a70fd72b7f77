/*
 * Backs the child-category list. It copies the given categories into its own list, skipping the
 * card-sale-points category, and binds each row's name, icon and poster through Universal Image
 * Loader. Row taps go to the RecyclerViewClickListener with the row's position, which the owner
 * turns back into a model through getItem. refreshItems swaps in a new set of categories under the
 * same filter.
 */
package ge.lemondo.guideu.ui.navigation.childcategories.adapters;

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

public class ChildCategoriesListRecyclerViewAdapter extends RecyclerView.Adapter<ChildCategoriesListRecyclerViewAdapter.ViewHolder> {

    /**
     * The adapter's own list; items are added one at a time, so the caller's list is never held.
     */
    private List<CategoryResponseListModel> mValues;
    private RecyclerViewClickListener mListener;

    public ChildCategoriesListRecyclerViewAdapter(List<CategoryResponseListModel> items, RecyclerViewClickListener listener) {
        mValues = new ArrayList<>();
        mListener = listener;
        addItems(items);
    }

    /**
     * A null list adds nothing, which leaves the adapter empty.
     */
    private void addItems(List<CategoryResponseListModel> items){
        if(items == null)
            return;

        // category 23 is never listed
        for (CategoryResponseListModel listModel : items) {
            if (listModel.getId() != GuideMapFragment.CARD_SALE_POINTS_CATEGORY_ID) {
                mValues.add(listModel);
            }
        }
    }

    /**
     * The old items are cleared before the new ones are added, so nothing is doubled up, and the
     * whole list is then redrawn.
     */
    public void refreshItems(List<CategoryResponseListModel> items){
        if(mValues == null){
            mValues = new ArrayList<>();
        }else{
            mValues.clear();
        }
        addItems(items);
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
        // The icon uses the application's shared icon display options, while the poster uses the
        // loader's defaults.
        ImageLoader.getInstance().displayImage(holder.mItem.getIconUrl(), holder.imgLogo, LMDApplication.getInstance().getOptionsForIcon());
        ImageLoader.getInstance().displayImage(holder.mItem.getPosterUrl(), holder.imgPoster);

        // A new click listener is set on every bind, and it reports the position the row was bound
        // at.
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
     * Positions refer to the filtered list, so the positions from click callbacks line up here and
     * not with the list passed to the constructor.
     */
    public CategoryResponseListModel getItem(int position) {
        return mValues.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        ImageView imgLogo, imgPoster;
        TextView txtName;
        CategoryResponseListModel mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            txtName = (TextView) view.findViewById(R.id.txt_category_name);
            imgLogo = (ImageView) view.findViewById(R.id.img_category_icon);
            imgPoster = (ImageView) view.findViewById(R.id.img_category_poster);
        }

        @Override
        public String toString() {
            // Appends the shown name, which helps when logging holders.
            return super.toString() + " '" + txtName.getText() + "'";
        }
    }
}
