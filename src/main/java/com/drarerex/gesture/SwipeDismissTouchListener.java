package com.drarerex.gesture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a row be swiped sideways. A row dragged past half its width, or flung sideways fast
 * enough, slides out and {@link DismissCallbacks#onDismiss} is called, then the row is put back in
 * place (the list decides whether it goes). Any shorter or slower drag springs back. Taps still
 * reach the row's own click listener.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    private final View mView;
    private final Object mToken;
    private final DismissCallbacks mCallbacks;
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mSlop = vc.getScaledTouchSlop();
        // A fling counts only when it is well past the system's smallest fling.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = view.getResources().getInteger(android.R.integer.config_shortAnimTime);
        mView = view;
        mToken = token;
        mCallbacks = callbacks;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                if (mCallbacks.canDismiss(mToken)) {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(event);
                }
                return false;

            case MotionEvent.ACTION_MOVE:
                if (mVelocityTracker == null) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    mView.getParent().requestDisallowInterceptTouchEvent(true);
                    // The row's own press and click end here.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mView.setTranslationX(deltaX);
                    mView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / mView.getWidth()));
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mVelocityTracker == null) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000);
                float moved = event.getRawX() - mDownX;
                float velocityX = mVelocityTracker.getXVelocity();
                float velocityY = mVelocityTracker.getYVelocity();
                boolean dismiss = false;
                if (mSwiping && Math.abs(moved) > mView.getWidth() / 2) {
                    dismiss = true;
                } else if (mSwiping && Math.abs(velocityX) >= mMinFlingVelocity
                        && Math.abs(velocityX) <= mMaxFlingVelocity
                        && Math.abs(velocityY) < Math.abs(velocityX)
                        && (velocityX < 0) == (moved < 0)) {
                    dismiss = true;
                }
                if (dismiss) {
                    slideOut(moved > 0);
                } else if (mSwiping) {
                    springBack();
                }
                reset();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker == null) {
                    break;
                }
                springBack();
                reset();
                break;
        }
        return false;
    }

    private void slideOut(boolean toRight) {
        mView.animate()
                .translationX(toRight ? mView.getWidth() : -mView.getWidth())
                .alpha(0f)
                .setDuration(mAnimationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mView.animate().setListener(null);
                        mCallbacks.onDismiss(mView, mToken);
                        mView.setTranslationX(0f);
                        mView.setAlpha(1f);
                    }
                });
    }

    private void springBack() {
        mView.animate()
                .translationX(0f)
                .alpha(1f)
                .setDuration(mAnimationTime)
                .setListener(null);
    }

    private void reset() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mSwiping = false;
    }
}
