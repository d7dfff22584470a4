/*
 * Builds one ListView row per route from parallel arrays indexed by position: route name,
 * departure and arrival times, bus type with the berth kinds that have a fare, a list of fares,
 * the vacant seat count and a star marker. Each getView call inflates a fresh row and applies two
 * typefaces loaded from assets once, in the constructor. The amenities label appears only when a
 * route has an amenities string, and a tap on it parses that string into name, title and detail
 * lists that an AmenitiesAdapter shows in a dialog. One click timestamp, shared by all rows,
 * ignores taps less than a second apart, and the dialog field holds the one open dialog.
 */
package ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnofen.shrisairambus.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewHolder")
public class RoutesListAdapter extends ArrayAdapter<String> {

    /**
     * elapsedRealtime counts milliseconds since boot, so the starting value of 0 lets the first
     * tap through.
     */
    private long mLastClickTime = 0;
    private Context context;
    private String[] routeNames;
    private String[] departureTimes;
    private double[] acSeatFares;
    private double[] acSleeperFares;
    private double[] acSlumberFares;
    private double[] nonAcSeatFares;
    private double[] nonAcSleeperFares;
    private double[] nonAcSlumberFares;

    /**
     * A value of 0 shows the sold-out text in place of the fares.
     */
    private int[] seatsVacant;
    /**
     * 0 selects the A/C fares and label; any other value selects the non-A/C ones.
     */
    private int[] busTypes;
    private String[] arrivalTimes;
    /**
     * Only a value of 1 shows the star.
     */
    private int[] starred;
    /**
     * Each string holds entries split by '#', and each entry is split by '|' into name, title and
     * detail.
     */
    private String[] amenities;
    private Dialog dialog;
    private String selectedAmenities = "";

    private String regularFontPath = "fonts/open_sans_regular.ttf";
    private String boldFontPath = "fonts/open_sans_bold.ttf";
    private Typeface regularTypeface;
    private Typeface boldTypeface;

