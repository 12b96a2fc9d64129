/*
 * Feeds a list of exercise groups (categories) to a spinner. Each row shows the category name, and
 * the row id is the category's id, so a caller reading the selected item id gets the chosen
 * group's id. Row views are recycled through a holder kept in each view's tag.
 */
package app.exercise.remote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lorvera.sharpmony.R;

import java.util.List;

import app.model.Category;

/**
 * Spinner adapter for showing exercise groups
 */
public class ExerciseGroupSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    public ExerciseGroupSpinnerAdapter(Context context, List<Category> categories) {
        inflater = LayoutInflater.from(context);
        this.items = categories;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the display name, not the Category object, so callers that need the category
        // must use items directly.
        return items.get(position).getName();
    }

    @Override
    public long getItemId(int position) {
        // The spinner's selected item id is this value, which UploadClickListener stores as the
        // exercise's group id.
        return items.get(position).getId().intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Category category = items.get(position);

        // A new row is inflated only when there is no recycled view; recycled rows already carry
        // their holder in the tag.
        if(convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.simple_spinner_item, parent, false);
            holder.label = convertView.findViewById(R.id.text1);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.label.setText(category.getName());
        // The tag is set on every call, not only on inflation, so a newly inflated row always has
        // its holder before it is returned.
        convertView.setTag(holder);

        return convertView;
    }

    public static class ViewHolder {
        public TextView label;
    }

    public List<Category> items;
    public LayoutInflater inflater;
}
