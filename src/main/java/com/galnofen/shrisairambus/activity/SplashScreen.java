/*
 * Runs the launch sequence and then hands over to the journey screen or the disabled screen. On
 * first run it empties the app's data directory except lib. On every launch it clears cached local
 * tables, records device and version details, measures the screen and asks the server for version
 * information. ServiceTask makes each call off the main thread, and its onPostExecute chains the
 * steps: parse the version reply into fields, save them, maybe show an update dialog, then fetch
 * the splash list. The parse methods write shared fields that onPostExecute reads straight after,
 * so each parse must run before the saves that use its fields.
 */
package com.galnofen.shrisairambus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.prefs.BusDatabaseHelper;
import app.prefs.PreferenceStore;
import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import model.Banner;
import common.AmountRounder;
import util.ActivityTransitions;
import util.CrashHandler;

import com.galnofen.shrisairambus.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This is the first activity of application. At the beginning of the
 * application control comes here. It checks for new versions of the
 * application and other splash screen information.
 */
public class SplashScreen extends Activity {

    /**
     * Gives today's date as year-month-day text in the default locale; the result is stored in
     * dateString and sent with the splash list request.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    private final WebServiceClient webService = new WebServiceClient();
    /**
     * Static and public, so it keeps the ANDROID_ID read in onCreate after this activity finishes;
     * the same value is copied to AmountRounder.deviceId.
     */
    public static String deviceId;
    /**
     * Installed version code from PackageInfo; compared with latestVersionCode to decide whether
     * an update is offered.
     */
    private int currentVersionCode;
    /**
     * Version code from the server reply. It stays 0 when the VersionCode tag is missing or not an
     * integer, so the update check fails for any positive installed code.
     */
    private int latestVersionCode;
    /**
     * AppDownloadType from the reply: 1 gives an update dialog with a Not now button, 2 gives one
     * with only the update button, and any other value skips the dialog.
     */
    private int updateType;
    /**
     * Raw comma-separated Activity text from the reply. The empty default makes the length check
     * in onPostExecute skip saving flags when the tag never arrives.
     */
    private String activityName = "";
    /**
     * Split of activityName. onPostExecute passes entries 0 to 18 to saveActivityPrefs, so the
     * text needs at least 19 comma-separated entries whenever it is longer than one character.
     */
    private String[] activityNames;
    /**
     * Banners accepted by parseSplashScreenList; onPostExecute checks its size right after parsing
     * to choose whether banners get saved.
     */
    private List<Banner> splashItems;
    private PreferenceStore preferences;
    private Dialog updateDialog;
    private int userId;
    private Date currentDate;
    private String dateString;
    /**
     * Flags from getActivityPrefsSummary split on commas; entry 0 equal to "0" sends the user to
     * DisabledActivity instead of the journey screen.
     */
    private String[] enabledFlags;
    private BusDatabaseHelper localDatabase;
    /**
     * Bucket from 1 to 4 for the screen diagonal in inches, set in onCreate and sent twice in the
     * splash list envelope.
     */
    private int screenSize = 0;
    /**
     * Names and IDs of proof documents from parseIdProofs, rebuilt on each call and saved together
     * by saveDocuments.
     */
    private List<String> names;
    private List<String> ids;

    /**
     * These five fields come from the version reply and are saved in one saveUploadStatus call.
     * The int ones stay 0 and the strings stay null when their tags are missing.
     */
    private int isDisplay;
    private String whatsNew;
    private int isAppUploading;
    private String uploadingMessage;
    private String surcharge;

