/*
 * Classifies a touch gesture as a swipe by comparing the move against the down position. The last
 * result stays readable until the next touch begins.
 */
package es.norvoro.geotec.smartuji.FavRecLists;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that remembers whether the last touch on a view was a swipe and in which
 * direction. A click listener on the same view reads it right after the touch ends.
 */
public class SwipeDetector implements View.OnTouchListener {

	public static enum Action {
		LR, // Left to Right
		RL, // Right to Left
		TB, // Top to bottom
		BT, // Bottom to Top
		None // when no action was detected
	}

	/** Shortest move, in pixels, that counts as a swipe. */
	private static final int MIN_DISTANCE = 100;
	/**
	 * The position where the current touch began.
	 */
	private float downX, downY;
	private Action mSwipeDetected = Action.None;

	public boolean swipeDetected() {
		return mSwipeDetected != Action.None;
	}

	public Action getAction() {
		return mSwipeDetected;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// Every new touch clears the previous result.
			mSwipeDetected = Action.None;
			return false; // the click can still happen

		case MotionEvent.ACTION_MOVE:
		// The check also runs while the finger moves. Once a swipe is set, a later smaller move
		// does not clear it.
		case MotionEvent.ACTION_UP:
			float deltaX = event.getX() - downX;
			float deltaY = event.getY() - downY;

			// The longer axis decides the direction
			if (Math.abs(deltaX) >= Math.abs(deltaY)) {
				// The move must be strictly longer than 100. For example, a deltaX of -150 with a
				// deltaY of 40 gives RL, while a move of exactly 100 does not count.
				if (Math.abs(deltaX) > MIN_DISTANCE) {
					mSwipeDetected = deltaX > 0 ? Action.LR : Action.RL;
				}
			} else if (Math.abs(deltaY) > MIN_DISTANCE) {
				mSwipeDetected = deltaY > 0 ? Action.TB : Action.BT;
			}
			// Returning false lets the view's own handling, and so the click, still happen.
			return false;
		}
		return false;
	}
}
