/*
 * Draws expanding, fading rings centred on the layout, one new ring per pulse. startPulse posts a
 * Runnable on a Handler that adds a CircleView child on each tick, animates its radius from
 * startRadius to endRadius and its alpha together, and removes it when the animation ends. The
 * running flag is shared by startPulse and onDetachedFromWindow and is the only thing that stops
 * the loop. pulseType is read again on every tick, so calling startPulse while a loop is running
 * changes only the spacing and alpha curve of later rings. Every ring draws with the same paint,
 * which exists only after readAttributes, initPaint or setPaint has run.
 */
package com.bravetro.android.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.bravetro.android.R;
import com.bravetro.android.utils.DimensionUtils;

@SuppressWarnings("DefaultFileTemplate")
public class CirclePulseLayout extends RelativeLayout {
	/**
	 * One Paint shared by every ring; each ring fades by its view alpha, so the paint's own colour
	 * and alpha stay fixed.
	 */
	private Paint paint;

	private int borderColor;
	private float borderWidth;

	private float startRadius;
	private float endRadius;

	/**
	 * Guards against starting a second posting loop; cleared when the layout leaves its window,
	 * which ends the loop.
	 */
	private boolean running;

	private PulseType pulseType;
	private long pulseCounter;

	public enum PulseType {
		DISCONNECTED,
		CONNECTING,
		CONNECTED
	}

	public CirclePulseLayout(Context context) {
		super(context);
	}

	public CirclePulseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public CirclePulseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
	}

	public CirclePulseLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		readAttributes(attrs);
	}

	// region Get attrs

	private void readAttributes(AttributeSet attrs) {
		// In the layout editor no attributes are read and paint stays null.
		if (isInEditMode()) {
			return;
		}
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CirclePulseLayout);

		borderColor = array.getColor(R.styleable.CirclePulseLayout_pulseBorderColor, 16777215);
		borderWidth = array.getDimension(R.styleable.CirclePulseLayout_pulseBorderWidth, DimensionUtils.dpToPx(getContext(), 2));
		startRadius = array.getDimension(R.styleable.CirclePulseLayout_pulseStartRadius, 0);
		endRadius = array.getDimension(R.styleable.CirclePulseLayout_pulseEndRadius, getMeasuredWidth());

		array.recycle();

		// The paint takes the colour and stroke width at this moment; later setBorderColor or
		// setBorderWidth calls do not change it.
		initPaint(borderColor, borderWidth);
	}

	public void initPaint(int paintColor, float paintStrokeWidth) {
		paint = new Paint();
		paint.setColor(paintColor);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(paintStrokeWidth);
	}

	// region Start Pulse

	@SuppressWarnings("RedundantSuppression")
	public void startPulse(PulseType pulseType) {
		this.pulseType = pulseType;
		// When a loop is already running, only the new pulse type is stored and the loop picks it
		// up on its next tick.
		if (!running) {
			// The counter restarts at 1 so CONNECTING rings come in threes: ticks 1 and 2 wait 400
			// ms, tick 3 waits 1030 ms, then 4 and 5 wait 400 ms and 6 waits 1030 ms.
			pulseCounter = 1;
			running = true;
			// The Handler binds to the calling thread's Looper, so startPulse must be called on a
			// thread that has one, such as the UI thread.
			final Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Once running is false the Runnable returns without reposting itself, which
					// ends the loop.
					if (running) {
						createPulseAnimator().start();
						if (CirclePulseLayout.this.pulseType == PulseType.CONNECTING) {
							if (pulseCounter % 3 == 0) {
								handler.postDelayed(this, 1030);
							} else {
								// 400 between pulses
								handler.postDelayed(this, 400);
							}
							pulseCounter++;
						} else {
							// Other types start a ring every 1160 ms while each ring lasts 3080
							// ms, so up to three rings are on screen together.
							handler.postDelayed(this, 1160);
						}
					}
				}
			});
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the loop at its next tick; a later startPulse can start a fresh loop.
		running = false;
	}

	private AnimatorSet createPulseAnimator() {
		// The 28 dp radius is only a placeholder until the radius animator starts and sets
		// startRadius.
		final CircleView circleView = new CircleView(getContext(), paint, DimensionUtils.dpToPx(getContext(), 28));

		// The child is sized so the ring at endRadius plus its stroke fits. The cast applies to
		// the sum before doubling: 40.6 + 2.5 = 43.1 truncates to 43, giving an 86 px square.
		LayoutParams params = new LayoutParams((int) (endRadius + borderWidth) * 2,
			(int) (endRadius + borderWidth) * 2);
		// It centers each ring on the layout.
		params.addRule(CENTER_IN_PARENT, TRUE);
		addView(circleView, params);
		circleView.setVisibility(VISIBLE);

		AnimatorSet animationSet = new AnimatorSet();

		// The "radius" property is animated through CircleView.setRadius, which redraws on every
		// frame.
		ObjectAnimator scaleAnimator =
			ObjectAnimator.ofFloat(circleView, "radius", startRadius, endRadius);

		ObjectAnimator alphaAnimator;
		long duration;
		if (pulseType == PulseType.CONNECTING) {
			// CONNECTING rings start faint (0.1), brighten to 0.4 at 41% of the run (about 492 ms
			// of 1200), dim to 0.2 at 64% and vanish at the end.
			alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(circleView,
				PropertyValuesHolder.ofKeyframe("alpha",
					Keyframe.ofFloat(0.f, 0.1f),
					Keyframe.ofFloat(0.41f, 0.4f),
					Keyframe.ofFloat(0.64f, 0.2f),
					Keyframe.ofFloat(1.0f, 0.0f)));
			duration = 1200;
		} else {
			// Other rings start fully opaque, fall to 0.2 at 37% of the run (about 1140 ms of
			// 3080) and then fade out.
			alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(circleView,
				PropertyValuesHolder.ofKeyframe("alpha",
					Keyframe.ofFloat(0.f, 1f),
					Keyframe.ofFloat(0.37f, 0.2f),
					Keyframe.ofFloat(1.0f, 0.0f)));
			duration = 3080;
		}

		// The set's duration overrides the duration of both child animators.
		animationSet.setDuration(duration);
		animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animationSet.playTogether(scaleAnimator, alphaAnimator);
		animationSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Removing the finished ring keeps the child count from growing with every pulse.
				CirclePulseLayout.this.removeView(circleView);
			}
		});
		return animationSet;
	}

	// endregion

	// region Getters and Setters.

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public float getBorderWidth() {
		return borderWidth;
	}

	/**
	 * Affects only the size of rings created later; the paint's stroke width is set only by
	 * initPaint.
	 */
	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
	}

	public float getStartRadius() {
		return startRadius;
	}

	public void setStartRadius(float startRadius) {
		this.startRadius = startRadius;
	}

	public float getEndRadius() {
		return endRadius;
	}

	public void setEndRadius(float endRadius) {
		this.endRadius = endRadius;
	}

	// endregion

	private static class CircleView extends View {
		private Paint paint;
		private float radius;

		public CircleView(Context context, Paint paint, float radius) {
			super(context);
			this.paint = paint;
			this.radius = radius;
		}

		public void setRadius(float radius) {
			this.radius = radius;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Integer division truncates the centre to a whole pixel, e.g. a width of 87 gives cx
			// 43.
			@SuppressWarnings("IntegerDivisionInFloatingPointContext")
			float cx = getWidth() / 2;
			@SuppressWarnings("IntegerDivisionInFloatingPointContext")
			float cy = getHeight() / 2;
			canvas.drawCircle(cx, cy, radius, paint);
		}
	}
}
