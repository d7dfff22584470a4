/*
 * Shows amenities in a RecyclerView from three parallel lists indexed by position: names, titles
 * and details. Each row hides its title or detail view when that entry is empty, hides the divider
 * on the last row, and passes row clicks to the listener with the row's name and position.
 */
package ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnofen.shrisairambus.R;

import java.util.List;

public class AmenitiesAdapter extends RecyclerView.Adapter<AmenitiesAdapter.AmenityViewHolder> {
    /**
     * names sets the item count, so titles and details must be at least as long or binding throws
     * IndexOutOfBoundsException.
     */
    private List<String> names;
    private List<String> titles;
    private List<String> details;
    private OnAmenityClickListener itemClickListener;

    AmenitiesAdapter(List<String> amenitiesName,
                     List<String> titles, List<String> amenityDesc, OnAmenityClickListener listener) {
        itemClickListener = listener;
        names = amenitiesName;
        this.titles = titles;
        details = amenityDesc;
    }

    public interface OnAmenityClickListener {
        void onItemClick(String amenitiesName, int position);
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    @Override
    public void onBindViewHolder(AmenityViewHolder holder, final int position) {
        // The click listener is set again on each bind, so a recycled holder reports the name and
        // position it was bound to last.
        holder.bind(names.get(position), itemClickListener, position);
        // TextUtils.isEmpty treats null and "" alike, and GONE also removes the view's space from
        // the row.
        if (!TextUtils.isEmpty(titles.get(position))) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(titles.get(position));
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(details.get(position))) {
            holder.detailView.setVisibility(View.VISIBLE);
            holder.detailView.setText(details.get(position));
        } else {
            holder.detailView.setVisibility(View.GONE);
        }
        // Dividers appear only between rows: with 3 items, positions 0 and 1 show one and position
        // 2 hides it.
        if (position != names.size() - 1) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    public AmenityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_amenities_seat_arrangement, parent, false);
        return new AmenityViewHolder(view);
    }

    /**
     * Looks up the row's views once, when the holder is created, so a bind only sets text,
     * visibility and the click listener.
     */
    static class AmenityViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private View dividerView;
        TextView detailView;

        AmenityViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txt_amenities_name);
            detailView = (TextView) itemView.findViewById(R.id.txt_amenities_description);
            dividerView = itemView.findViewById(R.id.view);
        }

        void bind(final String amenitiesName,
                  final OnAmenityClickListener listener, final int position) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View item) {
                    // position is the value captured at bind time, not a fresh adapter position.
                    listener.onItemClick(amenitiesName, position);
                }
            });

        }
    }
}
