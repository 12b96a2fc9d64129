package app.exercise.remote;

import android.content.Context;
import android.os.Bundle;

import b.o.c.j0;

import com.lorvera.sharpmony.R;

/**
 * Adapter to show the tabs in the teacher view with proposed exercises
 */
public class TeacherTabsAdapter extends j0 {

	/**
	 * Order must match the fragment choice below: index 0 local, index 1 remote.
	 */
	public static final int[] tabTitles = new int[] {R.string.tab_pexercises_teacher_local,
			R.string.tab_pexercises_teacher_remote};

	public final Context context;

	public TeacherTabsAdapter(Context context, b.o.c.c0 fm) {
		super(fm);
		this.context = context;
	}

	@Override
	public b.o.c.m g(int i) {
		Bundle bundle = new Bundle();
		b.o.c.m fragment;

 		// Any index other than 0 gives the teacher's remote list.
 		if (i == 0)
			fragment = new LocalExercisesFragment();		
		else 
			fragment = new TeacherExercisesFragment();
		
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
