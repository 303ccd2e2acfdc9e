/*
 * Turns a list of AuctionModel entries into RecyclerView rows that show each player's names, vaas
 * name, optional messages, sold price and picture. onBindViewHolder first resets a recycled row.
 * It then shows only the parts whose values are present, treating null, empty or the text "null"
 * alike as absent. Pictures load through Glide with a default placeholder, and a tap on a row's
 * picture opens a Fullscreen dialog with that player's image url. The adapter keeps the list it is
 * given and reads it on every bind and click, so that list's size and contents decide what is
 * shown.
 */
package rj.com.nplauction;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class CustomAdaptor extends RecyclerView.Adapter<CustomAdaptor.MyViewHolder>{


    private ArrayList<AuctionModel> usersList;
    /**
     * Used for Glide, colours and the fragment manager; onClick casts it to FragmentActivity, so
     * it has to be one.
     */
    private Context context;
    public CustomAdaptor(ArrayList<AuctionModel> usersList, Context context) {
        this.usersList = usersList;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent only supplies the layout params, and RecyclerView adds
        // the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.each_player_detail_in_list_view, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        AuctionModel user = usersList.get(position);

        // Holders are recycled, so the sold row and both messages are hidden first, and the
        // confirmation text takes the plain text colour again. Without this, a row lacking them
        // would still show the previous row's values.
        holder.llSold.setVisibility(View.GONE);
        holder.confirmationMsg.setVisibility(View.GONE);
        holder.confirmationMsg.setTextColor(holder.anyMessage.getTextColors());
        holder.anyMessage.setVisibility(View.GONE);

        holder.firstName.setText(user.getFirstName());
        holder.middleName.setText(user.getMiddleName());
        holder.lastName.setText(user.getLastName());
        holder.vaasName.setText(user.getVaasName());
        // A message counts as present only when it is non-null, non-empty and not the word null in
        // any letter case.
        if (user.getConfirmationMessage()!=null && !user.getConfirmationMessage().isEmpty()
                && !user.getConfirmationMessage().equalsIgnoreCase("null")){

            holder.confirmationMsg.setText(user.getConfirmationMessage());
            holder.confirmationMsg.setVisibility(View.VISIBLE);
        }
        if (user.getAnyMessage()!=null && !user.getAnyMessage().isEmpty()
                && !user.getAnyMessage().equalsIgnoreCase("null")){

            holder.anyMessage.setText(user.getAnyMessage());
            holder.anyMessage.setVisibility(View.VISIBLE);

        }
        if (user.isAcceptedOrRejected()!=null) {

            // "1" or "true", in any case, turns the confirmation text green; any other value, or
            // null, keeps the colour reset above.
            if (user.isAcceptedOrRejected().equalsIgnoreCase("1")
                    || user.isAcceptedOrRejected().equalsIgnoreCase("true")) {

                holder.confirmationMsg.setTextColor(context.getResources().getColor(R.color.colorGreen));
            }

        }

        String soldPrice = user.getSoldPrice();
        // The sold row appears only for a price that passes the same presence test as the
        // messages, e.g. "null" leaves it hidden.
        if (soldPrice!=null && !soldPrice.isEmpty() && !soldPrice.equalsIgnoreCase("null")){

            holder.llSold.setVisibility(View.VISIBLE);
            holder.bidPrice.setText(soldPrice);

        }

        //Loading image from Glide library.
        if(user.getProfileImageUrl().length()!=0){

            // The placeholder shows until the picture arrives; Glide.with(context) ties the
            // request to that context's lifecycle.
            Glide.with(context).load(user.getProfileImageUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.default_profile))
                    .into(holder.profile);
        }
        else {

            // No picture: any earlier player's load is dropped and the placeholder shows.
            Glide.with(context).clear(holder.profile);
            holder.profile.setImageResource(R.drawable.default_profile);
        }

    }

    @Override
    public int getItemCount() {
        return usersList.size();
    }

    /**
     * @method MyViewHolder is to initialize the list item views and add onClick listener.
     * This class connects the layout views with java files.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView firstName, middleName, lastName, vaasName, bidPrice, confirmationMsg, anyMessage;
        ImageView profile;
        LinearLayout llSold;

        MyViewHolder(View view) {
            super(view);

            firstName = view.findViewById(R.id.tv_id_first_name);
            middleName = view.findViewById(R.id.tv_id_middle_name);
            lastName = view.findViewById(R.id.tv_id_last_name);
            vaasName = view.findViewById(R.id.tv_id_vaasName);
            bidPrice = view.findViewById(R.id.tv_id_bid_price);
            confirmationMsg = view.findViewById(R.id.tv_id_confirmation_message);
            anyMessage = view.findViewById(R.id.tv_id_any_message);
            profile = view.findViewById(R.id.iv_id_user_image);
            llSold = view.findViewById(R.id.ll_id_sold);

            // Only the picture listens for clicks, so the id check in onClick matches for every
            // click that reaches it.
            profile.setOnClickListener(this);
        }

        /**
         * @method onClick to handle click events for the above declared views.
         * @param view view will be declared to initialize as current layout view.
         */
        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.iv_id_user_image){

                // The position is read at click time, so it reflects moves made since the row was
                // bound.
                int position = getAdapterPosition();

                String profileUrl = usersList.get(position).getProfileImageUrl();

                Bundle bundle = new Bundle();

                // The url is handed over under the key "url", passed as is even when empty.
                bundle.putString("url", profileUrl);

                // Shown with the tag "fullscreen" through the activity's support fragment manager,
                // which needs context to be a FragmentActivity.
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                Fullscreen fullscreen = new Fullscreen();
                fullscreen.setArguments(bundle);
                fullscreen.show(fm, "fullscreen");
            }
        }
    }
}
