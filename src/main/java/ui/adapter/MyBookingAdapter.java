/*
 * Lists a user's bookings from parallel arrays indexed by row position, and lets each row open bus
 * tracking or fetch extra journey detail from a web service. getView builds a fresh row, shows its
 * PNR, date, sub route and time, and shows the action buttons only for some bookings. The detail
 * button toggles a text view and, while that view is empty, starts JourneyDetailTask. The task
 * calls the service off the main thread, parses the reply into the adapter's shared status fields
 * through parseJourneyDetail, and then shows either the detail or the server's message. One
 * progress dialog is shown before each request and dismissed when it returns.
 */
package ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnofen.shrisairambus.R;
import com.galnofen.shrisairambus.activity.InternetErrorActivity;
import com.galnofen.shrisairambus.activity.TrackMyBusActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import app.prefs.PreferenceStore;
import util.ActivityTransitions;
import util.DialogUtils;

@SuppressLint("ViewHolder")
public class MyBookingAdapter extends ArrayAdapter<String> {
    private Context context;
    /**
     * Every array must be at least as long as customerNames, since the base adapter counts rows
     * from that array and each row reads every other array at the same index.
     */
    private String[] customerNames, journeyDates,  journeyTimes, subRoutes, seatLists, pickupNames;
    private int[] orderNos, pnrNos, statuses;
    PreferenceStore sessionHelper;
    WebServiceClient webService = new WebServiceClient();
    SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    ProgressDialog progressDialog;
    /**
     * These three fields are written by parseJourneyDetail and read in onPostExecute, and all rows
     * share them.
     */
    int status;
    String message;
    String journeyDetail;
    public MyBookingAdapter(Context context, String[] customerNames, int[] orderNos,
                            int[] pnrNos, String[] journeyDates, String[] journeyTimes,
                            String[] subRoutes, String[] seatLists, int[] statuses, String[] pickupNames) {
        // customerNames is the array handed to ArrayAdapter, so getCount returns its length.
        super(context, R.layout.list_mybooking_detail_new, customerNames);
        this.context = context;
        this.customerNames = customerNames;
        this.orderNos = orderNos;
        this.pnrNos = pnrNos;
        this.journeyDates = journeyDates;
        this.journeyTimes = journeyTimes;
        this.subRoutes = subRoutes;
        this.seatLists = seatLists;
        this.statuses = statuses;
        this.pickupNames = pickupNames;
        // The cast needs the context to be an Activity; any other context throws
        // ClassCastException here. The task's finish call relies on the same cast.
        sessionHelper = new PreferenceStore((Activity) context);
        try
        {
            // If building the dialog throws, progressDialog stays null; the dismiss calls below
            // check for null first.
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(context.getString(R.string.loading));
            progressDialog.setCancelable(false);

        }
        catch(Exception e)
        {

        }
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // A new row is inflated on every call and convertView is ignored, so every row starts with
        // an empty detail text and its own listeners.
        convertView = inflater.inflate(R.layout.list_mybooking_detail_new,parent,false);
        TextView tvPNRNo = (TextView) convertView.findViewById(R.id.tvPNRNO);
        TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
        TextView tvSubRoute = (TextView) convertView.findViewById(R.id.tvSubRoute);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);

        LinearLayout llMoreDetail = (LinearLayout) convertView.findViewById(R.id.llMoreDetail);
        LinearLayout llButtonContainer = (LinearLayout) convertView.findViewById(R.id.llButtonContainer);

        // Actions are shown only for bookings with a PNR and status 2 or 3
        int visibility = (pnrNos[position] > 0) && (statuses[position] == 2 || statuses[position] == 3) ? View.VISIBLE : View.GONE;
        // For example, a booking with PNR 12345 and status 3 shows both containers, while one with
        // status 1, or with PNR 0, hides them.
        llButtonContainer.setVisibility(visibility);
        llMoreDetail.setVisibility(visibility);

        Button btnMoreDetail = (Button) convertView.findViewById(R.id.btnMoreDetail);
        Button btnTrackBuses = (Button) convertView.findViewById(R.id.btnTrackBuses);
        final TextView tvMoreDetail = (TextView) convertView.findViewById(R.id.tvMoreDetail);