    /**
     * Deletes a file, or a directory tree depth-first, because File.delete removes only an empty
     * directory. It returns false at the first child that cannot be deleted and leaves the
     * remaining children in place.
     */
    public static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // For a directory this runs only after every child was removed; for a plain file it is the
        // only step.
        return file.delete();
    }

    /* Parse status code and status message */

    public void parseStatus(String xml, String container) {
        Document doc = webService.parseXml(xml);
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName(container);
            if (nl != null && nl.getLength() > 0) {
                // NodeList.item returns null for an index past the end, so the null check below
                // skips the pass where i equals the length.
                for (int i = 0; i <= nl.getLength(); ++i) {
                    Element e = (Element) nl.item(i);
                    if (e != null) {
                        try {
                            String statusCode = e
                                    .getElementsByTagName("Status").item(0)
                                    .getTextContent();
                        } catch (Exception ex) {
                        }
                        try {
                            String statusMessage = e
                                    .getElementsByTagName("StatusMessage")
                                    .item(0).getTextContent();
                        } catch (Exception ex) {
                        }

                    }
                }
            }
        }
    }

    /* Parse application version check parameters */

    public void parseVersionInfo(String xml, String container) {
        // Each tag is read in its own try block, so a missing or non-numeric tag leaves only that
        // field at its previous value. If several container elements match, later ones overwrite
        // earlier values.
        Document doc = webService.parseXml(xml);
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName(container);
            if (nl != null && nl.getLength() > 0) {
                for (int i = 0; i <= nl.getLength(); ++i) {
                    Element e = (Element) nl.item(i);
                    if (e != null) {

                        try {
                            String appName = e.getElementsByTagName("AppName")
                                            .item(0).getTextContent();
                        } catch (Exception ex) {
                        }

                        try {
                            String versionName = e
                                    .getElementsByTagName("VersionName").item(0)
                                    .getTextContent();
                        } catch (Exception ex) {
                        }

                        try {
                            // A value that Integer.parseInt rejects throws, and the catch below
                            // leaves latestVersionCode as it was.
                            latestVersionCode = Integer.parseInt(e
                                    .getElementsByTagName("VersionCode").item(0)
                                    .getTextContent());
                        } catch (Exception ex) {
                        }

                        try {
                            updateType = Integer.parseInt(e
                                    .getElementsByTagName("AppDownloadType")
                                    .item(0).getTextContent());
                        } catch (Exception ex) {
                        }

                        // Activity name for Enabled/Disabled

                        try {
                            // For example "1,0,1" splits into three entries. Text of one character
                            // or less is kept in activityName but not split.
                            activityName = e.getElementsByTagName("Activity")
                                    .item(0).getTextContent();
                            if (activityName != null && activityName.length() > 1) {
                                activityNames = activityName.split(",");
                            }
                        } catch (Exception ex) {

                        }

						/* What's New In Latest Update */

                        try {
                            whatsNew = e.getElementsByTagName("WhatsNew").item(0).getTextContent();
                        } catch (Exception ex) {

                        }
						/* IsDisplayDisplay flag */

                        try {
                            // isDisplay and isAppUploading are parsed as integers; text that is
                            // not an integer leaves the earlier value.
                            isDisplay = Integer.parseInt(e.getElementsByTagName("IsDisplayDisplay").item(0).getTextContent());
                        } catch (Exception ex) {
                        }
						/* Is Application Uploading flag */

                        try {
                            isAppUploading = Integer.parseInt(e.getElementsByTagName("IsApplicationUploading").item(0).getTextContent());
                        } catch (Exception ex) {
                        }
						/* Uploading Message */

                        try {
                            uploadingMessage = e.getElementsByTagName("UploadingMessage").item(0).getTextContent();
                        } catch (Exception ex) {
                        }
						/* Surcharge Flag */

                        try {
                            // Kept as raw text with no parsing; it goes to saveUploadStatus
                            // unchanged.
                            surcharge = e.getElementsByTagName("IsSurcharge").item(0).getTextContent();
                        } catch (Exception ex) {
                        }

						/* Activity enabled/disabled flags */

                        try {
                            activityName = e.getElementsByTagName("Activity").item(0).getTextContent();
                            if (activityName != null && activityName.length() > 1) {
                                activityNames = activityName.split(",");
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Leaves the splash screen by finishing it instead of using the default back handling.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        preferences = new PreferenceStore(this);
        // Runs while the clear-data flag is unset. Every entry in the app's data directory, which
        // is the parent of the cache directory, is deleted except lib, and then the flag is set so
        // later launches skip this block.
        if (!preferences.isClearDataFlag()) {
            File cache = getCacheDir();
            File appDir = new File(cache.getParent());
            if (appDir.exists()) {
                String[] children = appDir.list();
                for (String s : children) {
                    // Each entry other than lib goes through deleteRecursively, and a false result
                    // is ignored.
                    if (!s.equals("lib")) {
                        deleteRecursively(new File(appDir, s));
                    }
                }
            }
            preferences.setClearDataFlag(true);
        }
        localDatabase = new BusDatabaseHelper(this);
        // Resets the discount flag on every launch.
        preferences.setDiscount(false);
        // From here on, exceptions no thread catches go to CrashHandler, tagged with this screen's
        // name.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(SplashScreen.this, "SplashScreen"));
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        PackageInfo pi = null;
        try {
            // Flag 0 asks for no extra package details; the version name and code are always
            // filled.
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        splashItems = new ArrayList<>();

        userId = preferences.getUserId();

        String vn = pi.versionName;
        String vc = "" + pi.versionCode;
        // Stores the installed version so other screens can read it from PreferenceStore.
        preferences.setVersion(pi.versionCode, pi.versionName);
        String packageName = getApplicationContext().getPackageName();

        currentVersionCode = pi.versionCode;

        currentDate = new Date();
        try {
            dateString = dateFormat.format(currentDate);
        } catch (Exception e) {
        }
        try {
            // Device id, version code, version name and device name are copied into static fields
            // of AmountRounder, each in its own try so one failure does not stop the rest.
            AmountRounder.deviceId = deviceId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AmountRounder.versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AmountRounder.versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Built as the model name, then " :: ", then the Android release string.
            String deviceName = Build.MODEL + " :: " + Build.VERSION.RELEASE;
            AmountRounder.deviceName = deviceName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        // Each axis is converted to inches with its physical dpi, and the diagonal comes from
        // Pythagoras. For example, 1080x1920 pixels at 440 dpi on both axes gives 2.45 and 4.36
        // inches and a diagonal of about 5.01.
        double x = Math.pow((double) width / displaymetrics.xdpi, 2);
        double y = Math.pow((double) height / displaymetrics.ydpi, 2);
        double screenSizeInches = Math.sqrt(x + y);

        // Buckets: up to 4 inches is 1, above 4 up to 5 is 2, above 5 up to 6 is 3, and larger is
        // 4. The 5.01 example above lands in 3.
        if (screenSizeInches <= 4) {
            screenSize = 1;
        } else if (screenSizeInches > 4 && screenSizeInches <= 5) {
            screenSize = 2;
        } else if (screenSizeInches > 5 && screenSizeInches <= 6) {
            screenSize = 3;
        } else {
            screenSize = 4;
        }

        try {

            // Cities, banners, contact details and seat layouts are cleared on every launch. Any
            // exception is swallowed so the version check below still starts.
            localDatabase.clearSourceCities();
            localDatabase.clearBanners();
            localDatabase.clearContactUsInfo();
            localDatabase.clearSeatLayouts();

        } catch (Exception e) {

        }

        // The action name goes to the constructor, which picks the reply branch, and also to
        // params[0], which names the service method; the envelope goes to params[1].
        new ServiceTask("ApplicationVersionCheck").execute(
                "ApplicationVersionCheck",
                requestBuilder.buildApplicationVersionCheckEnvelope(0));
    }

    /* Parse Splash Screen list parameters */

    public void parseSplashScreenList(String xml, String container) {
        // Builds one Banner per container element and appends the accepted ones to splashItems.
        // The list is not cleared here, so a second call adds to it.
        Document doc = webService.parseXml(xml);

        if (doc != null) {
            NodeList nl = doc.getElementsByTagName(container);
            if (nl != null && nl.getLength() > 0) {

                for (int i = 0; i <= nl.getLength(); ++i) {
                    Element e = (Element) nl.item(i);
                    // A Banner is made on every pass, but it is added only when it passes the id
                    // and type filter below.
                    Banner banner = new Banner();
                    if (e != null) {
                        try {
                            banner.id = e.getElementsByTagName("id").item(0)
                                    .getTextContent();
                        } catch (Exception ex) {
                        }
                        try {
                            banner.type = e.getElementsByTagName("Type")
                                    .item(0).getTextContent();
                        } catch (Exception ex) {
                        }
                        try {
                            banner.message = e.getElementsByTagName("Details")
                                    .item(0).getTextContent();
                        } catch (Exception ex) {
                        }
                        try {
                            // StartDate is turned into epoch milliseconds as text. The Z pattern
                            // expects a numeric offset such as +0000; if parsing fails, fromDate
                            // keeps the raw server text because it was assigned before the parse.
                            banner.fromDate = e.getElementsByTagName(
                                    "StartDate").item(0).getTextContent();
                            SimpleDateFormat formatter = new SimpleDateFormat(
                                    "yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                            Date date = formatter.parse(banner.fromDate);
                            banner.fromDate = String.valueOf(date.getTime());
                        } catch (Exception ex) {
                        }
                        try {
                            // EndDate follows the same rule: epoch milliseconds on success, the
                            // raw text on a parse failure.
                            banner.toDate = e
                                    .getElementsByTagName("EndDate").item(0)
                                    .getTextContent();
                            SimpleDateFormat formatter = new SimpleDateFormat(
                                    "yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                            Date date = formatter.parse(banner.toDate);
                            banner.toDate = String.valueOf(date.getTime());
                        } catch (Exception ex) {
                        }
                        try {
                            banner.duration = e
                                    .getElementsByTagName("Duration").item(0)
                                    .getTextContent();
                            // Null, empty or "0" becomes "5". A missing Duration tag throws before
                            // this check and leaves duration unset.
                            if (banner.duration == null
                                    || banner.duration.equals("")
                                    || banner.duration.equals("0")) {
                                banner.duration = "5";
                            }
                        } catch (Exception ex) {
                        }

                        // Only banners with a non-blank id and type 1, 2 or 4 are kept. If id or
                        // type was never set, trim() throws here.
                        if (banner.id.trim() != null
                                && banner.id.trim().length() > 0
                                && banner.type.trim() != null
                                && (banner.type.trim().equals("1")
                                || banner.type.trim().equals("2")
                                || banner.type.trim().equals("4"))) {

                            splashItems.add(banner);
                        }
                    }
                }

            }
        }
    }

    /* Parse Id Proof */

    public void parseIdProofs(String xml, String container) {
        // Fresh lists on each call drop anything parsed before.
        names = new LinkedList<>();
        ids = new LinkedList<>();
        Document doc = webService.parseXml(xml);

        if (doc != null) {
            NodeList nl = doc.getElementsByTagName(container);
            if (nl != null && nl.getLength() > 0) {

                for (int i = 0; i <= nl.getLength(); ++i) {
                    Element e = (Element) nl.item(i);
                    if (e != null) {
                        try {
                            String name = e.getElementsByTagName("Name").item(0)
                                    .getTextContent();
                            // Names and IDs are added independently. An entry without a Name still
                            // adds its ID, so the two lists line up by position only when every
                            // entry has both tags.
                            names.add(name);
                        } catch (Exception ex) {
                        }
                        try {
                            String idProofId = e
                                    .getElementsByTagName("ID").item(0)
                                    .getTextContent();
                            ids.add(idProofId);
                        } catch (Exception ex) {
                        }
                    }
                }

            }
        }
    }

    /**
     * Runs one SOAP call off the main thread and handles the reply on the main thread, using the
     * action given to the constructor.
     */
    public class ServiceTask extends AsyncTask<String, Void, String> {

        final String action;

        public ServiceTask(String action) {
            this.action = action;
        }

        @Override
        protected String doInBackground(String... params) {
            // onPostExecute treats an empty string result as no reply.
            return webService.callService(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {

            // An empty reply opens InternetErrorActivity with this screen named as caller; the
            // splash screen is not finished.
            if (result.equals("")) {
                Intent intent = new Intent(SplashScreen.this,
                        InternetErrorActivity.class);
                intent.putExtra("caller", "SplashScreen");
                SplashScreen.this.startActivity(intent);
            } else if (action.equals("ApplicationVersionCheck")) {

                // The version reply also carries status and ID proof data, so all three parsers
                // run on it before any value is saved.
                parseVersionInfo(result, "ApplicationVersion");
                parseStatus(result, "StatusMessage");

                parseIdProofs(result, "IDProof");

                // latestVersionCode is passed as both of the first two arguments.
                preferences.saveDownloadInfo(
                        latestVersionCode,
                        latestVersionCode,
                        updateType);

				/* Store whats new details */

                preferences.saveUploadStatus(isDisplay, whatsNew, isAppUploading, uploadingMessage, surcharge);

				/* Store Id proof details for future use */

                if (ids != null && ids.size() > 0) {
                    // With no parsed IDs, saveDocuments is not called, so this reply does not
                    // replace stored documents.
                    preferences.saveDocuments(ids, names);
                }


				/* Store Enabled/Disabled flags */

                if (activityName != null && activityName.length() > 1) {
                    // Indexes 0 to 18, so the Activity text must split into at least 19 entries.
                    preferences.saveActivityPrefs(activityNames[0],
                            activityNames[1], activityNames[2],
                            activityNames[3], activityNames[4],
                            activityNames[5], activityNames[6],
                            activityNames[7], activityNames[8],
                            activityNames[9], activityNames[10],
                            activityNames[11], activityNames[12],
                            activityNames[13], activityNames[14],
                            activityNames[15], activityNames[16],
                            activityNames[17], activityNames[18]);
                }


                // Example: installed 12 and server 13 with type 1 gives the optional dialog, type
                // 2 the update-only dialog, and type 0 goes straight to the splash list. A server
                // code of 12 or lower goes to the splash list.
                if (currentVersionCode < latestVersionCode) {
                    if (currentVersionCode < latestVersionCode && updateType == 1)// Non-Severe
                    {
                        updateDialog = new Dialog(SplashScreen.this);
                        updateDialog.setTitle(getResources().getString(R.string.newupdateavilable));
                        updateDialog.setContentView(R.layout.exitdialog);
                        // Not cancelable, so back or an outside touch cannot close it and the user
                        // must pick a button.
                        updateDialog.setCancelable(false);
                        TextView txtTitle = (TextView) updateDialog.findViewById(R.id.txtTitle);
                        txtTitle.setText(getResources().getString(R.string.newversionavailable));
                        Button btnYes = (Button) updateDialog.findViewById(R.id.btnPositive);
                        btnYes.setText(getResources().getString(R.string.updatenow));
                        Button btnNo = (Button) updateDialog.findViewById(R.id.btnNegative);
                        btnNo.setText(getResources().getString(R.string.notnow));
                        btnYes.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                updateDialog.cancel();
                                try {
                                    // Opens the listing in the Play Store app by pinning the
                                    // package. If no activity handles it,
                                    // ActivityNotFoundException falls back to the web page. Both
                                    // paths finish the splash screen.
                                    Intent marketIntent = new Intent(
                                            Intent.ACTION_VIEW);
                                    String marketUri = "market://details?id=com.galnofen.shrisairambus";
                                    marketIntent.setData(Uri
                                            .parse(marketUri));
                                    marketIntent.setPackage("com.android.vending");
                                    startActivity(marketIntent);
                                    SplashScreen.this.finish();
                                } catch (ActivityNotFoundException anfe) {
                                    Intent storePageIntent = new Intent(
                                            Intent.ACTION_VIEW);
                                    String storePageUrl = "https://play.google.com/store/apps/details?id=com.galnofen.shrisairambus";
                                    storePageIntent.setData(Uri
                                            .parse(storePageUrl));
                                    startActivity(storePageIntent);
                                    SplashScreen.this.finish();
                                }
                            }
                        });
                        btnNo.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Not now continues exactly as when no update exists, by
                                // requesting the splash list.
                                updateDialog.cancel();
                                new ServiceTask("ApplicationSplashScreenList").execute("ApplicationSplashScreenList",
                                        requestBuilder.buildSplashScreenListEnvelope(userId, dateString, screenSize, screenSize));
                            }
                        });
                    } else if (currentVersionCode < latestVersionCode && updateType == 2)//Severe
                    {
                        updateDialog = new Dialog(SplashScreen.this);
                        updateDialog.setTitle(getResources().getString(R.string.newupdateavilable));
                        updateDialog.setContentView(R.layout.exitdialog);
                        updateDialog.setCancelable(false);
                        TextView txtTitle = (TextView) updateDialog.findViewById(R.id.txtTitle);
                        txtTitle.setText(getResources().getString(R.string.newversionavailable));
                        Button btnYes = (Button) updateDialog.findViewById(R.id.btnPositive);
                        btnYes.setText(getResources().getString(R.string.updatenow));
                        Button btnNo = (Button) updateDialog.findViewById(R.id.btnNegative);
                        // Hiding Not now leaves updating as the only way forward from this dialog.
                        btnNo.setVisibility(View.GONE);
                        btnYes.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                updateDialog.cancel();
                                try {
                                    Intent marketIntent = new Intent(
                                            Intent.ACTION_VIEW);
                                    String marketUri = "market://details?id=com.galnofen.shrisairambus";
                                    marketIntent.setData(Uri
                                            .parse(marketUri));
                                    marketIntent.setPackage("com.android.vending");
                                    startActivity(marketIntent);
                                    SplashScreen.this.finish();
                                } catch (ActivityNotFoundException anfe) {
                                    Intent storePageIntent = new Intent(
                                            Intent.ACTION_VIEW);
                                    String storePageUrl = "https://play.google.com/store/apps/details?id=com.galnofen.shrisairambus";
                                    storePageIntent.setData(Uri
                                            .parse(storePageUrl));
                                    startActivity(storePageIntent);
                                    SplashScreen.this.finish();
                                }
                            }
                        });
                    } else {
                        // Any other update type shows no dialog; the return skips the show call
                        // below, since updateDialog was not built here.
                        new ServiceTask("ApplicationSplashScreenList").execute("ApplicationSplashScreenList",
                                requestBuilder.buildSplashScreenListEnvelope(userId, dateString, screenSize, screenSize));
                        return;
                    }
                    // Reached only by the type 1 and type 2 branches. The other branch returns
                    // before it. A screen destroyed meanwhile (rotated) has no window for it.
                    if (!isDestroyed()) {
                        updateDialog.show();
                    }
                } else {
                    new ServiceTask("ApplicationSplashScreenList").execute("ApplicationSplashScreenList",
                            requestBuilder.buildSplashScreenListEnvelope(userId, dateString, screenSize, screenSize));
                }
            } else if (action.equals("ApplicationSplashScreenList")) {
                // Parsing fills splashItems before its size is checked below.
                parseSplashScreenList(result, "SplashScreenList");
                Intent journeyIntent;
                // These are the flags saved through saveActivityPrefs during the version step.
                enabledFlags = preferences.getActivityPrefsSummary()
                        .split(",");
                if (splashItems != null && splashItems.size() > 0) {
                    // When entry 0 is "0", DisabledActivity opens and the return stops the journey
                    // screen from starting; banners are not saved in this case.
                    if (enabledFlags[0].equals("0")) {
                        Intent dis = new Intent(SplashScreen.this,
                                DisabledActivity.class);
                        dis.putExtra("Activity", "SplashScreen");
                        SplashScreen.this.startActivity(dis);
                        SplashScreen.this.finish();
                        return;
                    }
                    // Banners are saved and the database helper closed only in this branch.
                    localDatabase.saveBanners(splashItems);
                    localDatabase.close();
                    journeyIntent = new Intent(SplashScreen.this,
                            SelectJourneyActivity.class);
                } else {
                    enabledFlags = preferences.getActivityPrefsSummary()
                            .split(",");
                    if (enabledFlags[0].equals("0")) {
                        Intent dis = new Intent(getApplicationContext(),
                                DisabledActivity.class);
                        dis.putExtra("Activity", "SplashScreen");
                        SplashScreen.this.startActivity(dis);
                        SplashScreen.this.finish();
                        return;
                    }
                    journeyIntent = new Intent(SplashScreen.this,
                            SelectJourneyActivity.class);
                }
                // NEW_TASK with CLEAR_TASK makes the journey screen the root of a fresh task, so
                // back cannot return to the splash screen.
                journeyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                SplashScreen.this.startActivity(journeyIntent);
                SplashScreen.this.finish();
                // Runs after finish to apply the screen switch animation.
                ActivityTransitions.applyTransition(SplashScreen.this);
            }

        }
    }
}
