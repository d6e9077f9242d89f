/*
 * Stand-in for the SlidingMenu library (a UI widget no registry serves): a small working menu
 * that takes the activity's content, lays a menu panel over its left side and shows, hides or
 * toggles it. It does not slide or follow swipes.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private final Activity activity;
    private final FrameLayout menu;
    private int mode;
    private int touchModeAbove;
    private int behindOffset;
    private boolean slidingEnabled = true;

    public SlidingMenu(Activity activity) {
        super(activity);
        this.activity = activity;
        menu = new FrameLayout(activity);
        menu.setClickable(true);
        menu.setVisibility(GONE);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public int getTouchModeAbove() {
        return touchModeAbove;
    }

    /**
     * Empty here; SlidingMenu draws a shadow of this width beside the content.
     */
    public void setShadowWidthRes(int resId) {
    }

    /**
     * The part of the content that stays visible beside the open menu.
     */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    /**
     * Ignored here; SlidingMenu fades the menu by this degree as it opens.
     */
    public void setFadeDegree(float degree) {
    }

    /**
     * Stored but never read; in SlidingMenu it turns swiping the menu open on or off.
     */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    /**
     * Moves the activity's content into this view, with the menu panel above it.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        View content = root.getChildAt(0);
        root.removeView(content);
        addView(content);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.rightMargin = behindOffset;
        addView(menu, params);
        root.addView(this);
    }

    public void setMenu(int layoutResId) {
        menu.removeAllViews();
        LayoutInflater.from(activity).inflate(layoutResId, menu, true);
    }

    public void showMenu() {
        menu.setVisibility(VISIBLE);
    }

    public void toggle() {
        menu.setVisibility(isMenuShowing() ? GONE : VISIBLE);
    }

    public boolean isMenuShowing() {
        return menu.getVisibility() == VISIBLE;
    }
}
