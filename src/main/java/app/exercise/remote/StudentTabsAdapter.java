/*
 * Pager adapter for the student screen, which has one tab listing remote proposed exercises. The
 * tab count comes from the title array. Every position gets a new RemoteExercisesFragment with an
 * empty bundle.
 */
package app.exercise.remote;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentPagerAdapter;

import com.lorvera.sharpmony.R;

/**
 * Adapter to show the tabs in the student view with proposed exercises
 */
public class StudentTabsAdapter extends FragmentPagerAdapter {

	/**
	 * Its length sets the tab count, so adding a title here adds a tab.
	 */
	public static final int[] tabTitles = new int[] {R.string.tab_pexercises_student_remote};

	public final Context context;

	public StudentTabsAdapter(Context context, androidx.fragment.app.FragmentManager fm) {
		super(fm);
		this.context = context;
	}

	@Override
	public androidx.fragment.app.Fragment getItem(int position) {
		Bundle bundle = new Bundle();
		androidx.fragment.app.Fragment fragment;

		// Position is ignored: every page is a remote exercises list.
		fragment = new RemoteExercisesFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		return tabTitles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return context.getResources().getString(tabTitles[position]);
	}
}
