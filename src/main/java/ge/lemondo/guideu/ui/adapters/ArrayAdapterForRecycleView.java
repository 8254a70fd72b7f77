/*
 * Lists opening hours, one row per LocationDetailsWorkingHoursModel. Each row shows a weekday name
 * and either "24/24" or a zero-padded time range. The context is used only to turn the weekday
 * value into text through UIUtils.getWeekDay.
 */
package ge.lemondo.guideu.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ge.lemondo.guideu.R;
import ge.lemondo.guideu.ui.common.views.CustomTextView;
import ge.lemondo.guideu.ui.helpers.UIUtils;

import io.swagger.client.model.LocationDetailsWorkingHoursModel;

import java.util.List;

public class ArrayAdapterForRecycleView extends RecyclerView.Adapter<ArrayAdapterForRecycleView.ViewHolder> {
    private final Context context;
    /**
     * Stored as passed in, so binding and getItemCount read the caller's list directly, and
     * changes to it need a notify call on this adapter.
     */
    List<LocationDetailsWorkingHoursModel> hoursList;

    public ArrayAdapterForRecycleView(List<LocationDetailsWorkingHoursModel> items, Context context) {
        hoursList = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.working_hours_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows open all day skip the time fields entirely.
        if(hoursList.get(position).getOpen24()){
            holder.txtHoures.setText("24/24");
        }else {
            // Each of the four numbers gets a leading zero when below 10, e.g. 9, 5, 18 and 0
            // become "09 : 05 - 18 : 00".
            holder.txtHoures.setText((hoursList.get(position).getHourFromHH()<10?"0":"")+hoursList.get(position).getHourFromHH()
                    +" : "+(hoursList.get(position).getHourFromMM()<10?"0":"")+hoursList.get(position).getHourFromMM()
                    +" - "+(hoursList.get(position).getHourToHH()<10?"0":"")+hoursList.get(position).getHourToHH()
                    +" : "+(hoursList.get(position).getHourToMM()<10?"0":"")+hoursList.get(position).getHourToMM());
        }
        holder.txtWeekDay.setText(UIUtils.getWeekDay(context, hoursList.get(position).getWeekDay()));
    }

    @Override
    public int getItemCount() {
        return hoursList.size();
    }

    /**
     * Static, so it keeps no reference to the adapter; only the two text views are cached per row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected CustomTextView txtWeekDay;
        protected CustomTextView txtHoures;

        public ViewHolder(View view) {
            super(view);
            txtHoures = (CustomTextView)view.findViewById(R.id.txt_hours);
            txtWeekDay = (CustomTextView)view.findViewById(R.id.txt_week_day);
        }

    }
}
