/*
 * Builds a "my" page of four rows that all share one row layout. The icon and label of each row
 * are filled in through setImageText, which also registers the fragment as the row's click
 * listener. A tap opens the user or privacy page in SimpleWebView by passing a "url" extra, opens
 * the feedback screen, or opens the recommend screen. The recommend row and two divider lines are
 * hidden, and Umeng page timing runs in onResume and onPause.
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
import android.widget.TextView;

import com.telvilor.telescope.R;
import com.telvilor.telescope.ui.AppRecommend;
import com.telvilor.telescope.ui.FeedbackActivity;
import com.telvilor.telescope.ui.SimpleWebView;
import com.umeng.analytics.MobclickAgent;

public class MyFragment extends Fragment implements View.OnClickListener{
    /**
     * Host Context saved in onAttach and used as the origin for every Intent built in onClick.
     */
    Context context;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below Android M the Activity overload also stores the host, so context is available on
        // those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            context=activity;
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.my_layout,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ((TextView)view.findViewById(R.id.top_title)).setText(R.string.str_my);
        setImageText(view,R.id.protoco_layout, R.drawable.icon_protoco,R.string.str_protoco);
        setImageText(view,R.id.secret_layout, R.drawable.icon_secret,R.string.str_secret);
        setImageText(view,R.id.recommend_layout, R.drawable.icon_recommmend,R.string.str_recommend);
        setImageText(view,R.id.feedback_layout,R.drawable.icon_feedback,R.string.str_feedback);
        // INVISIBLE rather than GONE, so the hidden row and lines still take up their space in the
        // layout.
        view.findViewById(R.id.recommend_layout).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.line7).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.line8).setVisibility(View.INVISIBLE);
    }
    /**
     * Each row must contain children with the ids image and text. The lookup starts from the row
     * view, so these shared ids cannot clash between rows. The row is given this fragment as its
     * click listener.
     */
    private void setImageText(View parent, int id, int imgId, int textId){
        View view=parent.findViewById(id);
        view.setOnClickListener(this);
        ((ImageView)view.findViewById(R.id.image)).setImageResource(imgId);
        ((TextView)view.findViewById(R.id.text)).setText(textId);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.protoco_layout:
                // Both document rows reuse SimpleWebView and differ only in the "url" extra.
                Intent intent=new Intent(context,SimpleWebView.class);
                intent.putExtra("url","http://docs.example/ql/telescope_user.html");
                startActivity(intent);
                break;
            case R.id.secret_layout:
                // The switch cases share one scope, so the intent variable declared in the
                // previous case is assigned again here.
                intent=new Intent(context,SimpleWebView.class);
                intent.putExtra("url","http://docs.example/ql/telescope_secret.html");
                startActivity(intent);
                break;
            case R.id.feedback_layout:
                startActivity(new Intent(context,FeedbackActivity.class));
                break;
            case R.id.recommend_layout:
                startActivity(new Intent(context, AppRecommend.class));
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same name.
        MobclickAgent.onPageStart("MyFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyFragment");
    }
}
