/*
 * Lists the stops of type "2" from the shared pickup list, records the tapped one as the dropping
 * choice, saves it to onward or return prefs, and moves on once both points are chosen. The
 * dropping id it writes and the boarding id set by BoardingFragment are static fields on
 * DroppingBoardingSelectionActivity that both tabs read. setUserVisibleHint covers an empty list,
 * where no adapter is attached and no tap can start the next step; it uses the list and
 * PreferenceStore set up in onCreateView. With return-trip value 1 the flow opens the route list
 * and sets the value to 2; otherwise it opens payment.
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
import ui.adapter.BoardingPointAdapter;

import com.galnofen.shrisairambus.activity.AvailableRoutesActivity;
import com.galnofen.shrisairambus.activity.DroppingBoardingSelectionActivity;
import com.galnofen.shrisairambus.activity.PaymentSelectionActivityV2;
import com.galnofen.shrisairambus.activity.SeatArrangementActivity;

import java.util.ArrayList;
import java.util.List;

public class DroppingFragment extends Fragment {
  private RecyclerView recyclerView;
  private BoardingPointAdapter adapter;
  private List<BoardingPoint> droppingPoints;
  private BookingPrefs onwardJourney;
  private ReturnBookingPrefs returnJourney;
  private PreferenceStore sessionManager;

  @Override
  public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
    View rootView = layoutInflater.inflate(com.galnofen.shrisairambus.R.layout.fragment_dropping, viewGroup, false);
    recyclerView = (RecyclerView) rootView.findViewById(com.galnofen.shrisairambus.R.id.recycler_view_dropping);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getActivity());
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    onwardJourney = new BookingPrefs(this.getActivity());
    returnJourney = new ReturnBookingPrefs(this.getActivity());
    sessionManager = new PreferenceStore(this.getActivity());
    // Holds the same objects as the shared pickUpPoints list, so the selection flags set below
    // land on those objects too.
    droppingPoints = new ArrayList<BoardingPoint>();
    for (int i = 0; i < SeatArrangementActivity.pickUpPoints.size(); i++) {
      if (SeatArrangementActivity.pickUpPoints.get(i).getType().equals("2")) {
        droppingPoints.add(SeatArrangementActivity.pickUpPoints.get(i));
      }
    }
    adapter = new BoardingPointAdapter(this.getActivity(), droppingPoints, new BoardingPointAdapter.OnPointSelectedListener() {
      @Override
      public void onPointSelected(final BoardingPoint boardingPoint, final int position) {
        boardingPoint.getPointIds().split("\\|");
        // parseInt throws on a non-numeric id; the id is stored before the check at the end of the
        // listener so this pick is seen there.
        DroppingBoardingSelectionActivity.selectedDroppingId = Integer.parseInt(boardingPoint.getId());
        // Only the tapped row ends up flagged 1 and the rest 0 before the redraw.
        for (int j = 0; j < droppingPoints.size(); j++) {
          if (j == position) {
            droppingPoints.get(position).setSelected(1);
          } else {
            droppingPoints.get(j).setSelected(0);
          }
        }
        DroppingBoardingSelectionActivity.tabDroppingName.setText(boardingPoint.getName());
        adapter.notifyDataSetChanged();
        // getReturnTrip is read here before any setReturnTrip below, so a pick made while the
        // value is 1 is still saved to the onward BookingPrefs.
        if (sessionManager.getReturnTrip() == 2) {
          returnJourney.saveDropPoint(boardingPoint.getName(), Integer.parseInt(boardingPoint.getId()), boardingPoint.getName(), boardingPoint.getTime());
        } else {
          sessionManager.getReturnTrip();
          onwardJourney.saveDropPoint(boardingPoint.getName(), Integer.parseInt(boardingPoint.getId()), boardingPoint.getName(), boardingPoint.getTime());
        }
        // Nothing happens until a boarding id is also set on the other tab. Example: boarding id
        // 12, this pick id 30 and value 1 open the route list and set the value to 2; with value
        // 2, or any value other than 1, payment opens instead.
        if (DroppingBoardingSelectionActivity.selectedDroppingId > 0 && DroppingBoardingSelectionActivity.selectedBoardingId > 0) {
          if (sessionManager.getReturnTrip() == 1) {
            Intent intent = new Intent(getActivity(), AvailableRoutesActivity.class);
            startActivity(intent);
            ActivityTransitions.applyTransition(getActivity());
            sessionManager.setReturnTrip(2);
          } else if (sessionManager.getReturnTrip() == 2) {
            Intent intent = new Intent(getActivity(), PaymentSelectionActivityV2.class);
            startActivity(intent);
            ActivityTransitions.applyTransition(getActivity());
          } else {
            Intent intent = new Intent(getActivity(), PaymentSelectionActivityV2.class);
            startActivity(intent);
            ActivityTransitions.applyTransition(getActivity());
          }
        }
      }
    });
    // Left null when no stop has type "2"; the list then stays empty and setUserVisibleHint is the
    // only way forward.
    BoardingPointAdapter boardingPointAdapter = null;
    if (droppingPoints != null && droppingPoints.size() > 0) {
      boardingPointAdapter = adapter;
    }
    recyclerView.setAdapter(boardingPointAdapter);
    return rootView;
  }

  @Override
  public void setUserVisibleHint(final boolean visible) {
    super.setUserVisibleHint(visible);
    // with no dropping points to choose, move on as soon as a boarding point is set
    if (visible && DroppingBoardingSelectionActivity.selectedBoardingId > 0 && droppingPoints.size() <= 0) {
      if (sessionManager.getReturnTrip() == 1) {
        Intent intent = new Intent(getActivity(), AvailableRoutesActivity.class);
        startActivity(intent);
        ActivityTransitions.applyTransition(getActivity());
        sessionManager.setReturnTrip(2);
      } else if (sessionManager.getReturnTrip() == 2) {
        Intent intent = new Intent(getActivity(), PaymentSelectionActivityV2.class);
        startActivity(intent);
        ActivityTransitions.applyTransition(getActivity());
      } else {
        Intent intent = new Intent(getActivity(), PaymentSelectionActivityV2.class);
        startActivity(intent);
        ActivityTransitions.applyTransition(getActivity());
      }
    }
  }
}
