package com.pelvetor.bookshop.fragment;

import com.pelvetor.bookshop.entity.BSBookCategory;

/**
 * The activity that holds BSSlidingMenuFragment; it is told which menu item was tapped. A top-level
 * type (it was nested in BSSlidingMenuFragment), since BookShopMainActivity implements it while
 * BSSlidingMenuFragment implements BookShopMainActivity's SlidingMenuCallback: nested both ways the
 * two classes would depend on each other cyclically.
 */
public interface SlidingMenuItemClickCallback {
	public void onMenuItemClicked(BSBookCategory category);

}
