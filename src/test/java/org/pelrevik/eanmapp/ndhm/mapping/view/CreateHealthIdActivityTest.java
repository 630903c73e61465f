/*
 * Robolectric tests that drive CreateHealthIdActivity the way a user would. Each test enters an
 * Aadhaar number, ticks consent, requests an OTP, types the OTP the server last issued and
 * verifies it, then checks views, dialogs, toasts, ndhm_service_log rows and queued database
 * records. setUp gives each test a fresh StandInServer through setUpDevice, and tearDown stops it.
 * Server answers arrive off the main thread, so every step that waits on the network goes through
 * waitFor. The static helpers at the bottom are also imported by
 * CreateLinkHealthIdForEcActivityTest.
 */
package org.pelrevik.eanmapp.ndhm.mapping.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelrevik.eanmapp.ApiEndPoint;
import org.pelrevik.eanmapp.DBAdapter;
import org.pelrevik.eanmapp.Home;
import org.pelrevik.eanmapp.ndhm.pojo.create.ResponseHealthIdWithAadhaar;
import org.pelrevik.standin.MediaStandInProvider;
import org.pelrevik.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ABHA for an RCH beneficiary, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CreateHealthIdActivityTest {

    /** Residents of the stand-in: a woman born 1995 (ABHA 91-1234-5678-9012) and a man born 1980. */
    static final String SUNITA = "123456789012", RAMESH = "234567890123";
    /**
     * Derived from the clock so the age passed in the intent stays consistent with the 1995 birth
     * year, whatever year the tests run in.
     */
    static final String SUNITA_AGE = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1995);

    /**
     * The Robolectric application, so DBAdapter and the shared preferences here are the same ones
     * the activity uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced in every setUp, so no test sees OTPs or transactions left over from another.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = setUpDevice(context);
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, so the next test starts with a new one.
        server.stop();
    }

    @Test
    public void sendOtpShowsTheOtpPanelWithTheMaskedMobile() {
        CreateHealthIdActivity a = open();
        a.mBinding.etAadhar.setText(SUNITA);
        // Consent is ticked before sending, and the next assertion shows that doing so enables the
        // send button.
        a.mBinding.checkboxConsent.performClick();
        assertTrue(a.mBinding.tvSendOtp.isEnabled());
        a.mBinding.tvSendOtp.performClick();
        // The OTP call answers on another thread, so the panel only appears after the main looper
        // has run the callback.
        waitFor(() -> a.mBinding.llOtpData.getVisibility() == View.VISIBLE);

        assertTrue(a.txnId.length() > 0);
        assertEquals(View.GONE, a.mBinding.llSendOtp.getVisibility());
        assertFalse(a.mBinding.etAadhar.isEnabled());
        // Only the last four digits of the mobile number are shown.
        assertEquals("OTP sent to the mobile number ******1234", a.mBinding.tvOtplbl.getText().toString());
        // Exactly one log row, of the OTP type.
        assertEquals("7", loggedCalls(context));
    }

    @Test
    public void verifiedAbhaMatchesTheRchRecord() {
        CreateHealthIdActivity a = verified(SUNITA);

        assertEquals("91-1234-5678-9012", a.mBinding.healthId.getText().toString());
        // The name score is shown with two decimals, while the gender and birth-year scores are
        // whole percentages.
        assertEquals("100.00%", a.mBinding.nameScore.getText().toString());
        assertEquals("100%", a.mBinding.genderScore.getText().toString());
        assertEquals("100%", a.mBinding.birthYearScore.getText().toString());
        assertEquals("Matched", a.mBinding.txtMatched.getText().toString());
        assertEquals(View.VISIBLE, a.mBinding.tvLinkRchId.getVisibility());
        assertEquals(View.VISIBLE, a.mBinding.tvDownloadHealthId.getVisibility());
        // No ABHA number is stored yet, so the "already exists" notice stays hidden.
        assertEquals(View.GONE, a.mBinding.healthIdNumberExistCV.getVisibility());
        assertEquals("ABHA created successfully", dialogMessage());
        assertEquals("7,8", loggedCalls(context));
    }

    @Test
    public void abhaOfAnotherPersonIsNotMatched() {
        // This resident differs from the intent's "F" gender and 1995-based age, which is why both
        // of those scores below are 0%.
        CreateHealthIdActivity a = verified(RAMESH);

        assertTrue(a.similarity < 80);
        assertEquals("0%", a.mBinding.genderScore.getText().toString());
        assertEquals("0%", a.mBinding.birthYearScore.getText().toString());
        assertEquals("Not Matched", a.mBinding.txtMatched.getText().toString());
        // On a mismatch the consent panel, link and download are all hidden, and the cancel button
        // reads "Close".
        assertEquals(View.GONE, a.mBinding.llConsent.getVisibility());
        assertEquals(View.GONE, a.mBinding.tvLinkRchId.getVisibility());
        assertEquals(View.GONE, a.mBinding.tvDownloadHealthId.getVisibility());
        assertEquals("Close", a.mBinding.tvCancel.getText().toString());
    }

    @Test
    public void downloadWritesTheCardPdfUnderDocumentsAndOpensIt() throws Exception {
        CreateHealthIdActivity a = verified(SUNITA);
        a.mBinding.tvDownloadHealthId.performClick();

        // The file name is the ABHA number without dashes: "91-1234-5678-9012" becomes
        // "91123456789012".
        assertCardOpened(a, "91123456789012");
        assertEquals("7,8,10", loggedCalls(context));
    }

    @Test
    public void linkQueuesTheNdhmRecordStoresItAsPendingAndCloses() {
        CreateHealthIdActivity a = verified(SUNITA);
        a.mBinding.tvLinkRchId.performClick();
        // Linking also answers asynchronously; the success dialog shows that the whole flow has
        // finished.
        waitFor(() -> "ABHA linked with the RCH ID".equals(dialogMessage()));

        // try-with-resources closes the cursor even when an assertion inside fails.
        try (Cursor queued = DBAdapter.getInstance(context).getPdataList_New()) {
            assertEquals(1, queued.getCount());
            queued.moveToFirst();
            assertEquals(62, queued.getInt(queued.getColumnIndexOrThrow("rtype")));
            assertEquals("ndhm/savendhmdata", queued.getString(queued.getColumnIndexOrThrow("url")));
            // The queued message is JSON carrying the ABHA number, address and name from the
            // create response.
            assertTrue(queued.getString(queued.getColumnIndexOrThrow("msg"))
                    .contains("\"HealthIdNumber\":\"91-1234-5678-9012\",\"HealthId\":\"sunitadevi@abdm\",\"Name\":\"Sunita Devi\""));
        }
        // The local ndhm row is marked Pending until the queued record is sent.
        assertEquals("Pending", single("SELECT status FROM ndhm WHERE health_id_number = '91-1234-5678-9012'"));
        // The link call is logged after OTP and create, giving 7,8,6.
        assertEquals("7,8,6", loggedCalls(context));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler run, and that handler finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void headerBackHomeAndCancel() {
        // A fresh activity is opened for each button, because back and cancel finish the one they
        // are clicked on.
        CreateHealthIdActivity a = open();
        a.mBinding.header.tvback.performClick();
        assertTrue(a.isFinishing());

        CreateHealthIdActivity b = open();
        b.mBinding.header.tvhome.performClick();
        Intent home = shadowOf(b).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("finish_all", false));
        // Strict equality also checks that no other flags are set besides CLEAR_TOP and
        // SINGLE_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());

        CreateHealthIdActivity c = open();
        c.mBinding.tvCancel.performClick();
        assertTrue(c.isFinishing());
    }

    @Test
    public void inputAndServerErrorsAreReported() {
        CreateHealthIdActivity a = open();
        // Consent is ticked but the Aadhaar field is empty, so only the toast appears and no call
        // is made.
        a.mBinding.checkboxConsent.performClick();
        a.mBinding.tvSendOtp.performClick();
        assertEquals("Please enter Aadhaar number first", ShadowToast.getTextOfLatestToast());

        a.mBinding.etAadhar.setText(SUNITA);
        a.mBinding.tvSendOtp.performClick();
        waitFor(() -> a.mBinding.llOtpData.getVisibility() == View.VISIBLE);
        // Verifying with an empty OTP field is rejected locally.
        a.mBinding.tvVerifyOtp.performClick();
        assertEquals("Please enter OTP first.", ShadowToast.getTextOfLatestToast());

        // Picks an OTP that is certain to be wrong: "111111" if the server issued "000000",
        // otherwise "000000".
        a.mBinding.etOTP.setText("000000".equals(server.lastOtp(SUNITA)) ? "111111" : "000000");
        a.mBinding.tvVerifyOtp.performClick();
        waitFor(() -> "Invalid OTP".equals(dialogMessage()));
        assertEquals(View.GONE, a.mBinding.llDetails.getVisibility());
        // A failed create is still logged, under type 8, with the server's message.
        assertEquals("Invalid OTP", single("SELECT message FROM ndhm_service_log WHERE service_type = 8"));

        // This second click unticks the consent ticked earlier in the test.
        a.mBinding.checkboxConsent.performClick();
        assertFalse(a.mBinding.tvLinkRchId.isEnabled());
        // performClick reaches the click listener even on a disabled view, so the listener's own
        // consent check produces the toast.
        a.mBinding.tvLinkRchId.performClick();
        assertEquals("Please accept consent first.", ShadowToast.getTextOfLatestToast());
        // Only two rows are logged, because the empty-Aadhaar and empty-OTP attempts never reached
        // the server.
        assertEquals("7,8", loggedCalls(context));
    }

    @Test
    public void abhaNumberAlreadyStoredShowsTheNoticeAndHidesLink() {
        ResponseHealthIdWithAadhaar stored = new Gson().fromJson(
                "{\"healthIdNumber\":\"91-1234-5678-9012\",\"name\":\"Sunita Devi\"}", ResponseHealthIdWithAadhaar.class);
        // Stores a record with the same ABHA number before verifying, so the activity finds it
        // already present.
        DBAdapter.getInstance(context).insertHealthIdData(stored, null, "108000000001", "h-1", true, "", "", 100,
                "m-1", "1", "Success", "8", "81");

        CreateHealthIdActivity a = verified(SUNITA);

        assertEquals("Matched", a.mBinding.txtMatched.getText().toString());
        // The match result is unchanged, but the existing-number notice replaces the link button.
        assertEquals(View.VISIBLE, a.mBinding.healthIdNumberExistCV.getVisibility());
        assertEquals(View.GONE, a.mBinding.tvLinkRchId.getVisibility());
    }

    /**
     * The extras describe the RCH beneficiary that the verified ABHA details are scored against.
     */
    private CreateHealthIdActivity open() {
        Intent intent = new Intent(context, CreateHealthIdActivity.class)
                .putExtra("name", "Sunita Devi").putExtra("rch_id", "108000000001").putExtra("mobile", "9876501234")
                .putExtra("age", SUNITA_AGE).putExtra("gender", "F").putExtra("address", "House 12, Rampur")
                .putExtra("hashcode", "h-1").putExtra("_id", "m-1").putExtra("stateCode", "8")
                .putExtra("districtCode", "81");
        // setup() takes the activity through create, start and resume, so the bound views are
        // ready to click.
        return Robolectric.buildActivity(CreateHealthIdActivity.class, intent).setup().get();
    }

    /** Sends the OTP for the Aadhaar number and verifies it, as the user does. */
    private CreateHealthIdActivity verified(String aadhaar) {
        CreateHealthIdActivity a = open();
        a.mBinding.etAadhar.setText(aadhaar);
        a.mBinding.checkboxConsent.performClick();
        a.mBinding.tvSendOtp.performClick();
        waitFor(() -> a.mBinding.llOtpData.getVisibility() == View.VISIBLE);
        // The OTP is read from the server, so the test never needs to know how it is generated.
        a.mBinding.etOTP.setText(server.lastOtp(aadhaar));
        a.mBinding.tvVerifyOtp.performClick();
        // The details panel appearing marks the end of the create call.
        waitFor(() -> a.mBinding.llDetails.getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * Returns the first column of the first row. The query must return at least one row, or
     * getString fails on the empty cursor.
     */
    private String single(String sql) {
        try (Cursor c = DBAdapter.getInstance(context).getSQLiteDataBaseObject().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    // ---- shared with CreateLinkHealthIdForEcActivityTest ----

    /** A set-up device pointed at a fresh stand-in server, with the media provider stand-in. */
    static StandInServer setUpDevice(Context context) throws ReflectiveOperationException {
        // FileProvider keeps the roots it resolved in a static cache, but each test has its own
        // external storage directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection is the only way to clear it between
        // tests.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Started before the preferences are written, because base_url needs the server's address.
        StandInServer server = StandInServer.start(0);
        // commit() writes synchronously, so the values are in place before anything reads them.
        context.getSharedPreferences("scode", Context.MODE_PRIVATE).edit()
                .putString("state_code", "8").putString("base_url", server.baseUrl()).commit();
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("subid", "1001").commit();
        new ApiEndPoint(context, 8);
        // Registers MediaStandInProvider under MediaStore's authority, so MediaStore URIs resolve
        // to it inside tests.
        Robolectric.setupContentProvider(MediaStandInProvider.class, MediaStore.AUTHORITY);
        return server;
    }

    /** Idles the main looper until the condition holds (the calls answer on OkHttp's threads). */
    static void waitFor(BooleanSupplier condition) {
        // Ten seconds is the limit before the test fails with "timed out".
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs every callback posted to the main thread so far, including network responses
            // handed back from OkHttp threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a result that arrives on the last
            // pass still counts.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                // A short sleep gives the background threads time to finish before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than a checked exception.
                throw new AssertionError(e);
            }
        }
    }

    /** Message of the dialog shown last. */
    static String dialogMessage() {
        // This is null when no dialog has been shown, and the method then returns null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is the message view of an AlertDialog; dialogs without one also
        // give null.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Service types of the ABHA log rows, in order: 7 OTP, 8 create, 10 download, 6 link. */
    static String loggedCalls(Context context) {
        // group_concat joins the types with commas, for example "7,8,6", and yields null when no
        // rows exist.
        try (Cursor c = DBAdapter.getInstance(context).getSQLiteDataBaseObject()
                .rawQuery("SELECT group_concat(service_type) FROM ndhm_service_log", null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** The card was written as a PDF holding an image under Documents and a PDF viewer was started for it. */
    static void assertCardOpened(android.app.Activity a, String fileName) throws Exception {
        // The viewer is started once the PDF is written, so its arrival also signals that the file
        // is complete.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, unlike the peek used while waiting.
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        File pdf = new File(Environment.getExternalStorageDirectory(), "Documents/" + fileName + ".pdf");
        // ISO-8859-1 maps every byte to one character, so the binary PDF content reads without
        // decoding errors.
        String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        // trim() drops any newline after the %%EOF trailer.
        assertTrue(content.startsWith("%PDF") && content.trim().endsWith("%%EOF"));
        assertTrue(content.contains("/Subtype/Image"));
    }
}
