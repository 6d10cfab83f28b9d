/*
 * A TextView drawn as a button whose background swaps between a normal and a pressed rounded
 * rectangle, with an optional darker shadow layer. loadAttributes reads colours and the shadow
 * flag from XML, with colour resources as fallbacks. It then calls buildBackground, which uses
 * those fields, so the fields must be set before the background is built.
 */
package com.bravetro.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bravetro.android.R;
import com.bravetro.android.utils.Fonts;

public class GreenButton extends TextView
{

	private int normalColor;
	private int pressedColor;
	private boolean hasShadow;
	private int shadowColor;

	/**
	 * Skips loadAttributes, so no background is built and the typeface is left unchanged.
	 */
	public GreenButton(Context context)
	{
		super(context);
	}

	public GreenButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadAttributes(context, attrs);
	}

	public GreenButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadAttributes(context, attrs);
	}

	public GreenButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		loadAttributes(context, attrs);
	}

	public void loadAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.colorButton);
		this.normalColor = a.getColor(R.styleable.colorButton_fillColor, getResources().getColor(R.color.green_button));
		this.pressedColor = a.getColor(R.styleable.colorButton_pressedColor, getResources().getColor(R.color.green_button_pressed));
		// Shadow defaults to on.
		this.hasShadow = a.getBoolean(R.styleable.colorButton_withShadow, true);
		// Every attribute must be read before recycle returns the array to the pool.
		a.recycle();

		// The shadow colour has no attribute and always comes from this resource.
		shadowColor = getResources().getColor(R.color.green_button_shadow);

		buildBackground();

		this.setTypeface(Fonts.typeface);
	}

	public void buildBackground(){

		LayerDrawable defStateColors, pressedStateColors;

		if(hasShadow){
			defStateColors = new LayerDrawable(new Drawable[] {
					createShapeDrawable(shadowColor),
					createShapeDrawable(normalColor)
			});
			// The shadow is pushed 4 px right and down and the fill pulled 4 px in from right and
			// bottom, so a 4 px shadow edge shows below and to the right.
			defStateColors.setLayerInset(0,4,4,0,0); //l,t,r,b
			defStateColors.setLayerInset(1,0,0,4,4); //l,t,r,b
		}
		else{
			defStateColors = new LayerDrawable(new Drawable[] {
					createShapeDrawable(normalColor)
			});
		}

		if(hasShadow){
			pressedStateColors = new LayerDrawable(new Drawable[] {
					createShapeDrawable(shadowColor),
					createShapeDrawable(pressedColor)
			});
			// Both layers get the same inset, so the fill covers the shadow and the button seems
			// to drop 4 px into it when pressed.
			pressedStateColors.setLayerInset(0,4,4,0,0);
			pressedStateColors.setLayerInset(1,4,4,0,0);
		}
		else
			pressedStateColors = new LayerDrawable(new Drawable[] {
					createShapeDrawable(pressedColor),
			});

		StateListDrawable stateListDrawable = new StateListDrawable();
		// StateListDrawable uses the first matching state, and the empty set matches anything, so
		// pressed must be added first.
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedStateColors);
		stateListDrawable.addState(new int[] {}, defStateColors);

		this.setBackgroundDrawable(stateListDrawable);
	}

	private GradientDrawable createShapeDrawable(int color)
	{
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		// Eight values are x/y radius pairs for the four corners, all 8 px here.
		float arr[] = new float[8];
		for (int i = 0; i < arr.length; i++)
			arr[i] = 8.0f;

		shape.setCornerRadii(arr);
		shape.setColor(color);

		return shape;
	}
}
