/*
 * Serves a ViewPager from a caller's list of fragments, giving each position's fragment and the
 * list size as page count.
 */
package com.valvozo.wentianji.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class TJViewPageAdapter extends FragmentStatePagerAdapter {

	List<? extends Fragment> pageList;

	public TJViewPageAdapter(FragmentManager fm) {
		// pageList stays null here, so it must be set before the pager asks for pages.
		super(fm);
	}

	public TJViewPageAdapter(FragmentManager fm, List<? extends Fragment> list) {
		super(fm);
		pageList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return pageList.get(position);
	}

	@Override
	public int getCount() {
		return pageList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// notifyDataSetChanged 实际不起作用
		return super.getItemPosition(object);
	}

}
