/*
 * Turns the device's default accelerometer and magnetic-field readings into pitch and roll, and
 * shows them on a GradienterView and two degree labels. onCreate binds the views, then creates one
 * listener and registers it for both sensors. Magnetic events only replace the stored field
 * vector. Each accelerometer event replaces the gravity vector and calls getValue, so the display
 * refreshes at the accelerometer's rate using the latest field reading. The listener is
 * unregistered in onDestroy.
 */
package com.telvilor.telescope.ui.gradienter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvilor.telescope.BaseActivity;
import com.telvilor.telescope.R;

public class GradienterActivity extends BaseActivity{
    private SensorManager manager;//服务管理器
    private Sensor magneticSensor;//磁场传感器
    private Sensor accelerometerSensor;//加速度传感器
    private MySensorEventListener listener;
    /**
     * Receives getOrientation's output in radians: azimuth, pitch, roll.
     */
    private float[] values;
    private float[] gravity;
    private float[] geomagnetic;
    private float[] r;
    private TextView horizal_degree;
    private TextView vertical_degree;
    private GradienterView gradienterView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gradienter_layout);
        initView();
        initNewSenser();
    }

    private void initView() {
        ((TextView)findViewById(R.id.top_title)).setText(R.string.normal_level);
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        horizal_degree=(TextView)findViewById(R.id.horizal_degree);
        vertical_degree=(TextView)findViewById(R.id.vertical_degree);
        gradienterView= (GradienterView) findViewById(R.id.gradienter_view);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager.unregisterListener(listener);//取消注册服务管理器的监听器
    }

    private void initNewSenser() {
        manager=(SensorManager)getSystemService(SENSOR_SERVICE);//实例化管理器
        listener=new MySensorEventListener();//实例化监听器
        magneticSensor=manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);//获取默认的磁场传感器
        accelerometerSensor=manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//获取默认的加速度传感器
        //注册服务管理器的监听器
        manager.registerListener(listener,magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
        manager.registerListener(listener,accelerometerSensor,SensorManager.SENSOR_DELAY_NORMAL);
        // The gravity and field vectors start as zeros until the first event of each sensor
        // replaces them.
        values=new float[3];//传感器的值
        gravity=new float[3];//重力加速度的值
        r=new float[9];
        geomagnetic=new float[3];//地磁场的值
    }

    public void getValue(){//获取值的方法
        // Passing null skips the inclination matrix; r then combines the latest gravity and
        // geomagnetic vectors.
        SensorManager.getRotationMatrix(r,null,gravity,geomagnetic);//获取旋转数组
        SensorManager.getOrientation(r,values);//获取方向
        double azimuth=Math.toDegrees(values[0]);//将弧度转为度
        if(azimuth<0){
            azimuth+=360;
        }
        // Pitch becomes the view's y value and negated roll its z value; the view truncates both
        // to whole degrees.
        double pitch=Math.toDegrees(values[1]);
        double roll=Math.toDegrees(values[2]);

        gradienterView.setyVal((float)pitch);
        gradienterView.setzVal((float)(0-roll));

        // The cast truncates toward zero before the sign is dropped, so a pitch of -12.7 degrees
        // shows as 12 followed by the degree text.
        horizal_degree.setText(Math.abs((int)pitch)+getString(R.string.degree_text));
        vertical_degree.setText(Math.abs((int)(0-roll))+getString(R.string.degree_text));
        // Schedules a redraw so that onDraw reads the new y and z values.
        gradienterView.invalidate();
    }

    private class MySensorEventListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {//重写数据改变方法
            if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){//如果为地磁传感器
                geomagnetic=event.values;
            }
            if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){//如果为重力加速度
                gravity=event.values;
                // Only accelerometer events trigger a recompute; magnetic updates wait for the
                // next accelerometer event.
                getValue();//获取values数据
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }
}
