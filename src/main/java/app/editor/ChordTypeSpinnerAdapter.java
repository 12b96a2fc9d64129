/*
 * Supplies spinner rows from a list of PaletteFiguredBass, each row a text label with the item's
 * chord description. getView inflates a row only when no recycled view is given and caches its
 * TextView in an ItemViewHolder stored as the view's tag. Later calls with a recycled row reuse
 * that holder and skip findViewById.
 */
package app.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.model.PaletteFiguredBass;

import com.lorvera.sharpmony.R;

import java.util.List;

/**
 * Spinner adapter that labels each PaletteFiguredBass with its chord description. BaseAdapter's
 * default getDropDownView reuses getView for the dropdown rows.
 */
public class ChordTypeSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
		/**
		 * Cached label of one row; the row view keeps it as its tag.
		 */
		public static class ItemViewHolder {
				public TextView label;
		}
		public LayoutInflater inflater;
		/**
		 * The caller's list is kept. Changes to it need notifyDataSetChanged to show.
		 */
		public List<PaletteFiguredBass> items;
		
		public ChordTypeSpinnerAdapter(Context context, List<PaletteFiguredBass> items) {
				inflater = LayoutInflater.from(context);
				this.items = items;
		}
		
		public int getCount() {
				// An empty list gives zero rows; a null list throws NullPointerException here.
				return items.size();
		}
		
		@Override
		public Object getItem(int position) {
				return items.get(position);
		}
		
		public long getItemId(int position) {
				// The id is the chord id, not the position, so ids stay with items when the list
				// changes.
				return items.get(position).getChordId();
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
				ItemViewHolder holder;
				PaletteFiguredBass chord = items.get(position);
				// Inflates only when there is no recycled view. A recycled view already carries
				// its holder in the tag set below.
				if (convertView == null) {
						holder = new ItemViewHolder();
						convertView = inflater.inflate(R.layout.simple_spinner_item, parent, false);
						holder.label = convertView.findViewById(R.id.text1);
				} else {
						holder = (ItemViewHolder) convertView.getTag();
				}
				holder.label.setText(chord.getChordDescription());
				// Stored on every call, including for recycled rows whose tag already holds this
				// holder.
				convertView.setTag(holder);
				return convertView;
		}
}
