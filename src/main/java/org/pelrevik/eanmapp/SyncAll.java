/*
 * Shows per-service sync counts for the locally stored beneficiary records and sends pending rows
 * to remote services. The sync button runs CheckAuthorization; on an authorized reply it starts
 * SyncAllTask, which works in three passes. First it polls status for rows that already have a
 * hash code, then it posts each pending row, then it posts pending MCP rows, stamping the
 * "lastsync" preference along the way. The failed-sync button runs ReSyncFailedTask, which always
 * hands over to GetHashCodeForEmpty. All tasks share the activity's DBAdapter and its request,
 * response and resultString fields, and each finishes by calling setCountData; a separate button
 * reloads the village, sub-centre, facility and block master tables.
 */
package org.pelrevik.eanmapp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.pelrevik.model.AncVisit.AncVisitPOJO;
import org.pelrevik.model.ChildMedicalModel.ChildMedicalPOJO;
import org.pelrevik.model.ChildReg.ChlidRegPOJO;
import org.pelrevik.model.ChildTrackingModel.ChildTrackingPOJO;
import org.pelrevik.model.Delivery.DeliveryPOJO;
import org.pelrevik.model.ECTracking.EcTrackingPOJO;
import org.pelrevik.model.EcRegister.ECRegisterPOJO;
import org.pelrevik.model.InfantPncModel.InfantPncPOJO;
import org.pelrevik.model.InfantReg.InfantRegPOJO;
import org.pelrevik.model.MasterDataDto;
import org.pelrevik.model.PncVisit.PncVisitPOJO;
import org.pelrevik.model.pw.PWPOJO;
import org.pelrevik.model.pwmed.PwMedPojo;

/**
 * Activity that is also the View.OnClickListener for every count cell and for the two update
 * buttons. The two sync buttons and the screenshot icon use their own anonymous listeners instead.
 * Any new count cell must be registered in initViews and given a case in onClick, because the
 * switch there has no default branch.
 */
