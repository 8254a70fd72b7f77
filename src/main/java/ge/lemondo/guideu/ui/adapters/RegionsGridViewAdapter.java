/*
 * Feeds a grid with one row per region, showing each region's name in the current app language.
 * Rows are inflated from the layout id given to the constructor and recycled through a ViewHolder
 * kept in the row's tag. The region list is the caller's own list reference, so changes to it show
 * after the grid refreshes.
 */
package ge.lemondo.guideu.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ge.lemondo.guideu.R;
import ge.lemondo.guideu.ui.common.views.CustomTextView;
import ge.lemondo.guideu.ui.helpers.UIUtils;

import io.swagger.client.model.RegionListModel;
import io.swagger.client.model.RegionTransModel;

import java.util.List;

public class RegionsGridViewAdapter extends BaseAdapter {

    private List<RegionListModel> mItems;
    private Context context;
    private int layoutResourceId;
    private LayoutInflater inflater;

    /**
     * The layout must contain a CustomTextView with id txt_region_item, because getView casts the
     * found view to that type.
     */
    public RegionsGridViewAdapter(Context context, int layoutResourceId,
                                  List<RegionListModel> items) {
        inflater = LayoutInflater.from(context);
        this.layoutResourceId = layoutResourceId;
        this.mItems = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give a count of 0.
        return getItems() != null && !getItems().isEmpty() ? getItems().size() : 0;
    }

    @Override
    public RegionListModel getItem(int position) {
        // Returns null for a null or empty list; an out-of-range position on a non-empty list
        // throws from List.get.
        return getItems() != null && !getItems().isEmpty() ? getItems().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = new ViewHolder();

        // A new row is inflated with the parent for layout parameters but not attached, and the
        // holder is stored in its tag so recycled rows skip findViewById.
        if (row == null) {
            holder = new ViewHolder();
            row = inflater.inflate(
                    layoutResourceId, parent, false);

            holder.txtRegion = (CustomTextView) row
                    .findViewById(R.id.txt_region_item);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // Show the region name in the current app language
        List<RegionTransModel> regionTransModelList = mItems.get(position)
                .getTranslations();
        // If no translation matches the language id, the text stays empty; if several match, the
        // last one wins.
        holder.txtRegion.setText("");
        for (int i = 0; i < regionTransModelList.size(); ++i) {
            RegionTransModel regionTransModel = regionTransModelList.get(i);
            // With translations for language 1 named "Tbilisi" and language 2 named "Тбилиси", and
            // getLangId returning 2, the text becomes "Тбилиси".
            if (regionTransModel.getLanguageId() == UIUtils.getLangId()) {
                holder.txtRegion.setText(regionTransModel.getRegionName());
            }
        }

        return row;
    }

    /**
     * Caches the name view of one row for reuse when that row is recycled.
     */
    class ViewHolder {
        public CustomTextView txtRegion;
    }

    /**
     * Returns the stored list itself, which getCount and getItem read through this method.
     */
    public List<RegionListModel> getItems() {
        return mItems;
    }

}
