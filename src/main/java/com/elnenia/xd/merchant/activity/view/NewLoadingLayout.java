/*
 * Shows a spinning image while something loads. init inflates new_loading_layout, loads the
 * new_loading_rotate animation, gives it a linear interpolator and attaches it to the image.
 * startLoading and stopLoading switch the whole layout between VISIBLE and GONE. They also post
 * the animation start or cancel to the image's message queue, so that step runs on a later pass of
 * the main thread loop, after the visibility change.
 */
package com.elnenia.xd.merchant.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnenia.xd.merchant.R;

public class NewLoadingLayout extends LinearLayout {

	private ImageView mLoadingProgressView = null;

	private Animation mLoadingAnimation;

	public NewLoadingLayout(Context context) {
		super(context);
		init();
	}

	public NewLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NewLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.new_loading_layout, this, true);
		mLoadingProgressView = (ImageView) view.findViewById(R.id.new_loading_image);

		mLoadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.new_loading_rotate);

		// A linear interpolator keeps the rotation speed constant, so repeated turns join without
		// a visible pause.
		mLoadingAnimation.setInterpolator(new LinearInterpolator());
		mLoadingProgressView.setAnimation(mLoadingAnimation);
	}

	public void startLoading() {
		setVisibility(View.VISIBLE);

		// The image may have been hidden on its own, so it is shown again before the animation
		// starts.
		if (mLoadingProgressView.getVisibility() != View.VISIBLE) {
			mLoadingProgressView.setVisibility(View.VISIBLE);
		}
		mLoadingProgressView.post(new Runnable() {

			@Override
			public void run() {
				mLoadingAnimation.start();
			}
		});
	}

	public void stopLoading() {
		setVisibility(View.GONE);

		mLoadingProgressView.post(new Runnable() {

			@Override
			public void run() {
				mLoadingAnimation.cancel();
			}
		});
	}
}