public class SyncAll extends ParentActivity implements View.OnClickListener {
    private final static String TAG = "SyncAll";
    /**
     * Connectivity flag shared by every instance because it is static. It is set in onCreate and
     * again on each sync click. CheckAuthorization.onPostExecute reads it later to decide whether
     * SyncAllTask starts, so it reflects connectivity at the moment of the click, not at the
     * moment the reply arrives.
     */
    static boolean radio_on;
    /**
     * Name of the preferences file that holds the last-sync timestamp. The key inside the file has
     * the same text. The value is a string in the dd-MM-yyyy HH:mm:ss pattern, written by onCreate
     * and by every sync pass, and read back for the sync_last label.
     */
    public static final String MyPREFERENCES = "lastsync";
    /**
     * Preferences file that supplies "state_code" in two places: in onResume when the database
     * returns 0, and in SyncAllTask, where it builds the three-character RCH ID prefixes that
     * returned registration numbers are checked against.
     */
    public static final String STATECODEPREF = "scode";
    /**
     * Media type attached to every POST body built in this class, including the caret-joined
     * payload in SyncAllTask, which is not itself a JSON document.
     */
    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    Context mContext;
    ImageView home_screen_capture;
    Button sync_syncall1, sync_syncall1faild, sync_last;
    TextView sent, remain, totalInfor, tv_ec_entered, tv_ec_synced, tv_ec_pending, tv_ec_error, tv_ec_ais_synced, tv_ec_tracking_entered, tv_ec_tracking_synced, tv_ec_tracking_pending, tv_ec_tracking_error, tv_ec_tracking_ais_synced,
            tv_pw_entered, tv_pw_synced, tv_pw_pending, tv_pw_error, tv_pw_ais_synced, tv_pw_medical_entered, tv_pw_medical_synced, tv_pw_medical_pending, tv_pw_medical_error, tv_pw_medical_ais_synced, tv_anc_entered,
            tv_anc_synced, tv_anc_pending, tv_anc_error, tv_anc_ais_synced,tv_delivery_entered, tv_delivery_synced, tv_delivery_pending, tv_delivery_error, tv_delivery_ais_synced, tv_mother_pnc_entered, tv_mother_pnc_synced,
            tv_mother_pnc_pending, tv_mother_pnc_error, tv_mother_pnc_ais_synced, tv_infant_entered, tv_infant_synced, tv_infant_pending, tv_infant_error, tv_infant_ais_synced, tv_infant_pnc_entered, tv_infant_pnc_synced,
            tv_infant_pnc_pending, tv_infant_pnc_error, tv_infant_pnc_ais_synced, tv_child_registration_entered, tv_child_registration_synced, tv_child_registration_pending, tv_child_registration_error, tv_child_registration_ais_synced,
            tv_child_tracking_entered, tv_child_tracking_synced, tv_child_tracking_pending, tv_child_tracking_error, tv_child_tracking_ais_synced, tv_child_medical_entered, tv_child_medical_synced, tv_child_medical_pending, tv_child_medical_error, tv_child_medical_ais_synced,tv_ndhm_entered,tv_ndhm_synced, tv_ndhm_pending, tv_ndhm_error,tv_ndhm_ais_synced;
    LinearLayout linearLayout_ec_registration, linearLayout_ec_tracking, linearLayout_pw, linearLayout_pw_medical, linearLayout_anc,linearLayout_delivery, linearLayout_mother_pnc, linearLayout_infant_detail, linearLayout_infant_pnc, linearLayout_child_registration, linearLayout_child_tracking, linearLayout_child_medical,linearLayout_ndhm;
    /**
     * anm_id and state_code first come from the launching intent, but onResume replaces state_code
     * with the database value. UploadLocationMasters sends anm_id as it came in the extras.
     * mobile_id is overwritten for each failed row inside ReSyncFailedTask.
     */
    String anm_id, state_code, bname, village_name, vill_name, mobile_id;
    /**
     * Shared slots for the latest outgoing request and incoming response. Several tasks assign
     * them and read them back within one network call, so a value left here carries no meaning
     * once that call is done.
     */
    Request request;
    Response response;
    /**
     * Database singleton. onResume fetches it again. Every count shown on screen, every queue
     * cursor and every status update written by the tasks goes through this instance.
     */
    private DBAdapter mydb;
    /**
     * Timestamp text shown in sync_last. It is always read from the "lastsync" preference, with
     * the current time as the default.
     */
    String lastSync = "";
    View mview;
    TextView sync_label, textView_time, textView_service_count;
    @BindView(R.id.tvTrainingWarning)
    TextView tvTrainingWarning;
    ToggleButton internet_status;
    /**
     * Filled from the first row of getVillageDetails1 when the location-master button is pressed.
     * If that cursor has no rows, they keep their previous values, which start as empty strings.
     */
    String districtCode = "", healthBlockCode = "", healthFacilityCode = "",
            healthSubFacilityCode = "",healthFacilityType="";
    String talukaCode = "";
    ArrayList<String> allVillageCodeList = new ArrayList<String>();
    ArrayList<String> allVillageCodeListWithZero = new ArrayList<String>();
    ArrayList<String> allSubCenterCodeListWithZero = new ArrayList<String>();
    /**
     * Date string set once by getCurrentDate during onCreate. SyncAllTask passes it to
     * updateNdhmSyncStatus and errorNdhmSyncStatus as the date of each NDHM outcome.
     */
    String currentDate;
    Button updateBeneficiary,updateLocationMaster;
    /**
     * File named by MyPREFERENCES. The tasks reopen a file named "Prefs" only if this is null when
     * they stamp the last-sync time.
     */
    SharedPreferences preferences;
    SharedPreferences prfs;
    RequestBody requestBody;
    HttpLoggingInterceptor logging;
    JSONObject jsonObject;
    /**
     * Body text of the most recent response read by any task. When a response arrives without a
     * body, the field still holds the text of the previous call.
     */
    String resultString;
    /**
     * Ordered list filled in onCreate: ANM id, state, district, health block, taluka, facility
     * type, then facility code. A key missing from the extras adds a null entry, so the positions
     * stay fixed.
     */
    List<String> requiredInfo = new ArrayList<String>();
    /**
     * Holds the "message" of the latest rejected status record while it is compared against the
     * rejection codes in the two status passes.
     */
    private String errorMsg = "No Response";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, because a window feature cannot be requested once the
        // content view has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.syncall);
        // Binds tvTrainingWarning. initViews reads that view, so binding has to come before the
        // initViews call below, or the visibility call there would hit a null field.
        ButterKnife.bind(this);
        preferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        mContext = this;
        prfs = getSharedPreferences(STATECODEPREF, MODE_PRIVATE);
        // These extras are read a second time below for requiredInfo. Without extras the four
        // fields stay null until onResume sets state_code.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            state_code = extras.getString("state_code");
            anm_id = extras.getString("anm_id");
            village_name = extras.getString("village_name");
            bname = extras.getString("bname");
        }
        internet_status = findViewById(R.id.internet_status);
        // Looks up every count cell before anything uses it. setCountData first runs from
        // onResume, which Android calls after onCreate, so the views are in place by then.
        initViews();
        sync_last = findViewById(R.id.sync_last);
        // First reading of the static flag. It only picks the toggle's background here; each click
        // refreshes it again before deciding anything.
        radio_on = Connectivity.isConnectingToInternet(getApplicationContext());
        try {
            if (preferences == null) {
                preferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
            }
            lastSync = preferences.getString("lastsync", null);
            // On the very first launch no timestamp is stored, so the current time is written. The
            // read below then always finds a value, and the label never shows an empty string.
            if (lastSync == null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("lastsync", DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString());
                // commit writes synchronously and returns only when the write is done, so the read
                // on the next statement sees the seeded timestamp.
                editor.commit();
            }
            lastSync = preferences.getString("lastsync", DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString());
            sync_last.setText(lastSync);

            // btn_internet2 is used when a connection is reported and btn_internet1 otherwise.
            // onResume repeats this check each time the screen returns.
            if (radio_on)
                internet_status.setBackgroundResource(R.drawable.btn_internet2);
            else
                internet_status.setBackgroundResource(R.drawable.btn_internet1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //  header
        mview = findViewById(R.id.sync_header);
        // The heading and the screenshot icon live inside the included header view, so they are
        // looked up through mview rather than the activity.
        sync_label = mview.findViewById(R.id.tvheading);
        sync_label.setText(getResources().getString(R.string.lb_mnact_syncstatus));
        home_screen_capture = mview.findViewById(R.id.home_screen_capture);
        sync_syncall1faild = findViewById(R.id.sync_syncall1faild);

        Bundle extras2 = getIntent().getExtras();
        // Each position in requiredInfo stands for one extra, in the order noted below; a
        // maintainer adding an entry should keep this order.
        if (extras2 != null) {
            // ANM id
            requiredInfo.add(extras2.getString("anm_id"));
            // stateCode
            requiredInfo.add(extras2.getString("state_code"));
            // District Code
            requiredInfo.add(extras2.getString("district_code"));
            //healthBlockCode
            requiredInfo.add(extras2.getString("healthblock_code"));
            // Taluka Code
            requiredInfo.add(extras2.getString("taluka_code"));
            //healthFacilityType
            requiredInfo.add(extras2.getString("HealthFacility_Type"));
            // HealthFacility code
            requiredInfo.add(extras2.getString("healthfacility_code"));
        }

        // Same singleton that onResume fetches again; it has to be set before any task or click
        // handler touches the database.
        mydb = DBAdapter.getInstance(getApplicationContext());
        // Called for its side effect of setting currentDate; the returned string is ignored here.
        getCurrentDate();

        home_screen_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the current screen and then shows a short toast confirming the capture.
                SuperActivity.takeScreenshot(SyncAll.this);
                Toasty.normal(SyncAll.this.getApplicationContext(), R.string.screen_captured, Toast.LENGTH_SHORT).show();
            }
        });

        sync_syncall1 = findViewById(R.id.sync_syncall1);
        // Starts the full sync chain: authorization first, then SyncAllTask if the server
        // approves. Offline devices get an alert and nothing starts.
        sync_syncall1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check Internet Connection
                try {
                    radio_on = Connectivity.isConnectingToInternet(getApplicationContext());
                    if (radio_on)
                        try {
                            // Only the authorization check starts here. SyncAllTask is launched
                            // from CheckAuthorization.onPostExecute, so an unreachable server or
                            // an unauthorized device stops the chain before any record is sent.
                            AppUtils.executeAsyncTask(new CheckAuthorization());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    else {
                        showAlert(getResources().getString(R.string.lb_wst_pcyi));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        // Runs the re-poll of failed records. Offline devices get a long toast instead of the
        // alert dialog used by the main sync button.
        sync_syncall1faild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio_on = Connectivity.isConnectingToInternet(getApplicationContext());
                if (radio_on) {
                    try {
                        // ReSyncFailedTask starts GetHashCodeForEmpty from its own onPostExecute,
                        // so this one click runs both tasks in sequence.
                        AppUtils.executeAsyncTask(new ReSyncFailedTask());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toasty.normal(SyncAll.this, R.string.lb_ma_pcyi, Toast.LENGTH_LONG).show();
                }
            }
        });
        // The three totals views are looked up last, but they are still ready before setCountData
        // first runs from onResume.
        totalInfor = findViewById(R.id.totalInfor);
        sent = findViewById(R.id.sent);
        remain = findViewById(R.id.remain);
    }

    /**
     * Fills each service row with five database counts: entered, synced, pending, error and AIS
     * synced. It then fills the three overall totals. It runs on the UI thread from onResume and
     * from every task's onPostExecute, so all of these queries run on that thread.
     */
    private void setCountData() {
        tv_ec_entered.setText(mydb.getEligibleCoupleTotalCount());
        tv_ec_synced.setText(mydb.getEligibleCoupleSyncedCount());
        tv_ec_pending.setText(mydb.getEligibleCouplePendingCount());
        tv_ec_error.setText(mydb.getEligibleCoupleErrorCount());
        tv_ec_ais_synced.setText(mydb.getEligibleCoupleSyncedAISCount());
        tv_ec_tracking_entered.setText(mydb.getEligibleCoupleTrackingTotalCount());
        tv_ec_tracking_synced.setText(mydb.getEligibleCoupleTrackingSyncedCount());
        tv_ec_tracking_pending.setText(mydb.getEligibleCoupleTrackingPendingCount());
        tv_ec_tracking_error.setText(mydb.getEligibleCoupleTrackingErrorCount());
        tv_ec_tracking_ais_synced.setText(mydb.getEligibleCoupleTrackingSyncedAisCount());
        tv_pw_entered.setText(mydb.getPWTotalCount());
        tv_pw_synced.setText(mydb.getPWSyncedCount());
        tv_pw_pending.setText(mydb.getPWPendingCount());
        tv_pw_error.setText(mydb.getPWErrorCount());
        tv_pw_ais_synced.setText(mydb.getPWSyncedAisCount());
        tv_pw_medical_entered.setText(mydb.getPWMedicalTotalCount());
        tv_pw_medical_synced.setText(mydb.getPWMedicalSyncedCount());
        tv_pw_medical_pending.setText(mydb.getPWMedicalPendingCount());
        tv_pw_medical_error.setText(mydb.getPWMedicalErrorCount());
        tv_pw_medical_ais_synced.setText(mydb.getPWMedicalSyncedAisCount());
        tv_anc_entered.setText(mydb.getAncTotalCount());
        tv_anc_synced.setText(mydb.getAncSyncedCount());
        tv_anc_pending.setText(mydb.getAncPendingCount());
        tv_anc_error.setText(mydb.getAncErrorCount());
        tv_anc_ais_synced.setText(mydb.getAncSyncedAisCount());
        tv_delivery_entered.setText(mydb.getDeliveryTotalCount());
        tv_delivery_synced.setText(mydb.getDeliverySyncedCount());
        tv_delivery_pending.setText(mydb.getDeliveryPendingCount());
        tv_delivery_error.setText(mydb.getDeliveryErrorCount());
        tv_delivery_ais_synced.setText(mydb.getDeliverySyncedAisCount());

        tv_mother_pnc_entered.setText(mydb.getMotherPncTotalCount());
        tv_mother_pnc_synced.setText(mydb.getMotherPncSyncedCount());
        tv_mother_pnc_pending.setText(mydb.getMotherPncPendingCount());
        tv_mother_pnc_error.setText(mydb.getMotherPncErrorCount());
        tv_mother_pnc_ais_synced.setText(mydb.getMotherPncSyncedAisCount());
        tv_infant_entered.setText(mydb.getInfantDetailTotalCount());
        tv_infant_synced.setText(mydb.getInfantDetailSyncedCount());
        tv_infant_pending.setText(mydb.getInfantDetailPendingCount());
        tv_infant_error.setText(mydb.getInfantDetailErrorCount());

        tv_infant_ais_synced.setText(mydb.getInfantDetailSyncedAisCount());

        tv_infant_pnc_entered.setText(mydb.getInfantPncTotalCount());
        tv_infant_pnc_synced.setText(mydb.getInfantPncSyncedCount());
        tv_infant_pnc_pending.setText(mydb.getInfantPncPendingCount());
        tv_infant_pnc_error.setText(mydb.getInfantPncErrorCount());
        tv_infant_pnc_ais_synced.setText(mydb.getInfantPncSyncedAisCount());
        tv_child_registration_entered.setText(mydb.getChildRegistrationTotalCount());
        tv_child_registration_synced.setText(mydb.getChildRegistrationSyncedCount());
        tv_child_registration_pending.setText(mydb.getChildRegistrationPendingCount());
        tv_child_registration_error.setText(mydb.getChildRegistrationErrorCount());
        tv_child_registration_ais_synced.setText(mydb.getChildRegistrationSyncedAisCount());
        tv_child_tracking_entered.setText(mydb.getChildTrackingTotalCount());
        tv_child_tracking_synced.setText(mydb.getChildTrackingSyncedCount());
        tv_child_tracking_pending.setText(mydb.getChildTrackingPendingCount());
        tv_child_tracking_error.setText(mydb.getChildTrackingErrorCount());
        tv_child_tracking_ais_synced.setText(mydb.getChildTrackingSyncedAisCount());
        tv_child_medical_entered.setText(mydb.getChildMedicalTotalCount());
        tv_child_medical_synced.setText(mydb.getChildMedicalSyncedCount());
        tv_child_medical_pending.setText(mydb.getChildMedicalPendingCount());
        tv_child_medical_error.setText(mydb.getChildMedicalErrorCount());
        tv_child_medical_ais_synced.setText(mydb.getChildMedicalSyncedAisCount());

        // The NDHM row uses the same five counts as the other services, but its AIS-synced cell is
        // registered for clicks in a separate block of initViews.
        tv_ndhm_entered.setText(mydb.getNdhmTotalCount());
        tv_ndhm_synced.setText(mydb.getNdhmSyncedCount());
        tv_ndhm_ais_synced.setText(mydb.getNdhmSyncedAisCount());
        tv_ndhm_pending.setText(mydb.getNdhmPendingCount());
        tv_ndhm_error.setText(mydb.getNdhmErrorCount());
        // Only the totals are guarded. An exception from any per-service count above escapes
        // setCountData to its caller.
        try {
            String total = mydb.getTotalRecordCount();
            String pend = mydb.getTotalPendingCount();
            totalInfor.setText(total);
            remain.setText(pend);
            // The sent count is derived rather than queried. For example, total "120" and pending
            // "15" give "105". If either string is not numeric, parseInt throws after total and
            // remain are already on screen, and the catch leaves sent showing its previous value.
            sent.setText(String.valueOf(Integer.parseInt(total) - Integer.parseInt(pend)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every count cell and layout row, then registers this activity as click listener for
     * the cells and the two update buttons. A cell registered here without a matching case in
     * onClick does nothing when tapped.
     */
    private void initViews() {
        tv_ec_ais_synced = findViewById(R.id.tv_ec_ais_synced);
        tv_ec_entered = findViewById(R.id.tv_ec_entered);
        tv_ec_synced = findViewById(R.id.tv_ec_synced);
        tv_ec_pending = findViewById(R.id.tv_ec_pending);
        tv_ec_error = findViewById(R.id.tv_ec_error);
        tv_ec_tracking_entered = findViewById(R.id.tv_ec_tracking_entered);
        tv_ec_tracking_synced = findViewById(R.id.tv_ec_tracking_synced);
        tv_ec_tracking_ais_synced = findViewById(R.id.tv_ec_tracking_ais_synced);
        tv_ec_tracking_pending = findViewById(R.id.tv_ec_tracking_pending);
        tv_ec_tracking_error = findViewById(R.id.tv_ec_tracking_error);
        tv_pw_entered = findViewById(R.id.tv_pw_entered);
        tv_pw_synced = findViewById(R.id.tv_pw_synced);
        tv_pw_ais_synced = findViewById(R.id.tv_pw_ais_synced);
        tv_pw_pending = findViewById(R.id.tv_pw_pending);
        tv_pw_error = findViewById(R.id.tv_pw_error);
        tv_pw_medical_entered = findViewById(R.id.tv_pw_medical_entered);
        tv_pw_medical_synced = findViewById(R.id.tv_pw_medical_synced);
        tv_pw_medical_ais_synced = findViewById(R.id.tv_pw_medical_ais_synced);
        tv_pw_medical_pending = findViewById(R.id.tv_pw_medical_pending);
        tv_pw_medical_error = findViewById(R.id.tv_pw_medical_error);
        tv_anc_entered = findViewById(R.id.tv_anc_entered);
        tv_anc_synced = findViewById(R.id.tv_anc_synced);
        tv_anc_ais_synced = findViewById(R.id.tv_anc_ais_synced);
        tv_anc_pending = findViewById(R.id.tv_anc_pending);
        tv_anc_error = findViewById(R.id.tv_anc_error);
        tv_delivery_entered = findViewById(R.id.tv_delivery_entered);
        tv_delivery_synced = findViewById(R.id.tv_delivery_synced);
        tv_delivery_ais_synced = findViewById(R.id.tv_delivery_ais_synced);
        tv_delivery_pending = findViewById(R.id.tv_delivery_pending);
        tv_delivery_error = findViewById(R.id.tv_delivery_error);
        tv_mother_pnc_entered = findViewById(R.id.tv_mother_pnc_entered);
        tv_mother_pnc_synced = findViewById(R.id.tv_mother_pnc_synced);
        tv_mother_pnc_ais_synced = findViewById(R.id.tv_mother_pnc_ais_synced);
        tv_mother_pnc_pending = findViewById(R.id.tv_mother_pnc_pending);
        tv_mother_pnc_error = findViewById(R.id.tv_mother_pnc_error);
        tv_infant_entered = findViewById(R.id.tv_infant_entered);
        tv_infant_synced = findViewById(R.id.tv_infant_synced);
        tv_infant_ais_synced = findViewById(R.id.tv_infant_ais_synced);
        tv_infant_pending = findViewById(R.id.tv_infant_pending);
        tv_infant_error = findViewById(R.id.tv_infant_error);
        tv_infant_pnc_entered = findViewById(R.id.tv_infant_pnc_entered);
        tv_infant_pnc_synced = findViewById(R.id.tv_infant_pnc_synced);
        tv_infant_pnc_ais_synced = findViewById(R.id.tv_infant_pnc_ais_synced);
        tv_infant_pnc_pending = findViewById(R.id.tv_infant_pnc_pending);
        tv_infant_pnc_error = findViewById(R.id.tv_infant_pnc_error);
        tv_child_registration_entered = findViewById(R.id.tv_child_registration_entered);
        tv_child_registration_synced = findViewById(R.id.tv_child_registration_synced);
        tv_child_registration_ais_synced = findViewById(R.id.tv_child_registration_ais_synced);
        tv_child_registration_pending = findViewById(R.id.tv_child_registration_pending);
        tv_child_registration_error = findViewById(R.id.tv_child_registration_error);
        tv_child_tracking_entered = findViewById(R.id.tv_child_tracking_entered);
        tv_child_tracking_synced = findViewById(R.id.tv_child_tracking_synced);
        tv_child_tracking_ais_synced = findViewById(R.id.tv_child_tracking_ais_synced);
        tv_child_tracking_pending = findViewById(R.id.tv_child_tracking_pending);
        tv_child_tracking_error = findViewById(R.id.tv_child_tracking_error);
        tv_child_medical_entered = findViewById(R.id.tv_child_medical_entered);
        tv_child_medical_synced = findViewById(R.id.tv_child_medical_synced);
        tv_child_medical_ais_synced = findViewById(R.id.tv_child_medical_ais_synced);
        tv_child_medical_pending = findViewById(R.id.tv_child_medical_pending);
        tv_child_medical_error = findViewById(R.id.tv_child_medical_error);
        linearLayout_ec_registration = findViewById(R.id.linearLayout_ec_registration);
        linearLayout_ec_tracking = findViewById(R.id.linearLayout_ec_tracking);
        linearLayout_pw = findViewById(R.id.linearLayout_pw);
        linearLayout_pw_medical = findViewById(R.id.linearLayout_pw_medical);
        linearLayout_anc = findViewById(R.id.linearLayout_anc);
        linearLayout_delivery = findViewById(R.id.linearLayout_delivery);
        linearLayout_mother_pnc = findViewById(R.id.linearLayout_mother_pnc);
        linearLayout_infant_detail = findViewById(R.id.linearLayout_infant_detail);
        linearLayout_infant_pnc = findViewById(R.id.linearLayout_infant_pnc);
        linearLayout_child_registration = findViewById(R.id.linearLayout_child_registration);
        linearLayout_child_tracking = findViewById(R.id.linearLayout_child_tracking);
        linearLayout_child_medical = findViewById(R.id.linearLayout_child_medical);
        linearLayout_ndhm = findViewById(R.id.linearLayout_ndhm);

        tv_ndhm_entered = findViewById(R.id.tv_ndhm_entered);
        tv_ndhm_synced = findViewById(R.id.tv_ndhm_synced);
        tv_ndhm_ais_synced = findViewById(R.id.tv_ndhm_ais_synced);
        tv_ndhm_pending = findViewById(R.id.tv_ndhm_pending);
        tv_ndhm_error = findViewById(R.id.tv_ndhm_error);

        // Entered, synced, pending and error cells for each service are registered here. The
        // AIS-synced cells, apart from NDHM, follow in a later block.
        tv_ec_entered.setOnClickListener(this);
        tv_ec_synced.setOnClickListener(this);
        tv_ec_pending.setOnClickListener(this);
        tv_ec_error.setOnClickListener(this);
        tv_ec_tracking_entered.setOnClickListener(this);
        tv_ec_tracking_synced.setOnClickListener(this);
        tv_ec_tracking_pending.setOnClickListener(this);
        tv_ec_tracking_error.setOnClickListener(this);
        tv_pw_entered.setOnClickListener(this);
        tv_pw_synced.setOnClickListener(this);
        tv_pw_pending.setOnClickListener(this);
        tv_pw_error.setOnClickListener(this);
        tv_pw_medical_entered.setOnClickListener(this);
        tv_pw_medical_synced.setOnClickListener(this);
        tv_pw_medical_pending.setOnClickListener(this);
        tv_pw_medical_error.setOnClickListener(this);
        tv_anc_entered.setOnClickListener(this);
        tv_anc_synced.setOnClickListener(this);
        tv_anc_pending.setOnClickListener(this);
        tv_anc_error.setOnClickListener(this);
        tv_delivery_entered.setOnClickListener(this);
        tv_delivery_synced.setOnClickListener(this);
        tv_delivery_pending.setOnClickListener(this);
        tv_delivery_error.setOnClickListener(this);
        tv_mother_pnc_entered.setOnClickListener(this);
        tv_mother_pnc_synced.setOnClickListener(this);
        tv_mother_pnc_pending.setOnClickListener(this);
        tv_mother_pnc_error.setOnClickListener(this);
        tv_infant_entered.setOnClickListener(this);
        tv_infant_synced.setOnClickListener(this);
        tv_infant_pending.setOnClickListener(this);
        tv_infant_error.setOnClickListener(this);
        tv_infant_pnc_entered.setOnClickListener(this);
        tv_infant_pnc_synced.setOnClickListener(this);
        tv_infant_pnc_pending.setOnClickListener(this);
        tv_infant_pnc_error.setOnClickListener(this);
        tv_child_registration_entered.setOnClickListener(this);
        tv_child_registration_synced.setOnClickListener(this);
        tv_child_registration_pending.setOnClickListener(this);
        tv_child_registration_error.setOnClickListener(this);
        tv_child_tracking_entered.setOnClickListener(this);
        tv_child_tracking_synced.setOnClickListener(this);
        tv_child_tracking_pending.setOnClickListener(this);
        tv_child_tracking_error.setOnClickListener(this);
        tv_child_medical_entered.setOnClickListener(this);
        tv_child_medical_synced.setOnClickListener(this);
        tv_child_medical_pending.setOnClickListener(this);
        tv_child_medical_error.setOnClickListener(this);


        // The NDHM AIS-synced cell is registered together with the other NDHM cells rather than in
        // the AIS block below.
        tv_ndhm_entered.setOnClickListener(this);
        tv_ndhm_synced.setOnClickListener(this);
        tv_ndhm_ais_synced.setOnClickListener(this);

        tv_ndhm_pending.setOnClickListener(this);
        tv_ndhm_error.setOnClickListener(this);
        // Both buttons are handled by onClick. They need a live connection; without one they show
        // an alert and do nothing else.
        updateBeneficiary =    findViewById(R.id.updateBeneficiary);
        updateLocationMaster =    findViewById(R.id.updateLocationMaster);
        updateBeneficiary.setOnClickListener(this);
        updateLocationMaster.setOnClickListener(this);

        // The AIS-synced cells open the pending-list screen with their own isSent value; see the
        // cases in onClick.
        tv_ec_ais_synced.setOnClickListener(this);
        tv_ec_tracking_ais_synced.setOnClickListener(this);
        tv_pw_ais_synced.setOnClickListener(this);
        tv_pw_medical_ais_synced.setOnClickListener(this);
        tv_anc_ais_synced.setOnClickListener(this);
        tv_delivery_ais_synced.setOnClickListener(this);
        tv_mother_pnc_ais_synced.setOnClickListener(this);
        tv_infant_ais_synced.setOnClickListener(this);
        tv_infant_pnc_ais_synced.setOnClickListener(this);
        tv_child_registration_ais_synced.setOnClickListener(this);
        tv_child_tracking_ais_synced.setOnClickListener(this);
        tv_child_medical_ais_synced.setOnClickListener(this);


        // The isGenerateRCHIDManually resource flag also turns off status polling in both sync
        // tasks and turns on local RCH ID generation in SyncAllTask. The warning is therefore
        // shown exactly when that mode is active.
        if (getResources().getBoolean(R.bool.isGenerateRCHIDManually)) {
            tvTrainingWarning.setVisibility(View.VISIBLE);
        } else {
            tvTrainingWarning.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        // Runs after onCreate and each time the screen comes back, so the state code, connectivity
        // icon, last-sync label and all counts are refreshed on every return.
        super.onResume();

        mydb = DBAdapter.getInstance(getApplicationContext());
        mContext = this;
        SharedPreferences prfs = getSharedPreferences(STATECODEPREF, MODE_PRIVATE);
        // The database value replaces the state code that came in the extras. A value of 0 counts
        // as unset, so the preferences copy is used instead, and "0" remains if that is missing
        // too.
        state_code = String.valueOf(mydb.getStateCode());
        if (state_code.equals("0")) {
            state_code = prfs.getString("state_code", "0");
        }
        // The state code must be numeric here. parseInt runs outside any try block, so a
        // non-numeric value from the database or preferences makes onResume throw.
        new ApiEndPoint(this, Integer.parseInt(state_code));
        /* Network Status Check */
        ToggleButton internet_status = findViewById(R.id.internet_status);
        if (Connectivity.isConnectingToInternet(getApplicationContext())) {
            internet_status.setBackgroundResource(R.drawable.btn_internet2);
        } else {
            internet_status.setBackgroundResource(R.drawable.btn_internet1);
        }
        /*Final Data fetch to set sync status*/

        if (Integer.parseInt(mydb.getTotalPendingCount()) == 0 && Integer.parseInt(mydb.getChildpendCount()) == 0 && Integer.parseInt(mydb.getECpendCount()) == 0 && Integer.parseInt(mydb.getRecordFailedSyncCount()) == 0) {
            try {
                lastSync = preferences.getString("lastsync", DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString());
                sync_last.setText(lastSync);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            lastSync = preferences.getString("lastsync", DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString());
            sync_last.setText(lastSync);
        }

        // Counts are refreshed last, after the label, so each return to the screen shows the
        // current database state.
        setCountData();
    }

    /**
     * Maps each count cell to BeneficiarySyncPending using four extras: isSent, isError,
     * whichService and whichSection. The two update buttons are handled at the end of the same
     * switch.
     */
    @Override
    public void onClick(View view) {
        // The intent is built once for every case. updateBeneficiary replaces it with a new one,
        // and updateLocationMaster does not use it.
        Intent intent = new Intent(SyncAll.this, BeneficiarySyncPending.class);
        switch (view.getId()) {

            // Entered cells send isSent "4", synced cells "2", pending cells "0" and AIS-synced
            // cells "1", all with an empty isError. Error cells send isError "error".
            case R.id.tv_ec_entered:
                intent.putExtra("isSent", "4");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "EC");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_ec_synced:
                intent.putExtra("isSent", "2");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "EC");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_ec_pending:
                intent.putExtra("isSent", "0");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "EC");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            // Error cells send isSent "1", except this EC error cell, which sends "3". The
            // receiving screen gets exactly these strings.
            case R.id.tv_ec_error:
                intent.putExtra("isSent", "3");
                intent.putExtra("isError", "error");
                intent.putExtra("whichService", "EC");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            // The tracking rows use the service key ECTrackingDto, while the EC registration rows
            // above use "EC". Each service key must match what the pending-list screen expects.
            case R.id.tv_ec_tracking_entered:
                intent.putExtra("isSent", "4");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "ECTrackingDto");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_ec_tracking_synced:
                intent.putExtra("isSent", "2");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "ECTrackingDto");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_ec_tracking_pending:
                intent.putExtra("isSent", "0");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "ECTrackingDto");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_ec_tracking_error:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "error");
                intent.putExtra("whichService", "ECTrackingDto");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_pw_entered:
                intent.putExtra("isSent", "4");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "PW");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_pw_synced:
                intent.putExtra("isSent", "2");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "PW");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_pw_pending:
                intent.putExtra("isSent", "0");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "PW");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_pw_error:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "error");
                intent.putExtra("whichService", "PW");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_pw_medical_entered:
                intent.putExtra("isSent", "4");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "PWMedical");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_pw_medical_synced:
                intent.putExtra("isSent", "2");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "PWMedical");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_pw_medical_pending:
                intent.putExtra("isSent", "0");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "PWMedical");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_pw_medical_error:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "error");
                intent.putExtra("whichService", "PWMedical");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_anc_entered:
                intent.putExtra("isSent", "4");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "ANC");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_anc_synced:
                intent.putExtra("isSent", "2");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "ANC");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_anc_pending:
                intent.putExtra("isSent", "0");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "ANC");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_anc_error:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "error");
                intent.putExtra("whichService", "ANC");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_delivery_entered:
                intent.putExtra("isSent", "4");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "Delivery");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_delivery_synced:
                intent.putExtra("isSent", "2");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "Delivery");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_delivery_pending:
                intent.putExtra("isSent", "0");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "Delivery");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_delivery_error:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "error");
                intent.putExtra("whichService", "Delivery");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_mother_pnc_entered:
                intent.putExtra("isSent", "4");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "MotherPNC");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_mother_pnc_synced:
                intent.putExtra("isSent", "2");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "MotherPNC");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_mother_pnc_pending:
                intent.putExtra("isSent", "0");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "MotherPNC");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_mother_pnc_error:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "error");
                intent.putExtra("whichService", "MotherPNC");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            // Infant registration rows use service key InfantNew with section "woman". The infant
            // PNC rows below use section "child".
            case R.id.tv_infant_entered:
                intent.putExtra("isSent", "4");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "InfantNew");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_infant_synced:
                intent.putExtra("isSent", "2");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "InfantNew");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_infant_pending:
                intent.putExtra("isSent", "0");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "InfantNew");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_infant_error:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "error");
                intent.putExtra("whichService", "InfantNew");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            // From here on, infant PNC and the three child services use section "child". The NDHM
            // rows further down go back to "woman".
            case R.id.tv_infant_pnc_entered:
                intent.putExtra("isSent", "4");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "InfantPNC");
                intent.putExtra("whichSection", "child");
                startActivity(intent);
                break;

            case R.id.tv_infant_pnc_synced:
                intent.putExtra("isSent", "2");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "InfantPNC");
                intent.putExtra("whichSection", "child");
                startActivity(intent);
                break;

            case R.id.tv_infant_pnc_pending:
                intent.putExtra("isSent", "0");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "InfantPNC");
                intent.putExtra("whichSection", "child");
                startActivity(intent);
                break;

            case R.id.tv_infant_pnc_error:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "error");
                intent.putExtra("whichService", "InfantPNC");
                intent.putExtra("whichSection", "child");
                startActivity(intent);
                break;

            case R.id.tv_child_registration_entered:
                intent.putExtra("isSent", "4");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "ChildRegistration");
                intent.putExtra("whichSection", "child");
                startActivity(intent);
                break;

            case R.id.tv_child_registration_synced:
                intent.putExtra("isSent", "2");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "ChildRegistration");
                intent.putExtra("whichSection", "child");
                startActivity(intent);
                break;

            case R.id.tv_child_registration_pending:
                intent.putExtra("isSent", "0");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "ChildRegistration");
                intent.putExtra("whichSection", "child");
                startActivity(intent);
                break;

            case R.id.tv_child_registration_error:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "error");
                intent.putExtra("whichService", "ChildRegistration");
                intent.putExtra("whichSection", "child");
                startActivity(intent);
                break;

            case R.id.tv_child_tracking_entered:
                intent.putExtra("isSent", "4");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "ChildTracking");
                intent.putExtra("whichSection", "child");
                startActivity(intent);
                break;

            case R.id.tv_child_tracking_synced:
                intent.putExtra("isSent", "2");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "ChildTracking");
                intent.putExtra("whichSection", "child");
                startActivity(intent);
                break;

            case R.id.tv_child_tracking_pending:
                intent.putExtra("isSent", "0");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "ChildTracking");
                intent.putExtra("whichSection", "child");
                startActivity(intent);
                break;

            case R.id.tv_child_tracking_error:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "error");
                intent.putExtra("whichService", "ChildTracking");
                intent.putExtra("whichSection", "child");
                startActivity(intent);
                break;

            case R.id.tv_child_medical_entered:
                intent.putExtra("isSent", "4");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "ChildMedical");
                intent.putExtra("whichSection", "child");
                startActivity(intent);
                break;

            case R.id.tv_child_medical_synced:
                intent.putExtra("isSent", "2");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "ChildMedical");
                intent.putExtra("whichSection", "child");
                startActivity(intent);
                break;

            case R.id.tv_child_medical_pending:
                intent.putExtra("isSent", "0");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "ChildMedical");
                intent.putExtra("whichSection", "child");
                startActivity(intent);
                break;

            // Same extras as the other child error cells. Only the order of the putExtra calls
            // differs, which has no effect on the intent.
            case R.id.tv_child_medical_error:
                intent.putExtra("whichSection", "child");
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "error");
                intent.putExtra("whichService", "ChildMedical");
                startActivity(intent);
                break;

            // AIS-synced cells share isSent "1" with most error cells. The two are told apart only
            // by isError, which is empty here.
            case R.id.tv_pw_ais_synced:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "PW");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_pw_medical_ais_synced:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "PWMedical");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_anc_ais_synced:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "ANC");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_delivery_ais_synced:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "Delivery");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_mother_pnc_ais_synced:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "MotherPNC");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_infant_ais_synced:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "InfantNew");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_infant_pnc_ais_synced:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "InfantPNC");
                intent.putExtra("whichSection", "child");
                startActivity(intent);
                break;

            case R.id.tv_child_registration_ais_synced:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "ChildRegistration");
                intent.putExtra("whichSection", "child");
                startActivity(intent);
                break;

            case R.id.tv_child_tracking_ais_synced:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "ChildTracking");
                intent.putExtra("whichSection", "child");
                startActivity(intent);
                break;

            case R.id.tv_child_medical_ais_synced:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "ChildMedical");
                intent.putExtra("whichSection", "child");
                startActivity(intent);
                break;

            case R.id.tv_ec_ais_synced:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "EC");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_ec_tracking_ais_synced:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "ECTrackingDto");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            // NDHM rows use service key "Ndhm" with section "woman" and follow the same isSent
            // pattern as the other services.
            case R.id.tv_ndhm_entered:
                intent.putExtra("isSent", "4");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "Ndhm");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_ndhm_synced:
                intent.putExtra("isSent", "2");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "Ndhm");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_ndhm_pending:
                intent.putExtra("isSent", "0");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "Ndhm");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            case R.id.tv_ndhm_ais_synced:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "");
                intent.putExtra("whichService", "Ndhm");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;

            // Same isSent "1" as the NDHM AIS-synced cell above, with isError "error" added.
            case R.id.tv_ndhm_error:
                intent.putExtra("isSent", "1");
                intent.putExtra("isError", "error");
                intent.putExtra("whichService", "Ndhm");
                intent.putExtra("whichSection", "woman");
                startActivity(intent);
                break;


            case R.id.updateBeneficiary:
                // This local radio_on hides the static field with the same name. Its scope runs to
                // the end of the switch block, so the next case assigns this local and the static
                // flag stays unchanged.
                boolean radio_on = Connectivity.isConnectingToInternet(getApplicationContext());
                if (radio_on) {
                    // Call the intent to update the beneficiary data from the server.
                    intent = new Intent(SyncAll.this, UpdateBeneficiaryDataFromRch.class);
                    startActivity(intent);
                } else
                    showAlert(getResources().getString(R.string.lb_ma_pcyi));
                break;

            case R.id.updateLocationMaster:
                // Assigns the local declared in the previous case, not the static field. Java
                // requires it to be assigned before use when control jumps straight to this case,
                // and this line does that.
                radio_on = Connectivity.isConnectingToInternet(getApplicationContext());
                if (radio_on) {
                    // Only the first row is read. Its district, block, facility, sub-facility,
                    // taluka and facility type codes go into the activity fields, while
                    // UploadLocationMasters itself sends only anm_id and state_code.
                    Cursor cursor = mydb.getVillageDetails1();
                    if (cursor.moveToFirst()) {
                        districtCode = cursor.getString(cursor
                                .getColumnIndex("District_Code"));
                        healthBlockCode = cursor.getString(cursor
                                .getColumnIndex("HealthBlock_Code"));
                        healthFacilityCode = cursor.getString(cursor
                                .getColumnIndex("HealthFacilityCode"));
                        healthSubFacilityCode = cursor.getString(cursor
                                .getColumnIndex("HealthSubFacility_Code"));
                        talukaCode = cursor.getString(cursor
                                .getColumnIndex("Taluka_Code"));
                        healthFacilityType= cursor.getString(cursor
                                .getColumnIndex("HealthFacility_Type"));
                    }
                    // Closed before the task starts, since the task never reads the cursor.
                    cursor.close();
                    // Started with execute(). The other tasks in this class are started through
                    // AppUtils.executeAsyncTask.
                    UploadLocationMasters uploadLocationMasters = new UploadLocationMasters();
                    uploadLocationMasters.execute();
                } else
                    showAlert(getResources().getString(R.string.lb_ma_pcyi));
                break;

        }
    }



    /**
     * Shows a dialog titled with the app name. The OK listener is empty because an AlertDialog
     * dismisses itself when one of its buttons is pressed.
     */
    public void showAlert(String message) {
        new AlertDialog.Builder(SyncAll.this).setTitle(getResources().getString(R.string.app_name)).setMessage(message)
                .setPositiveButton(getResources().getString(R.string.lb_wst_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }


    /**
     * Re-polls the status endpoints for the rows returned by getFailedRecords and writes each
     * returned record's outcome to the local tables. It runs only from the failed-sync button, and
     * its onPostExecute always starts GetHashCodeForEmpty.
     */
    class ReSyncFailedTask extends AsyncTask<Void, Void, Void> {
        /**
         * The dialog is created and shown as soon as the task object is constructed on the UI
         * thread, before execute is called. onPreExecute then swaps in the custom layout.
         */
        ProgressDialog dl = ProgressDialog.show(SyncAll.this, "", "");

        @Override
        protected void onPreExecute() {
            dl.setContentView(R.layout.progress_dialog);
            TextView textView = dl
                    .findViewById(R.id.pro_textView1);
            textView.setText("Re-Syncing failed records...");
            dl.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // retry is used only in the 501 branch. id is the local row id passed to every status
            // update for the current cursor row.
            int retry, id;

            Cursor mCursor = null;
            int rtype;
            String url = null;

            try {
                // The whole pass sits in one try, so an exception outside the inner tries ends the
                // pass for all remaining rows.
                mCursor = mydb.getFailedRecords();

                Request statusRequest;

                if (mCursor != null && mCursor.getCount() > 0) {
                    // Status polling is skipped completely when RCH IDs are generated manually.
                    // The cursor is still closed further down, and onPostExecute still chains the
                    // next task.
                    if (mCursor.moveToFirst() && !getResources().getBoolean(R.bool.isGenerateRCHIDManually)) {
                        do {

                            String hashCode = mCursor.getString(mCursor.getColumnIndex("hashcode"));
                            // Rows without a hash code are skipped, because no status request can
                            // be built without one. They get no lastsync stamp either.
                            if (hashCode != null && hashCode.length() > 0) {

                                mobile_id = mCursor.getString(mCursor.getColumnIndex("mobile_id"));
                                // rtype is stored as text and parsed here. A null or non-numeric
                                // value throws to the outermost catch, which ends the pass.
                                rtype = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("rtype")));
                                id = mCursor.getInt(mCursor.getColumnIndex("id"));
                                url = mCursor.getString(mCursor.getColumnIndex("url"));

                                try {
                                    Log.d("STATUS_API_URL:- ", String.format(ApiEndPoint.GET_STATUS_URL, hashCode, state_code));
                                    // Rows with rtype 14 get no status request and, further down,
                                    // no lastsync stamp.
                                    if (rtype != 14) {
                                        String api_url = null;

                                        // rtype values below 9 use GET_STATUS_URL, 61 and 62 use
                                        // GET_NDHM_STATUS_URL, and every other value from 9 up
                                        // uses GET_CHILD_STATUS_URL. For example, rtype 12 formats
                                        // the child URL with the hash code and the state code.
                                        if (rtype < 9) {
                                            api_url = String.format(ApiEndPoint.GET_STATUS_URL, hashCode, state_code);
                                        } else {
                                            if (rtype == 61 || rtype == 62) {
                                                api_url = String.format(ApiEndPoint.GET_NDHM_STATUS_URL, hashCode, state_code);
                                            } else {
                                                api_url = String.format(ApiEndPoint.GET_CHILD_STATUS_URL, hashCode, state_code);
                                            }
                                        }
                                        statusRequest = new Request.Builder().url(api_url).build();
                                        try {
                                            // execute() blocks until the reply arrives. That is
                                            // allowed here because doInBackground runs off the UI
                                            // thread.
                                            response = AppUtils.getUnsafeOkHttpClient().newCall(statusRequest).execute();
                                            try {
                                                if (response != null) {
                                                    if (response.body() != null) {
                                                        resultString = response.body().string();

                                                        // Every exchange with a non-null response is logged,
                                                        // with the request body and the status code,
                                                        // followed by the body text when there is one.
                                                        mydb.insertServerResonse(5, api_url, "STATUS", AppUtils.bodyToString(statusRequest), response.code() + "\n" + resultString);

                                                    } else {
                                                        mydb.insertServerResonse(5, api_url, "STATUS", AppUtils.bodyToString(statusRequest), response.code() + "");
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Only a 200 reply is parsed. Any other code leaves
                                            // the local row unchanged, though it is still stamped
                                            // with lastsync below.
                                            if (response != null && response.code() == 200) {

                                                JSONObject json = new JSONObject(resultString);

                                                Log.d("STATUS_API_CALL:- ", json.toString());

                                                // getJSONArray throws if the reply has no Records
                                                // key. The catch just below then skips the rest of
                                                // this row, but the lastsync stamp still runs.
                                                JSONArray resArray = json.getJSONArray("Records");
                                                if (resArray != null && resArray.length() > 0) {
                                                    for (int i = 0; i < resArray.length(); i++) {
                                                        // Each returned record is handled on its own:
                                                        // Success, Rejected, or any other status.
                                                        if (resArray.getJSONObject(i).getString("rch_sync_status").equalsIgnoreCase("Success")) {
                                                            String recordNumber;
                                                            // The visit number is taken from anc_no when the row
                                                            // was posted to the ANC endpoint or the server
                                                            // reports mode ANC. It comes from pnc_no for the PNC
                                                            // and infant PNC cases, and from visit_no otherwise.
                                                            // getString throws if the chosen key is missing.
                                                            if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_ANC_VISIT) || resArray.getJSONObject(i).getString("mode").equals("ANC")) {
                                                                recordNumber = resArray.getJSONObject(i).getString("anc_no");
                                                            } else if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_PNC_VISIT)
                                                                    || url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_INFANT_PNC)
                                                                    || resArray.getJSONObject(i).getString("mode").equals("PNC") ||
                                                                    resArray.getJSONObject(i).getString("mode").equals("InfantPNC")) {
                                                                recordNumber = resArray.getJSONObject(i).getString("pnc_no");
                                                            } else {
                                                                recordNumber = resArray.getJSONObject(i).getString("visit_no");
                                                            }
                                                            // The priority string must be numeric. The status,
                                                            // message and chosen visit number are written for
                                                            // the local id.
                                                            mydb.updateSyncStatusInDb(id, Integer.parseInt(resArray.getJSONObject(i).getString("priority")), hashCode
                                                                    , resArray.getJSONObject(i).getString("rch_sync_status"), resArray.getJSONObject(i).getString("message"), recordNumber);
                                                            // RCH IDs are stored by rtype: NDHM rows also get
                                                            // status Success, rtypes above 8 update the child
                                                            // table, and the rest update the mother table.
                                                            // Unlike SyncAllTask, no prefix or length check is
                                                            // applied here.
                                                            if (rtype == 61 || rtype == 62) {
                                                                mydb.updateNDHMRCHId(resArray.getJSONObject(i).getString("registration_no"), hashCode);
                                                                mydb.updateNDHMStatus("Success", hashCode);
                                                            } else if (rtype > 8) {
                                                                mydb.updateChildRCHId(resArray.getJSONObject(i).getString("child_registration_no"), hashCode);
                                                            } else {
                                                                mydb.updateMotherRCHId(resArray.getJSONObject(i).getString("registration_no"), hashCode);
                                                            }
                                                        } else if (resArray.getJSONObject(i).getString("rch_sync_status").equalsIgnoreCase("Rejected")) {
                                                            // A rejected NDHM row gets its status set before the
                                                            // message codes are examined, so this happens
                                                            // whatever the code is.
                                                            if (rtype == 61 || rtype == 62) {
                                                                mydb.updateNDHMStatus("Rejected", hashCode);
                                                            }

                                                            errorMsg = resArray.getJSONObject(i).getString("message");
                                                            // Message "0" leaves the row as it is.
                                                            if (errorMsg.equalsIgnoreCase("0")) {
                                                                // Nothing to update for this record.
                                                            } else if (errorMsg.equals("25") || errorMsg.equals("35")
                                                                    || errorMsg.equals("45") || errorMsg.equals("55")
                                                                    || errorMsg.equals("65") || errorMsg.equals("75")
                                                                    || errorMsg.equals("85") || errorMsg.equalsIgnoreCase("Duplicate")
                                                                    || errorMsg.equals("95") || errorMsg.equals("105")
                                                                    || errorMsg.equals("115") || errorMsg.equals("125")) {
                                                                mydb.UpdateSyncInCaseDuplicate(String.valueOf(id));
                                                            } else if (errorMsg.equalsIgnoreCase("15")) {
                                                                mydb.UpdateSyncInCaseDuplicate(String.valueOf(id));
                                                            } else if (errorMsg.equalsIgnoreCase("90")) {
                                                                mydb.UpdateSyncInCaseDuplicate(String.valueOf(id));
                                                            } else if (resArray.getJSONObject(i).getString("message").equalsIgnoreCase("501")) {
                                                                // For code 501, the ECS and PW delete flags are set
                                                                // for mother-side endpoints, or the CR flag for
                                                                // infant registration and child tracking. Each
                                                                // update has its own try, so a failure in one does
                                                                // not skip the next.
                                                                if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_EC_TRACKING) || url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_PW_MEDICAL) ||
                                                                        url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_PW_REG) || url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_ANC_VISIT)
                                                                        || url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_PNC_VISIT)
                                                                        || url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_DELIVERY)) {
                                                                    try {
                                                                        mydb.updateDeleteStatus_ECS("1", mobile_id, hashCode);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    try {
                                                                        mydb.updateDeleteStatus_PW("1", mobile_id, hashCode);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                } else if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_INFANT_REGISTER) || url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_CHILD_TRACKING)) {
                                                                    try {
                                                                        mydb.updateDeleteStatus_CR("1", mobile_id, hashCode);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                                // After the delete flags, the error text is recorded
                                                                // against the hash code, and the row's sync date is
                                                                // stamped using the cursor's mobile_id.
                                                                mydb.setIncrementalError(hashCode, 0L, errorMsg);
                                                                mydb.updateSyncDate(mobile_id, DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                                                                // Fetching the retry count for the web table
                                                                retry = mydb.getRetryCount(resArray.getJSONObject(i).getString("mobile_id"));
                                                                retry++;
                                                                mydb.updateRetryCount(resArray.getJSONObject(i).getString("mobile_id"), retry);
                                                            } else {
                                                                // Other rejection messages are written back as the
                                                                // record's status, exactly like a non-rejected
                                                                // status.
                                                                String recordNumber;
                                                                if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_ANC_VISIT) || resArray.getJSONObject(i).getString("mode").equals("ANC")) {
                                                                    recordNumber = resArray.getJSONObject(i).getString("anc_no");
                                                                } else if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_PNC_VISIT)
                                                                        || url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_INFANT_PNC)
                                                                        || resArray.getJSONObject(i).getString("mode").equals("PNC") ||
                                                                        resArray.getJSONObject(i).getString("mode").equals("InfantPNC")) {
                                                                    recordNumber = resArray.getJSONObject(i).getString("pnc_no");
                                                                } else {
                                                                    recordNumber = resArray.getJSONObject(i).getString("visit_no");
                                                                }
                                                                mydb.updateSyncStatusInDb(id, Integer.parseInt(resArray.getJSONObject(i).getString("priority")), hashCode
                                                                        , resArray.getJSONObject(i).getString("rch_sync_status"), resArray.getJSONObject(i).getString("message"), recordNumber);
                                                            }
                                                        } else {
                                                            // Statuses other than Success and Rejected are
                                                            // written back with their message and visit number,
                                                            // with no RCH ID change.
                                                            String recordNumber;
                                                            if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_ANC_VISIT) || resArray.getJSONObject(i).getString("mode").equals("ANC")) {
                                                                recordNumber = resArray.getJSONObject(i).getString("anc_no");
                                                            } else if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_PNC_VISIT)
                                                                    || url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_INFANT_PNC)
                                                                    || resArray.getJSONObject(i).getString("mode").equals("PNC") ||
                                                                    resArray.getJSONObject(i).getString("mode").equals("InfantPNC")) {
                                                                recordNumber = resArray.getJSONObject(i).getString("pnc_no");
                                                            } else {
                                                                recordNumber = resArray.getJSONObject(i).getString("visit_no");
                                                            }

                                                            mydb.updateSyncStatusInDb(id, Integer.parseInt(resArray.getJSONObject(i).getString("priority")), hashCode
                                                                    , resArray.getJSONObject(i).getString("rch_sync_status"), resArray.getJSONObject(i).getString("message"), recordNumber);
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Every row that had a hash code and is not rtype 14 stamps
                                // lastsync, even when its status call failed.
                                if (rtype != 14) {
                                    SharedPreferences.Editor editor;
                                    if (preferences == null)
                                        preferences = getSharedPreferences("Prefs",
                                                Context.MODE_PRIVATE);
                                    editor = preferences.edit();
                                    editor.putString("lastsync", DateFormat
                                            .format("dd-MM-yyyy HH:mm:ss", new Date())
                                            .toString());
                                    editor.commit();
                                }
                            }
                        } while (mCursor.moveToNext());
                    }
                }
                // A row loop that ends in an exception jumps past this close to the outer catch.
                if (mCursor != null)
                    mCursor.close();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {


            if (dl != null && dl.isShowing())
                dl.cancel();
            setCountData();
            AppUtils.executeAsyncTask(new GetHashCodeForEmpty());
        }
    }

    /**
     * For each row returned by emptyHashcode, it pulls the case number out of the stored message
     * and asks the MISSING_HASHCODE service for a hash code. Any hash codes returned are written
     * back through updateHashCode.
     */
    class GetHashCodeForEmpty extends AsyncTask<Void, Void, Void> {
        /**
         * Like ReSyncFailedTask, the dialog appears when the task is constructed, which happens in
         * ReSyncFailedTask.onPostExecute on the UI thread.
         */
        ProgressDialog dl = ProgressDialog.show(SyncAll.this, "", "");

        @Override
        protected void onPreExecute() {
            dl.setContentView(R.layout.progress_dialog);
            TextView textView = dl
                    .findViewById(R.id.pro_textView1);
            textView.setText("Re-Syncing failed records...");
            dl.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            Cursor mCursor = null;
            String regNo, caseNo;
            Gson gson = new Gson();
            mCursor = mydb.emptyHashcode();
            // A null cursor skips the whole task. An empty cursor runs the loop zero times and
            // only closes the cursor.
            if (mCursor != null) {
                JSONArray mJsonArray = new JSONArray();
                try {
                    // caseNo is reset only here, once before the loop. A row whose url matches
                    // none of the branches below reuses the previous row's case number, or "" for
                    // the first row.
                    caseNo = "";
                    while (mCursor.moveToNext()) {
                        int rtype = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("rtype")));
                        String msg = mCursor.getString(mCursor.getColumnIndex("msg"));
                        String url = mCursor.getString(mCursor.getColumnIndex("url"));
                        // Building this throws for a msg that is not valid JSON. The single try
                        // around the loop then ends processing for all remaining rows.
                        JSONObject jobject = new JSONObject(msg);
                        // Each endpoint maps to the model class whose first entry holds case_no.
                        // An empty entry array throws ArrayIndexOutOfBoundsException, with the
                        // same loop-ending effect as above.
                        if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_EC_REG)) {
                            ECRegisterPOJO post = gson.fromJson(msg, ECRegisterPOJO.class);
                            caseNo = post.getEcxml().getCoupleEntryList()[0].getCase_no();
                        } else if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_EC_TRACKING)) {
                            EcTrackingPOJO post = gson.fromJson(msg, EcTrackingPOJO.class);
                            caseNo = post.getNewDataSet().getECTrackingRecord()[0].getCase_no();
                        } else if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_PW_REG)) {
                            PWPOJO post = gson.fromJson(msg, PWPOJO.class);
                            caseNo = post.getMRXml().getPwRegistrationDtos()[0].getCase_no();
                        } else if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_PW_MEDICAL)) {
                            PwMedPojo post = gson.fromJson(msg, PwMedPojo.class);
                            caseNo = post.getMDXml().getMotherRegistration()[0].getCase_no();
                        } else if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_ANC_VISIT)) {
                            AncVisitPOJO post = gson.fromJson(msg, AncVisitPOJO.class);
                            caseNo = post.getNewDataSet().getRecords()[0].getCase_no();
                        } else if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_DELIVERY)) {
                            DeliveryPOJO post = gson.fromJson(msg, DeliveryPOJO.class);
                            caseNo = post.getMDXml().getMotherDelivery()[0].getCase_no();
                        } else if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_PNC_VISIT)) {
                            PncVisitPOJO post = gson.fromJson(msg, PncVisitPOJO.class);
                            caseNo = post.getNewDataSet().getRecords()[0].getCase_no();
                        } else if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_INFANT_REGISTER)) {
                            InfantRegPOJO post = gson.fromJson(msg, InfantRegPOJO.class);
                            caseNo = post.getNewDataSet().getRecords()[0].getCase_no();
                        } else if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_INFANT_PNC)) {
                            InfantPncPOJO post = gson.fromJson(msg, InfantPncPOJO.class);
                            caseNo = post.getNewDataSet().getRecords()[0].getCase_no();
                        } else if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_CHILD_REG)) {
                            ChlidRegPOJO post = gson.fromJson(msg, ChlidRegPOJO.class);
                            caseNo = post.getNewDataSet().getRecords()[0].getCase_no();
                        } else if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_CHILD_TRACKING)) {
                            ChildTrackingPOJO post = gson.fromJson(msg, ChildTrackingPOJO.class);
                            caseNo = post.getNewDataSet().getRecords()[0].getCase_no();
                        } else if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_CHILD_MEDICAL)) {
                            ChildMedicalPOJO post = gson.fromJson(msg, ChildMedicalPOJO.class);
                            caseNo = post.getNewDataSet().getRecords()[0].getCase_no();
                        }

                        // The registration number comes from the queue row's rch_id column, not
                        // from the stored message.
                        regNo = mCursor.getString(mCursor.getColumnIndex("rch_id"));

                        JSONObject mJsonObject = new JSONObject();
                        // rtype 8 and below are sent as mode "mother", and everything above as
                        // "child". For example, rtype 9 is sent as "child".
                        if (rtype <= 8) {
                            mJsonObject.put("mode", "mother");
                        } else {
                            mJsonObject.put("mode", "child");
                        }
                        mJsonObject.put("registrationNo", regNo);
                        mJsonObject.put("caseNo", caseNo);
                        // The hash code is sent empty; the server is expected to fill it in the
                        // reply.
                        mJsonObject.put("hashCode", "");

                        // Each row is sent on its own as a one-element array, so there is one
                        // request per row.
                        mJsonArray = new JSONArray().put(mJsonObject);

                        Request request = new Request.Builder()
                                .url(String.format(ApiEndPoint.MISSING_HASHCODE, state_code))
                                .post(RequestBody.create(JSON, mJsonArray.toString()))
                                .build();
                        // A network exception here also ends the loop for all remaining rows,
                        // because it propagates to the catch after the loop.
                        response = AppUtils.getUnsafeOkHttpClient().newCall(request).execute();

                        try {
                            if (response != null) {
                                if (response.body() != null) {
                                    resultString = response.body().string();

                                    // Logged under the formatted MISSING_HASHCODE URL, with the
                                    // status code and, when present, the body.
                                    mydb.insertServerResonse(100, String.format(ApiEndPoint.MISSING_HASHCODE, state_code), "STATUS", AppUtils.bodyToString(request), response.code() + "\n" + resultString);

                                } else {
                                    mydb.insertServerResonse(100, String.format(ApiEndPoint.MISSING_HASHCODE, state_code), "STATUS", AppUtils.bodyToString(request), response.code() + "");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (response != null && response.code() == 200) {
                            // The reply is read as a JSON array. Each element's registrationNo,
                            // hashCode and caseNo go to updateHashCode, and a missing key throws
                            // JSONException.
                            mJsonArray = new JSONArray(resultString);
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                mydb.updateHashCode(mJsonArray.getJSONObject(i).getString("registrationNo"), mJsonArray.getJSONObject(i).getString("hashCode"), mJsonArray.getJSONObject(i).getString("caseNo"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached even after an exception inside the loop, since the catch is inside the
                // null check.
                mCursor.close();

            }


            return null;
        }


        @Override
        protected void onPostExecute(Void unused) {


            if (dl != null && dl.isShowing())
                dl.cancel();
            setCountData();
        }
    }


    /**
     * Inserts each village inside one transaction. successFullTransaction is reached only if every
     * insert returns, and endTransaction always runs in finally. The first three columns get the
     * fixed value "0", and sid and id are turned into strings.
     */
    private void insertMasterVillageData(ArrayList<MasterDataDto> data) {
        try {
            mydb.beginTransaction(mydb.getSQLiteDataBaseObject());
            for (int i = 0; i < data.size(); i++) {

                mydb.InsertMasterVillage("0", "0", "0", String.valueOf(data.get(i).getSid()), String.valueOf(data.get(i).getId()), data.get(i).getName());

            }

            mydb.successFullTransaction(mydb.getSQLiteDataBaseObject());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            mydb.endTransaction(mydb.getSQLiteDataBaseObject());
        }
    }

    /**
     * Inserts each sub-centre with its facility id and two fixed "0" columns. It then writes the
     * sub-centre name against its code in a second update, all inside one transaction.
     */
    private void insertMasterSubCenterData(ArrayList<MasterDataDto> data) {
        try {
            mydb.beginTransaction(mydb.getSQLiteDataBaseObject());
            for (int i = 0; i < data.size(); i++) {

                mydb.InsertMasterSubcenter(String.valueOf(data.get(i).getId()), data.get(i).getName(), String.valueOf(data.get(i).getFacilityid()), "0", "0");

                /*For Inserting getSubCenterName against subCenter Code*/
                mydb.updateSubCenterAgainstCode(String.valueOf(data.get(i).getId()), data.get(i).getName());
            }

            mydb.successFullTransaction(mydb.getSQLiteDataBaseObject());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            mydb.endTransaction(mydb.getSQLiteDataBaseObject());
        }
    }

    /**
     * Writes each PHC row to the facility table with all seven facility fields. The numeric ids
     * are turned into strings with String.valueOf.
     */
    private void insertMasterPHCData(ArrayList<MasterDataDto> data) {
        try {
            mydb.beginTransaction(mydb.getSQLiteDataBaseObject());
            for (int i = 0; i < data.size(); i++) {
                mydb.InsertMasterFacility(String.valueOf(data.get(i).getHealthfacilityId()), data.get(i)
                        .getHealthFacilityName(), data.get(i).getDcode(), data.get(i).getDistrictId(), String.valueOf(data.get(i).getTalukaId()), String.valueOf(data.get(i).getHealthBlockId()), String.valueOf(data.get(i).getHealthFacilityType()));
            }

            mydb.successFullTransaction(mydb.getSQLiteDataBaseObject());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            mydb.endTransaction(mydb.getSQLiteDataBaseObject());
        }
    }

    /**
     * Same column mapping and table as insertMasterPHCData. UploadLocationMasters calls it for
     * every facility list after the PHC list, so those rows are added on top of what the PHC step
     * wrote.
     */
    private void insertMasterCHCData(ArrayList<MasterDataDto> data) {
        try {
            mydb.beginTransaction(mydb.getSQLiteDataBaseObject());
            for (int i = 0; i < data.size(); i++) {
                mydb.InsertMasterFacility(String.valueOf(data.get(i).getHealthfacilityId()), data.get(i)
                        .getHealthFacilityName(), data.get(i).getDcode(), data.get(i).getDistrictId(), String.valueOf(data.get(i).getTalukaId()), String.valueOf(data.get(i).getHealthBlockId()), String.valueOf(data.get(i).getHealthFacilityType()));

            }

            mydb.successFullTransaction(mydb.getSQLiteDataBaseObject());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            mydb.endTransaction(mydb.getSQLiteDataBaseObject());
        }
    }

    /**
     * Writes each health block with its id, name and district code. The two middle columns get the
     * fixed value "0".
     */
    private void insertMasterHealthBlockData(ArrayList<MasterDataDto> data) {
        try {
            mydb.beginTransaction(mydb.getSQLiteDataBaseObject());
            for (int i = 0; i < data.size(); i++) {
                mydb.InsertMasterBlock(String.valueOf(data.get(i).getId()), data.get(i).getName(), "0", "0", String.valueOf(data.get(i).getDcode()));
            }

            mydb.successFullTransaction(mydb.getSQLiteDataBaseObject());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            mydb.endTransaction(mydb.getSQLiteDataBaseObject());
        }
    }



    /**
     * Fetches the location masters for this ANM and state, and replaces the local village,
     * sub-centre, facility and block tables with the non-empty lists returned.
     */
    class UploadLocationMasters extends AsyncTask<Void, Void, Void> {
        ProgressDialog dl = ProgressDialog.show(SyncAll.this, "", "");
        ProgressBar progressBar;
        TextView tv_villageName;
        int totalCount = 100;
        /**
         * Stays null on success. It is set to a non-null marker on a non-200 reply or on any
         * exception, and that choice decides which toast onPostExecute shows.
         */
        String masterVillageError = null;

        @Override
        protected void onPreExecute() {
            dl.setContentView(R.layout.village_wise_progress_dialog);
            TextView textView = dl
                    .findViewById(R.id.pro_textView1);
            tv_villageName = dl
                    .findViewById(R.id.pro_textView2);

            progressBar = dl
                    .findViewById(R.id.progressBar1);
            // These two dialog views are stored in activity fields. textView_service_count gets
            // fixed text here.
            textView_time = dl.findViewById(R.id.textView_time);
            textView_service_count = dl.findViewById(R.id.textView_service_count);
            // The counter shows a fixed 3 / 6, and the bar stays at 0 of 100, because
            // doInBackground publishes no progress.
            textView_service_count.setText(3 + " / " + 6);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            textView.setText(R.string.loading_master_data);
            dl.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            String resultString=null;

            try {
                // The request body is built with Gson's JsonObject. It carries only anm_id and
                // state_id, taken from the activity fields.
                JsonObject jobj = new JsonObject();
                jobj.addProperty("anm_id", anm_id);
                jobj.addProperty("state_id", state_code);
                final String myjson = jobj.toString();

                requestBody = RequestBody.create(JSON, myjson);
                // The URL is formatted with the activity's state_code as it was set in onResume.
                request = new Request.Builder().url(String.format(ApiEndPoint.GET_WSMASTER_DETAILS_SERVICES, state_code)).post(requestBody).build();

                try {
                    response = AppUtils.getUnsafeOkHttpClient().newCall(request).execute();
                    try {
                        if (response != null) {
                            if (response.body() != null) {
                                resultString = response.body().string();

                                mydb.insertServerResonse(1, String.format(ApiEndPoint.GET_WSMASTER_DETAILS_SERVICES, state_code), "WSMASTER", AppUtils.bodyToString(request), response.code() + "\n" + resultString);

                            } else {
                                mydb.insertServerResonse(1, String.format(ApiEndPoint.GET_WSMASTER_DETAILS_SERVICES, state_code), "WSMASTER", AppUtils.bodyToString(request), response.code() + "");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only a 200 reply is applied. Any other code marks the run as failed without
                    // touching the tables.
                    if (response != null && response.code() == 200) {
                        Log.d("API-3: WsMaster:- ", resultString);
                        Gson gson = new Gson();
                        // Gson maps the reply onto MasterDataDto. A body that is not valid JSON
                        // throws into the catch, which marks the run as failed.
                        MasterDataDto masterData = gson.fromJson(resultString, MasterDataDto.class);

                        // Here we insert the master data in local DB
                        if (masterData.getVillages() != null && masterData.getVillages().size() > 0) {
                            mydb.deleteMasterVillage();
                            insertMasterVillageData(masterData.getVillages());
                        }
                        if (masterData.getSubcenter() != null && masterData.getSubcenter().size() > 0) {
                            mydb.deleteMasterSubcenter();
                            insertMasterSubCenterData(masterData.getSubcenter());
                        }
                        // The facility table is cleared only here, and every facility list after
                        // this appends through insertMasterCHCData. If PHC is empty the old
                        // facility rows stay, and the other lists are added to them.
                        if (masterData.getPHC() != null && masterData.getPHC().size() > 0) {
                            mydb.deleteMasterFacility();
                            insertMasterPHCData(masterData.getPHC());
                        }
                        // Each later facility type goes through insertMasterCHCData, one
                        // transaction per list. A failure in one list does not undo the lists
                        // inserted before it.
                        if (masterData.getCHC() != null && masterData.getCHC().size() > 0) {
                            insertMasterCHCData(masterData.getCHC());
                        }
                        if (masterData.getMCW() != null && masterData.getMCW().size() > 0) {
                            insertMasterCHCData(masterData.getMCW());
                        }
                        if (masterData.getAYUSH_D() != null && masterData.getAYUSH_D().size() > 0) {
                            insertMasterCHCData(masterData.getAYUSH_D());
                        }
                        if (masterData.getDH() != null && masterData.getDH().size() > 0) {
                            insertMasterCHCData(masterData.getDH());
                        }
                        if (masterData.getLessThen100Bedded_H() != null && masterData.getLessThen100Bedded_H().size() > 0) {
                            insertMasterCHCData(masterData.getLessThen100Bedded_H());
                        }
                        if (masterData.getCH() != null && masterData.getCH().size() > 0) {
                            insertMasterCHCData(masterData.getCH());
                        }
                        if (masterData.getHundrededto500Bedded_H() != null && masterData.getHundrededto500Bedded_H().size() > 0) {
                            insertMasterCHCData(masterData.getHundrededto500Bedded_H());
                        }
                        if (masterData.getDISPENSARY() != null && masterData.getDISPENSARY().size() > 0) {
                            insertMasterCHCData(masterData.getDISPENSARY());
                        }
                        if (masterData.getMorethen500Baded_h() != null && masterData.getMorethen500Baded_h().size() > 0) {
                            insertMasterCHCData(masterData.getMorethen500Baded_h());
                        }
                        if (masterData.getUHC() != null && masterData.getUHC().size() > 0) {
                            insertMasterCHCData(masterData.getUHC());
                        }
                        if (masterData.getOTHER_FACILITY() != null && masterData.getOTHER_FACILITY().size() > 0) {
                            insertMasterCHCData(masterData.getOTHER_FACILITY());
                        }
                        if (masterData.getWH() != null && masterData.getWH().size() > 0) {
                            insertMasterCHCData(masterData.getWH());
                        }
                        if (masterData.getMCH() != null && masterData.getMCH().size() > 0) {
                            insertMasterCHCData(masterData.getMCH());
                        }
						/* For PPU  */
                        if (masterData.getPPU() != null && masterData.getPPU().size() > 0) {
                            insertMasterCHCData(masterData.getPPU());
                        }
                        /** For SDH**/
                        if (masterData.getSDH() != null && masterData.getSDH().size() > 0) {
                            insertMasterCHCData(masterData.getSDH());
                        }
                        /** For RH**/
                        if (masterData.getRH() != null && masterData.getRH().size() > 0) {
                            insertMasterCHCData(masterData.getRH());
                        }
                        /** For MH**/
                        if (masterData.getMH() != null && masterData.getMH().size() > 0) {
                            insertMasterCHCData(masterData.getMH());
                        }
                        /** For UHP**/
                        if (masterData.getUHP() != null && masterData.getUHP().size() > 0) {
                            insertMasterCHCData(masterData.getUHP());
                        }
                        // Blocks are replaced last, with their own delete followed by an insert.
                        if (masterData.getHealthBlock() != null && masterData.getHealthBlock().size() > 0) {
                            mydb.deleteMasterBlock();
                            insertMasterHealthBlockData(masterData.getHealthBlock());
                        }
                    }else {
                        // Non-200 replies set a marker distinct from the one set by exceptions,
                        // but onPostExecute shows the same failure toast for both.
                        masterVillageError = "Exception";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    masterVillageError = "error";
                }

            } catch (Exception e) {
                e.printStackTrace();
                masterVillageError = "error";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (dl.isShowing())
                dl.dismiss();
            if (masterVillageError == null) {
                Toasty.normal(SyncAll.this, R.string.location_master_updated, Toast.LENGTH_LONG).show();
            } else {
                Toasty.normal(SyncAll.this, R.string.lb_ma_more1, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the app update manager for update info. Only when an update is available does it show a
     * dialog that cannot be cancelled by tapping outside. The update button opens this package's
     * store entry with the market scheme, and falls back to the web page when no app handles that
     * scheme.
     */
    public void UpdateApp() {
        AppUpdateManagerFactory.create(this).getAppUpdateInfo().addOnSuccessListener((AppUpdateInfo appUpdateInfo) -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                //Alert dialog
                ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.AppTheme);
                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ctw);
                alertDialogBuilder.setTitle("Update Example App");
                alertDialogBuilder.setCancelable(false);
                String message = "Fitness Trainer recommends that you update to the latest version for a seamless & enhanced performance of the app.";
                alertDialogBuilder.setMessage(message);
                alertDialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }
                });
                alertDialogBuilder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialogBuilder.show();
            }
        });

    }

    /**
     * Posts the device details to the authorization service and records two flags that
     * onPostExecute uses to decide whether SyncAllTask runs.
     */
    private class CheckAuthorization extends AsyncTask<String, String, String> {
        /**
         * Both flags start false, so every failure path ends with the could-not-connect message
         * unless a 200 reply arrives.
         */
        boolean isResponseReceived = false;
        boolean isAuthorized = false;
        /**
         * Shown when the task is constructed on the UI thread. onPreExecute then replaces its
         * content with the custom layout.
         */
        ProgressDialog dl = ProgressDialog.show(SyncAll.this, "", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dl.setContentView(R.layout.progress_dialog);
            TextView textView = dl
                    .findViewById(R.id.pro_textView1);
            textView.setText("Authorizing Tablet Details..");
            dl.show();


        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // The ANM id and IMEI come from the "MyPrefs" file. A missing key is sent as an
                // empty string, along with the app and database versions.
                SharedPreferences prefs = mContext.getSharedPreferences("MyPrefs", 0);
                jsonObject = new JSONObject();
                jsonObject.put("anm_id", prefs.getString("subid", ""));
                jsonObject.put("apk_version", AllConstants.getCurrentVersion(mContext));
                jsonObject.put("db_version", mydb.getDatabaseVersion());
                jsonObject.put("imei-1", prefs.getString("imei-1", ""));
                requestBody = RequestBody.create(JSON, jsonObject.toString());
                // The URL is formatted with the state code set in onResume.
                request = new Request.Builder().url(String.format(ApiEndPoint.AUTHORIZATION_CHECK, state_code)).post(requestBody).build();
                try {
                    // A local response hides the shared field, so this task leaves the field
                    // untouched.
                    Response response = AppUtils.getUnsafeOkHttpClient().newCall(request).execute();
                    try {
                        if (response != null) {
                            if (response.body() != null) {
                                resultString = response.body().string();

                                mydb.insertServerResonse(5, String.format(ApiEndPoint.AUTHORIZATION_CHECK, state_code), "Authorization", AppUtils.bodyToString(request), response.code() + "\n" + resultString);

                            } else {
                                mydb.insertServerResonse(5, String.format(ApiEndPoint.AUTHORIZATION_CHECK, state_code), "Authorization", AppUtils.bodyToString(request), response.code() + "");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (response != null && response.code() == 200) {
                        isResponseReceived = true;
                        // An empty body, or one with no authorized key, leaves isAuthorized false,
                        // which leads to the invalid-ANM message. Any value other than "false",
                        // compared without case, counts as authorized. For example, "False"
                        // denies, while "true" or "yes" allows.
                        if (resultString != null && resultString.length() > 0) {
                            JSONObject jsonObject = new JSONObject(resultString);
                            if (jsonObject.has("authorized")) {
                                String authorized = jsonObject.getString("authorized");
                                if (authorized != null && authorized.equalsIgnoreCase("false"))
                                    isAuthorized = false;
                                else
                                    isAuthorized = true;
                            }
                        }
                    } else {
                        isResponseReceived = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isResponseReceived = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isResponseReceived = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dl != null && dl.isShowing()) {
                dl.cancel();
            }
            if (!isResponseReceived) {
                AppUtils.showAlertDialog(mContext, mContext.getResources().getString(R.string.could_not_connect));
            } else if (!isAuthorized) {
                AppUtils.showAlertDialog(mContext, mContext.getResources().getString(R.string.invalid_anm_message));
            } else if (radio_on) {
                AppUtils.executeAsyncTask(new SyncAllTask());
            } else {
                AppUtils.showAlertDialog(mContext, mContext.getResources().getString(R.string.home_offline_label2));
            }
        }
    }

    /**
     * Builds year-month-day from the calendar. Calendar.MONTH starts at zero, so 1 is added, and
     * nothing is zero-padded. For example, the fifth day of month index 2 gives year-3-5. The
     * result is also stored in currentDate.
     */
    public String getCurrentDate() {
        String dateInFormat = null;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        dateInFormat = year + "-" + month + "-" + day;
        currentDate = dateInFormat;
        return dateInFormat;
    }

    /**
     * Runs three passes in a fixed order. It re-polls status for rows from getAisSyncedDataList,
     * then posts each pending row from getPdataList_New, then posts pending MCP rows. The dialog
     * and the state-code prefix are prepared in onPreExecute.
     */
    class SyncAllTask extends AsyncTask<Void, Void, Void> {
        SharedPreferences prfs;
        String stateCode = "";
        ProgressDialog dl;

        @Override
        protected void onPreExecute() {

            if (dl != null && dl.isShowing()) {
                dl.dismiss();
            }

            // The dialog is created and shown here rather than at construction, so it appears only
            // once the task actually starts.
            dl = ProgressDialog.show(SyncAll.this, "", "");
            dl.setContentView(R.layout.progress_dialog);
            TextView textView = dl
                    .findViewById(R.id.pro_textView1);
            textView.setText(getResources().getString(R.string.lb_wst_lr));
            prfs = getSharedPreferences(STATECODEPREF, MODE_PRIVATE);
            // The state code for the RCH ID prefix checks comes from preferences, while the URLs
            // use the activity's state_code field. An empty value makes the prefixes "1" and "2",
            // which no three-character prefix can equal, so every returned ID would be blanked.
            stateCode = prfs.getString("state_code", "");


        }


        @SuppressLint("LongLogTag")
        @Override
        protected Void doInBackground(Void... arg0) {

            Cursor statusCursor = mydb.getAisSyncedDataList();

            String url, msg, mobile_id;
            int rtype;
            int id;
            int retry = 0;
            if (statusCursor != null && statusCursor.getCount() > 0) {
                // As in ReSyncFailedTask, manual RCH ID mode skips this pass. The pending and MCP
                // passes still run.
                if (statusCursor.moveToFirst() && !getResources().getBoolean(R.bool.isGenerateRCHIDManually)) {
                    do {
                        String hashCode = statusCursor.getString(statusCursor.getColumnIndex("hashcode"));
                        // Rows without a hash code get no status call and no lastsync stamp in
                        // this pass.
                        if (hashCode != null && hashCode.length() > 0) {
                            mobile_id = statusCursor.getString(statusCursor.getColumnIndex("mobile_id"));
                            rtype = Integer.parseInt(statusCursor.getString(statusCursor.getColumnIndex("rtype")));
                            id = statusCursor.getInt(statusCursor.getColumnIndex("id"));
                            url = statusCursor.getString(statusCursor.getColumnIndex("url"));
                            // rtype 14 rows get neither a status call nor a stamp, since both sit
                            // inside this block.
                            if (rtype != 14) {
                                try {
                                    String api_url = null;

                                    // Same routing as ReSyncFailedTask: rtype below 9 uses
                                    // GET_STATUS_URL, 61 and 62 use the NDHM URL, and every other
                                    // value uses the child URL.
                                    if (rtype < 9) {
                                        api_url = String.format(ApiEndPoint.GET_STATUS_URL, hashCode, state_code);
                                    } else {
                                        if (rtype == 61 || rtype == 62) {
                                            api_url = String.format(ApiEndPoint.GET_NDHM_STATUS_URL, hashCode, state_code);
                                        } else {
                                            api_url = String.format(ApiEndPoint.GET_CHILD_STATUS_URL, hashCode, state_code);
                                        }
                                    }
                                    Log.d("STATUS_API_URL:- ", api_url);
                                    request = new Request.Builder().url(api_url).build();

                                    try {
                                        response = AppUtils.getUnsafeOkHttpClient().newCall(request).execute();

                                        try {
                                            if (response != null) {
                                                if (response.body() != null) {
                                                    resultString = response.body().string();
                                                    // Logged with the status URL, the request body, the
                                                    // code and, when present, the reply text.
                                                    mydb.insertServerResonse(5, api_url, "STATUS", AppUtils.bodyToString(request), response.code() + "\n" + resultString);
                                                } else {
                                                    mydb.insertServerResonse(5, api_url, "STATUS", AppUtils.bodyToString(request), response.code() + "");
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Only a 200 reply changes local state. Other codes leave
                                        // the row as it is, but it still gets a lastsync stamp.
                                        if (response != null && response.code() == 200) {
                                            JSONObject json = new JSONObject(resultString);
                                            Log.d("STATUS_API_CALL:- ", json.toString());
                                            JSONArray resArray = json.getJSONArray("Records");
                                            if (resArray != null && resArray.length() > 0) {
                                                String motherPrefixStr = "", childPrefixStr = "";
                                                boolean checkPrefixMatches;
                                                // RCH IDs start with 1 (mother) or 2 (child) followed by the two-digit state code.
                                                if (stateCode.length() == 1) {
                                                    stateCode = "0" + stateCode;
                                                }
                                                motherPrefixStr = "1" + stateCode;
                                                childPrefixStr = "2" + stateCode;
                                                for (int i = 0; i < resArray.length(); i++) {
                                                    // Success rows record status, message and visit
                                                    // number first. The returned registration number is
                                                    // then checked before it is stored.
                                                    if (resArray.getJSONObject(i).getString("rch_sync_status").equalsIgnoreCase("Success")) {
                                                        String recordNumber;
                                                        if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_ANC_VISIT) || resArray.getJSONObject(i).getString("mode").equals("ANC")) {
                                                            recordNumber = resArray.getJSONObject(i).getString("anc_no");
                                                        } else if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_PNC_VISIT)
                                                                || url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_INFANT_PNC) ||
                                                                resArray.getJSONObject(i).getString("mode").equals("PNC") || resArray.getJSONObject(i).getString("mode").equals("InfantPNC")) {
                                                            recordNumber = resArray.getJSONObject(i).getString("pnc_no");
                                                        } else {
                                                            recordNumber = resArray.getJSONObject(i).getString("visit_no");
                                                        }
                                                        mydb.updateSyncStatusInDb(id, Integer.parseInt(resArray.getJSONObject(i).getString("priority")), hashCode, resArray.getJSONObject(i).getString("rch_sync_status"), resArray.getJSONObject(i).getString("message"), recordNumber);

                                                        if (rtype == 61 || rtype == 62) {
                                                            String ndhmregistrationNo = resArray.getJSONObject(i).getString("registration_no");
                                                            // An empty or "0" registration number leaves the
                                                            // NDHM row untouched. A valid one, such as
                                                            // "103456789012" for state 3 (twelve characters,
                                                            // prefix 103), is stored. Any other number is
                                                            // blanked, but the status is still set to Success.
                                                            if (!TextUtils.isEmpty(ndhmregistrationNo)) {
                                                                if (!ndhmregistrationNo.equals("0")) {
                                                                    // substring(0, 3) throws for a number shorter than
                                                                    // three characters. The catch then skips this
                                                                    // response's remaining records and the retry update.
                                                                    String ndhmPrefix = ndhmregistrationNo.substring(0, 3);
                                                                    if (ndhmregistrationNo.length() <= 12 && ndhmPrefix.equals(motherPrefixStr)) {
                                                                        mydb.updateNDHMRCHId(ndhmregistrationNo, hashCode);
                                                                        mydb.updateNDHMStatus("Success", hashCode);
                                                                    } else {
                                                                        // Blank the RCHID.
                                                                        mydb.updateNDHMRCHId("", hashCode);
                                                                        mydb.updateNDHMStatus("Success", hashCode);
                                                                    }
                                                                }
                                                            }
                                                        } else if (rtype > 8) {
                                                            // For example, state "27" gives the prefix "227".
                                                            // "227000000001" is stored as is. A
                                                            // thirteen-character number, or one starting with
                                                            // "127", is replaced by an empty ID.
                                                            String childregistrationNo = resArray.getJSONObject(i).getString("child_registration_no");
                                                            if (!TextUtils.isEmpty(childregistrationNo)) {
                                                                if (!childregistrationNo.equals("0")) {
                                                                    String childPrefix = childregistrationNo.substring(0, 3);
                                                                    if (childregistrationNo.length() <= 12 && childPrefix.equals(childPrefixStr)) {
                                                                        checkPrefixMatches = true;
                                                                    } else {
                                                                        checkPrefixMatches = false;
                                                                    }
                                                                    if (!checkPrefixMatches) {
                                                                        // Blank the RCHID.
                                                                        mydb.updateChildRCHId("", hashCode);
                                                                    } else {
                                                                        mydb.updateChildRCHId(childregistrationNo, hashCode);
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            // Uses the mother prefix, so "127..." for state 27.
                                                            // As with the other two branches, a number longer
                                                            // than twelve characters is blanked.
                                                            String motherregistrationNo = resArray.getJSONObject(i).getString("registration_no");
                                                            if (!TextUtils.isEmpty(motherregistrationNo)) {
                                                                if (!motherregistrationNo.equals("0")) {
                                                                    String motherPrefix = motherregistrationNo.substring(0, 3);
                                                                    if (motherregistrationNo.length() <= 12 && motherPrefix.equals(motherPrefixStr)) {
                                                                        checkPrefixMatches = true;
                                                                    } else {
                                                                        checkPrefixMatches = false;
                                                                    }
                                                                    if (!checkPrefixMatches) {
                                                                        // Blank the RCHID.
                                                                        mydb.updateMotherRCHId("", hashCode);
                                                                    } else {
                                                                        mydb.updateMotherRCHId(motherregistrationNo, hashCode);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else if (!resArray.getJSONObject(i).getString("rch_sync_status").equalsIgnoreCase("Rejected")) {
                                                        String recordNumber;
                                                        if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_ANC_VISIT) || resArray.getJSONObject(i).getString("mode").equals("ANC")) {
                                                            recordNumber = resArray.getJSONObject(i).getString("anc_no");
                                                        } else if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_PNC_VISIT)
                                                                || url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_INFANT_PNC) || resArray.getJSONObject(i).getString("mode").equals("PNC") ||
                                                                resArray.getJSONObject(i).getString("mode").equals("InfantPNC")) {
                                                            recordNumber = resArray.getJSONObject(i).getString("pnc_no");
                                                        } else {
                                                            recordNumber = resArray.getJSONObject(i).getString("visit_no");
                                                        }
                                                        mydb.updateNDHMStatus(resArray.getJSONObject(i).getString("rch_sync_status"), hashCode);
                                                        mydb.updateSyncStatusInDb(id, Integer.parseInt(resArray.getJSONObject(i).getString("priority")), hashCode, resArray.getJSONObject(i).getString("rch_sync_status"), resArray.getJSONObject(i).getString("message"), recordNumber);
                                                    } else {
                                                        // A rejected NDHM row gets its status set before the
                                                        // message code is examined, whatever that code is.
                                                        if (rtype == 61 || rtype == 62) {
                                                            mydb.updateNDHMStatus("Rejected", hashCode);
                                                        }
                                                        errorMsg = resArray.getJSONObject(i).getString("message");
                                                        // Message "0" leaves the row as it is.
                                                        if (errorMsg.equalsIgnoreCase("0")) {
                                                            // Nothing to update for this record.
                                                        } else if (errorMsg.equals("25") || errorMsg.equals("35")
                                                                || errorMsg.equals("45") || errorMsg.equals("55")
                                                                || errorMsg.equals("65") || errorMsg.equals("75")
                                                                || errorMsg.equals("85") || errorMsg.equalsIgnoreCase("Duplicate")
                                                                || errorMsg.equals("95") || errorMsg.equals("105")
                                                                || errorMsg.equals("115") || errorMsg.equals("125")) {
                                                            // These codes, "Duplicate", 15 and 90 all call
                                                            // UpdateSyncInCaseDuplicate for the local id.
                                                            mydb.UpdateSyncInCaseDuplicate(String.valueOf(id));
                                                        } else if (errorMsg.equalsIgnoreCase("15")) {
                                                            mydb.UpdateSyncInCaseDuplicate(String.valueOf(id));

                                                        } else if (errorMsg.equalsIgnoreCase("90")) {
                                                            mydb.UpdateSyncInCaseDuplicate(String.valueOf(id));
                                                        } else if (errorMsg.equalsIgnoreCase("501")) {
                                                            // For code 501, the delete flags are set by endpoint
                                                            // group, each in its own try, and then the error
                                                            // text is recorded. The sync date and retry count
                                                            // follow for every 200 reply, further down.
                                                            if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_EC_TRACKING) || url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_PW_MEDICAL) ||
                                                                    url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_PW_REG) || url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_ANC_VISIT)
                                                                    || url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_PNC_VISIT)
                                                                    || url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_DELIVERY)) {
                                                                try {
                                                                    mydb.updateDeleteStatus_ECS("1", mobile_id, hashCode);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    mydb.updateDeleteStatus_PW("1", mobile_id, hashCode);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } else if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_INFANT_REGISTER) || url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_CHILD_TRACKING)) {
                                                                try {
                                                                    mydb.updateDeleteStatus_CR("1", mobile_id, hashCode);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                            mydb.setIncrementalError(hashCode, 0L, errorMsg);
                                                        } else {
                                                            // Other rejection messages are written back as
                                                            // status, with their message and visit number, like
                                                            // the non-rejected case.
                                                            String recordNumber;
                                                            if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_ANC_VISIT) || resArray.getJSONObject(i).getString("mode").equals("ANC")) {
                                                                recordNumber = resArray.getJSONObject(i).getString("anc_no");
                                                            } else if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_PNC_VISIT)
                                                                    || url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_INFANT_PNC) || resArray.getJSONObject(i).getString("mode").equals("PNC") ||
                                                                    resArray.getJSONObject(i).getString("mode").equals("InfantPNC")) {
                                                                recordNumber = resArray.getJSONObject(i).getString("pnc_no");
                                                            } else {
                                                                recordNumber = resArray.getJSONObject(i).getString("visit_no");
                                                            }
                                                            mydb.updateSyncStatusInDb(id, Integer.parseInt(resArray.getJSONObject(i).getString("priority")), hashCode, resArray.getJSONObject(i).getString("rch_sync_status"), resArray.getJSONObject(i).getString("message"), recordNumber);
                                                        }
                                                    }
                                                }
                                            } else {
                                                // A 200 reply with an empty Records array passes the
                                                // hash code to updateAllRecordsinPendWebNic instead
                                                // of updating a single record.
                                                mydb.updateAllRecordsinPendWebNic(hashCode);
                                            }
                                            // Runs for every 200 reply, whatever its records held.
                                            // The hh pattern gives a 12-hour clock, so 15:05 is
                                            // stored as 03:05. The retry count for the cursor
                                            // row's mobile_id is then raised by one.
                                            mydb.updateSyncDate(mobile_id, DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                                            retry = mydb.getRetryCount(mobile_id);
                                            retry++;
                                            mydb.updateRetryCount(mobile_id, retry);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Stamps lastsync for each polled row, even when its request or
                                // parsing failed.
                                SharedPreferences.Editor editor;
                                if (preferences == null)
                                    preferences = getSharedPreferences("Prefs",
                                            Context.MODE_PRIVATE);
                                editor = preferences.edit();
                                editor.putString("lastsync", DateFormat
                                        .format("dd-MM-yyyy HH:mm:ss", new Date())
                                        .toString());
                                editor.commit();
                            }
                        }
                    } while (statusCursor.moveToNext());
                }
            }

            if (statusCursor != null)
                statusCursor.close();

            // Second pass. Each id from this cursor is re-read on its own through
            // getPdataList_New(id), and that single row is posted.
            Cursor pendingCursor = mydb.getPdataList_New();
            if (pendingCursor != null && pendingCursor.getCount() > 0) {
                if (pendingCursor.moveToFirst()) {
                    do {
                        // If the row is no longer there, nothing is posted, but the cursor is
                        // still closed and lastsync is still stamped below.
                        Cursor recordCursor = mydb.getPdataList_New(pendingCursor.getInt(pendingCursor.getColumnIndex("id")));
                        if (recordCursor != null && recordCursor.getCount() > 0) {
                            if (recordCursor.moveToFirst()) {
                                id = recordCursor.getInt(recordCursor
                                        .getColumnIndex("id"));
                                msg = recordCursor.getString(recordCursor
                                        .getColumnIndex("msg"));
                                url = recordCursor.getString(recordCursor
                                        .getColumnIndex("url"));
                                String mRCHid = null, mMobileId = null, ndhmHashcode = null;
                                mRCHid = recordCursor
                                        .getString(recordCursor
                                                .getColumnIndex("rch_id"));
                                mMobileId = recordCursor
                                        .getString(recordCursor
                                                .getColumnIndex("mobile_id"));
                                // The hashcode column is used as the third payload field for every
                                // rtype. Despite the variable's name, it is also the key for every
                                // status and RCH ID update below.
                                ndhmHashcode = recordCursor.getString(recordCursor
                                        .getColumnIndex("hashcode"));
                                rtype = Integer.parseInt(recordCursor.getString(recordCursor.getColumnIndex("rtype")));
                                Log.d("URL", url);
                                Log.d("Msg", msg);

                                try {
                                    // A null or empty rch_id is sent as "0".
                                    if (mRCHid != null
                                            && mRCHid.length() > 0) {
                                    } else {
                                        mRCHid = "0";
                                    }
                                    // The fields are joined with carets, for example {…}^0^abc. A
                                    // null hash code becomes the text "null" through string
                                    // concatenation.
                                    String payload = msg + "^" + mRCHid + "^"
                                            + ndhmHashcode;
                                    requestBody = RequestBody.create(JSON, payload);
                                    // rtype 61 and 62 post to the base URL plus the row's path
                                    // with no query. Every other rtype adds stateId with the
                                    // activity's state code.
                                    if (rtype == 61 || rtype == 62) {
                                        request = new Request.Builder().url(ApiEndPoint.BASE_URL + url).post(requestBody).build();
                                    } else {
                                        request = new Request.Builder().url(ApiEndPoint.BASE_URL + url + "?stateId=" + state_code).post(requestBody).build();

                                    }
                                    try {
                                        response = AppUtils.getUnsafeOkHttpClient().newCall(request).execute();

                                        try {
                                            if (response != null) {
                                                if (response.body() != null) {
                                                    resultString = response.body().string();

                                                    // Logged with the base URL and the row's path as two
                                                    // separate columns, followed by the request body and
                                                    // the reply.
                                                    mydb.insertServerResonse(5, ApiEndPoint.BASE_URL, url, AppUtils.bodyToString(request), response.code() + "\n" + resultString);

                                                } else {
                                                    mydb.insertServerResonse(5, ApiEndPoint.BASE_URL, url, AppUtils.bodyToString(request), response.code() + "");
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (response != null && response.code() == 200) {
                                            // NDHM replies are matched on message text: saved,
                                            // duplicate, already-exists, or anything else. A 200
                                            // reply with no message key changes nothing.
                                            if (rtype == 61 || rtype == 62) {
                                                JSONObject json = new JSONObject(resultString);
                                                if (json.has("message")) {
                                                    if (json.getString(
                                                            "message")
                                                            .contains("NDHM Records saved successfully")) {
                                                        // The sync outcome is stored with currentDate from
                                                        // onCreate. The NDHM status then stays Pending until
                                                        // the status pass reports a result.
                                                        boolean success = mydb.updateNdhmSyncStatus(id, resultString, currentDate);
                                                        mydb.updateNDHMStatus("Pending", ndhmHashcode);
                                                        System.out.println("NDHM Sync Result: " + success);
                                                    } else if (json.getString("message").contains("Duplicate at AIS Server")) {
                                                        mydb.updateNDHMStatus("Pending", ndhmHashcode);
                                                        // The duplicate case removes the queued row, so it
                                                        // is not posted again.
                                                        mydb.deleteWeb(id);
                                                    } else if (json.getString("message").contains("The record already exists with RCH ID:")) {
                                                        // The text after the prefix becomes the RCH ID. For
                                                        // example, a message ending in "RCH ID: 123" stores
                                                        // "123" and marks the row Success.
                                                        mydb.updateNDHMRCHId(json.get("message").toString().replace("The record already exists with RCH ID:", "").trim(), ndhmHashcode);
                                                        mydb.updateNDHMStatus("Success", ndhmHashcode);
                                                        mydb.deleteWeb(id);
                                                    } else {
                                                        // Any other message is kept as the row's error, and
                                                        // the row stays queued.
                                                        mydb.setError(id, (String) json.get("message"));
                                                        mydb.updateNDHMStatus("Rejected", ndhmHashcode);
                                                    }
                                                }
                                            } else {
                                                // Other services are judged by which key the reply
                                                // carries: message, error or errormsg.
                                                JSONObject resObject = new JSONObject(resultString);
                                                if (resObject.has("message")) {
                                                    // Any reply with a message counts as accepted, so
                                                    // the queued row is deleted. The local RCH ID steps
                                                    // below run only after this deletion.
                                                    mydb.deleteWeb(id);

                                                    if (getResources().getBoolean(R.bool.isGenerateRCHIDManually)) {
                                                        if (!url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_EC_REG)) {
                                                            if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_INFANT_REGISTER)) {
                                                                // For example, a time of 1234567890123 gives
                                                                // "41234567890123", which is cut to "412345678901".
                                                                // The same ID goes to the infant record and to the
                                                                // child pending row.
                                                                long infantTime = System.currentTimeMillis();
                                                                String fourtwo_infant = "4" + infantTime;
                                                                // Only the first 12 characters are used as the RCH ID.
                                                                String new_rchid_infant = fourtwo_infant.substring(0, 12);
                                                                mydb.updateInfantDetailsWithFalseRCHID(new_rchid_infant, ndhmHashcode);
                                                                mydb.updateRCHIDInPendWebChild(new_rchid_infant, ndhmHashcode);
                                                            } else if (url.equalsIgnoreCase(ApiEndPoint.ENDPOINT_CHILD_REG)) {
                                                                // Child registration creates an ID only when the
                                                                // infant does not already have one, so several child
                                                                // rows for one infant share a single ID.
                                                                if (!mydb.isInfantRCHIDExists(ndhmHashcode)) {
                                                                    long infantTime = System.currentTimeMillis();
                                                                    String fourtwo_infant = "4" + infantTime;
                                                                    // Only the first 12 characters are used as the RCH ID.
                                                                    String new_rchid_infant = fourtwo_infant.substring(0, 12);
                                                                    mydb.updateInfantDetailsWithFalseRCHID(new_rchid_infant, ndhmHashcode);
                                                                    mydb.updateRCHIDInPendWebChild(new_rchid_infant, ndhmHashcode);
                                                                }
                                                            }
                                                        } else {
                                                            // Prefix "3" followed by the current time as the RCH ID.
                                                            long ecTime = System.currentTimeMillis();
                                                            // For example, a time of 1234567890123 gives
                                                            // "31234567890123", which is cut to "312345678901"
                                                            // and written to the ECS record and its pending row.
                                                            String threetwo = "3" + ecTime;
                                                            // Only the first 12 characters are used as the RCH ID.
                                                            String new_rchid = threetwo.substring(0, 12);
                                                            mydb.updateEcsWithFalseRCHID(new_rchid, ndhmHashcode);
                                                            //Update RCH ID in pendweb table for ECS
                                                            mydb.updateRCHIDInPendWebEC(new_rchid, ndhmHashcode);
                                                        }
                                                    }
                                                } else if (resObject.has("error")) {
                                                    // The "Duplicate at AIS Server" text must match
                                                    // exactly, ignoring case, for the row to be dropped.
                                                    if (resObject.get("error").toString().equalsIgnoreCase("Duplicate at AIS Server")) {
                                                        mydb.deleteWeb(id);
                                                    } else if (resObject.get("error").toString().contains("The record already exists with RCH ID:")) {

                                                        // If child service, update in child table otherwise for mother.
                                                        if(rtype > 8) {
                                                            mydb.updateChildRCHId(resObject.get("error").toString().replace("The record already exists with RCH ID:", "").trim(), ndhmHashcode);
                                                        } else {
                                                            mydb.updateMotherRCHId(resObject.get("error").toString().replace("The record already exists with RCH ID:", "").trim(), ndhmHashcode);
                                                        }
                                                        mydb.deleteWeb(id);
                                                    } else {

                                                        // Other errors are kept against the row, which stays
                                                        // queued for the next run.
                                                        mydb.setError(id, (String) resObject.get("error"));
                                                    }
                                                } else if (resObject.has("errormsg")) {
                                                    // errormsg is checked only when the reply has
                                                    // neither message nor error.
                                                    mydb.setError(id, (String) resObject.get("errormsg"));
                                                }
                                            }
                                        } else if (response.code() == 400) {
                                            if (rtype == 61 || rtype == 62) {
                                                // NDHM 400 replies store the whole body as the
                                                // error, with currentDate, and mark the row
                                                // Rejected.
                                                mydb.errorNdhmSyncStatus(id, resultString, currentDate);
                                                mydb.updateNDHMStatus("Rejected", ndhmHashcode);
                                            } else {
                                                // When a 400 carries both keys, errormsg is written
                                                // first. The error branch then replaces it or
                                                // deletes the row.
                                                JSONObject json = new JSONObject(resultString);
                                                if (json.has("errormsg")) {
                                                    mydb.setError(id, json.get("errormsg").toString());
                                                }
                                                if (json.has("error")) {
                                                    if (json.get("error").toString().equalsIgnoreCase("Duplicate at AIS Server")) {
                                                        mydb.deleteWeb(id);
                                                    } else {
                                                        mydb.setError(id, (String) json.get("error"));
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }

                            }
                        }
                        if (recordCursor != null)
                            recordCursor.close();
                        // Each pending id gets a stamp whether or not its post succeeded.
                        SharedPreferences.Editor editor;
                        if (preferences == null)
                            preferences = getSharedPreferences("Prefs",
                                    Context.MODE_PRIVATE);
                        editor = preferences.edit();
                        editor.putString("lastsync", DateFormat
                                .format("dd-MM-yyyy HH:mm:ss", new Date())
                                .toString());
                        editor.commit();
                    } while (pendingCursor.moveToNext());
                }
            }

            if (pendingCursor != null)
                pendingCursor.close();

            // Third pass. Each MCP row posts its msg column alone to INSERT_MCP_DATA, with no
            // state query.
            Cursor mcpCursor = mydb.getPending_MCPdata();
            if (mcpCursor != null && mcpCursor.getCount() > 0) {
                if (mcpCursor.moveToFirst()) {
                    do {
                        id = mcpCursor.getInt(mcpCursor.getColumnIndex("id"));
                        msg = mcpCursor.getString(mcpCursor.getColumnIndex("msg"));
                        String msg1 = mcpCursor.getString(mcpCursor.getColumnIndex("msg1"));
                        url = mcpCursor.getString(mcpCursor.getColumnIndex("url"));
                        String mRCHid = null, mMobileId = null;
                        mRCHid = mcpCursor.getString(mcpCursor.getColumnIndex("rch_id"));
                        mMobileId = mcpCursor.getString(mcpCursor.getColumnIndex("mobile_id"));
                        Log.d("URL", url);
                        // msg1 and the RCH id appear only in this log line; they are not part of
                        // the request body.
                        Log.d("Msg", msg + mRCHid + msg1);

                        try {
                            requestBody = RequestBody.create(JSON, msg);
                            request = new Request.Builder().url(ApiEndPoint.INSERT_MCP_DATA).post(requestBody).build();
                            try {
                                // A local response hides the shared field; resultString is still
                                // the shared field.
                                Response response = AppUtils.getUnsafeOkHttpClient().newCall(request).execute();

                                try {
                                    if (response != null) {
                                        if (response.body() != null) {
                                            resultString = response.body().string();

                                            mydb.insertServerResonse(5, ApiEndPoint.INSERT_MCP_DATA, "", AppUtils.bodyToString(request), response.code() + "\n" + resultString);

                                        } else {
                                            mydb.insertServerResonse(5, ApiEndPoint.INSERT_MCP_DATA, "", AppUtils.bodyToString(request), response.code() + "");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (response != null && response.code() == 200) {

                                    // The reply is a JSON array. Each element's Status causes its
                                    // own write for the same id: Success marks the row sent, and
                                    // anything else records the status as the error, so the writes
                                    // happen in array order.
                                    JSONArray resArray = new JSONArray(resultString);
                                    if (resArray != null && resArray.length() > 0) {
                                        for (int i = 0; i < resArray.length(); i++) {
                                            String status = (String) resArray.getJSONObject(i).get("Status");
                                            if (status.equalsIgnoreCase("Success")) {
                                                mydb.updateSentForMCVRecord(id);
                                            } else {
                                                mydb.setError(id, status);
                                            }
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Each MCP row gets a stamp whatever its outcome.
                        SharedPreferences.Editor editor;
                        if (preferences == null)
                            preferences = getSharedPreferences("Prefs",
                                    Context.MODE_PRIVATE);
                        editor = preferences.edit();
                        editor.putString("lastsync", DateFormat
                                .format("dd-MM-yyyy HH:mm:ss", new Date())
                                .toString());
                        editor.commit();

                    } while (mcpCursor.moveToNext());

                }

            }
            if (mcpCursor != null) {
                mcpCursor.close();
            }

            return null;
        }




        @Override
        protected void onPostExecute(Void result) {

            if (!isDestroyed() && !isFinishing() && dl != null && dl.isShowing())
                dl.dismiss();

            // Counts are refreshed whether or not the passes succeeded.
            setCountData();

            // The label is updated only when all four pending counters are zero. Each counter must
            // parse as an integer.
            if (Integer.parseInt(mydb.getTotalPendingCount()) == 0 && Integer.parseInt(mydb.getChildpendCount()) == 0 && Integer.parseInt(mydb.getECpendCount()) == 0 && Integer.parseInt(mydb.getRecordFailedSyncCount()) == 0) {
                if (!isDestroyed() && !isFinishing() && dl != null && dl.isShowing()) {
                    Toasty.normal(getApplication(), getResources().getString(R.string.lb_sa_ss), Toast.LENGTH_SHORT).show();
                } else if (!isDestroyed() && !isFinishing() && dl != null && dl.isShowing()) {
                    Toasty.normal(SyncAll.this, getResources().getString(R.string.lb_sa_sa), Toast.LENGTH_SHORT).show();
                }

                // Shows the stamp written during the passes, or the current time if none was ever
                // stored.
                lastSync = preferences.getString("lastsync",
                        DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date())
                                .toString());
                sync_last.setText(lastSync);
            }
        }
    }
}
