/*
 * Keeps direct references to the views of the create-health-ID layout, each looked up once by ID
 * at inflation, and forwards the action buttons to a CreateHealthIdActivity. A caller inflates the
 * layout, sets getRoot as the content, then calls setPresenter. Until that call the buttons have
 * no click listeners.
 */
package org.pelrevik.eanmapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.pelrevik.eanmapp.R;
import org.pelrevik.eanmapp.ndhm.mapping.view.CreateHealthIdActivity;

/**
 * Binding of res/layout/activity_create_health_id.xml, written as the data-binding compiler would
 * generate it; setPresenter gives the action buttons their calls as the layout's bindings would.
 */
public class ActivityCreateHealthIdBinding {

    /**
     * Root of the inflated layout. The cast in inflate requires the layout's top element to be a
     * LinearLayout.
     */
    private final LinearLayout rootView;
    /**
     * The header include is bound through HeaderBinding, so its views are reached as
     * header.tvheading and so on.
     */
    public final HeaderBinding header;
    public final TextView tvName;
    public final TextView tvRchId;
    public final EditText etAadhar;
    public final LinearLayout llConsent;
    public final CheckBox checkboxConsent;
    public final LinearLayout llSendOtp;
    public final TextView tvSendOtp;
    public final LinearLayout llOtpData;
    public final TextView tvOtplbl;
    public final EditText etOTP;
    public final TextView tvVerifyOtp;
    /**
     * The details rows pair an RCH value with an NDHM value, and each pair has a score view for
     * name, gender and birth year. Address has only the two values, with no score view.
     */
    public final LinearLayout llDetails;
    public final TextView rchId;
    public final TextView healthId;
    public final LinearLayout llName;
    public final TextView rchName;
    public final TextView ndhmName;
    public final TextView nameScore;
    public final LinearLayout llGender;
    public final TextView rchGender;
    public final TextView ndhmGender;
    public final TextView genderScore;
    public final LinearLayout llBirthYear;
    public final TextView rchBirthYear;
    public final TextView ndhmBirthYear;
    public final TextView birthYearScore;
    public final TextView rchAddress;
    public final TextView ndhmAddress;
    public final LinearLayout llMatched;
    public final TextView txtMatched;
    public final TextView healthIdNumberExistCV;
    public final TextView tvDownloadHealthId;
    public final TextView tvLinkRchId;
    public final TextView tvCancel;

    /**
     * findViewById runs once per field here. An ID that the layout lacks leaves its field null
     * instead of failing, so the error surfaces only when that field is used.
     */
    private ActivityCreateHealthIdBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // The view with ID header must be a LinearLayout, because HeaderBinding.bind casts it.
        header = HeaderBinding.bind(rootView.findViewById(R.id.header));
        tvName = rootView.findViewById(R.id.tv_name);
        tvRchId = rootView.findViewById(R.id.tv_rch_id);
        etAadhar = rootView.findViewById(R.id.et_aadhar);
        llConsent = rootView.findViewById(R.id.ll_consent);
        checkboxConsent = rootView.findViewById(R.id.checkbox_consent);
        llSendOtp = rootView.findViewById(R.id.ll_send_otp);
        tvSendOtp = rootView.findViewById(R.id.tv_send_otp);
        llOtpData = rootView.findViewById(R.id.ll_otp_data);
        tvOtplbl = rootView.findViewById(R.id.tv_otplbl);
        etOTP = rootView.findViewById(R.id.et_OTP);
        tvVerifyOtp = rootView.findViewById(R.id.tv_verify_otp);
        llDetails = rootView.findViewById(R.id.ll_details);
        rchId = rootView.findViewById(R.id.rch_id);
        healthId = rootView.findViewById(R.id.health_id);
        llName = rootView.findViewById(R.id.ll_name);
        rchName = rootView.findViewById(R.id.rch_name);
        ndhmName = rootView.findViewById(R.id.ndhm_name);
        nameScore = rootView.findViewById(R.id.name_score);
        llGender = rootView.findViewById(R.id.ll_gender);
        rchGender = rootView.findViewById(R.id.rch_gender);
        ndhmGender = rootView.findViewById(R.id.ndhm_gender);
        genderScore = rootView.findViewById(R.id.gender_score);
        llBirthYear = rootView.findViewById(R.id.ll_birth_year);
        rchBirthYear = rootView.findViewById(R.id.rch_birth_year);
        ndhmBirthYear = rootView.findViewById(R.id.ndhm_birth_year);
        birthYearScore = rootView.findViewById(R.id.birth_year_score);
        rchAddress = rootView.findViewById(R.id.rch_address);
        ndhmAddress = rootView.findViewById(R.id.ndhm_address);
        llMatched = rootView.findViewById(R.id.ll_matched);
        txtMatched = rootView.findViewById(R.id.txt_matched);
        healthIdNumberExistCV = rootView.findViewById(R.id.healthIdNumberExistCV);
        tvDownloadHealthId = rootView.findViewById(R.id.tv_download_health_id);
        tvLinkRchId = rootView.findViewById(R.id.tv_link_rch_id);
        tvCancel = rootView.findViewById(R.id.tv_cancel);
    }

    public static ActivityCreateHealthIdBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root is returned unattached. The caller
        // must add it, for example through setContentView.
        return new ActivityCreateHealthIdBinding(
                (LinearLayout) inflater.inflate(R.layout.activity_create_health_id, null, false));
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * Each button forwards to one presenter method: send OTP, verify through getData, download,
     * link to the RCH ID, and close. Calling this again replaces the listeners, and the lambdas
     * keep the presenter reachable for as long as the views exist.
     */
    public void setPresenter(CreateHealthIdActivity presenter) {
        tvSendOtp.setOnClickListener(v -> presenter.sendOtp());
        tvVerifyOtp.setOnClickListener(v -> presenter.getData());
        tvDownloadHealthId.setOnClickListener(v -> presenter.downloadHealthId());
        tvLinkRchId.setOnClickListener(v -> presenter.linkHealthIdWithRchId());
        tvCancel.setOnClickListener(v -> presenter.closeScreen());
    }
}
