/*
 * Creates an ABHA health ID from an Aadhaar OTP and links it to the beneficiary named in the
 * launching intent's extras. sendOtp posts the Aadhaar number and keeps the returned txnId.
 * getData sends that txnId with the typed OTP, keeps the parsed create response and its token in
 * fields, and scores the returned name, gender and birth year against the local values.
 * downloadHealthId and linkHealthIdWithRchId then reuse that token and response, so they depend on
 * getData having succeeded first. Every network reply, success or error, is also written to a
 * local service log through DBAdapter, and a successful link queues the record for upload and
 * stores it locally before the screen closes.
 */
package org.pelrevik.eanmapp.ndhm.mapping.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.NoSuchPaddingException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.pelrevik.dashboard.PdfValueConstants;
import org.pelrevik.dss.restservices.ApiClient;
import org.pelrevik.dss.utils.CustomProgressDialog;
import org.pelrevik.eanmapp.ApiEndPoint;
import org.pelrevik.eanmapp.AppUtils;
import org.pelrevik.eanmapp.Connectivity;
import org.pelrevik.eanmapp.DBAdapter;
import org.pelrevik.eanmapp.Home;
import org.pelrevik.eanmapp.R;
import org.pelrevik.eanmapp.SuperActivity;
import org.pelrevik.eanmapp.databinding.ActivityCreateHealthIdBinding;
import org.pelrevik.eanmapp.ndhm.NDHMApiInterface;
import org.pelrevik.eanmapp.ndhm.pojo.NDHMErrorPojo;
import org.pelrevik.eanmapp.ndhm.pojo.create.RequestHealthIdWithAadhaar;
import org.pelrevik.eanmapp.ndhm.pojo.create.ResponseHealthIdWithAadhaar;
import org.pelrevik.eanmapp.ndhm.pojo.link.LinkRCHIDRequestPojo;
import org.pelrevik.model.NDHM.NdhmDetails;
import org.pelrevik.model.NDHM.NdhmPOJO;
import org.pelrevik.model.NDHM.NdhmXml;
import org.pelrevik.utils.CommonUtils;
import org.pelrevik.utils.CryptLib;
import org.pelrevik.utils.MatchUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each step reads fields filled by the step before it, so the flow's whole state lives in this
 * object's instance fields. onCreate hands this activity to the layout binding as its presenter.
 */
public class CreateHealthIdActivity extends AppCompatActivity {

