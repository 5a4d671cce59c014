// Stand-in for MPAndroidChart's Easing: the named easing curves of chart animations.
package com.github.mikephil.charting.animation;

public class Easing {

	public enum EasingOption {
		Linear,
		EaseInOutQuart
	}
}
