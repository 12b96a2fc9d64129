/*
 * Pager adapter for the teacher screen, with two tabs. Position 0 gives the local exercises list,
 * and any other position gives the teacher's remote exercises. Titles come from tabTitles in the
 * same order.
 */
package app.exercise.remote;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentPagerAdapter;

import com.lorvera.sharpmony.R;

/**
 * Adapter to show the tabs in the teacher view with proposed exercises
 */
public class TeacherTabsAdapter extends FragmentPagerAdapter {

	/**
	 * The order must match getItem: index 0 is the local tab, index 1 the remote tab.
	 */
	public static final int[] tabTitles = new int[] {R.string.tab_pexercises_teacher_local,
			R.string.tab_pexercises_teacher_remote};

	public final Context context;

	public TeacherTabsAdapter(Context context, androidx.fragment.app.FragmentManager fm) {
		super(fm);
		this.context = context;
	}

	@Override
	public androidx.fragment.app.Fragment getItem(int position) {
		Bundle bundle = new Bundle();
		androidx.fragment.app.Fragment fragment;

 		// Any position other than 0 falls to the remote list, so a third title would also show
 		// TeacherExercisesFragment.
 		if (position == 0)
			fragment = new LocalExercisesFragment();		
		else 
			fragment = new TeacherExercisesFragment();
		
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
