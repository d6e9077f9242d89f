/*
 * Hands every touch event to a GestureDetector and reports a fling as a swipe when it travels
 * mostly sideways, more than 100 pixels, at over 100 pixels per second. Subclasses override the
 * two hooks, which do nothing by default.
 */
package com.galvetra.radioclassique.phone.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Turns horizontal flings on a view into onSwipeRight and onSwipeLeft.
 */
open class OnSwipeTouchListener(context: Context) : View.OnTouchListener {
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event keeps the detector fed with the rest of the gesture; without it,
        // onFling never fires.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val diffX = e2.x - (e1?.x ?: return false)
            val diffY = e2.y - e1.y
            // E.g. a fling of 150 across and 40 down at 500 px/s calls onSwipeRight, while 150
            // across and 200 down is left unhandled.
            if (abs(diffX) > abs(diffY) && abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffX > 0) onSwipeRight() else onSwipeLeft()
                return true
            }
            return false
        }
    })

    override fun onTouch(v: View, event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)

    open fun onSwipeRight() {}

    open fun onSwipeLeft() {}

    companion object {
        private const val SWIPE_THRESHOLD = 100
        private const val SWIPE_VELOCITY_THRESHOLD = 100
    }
}
