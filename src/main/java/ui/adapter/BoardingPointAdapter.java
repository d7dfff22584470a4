/*
 * Lists boarding points in a RecyclerView, one row per point, showing its pickup name, landmark
 * and time, with a radio button checked when the point's selected flag equals 1.
 * onCreateViewHolder inflates a row and the holder looks up its views once; onBindViewHolder then
 * fills them and wires the clicks. Tapping the row or its radio button calls the listener with the
 * point and its position. The adapter never changes a selected flag itself, so the caller must
 * update the list and refresh the rows for the checked radio to move.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnofen.shrisairambus.R;

import java.util.List;

import app.common.BoardingPoint;

public class BoardingPointAdapter extends RecyclerView.Adapter<BoardingPointAdapter.BoardingPointHolder> {
    /**
     * Only the reference is stored, so the rows follow whatever the caller puts in this list once
     * the adapter is notified of the change.
     */
    private List<BoardingPoint> points;
    private OnPointSelectedListener listener;

    public BoardingPointAdapter(Context context, List<BoardingPoint> points, OnPointSelectedListener listener) {
        this.points = points;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return points.size();
    }

    @Override
    public void onBindViewHolder(BoardingPointHolder holder, int position) {
        BoardingPoint boardingPoint = points.get(position);
        // bind runs on every bind, so the row's click listener always carries the current point
        // and position rather than those of the row this holder last showed.
        holder.bind(points.get(position), listener, position);
        holder.pickupNameText.setText(boardingPoint.getPickupName());
        holder.landmarkText.setText(boardingPoint.getLandmark());
        holder.timeText.setText(boardingPoint.getTime());
        // Both branches set the state, because a recycled holder would otherwise keep the check
        // mark of the row it showed before.
        if (boardingPoint.getIsSelected() == 1)
            holder.radioButton.setChecked(true);
        else
            holder.radioButton.setChecked(false);
        // The radio button takes its own clicks, so this forwards each one to the row view and the
        // listener set in bind fires just as it does for a tap elsewhere in the row.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.itemView.performClick();
            }
        });
    }

    @Override
    public BoardingPointHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dropping_boarding, parent, false);
        return new BoardingPointHolder(view);
    }

    public static class BoardingPointHolder extends RecyclerView.ViewHolder {
        private TextView pickupNameText, landmarkText, timeText;
        private RadioButton radioButton;

        BoardingPointHolder(View view) {
            super(view);

            radioButton = view.findViewById(R.id.radio_button);
            pickupNameText = view.findViewById(R.id.txt_pickup_name);
            landmarkText = view.findViewById(R.id.txt_landmark);
            timeText = view.findViewById(R.id.time_txt);
        }

        void bind(final BoardingPoint point, final OnPointSelectedListener listener, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPointSelected(point, position);
                }
            });
        }
    }

    /**
     * The position passed is the one captured when the row was last bound.
     */
    public interface OnPointSelectedListener {
        void onPointSelected(BoardingPoint point, int position);
    }
}
