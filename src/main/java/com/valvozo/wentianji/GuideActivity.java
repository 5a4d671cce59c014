/*
 * Shows three guide pages in a ViewPager and moves through them as each page reports progress.
 * Every fragment gets this activity as its GuideFragmentCallback. goNext advances the pager, and
 * from the last page it opens MainActivity and finishes, so pressing back does not return to the
 * guide.
 */
package com.valvozo.wentianji;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.valvozo.wentianji.adapter.TJViewPageAdapter;
import com.valvozo.wentianji.callback.GuideFragmentCallback;
import com.valvozo.wentianji.fragment.GuideFragment1;
import com.valvozo.wentianji.fragment.GuideFragment2;
import com.valvozo.wentianji.fragment.GuideFragment3;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FragmentActivity implements GuideFragmentCallback {

	private ViewPager vpGuide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		vpGuide = (ViewPager) findViewById(R.id.vp_guide);
		initFragments();
	}

	private void initFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		GuideFragment1 guideFragment1 = new GuideFragment1();
		GuideFragment2 guideFragment2 = new GuideFragment2();
		GuideFragment3 guideFragment3 = new GuideFragment3();

		// The callbacks are set before the pages reach the adapter, so any page can call goNext.
		guideFragment1.setGuideCallback(this);
		guideFragment2.setGuideCallback(this);
		guideFragment3.setGuideCallback(this);

		fragments.add(guideFragment1);
		fragments.add(guideFragment2);
		fragments.add(guideFragment3);
		vpGuide.setAdapter(new TJViewPageAdapter(getSupportFragmentManager(), fragments));
		vpGuide.setCurrentItem(0);
	}

	@Override
	public void goNext(int index) {
		// Indexes 0 and 1 move to the next page; index 2, the third fragment, leaves the guide.
		// Example: goNext(1) shows the third page, and goNext(2) starts MainActivity. The limit of
		// 2 must match the number of fragments added in initFragments.
		if (index < 2) {
			vpGuide.setCurrentItem(index + 1);
		} else {
			//跳转到首页
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}

	}

}