    private static final String TAG = "CreateHealthIdActivity";
    /**
     * Generated view binding. Every view access in this class goes through it, so it must be
     * assigned in onCreate before any listener or callback can run.
     */
    ActivityCreateHealthIdBinding mBinding;
    Context mContext;
    /**
     * Beneficiary values copied from the intent extras; a missing extra leaves its field null. age
     * must parse as an integer by the time getData shows a comparison, because the RCH birth year
     * is derived from it.
     */
    String name, rchId, mobile, age, gender, address, hashcode;
    DBAdapter mydb;
    /**
     * Latest parsed create response. getData sets it; downloadHealthId reads it for its log row,
     * and the success path of linkHealthIdWithRchId reads it throughout.
     */
    ResponseHealthIdWithAadhaar responseHealthIdWithAadhaar;
    /**
     * txnId comes from the OTP reply, is sent back with the OTP when creating, and is stored with
     * each log row. encryptedString and decryptedString hold the Aadhaar round trip done in
     * sendOtp.
     */
    String txnId, decryptedString, encryptedString;
    /**
     * Stays null if construction in onCreate throws. In that case the encrypt step in sendOtp
     * throws inside its own try, and the OTP request goes out with an empty map.
     */
    CryptLib cryptLib;
    /**
     * Name score from the latest getData comparison. It is passed on as the name match score in
     * the link record and in the local health ID row.
     */
    double similarity = 0;
    /**
     * State code read from the local database. It is sent in the link request and with the queued
     * upload, and is separate from the stateCode field filled from the extras.
     */
    String state_code;
    String _id;
    int keyDel = 0;
    /**
     * Static, so the last connectivity state seen by onResume is shared by every instance of this
     * activity.
     */
    static boolean radio_on;
    String adharStar = "";
    String adharValue = "";
    String plainText = "";
    /**
     * Result of CommonUtils.networkDetect, written into two columns of each service log row. It
     * stays empty if detection throws.
     */
    String ipAddress = "" ;
    /**
     * Read from the preference key subid. Every log insert passes it through Integer.parseInt, so
     * with the empty default each insert throws and is skipped by its surrounding catch.
     */
    String anmId ="";
    /**
     * accesstoken is the token from the create response, and both download and link need it.
     * linkStatus and linkMessage come from the extras. The stateCode and districtCode fields are
     * shadowed by same-named locals inside the callbacks. currentDate is filled once by
     * getCurrentDate.
     */
    String accesstoken, linkStatus, linkMessage, stateCode, districtCode, currentDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is inflated and set as content before any extra, listener or text touches
        // its views.
        mBinding = ActivityCreateHealthIdBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        // Lets the layout reach this activity's public methods through its presenter variable.
        mBinding.setPresenter(this);
        // Every extra is optional: the containsKey guards leave a field null rather than
        // overwriting it when its key is absent.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            if (mBundle.containsKey("name")) {
                name = mBundle.getString("name");
            }
            if (mBundle.containsKey("rch_id")) {
                rchId = mBundle.getString("rch_id");
            }
            if (mBundle.containsKey("mobile")) {
                mobile = mBundle.getString("mobile");
            }
            if (mBundle.containsKey("age")) {
                age = mBundle.getString("age");
            }
            if (mBundle.containsKey("gender")) {
                gender = mBundle.getString("gender");
            }
            if (mBundle.containsKey("address")) {
                address = mBundle.getString("address");
            }
            if (mBundle.containsKey("hashcode")) {
                hashcode = mBundle.getString("hashcode");
            }
            if (mBundle.containsKey("_id")) {
                _id = mBundle.getString("_id");
            }
            if (mBundle.containsKey("linkStatus")) {
                linkStatus = mBundle.getString("linkStatus");
            }
            if (mBundle.containsKey("linkMessage")) {
                linkMessage = mBundle.getString("linkMessage");
            }

            if (mBundle.containsKey("stateCode")) {
                stateCode = mBundle.getString("stateCode");
            }
            if (mBundle.containsKey("districtCode")) {
                districtCode = mBundle.getString("districtCode");
            }

        }

        // CryptLib construction failures are only printed, so the activity still starts with
        // cryptLib null.
        try {
            cryptLib = new CryptLib();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        try {
            ipAddress = CommonUtils.networkDetect(CreateHealthIdActivity.this);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            final SharedPreferences sp;
            // Mode 0 is MODE_PRIVATE. anmId falls back to an empty string when the preference is
            // absent.
            sp = getSharedPreferences("MyPrefs", 0);
            anmId = sp.getString("subid", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        /***USED TO COLLECT CURRENT DATE***/
        getCurrentDate();
        // mContext is assigned only here, after the extras are read. All later toasts, dialogs and
        // the DBAdapter lookup use it, so it must be set before mydb is obtained.
        mContext = CreateHealthIdActivity.this;
        mBinding.tvName.setText(name);
        mBinding.tvRchId.setText(rchId);
        mydb = DBAdapter.getInstance(mContext);
        // Appending an empty string turns the database's state code into the String that the link
        // request and the queued upload take.
        state_code = mydb.getStateCode() + "";

        mBinding.header.tvheading.setText(getString(R.string.create_and_link_abha));

        // The watcher only clears the error, either when the text is null or when it is exactly 12
        // characters long. It never sets an error itself, so the error check in sendOtp sees only
        // an error placed on the field some other way.
        mBinding.etAadhar.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s == null) {
                    mBinding.etAadhar.setError(null);
                } else if (s.toString().length() == 12) {
                    mBinding.etAadhar.setError(null);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Consent gates both the OTP and link buttons. Checking the box gives them the active
        // background and enables them; unchecking greys and disables them. linkHealthIdWithRchId
        // still re-checks the box itself before sending.
        mBinding.checkboxConsent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                if (checked) {
                    mBinding.tvSendOtp.setBackground(getResources().getDrawable(R.drawable.button_round_1));
                    mBinding.tvSendOtp.setEnabled(true);
                    mBinding.tvLinkRchId.setBackground(getResources().getDrawable(R.drawable.button_round_1));
                    mBinding.tvLinkRchId.setEnabled(true);
                } else {
                    mBinding.tvLinkRchId.setBackground(getResources().getDrawable(R.drawable.button_round_grey));
                    mBinding.tvLinkRchId.setEnabled(false);
                    mBinding.tvSendOtp.setBackground(getResources().getDrawable(R.drawable.button_round_grey));
                    mBinding.tvSendOtp.setEnabled(false);
                }
            }
        });

        // Header back, screenshot and home icons delegate to Pback, captureScreen and Phome.
        mBinding.header.tvback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pback(view);

            }
        });
        mBinding.header.homeScreenCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                captureScreen(view);
            }
        });
        mBinding.header.tvhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Phome(view);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume, so the header indicator reflects connectivity after the user
        // returns from another screen.
        radio_on = Connectivity.isConnectingToInternet(getApplicationContext());

        if (radio_on) {
            mBinding.header.internetStatus.setBackgroundResource(R.drawable.btn_internet2);
        } else {
            mBinding.header.internetStatus.setBackgroundResource(R.drawable.btn_internet1);
        }

    }

    /**
     * Finishes only this screen; nothing from the flow in progress is saved.
     */
    public void Pback(View v) {
        finish();
    }

    public void Phome(View v) {
        // With CLEAR_TOP and SINGLE_TOP, an existing Home in the task is brought forward and every
        // activity above it, this one included, is removed. finish_all is passed along for Home to
        // read.
        Intent in = new Intent(getApplicationContext(), Home.class);
        in.putExtra("finish_all", true);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(in);
    }

    public void captureScreen(View v) {
        // Delegates the capture of this activity's window to SuperActivity.
        SuperActivity.takeScreenshot(this);
    }

    public void closeScreen() {
        // Same effect as Pback, without the View parameter.
        finish();
    }


    /*
     * Verifies the OTP and creates the ABHA
     * */
    public void getData() {
        // An OTP is required. It is paired with the txnId from the latest successful sendOtp,
        // which is null if no OTP request has succeeded since sendOtp reset it.
        if (TextUtils.isEmpty(mBinding.etOTP.getText())) {
            AppUtils.showToast(mContext, "Please enter OTP first.");
        } else {


            RequestHealthIdWithAadhaar requestHealthIdWithAadhaar = new RequestHealthIdWithAadhaar();
            // The request asks for the RCH ID to be attached as the benefit ID under benefit name
            // RCH, with consent set and an empty validity. mobile comes from the intent extras,
            // not from the OTP reply.
            requestHealthIdWithAadhaar.setAutoGeneratedBenefitId(true);
            requestHealthIdWithAadhaar.setBenefitId(rchId);
            requestHealthIdWithAadhaar.setBenefitName("RCH");
            requestHealthIdWithAadhaar.setConsentHealthId(true);
            requestHealthIdWithAadhaar.setMobileNumber(mobile);
            requestHealthIdWithAadhaar.setOtp(mBinding.etOTP.getText().toString());
            requestHealthIdWithAadhaar.setValidity("");
            requestHealthIdWithAadhaar.setTxnId(txnId);
            // The progress dialog stays up until onResponse or onFailure dismisses it.
            AlertDialog alertDialog = new CustomProgressDialog().setProgressDialog(mContext, "Verifying OTP...");
            Call<Object> responseHealthIdWithAadhaarCall = ApiClient.getNDHMAuthClient().create(NDHMApiInterface.class).createHealthId(requestHealthIdWithAadhaar);
            responseHealthIdWithAadhaarCall.enqueue(new Callback<Object>() {
                // Initialised when the callback object is built, just before enqueue. Together
                // with the response stamp, it bounds the call duration at one-second precision.
                final String wsCallDateTime = DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString();
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {

                    if (alertDialog != null)
                        alertDialog.dismiss();
                    String url=call.request().url().toString();
                    Request requests = call.request();
                    String wsRespDateTime = DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString();
                    // Duration between the call and response stamps, as CommonUtils.findDifference
                    // computes it, goes into the log row.
                    long wsDurationInLong = CommonUtils.findDifference(wsCallDateTime, wsRespDateTime);
                    // Logging runs in its own try, apart from the UI handling. A parse or insert
                    // failure here, such as a non-numeric anmId or state code, only skips the log
                    // row and never blocks the result screen.
                    try {
                       if ((response.isSuccessful() && response != null)) {
                            if (response.body() != null) {
                                Gson gson = new Gson();
                                // The body arrives as a generic Object. Converting it back to JSON
                                // and parsing it with a TypeToken yields the typed create
                                // response.
                                String jsonelement = gson.toJson(response.body());
                                Type elementType = new TypeToken<ResponseHealthIdWithAadhaar>() {
                                }.getType();
                                responseHealthIdWithAadhaar = gson.fromJson(jsonelement, elementType);

                                 // An empty state code, health ID or number is logged as 0, so the
                                 // integer parse and the log columns always receive a value.
                                 String stateCode = responseHealthIdWithAadhaar.getStateCode();
                                if (TextUtils.isEmpty(stateCode)) {
                                    stateCode = "0";
                                }

                                String healthId = responseHealthIdWithAadhaar.getHealthId();
                                if (TextUtils.isEmpty(healthId)) {
                                    healthId = "0";
                                }


                                String healthIdNumber = responseHealthIdWithAadhaar.getHealthIdNumber();
                                if (TextUtils.isEmpty(healthIdNumber)) {
                                    healthIdNumber = "0";
                                }

                                // The new-record flag is logged as 1 or 0.
                                String isNewl = responseHealthIdWithAadhaar.isNewl() ? "1" : "0";

                                // 8 and C are the values this create step passes as the first
                                // argument and status. The OTP, download and link steps pass their
                                // own. The raw body is also written as the message column.
                                mydb.insertNdhmServiceLog(8, Integer.parseInt(stateCode), rchId, "",
                                        healthId, healthIdNumber, wsCallDateTime, response.code(), String.valueOf(wsDurationInLong),
                                        AppUtils.bodyToString(requests), response.body().toString(),
                                        Integer.parseInt(anmId), currentDate,
                                        ipAddress, ipAddress, "C", isNewl, txnId, 3, 0, 0, response.body().toString(),"",hashcode);

                            }else{
                                // A success without a body is still logged, with the HTTP code
                                // written as both the response and the message.
                                mydb.insertNdhmServiceLog(8, 0, rchId, "", "",
                                        "", wsCallDateTime, response.code(), String.valueOf(wsDurationInLong),
                                        AppUtils.bodyToString(requests), String.valueOf(response.code()),Integer.parseInt(anmId),
                                        currentDate, ipAddress, ipAddress,"C", "0", txnId,3,
                                        0,0,String.valueOf(response.code()),"",hashcode);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The body is parsed again here because the log block above may have thrown
                    // before assigning the field.
                    if (response.isSuccessful()) {
                        Gson gson = new Gson();
                        String jsonelement = gson.toJson(response.body());
                        Type elementType = new TypeToken<ResponseHealthIdWithAadhaar>() {
                        }.getType();
                        responseHealthIdWithAadhaar = gson.fromJson(jsonelement, elementType);
                        if (responseHealthIdWithAadhaar != null) {


                            // Replaces the OTP section with the comparison view.
                            mBinding.llDetails.setVisibility(View.VISIBLE);
                            mBinding.llOtpData.setVisibility(View.GONE);

                            // The token is kept for download and link; both send it, so neither
                            // works before this assignment.
                            accesstoken = responseHealthIdWithAadhaar.getToken();
                            mBinding.rchId.setText(rchId);
                            mBinding.healthId.setText(responseHealthIdWithAadhaar.getHealthIdNumber());

                            mBinding.rchName.setText(name);
                            mBinding.ndhmName.setText(responseHealthIdWithAadhaar.getName());
                            // The RCH birth year is the current year minus age. Integer.parseInt
                            // throws here if age is null or not numeric, and nothing in this
                            // callback catches it.
                            mBinding.rchBirthYear.setText("" + (Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(age)));
                            mBinding.ndhmBirthYear.setText(responseHealthIdWithAadhaar.getYearOfBirth());
                            mBinding.ndhmGender.setText(responseHealthIdWithAadhaar.getGender());
                            mBinding.rchGender.setText(gender);
                            mBinding.ndhmAddress.setText(responseHealthIdWithAadhaar.getAddress());
                            mBinding.rchAddress.setText("" + address);

                            // Gender is compared case-insensitively, so M and m score 100%. There
                            // is no partial score: any other pair scores 0%.
                            if (responseHealthIdWithAadhaar.getGender().equalsIgnoreCase(gender)) {
                                mBinding.genderScore.setText("100%");
                                mBinding.llGender.setBackgroundColor(getResources().getColor(R.color.lgreen));
                            } else {
                                mBinding.genderScore.setText("0%");
                                mBinding.llGender.setBackgroundColor(getResources().getColor(R.color.lred));
                            }

                            boolean isYearOfBirthEqual = false;

                            // The RCH year is read back from the view just filled. For example,
                            // with age 30 it is the current year minus 30; a service year one
                            // above or below that still matches, while one two away does not.
                            String birthyear = mBinding.rchBirthYear.getText().toString();
                            // Birth years up to one year apart count as a match
                            if ((Integer.parseInt(birthyear) - Integer.parseInt(responseHealthIdWithAadhaar.getYearOfBirth()) <= 1) && (Integer.parseInt(birthyear) - Integer.parseInt(responseHealthIdWithAadhaar.getYearOfBirth()) >= -1)) {
                                isYearOfBirthEqual = true;
                                mBinding.birthYearScore.setText("100%");
                                mBinding.llBirthYear.setBackgroundColor(getResources().getColor(R.color.lgreen));

                            } else {
                                isYearOfBirthEqual = false;
                                mBinding.birthYearScore.setText("0%");
                                mBinding.llBirthYear.setBackgroundColor(getResources().getColor(R.color.lred));

                            }

                            // The name score is MatchUtility.jaro_distance of the RCH name and the
                            // service name. A value of 80 or more counts as a name match, and the
                            // value is shown with two decimals and a percent sign.
                            similarity = MatchUtility.jaro_distance(mBinding.rchName.getText().toString(), responseHealthIdWithAadhaar.getName());
                            if (similarity >= 80) {
                                mBinding.llName.setBackgroundColor(getResources().getColor(R.color.lgreen));

                            } else {
                                mBinding.llName.setBackgroundColor(getResources().getColor(R.color.lred));

                            }
                            mBinding.nameScore.setText(String.format("%.2f", similarity) + "%");

                            // Asks the local database whether a record already holds this health
                            // ID number; a null health ID is passed as empty.
                            String hidn = responseHealthIdWithAadhaar.getHealthIdNumber();
                            String hid = responseHealthIdWithAadhaar.getHealthId()!=null?responseHealthIdWithAadhaar.getHealthId():"";
                            boolean healthIdNumberExist=mydb.getCountNdhmRecordByHealthIdNumber(hidn, hid);

                            // An overall match needs two of the three checks: name and gender,
                            // name and birth year, or birth year and gender, tried in that order.
                            // For example, a score of 85 with different genders and years one
                            // apart takes the second branch. A match shows consent, link and
                            // download, but if the number already exists locally the link button
                            // is hidden again and the existing-record card is shown instead.
                            if (similarity >= 80 && responseHealthIdWithAadhaar.getGender().equalsIgnoreCase(gender)) {

                                mBinding.llMatched.setBackgroundColor(getResources().getColor(R.color.green));
                                mBinding.txtMatched.setText(getResources().getString(R.string.matched));
                                mBinding.llConsent.setVisibility(View.VISIBLE);
                                mBinding.tvLinkRchId.setVisibility(View.VISIBLE);
                                mBinding.tvDownloadHealthId.setVisibility(View.VISIBLE);

                                if (healthIdNumberExist) {
                                    mBinding.healthIdNumberExistCV.setVisibility(View.VISIBLE);
                                    mBinding.tvLinkRchId.setVisibility(View.GONE);
                                } else{
                                    mBinding.healthIdNumberExistCV.setVisibility(View.GONE);
                                    mBinding.tvLinkRchId.setVisibility(View.VISIBLE);
                                }

                            } else if (similarity >= 80 && isYearOfBirthEqual) {
                                mBinding.llMatched.setBackgroundColor(getResources().getColor(R.color.green));
                                mBinding.txtMatched.setText(getResources().getString(R.string.matched));
                                mBinding.llConsent.setVisibility(View.VISIBLE);
                                mBinding.tvLinkRchId.setVisibility(View.VISIBLE);
                                mBinding.tvDownloadHealthId.setVisibility(View.VISIBLE);
                                if (healthIdNumberExist) {
                                    mBinding.healthIdNumberExistCV.setVisibility(View.VISIBLE);
                                    mBinding.tvLinkRchId.setVisibility(View.GONE);
                                } else{
                                    mBinding.healthIdNumberExistCV.setVisibility(View.GONE);
                                    mBinding.tvLinkRchId.setVisibility(View.VISIBLE);
                                }
                            } else if (isYearOfBirthEqual && responseHealthIdWithAadhaar.getGender().equalsIgnoreCase(gender)) {
                                mBinding.llMatched.setBackgroundColor(getResources().getColor(R.color.green));
                                mBinding.txtMatched.setText(getResources().getString(R.string.matched));
                                mBinding.llConsent.setVisibility(View.VISIBLE);
                                mBinding.tvLinkRchId.setVisibility(View.VISIBLE);
                                mBinding.tvDownloadHealthId.setVisibility(View.VISIBLE);
                                if (healthIdNumberExist) {
                                    mBinding.healthIdNumberExistCV.setVisibility(View.VISIBLE);
                                    mBinding.tvLinkRchId.setVisibility(View.GONE);
                                } else{
                                    mBinding.healthIdNumberExistCV.setVisibility(View.GONE);
                                    mBinding.tvLinkRchId.setVisibility(View.VISIBLE);
                                }
                            } else if (similarity >= 80 && isYearOfBirthEqual && responseHealthIdWithAadhaar.getGender().equalsIgnoreCase(gender)) {
                                mBinding.llMatched.setBackgroundColor(getResources().getColor(R.color.green));
                                mBinding.txtMatched.setText(getResources().getString(R.string.matched));
                                mBinding.llConsent.setVisibility(View.GONE);
                                mBinding.tvLinkRchId.setVisibility(View.GONE);
                                mBinding.tvDownloadHealthId.setVisibility(View.GONE);
                                if (healthIdNumberExist) {
                                    mBinding.healthIdNumberExistCV.setVisibility(View.VISIBLE);
                                    mBinding.tvLinkRchId.setVisibility(View.GONE);
                                } else{
                                    mBinding.healthIdNumberExistCV.setVisibility(View.GONE);
                                    mBinding.tvLinkRchId.setVisibility(View.VISIBLE);
                                    mBinding.checkboxConsent.setChecked(true);
                                    linkHealthIdWithRchId();
                                }
                            } else {
                                // No pair matched, so link and download stay hidden. The cancel
                                // button reads Close because leaving is the only step left.
                                mBinding.llMatched.setBackgroundColor(getResources().getColor(R.color.clrRed));
                                mBinding.txtMatched.setText(getResources().getString(R.string.not_matched));
                                mBinding.llConsent.setVisibility(View.GONE);
                                mBinding.tvLinkRchId.setVisibility(View.GONE);
                                mBinding.tvDownloadHealthId.setVisibility(View.GONE);

                                mBinding.tvCancel.setText("Close");

                                if (healthIdNumberExist) {
                                    mBinding.healthIdNumberExistCV.setVisibility(View.VISIBLE);
                                } else{
                                    mBinding.healthIdNumberExistCV.setVisibility(View.GONE);
                                }

                            }
                            // The ID was created whatever the match result, so the created message
                            // is shown for every non-null response.
                            AppUtils.showAlertDialog(mContext, getString(R.string.abha_created));
                        }

                    } else {
                        // Error bodies are parsed as NDHMErrorPojo, and the first detail message
                        // is both logged and shown. An empty details list, an unparsable body or a
                        // failed log insert all fall into the catch, which shows the generic error
                        // instead.
                        try {
                            Gson gson = new Gson();
                            String ndhmResponse = response.errorBody().string();
                            NDHMErrorPojo ndhmResponseModal = gson.fromJson(ndhmResponse,
                                    new TypeToken<NDHMErrorPojo>() {
                                    }.getType());
                            if (ndhmResponseModal != null) {
                                mydb.insertNdhmServiceLog(8, 0, rchId, "", "",
                                        "", wsCallDateTime, response.code(), String.valueOf(wsDurationInLong),
                                        AppUtils.bodyToString(requests),ndhmResponse,Integer.parseInt(anmId),
                                        currentDate, ipAddress, ipAddress, "C", "0", txnId, 3, 0, 0,
                                        ndhmResponseModal.getDetails().get(0).getMessage(),"",hashcode);
                                AppUtils.showAlertDialog(mContext, ndhmResponseModal.getDetails().get(0).getMessage());
                            } else {
                                AppUtils.showAlertDialog(mContext, getString(R.string.some_error_occurred));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showAlertDialog(mContext, getString(R.string.some_error_occurred));
                        }
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (alertDialog != null)
                        alertDialog.dismiss();

                    // Only transport failures reach here; HTTP error codes go through onResponse.
                    AppUtils.showAlertDialog(mContext, "Could not connect to Server");

                }
            });
        }
    }

    /**
     * Fetches the health card for the token saved by getData and writes it as a one-page PDF,
     * named after the hyphen-free health ID number, under Documents. It then opens the file in a
     * PDF viewer. Unlike the other steps, it uses getNDHMAuthClient1 and a String response type.
     */
    public void downloadHealthId() {
        NDHMApiInterface ndhmai = ApiClient.getNDHMAuthClient1().create(NDHMApiInterface.class);
        AlertDialog alertDialog = new CustomProgressDialog().setProgressDialog(mContext, "Downloading ABHA...");
        Call<String> generateResponse = ndhmai.downloadHealthId(accesstoken);
        generateResponse.enqueue(new Callback<String>() {
            // Call-time stamp, taken when the callback is built, for the duration column of the
            // log.
            final String wsCallDateTime = DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString();
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                String url=call.request().url().toString();
                Request requests = call.request();
                String wsRespDateTime = DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString();
                long wsDurationInLong = CommonUtils.findDifference(wsCallDateTime, wsRespDateTime);
                try {
                 if ((response.isSuccessful() && response != null)) {
                        if (response.body() != null) {

                            // The log reads its IDs from the create response, so this block throws
                            // and skips the log row if getData never filled that field.
                            String stateCode = responseHealthIdWithAadhaar.getStateCode();
                            if (TextUtils.isEmpty(stateCode)) {
                                stateCode = "0";
                            }

                            String healthId = responseHealthIdWithAadhaar.getHealthId();
                            if (TextUtils.isEmpty(healthId)) {
                                healthId = "0";
                            }


                            String healthIdNumber = responseHealthIdWithAadhaar.getHealthIdNumber();
                            if (TextUtils.isEmpty(healthIdNumber)) {
                                healthIdNumber = "0";
                            }
                            // insert download healthcard log
                            mydb.insertNdhmServiceLog(10, Integer.parseInt(stateCode), rchId, "",
                                    healthId, healthIdNumber, wsCallDateTime, response.code(), String.valueOf(wsDurationInLong),
                                    AppUtils.bodyToString(requests), response.body().toString(),
                                    Integer.parseInt(anmId), currentDate,
                                    ipAddress, ipAddress, "P", "0", txnId,3,
                                    0,0,response.body().toString(),"",hashcode);

                        }else{
                            // A success without a body is logged with the HTTP code in place of
                            // the body.
                            mydb.insertNdhmServiceLog(10, 0, rchId, "", "",
                                    "", wsCallDateTime, response.code(), String.valueOf(wsDurationInLong),
                                    AppUtils.bodyToString(requests), String.valueOf(response.code()),Integer.parseInt(anmId),
                                    currentDate, ipAddress, ipAddress,"P", "0", txnId,3,
                                    0,0,String.valueOf(response.code()),"",hashcode);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (response.isSuccessful()) {
                    // The body is a Base64 string of image bytes, not of a PDF. It is decoded to a
                    // bitmap and embedded in a new PDF below.
                    String pdfBase64String = response.body();

                    // Hyphens are stripped for the file name; for example, 12-3456-7890-1234
                    // becomes 12345678901234.
                    String healthId = mBinding.healthId.getText().toString().replaceAll("-", "");

                    // From API level Q the file is created through MediaStore in the shared
                    // Documents collection. Older levels write the file directly by path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String baseDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + android.os.Environment.DIRECTORY_DOCUMENTS;
                        File file = new File(baseDir);
                        // Makes sure the Documents directory exists before anything is written.
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // Display name, PDF MIME type and relative path place the new entry in
                        // Documents. insert returns null on failure, and then nothing is written.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, healthId);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS);
                        ContentResolver resolver = getContentResolver();
                        Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
                        if (uri != null) {

                            // try-with-resources closes the MediaStore stream even when writing
                            // throws.
                            try (OutputStream outputStream = resolver.openOutputStream(uri)) {

                                Document document = new Document();
                                PdfWriter.getInstance(document, outputStream);
                                document.open();
                                // A decoding failure shows up either as an exception from
                                // Base64.decode or, when the bytes are not an image, as a null
                                // bitmap that makes addImage throw. Both are caught here, the
                                // unfinished file is removed, and the step goes on to the existence check.
                                byte[] encodedToBytes = Base64.decode(pdfBase64String, Base64.DEFAULT);
                                addImage(document, BitmapFactory.decodeByteArray(encodedToBytes, 0, encodedToBytes.length));
                                document.close();

                            } catch (Exception e) {
                                e.printStackTrace();
                                resolver.delete(uri, null, null);
                            }

                        }

                        // Success is judged by finding a file at the expected direct path, not by
                        // the MediaStore write itself, and only then is a viewer opened.
                        File myFile = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                                + android.os.Environment.DIRECTORY_DOCUMENTS + "/" + healthId + ".pdf");
                        if (myFile.exists()) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("plain/text");
                            shareIntent.putExtra(Intent.EXTRA_EMAIL,
                                    new String[]{PdfValueConstants.userEmail});
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, healthId);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                            // FileProvider exposes the file as a content uri under this authority,
                            // so another app can read it through the granted permission.
                            Uri uri1 = FileProvider.getUriForFile(mContext, "in.gov.rch.anmolais.provider", myFile);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri1);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // The view intent is the one that gets started. NO_HISTORY keeps the
                            // viewer out of the back stack once the user leaves it.
                            Intent newIntent = new Intent(Intent.ACTION_VIEW);
                            newIntent.setDataAndType(uri1, "application/pdf");
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            mContext.startActivity(newIntent);
                        } else {
                            AppUtils.showToast(mContext, "File Could not be downloaded.");
                        }

                    } else {
                        String baseDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + android.os.Environment.DIRECTORY_DOCUMENTS;
                        File file = new File(baseDir);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // An older file with the same name is removed first, so the existence
                        // check below reflects this download only.
                        File pdfFile = new File(file, healthId + ".pdf");
                        if (pdfFile.exists()) {
                            pdfFile.delete();
                        }
                        try (FileOutputStream outputStream = new FileOutputStream(pdfFile)) {
                            Document document = new Document();
                            PdfWriter.getInstance(document, outputStream);
                            document.open();
                            byte[] encodedToBytes = Base64.decode(pdfBase64String, Base64.DEFAULT);
                            addImage(document, BitmapFactory.decodeByteArray(encodedToBytes, 0, encodedToBytes.length));
                            document.close();
                        }catch (Exception e){
                            e.printStackTrace();
                            pdfFile.delete();
                        }

                        File myFile = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                                + android.os.Environment.DIRECTORY_DOCUMENTS + "/" + healthId + ".pdf");
                        if (myFile.exists()) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("plain/text");
                            shareIntent.putExtra(Intent.EXTRA_EMAIL,
                                    new String[]{PdfValueConstants.userEmail});
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, healthId);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                            Uri uri = FileProvider.getUriForFile(mContext, "in.gov.rch.anmolais.provider", myFile);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            Intent newIntent = new Intent(Intent.ACTION_VIEW);
                            newIntent.setDataAndType(uri, "application/pdf");
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            mContext.startActivity(newIntent);
                        } else {
                            AppUtils.showToast(mContext, "File Could not be downloaded.");
                        }

                    }

                } else {
                    // Same error handling as in getData: the first detail message is logged and
                    // shown, and any exception falls back to the generic message.
                    try {
                        Gson gson = new Gson();
                        String ndhmResponse = response.errorBody().string();
                        NDHMErrorPojo ndhmResponseModal = gson.fromJson(ndhmResponse,
                                new TypeToken<NDHMErrorPojo>() {
                                }.getType());
                        if (ndhmResponseModal != null) {
                            mydb.insertNdhmServiceLog(10, 0, rchId, "", "",
                                    "", wsCallDateTime, response.code(), String.valueOf(wsDurationInLong),
                                    AppUtils.bodyToString(requests),ndhmResponse,Integer.parseInt(anmId),
                                    currentDate, ipAddress, ipAddress, "P", "0", txnId, 3, 0, 0,
                                    ndhmResponseModal.getDetails().get(0).getMessage(),"",hashcode);
                            AppUtils.showAlertDialog(mContext, ndhmResponseModal.getDetails().get(0).getMessage());
                        } else {
                            AppUtils.showAlertDialog(mContext, getString(R.string.some_error_occurred));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showAlertDialog(mContext, getString(R.string.some_error_occurred));
                    }

                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure only dismisses the progress dialog; no message or log row is
                // produced.
                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        });
    }

    /**
     * Re-encodes the bitmap as PNG at quality 100, recycles it, and adds it to the open document.
     * A null bitmap, or an Image.getInstance failure that leaves image null, ends in an exception
     * that propagates to the caller. A failure of document.add is only printed.
     */
    private static void addImage(Document document, Bitmap photoBitmap) {
        Image image = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bytes = stream.toByteArray();
            // Recycled right after compressing, because only the PNG bytes are used from here on.
            photoBitmap.recycle();
            image = Image.getInstance(bytes);
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The size is fixed: the image is stretched to 450 by 250 points whatever its pixel
        // dimensions or aspect ratio.
        image.scaleAbsolute(450f, 250f);
        try {
            document.add(image);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }


    /************USED TO RESEND OTP*********/
    public void sendOtp() {
        // The checks run in order, first an empty field and then a non-empty field error; only
        // when both pass is the request sent.
        if (TextUtils.isEmpty(mBinding.etAadhar.getText())) {
            AppUtils.showToast(mContext, getString(R.string.enter_aadhaar_number_first));
        } else if (!TextUtils.isEmpty(mBinding.etAadhar.getError())) {
            AppUtils.showToast(mContext, getString(R.string.invalid_aadhaar_number));
        } else {
            // Clears any previous transaction, so a failed request cannot leave an old txnId to be
            // paired with a new OTP.
            txnId = null;
            AlertDialog alertDialog = new CustomProgressDialog().setProgressDialog(mContext,getString(R.string.please_wait));
            HashMap<String, String> map = new HashMap<>();
            try {
                // The Aadhaar text goes through a CryptLib encrypt and decrypt round trip, and the
                // decrypted text is sent under the key aadhaar. Any exception here leaves the map
                // empty, but the request is still sent.
                plainText = mBinding.etAadhar.getText().toString();
                CommonUtils.maskString(plainText, 0, 8, '*');
                mBinding.etAadhar.setText(plainText);
                encryptedString = cryptLib.encryptPlainTextWithRandomIV(plainText, "CRYPT_KEY_PLACEHOLDER");
                decryptedString = cryptLib.decryptCipherTextWithRandomIV(encryptedString, "CRYPT_KEY_PLACEHOLDER");
                map.put("aadhaar", decryptedString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Call<Object> request = ApiClient.getNDHMAuthClient().create(NDHMApiInterface.class).generateOtp(map);
            request.enqueue(new Callback<Object>() {
                // Call-time stamp for the duration column of the OTP log row.
                final String wsCallDateTime = DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString();
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (alertDialog != null)
                        alertDialog.dismiss();
                    String url=call.request().url().toString();
                    Request requests = call.request();
                    String wsRespDateTime = DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString();
                    long wsDurationInLong = CommonUtils.findDifference(wsCallDateTime, wsRespDateTime);
                    // txnId is taken from the body before the log row is written, so the row
                    // carries it.
                    try {
                if ((response.isSuccessful() && response != null)) {
                            if (response.body() != null) {
                                Gson gson = new Gson();
                                JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                                txnId = jsonObject.getString("txnId");
                                mydb.insertNdhmServiceLog(7, 0, rchId, "", "",
                                        "", wsCallDateTime, response.code(), String.valueOf(wsDurationInLong),
                                        AppUtils.bodyToString(requests),response.body().toString(),Integer.parseInt(anmId),
                                        currentDate, ipAddress, ipAddress, "C", "0", txnId,
                                        3,0,0,response.body().toString(),"",hashcode);

                            }else{
                                mydb.insertNdhmServiceLog(7, 0, rchId, "", "",
                                        "", wsCallDateTime, response.code(), String.valueOf(wsDurationInLong),
                                        AppUtils.bodyToString(requests), String.valueOf(response.code()),Integer.parseInt(anmId),
                                        currentDate, ipAddress, ipAddress,"C", "0", "",3,
                                        0,0,String.valueOf(response.code()),"",hashcode);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // txnId is read again here. getString throws JSONException when the key is
                    // missing, which skips the screen change below.
                    if (response.isSuccessful()) {
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            txnId = jsonObject.getString("txnId");
                            // The label shows the mobile number returned by the service when
                            // present, and otherwise an empty value in the same format string.
                            if (jsonObject.has("mobileNumber")) {
                                String mobile = jsonObject.getString("mobileNumber");
                                if (mobile != null)
                                    mBinding.tvOtplbl.setText(String.format(getString(R.string.otp_mobile), "" + mobile));
                            } else {
                                mBinding.tvOtplbl.setText(String.format(getString(R.string.otp_mobile), ""));
                            }
                            // The screen moves to OTP entry and locks the Aadhaar field only once
                            // a txnId exists, so the number sent cannot change under that
                            // transaction.
                            if (txnId != null) {
                                mBinding.llOtpData.setVisibility(View.VISIBLE);
                                mBinding.llSendOtp.setVisibility(View.GONE);
                                mBinding.etAadhar.setEnabled(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {

                        // Server errors follow the shared pattern: logged with 7 as the first
                        // argument, with the first detail message shown.
                        try {
                            Gson gson = new Gson();
                            String ndhmResponse = response.errorBody().string();
                            NDHMErrorPojo ndhmResponseModal = gson.fromJson(ndhmResponse,
                                    new TypeToken<NDHMErrorPojo>() {
                                    }.getType());
                            if (ndhmResponseModal != null) {
                                mydb.insertNdhmServiceLog(7, 0, rchId, "", "",
                                        "", wsCallDateTime, response.code(), String.valueOf(wsDurationInLong),
                                        AppUtils.bodyToString(requests),ndhmResponse,Integer.parseInt(anmId),
                                        currentDate, ipAddress, ipAddress, "C", "0", txnId, 3, 0, 0,
                                        ndhmResponseModal.getDetails().get(0).getMessage(),"",hashcode);
                                AppUtils.showAlertDialog(mContext, ndhmResponseModal.getDetails().get(0).getMessage());
                            } else {
                                AppUtils.showAlertDialog(mContext, getString(R.string.some_error_occurred));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showAlertDialog(mContext, getString(R.string.some_error_occurred));
                        }
                    }

                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // A transport failure only removes the progress dialog, and txnId stays null
                    // from the reset above.
                    if (alertDialog != null)
                        alertDialog.dismiss();

                }
            });
        }
    }

    /***************USED TO LINK HEALTH ID WITH RCH ID*****************/

    public void linkHealthIdWithRchId() {
        // Refuses to send without consent. The request carries the database state code, the create
        // token, benefit name RCH and the RCH ID as benefit ID.
        if (!mBinding.checkboxConsent.isChecked()) {
            AppUtils.showToast(mContext, "Please accept consent first.");
        } else {
            AlertDialog alertDialog = new CustomProgressDialog().setProgressDialog(mContext, getString(R.string.please_wait));
            LinkRCHIDRequestPojo linkRCHIDRequestPojo = new LinkRCHIDRequestPojo();
            linkRCHIDRequestPojo.setStateCode(state_code);
            linkRCHIDRequestPojo.setUserToken(accesstoken);
            linkRCHIDRequestPojo.setValidity("");
            linkRCHIDRequestPojo.setBenefitName("RCH");
            linkRCHIDRequestPojo.setBenefitId(rchId);
            Call<Object> request = ApiClient.getNDHMAuthClient().create(NDHMApiInterface.class).linkHealthId(linkRCHIDRequestPojo);
            request.enqueue(new Callback<Object>() {
                // Call-time stamp for the duration column of the link log row.
                final String wsCallDateTime = DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString();
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (alertDialog != null) alertDialog.dismiss();

                    String url=call.request().url().toString();
                    Request requests = call.request();
                    String wsRespDateTime = DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString();
                    long wsDurationInLong = CommonUtils.findDifference(wsCallDateTime, wsRespDateTime);
                    try {
                   if ((response.isSuccessful() && response != null)) {
                            if (response.body() != null) {
                                // IDs for the log come from the stored create response, with empty
                                // values logged as 0.
                                String stateCode = responseHealthIdWithAadhaar.getStateCode();
                                if (TextUtils.isEmpty(stateCode)) {
                                    stateCode = "0";
                                }

                                String healthId = responseHealthIdWithAadhaar.getHealthId();
                                if (TextUtils.isEmpty(healthId)) {
                                    healthId = "0";
                                }


                                String healthIdNumber = responseHealthIdWithAadhaar.getHealthIdNumber();
                                if (TextUtils.isEmpty(healthIdNumber)) {
                                    healthIdNumber = "0";
                                }

                                // Link calls are logged with 6 as the first argument and status E.
                                mydb.insertNdhmServiceLog(6, Integer.parseInt(stateCode), rchId, "",
                                        healthId, healthIdNumber, wsCallDateTime, response.code(), String.valueOf(wsDurationInLong),
                                        AppUtils.bodyToString(requests), response.body().toString(),
                                        Integer.parseInt(anmId), currentDate,
                                        ipAddress, ipAddress, "E", "0", txnId,3,
                                        0,0,response.body().toString(),"",hashcode);
                            }else{
                                mydb.insertNdhmServiceLog(6, 0, rchId, "", "",
                                        "", wsCallDateTime, response.code(), String.valueOf(wsDurationInLong),
                                        AppUtils.bodyToString(requests), String.valueOf(response.code()),Integer.parseInt(anmId),
                                        currentDate, ipAddress, ipAddress,"E", "0", txnId,3,
                                        0,0,String.valueOf(response.code()),"",hashcode);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if (response.isSuccessful()) {
                        Gson gson = new Gson();
                        JSONObject jsonObject;
                        String status;
                        String ndhmString = "";
                        try {
                            jsonObject = new JSONObject(gson.toJson(response.body()));
                            // Only a status of linked, in any letter case, counts as success; any
                            // other status shows the not-linked alert. A missing status key throws
                            // JSONException, which is only printed.
                            status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("linked")) {

                                // The date of birth is joined as year-month-day without padding. A
                                // null part appears as the text null, since that is how Java
                                // string concatenation renders it.
                                String dateOfBirth = responseHealthIdWithAadhaar.getYearOfBirth() + "-" + responseHealthIdWithAadhaar.getMonthOfBirth()
                                        + "-" + responseHealthIdWithAadhaar.getDayOfBirth();
                                // The new-record flag is sent as 1 or 0 in the Aadhaar_Existing
                                // slot of the detail record.
                                String newl = responseHealthIdWithAadhaar.newl ? "1" : "0";
                                // These locals shadow the stateCode and districtCode fields from
                                // the extras. The uploaded and stored record therefore use the
                                // values from the create response, with 0 for empty ones.
                                String stateCode = responseHealthIdWithAadhaar.getStateCode();
                                if (TextUtils.isEmpty(stateCode)) {
                                    stateCode = "0";
                                }
                                String districtCode = responseHealthIdWithAadhaar.getDistrictCode();
                                if (TextUtils.isEmpty(districtCode)) {
                                    districtCode = "0";
                                }
                                String pincode = responseHealthIdWithAadhaar.getPincode();
                                if(TextUtils.isEmpty(pincode)){
                                    pincode = "0";
                                }

                                String address = responseHealthIdWithAadhaar.getAddress();
                                String mobilenumber = responseHealthIdWithAadhaar.getMobile();
                                String firstName = responseHealthIdWithAadhaar.getFirstName();
                                // Each name part defaults to an empty string, so the record never
                                // carries a null name.
                                if(firstName == null){
                                    firstName = "";
                                }
                                String middleName = responseHealthIdWithAadhaar.getMiddleName();
                                if(middleName == null){
                                    middleName = "";
                                }
                                String lastName = responseHealthIdWithAadhaar.getLastName();
                                if(lastName == null){
                                    lastName = "";
                                }

                                // The details are positional, so the argument order must match
                                // getNdhmDetailsList's parameters. This call puts 0 in
                                // Pre_Registration_ID, 1 in the consent flag, currentDate in both
                                // the consent and created dates, and C in the created/existing
                                // slot.
                                NdhmXml ndhmXml = new NdhmXml();
                                ndhmXml.setNdhmDetails(getNdhmDetailsList(stateCode,districtCode,rchId,"0",
                                        responseHealthIdWithAadhaar.getHealthIdNumber(), responseHealthIdWithAadhaar.getHealthId(),
                                        responseHealthIdWithAadhaar.getName(), dateOfBirth, responseHealthIdWithAadhaar.getGender(), mobilenumber,
                                        pincode, address, "", "", String.valueOf(similarity), "", "1", currentDate,
                                        ipAddress, currentDate, "","C",rchId,hashcode,_id,newl,firstName,middleName,lastName));
                                NdhmPOJO NdhmPOJO = new NdhmPOJO();
                                NdhmPOJO.setNdhmXml(ndhmXml);
                                // Serialised with Gson into the JSON that is queued next.
                                ndhmString = new Gson().toJson(NdhmPOJO);
                                System.out.println("ndhmString Link: " + ndhmString);

                                // Queues the JSON for the save endpoint through DBAdapter, tagged
                                // with the local _id, the RCH ID, the database state code and the
                                // hashcode.
                                mydb.sendGPRSNICregNew(ndhmString, null, 0, _id, rchId, ApiEndPoint.ENDPOINT_SAVE_NDHM_DATA, "62",
                                        state_code,hashcode, "", null);

                                // Stores the create response locally with the consent state, both
                                // dates, the name score and the status Pending.
                                mydb.insertHealthIdData(responseHealthIdWithAadhaar, null,rchId, hashcode, mBinding.checkboxConsent.isChecked(),
                                        currentDate, currentDate, similarity, _id, "0", "Pending",stateCode,districtCode);

                                // Create the object of
                                // AlertDialog Builder class
                                AlertDialog.Builder builder
                                        = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme);

                                // The dialog cannot be cancelled, so OK is the only way out, and
                                // it finishes the screen after a successful link.
                                builder.setTitle(R.string.anmol_title)
                                        .setMessage(getResources().getString(R.string.abha_linked))
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();


                                            }
                                        });

                                builder.show();
                            } else {
                                AppUtils.showAlertDialog(mContext, getString(R.string.abha_not_linked));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Shared error handling, logged with 6 as the first argument.
                        try {
                            Gson gson = new Gson();
                            String ndhmResponse = response.errorBody().string();
                            NDHMErrorPojo ndhmResponseModal = gson.fromJson(ndhmResponse,
                                    new TypeToken<NDHMErrorPojo>() {
                                    }.getType());
                            if (ndhmResponseModal != null) {

                                mydb.insertNdhmServiceLog(6, 0, rchId, "", "",
                                        "", wsCallDateTime, response.code(), String.valueOf(wsDurationInLong),
                                        AppUtils.bodyToString(requests),ndhmResponse,Integer.parseInt(anmId),
                                        currentDate, ipAddress, ipAddress, "E", "0", txnId, 3, 0, 0,
                                        ndhmResponseModal.getDetails().get(0).getMessage(),"",hashcode);

                                AppUtils.showAlertDialog(mContext, ndhmResponseModal.getDetails().get(0).getMessage());
                            } else {
                                AppUtils.showAlertDialog(mContext, getString(R.string.some_error_occurred));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showAlertDialog(mContext, getString(R.string.some_error_occurred));
                        }
                    }

                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // A transport failure only dismisses the progress dialog.
                    if (alertDialog != null)
                        alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Copies its 29 positional strings one-to-one into a single NdhmDetails and returns it in a
     * one-element array, the shape that NdhmXml.setNdhmDetails takes. Only HealthId is normalised;
     * every other value is stored as given, nulls included.
     */
    private NdhmDetails[] getNdhmDetailsList(String state_Code,String District_code,String Registration_No,String Pre_Registration_ID,
                                             String HealthIdNumber,String HealthId, String Name,String DOB, String Gender,
                                             String mobile_No, String PinCode,String home_Address,String Change_Address_flag, String Service_data,
                                             String Name_match_score, String Source_Beneficiary_Flag, String Is_Consent_given,String Consent_date,
                                             String IP_Address,String Created_On,String Verified_Status,String Created_Existing,String Rch_id,
                                             String hashcode,String _id,String Aadhaar_Existing,String FirstName,String MiddleName,String LastName) {
        NdhmDetails[] ndhmDetailsArrayList= new NdhmDetails[1];
        NdhmDetails ndhmDetailsArray = new NdhmDetails();
        ndhmDetailsArray.setState_Code(state_Code);
        ndhmDetailsArray.setDistrict_code(District_code);
        ndhmDetailsArray.setRegistration_No(Registration_No);
        ndhmDetailsArray.setPre_Registration_ID(Pre_Registration_ID);
        ndhmDetailsArray.setHealthIdNumber(HealthIdNumber);

        // Null and empty both become the empty string, so the record never carries a null health
        // ID.
        if (HealthId != null && !HealthId.equals("")) {
            ndhmDetailsArray.setHealthId(HealthId);
        } else {
            ndhmDetailsArray.setHealthId("");
        }
        ndhmDetailsArray.setName(Name);
        ndhmDetailsArray.setDOB(DOB);
        ndhmDetailsArray.setGender(Gender);
        ndhmDetailsArray.setMobile_no(mobile_No);
        ndhmDetailsArray.setPinCode(PinCode);
        ndhmDetailsArray.setHome_Address(home_Address);
        ndhmDetailsArray.setChange_Address_flag(Change_Address_flag);
        ndhmDetailsArray.setService_data(Service_data);
        ndhmDetailsArray.setName_match_score(Name_match_score);
        ndhmDetailsArray.setSource_Beneficiary_Flag(Source_Beneficiary_Flag);
        ndhmDetailsArray.setIs_Consent_given(Is_Consent_given);
        ndhmDetailsArray.setConsent_date(Consent_date);
        ndhmDetailsArray.setIP_Address(IP_Address);
        ndhmDetailsArray.setCreated_On(Created_On);
        ndhmDetailsArray.setVerified_Status(Verified_Status);
        ndhmDetailsArray.setCreated_Existing(Created_Existing);
        ndhmDetailsArray.setRch_id(Rch_id);
        ndhmDetailsArray.setHashcode(hashcode);
        ndhmDetailsArray.set_id(_id);
        ndhmDetailsArray.setAadhaar_Existing(Aadhaar_Existing);
        ndhmDetailsArray.setFirstName(FirstName);
        ndhmDetailsArray.setMiddleName(MiddleName);
        ndhmDetailsArray.setLastName(LastName);
        ndhmDetailsArrayList[0] = ndhmDetailsArray;
        return ndhmDetailsArrayList;
    }
    /**
     * Builds the date as year-month-day without zero padding, adding 1 because Calendar months
     * start at 0; for example, the 5th day of the third month gives year-3-5. The result is also
     * stored in currentDate. Since onCreate is the only caller here, every log, link record and
     * local row uses the date on which the screen was opened.
     */
    public String getCurrentDate(){
        Date c = Calendar.getInstance().getTime();

        Calendar cal = Calendar.getInstance();

        cal.setTime(c);

        int year = cal.get(Calendar.YEAR);

        int month = cal.get(Calendar.MONTH);

        int day = cal.get(Calendar.DAY_OF_MONTH);
        currentDate = year+"-"+ (month + 1) +"-"+ day;
        return currentDate;
    }
}
