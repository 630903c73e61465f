/*
 * Keeps direct references to the views of the eligible-couple ABHA layout, each looked up once by
 * ID at inflation, and forwards its buttons to a CreateLinkHealthIdForEcActivity. The flow matches
 * the create-health-ID binding: inflate, show getRoot, then setPresenter. The views differ: the
 * buttons are Buttons, and the profile shows a single set of values with no RCH comparison.
 */
package org.pelrevik.eanmapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.pelrevik.eanmapp.R;
import org.pelrevik.eanmapp.ndhm.mapping.view.CreateLinkHealthIdForEcActivity;

/**
 * Binding of res/layout/activity_create_link_health_id_for_ec.xml, written as the data-binding
 * compiler would generate it; setPresenter gives the action buttons their calls as the layout's
 * bindings would.
 */
public class ActivityCreateLinkHealthIdForEcBinding {

    /**
     * Root of the inflated layout. The cast in inflate requires the layout's top element to be a
     * LinearLayout.
     */
    private final LinearLayout rootView;
    public final HeaderBinding header;
    public final EditText etAadhar;
    public final Button btSendOtp;
    public final LinearLayout llOtpData;
    public final TextView tvOtplbl;
    public final EditText etOTP;
    public final Button btVerifyOtp;
    /**
     * One TextView per ABHA profile value: health ID, name, date of birth, gender, mobile and
     * address.
     */
    public final TextView textViewHealthId;
    public final TextView textViewName;
    public final TextView textViewDob;
    public final TextView textViewGender;
    public final TextView textViewMobile;
    public final TextView textViewAddress;
    public final TextView healthIdNumberExistCV;
    public final LinearLayout llUpdateData;
    public final CheckBox checkboxConsent;
    public final Button updateBeneficiary;
    public final Button downloadBeneficiary;
    public final Button btLinkHealthId;
    /**
     * Despite its ll prefix, this field is a TextView, matching the cast that findViewById infers.
     */
    public final TextView llWrongData;

    /**
     * An ID missing from the layout leaves its field null, and the error appears only on first
     * use.
     */
    private ActivityCreateLinkHealthIdForEcBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // The header view must be a LinearLayout, because HeaderBinding.bind casts it.
        header = HeaderBinding.bind(rootView.findViewById(R.id.header));
        etAadhar = rootView.findViewById(R.id.et_aadhar);
        btSendOtp = rootView.findViewById(R.id.bt_send_otp);
        llOtpData = rootView.findViewById(R.id.ll_otp_data);
        tvOtplbl = rootView.findViewById(R.id.tv_otplbl);
        etOTP = rootView.findViewById(R.id.et_OTP);
        btVerifyOtp = rootView.findViewById(R.id.bt_verify_otp);
        textViewHealthId = rootView.findViewById(R.id.text_view_health_id);
        textViewName = rootView.findViewById(R.id.text_view_name);
        textViewDob = rootView.findViewById(R.id.text_view_dob);
        textViewGender = rootView.findViewById(R.id.text_view_gender);
        textViewMobile = rootView.findViewById(R.id.text_view_mobile);
        textViewAddress = rootView.findViewById(R.id.text_view_address);
        healthIdNumberExistCV = rootView.findViewById(R.id.healthIdNumberExistCV);
        llUpdateData = rootView.findViewById(R.id.ll_update_data);
        checkboxConsent = rootView.findViewById(R.id.checkbox_consent);
        updateBeneficiary = rootView.findViewById(R.id.update_beneficiary);
        downloadBeneficiary = rootView.findViewById(R.id.download_beneficiary);
        btLinkHealthId = rootView.findViewById(R.id.bt_link_health_id);
        llWrongData = rootView.findViewById(R.id.ll_wrong_data);
    }

    public static ActivityCreateLinkHealthIdForEcBinding inflate(LayoutInflater inflater) {
        return new ActivityCreateLinkHealthIdForEcBinding(
                (LinearLayout) inflater.inflate(R.layout.activity_create_link_health_id_for_ec, null, false));
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * Five buttons are wired here. There is no cancel action, and checkboxConsent, llUpdateData
     * and llWrongData get no listener, so the activity must handle them itself.
     */
    public void setPresenter(CreateLinkHealthIdForEcActivity presenter) {
        btSendOtp.setOnClickListener(v -> presenter.sendOtp());
        btVerifyOtp.setOnClickListener(v -> presenter.getData());
        downloadBeneficiary.setOnClickListener(v -> presenter.downloadHealthId());
        btLinkHealthId.setOnClickListener(v -> presenter.linkHealthIdWithRchId());
        updateBeneficiary.setOnClickListener(v -> presenter.updateBenficiciaryData());
    }
}
