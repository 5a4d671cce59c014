// Stand-in for jfeinstein10's SlidingMenu: a FrameLayout holding a behind view (the menu) and an
// above view (the content). showMenu() shows the behind view and shifts the above view aside,
// leaving the behind offset of it in sight; a tap on that part, or showContent(), closes the menu.
// Swipe gestures are not done: the touch modes are only kept.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	/** Draws the behind view's canvas as the menu opens. */
	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int touchModeBehind = TOUCHMODE_MARGIN;
	private int behindOffset;
	private float fadeDegree;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		above = new FrameLayout(context) {
			// While the menu shows, a tap on the content's visible part closes the menu.
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				return menuShowing || super.onInterceptTouchEvent(ev);
			}

			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				if (menuShowing) {
					if (ev.getAction() == MotionEvent.ACTION_UP) {
						showContent();
					}
					return true;
				}
				return super.onTouchEvent(ev);
			}
		};
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
		applyBehindOffset();
	}

	public void setTouchModeAbove(int i) {
		touchModeAbove = i;
	}

	public void setTouchModeBehind(int i) {
		touchModeBehind = i;
	}

	public void setBehindOffsetRes(int resID) {
		behindOffset = (int) getContext().getResources().getDimension(resID);
		applyBehindOffset();
	}

	/** How far the content is darkened as the menu opens (0..1). */
	public void setFadeDegree(float f) {
		fadeDegree = f;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** No secondary (right) menu is ever set. */
	public boolean isSecondaryMenuShowing() {
		return false;
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		placeAbove();
	}

	public void showContent() {
		menuShowing = false;
		above.setTranslationX(0);
		above.setForeground(null);
		behind.setVisibility(View.GONE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (menuShowing) {
			placeAbove();
		}
	}

	/** The menu spans the width less the behind offset, on the side the mode names. */
	private void applyBehindOffset() {
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.leftMargin = mode == RIGHT ? behindOffset : 0;
		lp.rightMargin = mode == RIGHT ? 0 : behindOffset;
		behind.setLayoutParams(lp);
	}

	private void placeAbove() {
		int shift = Math.max(0, getWidth() - behindOffset);
		above.setTranslationX(mode == RIGHT ? -shift : shift);
		if (fadeDegree > 0) {
			above.setForeground(new android.graphics.drawable.ColorDrawable(
					((int) (fadeDegree * 0x80)) << 24));
		}
	}
}
