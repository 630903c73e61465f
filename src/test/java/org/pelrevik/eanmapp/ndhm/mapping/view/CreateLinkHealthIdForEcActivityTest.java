/*
 * Robolectric tests for CreateLinkHealthIdForEcActivity that reuse the server set-up and static
 * helpers of CreateHealthIdActivityTest. Each test sends an OTP for an Aadhaar number, verifies it
 * with the server's last OTP, and then checks what the activity shows or returns. Unlike the RCH
 * screen, this one starts without beneficiary extras and needs no consent to send the OTP; consent
 * only gates the download and use-details buttons. Log rows accumulate across everything a single
 * test does, so call orders are asserted before further activities are run.
 */
package org.pelrevik.eanmapp.ndhm.mapping.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.pelrevik.eanmapp.ndhm.mapping.view.CreateHealthIdActivityTest.RAMESH;
import static org.pelrevik.eanmapp.ndhm.mapping.view.CreateHealthIdActivityTest.SUNITA;
import static org.pelrevik.eanmapp.ndhm.mapping.view.CreateHealthIdActivityTest.SUNITA_AGE;
import static org.pelrevik.eanmapp.ndhm.mapping.view.CreateHealthIdActivityTest.assertCardOpened;
import static org.pelrevik.eanmapp.ndhm.mapping.view.CreateHealthIdActivityTest.dialogMessage;
import static org.pelrevik.eanmapp.ndhm.mapping.view.CreateHealthIdActivityTest.loggedCalls;
import static org.pelrevik.eanmapp.ndhm.mapping.view.CreateHealthIdActivityTest.setUpDevice;
import static org.pelrevik.eanmapp.ndhm.mapping.view.CreateHealthIdActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelrevik.eanmapp.DBAdapter;
import org.pelrevik.eanmapp.Home;
import org.pelrevik.eanmapp.ndhm.pojo.create.ResponseHealthIdWithAadhaar;
import org.pelrevik.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ABHA for a new eligible couple, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CreateLinkHealthIdForEcActivityTest {

    /**
     * The same application context the activity and DBAdapter use.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server and device set-up for each test, stopped in tearDown.
        server = setUpDevice(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendOtpShowsTheOtpPanel() {
        CreateLinkHealthIdForEcActivity a = open();
        a.mBinding.etAadhar.setText(SUNITA);
        // No consent tick is needed before sending here.
        a.mBinding.btSendOtp.performClick();
        waitFor(() -> a.mBinding.llOtpData.getVisibility() == View.VISIBLE);

        assertTrue(a.txnId.length() > 0);
        // The send button itself is hidden, rather than a separate send panel.
        assertEquals(View.GONE, a.mBinding.btSendOtp.getVisibility());
        assertFalse(a.mBinding.etAadhar.isEnabled());
        assertEquals("OTP sent to the mobile number ******1234", a.mBinding.tvOtplbl.getText().toString());
        assertEquals("7", loggedCalls(context));
    }

    @Test
    public void verifyShowsTheDetailsAndTheEligibilityPanel() {
        CreateLinkHealthIdForEcActivity woman = verified(SUNITA);
        assertEquals("91-1234-5678-9012", woman.mBinding.textViewHealthId.getText().toString());
        assertEquals("Sunita Devi", woman.mBinding.textViewName.getText().toString());
        // The date-of-birth view holds the age string, equal to SUNITA_AGE.
        assertEquals(SUNITA_AGE, woman.mBinding.textViewDob.getText().toString());
        assertEquals("9876501234", woman.mBinding.textViewMobile.getText().toString());
        // For this resident the panel offering to use the details is shown, and the wrong-data
        // panel is hidden.
        assertEquals(View.VISIBLE, woman.mBinding.llUpdateData.getVisibility());
        assertEquals(View.GONE, woman.mBinding.llWrongData.getVisibility());
        assertEquals("ABHA created successfully", dialogMessage());
        // Checked before the next verification adds more log rows.
        assertEquals("7,8", loggedCalls(context));

        CreateLinkHealthIdForEcActivity man = verified(RAMESH);
        // The man's ABHA shows the wrong-data panel instead of the update panel.
        assertEquals(View.VISIBLE, man.mBinding.llWrongData.getVisibility());
        assertEquals(View.GONE, man.mBinding.llUpdateData.getVisibility());

        ResponseHealthIdWithAadhaar stored = new Gson().fromJson(
                "{\"healthIdNumber\":\"91-1234-5678-9012\",\"name\":\"Sunita Devi\"}", ResponseHealthIdWithAadhaar.class);
        // With this ABHA number now stored, the third verification below shows the existing-number
        // notice.
        DBAdapter.getInstance(context).insertHealthIdData(stored, null, "108000000001", "h-1", true, "", "", 100,
                "m-1", "1", "Success", "8", "81");
        CreateLinkHealthIdForEcActivity again = verified(SUNITA);
        assertEquals(View.VISIBLE, again.mBinding.healthIdNumberExistCV.getVisibility());
        assertEquals(View.GONE, again.mBinding.llUpdateData.getVisibility());
    }

    @Test
    public void downloadWritesTheCardPdfAndOpensIt() throws Exception {
        CreateLinkHealthIdForEcActivity a = verified(SUNITA);
        // Consent enables the download button, as the next assertion confirms.
        a.mBinding.checkboxConsent.performClick();
        assertTrue(a.mBinding.downloadBeneficiary.isEnabled());
        a.mBinding.downloadBeneficiary.performClick();

        // The file is named from the dash-free ABHA number, as on the RCH screen.
        assertCardOpened(a, "91123456789012");
        assertEquals("7,8,10", loggedCalls(context));
    }

    @Test
    public void useDetailsHandsThemBackToTheCaller() {
        CreateLinkHealthIdForEcActivity a = verified(SUNITA);
        a.mBinding.checkboxConsent.performClick();
        // Using the details finishes the activity with RESULT_OK and the verified details as
        // extras.
        a.mBinding.updateBeneficiary.performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("Sunita Devi", result.getStringExtra("name"));
        assertEquals(SUNITA_AGE, result.getStringExtra("age"));
        assertEquals("9876501234", result.getStringExtra("mobile"));
        assertEquals("91-1234-5678-9012", result.getStringExtra("healthId"));
        assertEquals("House 12, Rampur", result.getStringExtra("address"));
        assertEquals(1, result.getIntExtra("hi_type", 0));
        // The raw create response travels along as JSON, so it carries the PHR address as well.
        assertTrue(result.getStringExtra("responseData_CLHI").contains("\"healthId\":\"sunitadevi@abdm\""));
    }

    @Test
    public void linkShowsTheLinkedMobile() {
        CreateLinkHealthIdForEcActivity a = verified(SUNITA);
        a.mBinding.btLinkHealthId.performClick();
        // After linking, the label holds only the masked mobile number, with no surrounding
        // sentence.
        waitFor(() -> "******1234".equals(a.mBinding.tvOtplbl.getText().toString()));

        assertEquals("7,8,6", loggedCalls(context));
    }

    @Test
    public void headerBackAndHome() {
        CreateLinkHealthIdForEcActivity a = open();
        a.mBinding.header.tvback.performClick();
        assertTrue(a.isFinishing());

        CreateLinkHealthIdForEcActivity b = open();
        b.mBinding.header.tvhome.performClick();
        // The home button starts Home from this screen too.
        assertEquals(Home.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    private CreateLinkHealthIdForEcActivity open() {
        // Built with no intent, because this screen gets no beneficiary extras.
        return Robolectric.buildActivity(CreateLinkHealthIdForEcActivity.class).setup().get();
    }

    private CreateLinkHealthIdForEcActivity verified(String aadhaar) {
        CreateLinkHealthIdForEcActivity a = open();
        a.mBinding.etAadhar.setText(aadhaar);
        a.mBinding.btSendOtp.performClick();
        waitFor(() -> a.mBinding.llOtpData.getVisibility() == View.VISIBLE);
        a.mBinding.etOTP.setText(server.lastOtp(aadhaar));
        a.mBinding.btVerifyOtp.performClick();
        // Verification ends when the OTP panel hides; this screen has no llDetails to wait for.
        waitFor(() -> a.mBinding.llOtpData.getVisibility() == View.GONE);
        return a;
    }
}
