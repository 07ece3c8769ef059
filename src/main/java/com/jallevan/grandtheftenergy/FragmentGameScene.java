/*
 * Runs one energy round. On show it picks a random bound scaled by the object type. While the flow
 * is on, a reversing ValueAnimator adds its current value to mAmountEnergy on every update. The
 * flow starts when the proximity sensor reads 0, or, on devices with no proximity sensor, when the
 * starter text is tapped. Stopping the flow cancels the animator, tells the sound manager the
 * round ended and calls mActivity.next(), so the end scene reads the final total. The two hole
 * images animate only while the scene is shown.
 */
package com.jallevan.grandtheftenergy;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.Random;

public class FragmentGameScene extends SceneControllerActivity.BaseScene<SceneControllerActivity> implements SensorEventListener {
	public ValueAnimator mAnimator;
	public ImageView mHole1, mHole2;
	public AnimationSet mHoleAnim1, mHoleAnim2;
	public Animation mScoreAnim1;
	public SensorManager mSensorManager;
    public Sensor mSensor;
	public long mAmountEnergy;
	
    /**
     * Also serves as the multiplier applied to mRandomInterval.
     */
    public int mObjType; // 1-inanimate, 4-anim
    public TextView mEnergyView, mStarter;
	public static final int INANIMATE_OBJECT=1, ANIMATE_OBJECT=4; // energy multipliers
	/**
	 * Float.MIN_VALUE is the smallest positive float, not zero, so before any sensor reading
	 * onSceneShow does not start the flow.
	 */
	public float currProximity=Float.MIN_VALUE;
	/**
	 * The upper bound of the animator for the current round: 50 to 100, times mObjType.
	 */
	public int mRandomInterval;
	public boolean isFlowOn;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_game_scene, container, false);
		mHole1 = (ImageView) v.findViewById(R.id.hole_spin1);
		mHole2 = (ImageView) v.findViewById(R.id.hole_spin2);
		mEnergyView = (TextView) v.findViewById(R.id.energy_amount);
		mStarter = (TextView) v.findViewById(R.id.starter);
		
		v.findViewById(R.id.back_to_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.onBackPressed();
			}
		});
		
		mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Without a proximity sensor, the visible starter toggles the flow and swaps its label
        // between start and stop.
        if (mSensor == null) {
        	mStarter.setVisibility(View.VISIBLE);
        	mStarter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isFlowOn) {
						stopEnergyFlow();
						mStarter.setText(getString(R.string.start_suck));
					} else {
						startEnergyFlow();
						mStarter.setText(getString(R.string.stop_suck));
					}
				}
        	});
        }
        return v;
	}
	
	@Override
	public void onViewCreated(View v, Bundle state) {
		super.onViewCreated(v, state);
		mHoleAnim1 = (AnimationSet) AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_out);
		mHoleAnim2 = (AnimationSet) AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_in);
        mHoleAnim1.setInterpolator(new LinearInterpolator());
        mHoleAnim2.setInterpolator(new LinearInterpolator());
		mScoreAnim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
	}
	
	public Animation getRotateHoleAnim() {
		// The pivot comes from mHole1's current size, so this must be called after layout; before
		// layout the size is 0 and the pivot falls at the corner.
		RotateAnimation rot = new RotateAnimation(0f, 360f, mHole1.getWidth() / 2,
				mHole1.getHeight() / 2);
		rot.setDuration(1000);
		rot.setFillAfter(true);
		rot.setRepeatMode(RotateAnimation.RESTART);
		rot.setRepeatCount(RotateAnimation.INFINITE);
		return rot;
	}
	
	/**
	 * Each cycle lasts 500 ms, and with RESTART every repeat jumps back to `from`.
	 */
	public Animation getAlphaHoleAnim(float from, float to) {
		AlphaAnimation aa = new AlphaAnimation(from, to);
		aa.setDuration(500);
		aa.setFillAfter(true);
		aa.setRepeatMode(AlphaAnimation.RESTART);
		aa.setRepeatCount(AlphaAnimation.INFINITE);
		return aa;
	}

	@Override
	public void onSceneShow() {
		isShown = true;
		mStarter.setText(getString(R.string.start_suck));
		Random rand = new Random();
		// nextInt(51) returns 0 to 50, and adding 50 gives 50 to 100 inclusive. With
		// ANIMATE_OBJECT (4), the bound becomes 200 to 400.
		mRandomInterval = rand.nextInt((100 - 50) + 1) + 50; // 50-100
		mRandomInterval = (mRandomInterval * this.mObjType);
		mAnimator = ValueAnimator.ofInt(0, mRandomInterval);
		// The value climbs from 0 to the bound and back down, taking 100 ms each way, without end
		// until it is cancelled.
		mAnimator.setRepeatMode(ValueAnimator.REVERSE);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
		mAnimator.setDuration(100);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The whole current value is added on every animation frame, so the total grows
				// with the number of frames. A frame that shows 60 adds 60.
				int val = (Integer) animation.getAnimatedValue();
				mAmountEnergy = (mAmountEnergy + val);
				mEnergyView.setText(Long.toString(mAmountEnergy));
			}
		});
		// The total is reset after the listener is attached but before any flow can start.
		mAmountEnergy = 0;
		mEnergyView.setText(Long.toString(mAmountEnergy));
		playHoleAnim();
		// If the sensor was already covered when the scene appeared, the flow starts at once.
		if (currProximity == 0) startEnergyFlow();
	}

	@Override
	public void onSceneHide() {
		isShown = false;
		// Stops only a running flow, because stopEnergyFlow also moves on to the next scene.
		if (isFlowOn) stopEnergyFlow();
		cancelHoleAnim();
	}
	
	public void cancelHoleAnim() {
		mHoleAnim1.cancel();
        mHoleAnim2.cancel();
		mHole1.clearAnimation();
		mHole2.clearAnimation();
	}
	
	public void playHoleAnim() {
		mHoleAnim1.reset();
        mHoleAnim2.reset();
        mHole1.startAnimation(mHoleAnim1);
        mHole2.startAnimation(mHoleAnim2);
	}
	
	public void cancelScoreAnim() {
		mScoreAnim1.cancel();
		mEnergyView.clearAnimation();
	}
	
	public void playScoreAnim() {
		mScoreAnim1.reset();
		mEnergyView.startAnimation(mScoreAnim1);
	}
	
	public void startEnergyFlow() {
		isFlowOn = true;
		mAnimator.start();
		mActivity.mSoundManager.startSoundTask();
		playScoreAnim();
	}
	
	/**
	 * mAmountEnergy keeps its value after the cancel; the end scene shows that value.
	 */
	public void stopEnergyFlow() {
		isFlowOn = false;
		mAnimator.cancel();
		mActivity.mSoundManager.notifyEnd();
    	cancelScoreAnim();
    	mActivity.next();
	}
	
	/**
	 * SPIT for give and SUCK for take, the same ids the start scene passes to initSounds.
	 */
	public int getSoundId() {
		return mActivity.mSceneEnd.mMode == R.string.share_string_gave ? SoundManager.SPIT
				: SoundManager.SUCK;
	}
	
	/**
	 * 0 means covered: start the flow. Any other reading stops a running flow and ends the round.
	 * Readings are stored but otherwise ignored while the scene is hidden.
	 */
	public void onSensorChanged(SensorEvent event) {
		// values[0] holds the proximity distance. It is stored even while the scene is hidden, so
		// onSceneShow can act on it.
		currProximity = event.values[0];
		if (this.isShown)
        if (currProximity == 0) {
        	startEnergyFlow();
        } else if (isFlowOn) {
        	stopEnergyFlow();
        } 
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
}
