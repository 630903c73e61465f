/*
 * Drives a screen that creates a health ID from an Aadhaar number and a one-time password, shows
 * the returned profile, and then either hands the profile back to the calling activity, saves its
 * card as a PDF, or links it to the RCH benefit. The calls must run in order: sendOtp stores
 * txnId, getData sends it with the typed OTP and stores the response object and access token, and
 * downloadHealthId and linkHealthIdWithRchId then rely on both. Each network callback writes a row
 * through DBAdapter.insertNdhmServiceLog with the request, response, elapsed time, ANM id and IP
 * address before it updates the UI.
 */
package org.pelrevik.eanmapp.ndhm.mapping.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.pelrevik.dashboard.PdfValueConstants;
import org.pelrevik.dss.restservices.ApiClient;
import org.pelrevik.dss.utils.CustomProgressDialog;
import org.pelrevik.eanmapp.AppUtils;
import org.pelrevik.eanmapp.Connectivity;
import org.pelrevik.eanmapp.DBAdapter;
import org.pelrevik.eanmapp.Home;
import org.pelrevik.eanmapp.R;
import org.pelrevik.eanmapp.SuperActivity;
import org.pelrevik.eanmapp.databinding.ActivityCreateLinkHealthIdForEcBinding;
import org.pelrevik.eanmapp.ndhm.NDHMApiInterface;
import org.pelrevik.eanmapp.ndhm.pojo.NDHMErrorPojo;
import org.pelrevik.eanmapp.ndhm.pojo.create.RequestHealthIdWithAadhaar;
import org.pelrevik.eanmapp.ndhm.pojo.create.ResponseHealthIdWithAadhaar;
import org.pelrevik.eanmapp.ndhm.pojo.link.LinkRCHIDRequestPojo;
import org.pelrevik.utils.CommonUtils;
import org.pelrevik.utils.CryptLib;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the state of one create-and-link session in fields, so a later step sees what an earlier
 * callback stored; a new activity instance starts with empty state.
 */
public class CreateLinkHealthIdForEcActivity extends AppCompatActivity {

    ActivityCreateLinkHealthIdForEcBinding mBinding;
    /**
     * Static, so the last connectivity result is shared by every instance of this activity and
     * stays after one closes.
     */
    static boolean radio_on;
    DBAdapter mydb;
    private Context mContext;
    /**
     * Stays null if the constructor throws; sendOtp's try then catches the resulting exception and
     * sends an empty request map.
     */
    CryptLib cryptLib;
    String plainText = "";
    String encryptedString, decryptedString;

    /**
     * Set by getData's callback and read by the download and link callbacks to fill the state code
     * and health id columns of their log rows.
     */
    ResponseHealthIdWithAadhaar responseHealthIdWithAadhaar;
    /**
     * Raw JSON of the create response, passed back unchanged to the caller in
     * updateBenficiciaryData.
     */
    String responseData;
    /**
     * Token from the create response; downloadHealthId sends it and linkHealthIdWithRchId puts it
     * in the request, so both need a successful getData first.
     */
    String accesstoken;
    /**
     * Transaction id from the OTP request; getData sends it back, and linkHealthIdWithRchId may
     * overwrite it with a new one.
     */
    String txnId;
    String ipAddress = "";
    /**
     * Read from preferences under "subid" and parsed with Integer.parseInt for every log row; an
     * empty or non-numeric value throws there, and the surrounding catch then skips that log row.
     */
    String anmId = "";
    String currentDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the layout, hands this activity to its binding as presenter, then loads the crypto
        // helper, network address, ANM id and date before any request can be sent; each load has
        // its own try so one failure leaves the others intact.
        super.onCreate(savedInstanceState);
        mBinding = ActivityCreateLinkHealthIdForEcBinding.inflate(getLayoutInflater());
        View view = mBinding.getRoot();
        setContentView(view);
        mBinding.setPresenter(this);
        mContext = this;
        mydb = DBAdapter.getInstance(this);
        try {
            cryptLib = new CryptLib();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        try {
            ipAddress = CommonUtils.networkDetect(CreateLinkHealthIdForEcActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SharedPreferences settings = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            anmId = settings.getString("subid", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Fills currentDate, which every log row carries as its date column.
        getCurrentDate();

        mBinding.header.tvheading.setText(getString(R.string.create_and_link_abha));

        // Consent gates both actions: checking it enables the update and download buttons and
        // turns them green, unchecking disables them and greys them out.
        mBinding.checkboxConsent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mBinding.updateBeneficiary.setEnabled(true);
                    mBinding.updateBeneficiary.setBackgroundColor(getResources().getColor(R.color.green_800));

                    mBinding.downloadBeneficiary.setEnabled(true);
                    mBinding.downloadBeneficiary.setBackgroundColor(getResources().getColor(R.color.green_800));
                } else {
                    mBinding.updateBeneficiary.setEnabled(false);
                    mBinding.updateBeneficiary.setBackgroundColor(getResources().getColor(R.color.dark_grey));

                    mBinding.downloadBeneficiary.setEnabled(false);
                    mBinding.downloadBeneficiary.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                }
            }
        });

