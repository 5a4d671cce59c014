/*
 * Applies and stores the app's day or night theme, reading saved choices from preference keepers
 * through a lazily created single instance.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.sharedpreferences.ThemeKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;

public class ThemeModel extends BaseModel {
	private static ThemeModel mThemeModel = null;

	private ThemeModel() {
	}

	public static ThemeModel getInstance() {
		if (mThemeModel == null) {
			mThemeModel = new ThemeModel();
		}
		return mThemeModel;
	}


	/**
	 * Applies themeId now but stores only mode, so the caller must pass a mode that matches the
	 * theme id.
	 */
	public void setTheme(Context ctx, int mode, int themeId) {
		ctx.setTheme(themeId);
		ThemeKeeper.setCurrentTheme(ctx, mode);
	}

	public int getTheme(Context ctx) {
		return ThemeKeeper.getCurrentTheme(ctx);
	}

	/**
	 * Picks the theme from the night-mode user setting, not the stored mode. Like any
	 * Context.setTheme call, it must run before views are inflated.
	 */
	public void initTheme(Context ctx) {
		boolean isNightMode = UserSettingKeeper.getNightMode(ctx);
		if (isNightMode) {
			ctx.setTheme(R.style.NightTheme);
		} else {
			ctx.setTheme(R.style.DayTheme);
		}
	}
}
