/*
 * Backs the grid of category filters on the map screen. Each cell shows a category name and an
 * icon loaded through ImageLoader. The cell is blue when the owning GuideMapFragment's
 * checkFIlterItemId reports the category id as selected, and grey otherwise. Selection is not
 * stored here but asked for on every bind, so a change shows only when cells are bound again. Rows
 * are reused through a ViewHolder kept in the row's tag.
 */
package ge.lemondo.guideu.ui.navigation.map.adapters;

import android.app.Fragment;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.ui.navigation.map.GuideMapFragment;

import io.swagger.client.model.CategoryResponseListModel;

import java.util.List;

public class CategoriesFilterGridViewAdapter extends BaseAdapter {

    /**
     * Typed as Fragment but cast to GuideMapFragment in getView, so it must be one.
     */
    private final Fragment fragment;
    private List<CategoryResponseListModel> mItems;
    private LayoutInflater inflater;
    /**
     * The caller's layout must contain filter_item_background, txt_map_categories_name and
     * img_map_category_icon.
     */
    private int layoutResourceId;
    class ViewHolder {
        public RelativeLayout back;
        ImageView categorieImg;
        TextView categotiesText;
    }
    private Context context;

    public CategoriesFilterGridViewAdapter(Context ctx, int resource, List<CategoryResponseListModel> mItems, Fragment fragment) {
        inflater = LayoutInflater.from(ctx);
        this.layoutResourceId = resource;
        this.mItems = mItems;
        context = ctx;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A null or empty list gives a count of 0.
        return getItems() != null && !getItems().isEmpty() ? getItems().size() : 0;
    }

    @Override
    public CategoryResponseListModel getItem(int position) {
        // Returns null only when the list is null or empty; other positions go straight to
        // List.get.
        return getItems() != null && !getItems().isEmpty() ? getItems().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The category id, which getView passes to the fragment's selection check.
        return mItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        final View row;

        // A new row is inflated and its views cached in its tag; a recycled row reuses the cached
        // holder.
        if (convertView == null) {
            holder = new ViewHolder();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder.back = (RelativeLayout) row.findViewById(R.id.filter_item_background);
            holder.categotiesText = (TextView) row.findViewById(R.id.txt_map_categories_name);
            holder.categorieImg = (ImageView) row.findViewById(R.id.img_map_category_icon);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            row = convertView;
        }

        if (((GuideMapFragment)fragment).checkFIlterItemId(getItemId(position)) ){
            //set blue background color
            holder.back.setBackgroundResource(R.drawable.blue_circle);
            holder.categotiesText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        }else {
            //set grey background color
            holder.back.setBackgroundResource(R.drawable.grey_circle);
            holder.categotiesText.setTextColor(ContextCompat.getColor(context, R.color.font_gray));
        }
        // Text and image are set on every bind because a recycled row still shows the previous
        // category.
        holder.categotiesText.setText(getItem(position).getName());
        ImageLoader.getInstance().displayImage(getItem(position).getIconUrl(), holder.categorieImg, LMDApplication.getInstance().getOptionsForIcon());
        return row;
    }

    /**
     * The same list object given to the constructor is returned, so later changes to that list
     * reach the grid once it rebinds.
     */
    public List<CategoryResponseListModel> getItems() {
        return mItems;
    }
}