        mBinding.header.tvback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pback(v);
            }
        });
        mBinding.header.homeScreenCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureScreen(v);
            }
        });
        mBinding.header.tvhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Phome(v);
            }
        });
    }

    public void Pback(View v) {
        this.finish();
    }

    /**
     * Returns to Home with CLEAR_TOP and SINGLE_TOP, so an existing Home instance comes to the
     * front and the activities above it, this one included, are closed; the finish_all extra goes
     * along with it.
     */
    public void Phome(View v) {
        Intent intent = new Intent(this.getApplicationContext(), Home.class);
        intent.putExtra("finish_all", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void captureScreen(View v) {
        SuperActivity.takeScreenshot(CreateLinkHealthIdForEcActivity.this);
    }

    /**
     * Runs each time the screen comes to the foreground, so the header's internet icon reflects
     * connectivity at that moment and not only at creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        radio_on = Connectivity.isConnectingToInternet(getApplicationContext());
        if (radio_on) {
            mBinding.header.internetStatus.setBackgroundResource(R.drawable.btn_internet2);
        } else {
            mBinding.header.internetStatus.setBackgroundResource(R.drawable.btn_internet1);
        }
    }

    /**
     * Second step: sends the typed OTP with the txnId stored by sendOtp to create the health ID;
     * if sendOtp has not succeeded, txnId is still null and goes out as null.
     */
    public void getData() {
        if (TextUtils.isEmpty(mBinding.etOTP.getText())) {
            AppUtils.showToast(mContext, "Please enter OTP first.");
            return;
        }
        RequestHealthIdWithAadhaar requestHealthIdWithAadhaar = new RequestHealthIdWithAadhaar();
        requestHealthIdWithAadhaar.setAutoGeneratedBenefitId(false);
        requestHealthIdWithAadhaar.setBenefitId("");
        requestHealthIdWithAadhaar.setBenefitName("RCH");
        requestHealthIdWithAadhaar.setConsentHealthId(true);
        requestHealthIdWithAadhaar.setMobileNumber("");
        requestHealthIdWithAadhaar.setOtp(mBinding.etOTP.getText().toString());
        requestHealthIdWithAadhaar.setValidity("");
        requestHealthIdWithAadhaar.setTxnId(txnId);

        // The progress dialog stays up until one of the two callbacks dismisses it.
        final AlertDialog alertDialog = new CustomProgressDialog().setProgressDialog(mContext, "Verifying OTP...");

        NDHMApiInterface callApiInterface = ApiClient.getNDHMAuthClient().create(NDHMApiInterface.class);
        Call<Object> callVerifyOtp = callApiInterface.createHealthId(requestHealthIdWithAadhaar);

        callVerifyOtp.enqueue(new Callback<Object>() {
            // Set once when the callback object is built, which happens right at enqueue, so it
            // marks when the request was sent; the elapsed time is measured from it.
            final String wsCallDateTime = android.text.format.DateFormat.format("dd-MM-yyyy HH:mm:ss", new java.util.Date()).toString();
            @Override
            public void onResponse(Call<Object> call, final Response<Object> response) {
                if(alertDialog!=null){
                    alertDialog.dismiss();
                }

                String url = call.request().url().toString();
                okhttp3.Request request = call.request();

                String curDate = android.text.format.DateFormat.format("dd-MM-yyyy HH:mm:ss", new java.util.Date()).toString();
                long difference = CommonUtils.findDifference(wsCallDateTime,curDate);

                try{
                    // The logging block parses the body on its own; any failure in it, such as a
                    // non-numeric anmId, is caught so the UI step below still runs.
                    if(response.isSuccessful() && response != null){
                        if(response.body() != null)
                        {
                            Gson gson = new Gson();
                            String json = gson.toJson(response.body());
                            responseHealthIdWithAadhaar = gson.fromJson(json, new TypeToken<ResponseHealthIdWithAadhaar>() {}.getType());
                            String stateCode = responseHealthIdWithAadhaar.getStateCode();
                            // Empty state code, health ID and number become "0", so parseInt on
                            // the state code gets a number and the log columns are never blank.
                            stateCode = TextUtils.isEmpty(stateCode) ? "0" : stateCode;
                            String HI_ID = responseHealthIdWithAadhaar.getHealthId();
                            HI_ID = TextUtils.isEmpty(HI_ID) ? "0" : HI_ID;
                            String HI_NO = responseHealthIdWithAadhaar.getHealthIdNumber();
                            HI_NO = TextUtils.isEmpty(HI_NO) ? "0" : HI_NO;
                            // The response's isNewl flag is stored in the log as "1" or "0".
                            String newl=responseHealthIdWithAadhaar.isNewl()?"1":"0";

                            // Service code 8 with status "C" marks this create call; the full body
                            // goes in both the response column and the message column.
                            mydb.insertNdhmServiceLog(8,Integer.parseInt(stateCode),"0","",
                                    HI_ID,HI_NO,wsCallDateTime,response.code(),String.valueOf(difference),AppUtils.bodyToString(request),response.body().toString(),
                                    Integer.parseInt(anmId), currentDate,ipAddress,ipAddress,"C",newl,txnId,3,0,0,response.body().toString(),"","");

                        }else{
                            mydb.insertNdhmServiceLog(8,0,"0",""
                                    ,"","",wsCallDateTime,response.code(),String.valueOf(difference),AppUtils.bodyToString(request),String.valueOf(response.code()),
                                    Integer.parseInt(anmId), currentDate,ipAddress,ipAddress,"C","0",txnId,3,0,0,String.valueOf(response.code()),"","");

                        }

                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                // The body is converted again for the UI and kept in responseData, the raw JSON
                // later returned to the caller.
                if(response.isSuccessful()) {
                    Gson gson = new Gson();
                    responseData = gson.toJson(response.body());
                    responseHealthIdWithAadhaar = gson.fromJson(responseData, new TypeToken<ResponseHealthIdWithAadhaar>() {}.getType());

                    if (responseHealthIdWithAadhaar != null) {
                        mBinding.llOtpData.setVisibility(View.GONE);
                        // The token saved here is what the download and link steps send.
                        accesstoken = responseHealthIdWithAadhaar.getToken();
                        mBinding.textViewHealthId.setText(responseHealthIdWithAadhaar.getHealthIdNumber());
                        mBinding.textViewName.setText(responseHealthIdWithAadhaar.getName());
                        Calendar calendar = Calendar.getInstance();
                        // Shows age, not a birth date: current year minus year of birth, so a
                        // current year 40 above the birth year shows 40; month and day are
                        // ignored.
                        mBinding.textViewDob.setText((calendar.get(Calendar.YEAR) - Integer.parseInt(responseHealthIdWithAadhaar.getYearOfBirth())) + "");
                        mBinding.textViewGender.setText(responseHealthIdWithAadhaar.getGender());

                        if (TextUtils.isEmpty(responseHealthIdWithAadhaar.getMobile())) {
                            mBinding.textViewMobile.setText("");
                        } else {
                            mBinding.textViewMobile.setText(responseHealthIdWithAadhaar.getMobile());
                        }
                        mBinding.textViewAddress.setText(responseHealthIdWithAadhaar.getAddress());
                        // The age is read back from the text just set, so it is the same
                        // whole-year difference.
                        int age = Integer.parseInt(mBinding.textViewDob.getText().toString());
                        String healthIdNumber = responseHealthIdWithAadhaar.getHealthIdNumber();
                        String healthId = responseHealthIdWithAadhaar.getHealthId();
                        if (healthId == null) healthId = "";
                        // A health ID number already stored locally only reveals the notice card;
                        // the update and wrong-data panels are left as they were, and the success
                        // alert below is still shown.
                        boolean existInDB = mydb.getCountNdhmRecordByHealthIdNumber(healthIdNumber, healthId);
                        if (existInDB) {
                            mBinding.healthIdNumberExistCV.setVisibility(View.VISIBLE);
                        } else {
                            mBinding.healthIdNumberExistCV.setVisibility(View.GONE);
                            // Only women aged 14 to 60 can be registered as eligible couples
                            if (responseHealthIdWithAadhaar.getGender().equals("F") && (age >= 14 && age <= 60)) {
                                mBinding.llUpdateData.setVisibility(View.VISIBLE);
                                mBinding.llWrongData.setVisibility(View.GONE);
                            } else {
                                mBinding.llWrongData.setVisibility(View.VISIBLE);
                                mBinding.llUpdateData.setVisibility(View.GONE);
                            }
                        }
                        AppUtils.showAlertDialog(mContext, getString(R.string.abha_created));
                    }
                }else{

                    try{
                        Gson gson = new Gson();
                        // Error bodies are parsed as NDHMErrorPojo and the first detail message is
                        // both logged and shown; an empty detail list or a parse failure throws,
                        // and the catch shows the generic error instead.
                        String errorBody = response.errorBody().string();
                        NDHMErrorPojo ndhmErrorPojo = gson.fromJson(errorBody, new TypeToken<NDHMErrorPojo>() {}.getType());
                        if (ndhmErrorPojo != null) {
                            mydb.insertNdhmServiceLog(8,0,"0",""
                                    ,"","",wsCallDateTime,response.code(),String.valueOf(difference),AppUtils.bodyToString(request),errorBody,
                                    Integer.parseInt(anmId),currentDate,ipAddress,ipAddress,"C","0",txnId,3,0,0,ndhmErrorPojo.getDetails().get(0).getMessage(),"","");
                            AppUtils.showAlertDialog(mContext, ndhmErrorPojo.getDetails().get(0).getMessage());
                        } else {
                            AppUtils.showAlertDialog(mContext, getString(R.string.some_error_occurred));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        AppUtils.showAlertDialog(mContext, getString(R.string.some_error_occurred));
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if(alertDialog!=null){
                    alertDialog.dismiss();
                }
                AppUtils.showAlertDialog(mContext, "Could not connect to Server");
            }
        });
    }

    /**
     * Fetches the ABHA card image with the token from getData and saves it as a single-page PDF
     * named after the health ID number, then opens it in a PDF viewer; it uses getNDHMAuthClient1
     * and gets the body as a String.
     */
    public void downloadHealthId() {
        NDHMApiInterface callApiInterface = ApiClient.getNDHMAuthClient1().create(NDHMApiInterface.class);
        final AlertDialog alertDialog = new CustomProgressDialog().setProgressDialog(mContext, "Downloading ABHA...");
        Call<String> callDownloadHI = callApiInterface.downloadHealthId(accesstoken);
        callDownloadHI.enqueue(new Callback<String>() {
            final String wsCallDateTime = android.text.format.DateFormat.format("dd-MM-yyyy HH:mm:ss", new java.util.Date()).toString();
            @Override
            public void onResponse(Call<String> call, final Response<String> response) {
                if(alertDialog!=null){
                    alertDialog.dismiss();
                }

                String url = call.request().url().toString();
                okhttp3.Request request = call.request();

                String curDate = android.text.format.DateFormat.format("dd-MM-yyyy HH:mm:ss", new java.util.Date()).toString();
                long difference = CommonUtils.findDifference(wsCallDateTime,curDate);

                try{
                    if(response.isSuccessful() && response != null){
                        if(response.body() != null)
                        {
                            // Log fields come from the create response stored earlier, not from
                            // this body; without a prior successful getData the object is null and
                            // the catch skips the log row.
                            String stateCode = responseHealthIdWithAadhaar.getStateCode();
                            stateCode = TextUtils.isEmpty(stateCode) ? "0" : stateCode;
                            String HI_ID = responseHealthIdWithAadhaar.getHealthId();
                            HI_ID = TextUtils.isEmpty(HI_ID) ? "0" : HI_ID;
                            String HI_NO = responseHealthIdWithAadhaar.getHealthIdNumber();
                            HI_NO = TextUtils.isEmpty(HI_NO) ? "0" : HI_NO;

                            // Service code 10 with status "P" marks the download call.
                            mydb.insertNdhmServiceLog(10,Integer.parseInt(stateCode),"0","",
                                    HI_ID,HI_NO,wsCallDateTime,response.code(),String.valueOf(difference),AppUtils.bodyToString(request),response.body().toString(),
                                    Integer.parseInt(anmId), currentDate,ipAddress,ipAddress,"P","0",txnId,3,0,0,response.body().toString(),"","");

                        }else {
                            mydb.insertNdhmServiceLog(10,0,"0",""
                                    ,"","",wsCallDateTime,response.code(),String.valueOf(difference),AppUtils.bodyToString(request),String.valueOf(response.code()),
                                    Integer.parseInt(anmId), currentDate,ipAddress,ipAddress,"P","0",txnId,3,0,0,String.valueOf(response.code()),"","");
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                if(response.isSuccessful()) {
                    // The body is a base64 encoded image of the ABHA card
                    String base64 = response.body();
                    // Hyphens are removed from the displayed health ID number, so "12-3456"
                    // becomes the file name "123456".
                    String filename=mBinding.textViewHealthId.getText().toString().replaceAll("-","");
                    // From Android Q the PDF is written through MediaStore into the shared
                    // Documents collection; older versions write the file directly.
                    if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q) {
                        String path =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOCUMENTS;
                        File docsFolder = new File(path);
                        if (!docsFolder.exists()) {
                            docsFolder.mkdirs();

                        }
                        // DISPLAY_NAME has no extension, while the check below looks for
                        // filename.pdf; with MIME type application/pdf the provider may add the
                        // extension.
                        ContentValues values = new ContentValues();
                        values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, filename);
                        values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                        values.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS);
                        ContentResolver resolver = getContentResolver();
                        Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
                        if (uri != null) {
                            // try-with-resources closes the stream after the document is closed,
                            // and if any step throws, the half-written MediaStore entry is
                            // removed.
                            try (OutputStream stream = resolver.openOutputStream(uri)) {
                                Document document = new Document();
                                PdfWriter.getInstance(document, stream);
                                document.open();

                                // The decoded bytes must form an image that BitmapFactory
                                // understands. Otherwise the bitmap is null, addImage throws, and
                                // the catch removes the unfinished file.
                                byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
                                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                addImage(document,decodedByte);
                                document.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                resolver.delete(uri, null, null);
                            }
                        }
                        File pdfFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOCUMENTS+"/"+filename+".pdf");
                        // A viewer opens only when the file exists at the direct Documents path;
                        // it receives a FileProvider content URI with read permission, and
                        // NO_HISTORY keeps the viewer out of the back stack after the user leaves
                        // it.
                        if (pdfFile.exists()) {

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("plain/text");
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { PdfValueConstants.userEmail });
                            intent.putExtra(Intent.EXTRA_SUBJECT, filename);
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            Uri pdfuri = FileProvider.getUriForFile(mContext,"in.gov.rch.anmolais.provider",pdfFile);
                            intent.putExtra(Intent.EXTRA_STREAM,pdfuri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent browserStarterIntent = new Intent(Intent.ACTION_VIEW);
                            browserStarterIntent.setDataAndType(pdfuri, "application/pdf".toLowerCase());
                            browserStarterIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            browserStarterIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            mContext.startActivity(browserStarterIntent);

                        }else{
                            AppUtils.showToast(mContext,"File Could not be downloaded.");
                        }
                    } else {
                        String path =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOCUMENTS;
                        File docsFolder = new File(path);
                        if (!docsFolder.exists()) {
                            docsFolder.mkdirs();

                        }
                        File file = new File(docsFolder, filename + ".pdf");
                        // An earlier copy with the same name is deleted first, so the new PDF
                        // replaces it.
                        if (file.exists())  file.delete();
                        try (FileOutputStream stream = new FileOutputStream(file))
                        {
                            Document document = new Document();
                            PdfWriter.getInstance(document, stream);
                            document.open();
                            byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            addImage(document,decodedByte);
                            document.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            // Removes a partial file after a failed write, so the existence check
                            // below then shows the failure toast.
                            file.delete();
                        }

                        File pdfFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOCUMENTS+"/"+filename+".pdf");
                        // Same open-in-viewer step as the Q branch, so a file only counts as
                        // downloaded if it was written at this path.
                        if (pdfFile.exists()) {

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("plain/text");
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { PdfValueConstants.userEmail });
                            intent.putExtra(Intent.EXTRA_SUBJECT, filename);
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            Uri pdfuri = FileProvider.getUriForFile(mContext,"in.gov.rch.anmolais.provider",pdfFile);
                            intent.putExtra(Intent.EXTRA_STREAM,pdfuri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent browserStarterIntent = new Intent(Intent.ACTION_VIEW);
                            browserStarterIntent.setDataAndType(pdfuri, "application/pdf".toLowerCase());
                            browserStarterIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            browserStarterIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            mContext.startActivity(browserStarterIntent);
                        }else{
                            AppUtils.showToast(mContext,"File Could not be downloaded.");
                        }
                    }
                }else{
                    try{
                        Gson gson = new Gson();
                        String errorBody = response.errorBody().string();
                        NDHMErrorPojo ndhmErrorPojo = gson.fromJson(errorBody, new TypeToken<NDHMErrorPojo>() {}.getType());
                        if (ndhmErrorPojo != null) {
                            // Error bodies are logged under code 10 and their first detail message
                            // is shown; any parse or index failure falls back to the generic
                            // error.
                            mydb.insertNdhmServiceLog(10,0,"0",""
                                    ,"","",wsCallDateTime,response.code(),String.valueOf(difference),AppUtils.bodyToString(request),errorBody,
                                    Integer.parseInt(anmId),currentDate,ipAddress,ipAddress,"P","0",txnId,3,0,0,ndhmErrorPojo.getDetails().get(0).getMessage(),"","");
                            AppUtils.showAlertDialog(mContext, ndhmErrorPojo.getDetails().get(0).getMessage());
                        } else {
                            AppUtils.showAlertDialog(mContext, getString(R.string.some_error_occurred));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        AppUtils.showAlertDialog(mContext, getString(R.string.some_error_occurred));
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if(alertDialog!=null){
                    alertDialog.dismiss();
                }

            }
        });
    }

    /**
     * Re-encodes the bitmap as PNG, where the quality argument has no effect, and recycles it, so
     * callers must not use the bitmap again. A null bitmap throws at compress and propagates to
     * the caller's catch; if Image.getInstance fails, image stays null and scaleAbsolute throws
     * instead.
     */
    private static void addImage(Document document,Bitmap bm) {
        Image image = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            bm.recycle();
            image = Image.getInstance(byteArray);
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (IOException exx) {
            exx.printStackTrace();
        }
        // The image is forced to 450 by 250 points whatever its own aspect ratio.
        image.scaleAbsolute(450,250);
        try {
            document.add(image);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * First step: checks the Aadhaar field, requests an OTP and stores the returned txnId; an
     * error already set on the field by its validation blocks the request.
     */
    public void sendOtp() {
        if (TextUtils.isEmpty(mBinding.etAadhar.getText())) {
            AppUtils.showToast(mContext, getString(R.string.enter_aadhaar_number_first));
            return;
        }
        if (!TextUtils.isEmpty(mBinding.etAadhar.getError())) {
            AppUtils.showToast(mContext, getString(R.string.invalid_aadhaar_number));
            return;
        }

        NDHMApiInterface dapiInterface = ApiClient.getNDHMAuthClient().create(NDHMApiInterface.class);
        // Cleared before the request so a txnId from an earlier attempt is not reused if this one
        // fails.
        txnId = null;
        final AlertDialog alertDialog = new CustomProgressDialog().setProgressDialog(mContext, getString(R.string.please_wait));
        plainText = mBinding.etAadhar.getText().toString();
        final HashMap<String, String> map = new HashMap<>();
        try {
            String maskedAdhar = CommonUtils.maskString(plainText, 0, 8, '*');
            mBinding.etAadhar.setText(plainText);
            // The number is encrypted and then decrypted again, and the decrypted result is what
            // goes into the request under "aadhaar"; if either step throws, the map stays empty
            // and the request is still sent.
            encryptedString = cryptLib.encryptPlainTextWithRandomIV(plainText, "YOUR_CRYPT_KEY");
            decryptedString = cryptLib.decryptCipherTextWithRandomIV(encryptedString, "YOUR_CRYPT_KEY");
            map.put("aadhaar", decryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Call<Object> callCliTokenCall = dapiInterface.generateOtp(map);

        callCliTokenCall.enqueue(new Callback<Object>() {
            final String wsCallDateTime = android.text.format.DateFormat.format("dd-MM-yyyy HH:mm:ss", new java.util.Date()).toString();
            @Override
            public void onResponse(Call<Object> call, final Response<Object> response) {

                if(alertDialog!=null){
                    alertDialog.dismiss();
                }
                String url = call.request().url().toString();
                okhttp3.Request request = call.request();

                String curDate = android.text.format.DateFormat.format("dd-MM-yyyy HH:mm:ss", new java.util.Date()).toString();
                long difference = CommonUtils.findDifference(wsCallDateTime,curDate);

                try{
                    if(response.isSuccessful() && response != null){
                        if(response.body() != null)
                        {
                            JSONObject responseObject = new JSONObject(new Gson().toJson(response.body()));
                            // Log rows for this call carry the new txnId under service code 7,
                            // while error rows carry an empty one.
                            txnId = responseObject.getString("txnId");
                            mydb.insertNdhmServiceLog(7,0,"0",""
                                    ,"","",wsCallDateTime,response.code(),String.valueOf(difference),AppUtils.bodyToString(request),response.body().toString(),
                                    Integer.parseInt(anmId), currentDate,ipAddress,ipAddress,"C","0",txnId,3,0,0,response.body().toString(),"","");

                        }else {
                            mydb.insertNdhmServiceLog(7,0,"0",""
                                    ,"","",wsCallDateTime,response.code(),String.valueOf(difference),AppUtils.bodyToString(request),String.valueOf(response.code()),
                                    Integer.parseInt(anmId), currentDate,ipAddress,ipAddress,"C","0","",3,0,0,String.valueOf(response.code()),"","");
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                // On success the OTP panel opens with the target mobile number in its label, the
                // send button hides, and the Aadhaar field is locked; a missing txnId or
                // mobileNumber key throws JSONException and leaves the panel closed.
                if (response.isSuccessful()) {
                    JSONObject responseObject = null;
                    try {
                        responseObject = new JSONObject(new Gson().toJson(response.body()));
                        txnId = responseObject.getString("txnId");
                        String mob = responseObject.getString("mobileNumber");
                        mBinding.tvOtplbl.setText(String.format(getString(R.string.otp_mobile), mob));
                        if (txnId != null) {
                            mBinding.llOtpData.setVisibility(View.VISIBLE);
                            mBinding.btSendOtp.setVisibility(View.GONE);
                            mBinding.etAadhar.setEnabled(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    try{
                        Gson gson = new Gson();
                        String errorBody = response.errorBody().string();
                        NDHMErrorPojo ndhmErrorPojo = gson.fromJson(errorBody, new TypeToken<NDHMErrorPojo>() {}.getType());
                        if (ndhmErrorPojo != null) {
                            mydb.insertNdhmServiceLog(7,0,"0",""
                                    ,"","",wsCallDateTime,response.code(),String.valueOf(difference),AppUtils.bodyToString(request),errorBody,
                                    Integer.parseInt(anmId),currentDate,ipAddress,ipAddress,"C","0","",3,0,0,ndhmErrorPojo.getDetails().get(0).getMessage(),"","");
                            AppUtils.showAlertDialog(mContext, ndhmErrorPojo.getDetails().get(0).getMessage());
                        } else {
                            AppUtils.showAlertDialog(mContext, getString(R.string.some_error_occurred));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        AppUtils.showAlertDialog(mContext, getString(R.string.some_error_occurred));
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if(alertDialog!=null){
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Ends the flow by handing the shown profile back to the activity that started this one for a
     * result; "age" is the computed year difference, "hname" is always empty, and hi_type is fixed
     * at 1.
     */
    public void updateBenficiciaryData() {
        Intent intent = new Intent();
        intent.putExtra("name", mBinding.textViewName.getText().toString());
        intent.putExtra("hname", "");
        intent.putExtra("age", mBinding.textViewDob.getText().toString());
        intent.putExtra("mobile", mBinding.textViewMobile.getText().toString());
        intent.putExtra("healthId", mBinding.textViewHealthId.getText().toString());
        intent.putExtra("address", mBinding.textViewAddress.getText().toString());
        intent.putExtra("responseData_CLHI",responseData);
        intent.putExtra("hi_type",1);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Links the created health ID to the RCH benefit using the stored access token; the remaining
     * request fields are sent empty.
     */
    public void linkHealthIdWithRchId() {
        final AlertDialog alertDialog = new CustomProgressDialog().setProgressDialog(mContext, getString(R.string.please_wait));
        LinkRCHIDRequestPojo linkRCHIDRequest = new LinkRCHIDRequestPojo();
        linkRCHIDRequest.setStateCode("");
        linkRCHIDRequest.setUserToken(accesstoken);
        linkRCHIDRequest.setValidity("");
        linkRCHIDRequest.setBenefitName("RCH");
        linkRCHIDRequest.setBenefitId("");
        NDHMApiInterface dapiInterface = ApiClient.getNDHMAuthClient().create(NDHMApiInterface.class);
        Call<Object> linkhealthIdWithNHPM_Call = dapiInterface.linkHealthId(linkRCHIDRequest);
        linkhealthIdWithNHPM_Call.enqueue(new Callback<Object>() {
            final String wsCallDateTime = android.text.format.DateFormat.format("dd-MM-yyyy HH:mm:ss", new java.util.Date()).toString();
            @Override
            public void onResponse(Call<Object> call, final Response<Object> response) {

                if(alertDialog!=null){
                    alertDialog.dismiss();
                }
                String url = call.request().url().toString();
                okhttp3.Request request = call.request();

                String curDate = android.text.format.DateFormat.format("dd-MM-yyyy HH:mm:ss", new java.util.Date()).toString();
                long difference = CommonUtils.findDifference(wsCallDateTime,curDate);
                // Logging here depends only on a non-null response, so error responses, whose body
                // Retrofit leaves null, are logged with just their status code under service code
                // 6 and status "E".
                if(response != null){
                    try{
                        if(response.body() != null)
                        {
                            // As in the download step, these fields come from the create response;
                            // if it was never stored, the catch skips the log row.
                            String stateCode = responseHealthIdWithAadhaar.getStateCode();
                            stateCode = TextUtils.isEmpty(stateCode) ? "0" : stateCode;
                            String HI_ID = responseHealthIdWithAadhaar.getHealthId();
                            HI_ID = TextUtils.isEmpty(HI_ID) ? "0" : HI_ID;
                            String HI_NO = responseHealthIdWithAadhaar.getHealthIdNumber();
                            HI_NO = TextUtils.isEmpty(HI_NO) ? "0" : HI_NO;

                            mydb.insertNdhmServiceLog(6,Integer.parseInt(stateCode),"0","",
                                    HI_ID,HI_NO,wsCallDateTime,response.code(),String.valueOf(difference),AppUtils.bodyToString(request),response.body().toString(),
                                    Integer.parseInt(anmId), currentDate,ipAddress,ipAddress,"E","0",txnId,3,0,0,response.body().toString(),"","");

                        }else {
                            mydb.insertNdhmServiceLog(6,0,"0",""
                                    ,"","",wsCallDateTime,response.code(),String.valueOf(difference),AppUtils.bodyToString(request),String.valueOf(response.code()),
                                    Integer.parseInt(anmId), currentDate,ipAddress,ipAddress,"E","0",txnId,3,0,0,String.valueOf(response.code()),"","");

                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                if (response.isSuccessful()) {
                    JSONObject responseObject = null;
                    try {
                        responseObject = new JSONObject(new Gson().toJson(response.body()));
                        // A successful link replaces the txnId from sendOtp with the one in this
                        // response and shows the bare mobile number in the OTP label.
                        txnId = responseObject.getString("txnId");
                        String mob = responseObject.getString("mobileNumber");
                        mBinding.tvOtplbl.setText(String.format("%s", mob));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    try{
                        Gson gson = new Gson();
                        String errorBody = response.errorBody().string();
                        NDHMErrorPojo ndhmErrorPojo = gson.fromJson(errorBody, new TypeToken<NDHMErrorPojo>() {}.getType());
                        if (ndhmErrorPojo != null) {
                            // Unlike the other calls, the error branch only shows the first detail
                            // message; the row was already logged above.
                            AppUtils.showAlertDialog(mContext, ndhmErrorPojo.getDetails().get(0).getMessage());
                        } else {
                            AppUtils.showAlertDialog(mContext, getString(R.string.some_error_occurred));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        AppUtils.showAlertDialog(mContext, getString(R.string.some_error_occurred));
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if(alertDialog!=null){
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds year-month-day without zero padding; Calendar months start at 0, hence the +1, so the
     * third month's fifth day gives "<year>-3-5". The result is also kept in currentDate for the
     * log rows.
     */
    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();

        currentDate = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);

        return currentDate;
    }
}
