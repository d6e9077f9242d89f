/*
 * Keeps at most one view of a group open, sliding it in with go_down and out with go_up. Opening a
 * view first closes the one already open, and toggling the open view again closes it. The
 * three-argument form does the same for a header without animation, and restores a fallback header
 * when the open one closes. isProgram is only stored and returned.
 */
package com.galvetra.radioclassique.common.helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galvetra.radioclassique.common.R;

public class AnimationControl extends Animation {

	/** Handles show/hide animations of views */

	private View currentView = null;
	private View currentHeader = null;
	private Animation currentAnimation;
	private boolean isProgram = false;

	/**
	 * Returns true when newView ends up shown. Example: with A open, passing A hides it, clears
	 * currentView and returns false; passing B hides A, shows B and returns true.
	 */
	public boolean showHideAnother(View newView) {

		if (currentView != null)
			hide(currentView);

		if (currentView != null
				&& currentView.equals(newView)) {
			hide(newView);
			currentView = null;
			return false;
		} else {
			show(newView);
			currentView = newView;
			return true;
		}

	}
	
	/**
	 * Headers switch instantly; headerToHide becomes visible again when the open header is toggled
	 * off. The result comes from the view toggle.
	 */
	public boolean showHideAnother(View newView, View newHeader, View headerToHide) {

		if (currentHeader != null)
			currentHeader.setVisibility(View.GONE);

		if (currentHeader != null
				&& currentHeader.equals(newHeader)) {
			currentHeader.setVisibility(View.GONE);
			currentHeader = null;
			headerToHide.setVisibility(View.VISIBLE);
		} else {
			headerToHide.setVisibility(View.GONE);
			newHeader.setVisibility(View.VISIBLE);
			currentHeader = newHeader;
		}

		return showHideAnother(newView);

	}

	public void show(View v) {

		currentAnimation = AnimationUtils.loadAnimation(
				v.getContext(), R.anim.go_down);
		// Made visible before the animation starts so the slide-in is drawn.
		v.setVisibility(View.VISIBLE);
		v.startAnimation(currentAnimation);

	}

	public void hide(final View v) {

		currentAnimation = AnimationUtils.loadAnimation(
				v.getContext(), R.anim.go_up);
		currentAnimation
				.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(
							Animation animation) {

					}

					@Override
					public void onAnimationRepeat(
							Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The view is removed from layout only after the slide-up finishes, so it
						// stays visible while it animates out.
						v.setVisibility(View.GONE);

					}
				});
		v.startAnimation(currentAnimation);

	}
	
	public void setProgram(Boolean b) {
		this.isProgram = b;
	}
	
	public Boolean getProgram() {
		return this.isProgram;
	}


}
