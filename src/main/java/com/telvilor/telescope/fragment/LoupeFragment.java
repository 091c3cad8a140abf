/*
 * Shows a page with three tappable panels for the telescope, compass and level screens, and each
 * tap starts its own activity. While the view is built, the telescope images are sized from the
 * width returned by Myapp.getmSWidth(). The host Context stored during attach is used as the
 * origin of every launch Intent. Page start and end are reported to Umeng analytics in onResume
 * and onPause.
 */
package com.telvilor.telescope.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvilor.telescope.Myapp;
import com.telvilor.telescope.R;
import com.telvilor.telescope.ui.LoupeRealTimeActivity;
import com.telvilor.telescope.ui.compass.CompassActivity;
import com.telvilor.telescope.ui.gradienter.GradienterActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 放大镜FragmentLayout
 */

public class LoupeFragment extends Fragment implements View.OnClickListener{
    /**
     * Set by the onAttach overloads and used as the Intent origin in onClick; it is null until the
     * fragment is attached.
     */
    Context context;
    LinearLayout ad_root;
    RelativeLayout compass_root,shuipin_root;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below Android M the host is also stored from the Activity overload, so context is set on
        // those versions too.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            context=activity;
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.loupe_layout,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ad_root=(LinearLayout)view.findViewById(R.id.ad_root);
        ImageView telescope_bottom=(ImageView)view.findViewById(R.id.telescope_bottom);
        // Two thirds of the base width, with the height following an 835:674 ratio using integer
        // division; for example 1080 gives width 720 and height 720*674/835 = 581.
        int width=Myapp.getmSWidth()*2/3;
        // The layout params are changed before the view is attached, so the first layout pass
        // picks up the new size.
        telescope_bottom.getLayoutParams().width=width;
        telescope_bottom.getLayoutParams().height=width*674/835;
        LinearLayout telescope_root=(LinearLayout)view.findViewById(R.id.telescope_root);
        // Half the base width with a 486:640 ratio; 1080 gives width 540 and height 540*640/486 =
        // 711.
        width=Myapp.getmSWidth()/2;
        telescope_root.getLayoutParams().width=width;
        telescope_root.getLayoutParams().height=width*640/486;
        telescope_root.setOnClickListener(this);
        compass_root=(RelativeLayout)view.findViewById(R.id.compass_root);
        shuipin_root=(RelativeLayout)view.findViewById(R.id.shuipin_root);
        compass_root.setOnClickListener(this);
        shuipin_root.setOnClickListener(this);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause must use the same page name so Umeng can pair
        // them.
        MobclickAgent.onPageStart("LoupeFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoupeFragment");
    }

    @Override
    public void onClick(View view) {
        // Only the three registered panel ids start anything; any other id does nothing.
        switch (view.getId()){
            case R.id.telescope_root:
                startActivity(new Intent(context,LoupeRealTimeActivity.class));
                break;
            case R.id.compass_root:
                startActivity(new Intent(context,CompassActivity.class));
                break;
            case R.id.shuipin_root:
                startActivity(new Intent(context,GradienterActivity.class));
                break;
        }
    }
}
