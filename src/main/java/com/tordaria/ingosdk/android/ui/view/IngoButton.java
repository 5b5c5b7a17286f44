/*
 * Styles a Button from XML attributes. One set of styled attributes supplies a classification, a
 * divider flag and a rounding flag. The classification then picks text, normal and pressed colors
 * from IngoBranding or from fixed constants, and those colors are built into a state-dependent
 * background. Blue, delete and the transparent default instead take a drawable resource and a text
 * color, then stop. Outside the layout editor the button must be inflated with attributes, so
 * construction without them throws.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.Button;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.manager.IngoBranding;

public class IngoButton extends Button {
	
	/**
	 * Values of the classification attribute; CLASS_TRANSPARENT and any value not matched in style
	 * fall to the transparent branch.
	 */
	private static final int CLASS_NEGATIVE = 0;
	private static final int CLASS_POSITIVE = 1;
	private static final int CLASS_GRAY = 2;
	private static final int CLASS_TRANSPARENT = 3;
	private static final int CLASS_RED = 4;
	private static final int CLASS_BLUE = 5;
	
	private static final int CLASS_DELETE = 6;
	private static final String DELETE_TEXT_COLOR = "#FF0000";
	
	private static final String GRAY_BACKGROUND_NORMAL = "#555555";
	private static final String GRAY_BACKGROUND_PRESSED = "#666666";
	private static final String GRAY_TEXT_COLOR = "#FFFFFF";
	
	private static final String RED_BACKGROUND_NORMAL = "#FE3B2F";
	private static final String RED_BACKGROUND_PRESSED = "#FC4A3F";
	private static final String RED_TEXT_COLOR = "#FFFFFF";
	
	private static final String TRANSPARENT_BACKGROUND_NORMAL = "#00555555";
	private static final String TRANSPARENT_BACKGROUND_PRESSED = "#80666666";
	private static final String TRANSPARENT_TEXT_COLOR = "#555555";

	private static final String BLUE_BACKGROUND_NORMAL = "#00555555";
	private static final String BLUE_BACKGROUND_PRESSED = "#80666666";
	private static final String BLUE_TEXT_COLOR = "#0000CC";
	
	private boolean isEnabled = true;
	
	/**
	 * Passes null attributes, so outside the layout editor this constructor always ends in the
	 * RuntimeException thrown by style.
	 */
	public IngoButton(Context context) {
		super(context);
		style(context, null, -1);
	}
	
	public IngoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		style(context, attrs, -1);
	}

	public IngoButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		style(context, attrs, defStyle);
	}
	
	/**
	 * Top and bottom padding are read before any background is set, because setting a background
	 * can replace the view's padding; they are restored at the end while left and right become 0.
	 * The blue, delete and transparent branches return before that restore.
	 */
	private void style(Context context, AttributeSet attrs, int defStyle) {
		int paddingBottom = this.getPaddingBottom();
		int paddingTop = this.getPaddingTop();
		
		// In the layout editor no styling is applied and IngoBranding is not touched.
		if(!isInEditMode()) {
			//attributes are required
			if(attrs == null) {
				throw new RuntimeException("Cannot instantiate IngoButton without attributes");
			}
			IngoBranding branding = IngoBranding.getInstance();
			
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IngoButton);
			String buttonTextColor = null;
			String buttonColor = null;
			String buttonPressedColor = null;
			
			int buttonClass = CLASS_NEGATIVE;
			// Each of these three loops scans all set attributes for one index: 0 classification,
			// 2 divider, 1 rounding. A missing attribute keeps its default of CLASS_NEGATIVE or
			// true.
			for(int i = 0; i < a.getIndexCount(); i++) {
				int attr = a.getIndex(i);
				switch(attr) {
				case 0: // classification
					buttonClass = a.getInt(attr, CLASS_NEGATIVE);
					break;
				}
			}
			
			boolean isShowingDivider = true;
			for(int i = 0; i < a.getIndexCount(); i++) {
				int attr = a.getIndex(i);
				switch(attr) {
				case 2: // isShowingDivider
					isShowingDivider = a.getBoolean(attr, true);
					break;
				}
			}
			
			boolean isRounded = true;
			for(int i = 0; i < a.getIndexCount(); i++) {
				int attr = a.getIndex(i);
				switch(attr) {
				case 1: // isRounded
					isRounded = a.getBoolean(attr, true);
					break;
				}
			}
			// The TypedArray is recycled only after all three values have been read from it.
			a.recycle();
			
			// Positive and negative take their colors from branding; if branding returns null the
			// background paints and the text keep their default colors.
			if(buttonClass == CLASS_POSITIVE) {
				buttonTextColor = branding.getPositiveButtonTextColor();
				buttonColor = branding.getPositiveButtonColor();
				buttonPressedColor = branding.getPositiveButtonPressedColor();
			}
			else if(buttonClass == CLASS_NEGATIVE) {
				buttonTextColor = branding.getNegativeButtonTextColor();
				buttonColor = branding.getNegativeButtonColor();
				buttonPressedColor = branding.getNegativeButtonPressedColor();
			}
			else {
				//fixed-color classes
				buttonTextColor = GRAY_TEXT_COLOR;
				// Gray is the starting point; red overrides only the two background colors and
				// keeps the white text.
				buttonColor = GRAY_BACKGROUND_NORMAL;
				buttonPressedColor = GRAY_BACKGROUND_PRESSED;
				
				if(buttonClass == CLASS_GRAY) {
					//gray colors already set
				}
				else if(buttonClass == CLASS_RED) {
					buttonColor = RED_BACKGROUND_NORMAL;
					buttonPressedColor = RED_BACKGROUND_PRESSED;
				}
				else if(buttonClass == CLASS_BLUE){
					this.setTextColor(Color.parseColor(BLUE_TEXT_COLOR));
					this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.transparent_gray_button));
					return;
				}
				else if(buttonClass == CLASS_DELETE) {
					this.setTextColor(Color.parseColor(DELETE_TEXT_COLOR));
					this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.transparent_button));
					return;
				}
				else{
					this.setTextColor(Color.parseColor(TRANSPARENT_TEXT_COLOR));
					this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.transparent_gray_button));
					return;
				}
			}
			// The states are matched in the order added, so "not enabled" is added before "not
			// pressed"; a disabled button that is not pressed shows the faded disabledShape.
			StateListDrawable state = new StateListDrawable();

			// Corner radii come as x/y pairs for four corners, so eight 10s give a 10px radius on
			// every corner; with isRounded false a plain rectangle is used.
			ShapeDrawable normalShape = new ShapeDrawable((isRounded ? new RoundRectShape(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 },
					null, null) : new RectShape()));
			if(buttonColor != null) {
				normalShape.getPaint().setColor(Color.parseColor(buttonColor));
			}
			
			ShapeDrawable disabledShape = new ShapeDrawable((isRounded ? new RoundRectShape(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 },
					null, null) : new RectShape()));
			if(buttonColor != null) {
				disabledShape.getPaint().setColor(Color.parseColor(buttonColor));
			}
			//disabled state is drawn semi-transparent
			disabledShape.getPaint().setAlpha(100);
			state.addState(new int[] { -android.R.attr.state_enabled }, disabledShape);
			state.addState(new int[] { -android.R.attr.state_pressed }, normalShape);
			
			// The pressed shape uses an 11px radius instead of 10.
			ShapeDrawable pressedShape = new ShapeDrawable((isRounded ? new RoundRectShape(new float[] { 11, 11, 11, 11, 11, 11, 11, 11 },
					null, null) : new RectShape()));
			if(buttonPressedColor != null) {
				pressedShape.getPaint().setColor(Color.parseColor(buttonPressedColor));
			}
			state.addState(new int[] { android.R.attr.state_pressed }, pressedShape);
			
			if(isShowingDivider){
				//a rounded shape in the divider color drawn behind the button forms a 1px border
				ShapeDrawable borderShape = new ShapeDrawable(new RoundRectShape(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 },
						null, null));
				borderShape.getPaint().setColor(this.getResources().getColor(R.color.activity_gray_divider));
				LayerDrawable layers = new LayerDrawable(new Drawable[] {borderShape, state});
				// Insetting the state layer by 1px on every side leaves a 1px band of borderShape
				// visible around it.
				layers.setLayerInset(1, 1, 1, 1, 1);
				this.setBackgroundDrawable(layers);
			}
			else{
				this.setBackgroundDrawable(state);
			}
			if(buttonTextColor != null) {
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse,
				// whether it comes from branding or from a constant.
				this.setTextColor(Color.parseColor(buttonTextColor));
			}
			this.setPadding(0, paddingTop, 0, paddingBottom);
		}
	}
}
