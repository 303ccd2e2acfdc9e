/*
 * Collects one player's registration: three names, date of birth, vaas, mobile number, email,
 * payment reference number, T-shirt and waist sizes, and a picture. Picking a picture runs
 * onActivityResult and getFilePathFromContentResolver, which fill path, imageName, imageExt,
 * imageSize and isImageSizeValid; the date dialog fills strDob and age. Pressing register copies
 * the inputs into the str fields, and validateInput checks them in a fixed order, stopping at the
 * first failure. Only on success does confirmation_dialog build a JSON object and start UsersSync
 * with the image path, image name and JSON. apiHitCallBackMethod turns a response string into a
 * message in tvError and, on success, resetEveryThing clears the form for the next player.
 */
package rj.com.nplauction;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class PlayerRegistrationForm is to show player registration form.
 */
@SuppressWarnings("deprecation")
public class PlayerRegistrationForm extends AppCompatActivity implements View.OnClickListener, ApiHitCallBack, View.OnTouchListener{

    private Button btnDob, btnRegister;
    private TextView dateView, tvError, tvPaytmLink;
    /**
     * Shows the chosen picture and, when tapped, starts the image pick.
     */
    private CircleImageView ciPlayerPic;
    private DatePicker datePicker;

    // Spinner element
    private Spinner spinnerVaas, spinnerTshirt;