    public RoutesListAdapter(Context context, String[] routeNames, String[] routeCodes,
        String[] departureTimes, double[] acSeatFares,
        double[] acSlumberFares, double[] acSleeperFares,
        double[] nonAcSeatFares, double[] nonAcSlumberFares,
        double[] nonAcSleeperFares, int[] seatsVacant, int[] busTypes,
        String[] arrivalTimes, String[] travelTimes, int[] starred, String[] amenities) {

        // ArrayAdapter takes its row count from routeNames, so every other array must be at least
        // that long.
        super(context, R.layout.list_availableroutes_items, routeNames);
        this.context = context;
        this.routeNames = routeNames;
        this.departureTimes = departureTimes;
        this.acSeatFares = acSeatFares;
        this.acSleeperFares = acSleeperFares;
        this.acSlumberFares = acSlumberFares;

        this.nonAcSeatFares = nonAcSeatFares;
        this.nonAcSleeperFares = nonAcSleeperFares;
        this.nonAcSlumberFares = nonAcSlumberFares;

        this.seatsVacant = seatsVacant;
        this.busTypes = busTypes;
        this.arrivalTimes = arrivalTimes;
        this.starred = starred;
        this.amenities = amenities;

        // Both typefaces are created once here and shared by every row.
        regularTypeface = Typeface.createFromAsset(context.getAssets(), regularFontPath);
        boldTypeface = Typeface.createFromAsset(context.getAssets(), boldFontPath);
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so each call builds and fills a new row.
        View rowView = inflater.inflate(R.layout.list_availableroutes_items, parent, false);
        TextView routeTextView = (TextView) rowView.findViewById(R.id.tv_RouteName);
        TextView busTypeTextView = (TextView) rowView.findViewById(R.id.tv_bustype);
        TextView fromTextView = (TextView) rowView.findViewById(R.id.tv_Departure);
        TextView toTextView = (TextView) rowView.findViewById(R.id.tv_Departure2);
        TextView fareTextView = (TextView) rowView.findViewById(R.id.tv_Fare);
        TextView vacantTextView = (TextView) rowView.findViewById(R.id.tv_Empty);
        TextView starView = (TextView) rowView.findViewById(R.id.tv_star);
        TextView amenitiesView = (TextView) rowView.findViewById(R.id.img_RouteAminities);

        routeTextView.setTypeface(boldTypeface);
        busTypeTextView.setTypeface(regularTypeface);
        fromTextView.setTypeface(boldTypeface);
        toTextView.setTypeface(boldTypeface);
        fareTextView.setTypeface(boldTypeface);
        vacantTextView.setTypeface(boldTypeface);
        starView.setTypeface(regularTypeface);
        amenitiesView.setTypeface(regularTypeface);

        // An empty string hides the label with GONE, so the row gives it no space.
        if (amenities[position].length() > 0) {
            amenitiesView.setVisibility(View.VISIBLE);
        } else {
            amenitiesView.setVisibility(View.GONE);
        }

        amenitiesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Taps less than 1000 ms after the last accepted tap are dropped. Example:
                    // accepted at 5000, a tap at 5600 gives 600 and is ignored, and a tap at 6200
                    // gives 1200 and passes.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                } catch (Exception e) {

                }
                if (!TextUtils.isEmpty(amenities[position])) {
                    List<String> names = new ArrayList<>();
                    List<String> titles = new ArrayList<>();
                    List<String> details = new ArrayList<>();
                    selectedAmenities = amenities[position];
                    String[] parts;
                    String[] entries;
                    // '|' is escaped because split takes a regex. Example: "WiFi|Free|All
                    // buses#Blanket" gives names [WiFi, Blanket], titles [Free, ""] and details
                    // [All buses, ""]. Trailing empty parts are dropped, so "WiFi||" counts as one
                    // part, and an entry with more than three parts adds nothing.
                    if (selectedAmenities.contains("#")) {
                        entries = selectedAmenities.split("#");
                        for (String entry : entries) {
                            parts = entry.split("\\|");
                            if (parts.length == 1) {
                                names.add(parts[0]);
                                titles.add("");
                                details.add("");
                            } else if (parts.length == 2) {
                                names.add(parts[0]);
                                titles.add(parts[1]);
                                details.add("");
                            } else if (parts.length == 3) {
                                names.add(parts[0]);
                                titles.add(parts[1]);
                                details.add(parts[2]);
                            }
                        }

                    } else {
                        // Without '#', the whole string is one entry, parsed by the same
                        // part-count rules.
                        parts = selectedAmenities.split("\\|");
                        if (parts.length == 1) {
                            names.add(parts[0]);
                            titles.add("");
                            details.add("");
                        } else if (parts.length == 2) {
                            names.add(parts[0]);
                            titles.add(parts[1]);
                            details.add("");
                        } else if (parts.length == 3) {
                            names.add(parts[0]);
                            titles.add(parts[1]);
                            details.add(parts[2]);
                        }
                    }
                    // The three lists always have equal length, since each accepted entry adds to
                    // all three.
                    showAmenitiesDialog(names, titles, details);
                }
            }


        });
        // These starting labels are overwritten below: each becomes "" when the matching fare for
        // the bus type is not positive.
        String seater = "Seat";
        String sleeper = "Sleeper";
        String slumber = "Slumber";
        String bustype = "A/C";
        // Example: busTypes 1 with only nonAcSeatFares positive gives "Non A/C Seat" followed by
        // two spaces from the empty labels.
        if (busTypes[position] == 0) {
            if (acSeatFares[position] > 0) {
                seater = "Seat";
            } else {
                seater = "";
            }
            if (acSleeperFares[position] > 0) {
                sleeper = "Sleeper";
            } else {
                sleeper = "";
            }
            if (acSlumberFares[position] > 0) {
                slumber = "Slumber";
            } else {
                slumber = "";
            }
            bustype = "A/C";
        } else {
            if (nonAcSeatFares[position] > 0) {
                seater = "Seat";
            } else {
                seater = "";
            }
            if (nonAcSleeperFares[position] > 0) {
                sleeper = "Sleeper";
            } else {
                sleeper = "";
            }
            if (nonAcSlumberFares[position] > 0) {
                slumber = "Slumber";
            } else {
                slumber = "";
            }
            bustype = "Non A/C";
        }
        busTypeTextView.setText(bustype + " " + seater + " " + sleeper + " " + slumber);

        routeTextView.setText(routeNames[position]);
        fromTextView.setText(departureTimes[position]);
        toTextView.setText(arrivalTimes[position]);

        // Collects every positive fare from both classes, whatever the bus type, in the order A/C
        // seat, slumber, sleeper, then non-A/C seat, slumber, sleeper, one per line. Concatenation
        // prints the doubles, so 500 and 800 give "500.0\n800.0".
        String fare = "";

        if (acSeatFares[position] > 0) {
            fare = fare + acSeatFares[position];
        }

        if (acSlumberFares[position] > 0) {
            if (fare.length() > 0) { fare = fare + "\n" + acSlumberFares[position]; }
            else { fare = fare + acSlumberFares[position]; }
        }

        if (acSleeperFares[position] > 0) {
            if (fare.length() > 0) {
                fare = fare + "\n" + acSleeperFares[position];
            } else {
                fare = fare + acSleeperFares[position];
            }
        }

        if (nonAcSeatFares[position] > 0) {
            if (fare.length() > 0) {
                fare = fare + "\n" + nonAcSeatFares[position];
            } else {
                fare = fare + nonAcSeatFares[position];
            }
        }

        if (nonAcSlumberFares[position] > 0) {
            if (fare.length() > 0) {
                fare = fare + "\n" + nonAcSlumberFares[position];
            } else {
                fare = fare + nonAcSlumberFares[position];
            }
        }



        if (nonAcSleeperFares[position] > 0) {
            if (fare.length() > 0) {
                fare = fare + "\n" + nonAcSleeperFares[position];
            } else {
                fare = fare + nonAcSleeperFares[position];
            }
        }

        // The sold-out text replaces the fares, but the vacancy line below is still set, for
        // example "0 " followed by the vacant string.
        if (seatsVacant[position] == 0) {
            fareTextView.setText(R.string.sold_out);
        } else {
            fareTextView.setText(fare);
        }
        vacantTextView.setText(seatsVacant[position] + " " + context.getString(R.string.vacant));
        if (starred[position] == 1) {
            starView.setVisibility(View.VISIBLE);

        } else {
            starView.setVisibility(View.GONE);
        }

        return rowView;
    }

    private void showAmenitiesDialog(List<String> names, List<String> titles, List<String> details) {
        // Any dialog still showing is dismissed first, so only one amenities dialog is open at a
        // time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // context must be an Activity for this cast; no dialog is built for an activity that is
        // finishing.
        if (context != null && !((Activity) context).isFinishing()) {
            try {

                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.amenities_dialog);
                Button btnOk = (Button) dialog.findViewById(R.id.btnok);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }

                });
                RecyclerView rvAmenities = (RecyclerView) dialog.findViewById(R.id.rv_amenities);
                // A vertical grid with a span count of 1 lays the amenities out in a single
                // column.
                rvAmenities.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false));
                // With an empty names list the RecyclerView gets no adapter; the item click
                // listener does nothing.
                if (names != null && names.size() > 0) {
                    rvAmenities.setAdapter(new AmenitiesAdapter(names, titles, details, new AmenitiesAdapter.OnAmenityClickListener() {
                        @Override
                        public void onItemClick(String amenityName, int position) {
                        }
                    }));
                }
                // The dialog is sized to wrap its content and shown only when it has a window.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.show();
            }
            } catch (Exception e) {
                // Any failure while building the dialog is printed, and no dialog is shown.
                e.printStackTrace();
            }
        }
    }
}
