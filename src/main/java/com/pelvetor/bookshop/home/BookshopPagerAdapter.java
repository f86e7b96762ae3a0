/*
 * Supplies the bookshop pages by instantiating fragments from a list of classes and remembering
 * them per position through soft references. instantiateItem reuses a cached fragment while it is
 * still reachable, and otherwise lets FragmentPagerAdapter create or find one and caches the
 * result. destroyItem does not call the superclass, so pages that leave the visible range stay
 * attached. saveState returns null, so the adapter saves no page state.
 */
package com.pelvetor.bookshop.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelvetor.home.FragmentNavigator;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import util.Logger2;

public class BookshopPagerAdapter extends FragmentPagerAdapter {

	public Context context;

	public ArrayList<Class<? extends Fragment>> fragmentClasses;

	/**
	 * Position to fragment, held softly so the garbage collector can clear an entry under memory
	 * pressure, after which instantiateItem builds a new one.
	 */
	public HashMap<Integer, SoftReference<Fragment>> fragmentCache;

	@SuppressLint("UseSparseArrays")
	public BookshopPagerAdapter(Context context, FragmentManager fm,
			ArrayList<Class<? extends Fragment>> fragmentClasses) {
		super(fm);
		this.context = context;
		this.fragmentClasses = fragmentClasses;
		fragmentCache = new HashMap<Integer, SoftReference<Fragment>>();
	}

	@Override
	public int getCount() {
		// A null class list yields zero pages.
		return fragmentClasses == null ? 0 : fragmentClasses.size();
	}

	@Override
	public Fragment getItem(int position) {
		 Logger2.debug("MM", "getItem");
		// Returns the cached fragment if its soft reference is still set; otherwise it creates a
		// new instance from the class name, which is not stored in the cache here.
		Fragment fragment = fragmentCache.get(position) != null ? fragmentCache
				.get(position).get() : null;
		if (fragment == null) {
			fragment = Fragment.instantiate(context, fragmentClasses
					.get(position).getName());
			FragmentNavigator.getInstance().getActivity();
		}
		return fragment;
	}

	 @Override
	 public Object instantiateItem(ViewGroup container, int position) {
		 Logger2.debug("MM", "instantiateItem");
	 Fragment fragment;
	 if (fragmentCache.get(position) != null
	 && fragmentCache.get(position).get() != null) {
	 fragment = fragmentCache.get(position).get();
	 } else {
	 try {
	 // Any failure while creating the page is logged and rethrown unchecked.
	 fragment = (Fragment)super.instantiateItem(container, position);
	 } catch (Exception e) {
	 Logger2.error(e.toString());
	 throw new RuntimeException(e);
	 }
	 fragmentCache.put(position, new SoftReference<Fragment>(
	 fragment));
	 }
	 return fragment;
	 }

	 @Override
	 public void destroyItem(ViewGroup container, int position, Object object)
	 {
		 Logger2.debug("MM", "destroyItem");
	 }

	 @Override
	 public Parcelable saveState() {
	 return null;
	 }

}
