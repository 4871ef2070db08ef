/*
 * Serves a fixed set of prebuilt ListViews to a ViewPager, adding a page to the container when
 * asked and removing it when the pager discards it. The same ListView object is both the page view
 * and its key, which isViewFromObject compares with equals.
 */
package com.beldavo.mobile.aprovechamobile.adaptadores;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.util.Vector;

/**
 * Una ListView por pagina del ViewPager; el titulo de cada pagina lo muestra el TitlePageIndicator.
 */
public class CustomPagerAdapter extends PagerAdapter {

	Context mContext;
	Vector<ListView> pages;
	String[] titles;

	/**
	 * titles needs at least as many entries as pages, since getPageTitle indexes it by page
	 * position.
	 */
	public CustomPagerAdapter(Context context, Vector<ListView> pages, String[] titles) {
		this.mContext = context;
		this.pages = pages;
		this.titles = titles;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// The Vector keeps every page, so a page removed in destroyItem is later added again as
		// the same view object.
		ListView page = pages.get(position);
		((ViewPager) container).addView(page, 0);
		return page;
	}

	@Override
	public void destroyItem(View container, int position, Object view) {
		((ViewPager) container).removeView((View) view);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