        btnTrackBuses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackBus(position);
            }
        });
        btnMoreDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvMoreDetail.getVisibility() == View.GONE) {
                    tvMoreDetail.setVisibility(View.VISIBLE);
                    btnMoreDetail.setText("Hide Detail");
                    // A request is sent only while the detail text is empty, so hiding and showing
                    // again reuses the text already fetched. A row rebuilt after scrolling starts
                    // empty and fetches again.
                    if(tvMoreDetail.getText().toString().equals(""))
                    {
                        JourneyDetailTask journeyDetailTask = new JourneyDetailTask("GetPassengerJourneyDetail", tvMoreDetail);
                        // The first argument is the service method name that doInBackground reads.
                        // The second is the request body, built from the stored user id and this
                        // row's order number and PNR.
                        journeyDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "GetPassengerJourneyDetail", requestBuilder.buildPassengerJourneyDetailRequest(sessionHelper.getUserId(), orderNos[position], pnrNos[position]));
                    }
                } else {
                    tvMoreDetail.setVisibility(View.GONE);
                    btnMoreDetail.setText("More Detail");
                }
            }
        });
        // Set data to UI
        tvPNRNo.setText("PNR No: " + pnrNos[position]);
        tvDate.setText("Journey Date: " + journeyDates[position]);
        tvSubRoute.setText("Sub Route: " + subRoutes[position]);
        tvTime.setText("Time: " + journeyTimes[position]);
        return convertView;

    }
    /**
     * Sends every field of the booking at this position to TrackMyBusActivity as extras. The
     * status goes under the key "stauts", so the receiving screen must read that exact key.
     */
    public void trackBus(int position)
    {
        Intent intent = new Intent(context, TrackMyBusActivity.class);
        intent.putExtra("custName", customerNames[position]);
        intent.putExtra("orderNo", orderNos[position]);
        intent.putExtra("pnrNo", pnrNos[position]);
        intent.putExtra("journeyDate", journeyDates[position]);
        intent.putExtra("journeyTime", journeyTimes[position]);
        intent.putExtra("subRoute", subRoutes[position]);
        intent.putExtra("seatList", seatLists[position]);
        intent.putExtra("stauts", statuses[position]);
        intent.putExtra("pickupName", pickupNames[position]);
        context.startActivity(intent);
        try {
            // The transition runs after startActivity, and any exception it throws is ignored, so
            // navigation still happens.
            ActivityTransitions.applyTransition(context);
        } catch (Exception ex) {

        }
    }
    /**
     * The results go into the shared fields journeyDetail, status and message, which are reset
     * first, so a reply never shows an earlier booking's values. When several tag elements exist,
     * the last one that parses fully wins. If a field is missing, an exception stops the rest of
     * that element, so values of an earlier element in the same reply can remain.
     */
    public void parseJourneyDetail(String xml, String tag)
    {
        journeyDetail = null;
        status = 0;
        message = null;
        Document doc = webService.parseXml(xml);
        NodeList nodes = doc.getElementsByTagName(tag);
        if(nodes.getLength() > 0)
        {
            // The bound lets i reach the length itself; item returns null for that index, and the
            // null check skips it.
            for (int i = 0; i <= nodes.getLength(); i++)
            {
                Element el = (Element) nodes.item(i);
                if (el != null) {
                    try {
                        // The order matters: journeyDetail is assigned before STATUS is parsed, so
                        // a non-numeric STATUS keeps the new detail while status stays 0 and
                        // message is not set.
                        journeyDetail = el.getElementsByTagName("PassengerJourneyDetailString").item(0).getTextContent();
                        status = Integer.parseInt(el.getElementsByTagName("STATUS").item(0).getTextContent());
                        message = el.getElementsByTagName("Message").item(0).getTextContent();
                    }catch (Exception ex)
                    {

                    }
                }
            }
        }
    }
    /**
     * Each instance sends one request and keeps the detail view of the row that started it, so the
     * reply is written into that row.
     */
    public class JourneyDetailTask extends AsyncTask<String, Void, String> {
        String taskName;
        TextView detailView;
        public JourneyDetailTask(String taskName, final TextView detailView)
        {
            this.taskName = taskName;
            this.detailView = detailView;
        }
        @Override
        protected String doInBackground(String... args) {
            // taskName is replaced by the first argument, so the branch in onPostExecute follows
            // what was passed to executeOnExecutor, not to the constructor.
            taskName = args[0];
            return webService.callService(args[0], args[1]);
        }
        @Override
        protected void onPostExecute(String result) {
            // An empty reply is treated as a lost connection: the dialog is dismissed,
            // InternetErrorActivity opens, and the hosting activity finishes.
            if(result.equals(""))
            {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {

                    }
                }
                Intent intent = new Intent(context, InternetErrorActivity.class);
                intent.putExtra("caller", "MyBooking Adapter");
                context.startActivity(intent);
                ((Activity) context).finish();
            }
            else if(taskName.equals("GetPassengerJourneyDetail"))
            {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {

                    }
                }
                parseJourneyDetail(result, "PassengerJourneyDetail");
                // status is 0 when STATUS parsed as 0 or when no element got that far, and in both
                // cases the message is shown in a dialog. Otherwise an empty detail leaves the
                // view empty, so the next tap sends the request again.
                if(status == 0)
                {
                    DialogUtils.showMessage(context, message);
                }
                else
                {
                    if(journeyDetail!=null && journeyDetail.length() > 0)
                        detailView.setText(journeyDetail);
                }
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the main thread before doInBackground, so the dialog is already up when
            // the request starts.
            progressDialog.show();
        }
    }
}
