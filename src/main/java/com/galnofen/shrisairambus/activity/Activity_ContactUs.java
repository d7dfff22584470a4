/*
 * Shows branch contact details. On start it either asks a SOAP service for the contact list on a
 * background task or, when offline, fills a city spinner from the local database. The task's
 * response is parsed twice: into parallel arrays that build the head-office address block, and
 * into Branch objects that, when any qualify, replace the stored contact records before the
 * spinner is rebuilt from the database cities. Picking a city reads every stored contact record,
 * keeps those whose city name equals the chosen entry, and renders them as HTML in the detail
 * view. Spinner positions and the cityNames array share indexes, and index 0 holds a prompt
 * string.
 */
package com.galnofen.shrisairambus.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnofen.shrisairambus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import model.Branch;
import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import app.prefs.BusDatabaseHelper;
import app.prefs.PreferenceStore;
import util.ActivityTransitions;
import util.CrashHandler;
import util.NetworkChecker;
import base.BaseActivity;

/**
 * Extends BaseActivity for its contentContainer view, which this screen's layout is inflated into.
 */
public class Activity_ContactUs extends BaseActivity {

    /**
     * Holds only the menu button and title view references looked up in onCreate.
     */
    private BaseActivity toolbar = new BaseActivity();
    private NetworkChecker connectivityChecker;
    private TextView addressView, detailView;
    private ImageView spinnerImageView;
    private Spinner citySpinner;
    private ArrayAdapter<String> cityAdapter;
    private PreferenceStore preferenceStore;
    private BusDatabaseHelper branchDatabase;
    /**
     * First filled by parseContactDetails with branches that have a non-empty OrderBy and IsActive
     * "1"; the spinner listener reassigns it to the full stored list on each selection.
     */
    private List<Branch> branchList;
    /**
     * Receives one Branch per status element from parseStatusMessages.
     */
    private List<Branch> statusList;

    private String[] branchIds;
    private String[] branchCityNames;
    private String[] branchAreaNames;
    private String[] branchAddresses;
    private String[] branchStateNames;
    private String[] branchPhoneNumbers;
    /**
     * Holds the record being examined in the selection loop, so after the loop it refers to the
     * last stored record.
     */
    private Branch selectedBranch;
    /**
     * Spinner entries, where index 0 is a prompt and index k is the k-th City_Name row, so a
     * spinner position indexes this array directly; a cursor of three rows gives four slots.
     */
    private String[] cityNames;
    /**
     * Used on the background thread for the service call and on the main thread for parsing the
     * reply.
     */
    private final WebServiceClient webService = new WebServiceClient();
    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();

    /**
     * Read from preferences in onCreate and sent inside the request envelope.
     */
    private int userId;
    private String logTag = "Activity_ContactUs";

    /**
     * Parallel arrays filled by parseContactDetails: slot i holds the fields of the i-th response
     * element, so one index reads a whole record across them.
     */
    private String[] xmlCityNames,
            xmlAreaNames,
            xmlAddresses,
            xmlStateNames,
            xmlContactNumbers,
            xmlEmailIds;

    /**
     * Numeric counterparts of the text arrays; a missing or non-numeric value stays 0, so that
     * element never counts as a head office or as active.
     */
    private int[] xmlHeadOfficeFlags,
            xmlBranchIds,
            xmlActiveFlags;

    /**
     * Collects the HTML of active head offices; it starts empty so the first entry gets no leading
     * line break.
     */
    private String addressHtml = "";

