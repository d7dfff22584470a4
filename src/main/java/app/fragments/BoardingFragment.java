/*
 * Shows the pickup stops of type "1" from SeatArrangementActivity's shared list and turns a tap on
 * one into a saved boarding choice and the next navigation step. onCreateView filters the list,
 * builds the adapter with a tap listener, and attaches the adapter only when at least one stop
 * matched. The listener writes the chosen id into a static field on
 * DroppingBoardingSelectionActivity that DroppingFragment also reads, so the two tabs decide
 * together when both points are set. The PreferenceStore return-trip value picks which prefs
 * receive the stop and whether the route list or payment opens next.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.ActivityTransitions;
import app.common.BoardingPoint;
import app.prefs.BookingPrefs;
import app.prefs.PreferenceStore;
import app.prefs.ReturnBookingPrefs;
import ui.adapter.BoardingStopAdapter;

import com.galnofen.shrisairambus.activity.AvailableRoutesActivity;
import com.galnofen.shrisairambus.activity.DroppingBoardingSelectionActivity;
import com.galnofen.shrisairambus.activity.PaymentSelectionActivityV2;
import com.galnofen.shrisairambus.activity.SeatArrangementActivity;

import java.util.ArrayList;
import java.util.List;

public class BoardingFragment extends Fragment {
  private RecyclerView recyclerView;
  private BoardingStopAdapter adapter;
  private List<BoardingPoint> boardingPoints;
  private BookingPrefs onwardJourney;
  private ReturnBookingPrefs returnJourney;
  private PreferenceStore sessionManager;

  @Override
  public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
    View rootView = layoutInflater.inflate(com.galnofen.shrisairambus.R.layout.fragment_boarding, viewGroup, false);
    recyclerView = (RecyclerView) rootView.findViewById(com.galnofen.shrisairambus.R.id.recycler_view_boarding);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getActivity());
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    // The list holds the same BoardingPoint objects as SeatArrangementActivity.pickUpPoints, so
    // setSelected in the listener also marks those shared objects.
    boardingPoints = new ArrayList<BoardingPoint>();
    onwardJourney = new BookingPrefs(this.getActivity());
    returnJourney = new ReturnBookingPrefs(this.getActivity());
    sessionManager = new PreferenceStore(this.getActivity());
    for (int i = 0; i < SeatArrangementActivity.pickUpPoints.size(); i++) {
      if (SeatArrangementActivity.pickUpPoints.get(i).getType().equals("1")) {
        boardingPoints.add(SeatArrangementActivity.pickUpPoints.get(i));
      }
    }
    adapter = new BoardingStopAdapter(this.getActivity(), boardingPoints, new BoardingStopAdapter.BoardingStopListener() {
      @Override
      public void onPointSelected(final BoardingPoint boardingPoint, final int position) {
        boardingPoint.getPointIds().split("\\|");
        // Integer.parseInt throws NumberFormatException on a non-numeric id; the static id is set
        // before the branch checks at the end so this pick is counted there.
        DroppingBoardingSelectionActivity.selectedBoardingId = Integer.parseInt(boardingPoint.getId());
        // Only the tapped row is left flagged 1 and every other row 0, and notifyDataSetChanged
        // afterwards redraws all rows with the new flags.
        for (int j = 0; j < boardingPoints.size(); j++) {
          if (j == position) {
            boardingPoints.get(position).setSelected(1);
          } else {
            boardingPoints.get(j).setSelected(0);
          }
        }
        DroppingBoardingSelectionActivity.tabBoardingName.setText(boardingPoint.getName());
        adapter.notifyDataSetChanged();
        // A value of 2 sends the stop to ReturnBookingPrefs; any other value, including 1, saves
        // it to the onward BookingPrefs, and this read happens before setReturnTrip below can
        // change it.
        if (sessionManager.getReturnTrip() == 2) {
          returnJourney.savePickupPoint(boardingPoint.getName(), Integer.parseInt(boardingPoint.getId()), boardingPoint.getName(), boardingPoint.getTime());
        } else {
          sessionManager.getReturnTrip();
          onwardJourney.savePickupPoint(boardingPoint.getName(), Integer.parseInt(boardingPoint.getId()), boardingPoint.getName(), boardingPoint.getTime());
        }
        // The checks run in order: with both ids set and the value 1, the route list opens and the
        // value becomes 2, so the next pick is saved to ReturnBookingPrefs; with only boarding
        // set, page 1 is shown; with both set and any other value, payment opens. Example: value 0
        // and dropping id 0 lead to selectPage(1).
        if (DroppingBoardingSelectionActivity.selectedDroppingId > 0 && DroppingBoardingSelectionActivity.selectedBoardingId > 0 && sessionManager.getReturnTrip() == 1) {
          Intent intent = new Intent(getActivity(), AvailableRoutesActivity.class);
          startActivity(intent);
          ActivityTransitions.applyTransition(getActivity());
          sessionManager.setReturnTrip(2);
        } else if (DroppingBoardingSelectionActivity.selectedBoardingId > 0 && DroppingBoardingSelectionActivity.selectedDroppingId <= 0) {
          DroppingBoardingSelectionActivity.selectPage(1);
        } else if (DroppingBoardingSelectionActivity.selectedDroppingId > 0 && DroppingBoardingSelectionActivity.selectedBoardingId > 0) {
          Intent intent = new Intent(getActivity(), PaymentSelectionActivityV2.class);
          startActivity(intent);
          ActivityTransitions.applyTransition(getActivity());
        }
      }
    });
    // A null adapter leaves the list empty when no stop has type "1".
    BoardingStopAdapter boardingStopAdapter = null;
    if (boardingPoints != null && boardingPoints.size() > 0) {
      boardingStopAdapter = adapter;
    }
    recyclerView.setAdapter(boardingStopAdapter);
    return rootView;
  }
}
