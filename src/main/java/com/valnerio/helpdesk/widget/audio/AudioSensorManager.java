/*
 * Watches the proximity sensor while a voice message plays and moves audio between the earpiece
 * and the speaker. The constructor registers for proximity events and prepares a proximity wake
 * lock. When something is near, output goes to the earpiece and the lock turns the screen off.
 * When it moves away, output returns to the speaker and the lock is released. onDestroy must be
 * called to unregister and release the lock.
 */
package com.valnerio.helpdesk.widget.audio;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.util.Log;

import com.valnerio.helpdesk.utility.Utils;

public class AudioSensorManager implements SensorEventListener {

    private Activity mActvity;

    private SensorManager mManager;

    private PowerManager mLocalPowerManager = null;
    private PowerManager.WakeLock mLocalWakeLock = null;

    public AudioSensorManager(Activity activity) {
        this.mActvity = activity;
        mManager = (SensorManager) mActvity.getSystemService(Context.SENSOR_SERVICE);

        mLocalPowerManager = (PowerManager) mActvity
                .getSystemService(Context.POWER_SERVICE);
        // This lock type turns the screen off while it is held and the proximity sensor reports
        // near.
        mLocalWakeLock = this.mLocalPowerManager
                .newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                        "MyPower");
        Sensor sensor = mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // On devices without a proximity sensor nothing is registered, so output stays as it was.
        if (sensor != null) {
            mManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }


    //停止感应器监听
    public void onDestroy() {
        if (mManager != null)
            mManager.unregisterListener(this);
        if (mLocalWakeLock.isHeld()) {
            // With reference counting off, one release frees the lock even if acquire ran more
            // than once.
            mLocalWakeLock.setReferenceCounted(false);
            mLocalWakeLock.release();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        Log.i("chat_message", "its[0] ====" + values[0]);
        if (values == null) {
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // Android reports proximity in centimetres, so any reading of 3 or less counts as near
            // and switches to the earpiece.
            if (values[0] <= 3f) {
                Utils.setSpeakerphoneOn(false,mActvity);//切换成听筒
                // A held lock means the screen is already off, so the lock is not acquired again.
                if (mLocalWakeLock.isHeld()) {
                    return;
                } else {
                    mLocalWakeLock.acquire();//黑屏
                }

            } else {
                Utils.setSpeakerphoneOn(true,mActvity);//切换成扬声器
                // The lock is released only when it is held.
                if (!mLocalWakeLock.isHeld()) {
                    return;
                } else {
                    mLocalWakeLock.setReferenceCounted(false);
                    mLocalWakeLock.release(); //亮屏
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
