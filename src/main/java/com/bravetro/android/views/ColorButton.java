/*
 * Gives a text view a rounded-rectangle background with separate pressed and unpressed looks, each
 * optionally drawn over a fixed-colour shadow. loadAttributes reads fill, pressed colour and the
 * shadow flag from XML, then builds the background. After changing the public fields, call
 * updateBackground to rebuild it. The context-only constructor sets no background of its own.
 */
package com.bravetro.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravetro.android.R;

@SuppressWarnings("DefaultFileTemplate")
public class ColorButton extends AppCompatTextView {
	public int fillColor;
	public int pressedColor;
	public boolean withShadow;
	public int shadowColor;

	public ColorButton(Context context) {
		super(context);
	}

	public ColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context, attrs);
	}

	public ColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadAttributes(context, attrs);
	}

	public void loadAttributes(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.colorButton);

		fillColor = array.getColor(R.styleable.colorButton_fillColor, getResources().getColor(R.color.green_button));
		pressedColor =
			array.getColor(R.styleable.colorButton_pressedColor, getResources().getColor(R.color.green_button_pressed));
		// The shadow is on unless the layout turns it off.
		withShadow = array.getBoolean(R.styleable.colorButton_withShadow, true);
		array.recycle();
		// The shadow colour always comes from this fixed resource, never from an attribute.
		shadowColor = getResources().getColor(R.color.green_button_shadow);

		updateBackground();
	}

	public void updateBackground() {
		LayerDrawable notPressedBackground;
		if (withShadow) {
			notPressedBackground = new LayerDrawable(new Drawable[] {
				createRoundedDrawable(shadowColor),
				createRoundedDrawable(fillColor)
			});
			// layer 0 is the shadow, layer 1 the button
			notPressedBackground.setLayerInset(0, 4, 4, 0, 0);
			// The shadow is inset 4 px at top-left and the fill 4 px at bottom-right, so a 4 px
			// strip of shadow shows below and to the right of the button.
			notPressedBackground.setLayerInset(1, 0, 0, 4, 4);
		} else {
			notPressedBackground = new LayerDrawable(new Drawable[] {
				createRoundedDrawable(fillColor)
			});
		}
		LayerDrawable pressedBackground;
		if (withShadow) {
			pressedBackground = new LayerDrawable(new Drawable[] {
				createRoundedDrawable(shadowColor),
				createRoundedDrawable(pressedColor)
			});
			pressedBackground.setLayerInset(0, 4, 4, 0, 0);
			// When pressed, both layers are inset at top-left, so the fill sits on top of the
			// shadow and covers it, as if the button moved 4 px down and right.
			pressedBackground.setLayerInset(1, 4, 4, 0, 0);
		} else {
			pressedBackground = new LayerDrawable(new Drawable[] {
				createRoundedDrawable(pressedColor)
			});
		}

		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, pressedBackground);
		// A StateListDrawable uses the first entry that matches, and an empty state set matches
		// everything, so this entry must come after the pressed one.
		states.addState(new int[] {}, notPressedBackground);
		setBackgroundDrawable(states);
	}

	public GradientDrawable createRoundedDrawable(int color) {
		int radius = getResources().getDimensionPixelSize(R.dimen.rounded_color_button);
		GradientDrawable gradientDrawable = new GradientDrawable();

		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		// Eight values give an x and a y radius for each of the four corners, all equal.
		gradientDrawable.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
		gradientDrawable.setColor(color);
		return gradientDrawable;
	}
}
