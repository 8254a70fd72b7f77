/*
 * Pages through cards, inflating one page per CardDetailModel with its number split into groups
 * and a card image. The image comes from the model's URL when one is present, otherwise from one
 * of two bundled drawables chosen by a card prefix. setAdapterList swaps the list, and because
 * getItemPosition always answers POSITION_NONE, a following notifyDataSetChanged makes the pager
 * drop and rebuild every page.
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
import ge.lemondo.guideu.ui.common.views.CustomTextView;

import io.swagger.client.model.CardDetailModel;

import java.util.List;

public class CardSliderPagerAdapter extends PagerAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    private List<CardDetailModel> mItems;

    public CardSliderPagerAdapter(Context context, List<CardDetailModel> items) {
        super();
        this.context = context;
        this.mItems = items;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.card_slider_item, container, false);

        ImageView image = (ImageView) v.findViewById(R.id.img_picture);
        CustomTextView cardNumber = (CustomTextView)v.findViewById(R.id.card_number);
        String car_numb = "";

        // Group the card number into blocks of four digits
        for(int i = 0; i < mItems.get(position).getCardNo().length(); i++){
            car_numb = car_numb + mItems.get(position).getCardNo().charAt(i);
            if(i != 0 && (i+1)%4 == 0){
                car_numb = car_numb + " ";
            }
        }

        cardNumber.setText(car_numb);

        // Without an image URL, the drawable is chosen first by the model's own prefix and then by
        // the first nine characters of the number, both compared with the same value; the number
        // must be at least nine characters long here or substring throws.
        if (mItems.get(position).getCardImageUrl() == null) {
            String prefix = mItems.get(position).getCardNo().substring(0, 9);
            if (mItems.get(position).getCardPrefix() != null && mItems.get(position).getCardPrefix().equals("118811100")) {
                image.setImageResource(R.drawable.img_discountcard_2);
            } else if (prefix.equals("118811100")) {
                image.setImageResource(R.drawable.img_discountcard_2);
            } else {
                image.setImageResource(R.drawable.img_discountcard);
            }
        } else {
            ImageLoader.getInstance().displayImage(mItems.get(position).getCardImageUrl(), image);
        }
        // The tag records the page index on the view.
        v.setTag(position);
        // The pager expects instantiateItem to add the page to the container itself.
        container.addView(v);

        return v;
    }

    private int getRealCount() {
        return mItems.size();
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    // Pages are rebuilt on every reload, so a shrunk list also moves the current page into range.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public CardDetailModel getItem(int position){
        return mItems.get(position);
    }

    /**
     * Does not notify; call notifyDataSetChanged afterwards for the pager to see the new list.
     */
    public void setAdapterList(List<CardDetailModel> items){
        this.mItems = items;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // Matches because instantiateItem returns the page view itself as its key object.
        return view == object;
    }
}
