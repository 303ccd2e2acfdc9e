package rj.com.nplauction;

import android.Manifest;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.TabHost;

/**
 * Hosts two tabs, each running a whole activity. TabActivity is deprecated, hence the suppression.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Check Permission for API Level 23 and above.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            checkPer();
        }
       //Add Tab components.
        final TabHost tabHost = getTabHost();
        // Tab tags identify tabs inside the TabHost; the indicator strings are what the user sees.
        TabHost.TabSpec registrationSpec = tabHost.newTabSpec("registration");
        registrationSpec.setIndicator("Registration");
        Intent registrationIntent = new Intent(this, PlayerRegistrationForm.class);
        registrationSpec.setContent(registrationIntent);

        TabHost.TabSpec usersSpec = tabHost.newTabSpec("players");
        usersSpec.setIndicator("Players");
        Intent userDataIntent = new Intent(this, RegisteredUserDetails.class);
        usersSpec.setContent(userDataIntent);

        // Tabs appear in the order added, so Registration is first and opens by default.
        tabHost.addTab(registrationSpec); // adding registration tab...
        tabHost.addTab(usersSpec);//adding users tab...
    }

    /**
     * @method checkPer to manually ask for the read external storage permission from the android device.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPer() {

        if(ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

            shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);

            // Request code 0 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    /**
     * @method onRequestPermissionsResult to get the result of whether user granted the permission or not.
     * @param requestCode the code the permission was requested with.
     * @param permissions the requested permissions.
     * @param grantResults is to get the result whether user gave the permission or not.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 0 is handled. A grant needs no further action.
        if (requestCode == 0) {

            if((grantResults.length > 0) && (grantResults[0]==PackageManager.PERMISSION_GRANTED)){

            }else {

                // This returns true after a plain denial and false once the user picked "don't ask
                // again". In that case no dialog is shown.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    showMessageOKCancel("You need to allow access to external storage in order to upload the image.",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//check if android version is above or equal 23

                                        // This uses the same code 0, so the answer returns here,
                                        // and the dialog reappears while the user keeps denying.
                                        requestPermissions(new String[]
                                                {Manifest.permission.READ_EXTERNAL_STORAGE},0);
                                    }
                                }
                            });
                    return;
                }
            }
        }
    }

    /**
     * @method showMessageOKCancel to display a dialog box with ok and cancel buttons.
     * @param message to display in the dialog box while showing.
     * @param okListener to handle click event on ok button.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {

        // Cancel has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
}
