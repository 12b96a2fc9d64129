/*
 * Feeds a Spinner with one row per key signature from parallel arrays that share an index.
 * majorNames[i] and minorNames[i] form the row text, images gives the row's drawable at i, and
 * keyValues[i] is what getItem returns. A row is inflated only when no view is offered for reuse,
 * and its ViewHolder rides along as the view's tag, so later calls only reset the text and image.
 * The dropdown list uses the same rows, because BaseAdapter's getDropDownView calls getView.
 */
package app.keysignature.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lorvera.sharpmony.R;

/**
 * Spinner adapter showing key signatures with a label and an image
 */
public class KeySignatureSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    /**
     * Count comes from majorNames, so minorNames and images must have at least as many entries.
     */
    public LayoutInflater inflater;
    public String[] majorNames;
    public String[] minorNames;
    /**
     * getItem reads this at the same index, so it also needs at least getCount() entries; the int
     * comes back boxed as an Integer.
     */
    public int[] keyValues;
    public TypedArray images;

    public KeySignatureSpinnerAdapter(Context context, String[] majorNames, String[] minorNames, int[] keyValues, TypedArray images) {
        inflater = LayoutInflater.from(context);
        this.majorNames = majorNames;
        this.minorNames = minorNames;
        this.keyValues = keyValues;
        this.images = images;
    }

    @Override
    public int getCount() {
        return majorNames.length;
    }

    @Override
    public Object getItem(int position) {
        return keyValues[position];
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids stay meaningful only while the arrays are not
        // replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;

        if(convertView == null) {
            // The holder is created only with a new view; recycled views bring theirs back through
            // the tag set below.
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_spinner_armadura, viewGroup, false);

            holder.label = convertView.findViewById(R.id.tv_armadura);
            holder.image = convertView.findViewById(R.id.img_armadura);
        } else {
            // The cast relies on every view this adapter returns carrying its ViewHolder tag,
            // which the setTag call below ensures for both new and reused views.
            holder = (ViewHolder) convertView.getTag();
        }

        // Label joins major and minor name, e.g. "C major" and "A minor" give "C major | A minor".
        String label = majorNames[position] + " | " + minorNames[position];

        holder.label.setText(label);
        holder.image.setImageDrawable(images.getDrawable(position));

        convertView.setTag(holder);

        return convertView;
    }

    public static class ViewHolder {
        public TextView label;
        public ImageView image;
    }
}
