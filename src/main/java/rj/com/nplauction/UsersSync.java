package rj.com.nplauction;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UsersSync extends AsyncTask<String,Void,String>{

    private Context mContext;
    private ProgressDialog pg;
    ApiHitCallBack mCallback;
    // The backend's address; the system property "nplauction.server" points it at another host.
    private final String server = System.getProperty("nplauction.server", "http://api-host.example");


    public UsersSync(Context context)
    {
        mContext=context;
        mCallback = (ApiHitCallBack) context;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pg = new ProgressDialog(mContext);
        pg.setMessage("Registration in process.. Please wait!");
        pg.setCancelable(false);
        pg.show();

    }
    @Override
    protected String doInBackground(String... strings) {
        try{
            if(strings[0]!=null) //requested for uploading registration details
            {

                // Convert URL to a JAVA URL object
                URL url = new URL(server + "/app/nplauction/userAuctionRegistration.php");

                String boundary = "V2ymHFg03ehbqgZCaKO6jy";
                String fixedHeader = "multipart/form-data; boundary=";
                String contentType = fixedHeader + boundary;


                File file = new File(strings[0]);
                MediaType MEDIA_TYPE_PNG_TYPE = MediaType.parse("image/png");
                RequestBody postBodyImage = RequestBody.create(MEDIA_TYPE_PNG_TYPE, file);
                Log.d("media type",postBodyImage.toString());
                MultipartBody postBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("imagedata", strings[1],
                                postBodyImage)
                        .addFormDataPart("userObject",strings[2])
                        .build();

                // Create Request instance from OKHttp library
                Request request = new Request.Builder()
                        .url(url)
                        .header("Content-Type", contentType)
                        .post(postBody)
                        .build();

                // Create an instance of OkHttp client
                OkHttpClient.Builder httpclient = new OkHttpClient.Builder();
                httpclient.readTimeout(20000, TimeUnit.MILLISECONDS);
                httpclient.writeTimeout(20000, TimeUnit.MILLISECONDS);
                // Create Call object from OkHttp library
                Call call = httpclient.build().newCall(request);

                // Use the call object to execute your network request and save its response
                Response response = call.execute();
                Log.d("response",response.toString());

                // Return our response as a String
                return response.body().string();
            }
            else //request for all registered players
            {
                // Convert URL to a JAVA URL object
                URL url = new URL(server + "/app/nplauction/getAllRegisteredPlayersDetails.php");

                // Create Request instance from OKHttp library
                Request request = new Request.Builder()
                        .url(url)
                        .header("Content-Type", "application/json")
                        .build();

                // Create an instance of OkHttp client
                OkHttpClient.Builder httpclient = new OkHttpClient.Builder();
                httpclient.readTimeout(10000, TimeUnit.MILLISECONDS);
                httpclient.writeTimeout(10000, TimeUnit.MILLISECONDS);
                // Create Call object from OkHttp library
                Call call = httpclient.build().newCall(request);

                // Use the call object to execute your network request and save its response
                Response response = call.execute();
                Log.d("response",response.toString());
                // Return our response as a String
                return response.body().string();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    @Override
    protected void onPostExecute(String list) {
        super.onPostExecute(list);
        try
        {
            pg.dismiss();
            mCallback.apiHitCallBackMethod(list);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