    @Override
    public void onBackPressed() {
        // finish() runs first, so the activity closes even when applying the exit animation
        // throws, since that exception is swallowed.
        finish();
        try {
            ActivityTransitions.applyExitTransition(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to the inherited container, so the findViewById calls below find
        // its views.
        inflater.inflate(R.layout.activity_contactus, contentContainer, true);

        // Sets the crash handler as the default for every thread in the process, including the
        // AsyncTask worker.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, logTag));

        // The menu button is reused as a back arrow, and a tap closes the activity with the slide
        // animations.
        toolbar.menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
        toolbar.menuButton.setImageResource(R.drawable.ic_action_back);
        toolbar.menuButton.setOnClickListener(new OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {
                finish();
                try {
                    overridePendingTransition(R.anim.slide_right,
                            R.anim.slide_left);
                } catch (Exception ignored) {
                }
            }
        });

        toolbar.titleView = (TextView) findViewById(R.id.txtTitle);
        toolbar.titleView.setText(getString(R.string.contactUsTitle));

        addressView = (TextView) findViewById(R.id.txtCustomerCare);
        detailView = (TextView) findViewById(R.id.tv_contactUs_detail);
        citySpinner = (Spinner) findViewById(R.id.sp_contact_Us);
        connectivityChecker = new NetworkChecker(this);
        spinnerImageView = (ImageView) findViewById(R.id.img_view_spinner);
        // Tapping the arrow image beside the spinner opens its dropdown, as if the spinner itself
        // had been tapped.
        spinnerImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                citySpinner.performClick();
            }
        });

        preferenceStore = new PreferenceStore(this);
        preferenceStore.getActivityPrefsSummary().split(",");
        branchDatabase = new BusDatabaseHelper(this);

        // A stored date is parsed with the incoming pattern and written with the outgoing one, so
        // year-month-day order becomes day-month-year.
        SimpleDateFormat incomingDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat outgoingDateFormat = new SimpleDateFormat("dd-MM-yyyy",
                Locale.getDefault());

        branchList = new ArrayList<>();
        statusList = new ArrayList<>();

        userId = preferenceStore.getUserId();
        // Placeholder text until the response, or the offline city list, replaces it.
        detailView.setText(R.string.PleaseWait);
        detailView.setVisibility(View.VISIBLE);

        // With a connection the spinner is filled only after the response arrives; without one it
        // is filled at once from stored cities.
        if (connectivityChecker.isConnected()) {
            // The request expects the stored date as dd-MM-yyyy, or a single space when none is stored
            String modifyDate = preferenceStore.getModifyDate();
            String requestDate = null;
            if (modifyDate != null && !modifyDate.equals("")) {
                try {
                    requestDate = outgoingDateFormat
                            .format(incomingDateFormat.parse(modifyDate));
                } catch (ParseException e) {
                    // If the stored string does not match yyyy-MM-dd, the exception is only
                    // printed and requestDate stays null when the envelope is built.
                    e.printStackTrace();
                }
            } else {
                requestDate = " ";
            }
            // The first argument is the service method name and the second the envelope; the same
            // name goes to the constructor as listType, which onPostExecute checks. The thread
            // pool executor runs this beside other AsyncTasks rather than queuing it on the serial
            // executor.
            new ContactLoadTask("ContactDetailsList").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ContactDetailsList",
                    requestBuilder.buildContactDetailsListEnvelope(userId,
                            requestDate));
        } else {
            Cursor c;
            detailView.setText("");
            c = branchDatabase.getContactCityCursor();
            // One slot more than the row count, so the prompt can take index 0 and the rows take 1
            // to count.
            cityNames = new String[c.getCount() + 1];
            cityNames[0] = getString(
                    R.string.SelectBranchCity);
            if (c.getCount() > 0) {
                // moveToFirst guards the do-while, which would otherwise read a row before
                // checking that one exists.
                if (c.moveToFirst()) {
                    int i = 1;
                    do {
                        cityNames[i] = c.getString(c
                                .getColumnIndex("City_Name"));
                        i++;
                    } while (c.moveToNext());
                }
            }
            // The cursor is closed once its names are copied into the array the adapter uses.
            c.close();
            cityAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item,
                    cityNames);
            cityAdapter
                    .setDropDownViewResource(R.layout.autocomplete_items);
            citySpinner.setAdapter(cityAdapter);
        }

        // Registered on both paths; on the online path the adapter, and so cityNames, exists only
        // once onPostExecute has run.
        citySpinner
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {

                        // Only the pass where i equals position reads the array. For position 2
                        // just the pass with i = 2 uses cityNames[2]; for position 0 every pass
                        // just sets the select-a-city message.
                        for (int i = 0; i <= cityNames.length; i++) {
                            if (position == 0) {
                                detailView.setText(getString(R.string.PleaseSelectAnyCity));
                            } else {
                                if (position == i) {
                                    String selectedCity = cityNames[i];
                                    preferenceStore = new PreferenceStore(
                                            Activity_ContactUs.this);

                                    // The modify date of the chosen city is looked up by its displayed
                                    // name and saved through setModifyDate.
                                    String modifyDate = branchDatabase
                                            .getContactModifyDate(selectedCity);
                                    // onCreate reads this value back through getModifyDate to
                                    // build the date of the next request.
                                    preferenceStore.setModifyDate(modifyDate);
                                    // Rereads every stored contact record on each selection, so it
                                    // reflects what onPostExecute last saved.
                                    branchList = branchDatabase
                                            .getContactUsInfos();
                                    branchIds = new String[branchList
                                            .size()];
                                    branchCityNames = new String[branchList
                                            .size()];
                                    branchAreaNames = new String[branchList
                                            .size()];
                                    branchAddresses = new String[branchList
                                            .size()];
                                    branchStateNames = new String[branchList
                                            .size()];
                                    branchPhoneNumbers = new String[branchList
                                            .size()];
                                    // Stays 0 until the first match: the first matching branch
                                    // starts the HTML and later matches append to it.
                                    int cityCount = 0;
                                    // Stays empty if no branch matches, in which case the detail
                                    // view shows an empty body.
                                    String cumulativeAddress = "";
                                    for (int j = 0; j < branchList.size(); j++) {
                                        selectedBranch = new Branch();
                                        selectedBranch = branchList
                                                .get(j);
                                        // Records without a city name are skipped, and the
                                        // comparison with the selected name is exact and
                                        // case-sensitive.
                                        if (selectedBranch.cityName != null) {
                                            if (selectedBranch.cityName
                                                    .equals(selectedCity)) {
                                                detailView.setVisibility(View.VISIBLE);
                                                // With two stored branches in the chosen city, the
                                                // first sets the string here and the second appends
                                                // in the else branch, so both blocks appear in list
                                                // order.
                                                if (cityCount == 0) {
                                                    String cityName = selectedBranch.cityName;
                                                    String areaName = selectedBranch.cityAreaName;
                                                    String addressDetail = selectedBranch.address;
                                                    String stateName = selectedBranch.stateName;
                                                    String contactTelephone = selectedBranch.contactNumber;
                                                    String contactEmail = selectedBranch.emailId;

                                                    // A record with an email ends in an email paragraph;
                                                    // without one, an empty paragraph takes its place.
                                                    if (contactEmail != null) {
                                                        // Block layout: area name as an underlined bold
                                                        // heading, the address paragraph, a "city, state"
                                                        // paragraph, then the phone text with no paragraph
                                                        // of its own.
                                                        cumulativeAddress = "<p><h2><u><b>"
                                                                + areaName
                                                                + "</u ></b></h2></p>"
                                                                + "<p>"
                                                                + addressDetail
                                                                + "</p><p> "
                                                                + cityName
                                                                + ", "
                                                                + stateName
                                                                + "</p>"
                                                                + contactTelephone
                                                                + "<p>"
                                                                + contactEmail
                                                                + "</p>";
                                                    } else {
                                                        cumulativeAddress = "<p><h2><u><b>"
                                                                + areaName
                                                                + "</u></b></h2></p>"
                                                                + "<p>"
                                                                + addressDetail
                                                                + "</p><p> "
                                                                + cityName
                                                                + ", "
                                                                + stateName
                                                                + "</p>"
                                                                + contactTelephone
                                                                + "<p></p>";
                                                    }
                                                    cityCount++;
                                                } else {
                                                    String cityName = selectedBranch.cityName;
                                                    String areaName = selectedBranch.cityAreaName;
                                                    String addressDetail = selectedBranch.address;
                                                    String stateName = selectedBranch.stateName;
                                                    String contactTelephone = selectedBranch.contactNumber;
                                                    String contactEmail = selectedBranch.emailId;
                                                    if (contactEmail != null) {
                                                        // Same block as for the first match, appended after
                                                        // the blocks built so far.
                                                        cumulativeAddress = cumulativeAddress
                                                                + "<p><h2><u><b>"
                                                                + areaName
                                                                + "</u></b></h2></p> "
                                                                + "<p>"
                                                                + addressDetail
                                                                + "</p><p> "
                                                                + cityName
                                                                + ", "
                                                                + stateName
                                                                + "</p>"
                                                                + contactTelephone
                                                                + "<p>"
                                                                + contactEmail
                                                                + "</p>";
                                                    } else {
                                                        cumulativeAddress = cumulativeAddress
                                                                + "<p><h2><u><b>"
                                                                + areaName
                                                                + "</u></b></h2></p>" + "  "
                                                                + "<p>"
                                                                + addressDetail
                                                                + "</p><p> "
                                                                + cityName
                                                                + ", "
                                                                + stateName
                                                                + "</p>"
                                                                + contactTelephone
                                                                + "<p></p>";
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Html.fromHtml turns the accumulated markup into styled text
                                    // for the TextView.
                                    detailView.setText(Html
                                            .fromHtml("<body><p>\n"
                                                    + cumulativeAddress
                                                    + "\n</p></body>"));
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Reads each mainTag element of the response into the parallel xml arrays, indexed by element
     * position, and into a Branch object; any missing or unparsable field is skipped and its slot
     * keeps its default, an empty string for text (in the xml arrays) and 0 for the numeric flags.
     */
    public void parseContactDetails(String xml, String mainTag) {
        // A null document leaves every array and branchList as they were.
        Document objDoc = webService.parseXml(xml);
        if (objDoc != null) {
            // Matches elements at any depth, in document order.
            NodeList objNodeList = objDoc.getElementsByTagName(mainTag);
            // With no matching elements the arrays are not created, so on a first call they stay
            // null and onPostExecute skips the head-office block.
            if (objNodeList != null && objNodeList.getLength() > 0) {
                xmlCityNames = new String[objNodeList.getLength()];
                xmlAreaNames = new String[objNodeList.getLength()];
                xmlAddresses = new String[objNodeList.getLength()];
                xmlStateNames = new String[objNodeList.getLength()];
                xmlContactNumbers = new String[objNodeList.getLength()];
                xmlEmailIds = new String[objNodeList.getLength()];
                // Filling with empty strings keeps the replaceAll calls and concatenation in
                // onPostExecute working for elements that lack a tag.
                for (String[] texts : new String[][]{xmlCityNames, xmlAreaNames, xmlAddresses,
                        xmlStateNames, xmlContactNumbers, xmlEmailIds}) {
                    Arrays.fill(texts, "");
                }

                xmlHeadOfficeFlags = new int[objNodeList.getLength()];
                xmlBranchIds = new int[objNodeList.getLength()];
                xmlActiveFlags = new int[objNodeList.getLength()];

                for (int i = 0; i < objNodeList.getLength(); i++) {
                    Element e = (Element) objNodeList.item(i);
                    Branch item = new Branch();
                    if (e != null) {
                        // A missing tag makes item(0) return null, so getTextContent throws; text
                        // that is not a number makes parseInt throw. Both are caught and leave the
                        // default.
                        try {
                            // The id is read here as an int and again below as text into item.id.
                            xmlBranchIds[i] = Integer.parseInt(e
                                    .getElementsByTagName("id").item(0)
                                    .getTextContent());
                        } catch (Exception ignored) {
                        }
                        try {
                            // item(0) takes the first CityName found under this element.
                            xmlCityNames[i] = e
                                    .getElementsByTagName("CityName").item(0)
                                    .getTextContent();
                        } catch (Exception ignored) {
                        }

                        try {
                            xmlAreaNames[i] = e
                                    .getElementsByTagName("CityAreaName")
                                    .item(0).getTextContent();
                        } catch (Exception ignored) {
                        }
                        try {
                            xmlAddresses[i] = e
                                    .getElementsByTagName("Address").item(0)
                                    .getTextContent();
                        } catch (Exception ignored) {
                        }
                        try {
                            xmlStateNames[i] = e
                                    .getElementsByTagName("StateName").item(0)
                                    .getTextContent();
                        } catch (Exception ignored) {
                        }
                        try {
                            xmlContactNumbers[i] = e
                                    .getElementsByTagName("ContactNumber")
                                    .item(0).getTextContent();
                        } catch (Exception ignored) {
                        }
                        try {
                            xmlEmailIds[i] = e
                                    .getElementsByTagName("EmailID").item(0)
                                    .getTextContent();
                        } catch (Exception ignored) {
                        }
                        try {
                            xmlHeadOfficeFlags[i] = Integer.parseInt(e
                                    .getElementsByTagName("IsHoOffice").item(0)
                                    .getTextContent());
                        } catch (Exception ignored) {
                        }
                        try {
                            xmlActiveFlags[i] = Integer.parseInt(e
                                    .getElementsByTagName("IsActive").item(0)
                                    .getTextContent());
                        } catch (Exception ignored) {
                        }
                        // The Branch fields are read from the same tags independently of the
                        // arrays; a missing tag leaves the field at its Branch default.
                        try {
                            item.id = e.getElementsByTagName("id").item(0)
                                    .getTextContent();
                        } catch (Exception ignored) {
                        }

                        try {
                            item.orderBy = e.getElementsByTagName("OrderBy")
                                    .item(0).getTextContent();
                        } catch (Exception ignored) {
                        }
                        try {
                            item.status = e.getElementsByTagName("Status")
                                    .item(0).getTextContent();
                        } catch (Exception ignored) {
                        }

                        try {
                            item.cityName = e.getElementsByTagName("CityName")
                                    .item(0).getTextContent();
                        } catch (Exception ignored) {
                        }
                        try {
                            item.cityAreaName = e
                                    .getElementsByTagName("CityAreaName")
                                    .item(0).getTextContent();
                        } catch (Exception ignored) {
                        }
                        try {
                            item.address = e.getElementsByTagName("Address")
                                    .item(0).getTextContent();
                        } catch (Exception ignored) {
                        }
                        try {
                            item.stateName = e
                                    .getElementsByTagName("StateName").item(0)
                                    .getTextContent();
                        } catch (Exception ignored) {
                        }
                        try {
                            item.contactNumber = e
                                    .getElementsByTagName("ContactNumber")
                                    .item(0).getTextContent();
                        } catch (Exception ignored) {
                        }
                        try {
                            item.emailId = e
                                    .getElementsByTagName("EmailID").item(0)
                                    .getTextContent();
                        } catch (Exception ignored) {
                        }
                        try {
                            item.isActive = e.getElementsByTagName("IsActive")
                                    .item(0).getTextContent();
                        } catch (Exception ignored) {
                        }

                        try {
                            item.createDate = e
                                    .getElementsByTagName("CreateDate").item(0)
                                    .getTextContent();
                        } catch (Exception ignored) {
                        }
                        try {
                            item.modifyDate = e
                                    .getElementsByTagName("ModifyDate").item(0)
                                    .getTextContent();
                        } catch (Exception ignored) {
                        }
                        // Only elements with a non-empty OrderBy and IsActive exactly "1" reach
                        // branchList. IsActive "0" or a missing OrderBy drops the object, though
                        // that element's array slots are still filled.
                        if (item.orderBy != null) {
                            if (item.orderBy.length() > 0) {
                                if ("1".equals(item.isActive)) {
                                    branchList.add(item);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds one Branch per status element, holding only its Status text, to a list of its own, so
     * that only contact records decide whether the stored branches are replaced.
     */
    public void parseStatusMessages(String xml, String mainTag) {
        // Parses the same response text again, independently of parseContactDetails.
        Document objDoc = webService.parseXml(xml);
        if (objDoc != null) {
            NodeList objNodeList = objDoc.getElementsByTagName(mainTag);
            if (objNodeList != null && objNodeList.getLength() > 0) {
                for (int i = 0; i < objNodeList.getLength(); i++) {
                    Element e = (Element) objNodeList.item(i);
                    Branch item = new Branch();
                    if (e != null) {
                        try {
                            item.status = e.getElementsByTagName("Status")
                                    .item(0).getTextContent();
                        } catch (Exception ignored) {
                        }

                        // Added even when the element has no Status tag, in which case status
                        // keeps its Branch default.
                        statusList.add(item);
                    }
                }
            }
        }
    }

    /**
     * Runs one service call off the main thread and handles its result on the main thread;
     * listType chooses how a non-empty response is handled.
     */
    public class ContactLoadTask extends AsyncTask<String, Void, String> {
        /**
         * Only "ContactDetailsList" is handled in onPostExecute; any other type with a response
         * changes nothing.
         */
        final String listType;

        public ContactLoadTask(String Type) {
            this.listType = Type;
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the service method name and params[1] the request envelope built in
            // onCreate.
            return webService.callService(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so it can update the views directly.
            Cursor c;
            // A null or empty response both take the fallback path.
            if (TextUtils.isEmpty(result)) {
                // No response: fall back to the cities already stored locally
                detailView.setText("");
                c = branchDatabase.getContactCityCursor();
                // Same layout as the offline path in onCreate: the prompt at index 0 and stored
                // cities from index 1.
                cityNames = new String[c.getCount() + 1];
                cityNames[0] = getString(
                        R.string.SelectBranchCity);
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        int i = 1;
                        do {
                            cityNames[i] = c.getString(c
                                    .getColumnIndex("City_Name"));
                            i++;
                        } while (c.moveToNext());
                    }
                }
                c.close();
                cityAdapter = new ArrayAdapter<String>(
                        Activity_ContactUs.this, R.layout.spinner_item,
                        cityNames);
                cityAdapter
                        .setDropDownViewResource(R.layout.autocomplete_items);
                citySpinner.setAdapter(cityAdapter);
            } else {
                // A non-empty response of any other type leaves the screen as it is.
                if (listType.equals("ContactDetailsList")) {
                    detailView.setText("");
                    // Contacts are parsed first, filling the arrays and branchList; status
                    // messages go to their own list.
                    parseContactDetails(result, "ContactDetailsList");
                    parseStatusMessages(result, "StatusMessage");
                    // Null when this response had no contact elements, which leaves addressView
                    // unchanged.
                    if (xmlBranchIds != null && xmlBranchIds.length > 0) {
                        for (int i = 0; i < xmlBranchIds.length; i++) {
                            // Both flags must be 1. With three elements flagged (1,1), (1,0) and
                            // (0,1), only the first adds to the address block.
                            if (xmlHeadOfficeFlags[i] == 1) {
                                if (xmlActiveFlags[i] == 1) {
                                    // The break goes only between entries, never before the first.
                                    if (!addressHtml.equals("")) {
                                        addressHtml += "<br/>";
                                    }
                                    // Each field has escaped "&lt;" turned back into "<" so tags
                                    // inside the text become markup for Html.fromHtml. Area,
                                    // address, city, state, phone and email follow on separate
                                    // lines.
                                    addressHtml += xmlAreaNames[i].replaceAll(
                                            "&lt;", "<")
                                            + "<br/>"
                                            + xmlAddresses[i].replaceAll(
                                            "&lt;", "<") + "<br/>"
                                            + xmlCityNames[i].replaceAll(
                                            "&lt;", "<") + "<br/>"
                                            + xmlStateNames[i].replaceAll(
                                            "&lt;", "<") + "<br/>"
                                            + xmlContactNumbers[i].replaceAll(
                                            "&lt;", "<") + "<br>"
                                            + xmlEmailIds[i].replaceAll("&lt;",
                                            "<");
                                }
                            }
                        }
                        addressView.setText(
                                Html.fromHtml("<body><p>\n" + addressHtml
                                        + "\n</p></body>"));
                    }
                    // Stored records are replaced only when at least one qualifying branch was
                    // parsed; otherwise the stored cities are shown as they are.
                    if (branchList != null && branchList.size() > 0) {

                        // Clearing before saving leaves the table with only this response's
                        // branches; the city cursor is then read after syncContactCities.
                        branchDatabase.clearContactUsInfo();
                        branchDatabase.saveContactUsInfos(branchList);
                        branchDatabase.syncContactCities();
                        c = branchDatabase.getContactCityCursor();
                        cityNames = new String[c.getCount() + 1];
                        // This path uses the sp_branchCity prompt and the feedback_item layout,
                        // whichever branch of the if is taken.
                        cityNames[0] = getString(
                                R.string.sp_branchCity);
                        // There is no count check here; on an empty cursor moveToFirst returns
                        // false, leaving only the prompt.
                        if (c.moveToFirst()) {
                            int i = 1;
                            do {
                                cityNames[i] = c.getString(c
                                        .getColumnIndex("City_Name"));
                                i++;
                            } while (c.moveToNext());
                        }
                        c.close();
                        cityAdapter = new ArrayAdapter<String>(
                                Activity_ContactUs.this, R.layout.feedback_item,
                                cityNames);
                    } else {
                        // Nothing qualified, so the city list comes from the records already
                        // stored.
                        c = branchDatabase.getContactCityCursor();
                        cityNames = new String[c.getCount() + 1];
                        cityNames[0] = getString(
                                R.string.sp_branchCity);
                        if (c.getCount() > 0) {
                            if (c.moveToFirst()) {
                                int i = 1;
                                do {
                                    cityNames[i] = c.getString(c
                                            .getColumnIndex("City_Name"));
                                    i++;
                                } while (c.moveToNext());
                            }
                        }
                        c.close();
                        cityAdapter = new ArrayAdapter<String>(
                                Activity_ContactUs.this, R.layout.feedback_item,
                                cityNames);
                    }
                    // Applies to whichever adapter the branch above built.
                    cityAdapter
                            .setDropDownViewResource(R.layout.autocomplete_items);
                    citySpinner.setAdapter(cityAdapter);
                    // Closes the database helper after the last cursor on this path has been
                    // closed.
                    branchDatabase.close();
                }
            }
        }
    }
}
