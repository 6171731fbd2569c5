/*
 * Draws an indeterminate progress spinner: a faint full ring under a white arc that turns once a
 * second while started. start() replaces any running ValueAnimator with one that loops linearly
 * from 0 to 1. Each update turns that fraction into startAngle and invalidates, so onDraw repaints
 * the arc at the new angle. onMeasure takes the smaller measured side as the diameter.
 */
package com.gardelin.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * LVCircleRing
 * 自定义进度圈
 *
 */
public class LVCircleRing extends View {
	private Paint paint;

	/**
	 * Smaller of measured width and height. Drawing is anchored at the top-left, so in a
	 * non-square view the ring sits at the left or top.
	 */
	private float diameter = 0;
	/**
	 * Distance from the view edge to the stroke's centre line. With the 8px stroke, 4px lies on
	 * each side of that line, so the outer edge of the ring is 1px from the view edge.
	 */
	private float strokeInset = 0;
	private float startAngle = 0;

	ValueAnimator animator;

	public LVCircleRing(Context context) {
		this(context,null);
	}

	public LVCircleRing(Context context,AttributeSet attrs) {
		this(context,attrs,0);
	}

	public LVCircleRing(Context context,AttributeSet attrs,int defStyleAttr) {
		super(context,attrs,defStyleAttr);
		initPaint();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getMeasuredWidth() > getMeasuredHeight()) {
			diameter = getMeasuredHeight();
		}else {
			diameter = getMeasuredWidth();
		}
		strokeInset = 5;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.argb(100, 255, 255, 255));
		// Faint ring (alpha 100 of 255) behind a white 100-degree arc from startAngle; the sweep
		// itself is fixed.
		canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2 - strokeInset, paint);
		paint.setColor(Color.WHITE);
		// Inset by the same amount as the circle's radius, so the arc runs exactly over the faint
		// ring.
		final RectF oval = new RectF(strokeInset,strokeInset,diameter-strokeInset,diameter-strokeInset);
		canvas.drawArc(oval,startAngle,100,false,paint);
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(8.0f);
	}

	public void start() {
		// Stopping first ensures only one animator drives startAngle.
		stop();
		startAnimation(0, 1, 1000);
	}

	public void stop() {
		if (null != animator) {
			clearAnimation();
			animator.setRepeatCount(1);
			animator.cancel();
			animator.end();
		}
	}

	private ValueAnimator startAnimation(float min,float max,long duration) {
		animator = ValueAnimator.ofFloat(min,max);
		animator.setDuration(duration);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float progress = (float) valueAnimator.getAnimatedValue();
				// For example, progress 0.25 gives a startAngle of 90, so the arc's start makes
				// one full clockwise turn per 1000ms cycle.
				startAngle=360*progress;
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});

		if (!animator.isRunning()) {
			animator.start();
		}
		return animator;
	}
}
