/*
 * Lists locations with name, address, poster, distance from the user, discount badge, hot sale
 * label and audio icon. The context supplies the current position through the ILocation interface
 * and also resolves strings, so it must implement ILocation. Each bind sets every optional element
 * in both its shown and hidden state, since holders are recycled between rows. Row taps report the
 * view and the bound position to the RecyclerViewClickListener, which can then call getItem for
 * the model.
 */
package ge.lemondo.guideu.ui.adapters;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;

import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.events.RecyclerViewClickListener;
import ge.lemondo.guideu.ui.activities.ILocation;
import ge.lemondo.guideu.ui.common.views.CustomTextView;
import ge.lemondo.guideu.ui.helpers.UIUtils;

import io.swagger.client.model.GetLocationsAllListModel;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link GetLocationsAllListModel} and reports clicks to the
 * given {@link RecyclerViewClickListener}.
 */
public class LocationsListRecyclerViewAdapter extends RecyclerView.Adapter<LocationsListRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list, used as is; changes need a notify call to reach the rows.
     */
    private final List<GetLocationsAllListModel> mValues;
    private final RecyclerViewClickListener mListener;
    private final Context context;

    public LocationsListRecyclerViewAdapter(List<GetLocationsAllListModel> items, RecyclerViewClickListener listener, Context context) {
        mValues = items;
        mListener = listener;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.location_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        holder.txtLocationName.setText(holder.mItem.getLocationName());
        holder.locationAddress.setText(holder.mItem.getAddress());
        // Throws ClassCastException unless the context implements ILocation; a null result is
        // handled below.
        Location currentLocation = ((ILocation)context).getCurrentLocation();

        // Without a current location the distance text is cleared on this bind.
        if(currentLocation != null) {
            // Truncated by the int cast, e.g. 0.7 shows as "0" with the miles_away text.
            int distance =  (int) UIUtils.calculationByDistance(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()),
                    new LatLng(holder.mItem.getLatitude(), holder.mItem.getLongitude()));

            holder.txtDistance.setText(distance + " " + context.getString(R.string.miles_away));
        } else {
            holder.txtDistance.setText("");
        }
        // The badge is the parent of txtDiscount, which must be a RelativeLayout; e.g. a sale
        // percent of 15 shows "15%", and with no percent the whole badge is hidden.
        if (holder.mItem.getSalePercent() != null) {
            holder.txtDiscount.setText(holder.mItem.getSalePercent() + "%");
            ((RelativeLayout) holder.txtDiscount.getParent()).setVisibility(View.VISIBLE);
        }else {
            ((RelativeLayout) holder.txtDiscount.getParent()).setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(holder.mItem.getImageUrl(), holder.imgPoster);

        // Reassigned on each bind so the tap carries this bind's position.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mListener){
                    mListener.recyclerViewListClicked(holder.mView, position);
                }
            }
        });
        // Hot sale and audio markers are set in both branches so a recycled row never keeps the
        // previous row's markers.
        if (mValues.get(position).getHotSale())
        {
            holder.hotSale.setVisibility(View.VISIBLE);
        }else {
            holder.hotSale.setVisibility(View.GONE);

        }
        if (mValues.get(position).getHasAudio()) {
            holder.isAudio.setVisibility(View.VISIBLE);
        }else{
        holder.isAudio.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Reads the caller's list directly; an out-of-range position throws.
     */
    public GetLocationsAllListModel getItem(int position){
        return mValues.get(position);
    }

    /**
     * Inner class, one per inflated location_item row; all view lookups happen once, in the
     * constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private TextView mIdView;
        private CustomTextView txtLocationName;
        private CustomTextView locationAddress;
        private CustomTextView txtDistance;
        private CustomTextView txtDiscount;
        private TextView hotSale;
        private GetLocationsAllListModel mItem;
        private ImageView imgPoster;
        private ImageView isAudio;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = (TextView) view.findViewById(R.id.id);
            imgPoster = (ImageView) view.findViewById(R.id.location_list_poster);
            txtLocationName = (CustomTextView) view.findViewById(R.id.txt_location_name);
            locationAddress = (CustomTextView) view.findViewById(R.id.location_adress);
            txtDistance = (CustomTextView) view.findViewById(R.id.txt_location_distance);
            txtDiscount = (CustomTextView) view.findViewById(R.id.txt_location_discount);
            hotSale = view.findViewById(R.id.text_hot_sale);
            isAudio = view.findViewById(R.id.iv_is_audio);
        }

        @Override
        public String toString() {
            // Adds the displayed location name for debugging output.
            return super.toString() + " '" + txtLocationName.getText() + "'";
        }
    }
}
