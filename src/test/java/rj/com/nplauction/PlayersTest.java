/*
 * Exercises the players list on the second tab against a backend process seeded from
 * stubs/players.json. Each test starts that process and launches MainActivity, and stops the
 * process afterwards. Tests open the tab, wait until the fetch's progress dialog closes, and then
 * read header texts, rows, colours and pictures. Other tests cut the network, or point the app at
 * a port with no server, and check the messages shown instead.
 */
package rj.com.nplauction;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The players list on MainActivity's second tab, and a picture full screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    /**
     * players is set by openPlayers, so it is valid only after that has run.
     */
    private MainActivity main;
    private RegisteredUserDetails players;

    @Before
    public void start() throws Exception {
        TestHost.startBackend("stubs/players.json");
        main = TestHost.launch();
    }

    @After
    public void stop() throws Exception {
        TestHost.stopBackend();
    }

    @Test
    public void listShowsEachPlayerWithTheAuctionResults() throws Exception {
        openPlayers();
        assertEquals("Total Registrations:", text(R.id.tv_id_total_reg_text));
        assertEquals("3", text(R.id.tv_id_total_count));

        // With the seed's order, row 0 is the sold player: name parts, vaas, confirmation,
        // message, then the sold label and price.
        View sold = row(0);
        assertEquals(asList("Ravi", "Kumar", "Patil", "Vaas A", "Sold to Team Tigers",
                "Report at the ground by 8 am", "Sold for: ", "15000"), TestHost.texts(sold));
        int green = players.getResources().getColor(R.color.colorGreen);
        assertEquals(green, ((TextView) sold.findViewById(R.id.tv_id_confirmation_message)).getCurrentTextColor());
        View pending = row(1);
        assertEquals(asList("Amit", "Suresh", "Jadhav", "Vaas B", "Registration pending"), TestHost.texts(pending));
        // A pending player's confirmation is not drawn green.
        assertNotEquals(green, ((TextView) pending.findViewById(R.id.tv_id_confirmation_message)).getCurrentTextColor());
        // The third player has no messages and no price, and texts skips hidden and empty views,
        // so only the names and vaas remain.
        assertEquals(asList("Sunil", "Ramesh", "More", "Vaas C"), TestHost.texts(row(2)));
        // Binding row 0's views to player 1 must take the green back off, so the adapter has to
        // set the colour on each bind.
        rebind(sold, 1);
        assertNotEquals(green, ((TextView) sold.findViewById(R.id.tv_id_confirmation_message)).getCurrentTextColor());
    }

    @Test
    public void pullingDownFetchesAgainAndAPictureOpensFullScreen() throws Exception {
        openPlayers();
        PlayerRegistrationForm form = (PlayerRegistrationForm) main.getLocalActivityManager().getActivity("registration");
        // Registers a fourth player through the form's upload task while the list shows three.
        // Only a refresh can then show the new player.
        new UsersSync(form).execute(TestHost.PICTURE,
                "new.png", "{\"firstName\":\"Kiran\",\"middleName\":\"Anil\",\"lastName\":\"Shinde\",\"vaasName\":\"Vaas B\","
                        + "\"mobileNo\":\"9988776655\",\"paymentRefNo\":\"9988776655\"}");
        TestHost.awaitReply();

        View list = players.findViewById(R.id.swipeToRefresh);
        long now = SystemClock.uptimeMillis();
        // The drag runs from y 10 to 600 in 30-pixel steps, each 30 ms after the last, ending with
        // the finger up at 700 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // Robolectric runs the spinner's animation to its end without telling the view, as the
        // frame after the end does on Android; the refresh starts there.
        View spinner = ((ViewGroup) list).getChildAt(1);
        TestHost.waitFor(() -> spinner.getAnimation() == null);
        ReflectionHelpers.callInstanceMethod(spinner, "onAnimationEnd");
        // A count of 4 proves the list was fetched again.
        TestHost.waitFor(() -> text(R.id.tv_id_total_count).equals("4"));
        View added = row(3);
        assertEquals(asList("Kiran", "Anil", "Shinde", "Vaas B"), TestHost.texts(added));
        ImageView picture = added.findViewById(R.id.iv_id_user_image);
        // The wait ends when Glide has replaced the placeholder with the loaded picture.
        TestHost.waitFor(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.default_profile);

        picture.performClick();
        TestHost.waitFor(() -> players.getSupportFragmentManager().findFragmentByTag("fullscreen") != null);
        DialogFragment fullscreen = (DialogFragment) players.getSupportFragmentManager().findFragmentByTag("fullscreen");
        // The address joins the server's base with the new player's id 4 and the uploaded file
        // name. The port changes each run.
        assertTrue(fullscreen.getArguments().getString("url").matches("http://127.0.0.1:\\d+/app/nplauction/images/4/new.png"));
        assertTrue(fullscreen.getDialog().isShowing());
        ImageView full = (ImageView) fullscreen.getView();
        // Robolectric reports -1 for a drawable not built from a resource, so the downloaded
        // picture is showing.
        TestHost.waitFor(() -> full.getDrawable() != null && shadowOf(full.getDrawable()).getCreatedFromResId() == -1);
        // Rebinding the row to player 0 must put the placeholder back, so the reused row does not
        // keep player 4's picture.
        rebind(added, 0);
        assertEquals(R.drawable.default_profile, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noNetworkIsReported() throws Exception {
        // With no active network, the tab reports the loss in the header and a toast, shows the
        // pull-down hint and hides the count.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        openPlayers();
        assertEquals("No Internet Connection. Please Try Again Later!", text(R.id.tv_id_total_reg_text));
        assertEquals("Please Check your Internet Connection", ShadowToast.getTextOfLatestToast());
        assertTrue(players.findViewById(R.id.tv_pull_down).isShown());
        assertFalse(players.findViewById(R.id.tv_id_total_count).isShown());
    }

    @Test
    public void noReplyIsReported() throws Exception {
        // Nothing listens on port 1, so the request fails. The next test's startBackend sets the
        // property again.
        System.setProperty("nplauction.server", "http://127.0.0.1:1");
        openPlayers();
        assertEquals("Sorry! Please Try Again Later!", text(R.id.tv_id_total_reg_text));
        assertFalse(players.findViewById(R.id.tv_id_total_count).isShown());
        assertFalse(players.findViewById(R.id.lv_id_user_details).isShown());
    }

    /**
     * The tab's activity is taken only after the fetch's progress dialog has closed.
     */
    private void openPlayers() throws InterruptedException {
        main.getTabHost().setCurrentTab(1);
        TestHost.awaitReply();
        players = (RegisteredUserDetails) main.getCurrentActivity();
    }

    /**
     * A child index equals the list position only while no row has scrolled off the top.
     */
    private View row(int position) {
        return ((RecyclerView) players.findViewById(R.id.lv_id_user_details)).getChildAt(position);
    }

    /** As the list does when it gives a row's views to another player. */
    private void rebind(View row, int position) {
        RecyclerView list = players.findViewById(R.id.lv_id_user_details);
        // bindViewHolder fills the holder's views with the player at that position.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), position);
    }

    private String text(int id) {
        return ((TextView) players.findViewById(id)).getText().toString();
    }
}
