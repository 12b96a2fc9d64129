/*
 * Dialog button listener whose click does nothing; the one shared instance serves every dialog
 * that uses it.
 */
package app.editor;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
		
		public static final NoOpClickListener INSTANCE = new NoOpClickListener();
		
		@Override
		public final void onClick(DialogInterface dialog, int which) {
				
		}
}
