/*
 * Applies a checkbox change to its ChoiceItem only when the item is available by plan and the
 * adapter is not locked. In that case it also marks the holder's activity as changed.
 */
package app.velralia;

import android.widget.CompoundButton;

import app.ui.handlers.ErrcontrolsOptionsHolder;
import app.model.ChoiceItem;

public class ControlCheckListener implements CompoundButton.OnCheckedChangeListener{

    public final ChoiceItem item;
    public final VelraliaAdapter adapter;

    public ControlCheckListener(VelraliaAdapter adapter, ChoiceItem item) {
        this.adapter = adapter;
        this.item = item;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (item.getAvailableByPlan()){
            if (!adapter.locked) {
                ((ErrcontrolsOptionsHolder) adapter.callback).activity.changesMade = true;
                item.setChecked(isChecked);
            }
        }
    }
}
