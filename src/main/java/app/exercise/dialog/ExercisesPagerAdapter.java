package app.exercise.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentPagerAdapter;

import com.lorvera.sharpmony.R;

/** Pager adapter with the local exercises tab and, for logged users, the cloud exercises tab. */
public class ExercisesPagerAdapter extends FragmentPagerAdapter {

  public static final int[] TAB_TITLES =
      new int[] {R.string.tab_local, R.string.tab_cloud};
  public final Context context;
  public final boolean userLogged;

  public ExercisesPagerAdapter(boolean userLogged, Context context, FragmentManager fm) {
    super(fm);
    this.userLogged = userLogged;
    this.context = context;
  }

  /**
   * Creates the fragment of the given tab.
   *
   * @param position the position of item;
   * @return the correct fragment;
   */
  @Override
  public Fragment getItem(int position) {
    // Setting up fragments with input data
    Bundle args = new Bundle();

    // Position 0 is always the local tab and is the only tab given userLogged. Any other position
    // gives the cloud tab with an empty bundle.
    if (position == 0) {
      args.putBoolean("userLogged", userLogged);
      ExercisesLocalFragment localFragment = new ExercisesLocalFragment();
      localFragment.setArguments(args);
      return localFragment;
    } else {
      ExercisesRemoteFragment cloudFragment = new ExercisesRemoteFragment();
      cloudFragment.setArguments(args);
      return cloudFragment;
    }
  }

  /**
   * Obtain the number of tabs. If the user is logged, the cloud tab is displayed too; otherwise
   * only the local exercises are displayed.
   *
   * @return number of fragments;
   */
  @Override
  public int getCount() {
    // With a count of 1 only position 0 is requested, so the cloud tab exists only for logged
    // users.
    return (userLogged) ? 2 : 1;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // getCount never exceeds 2, which keeps the position within the two TAB_TITLES entries.
    return context.getResources().getString(TAB_TITLES[position]);
  }
}
