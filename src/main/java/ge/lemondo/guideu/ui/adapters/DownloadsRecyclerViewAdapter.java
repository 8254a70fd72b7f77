/*
 * Shows downloaded items as rows with place name, category name and poster. Taps on the row or its
 * delete button go to one RecyclerViewClickListener, which receives the tapped view and the
 * position from that bind and can then call getItem to reach the Downloads entry. The list
 * reference is fixed at construction, so updates must change that list in place and notify the
 * adapter.
 */
package ge.lemondo.guideu.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.events.RecyclerViewClickListener;
import ge.lemondo.guideu.core.models.Downloads;
import ge.lemondo.guideu.ui.common.views.CustomTextView;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Downloads} and reports clicks to the
 * given {@link RecyclerViewClickListener}.
 */
public class DownloadsRecyclerViewAdapter extends RecyclerView.Adapter<DownloadsRecyclerViewAdapter.ViewHolder> {

    private final List<Downloads> mValues;
    /**
     * May be null, in which case taps do nothing.
     */
    private final RecyclerViewClickListener mListener;

    public DownloadsRecyclerViewAdapter(List<Downloads> items, RecyclerViewClickListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.download_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Kept on the holder so the bound Downloads entry can be read from it.
        holder.mItem = mValues.get(position);
        holder.txtCategoryPlace.setText(mValues.get(position).getPlaceName());
        holder.txtCategoryName.setText(mValues.get(position).getCategoryName());
        ImageLoader.getInstance().displayImage(mValues.get(position).getPosterUrl(), holder.poster);

        // Set on every bind so a recycled holder reports its current position, not the one from
        // its first bind.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mListener){
                    mListener.recyclerViewListClicked(holder.mView, position);
                }
            }
        });

        // Passing txtDelete instead of mView lets the listener tell a delete from an open.
        holder.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mListener){
                    mListener.recyclerViewListClicked(holder.txtDelete, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Returns null for a null or empty list; for a non-empty list an out-of-range position still
     * throws.
     */
    public Downloads getItem(int position) {
        return mValues != null && !mValues.isEmpty() ? mValues.get(position) : null;
    }

    /**
     * Fields are package-visible and filled once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        Downloads mItem;
        ImageView poster;
        CustomTextView txtDelete;
        CustomTextView txtCategoryName;
        CustomTextView txtCategoryPlace;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            poster = (ImageView) view.findViewById(R.id.img_download_poster);
            txtCategoryName = (CustomTextView) view.findViewById(R.id.txt_download_category);
            txtCategoryPlace = (CustomTextView) view.findViewById(R.id.txt_download_place);
            txtDelete = (CustomTextView) view.findViewById(R.id.btn_delete);
        }

    }
}
