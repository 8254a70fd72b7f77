package ge.lemondo.guideu.core.events;

import android.view.View;

/**
 * Row click callback for the RecyclerView adapters. The view is the row itself or one of its
 * buttons (for example a delete button), so receivers tell the actions apart by v.getId().
 */
public interface RecyclerViewClickListener {

    void recyclerViewListClicked(View v, int position);
}
