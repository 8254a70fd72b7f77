/*
 * Shows saved bookmarks as rows with name, address, optional audio badge, poster image and
 * distance from the user's current position. Each bound row wires two click targets, the delete
 * button and the whole row, to the same RecyclerViewClickListener, which tells them apart by the
 * view it receives. The current position comes from the context, which must be a
 * BookmarksActivity. The listener can then call getItem with the reported position to reach the
 * Bookmark.
 */
package ge.lemondo.guideu.ui.adapters;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;

import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.events.RecyclerViewClickListener;
import ge.lemondo.guideu.core.models.Bookmark;
import ge.lemondo.guideu.ui.activities.BookmarksActivity;
import ge.lemondo.guideu.ui.common.views.CustomTextView;
import ge.lemondo.guideu.ui.helpers.UIUtils;

import io.swagger.client.model.GetLocationsAllListModel;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Bookmark} and reports clicks to the
 * given {@link RecyclerViewClickListener}.
 */
public class BookmarkRecyclerViewAdapter extends RecyclerView.Adapter<BookmarkRecyclerViewAdapter.ViewHolder> {

    /**
     * Kept by reference; any change to this list must be followed by a notify call before rows
     * update.
     */
    private final List<Bookmark> mValues;
    /**
     * May be null, in which case taps are ignored.
     */
    private final RecyclerViewClickListener mListener;
    private final Context context;


    public BookmarkRecyclerViewAdapter(List<Bookmark> items, RecyclerViewClickListener listener, Context context) {
        mValues = items;
        mListener = listener;
        this.context = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bookmark_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Stores the bookmark's location model so the distance step below can read its
        // coordinates.
        holder.mItem = mValues.get(position).getLocation();
        holder.txtName.setText(mValues.get(position).getLocation().getLocationName());
        holder.txtAddress.setText(mValues.get(position).getLocation().getAddress());
        // The cast throws ClassCastException if the adapter was built with any other context.
        Location currentLocation = ((BookmarksActivity)context).getCurrentLocation();
        // Visibility is set in both branches because a recycled holder keeps the previous row's
        // state.
        if(mValues.get(position).getLocation().getHasAudio()){
            holder.hasAudio.setVisibility(View.VISIBLE);
        }
        else {
            holder.hasAudio.setVisibility(View.GONE);
        }

        // Without a current location the distance text is cleared on this bind.
        if(currentLocation != null) {
            // The distance is truncated by the int cast, not rounded, e.g. 2.9 shows as "2"
            // followed by the miles_away text.
            int distance =  (int) UIUtils.calculationByDistance(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()),
                    new LatLng(holder.mItem.getLatitude(), holder.mItem.getLongitude()));

            holder.txtMiles.setText(distance + " " + context.getString(R.string.miles_away));
        } else {
            holder.txtMiles.setText("");
        }
        ImageLoader.getInstance().displayImage(mValues.get(position).getLocation().getImageUrl(), holder.imgPoster);

        // Reassigned on every bind so the tap reports this bind's position together with
        // btnDelete, letting the listener branch on which view was hit.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mListener){
                    mListener.recyclerViewListClicked(holder.btnDelete, position);
                }
            }
        });

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mListener){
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
     * Returns the Bookmark itself, not the location model kept in the holder.
     */
    public Bookmark getItem(int position){
        return mValues.get(position);
    }

    /**
     * Inner class, so each holder keeps a reference to the adapter instance.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private CustomTextView txtName;
        private CustomTextView txtAddress;
        private CustomTextView txtMiles;
        private CustomTextView btnDelete;
        private ImageView imgPoster;
        private CustomTextView hasAudio;
        /**
         * Set on each bind; the distance calculation reads its latitude and longitude.
         */
        GetLocationsAllListModel mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            txtName = (CustomTextView) view.findViewById(R.id.txt_bookmark_name);
            txtAddress = (CustomTextView) view.findViewById(R.id.txt_bookmark_address);
            txtMiles = (CustomTextView) view.findViewById(R.id.txt_bookmark_miles);
            btnDelete = (CustomTextView) view.findViewById(R.id.btn_bookmark_delete);
            imgPoster = (ImageView) view.findViewById(R.id.img_bookmark_poster);
            hasAudio = view.findViewById(R.id.txt_bookmark_has_audio);


        }
    }
}
