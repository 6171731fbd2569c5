/*
 * Runs view animations for a shopping screen: a spinning slide that shows a view or moves a button
 * group, and an add-to-cart effect that either flies a small icon toward the cart or spins the
 * source view away. Fly animations add a temporary ImageView to the given container and remove it
 * through the main-thread Handler once they end. Each delayMillis argument sets how long an
 * animation runs, not a delay before it.
 */
package com.gardelin.fresh.animation;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardelin.R;
import com.gardelin.util.AppUtils;

public class AnimationHelper {
    private Handler handler;
    private Context context;

    public AnimationHelper(Context ctx) {
        context = ctx;
        // Bound to the main looper so removals posted from animation callbacks run on the UI
        // thread.
        handler = new Handler(ctx.getMainLooper());
    }

    // direction 0 向左，1 向右
    public void animateView(final View buttonGroup, final View view, final long delayMillis, final int direction) {
        // Direction 0 slides the view in from two of its widths to the right and makes it visible
        // at the end; direction 1 slides the button group two widths to the right; other values do
        // nothing.
        if (direction == 0) {
            view.startAnimation(createSlideAnimation(delayMillis, view, direction));
        } else if (direction == 1){
            buttonGroup.startAnimation(createSlideAnimation(delayMillis, null, direction));
        }
    }

    public void addToCartAnimation(final ViewGroup container, final View cart, final View origin ,int source, long delayMillis) {
        int[] originLocation = new int[2];
        origin.getLocationInWindow(originLocation);
        int[] cartLocation = new int[2];
        int deltaX = Math.abs(originLocation[0] - cartLocation[0]);
        int deltaY = Math.abs(originLocation[1] - cartLocation[1]);

        // Source 0 flies a new 22 dp add icon from the origin's window position toward the cart
        // view; source 1 spins the origin twice, moves it two widths right and fades it out; other
        // values start nothing.
        if (source == 0) {
            final ImageView flyView = new ImageView(context);
            flyView.setImageResource(R.drawable.img_add);
            int size = AppUtils.dp2px(22);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            flyView.setLayoutParams(params);
            runFlyAnimation(flyView, originLocation, container, cart, delayMillis);
        } else if (source == 1) {
            AnimationSet as = new AnimationSet(true);
            RotateAnimation ra = new RotateAnimation(
                    0f, 720f, // 旋转起止角度
                    Animation.RELATIVE_TO_SELF, 1f / 2f, // 相对于自身的锚点X轴
                    Animation.RELATIVE_TO_SELF, 1f / 2f); // 相对于自身的锚点Y轴
            TranslateAnimation ta = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 2f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f);
            AlphaAnimation aa = new AlphaAnimation(1, 0);

            as.addAnimation(ra);
            as.addAnimation(ta);
            as.addAnimation(aa);
            as.setDuration(delayMillis);
            origin.startAnimation(as);
        }
    }


    public void runFlyAnimation(final View flyView, final int[] startLoc, final ViewGroup parent,
                                final View toView, long delayMillis) {
        // The icon has to be added to parent before the animation starts so that it is drawn;
        // placeView also sets its start position.
        placeView(parent, flyView, startLoc);
        Animation animation = createFlyAnimation(startLoc[0], startLoc[1], toView, delayMillis);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting the removal defers it until after this callback returns, instead of
                // detaching the view from inside its own animation callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(flyView);
                    }
                }, 0);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        flyView.startAnimation(animation);
    }

    private void placeView(ViewGroup container, View view, int[] location) {
        int left = location[0];
        int top = location[1];
        int[] containerLocation = new int[2];
        container.getLocationInWindow(containerLocation);
        // X is the window x as given while Y is made relative to the container's window top; an
        // origin at window y 800 in a container whose top is at y 200 gets setY(600).
        view.setX(left);
        view.setY(top - containerLocation[1]);
        container.addView(view);
    }


    private Animation createFlyAnimation(int fromXDelta, int fromYDelta, View targetView, long delayMillis) {
        int[] targetLoc = new int[2];
        targetView.getLocationInWindow(targetLoc);

        AnimationSet flySet = new AnimationSet(false);

        TranslateAnimation flyAnim = null;
        int shopWidth = AppUtils.dp2px(5);
        // Horizontal travel is the target's window x minus the start x plus 5 dp, at constant
        // speed.
        flyAnim = new TranslateAnimation(0, targetLoc[0] - fromXDelta + shopWidth, 0, 0);
        flyAnim.setInterpolator(new LinearInterpolator());

        // Vertical travel accelerates while horizontal stays linear, so the icon follows a curve;
        // AnimationSet(false) lets each translation keep its own interpolator.
        TranslateAnimation flyAnim1 = new TranslateAnimation(0, 0, 0, targetLoc[1] - fromYDelta);
        flyAnim1.setInterpolator(new AccelerateInterpolator());
        AlphaAnimation alpha = new AlphaAnimation(1, 0.5f);
        flySet.addAnimation(flyAnim);
        flySet.addAnimation(flyAnim1);
        flySet.addAnimation(alpha);
        flySet.setDuration(delayMillis);
        return flySet;
    }

    private Animation createSlideAnimation(long delayMillis, final View spot, final int direction) {
        AnimationSet as = new AnimationSet(true);
        RotateAnimation ra = new RotateAnimation(
                0f, 720f, // 旋转起止角度
                Animation.RELATIVE_TO_SELF, 1f / 2f, // 相对于自身的锚点X轴
                Animation.RELATIVE_TO_SELF, 1f / 2f); // 相对于自身的锚点Y轴
        // RELATIVE_TO_SELF with 2f means two of the view's own widths; direction 0 runs from that
        // offset back to 0, direction 1 from 0 out to it.
        TranslateAnimation ta = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, direction == 0 ? 2f : 0f,
                TranslateAnimation.RELATIVE_TO_SELF, direction == 0 ? 0f : 2f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        AlphaAnimation aa = new AlphaAnimation(0, 1);

        as.addAnimation(ra);
        as.addAnimation(ta);
        as.addAnimation(aa);
        as.setDuration(delayMillis);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the direction 0 call passes a view here, which becomes visible once the
                // slide ends.
                if (spot != null) {
                    spot.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return as;
    }
}
