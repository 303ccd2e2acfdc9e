/*
 * Shows one picture full screen as a dialog, taking its address from the "url" argument. onCreate
 * picks a black, title-less, full-screen theme. onCreateView builds a single ImageView and lets
 * Glide load the picture into it.
 */
package rj.com.nplauction;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * @class Fullscreen shows the picture at the "url" argument over the whole screen.
 */
public class Fullscreen extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog is built, or the theme and the missing title
        // bar do not apply.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The caller must set arguments holding "url". default_profile shows until Glide's load
        // finishes, and Glide ties the load to this fragment's lifecycle.
        Glide.with(this).load(getArguments().getString("url"))
                .apply(new RequestOptions().placeholder(R.drawable.default_profile))
                .into(imageView);
        // The bare ImageView is the whole view, so getView() returns it.
        return imageView;
    }
}
