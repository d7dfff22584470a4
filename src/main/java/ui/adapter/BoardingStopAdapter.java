/*
 * Lists boarding points in a RecyclerView, each row showing a name, landmark, time and a radio
 * button that is checked when the point's selected flag is 1. A tap on either the row or the radio
 * button calls the listener with the point and its position. The adapter never writes the selected
 * flags itself, so the caller must change them and refresh the list for the checks to move.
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

import app.common.BoardingPoint;

import java.util.List;

public class BoardingStopAdapter extends RecyclerView.Adapter<BoardingStopAdapter.BoardingViewHolder> {

    public interface BoardingStopListener {
        void onPointSelected(BoardingPoint point, int position);
    }

    /**
     * The list is held by reference and read on each bind, so changes show after the caller
     * notifies the adapter.
     */
    private List<BoardingPoint> boardingPoints;

    private BoardingStopListener pointListener;


    public BoardingStopAdapter(Context context, List<BoardingPoint> boardingPoints, BoardingStopListener pointListener) {
        this.boardingPoints = boardingPoints;
        this.pointListener = pointListener;
    }

    @Override
    public int getItemCount() {
        return boardingPoints.size();
    }

    @Override
    public void onBindViewHolder(final BoardingViewHolder holder, final int position) {
        final BoardingPoint boardingPoint = boardingPoints.get(position);
        // bind receives the same point as boardingPoint above and captures it in the row's click
        // listener.
        holder.bind(boardingPoints.get(position), pointListener, position);
        holder.nameView.setText(boardingPoint.getName());
        holder.landmarkView.setText(boardingPoint.getLandmark());
        holder.timeView.setText(boardingPoint.getTime());
        // Only a value of exactly 1 checks the button; it is set in both branches because a reused
        // holder may still be checked from an earlier row.
        if (boardingPoint.getSelected() == 1) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }
        // The radio button forwards its click to the row, so both taps reach the listener set in
        // bind; a new listener is attached on each bind.
        holder.radioButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.itemView.performClick();
                }
            });
    }

    @Override
    public BoardingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_dropping_boarding, parent, false);
        return new BoardingViewHolder(view);
    }

    /**
     * Caches the four row views found at creation, so binding only sets text, the checked state
     * and listeners.
     */
    public static class BoardingViewHolder extends RecyclerView.ViewHolder {

        private RadioButton radioButton;
        private TextView nameView;
        private TextView landmarkView;
        private TextView timeView;

        BoardingViewHolder(View view) {
            super(view);
            radioButton = (RadioButton) view.findViewById(R.id.radio_button);
            nameView = (TextView) view.findViewById(R.id.txt_pickup_name);
            landmarkView = (TextView) view.findViewById(R.id.txt_landmark);
            timeView = (TextView) view.findViewById(R.id.time_txt);
        }

        /**
         * Replaces the row's click listener on each bind, capturing the point and position current
         * at that time.
         */
        void bind(final BoardingPoint point, final BoardingStopListener listener,
                  final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View item) {
                    listener.onPointSelected(point, position);
                }
            });
        }
    }
}
