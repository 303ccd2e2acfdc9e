package rj.com.nplauction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

/** Registration through the form on MainActivity's first tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * button1 and button2 are the ids AlertDialog and DatePickerDialog give their positive and
     * negative buttons.
     */
    private static final int YES = android.R.id.button1, NO = android.R.id.button2;

    private MainActivity main;
    private PlayerRegistrationForm form;

    @Before
    public void start() throws Exception {
        // With no seed the backend starts with no players, so a number's first registration is
        // accepted.
        TestHost.startBackend(null);
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        main = TestHost.launch();
        form = (PlayerRegistrationForm) main.getCurrentActivity();
    }

    @After
    public void stop() throws Exception {
        TestHost.stopBackend();
    }

    @Test
    public void validRegistrationIsStoredAndClearsTheForm() throws Exception {
        pickPicture("player.png", "image/png", 1000);
        // A taken picture replaces the default drawable.
        assertNotEquals(R.drawable.default_profile, shadowOf(picture().getDrawable()).getCreatedFromResId());
        fillValidForm("9876543210");

        registerAndConfirm();

        assertEquals("Registration Successful.", error());
        assertEquals("", text(R.id.et_id_first_name));
        assertEquals("", text(R.id.et_id_age));
        // Spinner position 0 is the entry the vaas check refuses, as the validation test shows.
        assertEquals(0, ((Spinner) form.findViewById(R.id.spinner_id_vaas_name)).getSelectedItemPosition());
        assertEquals(R.drawable.default_profile, shadowOf(picture().getDrawable()).getCreatedFromResId());
        // The next player starts with no picture and no date of birth.
        registerSays("Please select the image");
        pickPicture("player.png", "image/png", 1000);
        set(R.id.et_id_first_name, "Amit");
        set(R.id.et_id_middle_name, "Suresh");
        set(R.id.et_id_last_name, "Jadhav");
        // All three names pass, and the cleared form has no date of birth, so the age check fails
        // next.
        registerSays("Age Group is 15-45");
        // The player just stored, Ravi, must show in the players tab.
        main.getTabHost().setCurrentTab(1);
        TestHost.awaitReply();
        assertTrue(TestHost.texts(main.getTabHost().getCurrentView()).contains("Ravi"));
    }

    @Test
    public void validationReportsTheFirstFailureInOrder() {
        // The ages are built from the current year, so the test keeps working in any year.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        registerSays("Please select the image");
        pickPicture("player.png", "image/png", 1000);
        registerSays("Please Enter a Valid Name");
        set(R.id.et_id_first_name, "Ravi2");
        // A digit in the name is refused. The next value, with spaces around Ravi, passes the
        // first-name check.
        registerSays("Please Enter a Valid Name");
        set(R.id.et_id_first_name, " Ravi ");
        registerSays("Please Enter a Valid Middle Name");
        set(R.id.et_id_middle_name, "Kumar");
        registerSays("Please Enter a Valid Last Name");
        set(R.id.et_id_last_name, "Patil");
        registerSays("Age Group is 15-45");
        ((EditText) form.findViewById(R.id.et_id_last_name)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(thisYear - 14, 0, 1);
        // Choosing next on the last name opens the date picker, set here to 1 January fourteen
        // years back.
        clickDialog(YES);
        // updateDate's month 0 shows as 1, so months in the field count from 1.
        assertEquals("1/1/" + (thisYear - 14), text(R.id.et_id_age));
        registerSays("Age Group is 15-45");
        pickDate(thisYear - 15);
        // Month 2 and day 5 show as 5/3, so the field reads day/month/year.
        assertEquals("5/3/" + (thisYear - 15), text(R.id.et_id_age));
        registerSays("Please Select Your Waas");
        ((Spinner) form.findViewById(R.id.spinner_id_vaas_name)).setSelection(1);
        set(R.id.et_id_mobile_no, "6876543210");
        // This number, starting with 6, is refused; the one starting with 9 below passes.
        registerSays("Please Enter a Valid Mobile No.");
        set(R.id.et_id_mobile_no, "9876543210");
        registerSays("Please Enter a Valid Email Id");
        set(R.id.et_id_email_id, "ravi@example.com");
        // The email passes, and the payment number field is still empty.
        registerSays("Please enter valid PayTm Mobile No");
        set(R.id.et_id_payment_ref_no, "8876543210");
        registerSays("Please Select TShirt Size");
        ((Spinner) form.findViewById(R.id.spinner_id_tshirt_size)).setSelection(1);
        set(R.id.et_id_waist_size, "100");
        // 100 is refused and 32 below is accepted.
        registerSays("Please Enter WaistSize in Digits");
        set(R.id.et_id_waist_size, "32");

        // Every check now passes, so register opens the confirmation dialog instead of an error.
        register();
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.confirmRegistration), ((TextView) confirmation.findViewById(android.R.id.message)).getText().toString());
        clickDialog(NO);
        assertFalse(confirmation.isShowing());
        // Choosing No closes the dialog and leaves the error line hidden.
        assertFalse(form.findViewById(R.id.tv_id_error).isShown());
    }

    @Test
    public void repeatedMobileNumberOrPaymentReferenceIsRefused() throws Exception {
        pickPicture("player.png", "image/png", 1000);
        fillValidForm("9876543210");
        registerAndConfirm();
        assertEquals("Registration Successful.", error());

        pickPicture("player.png", "image/png", 1000);
        fillValidForm("9876543210");
        set(R.id.et_id_payment_ref_no, "7876543210");
        registerAndConfirm();
        // The mobile number repeats the stored player's number, with a new payment reference, and
        // the server refuses the number.
        assertEquals("Phone Number Already Exist", error());

        fillValidForm("9123456789");
        registerAndConfirm();
        // The payment reference now repeats the first player's. The picture is still taken because
        // a refused registration did not clear the form.
        assertEquals("Payment Ref Id Already Exist", error());
    }

    @Test
    public void noReplyAndNoNetworkAreReported() throws Exception {
        pickPicture("player.png", "image/png", 1000);
        fillValidForm("9876543210");
        // Nothing listens on port 1, so the upload fails and the form reports the image.
        System.setProperty("nplauction.server", "http://127.0.0.1:1");
        registerAndConfirm();
        assertEquals("Sorry! Low Internet Speed! Could not upload the image.", error());

        // With no active network, the error line and a toast report it.
        shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        registerAndConfirm();
        assertEquals("No Internet Connection. Please Try Again Later!", error());
        assertEquals("Please Check your Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyPngOrJpgUpToSixMebibytesIsTaken() {
        pickPicture("player.gif", "image/gif", 1000);
        assertEquals("Please Select png or jpg image", ShadowToast.getTextOfLatestToast());
        // 6291457 is one byte over 6 × 1024 × 1024 = 6291456, the largest size taken, as the next
        // pick shows.
        pickPicture("player.jpg", "image/jpeg", 6291457);
        assertEquals("Image size should be less than 6 Mb", ShadowToast.getTextOfLatestToast());
        // Refused picks leave the default picture in place.
        assertEquals(R.drawable.default_profile, shadowOf(picture().getDrawable()).getCreatedFromResId());
        pickPicture("player.jpg", "image/jpeg", 6291456);
        assertNotEquals(R.drawable.default_profile, shadowOf(picture().getDrawable()).getCreatedFromResId());
        pickPicture("player.gif", "image/gif", 1000);
        fillValidForm("9876543210");
        // Register is refused with the size message after a gif pick that follows a taken jpg.
        registerSays("Image Size should be less than 6MB");

        picture().performClick();
        ShadowActivity.IntentForResult pick = shadowOf((Activity) main).getNextStartedActivityForResult();
        // A cancelled pick returns RESULT_CANCELED with no data, and the form shows "Cancelled".
        shadowOf(form).callOnActivityResult(pick.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payTmLinkOpensThePaymentPage() {
        form.findViewById(R.id.tv_iv_paytm_link).performClick();
        // The tab's activity starts the view through MainActivity, so Robolectric records the
        // intent there.
        Intent view = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(form.getString(R.string.paytmlink), view.getDataString());
    }

    private void pickPicture(String name, String mimeType, long size) {
        // The order must match the columns in Gallery.query: name, file path, type, size in bytes.
        Gallery.row = new Object[]{name, TestHost.PICTURE, mimeType, size};
        picture().performClick();
        ShadowActivity.IntentForResult pick = shadowOf((Activity) main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // As ActivityGroup hands a child's result on to it.
        shadowOf(form).callOnActivityResult(pick.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images/1")));
    }

    /**
     * Fills every field with values the checks accept. The mobile number is a parameter because
     * the server refuses a repeated one.
     */
    private void fillValidForm(String mobileNo) {
        set(R.id.et_id_first_name, "Ravi");
        set(R.id.et_id_middle_name, "Kumar");
        set(R.id.et_id_last_name, "Patil");
        pickDate(2000);
        ((Spinner) form.findViewById(R.id.spinner_id_vaas_name)).setSelection(1);
        set(R.id.et_id_mobile_no, mobileNo);
        set(R.id.et_id_email_id, "ravi@example.com");
        set(R.id.et_id_payment_ref_no, "8876543210");
        ((Spinner) form.findViewById(R.id.spinner_id_tshirt_size)).setSelection(2);
        set(R.id.et_id_waist_size, "32");
    }

    /**
     * Sets the date of birth to 5 March of the given year through the picker.
     */
    private void pickDate(int year) {
        // The date field opens its picker on a touch down, not on a click.
        form.findViewById(R.id.et_id_age).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, 2, 5);
        clickDialog(YES);
    }

    /**
     * Idling the main looper runs what the click posted, so dialogs and toasts are up before the
     * asserts.
     */
    private void register() {
        form.findViewById(R.id.btn_id_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A failing check must show the same text on the error line and in a toast.
     */
    private void registerSays(String message) {
        register();
        assertEquals(message, error());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Confirms with Yes and waits until the request's progress dialog closes.
     */
    private void registerAndConfirm() throws InterruptedException {
        register();
        clickDialog(YES);
        TestHost.awaitReply();
    }

    /**
     * The newest dialog gets the click, so a dialog opened later would take it instead.
     */
    private void clickDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImageView picture() {
        return form.findViewById(R.id.profile_image);
    }

    private void set(int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private String error() {
        return text(R.id.tv_id_error);
    }

    /** The gallery's content provider: one picture, with the columns the form reads. */
    public static class Gallery extends ContentProvider {

        /**
         * pickPicture sets row before each pick. It is static because Robolectric builds the
         * provider and the test holds no reference to it.
         */
        static Object[] row;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE});
            // Each query returns this one row, whatever URI or selection it gets.
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every URI opens the same png, read only.
            return ParcelFileDescriptor.open(new File(TestHost.PICTURE), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given, and the write methods below change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
