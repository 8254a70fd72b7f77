/*
 * Pages through images given as URL strings, one ImageView page per URL, each loaded with the
 * shared ImageLoader. In gallery mode pages use the gallery layout and take no taps; otherwise a
 * tap asks the hosting activity to open its gallery. That tap needs the context to be a
 * LocationsDetailsActivity or a TourLocationActivity. setAdapterList only swaps the list, so
 * callers must notify the adapter afterwards.
 */
package ge.lemondo.guideu.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ge.lemondo.guideu.R;
import ge.lemondo.guideu.ui.activities.LocationsDetailsActivity;
import ge.lemondo.guideu.ui.navigation.tours.activities.TourLocationActivity;

import java.util.List;

/**
 * Pager adapter showing images loaded from a list of URLs
 *
 */
public class ImageSliderPagerAdapter extends PagerAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    private List<String> mItems;
    /**
     * Fixed at construction; it picks both the page layout and whether taps open the gallery.
     */
    private final boolean isGalleryMode;

    public ImageSliderPagerAdapter(Context context, List<String> items, boolean isGalleryMode) {
        super();
        this.context = context;
        mItems = items;
        inflater = LayoutInflater.from(context);
        this.isGalleryMode = isGalleryMode;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Both layouts must contain img_picture for the lookup below.
        int resId = isGalleryMode ? R.layout.images_gallery_slider_item
                : R.layout.images_slider_item;
        View v = LayoutInflater.from(container.getContext())
                .inflate(resId, container, false);

        ImageView image = (ImageView) v.findViewById(R.id.img_picture);
        ImageLoader.getInstance().displayImage(mItems.get(position), image);
        v.setTag(position);
        container.addView(v);

        // Outside gallery mode a tap opens the full gallery of the hosting activity
        if (!isGalleryMode) {
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any context that is not a LocationsDetailsActivity is cast to
                    // TourLocationActivity, so another host throws ClassCastException on tap.
                    if (context instanceof LocationsDetailsActivity) {
                        ((LocationsDetailsActivity) context).showGallery();
                    } else {
                        ((TourLocationActivity) context).showGallery();
                    }
                }
            });
        }
        return v;
    }

    private int getRealCount() {
        return mItems.size();
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Calls no notifyDataSetChanged and keeps the default getItemPosition, so pages already
     * created can stay in place after the swap.
     */
    public void setAdapterList(List<String> items){
        this.mItems = items;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // instantiateItem returns the page view itself, so identity is the match.
        return view == object;
    }
}
