/*
 * Saves a tempo typed into a dialog's text field as the editor player speed preference when a
 * dialog button is clicked. If the text is not a valid integer, an error toast is shown instead.
 */
package app.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.lorvera.sharpmony.EditorActivity;
import com.lorvera.sharpmony.R;

import java.util.Objects;

public final class TempoClickListener implements DialogInterface.OnClickListener {
		
		public final BpmDialog fragment;
		
		public final EditText input;
		
		public TempoClickListener(BpmDialog fragment, EditText input) {
				this.fragment = fragment;
				this.input = input;
		}
		
		@Override
		public final void onClick(DialogInterface dialog, int which) {
				// This check sits outside the try, so a null fragment throws a
				// NullPointerException to the caller instead of reaching the error toast.
				Objects.requireNonNull(fragment);
				
				// Integer.parseInt throws NumberFormatException on empty or non-numeric text such
				// as "12a", which is caught below, so no preference is written.
				try {
						//Obtiene el tiempo en bpm introducido por el usuario
						int tempo = Integer.parseInt(input.getText().toString());
						
						//Guarda la configuracion de tempo en las preferencias
						Context context = fragment.context;
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = preferences.edit();
						String key = context.getString(R.string.pref_editor_player_speed);
						editor.putInt(key, tempo);
						// apply() writes the preference in the background and does not report
						// failure.
						editor.apply();
						
				} catch (Exception e) {
						
						String message = fragment.getString(R.string.err_player_tempo_set);
						
						// The toast is shown only while the fragment is attached to an
						// EditorActivity; otherwise the error is dropped silently.
						if (fragment.isAdded() && fragment.getActivity() != null && fragment.getActivity() instanceof EditorActivity) {
								EditorActivity editor = (EditorActivity) fragment.getActivity();
								editor.showToast(message);
						}
				}
		}
}
