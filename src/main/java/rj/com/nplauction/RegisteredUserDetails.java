/*
 * Fetches the list of registered players from the backend and shows it, with a total count, in a
 * pull-to-refresh list. Each load first checks connectivity, then starts a UsersSync task with a
 * null argument. That task shows a progress dialog, performs a GET, and hands the response body,
 * or null on failure, back to apiHitCallBackMethod. The callback parses the JSON into AuctionModel
 * rows and rebuilds the adapter. Swiping down repeats the same path.
 */
package rj.com.nplauction;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing ApiHitCallBack is required because UsersSync casts the Context it is given to this
 * interface and calls it from onPostExecute.
 */
public class RegisteredUserDetails extends AppCompatActivity implements ApiHitCallBack
{
    /**
     * Replaced with a new list on each successful response; stays null until the first one
     * arrives.
     */
    private ArrayList<AuctionModel> userList;
    private TextView tvTotalRegText,tvTotalCount,tvPullDown;
    private RecyclerView recyclerView;
    private CustomAdaptor recyclerAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_of_players);
        initialize();

        getUserDetails();
    }

    private void getUserDetails()
    {
        if(checkConnectivity())
        {
            tvTotalCount.setVisibility(View.VISIBLE);
            // A null first argument selects the UsersSync branch that requests all registered
            // players rather than uploading a registration.
            new UsersSync(this).execute((String) null);
        }
        else
        {
            tvTotalRegText.setText("No Internet Connection. Please Try Again Later!");
            tvTotalCount.setVisibility(View.GONE);
        }
    }

    private void initialize(){
        recyclerView = findViewById(R.id.lv_id_user_details);
        tvTotalRegText = findViewById(R.id.tv_id_total_reg_text);
        tvTotalCount = findViewById(R.id.tv_id_total_count);
        tvPullDown = findViewById(R.id.tv_pull_down);

        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getUserDetails();
                        // The swipe spinner is cleared straight away; the task's progress dialog
                        // shows loading while the request runs.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
    }

    @Override
    public void apiHitCallBackMethod(String s) {
        try {
            // A null string means the request threw inside UsersSync.doInBackground.
            if(s!=null) {
                JSONObject jsonObject = new JSONObject(s);

                // optString returns an empty string when "total" is absent, so a missing count
                // leaves the field blank rather than failing.
                tvTotalCount.setText(jsonObject.optString("total"));

                userList = new ArrayList<>();
                recyclerView.setVisibility(View.VISIBLE);
                // Unlike the optString reads, getJSONArray throws when "registered_payers" is
                // missing, which sends control to the catch block.
                JSONArray jsonArray = jsonObject.getJSONArray("registered_payers");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);

                    String id = json.optString("id");
                    String firstname = json.optString("firstName");
                    String middlename = json.optString("middleName");
                    String lastname = json.optString("lastName");
                    String vaasname = json.optString("vaasName");
                    String image = json.optString("profileImageUrl");
                    String soldPrice = json.optString("soldPrice");
                    String confirmation = json.optString("confirmationMsg");
                    String extra = json.optString("anyMessage");
                    String accRjt = json.optString("acceptOrReject");

                    // Constructor positions that this response does not supply are passed as null.
                    userList.add(new AuctionModel(id, firstname, middlename, lastname, vaasname, null, null, null, null, image, null, soldPrice, null, confirmation, extra,accRjt));
                }
                tvTotalRegText.setText(R.string.total_registrations);
                tvTotalCount.setVisibility(View.VISIBLE);
            }
            else
            {
                tvTotalRegText.setText("Sorry! Please Try Again Later!");
                tvTotalCount.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
            // The adapter and layout manager are rebuilt on every callback, so a refresh replaces
            // the shown rows instead of appending to them.
            recyclerAdapter = new CustomAdaptor(userList,RegisteredUserDetails.this);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                    DividerItemDecoration.VERTICAL);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Each refresh reaches this point again, so without the count check another divider
            // would be stacked on every reload.
            if (recyclerView.getItemDecorationCount() == 0)
                recyclerView.addItemDecoration(dividerItemDecoration);
            recyclerView.setAdapter(recyclerAdapter);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            tvTotalRegText.setText("Sorry! Please Try Again Later!");
            tvTotalCount.setVisibility(View.GONE);
        }
    }

    //Checking network connectivity
    private Boolean checkConnectivity() {
        try {
            // The pull-down hint is hidden first and made visible again only when no network is
            // found.
            tvPullDown.setVisibility(View.GONE);
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();

            // All three checks must pass. For example, a null NetworkInfo with no active network
            // skips this return and shows the toast.
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                return true;
            }
            Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
            tvPullDown.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both when offline and when any exception is thrown while querying connectivity.
        return false;
    }
}
