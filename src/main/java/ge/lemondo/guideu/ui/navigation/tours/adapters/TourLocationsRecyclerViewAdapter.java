/*
 * Binds a tour's locations into the bookmark row layout, with its delete button hidden and a
 * 1-based position number shown. Each row shows name, address, an audio marker and the poster from
 * the first gallery image. When both the device location and the stop's coordinates are known, it
 * also shows a distance in miles. The device location comes from the hosting TourDetailsActivity,
 * and row taps go to the supplied listener with the row position.
 */
package ge.lemondo.guideu.ui.navigation.tours.adapters;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;

import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.events.RecyclerViewClickListener;
import ge.lemondo.guideu.ui.common.views.CustomTextView;
import ge.lemondo.guideu.ui.helpers.UIUtils;
import ge.lemondo.guideu.ui.navigation.tours.activities.TourDetailsActivity;

import io.swagger.client.model.LocationDetailsModel;

import java.util.List;

public class TourLocationsRecyclerViewAdapter extends RecyclerView.Adapter<TourLocationsRecyclerViewAdapter.ViewHolder> {

    /**
     * The list passed to the constructor is kept as the same object, not copied.
     */
    private final List<LocationDetailsModel> mValues;
    private final RecyclerViewClickListener mListener;
    /**
     * Must be a TourDetailsActivity, because onBindViewHolder casts it to read the current device
     * location.
     */
    private final Context context;

    public TourLocationsRecyclerViewAdapter(List<LocationDetailsModel> items, RecyclerViewClickListener listener, Context context) {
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

        // Kept on the holder so the distance check below reads the same item.
        holder.mItem = mValues.get(position);

        holder.txtName.setText(mValues.get(position).getName());
        holder.txtAddress.setText(mValues.get(position).getAddress());

        // Read again for every bound row, so shown distances follow the latest location once rows
        // are rebound.
        Location location = ((TourDetailsActivity) context).getCurrentLocation();

        // Shows the audio marker only for locations that have audio; GONE also removes its space
        // from the row.
        if (mValues.get(position).getHasAudio()) {
            holder.hasAudio.setVisibility(View.VISIBLE);
        } else {
            holder.hasAudio.setVisibility(View.GONE);
        }

        if (location != null && holder.mItem.getLatitude() != null && holder.mItem.getLongitude() != null) {
            // The distance is truncated to whole units by the cast: 2.9 shows "2". With no known
            // location or stop coordinates this text is cleared.
            int distance = (int) UIUtils.calculationByDistance(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(holder.mItem.getLatitude(), holder.mItem.getLongitude()));
            holder.txtMiles.setText(distance + " " + context.getString(R.string.miles_away));
        } else {
            holder.txtMiles.setText("");
        }

        // The first gallery image is the poster. An empty gallery shows the empty-URL image.
        if (mValues.get(position).getImageGallery().size() > 0)
            ImageLoader.getInstance().displayImage(mValues.get(position).getImageGallery().get(0).getImageUrl(), holder.imgPoster);
        else
            ImageLoader.getInstance().displayImage(null, holder.imgPoster);

        // The listener captures the position given at bind time, and the row reports that index
        // until it is bound again.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.recyclerViewListClicked(holder.mView, position);
                }
            }
        });

        // Numbering is 1-based: the item at index 0 shows "1".
        holder.position.setText((position + 1) + "");
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public LocationDetailsModel getItem(int position) {
        return mValues.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView txtName, txtAddress, txtMiles;
        private ImageView imgPoster;
        private View mView;
        LocationDetailsModel mItem;
        private CustomTextView hasAudio;
        private TextView position;

        ViewHolder(View view) {
            super(view);
            mView = view;


            txtName = (CustomTextView) view.findViewById(R.id.txt_bookmark_name);
            txtAddress = (CustomTextView) view.findViewById(R.id.txt_bookmark_address);
            txtMiles = (CustomTextView) view.findViewById(R.id.txt_bookmark_miles);
            imgPoster = (ImageView) view.findViewById(R.id.img_bookmark_poster);
            hasAudio = (CustomTextView) view.findViewById(R.id.txt_bookmark_has_audio);

            position = (TextView) view.findViewById(R.id.tv_position);

            // The bookmark layout's delete button is hidden and the position label shown, since
            // these rows list tour stops rather than bookmarks.
            view.findViewById(R.id.btn_bookmark_delete).setVisibility(View.GONE);

            position.setVisibility(View.VISIBLE);

        }
    }
}
