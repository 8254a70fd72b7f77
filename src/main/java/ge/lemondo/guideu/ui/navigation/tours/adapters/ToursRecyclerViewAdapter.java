/*
 * Shows tours as rows built from the explore item layout, with the category-only views hidden and
 * the name, duration and poster shown. The list starts empty and refreshItems replaces it as a
 * whole. Each row stores its position in its view tag, and the single click listener set in the
 * holder reads that tag to report taps.
 */
package ge.lemondo.guideu.ui.navigation.tours.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.events.RecyclerViewClickListener;

import io.swagger.client.model.TourDetailsModel;

import java.util.ArrayList;
import java.util.List;

public class ToursRecyclerViewAdapter extends RecyclerView.Adapter<ToursRecyclerViewAdapter.ViewHolder> {

    private List<TourDetailsModel> mValues = new ArrayList<>();
    private RecyclerViewClickListener mListener;

    public ToursRecyclerViewAdapter(RecyclerViewClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Replaces the contents in place: old items are cleared, the new ones copied in, and every row
     * redrawn; an empty list leaves no rows.
     */
    public void refreshItems(List<TourDetailsModel> items) {
        if (mValues == null)
            mValues = new ArrayList<>();
        else
            mValues.clear();

        mValues.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.explore_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        holder.mItem = mValues.get(position);

        holder.txtName.setText(holder.mItem.getName());
        // Duration is the day count plus the localized word, so 3 gives "3 " followed by the days
        // string.
        holder.txtDuration.setText(holder.mItem.getDurationInDays() + " " + holder.txtDuration.getContext().getString(R.string.days));
        ImageLoader.getInstance().displayImage(holder.mItem.getImageUrl(), holder.imgPoster);

        // The tag is rewritten on every bind, so a recycled holder reports the position it
        // currently shows.
        holder.mView.setTag(position);

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public TourDetailsModel getItem(int position) {
        return mValues.get(position);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtDuration;
        ImageView imgPoster;
        TourDetailsModel mItem;
        final View mView;

        public ViewHolder(final View view) {
            super(view);
            mView = view;

            //setting up not used views
            view.findViewById(R.id.txt_category_name).setVisibility(View.GONE);
            view.findViewById(R.id.img_category_icon).setVisibility(View.GONE);
            view.findViewById(R.id.view_transparent_background).setVisibility(View.GONE);


            //setting up used view
            txtName = (TextView) view.findViewById(R.id.tv_tour_name);
            txtDuration = (TextView) view.findViewById(R.id.tv_tour_duration);
            imgPoster = (ImageView) view.findViewById(R.id.img_category_poster);



            view.findViewById(R.id.view_separator).setVisibility(View.VISIBLE);
            txtName.setVisibility(View.VISIBLE);
            txtDuration.setVisibility(View.VISIBLE);


            // The listener is set once per holder and calls mListener without a null check, so the
            // constructor needs a non-null listener.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unboxes the Integer tag that onBindViewHolder stored.
                    int itemPosition = (int) view.getTag();
                    mListener.recyclerViewListClicked(mView, itemPosition);
                }
            });
        }
    }
}
