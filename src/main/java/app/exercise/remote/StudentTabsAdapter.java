package app.exercise.remote;

import android.content.Context;
import android.os.Bundle;

import b.o.c.j0;

import com.lorvera.sharpmony.R;

/**
 * Adapter to show the tabs in the student view with proposed exercises
 */
public class StudentTabsAdapter extends j0 {

	/**
	 * One title, so there is a single tab.
	 */
	public static final int[] tabTitles = new int[] {R.string.tab_pexercises_student_remote};

	public final Context context;

	public StudentTabsAdapter(Context context, b.o.c.c0 fm) {
		super(fm);
		this.context = context;
	}

	@Override
	public b.o.c.m g(int i) {
		// Every position gets a RemoteExercisesFragment with an empty argument bundle.
		Bundle bundle = new Bundle();
		b.o.c.m fragment;

		fragment = new RemoteExercisesFragment();
		fragment.B0(bundle);
		return fragment;
	}

	@Override
	public int c() {
		return tabTitles.length;
	}

	@Override
	public CharSequence d(int position) {
		return context.getResources().getString(tabTitles[position]);
	}
}
