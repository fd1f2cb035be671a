// Stand-in for the Wear support library: supplies GridViewPager's pages as fragments, as AppSharedWearGridPagerAdapter extends it.
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

public abstract class FragmentGridPagerAdapter {
	private final FragmentManager mFragmentManager;
	private Fragment mShown;

	public FragmentGridPagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public abstract Fragment getFragment(int row, int column);

	public abstract int getRowCount();

	public abstract int getColumnCount(int row);

	// Puts the fragment of page (row, column) into container in place of the one shown before.
	void showPage(ViewGroup container, int row, int column) {
		Fragment fragment = getFragment(row, column);
		if (fragment == mShown)
			return;
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if (mShown != null)
			transaction.remove(mShown);
		if (fragment != null)
			transaction.add(container.getId(), fragment);
		transaction.commit();
		mShown = fragment;
	}
}