    //EditText Elements.
    private EditText etFirstName ,etMiddleName, etLastName, etMobileNo, etEmailId, etDob, etAge,
            etWaistSize, etPaymentRefNo, etNeftDetails;
    //String
    private String strFirstName, strMiddleName, strLastName, strMobileNo, strEmailId, strVaasName, strTshirtSize, strWaistSize, strPaymentRefNo, strAge, strDob;
    /**
     * Letters and spaces only, so a name with a digit or hyphen fails; used for the first, middle
     * and last names.
     */
    private String NamePattern = "^[A-Z a-z ]+$";
    private String CompanyPattern = "^[A-Z a-z@!&$._\\- ]+$";
    /**
     * Ten digits whose first is 7, 8 or 9; used for both the mobile number and the payment
     * reference number.
     */
    private String MobilePattern = "^[789][0-9]{9}$";
    private String AddressPattern = "^[A-Za-z0-9@,._\\- ]+$";
    private String DescriptionPattern = "^[A-Za-z0-9@:();,._'\\- \\s+]+$";
    /**
     * Exactly two digits, used for the waist size: "32" passes, while "7" and "100" fail.
     */
    private String NoPattern = "^[0-9]{2}$";
    /**
     * Needs a local part, an at sign, a domain and a final label of 2 to 6 letters.
     */
    private String MailPattern = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}$";
    /**
     * Request code for the image pick; onActivityResult acts only on results that carry it.
     */
    private final int ACTIVITY_IMAGE = 1;
    /**
     * Filled from the picked image's media row; path stays empty until a pick is read, and
     * validateInput treats that empty value as no picture.
     */
    private String imageName, imageExt, path = "", imageSize;

    /**
     * Captured once at setup; it gives the date dialog its starting day and the current year for
     * the age sum.
     */
    private Calendar calendar;
    /**
     * age stays 0 until a date is chosen, which fails the 15 to 45 check in validateInput.
     */
    private int year, month, day, age;
    /**
     * Set true only after a picked png or jpeg of at most 6291456 bytes; cleared at the start of
     * each pick result.
     */
    boolean isImageSizeValid = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_registration_form_for_auction);


        // Views must be found before listeners are attached to them, so initialize runs before
        // setListerners.
        initialize();
        setListerners();
    }

    /**
     * @method initialize to initialize the view components.
     */
    private void initialize() {

        etFirstName = findViewById(R.id.et_id_first_name);
        etMiddleName = findViewById(R.id.et_id_middle_name);
        etLastName = findViewById(R.id.et_id_last_name);
        etMobileNo = findViewById(R.id.et_id_mobile_no);
        etEmailId = findViewById(R.id.et_id_email_id);
        spinnerVaas = findViewById(R.id.spinner_id_vaas_name);
        spinnerTshirt = findViewById(R.id.spinner_id_tshirt_size);
        etWaistSize = findViewById(R.id.et_id_waist_size);
        etPaymentRefNo = findViewById(R.id.et_id_payment_ref_no);
        etAge = findViewById(R.id.et_id_age);
        tvError = findViewById(R.id.tv_id_error);
        tvPaytmLink = findViewById(R.id.tv_iv_paytm_link);
        ciPlayerPic = findViewById(R.id.profile_image);
        btnRegister = findViewById(R.id.btn_id_register);

        // year, month and day hold today's date, which the date dialog opens on; month is
        // zero-based, as Calendar returns it.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * @method setListeners to set the listeners to  handle the click events of the particular
     * declared variables.
     */
    private void setListerners() {

        btnRegister.setOnClickListener(this);
        ciPlayerPic.setOnClickListener(this);
        tvPaytmLink.setOnClickListener(this);
        // A touch on the age field opens the date dialog instead of plain typing.
        etAge.setOnTouchListener(this);

        //Last Name is entered, then onClick, show the DatePicker for DOB.
        etLastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Pressing Next on the last-name keyboard opens the date dialog with id 999.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    showDialog(999);
                }

                // Returning false leaves the action unconsumed, so the keyboard's normal Next
                // handling still runs.
                return false;
            }
        });
    }

    final private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker,
                              int selectedYear, int selectedMonth, int selectedDay) {
            // DatePicker months run 0 to 11, so one is added: March arrives as 2 and is passed on
            // as 3.
            showDate(selectedYear, selectedMonth+1, selectedDay);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // 999 is the id that both listeners pass to showDialog; any other id gets no dialog.
        if (id == 999) {
            return new DatePickerDialog(this,
                    android.R.style.Theme_Holo_Dialog, myDateListener, year, month, day);
        }
        return null;
    }
    private void showDate(int year, int month, int day) {

        // Age comes from the birth year alone, against the current year; month and day are ignored.
        age = calendar.get(Calendar.YEAR) - year;
        // Built as day/month/year without zero padding, e.g. day 5 of month 3 gives "5/3/"
        // followed by the year.
        strDob = day+"/"+month+"/"+year;
        etAge.setText(strDob);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {

        // Clicks are told apart by view id.
        switch (v.getId()){

            case R.id.profile_image:

                Intent intent=new Intent();
                // The pick asks for png; the result returns to onActivityResult under
                // ACTIVITY_IMAGE.
                intent.setType("image/png");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(intent, ACTIVITY_IMAGE);

                break;
            case R.id.tv_iv_paytm_link:

                // Opens the address in the paytmlink string resource with whichever app handles
                // ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.paytmlink))));
                break;

            case R.id.btn_id_register:

                // Text is trimmed so surrounding spaces neither fail the patterns nor get sent;
                // the spinners give their chosen entry's text.
                strFirstName = etFirstName.getText().toString().trim();
                strMiddleName = etMiddleName.getText().toString().trim();
                strLastName = etLastName.getText().toString().trim();
                strMobileNo = etMobileNo.getText().toString().trim();
                strEmailId = etEmailId.getText().toString().trim();
                strVaasName = spinnerVaas.getSelectedItem().toString();
                strTshirtSize = spinnerTshirt.getSelectedItem().toString();
                strWaistSize = etWaistSize.getText().toString().trim();
                strPaymentRefNo = etPaymentRefNo.getText().toString().trim();

                validateInput();
                break;
        }
    }

    /**
     * @method validateInput method to validate all the input fields.
     * If the user input fails, then respective error message will be displayed in toast and tvError.
     */
    private void validateInput() {

        // Age passes from 15 to 45 inclusive, e.g. 15 and 45 pass while 14 and 46 fail; the result
        // is reported only at its place in the chain below.
        boolean isDoB = true;

        if (age < 15 || age > 45)
            isDoB = false;


        // Checks run in a fixed order, and only the first failure is shown, both as a toast and in
        // tvError; the picture comes first, so an empty path hides every other error.
        if (path.isEmpty()){

            Toast.makeText(getApplicationContext(), "Please select the image", Toast.LENGTH_SHORT).show();
            tvError.setText("Please select the image");
            tvError.setVisibility(View.VISIBLE);
        }
        else if (!isImageSizeValid){

            // Reached when a picture was picked but not accepted by onActivityResult.
            Toast.makeText(getApplicationContext(), "Image Size should be less than 6MB", Toast.LENGTH_SHORT).show();
            tvError.setText("Image Size should be less than 6MB");
            tvError.setVisibility(View.VISIBLE);
        }
        else if (strFirstName.isEmpty() || !strFirstName.matches(NamePattern)){

            Toast.makeText(getApplicationContext(), "Please Enter a Valid Name", Toast.LENGTH_SHORT).show();
            tvError.setText("Please Enter a Valid Name");
            tvError.setVisibility(View.VISIBLE);

        }

        else if (strMiddleName.isEmpty() || !strMiddleName.matches(NamePattern)){

            // The middle name is required, just like the other two.
            Toast.makeText(getApplicationContext(), "Please Enter a Valid Middle Name", Toast.LENGTH_SHORT).show();
            tvError.setText("Please Enter a Valid Middle Name");
            tvError.setVisibility(View.VISIBLE);
        }

        else if (strLastName.isEmpty() || !strLastName.matches(NamePattern)){

            Toast.makeText(getApplicationContext(), "Please Enter a Valid Last Name", Toast.LENGTH_SHORT).show();
            tvError.setText("Please Enter a Valid Last Name");
            tvError.setVisibility(View.VISIBLE);
        }

        else if (!isDoB){

            Toast.makeText(getApplicationContext(), "Age Group is 15-45", Toast.LENGTH_SHORT).show();
            tvError.setText("Age Group is 15-45");
            tvError.setVisibility(View.VISIBLE);
        }

        else if (spinnerVaas.getSelectedItemPosition() == 0){

            // Position 0 of the vaas spinner counts as no choice.
            Toast.makeText(getApplicationContext(), "Please Select Your Waas", Toast.LENGTH_SHORT).show();
            tvError.setText("Please Select Your Waas");
            tvError.setVisibility(View.VISIBLE);
        }


        else if (strMobileNo.isEmpty() || !strMobileNo.matches(MobilePattern)){

            Toast.makeText(getApplicationContext(), "Please Enter a Valid Mobile No.", Toast.LENGTH_SHORT).show();
            tvError.setText("Please Enter a Valid Mobile No.");
            tvError.setVisibility(View.VISIBLE);
        }

        else if (strEmailId.isEmpty() || !strEmailId.matches(MailPattern)){

            Toast.makeText(getApplicationContext(), "Please Enter a Valid Email Id", Toast.LENGTH_SHORT).show();
            tvError.setText("Please Enter a Valid Email Id");
            tvError.setVisibility(View.VISIBLE);
        }


        else if (strPaymentRefNo.isEmpty() || !strPaymentRefNo.matches(MobilePattern)){

            // The payment reference must pass the same ten-digit check as the mobile number.
            Toast.makeText(getApplicationContext(), "Please enter valid PayTm Mobile No", Toast.LENGTH_SHORT).show();
            tvError.setText("Please enter valid PayTm Mobile No");
            tvError.setVisibility(View.VISIBLE);
        }

        else if (spinnerTshirt.getSelectedItemPosition() == 0){

            // Position 0 of the T-shirt spinner counts as no size chosen.
            Toast.makeText(getApplicationContext(), "Please Select TShirt Size", Toast.LENGTH_SHORT).show();
            tvError.setText("Please Select TShirt Size");
            tvError.setVisibility(View.VISIBLE);
        }

        else if (strWaistSize.isEmpty() || !strWaistSize.matches(NoPattern)){

            Toast.makeText(getApplicationContext(), "Please Enter WaistSize in Digits", Toast.LENGTH_SHORT).show();
            tvError.setText("Please Enter WaistSize in Digits");
            tvError.setVisibility(View.VISIBLE);
        }
        else {

            // All checks passed: the old error is hidden, and nothing is sent until the user
            // confirms.
            tvError.setVisibility(View.GONE);
            confirmation_dialog();
        }
    }

    /**
     * @method confirmation_dialog to show confirmation dialog with yes or no options.
     * If user responded with Yes, then the registration details and the image will be sent
     * to the server.
     * If user responded with No, then the dialog will be dismissed.
     */
    private void confirmation_dialog() {

        AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(PlayerRegistrationForm.this);
        confirmationDialog.setMessage(R.string.confirmRegistration);
        confirmationDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                // The JSON is built only after Yes, from the str fields captured at register time
                // plus strDob and age.
                JSONObject object = new JSONObject();

                try {

                    // age becomes its decimal text, e.g. 30 becomes "30".
                    strAge = String.valueOf(age);

                    // These keys name the request fields; apiHitCallBackMethod looks for
                    // "paymentRefNo" and "mobileNo" in the response text.
                    object.put("firstName", strFirstName);
                    object.put("middleName", strMiddleName);
                    object.put("lastName", strLastName);
                    object.put("mobileNo", strMobileNo);
                    object.put("emailId", strEmailId);
                    object.put("vaasName", strVaasName);
                    object.put("tShirtSize", strTshirtSize);
                    object.put("waistSize", strWaistSize);
                    object.put("paymentRefNo", strPaymentRefNo);
                    object.put("dob", strDob);
                    object.put("age", strAge);

                    System.out.println(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // With no network, checkConnectivity has already shown a toast; the form keeps its
                // values, so the user can press register again.
                if (checkConnectivity()){

                    // UsersSync gets this activity, which implements ApiHitCallBack, and three
                    // strings in order: the image file path, the image name and the JSON text.
                    new UsersSync(PlayerRegistrationForm.this).execute(path, imageName, object.toString());
                }
                else {

                    tvError.setText("No Internet Connection. Please Try Again Later!");
                    tvError.setVisibility(View.VISIBLE);
                }
            }
        });

        confirmationDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No only closes the dialog and leaves the form unchanged.
                dialog.cancel();
            }
        });

        confirmationDialog.create().show();
    }

    /**
     * @method onActivityResult to get the result of the responses received from the user.
     * It is overridden method that could get the result of the responses after calling the
     * particular requestCode, resultCode and data.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the image pick's result is handled; other request codes are ignored.
        if (requestCode == ACTIVITY_IMAGE) {

            if (resultCode== RESULT_OK) {

                // A null intent leaves every image field as it was.
                if (null != data){

                    try {

                        Uri uri = Uri.parse(data.getDataString());
                        // Fills path, imageName, imageExt and imageSize from the media row for
                        // this uri; they keep their earlier values if no row is found.
                        getFilePathFromContentResolver(getApplicationContext(), uri);
                        // Cleared before the checks, so a rejected picture cannot keep the
                        // approval of the last accepted one.
                        isImageSizeValid = false;

                        imageExt = imageExt.split("/")[1];             //split the mime type with "/" and only consider the subtype, e.g. jpeg

                        Log.d("getfilepath", path);
                        Log.d("imagename", imageName);
                        Log.d("imagename", imageExt);

                        // The subtype is compared ignoring case, so png, jpg and jpeg in any case
                        // pass.
                        if (imageExt.equalsIgnoreCase("png") || imageExt.equalsIgnoreCase("JPG") ||
                                imageExt.equalsIgnoreCase("JPEG")){

                            // imageSize is the byte count as text; 6291456 is 6 × 1024 × 1024, so
                            // a file of exactly that size passes and one byte more fails.
                            if (Integer.parseInt(imageSize)>6291456){

                                Toast.makeText(getApplicationContext(), "Image size should be less than 6 Mb", Toast.LENGTH_SHORT).show();
                            }
                            else {

                                isImageSizeValid = true;
                                // The picture is decoded for the preview only after it passes both
                                // checks.
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                                ciPlayerPic.setImageBitmap(bitmap);
                            }
                        }
                        else {

                            Toast.makeText(getApplicationContext(), "Please Select png or jpg image", Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        // Any failure, such as a size that is not a whole number, leaves
                        // isImageSizeValid false and is only printed.
                        e.printStackTrace();
                    }
                }

            }else if (resultCode== RESULT_CANCELED){

                Toast.makeText(getApplication(), "Cancelled", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * @method getFilePathFromContentResolver is to get the image path from the content resolver
     * @param context object in which the class files are inherited.
     * @param contentUri is to get the uri object.
     */
    private void getFilePathFromContentResolver(Context context, Uri contentUri) {

        try{

            // Asks the content resolver for the display name, file path, MIME type and size of the
            // picked item.
            Cursor cursor = context.getContentResolver().query(contentUri,
                    new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA,
                            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE}, null, null, null);

            // Only the first row is read; an empty result leaves all four fields as they were.
            if (cursor != null && cursor.moveToFirst()) {
                int pathIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                path = cursor.getString(pathIndex);          //To store only path like including directories

                int imageNameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                imageName = cursor.getString(imageNameIndex);

                int imageTypeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
                imageExt = cursor.getString(imageTypeIndex);

                int imageSizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                imageSize = cursor.getString(imageSizeIndex);
            }
            // The cursor is closed whether or not a row was read.
            if (cursor != null)
                cursor.close();
        }
        catch(IllegalStateException ise){ /* Do nothing */ }
    }

    /**
     * @method checkConnectivity to check whether the user had proper internet connection or not.
     * @return true when user has internet connectivity and false when there is no internet connectivity.
     */
    private Boolean checkConnectivity() {

        // Any exception here counts as no connection and returns false without a toast.
        try {

            //ConnectivityManager is to answers queries about the state of network connectivity.
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

            /**
             * Gets the active default network otherwise null returns.
             */
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            /*
            *   Returns true only if there is an active network that is connected and available.
            */
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {

                return true;
            }
            else {

                // This toast is the only feedback given here; the caller adds its own message in
                // tvError.
                Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * @method apiHitCallBackMethod is the api call back method to get the response from server.
     * @param response is the string format value coming from server.
     */
    @Override
    public void apiHitCallBackMethod(String response) {

        try{

            // tvError is made visible first, so the text of every branch shows.
            tvError.setVisibility(View.VISIBLE);

            if (response != null){

                // Plain substring checks run before any parsing and in this order, so a response
                // naming both paymentRefNo and mobileNo reports the payment reference.
                if (response.contains("paymentRefNo")){

                    tvError.setText("Payment Ref Id Already Exist");
                }
                else if (response.contains("neft")){

                    tvError.setText("UTR No. Already Exist");
                }
                else if (response.contains("mobileNo")){

                    tvError.setText("Phone Number Already Exist");
                }
                else {

                    // Other responses are parsed as a JSON object: "error_code" means failure and
                    // "resp" means success, tested in that order.
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.has("error_code")){

                        tvError.setText("Sorry! Please Try Again!");
                    }
                    else if (responseObject.has("resp")){

                        tvError.setText("Registration Successful.");
                        // Only a success clears the form.
                        resetEveryThing();

                    }
                    else {

                        tvError.setText("Sorry! Please Try Again Later!");
                    }

                }
            }
            else {

                // A null response is reported as a failed upload.
                tvError.setText("Sorry! Low Internet Speed! Could not upload the image.");
            }

        }
        catch (Exception e){

            // A body that does not parse as JSON is only printed, and tvError keeps its previous
            // text.
            e.printStackTrace();
        }
    }

    /**
     * @method resetEveryThing to reset all the layout views into default state.
     */
    private void resetEveryThing() {

        etFirstName.setText("");
        etMiddleName.setText("");
        etLastName.setText("");
        etMobileNo.setText("");
        etEmailId.setText("");
        // Position 0 puts both spinners back on the entry that validateInput treats as no choice.
        spinnerVaas.setSelection(0);
        spinnerTshirt.setSelection(0);
        etWaistSize.setText("");
        etPaymentRefNo.setText("");
        etAge.setText("");
        // The next player picks a picture and a date of birth again.
        path = "";
        // age 0 fails the 15 to 45 check until a new date is picked.
        age = 0;
        // isImageSizeValid is left as is, because the empty path is checked before it.
        ciPlayerPic.setImageResource(R.drawable.default_profile);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int id = v.getId();
        switch (id){

            case R.id.et_id_age:

                // Any touch event that reaches the age field calls showDialog(999), and the
                // activity builds that dialog through onCreateDialog.
                showDialog(999);
                break;
        }
        // Returning false lets the field go on handling the touch as usual.
        return false;
    }
}
