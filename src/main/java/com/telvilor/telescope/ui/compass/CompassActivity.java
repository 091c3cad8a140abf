/*
 * Shows a compass screen. Accelerometer and magnetic-field readings are combined into azimuth,
 * pitch and roll that drive a CompassView. An AMap location client fills in hemisphere labels,
 * longitude, latitude, altitude, pressure and address. onCreate binds the views, registers both
 * sensors with one listener, then runs two dialogs whose "already shown" flags persist in
 * Myapp.mSettings. Location starts once the permission notice has been acknowledged: on later
 * launches it starts at once even without the permission, and on first acknowledgement it waits
 * for the runtime permission on Android M and later. onDestroy unregisters the sensor listener and
 * shuts down the location client if one was created.
 */
package com.telvilor.telescope.ui.compass;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.telvilor.telescope.BaseActivity;
import com.telvilor.telescope.Myapp;
import com.telvilor.telescope.R;
import com.telvilor.telescope.util.UiUtil;
import com.telvilor.telescope.view.CommonDialog;

public class CompassActivity extends BaseActivity implements OnClickListener {
    private CompassView compassView;
    private MySensorEventListener listener;
    private Sensor magneticSensor, accelerometerSensor;// 磁场、加速度
    private  SensorManager manager;// 管理者
    private  TextView position,jingduStr,weiduStr,jingdu,weidu,haiba,atmos;
    /**
     * Stays null until getPosition runs, which is why onDestroy checks it before shutting it down.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = new MyLocationListener();
    /**
     * Keeps the last non-empty address, so a later fix without an address still shows the earlier
     * one.
     */
    String addr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compass_layout);
        initView();
        initNewSenser();
        // Both dialogs can be created on a first launch; the permission notice is shown after the
        // welcome dialog.
        showToastDialog();
        showProtocoDialog();
    }

    private void showProtocoDialog() {
        // The flag is written when the notice's confirm button is tapped. After that the notice
        // never reappears and location starts directly; a missing permission only adds a toast.
        if(Myapp.mSettings.getBoolean("have_request_permission1", false)){
            if(!UiUtil.havePermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, R.string.permission_no1, Toast.LENGTH_SHORT).show();
            }
            getPosition();
        }else {
            final CommonDialog permissionDialog = new CommonDialog(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.protoco_layout,null);
            ((TextView)contentView.findViewById(R.id.protoco_title)).setText(R.string.get_permission_title);
            TextView tv = (TextView)contentView.findViewById(R.id.protoco_content);
            tv.setText(R.string.get_permission1);
            tv.setMovementMethod(ScrollingMovementMethod.getInstance());
            Button confirm = (Button) contentView.findViewById(R.id.confirm_button);
            Button cancel = (Button) contentView.findViewById(R.id.cancel_button);
            // Only the confirm button is visible and the dialog cannot be cancelled, so the user
            // must confirm to continue.
            cancel.setVisibility(View.GONE);
            confirm.setText(R.string.iknow);
            confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is saved before the permission request, so later launches skip the
                    // notice even if the user denies the permission.
                    Myapp.mSettings.edit().putBoolean("have_request_permission1",true).commit();
                    initPermission();
                    permissionDialog.dismiss();
                }
            });
            permissionDialog.setContentView(contentView);
            permissionDialog.setTitle(0);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.setCancelable(false);
            permissionDialog.show();
        }

    }

    private void initPermission() {
        // Before Android M, permissions are granted at install time, so location can start
        // immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean havePermission = UiUtil.checkAndRequestPermission(this
                ,new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
            // When this is false, starting location is left to onRequestPermissionsResult after
            // the user answers.
            if(havePermission){
                getPosition();
            }
        } else {
            getPosition();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for UiUtil.PERMISSION_REQUEST_CODE with every permission granted start location.
        if (requestCode == UiUtil.PERMISSION_REQUEST_CODE && UiUtil.hasAllPermissionsGranted(grantResults)){
            getPosition();
        }
    }

    /**
     * Each call builds a new client and stores it in mLocationClient.
     */
    private void getPosition(){
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setGpsFirst(true);
        // Requests GPS-first, high-accuracy fixes every 60000 ms (one minute), with address lookup
        // and the location cache disabled so each fix is fresh.
        mLocationOption.setInterval(60000);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setLocationCacheEnable(false);
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_compass_compassview:
                // Toggles the saved heading: the first tap stores the current azimuth and the next
                // tap clears it to 0. A heading of exactly 0.0 is stored as 0, so the following
                // tap stores again instead of clearing.
                if(compassView.getSaveVal()==0.0f){
                    compassView.setSaveVal(compassView.getVal());
                }else{
                    compassView.setSaveVal(0.0f);
                }
                break;

            default:
                break;
        }
    }

    private void showToastDialog() {
        // Any dismissal (button, back or outside touch) fires the dismiss listener, which sets the
        // flag, so the dialog appears until it has been closed once.
        if(! Myapp.mSettings.getBoolean("haveshowdialog",false)){
            final Dialog dialog  = new Dialog(this,R.style.theme_dialog_alert);
            View view  = LayoutInflater.from(this).inflate(R.layout.toast_dialog_layout,null);
            view.findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Myapp.mSettings.edit().putBoolean("haveshowdialog",true).commit();        
                }
            });
            dialog.setContentView(view);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // The dialog is square at two thirds of the screen width; for example, a 1080 px width
            // gives 720 x 720.
            lp.width = Myapp.getmSWidth()*2/3;
            lp.height = lp.width;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        }
    }

    public void initView() {
        ((TextView)findViewById(R.id.top_title)).setText(R.string.compass_str);
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        position = (TextView) findViewById(R.id.position);
        // Places a 12 sp icon on the left of the address text (pos 0).
        setTextViewDrawable(this,position,R.drawable.curr_position,12, 0);
        jingduStr = (TextView) findViewById(R.id.jingdu_str);
        weiduStr = (TextView) findViewById(R.id.weidu_str);
        jingdu = (TextView) findViewById(R.id.jingdu);
        weidu = (TextView) findViewById(R.id.weidu);
        haiba = (TextView) findViewById(R.id.haiba);
        atmos = (TextView) findViewById(R.id.atmos);
        compassView=(CompassView) findViewById(R.id.activity_compass_compassview);
        compassView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // manager is always set here because initNewSenser runs in onCreate.
        manager.unregisterListener(listener);
        if (null != mLocationClient) {
            mLocationClient.unRegisterLocationListener(mLocationListener);
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }

    /**
     * Splits a non-negative decimal degree value into degrees, minutes and seconds, truncating
     * each part. For example, 39.75 gives 39°, then 0.75 × 60 = 45′, then 0″, so the result is
     * "39°45′0″". Callers pass Math.abs because a negative input would give negative parts.
     */
    public static String dblToLocation(double data) {
        int tmpIDu, tmpIFen;
        double tmpDDu, tmpDFen;
        int tmpIMiao;
        String retS;
        tmpIDu = (int) data;
        retS = String.valueOf(tmpIDu) + "°";
        tmpDDu = data - tmpIDu;
        tmpIFen = (int) (tmpDDu * 60);
        retS = retS.concat(String.valueOf(tmpIFen) + "′");
        tmpDFen = tmpDDu * 60 - tmpIFen;
        tmpIMiao = (int) (tmpDFen * 60);
        retS = retS.concat(String.valueOf(tmpIMiao) + "″");
        return retS;
    }
    /**
     * pos -1 clears all drawables, 0–3 place the icon left, top, right or bottom, and any other
     * value leaves the view unchanged.
     */
    private void setTextViewDrawable(Context c, TextView tv, int drawableid,int size, int pos) {
        if (pos == -1)
            tv.setCompoundDrawables(null, null, null, null);
        else {
            Drawable drawable = c.getResources().getDrawable(drawableid);
            int sizePx = UiUtil.sp2px(this, size);
            // The height is 43/45 of the width with integer division; for example, sizePx 45 gives
            // 45 x 43.
            drawable.setBounds(0, 0, sizePx	,sizePx * 43 / 45);
            switch (pos) {
                case 0:
                    // 左
                    tv.setCompoundDrawables(drawable, null, null, null);
                    break;
                case 1:
                    // 上
                    tv.setCompoundDrawables(null, drawable, null, null);
                    break;
                case 2:
                    // 右
                    tv.setCompoundDrawables(null, null, drawable, null);
                    break;
                case 3:
                    // 下
                    tv.setCompoundDrawables(null, null, null, drawable);
                    break;
            }
        }
    }

    private void initNewSenser() {
        manager= (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        listener = new MySensorEventListener();
        magneticSensor=manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometerSensor=manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Both sensors report to the same listener, which tells them apart by sensor type.
        manager.registerListener(listener,magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
        manager.registerListener(listener,accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        values = new float[3];
        gravity = new float[3];// 加速度传感器数据
        r = new float[9];
        geomagnetic=new float[3];

    }

    /**
     * values receives azimuth, pitch and roll in radians from getOrientation; r is the 3x3
     * rotation matrix stored as 9 floats.
     */
    private float[] values;
    private float[] gravity;
    private float[] geomagnetic;
    private float[] r;

    // 重力感应器 实时数据获取
    public void getValue() {
        // Rebuilds the rotation from the latest accelerometer and magnetic readings, so both
        // arrays must hold real readings for the angles to mean anything.
        SensorManager.getRotationMatrix(r, null, gravity, geomagnetic);
        SensorManager.getOrientation(r, values);
        double azimuth= Math.toDegrees(values[0]);
        // Maps getOrientation's -180..180 range to 0..360; for example, -90° becomes 270°.
        if(azimuth < 0)
            azimuth+=360;
        double pitch=Math.toDegrees(values[1]);
        double roll=Math.toDegrees(values[2]);
        compassView.setVal((float)azimuth);
        compassView.setyVal((float)pitch);
        // Roll is passed negated to the view.
        compassView.setzVal((float)-roll);
        compassView.invalidate();
    }

    private class MySensorEventListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Magnetic events only store their reading; only accelerometer events trigger a
            // recompute, so the view updates at the accelerometer's rate.
            if (event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = event.values;
            }
            if (event.sensor.getType()==Sensor.TYPE_ACCELEROMETER) {
                gravity = event.values;
                getValue();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    }
    public class MyLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation location) {
            Log.i("xcf","----------onLocationChanged--location:"+location);
            if (null != location) { 
                // An error code of 0 marks a successful fix; any other code is only logged.
                if (location.getErrorCode() == 0) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    double altitude = location.getAltitude();
                    String tempAddr = location.getAddress();
                    if(! UiUtil.isStringNull(tempAddr)){
                        addr = tempAddr;
                    }
                    // The sign picks the hemisphere label, with 0 treated as east or north; the
                    // numbers themselves are shown without sign.
                    if(longitude < 0)
                        jingduStr.setText(R.string.xijing);
                    else
                        jingduStr.setText(R.string.dongjing);
                    if(latitude < 0)
                        weiduStr.setText(R.string.nanwei);
                    else
                        weiduStr.setText(R.string.beiwei);
                    // An exact 0 coordinate leaves the previously shown text unchanged.
                    if(longitude != 0)
                        jingdu.setText(dblToLocation(Math.abs(longitude)));
                    if(latitude != 0)
                        weidu.setText(dblToLocation(Math.abs(latitude)));
                    // An altitude of 0 is treated as missing. A non-zero altitude is shown and
                    // saved; otherwise the last saved altitude is shown only if it is positive.
                    if(altitude != 0){
                        haiba.setText(""+altitude);
                        atmos.setText(UiUtil.getAtmos(altitude));
                        Myapp.mSettings.edit().putFloat("haiba",(float) altitude).commit();
                    }else {
                        float temp = Myapp.mSettings.getFloat("haiba", 0);
                        if(temp > 0){
                            haiba.setText(""+temp);
                            atmos.setText(UiUtil.getAtmos(temp));
                        }
                    }
                    // addr may come from this fix or an earlier one; the row is hidden rather than
                    // removed while no address is known.
                    if(addr != null && !"".equals(addr)){
                        position.setVisibility(View.VISIBLE);
                        position.setText(" "+addr);
                    }else {
                        position.setVisibility(View.INVISIBLE);
                    }
                } else {
                    Log.i("xcf", "location Error, ErrCode:"
                        + location.getErrorCode() + ", errInfo:"
                        + location.getErrorInfo());
                }
            }
        }
    }




}
