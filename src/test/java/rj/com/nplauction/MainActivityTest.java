/*
 * Checks MainActivity's start under Robolectric: two tabs, registration first and players second,
 * and a request for the read-storage permission with request code 0. The second test feeds denials
 * back through onRequestPermissionsResult and switches Robolectric's rationale flag. With the flag
 * on, a denial opens a dialog whose positive button asks again. With the flag off, a denial is
 * taken as "don't ask again" and opens no dialog.
 */
package rj.com.nplauction;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The start, its two tabs and the storage permission. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * STORAGE and DENIED are read index for index as one denied permission.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    @Test
    public void startShowsRegistrationFirstAndPlayersSecondAndAsksForStorage() {
        MainActivity main = TestHost.launch();
        TabHost tabHost = main.getTabHost();

        assertEquals(2, tabHost.getTabWidget().getTabCount());
        assertEquals(0, tabHost.getCurrentTab());
        assertTrue(main.getCurrentActivity() instanceof PlayerRegistrationForm);
        // isShown is true only when the button and every parent are visible, so the first tab's
        // content is really on screen.
        assertTrue(tabHost.getCurrentView().findViewById(R.id.btn_id_register).isShown());
        tabHost.setCurrentTab(1);
        assertTrue(main.getCurrentActivity() instanceof RegisteredUserDetails);
        assertTrue(tabHost.getCurrentView().findViewById(R.id.lv_id_user_details) != null);

        ShadowActivity.PermissionsRequest request = shadowOf((Activity) main).getLastRequestedPermission();
        assertEquals(READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The later calls to onRequestPermissionsResult pass this same code 0.
        assertEquals(0, request.requestCode);
    }

    @Test
    public void plainDenialShowsTheRationaleAndDontAskAgainShowsNothing() {
        MainActivity main = TestHost.launch();
        ShadowActivity.PermissionsRequest first = shadowOf((Activity) main).getLastRequestedPermission();

        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        main.onRequestPermissionsResult(0, STORAGE, DENIED);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        // A plain denial with the rationale flag on must open a dialog at once.
        assertTrue(rationale.isShowing());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A different last request means the positive button asked for the permission again.
        assertNotSame(first, shadowOf((Activity) main).getLastRequestedPermission());

        main.onRequestPermissionsResult(0, STORAGE, DENIED);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each denial with the rationale flag on opens a new dialog, not the earlier one.
        assertNotSame(rationale, again);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!again.isShowing());

        // With the flag off, the denial counts as "don't ask again". The latest dialog is still
        // the dismissed one, so no dialog was opened.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, false);
        main.onRequestPermissionsResult(0, STORAGE, DENIED);
        assertSame(again, ShadowDialog.getLatestDialog());
    }
}
