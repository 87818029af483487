// Stand-in for OptionsPickerView (com.dorbeza.lightdialog): only the members this app calls.
package com.dorbeza.lightdialog.picker;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

/**
 * One to three linked wheels: the second wheel shows options2[i1], the third options3[i1][i2].
 * Items are shown by String.valueOf. "确定" reports the picked indices (0 for a wheel not in use).
 */
public class OptionsPickerView<T> extends BasePickerView {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final NumberPicker wheel1, wheel2, wheel3;
    private List<T> options1;
    private List<? extends List<T>> options2;
    private List<? extends List<? extends List<T>>> options3;
    private final boolean[] cyclic = {true, true, true};
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        super(context);
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel3 = addWheel();
        wheel1.setOnValueChangedListener((p, o, n) -> refresh(2, n, wheel2.getValue(), wheel3.getValue()));
        wheel2.setOnValueChangedListener((p, o, n) -> refresh(3, wheel1.getValue(), n, wheel3.getValue()));
        setPicker(null);
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null, true);
    }

    public void setPicker(List<T> options1, boolean linkage) {
        setPicker(options1, null, null, linkage);
    }

    /** The columns are always linked, whatever linkage says. */
    public void setPicker(List<T> options1, List<? extends List<T>> options2,
                          List<? extends List<? extends List<T>>> options3, boolean linkage) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        refresh(1, 0, 0, 0);
    }

    public void setSelectOptions(int option1) {
        refresh(1, option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        refresh(1, option1, option2, option3);
    }

    public void setCyclic(boolean cyclic) {
        setCyclic(cyclic, cyclic, cyclic);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        cyclic[0] = cyclic1;
        cyclic[1] = cyclic2;
        cyclic[2] = cyclic3;
        refresh(1, wheel1.getValue(), wheel2.getValue(), wheel3.getValue());
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the dialog; there is no animation, so the flag changes nothing. */
    public void show(boolean animate) {
        show();
    }

    /** Refills the wheels from wheel number `from` on, so each follows the choice to its left. */
    private void refresh(int from, int i1, int i2, int i3) {
        if (from <= 1) fill(wheel1, options1, i1, cyclic[0]);
        i1 = wheel1.getValue();
        if (from <= 2) fill(wheel2, options2 != null && i1 < options2.size() ? options2.get(i1) : null, i2, cyclic[1]);
        i2 = wheel2.getValue();
        List<? extends List<T>> third = options3 != null && i1 < options3.size() ? options3.get(i1) : null;
        fill(wheel3, third != null && i2 < third.size() ? third.get(i2) : null, i3, cyclic[2]);
    }

    private static void fill(NumberPicker wheel, List<?> items, int index, boolean cyclic) {
        wheel.setVisibility(items == null ? View.GONE : items.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        String[] labels = new String[items == null || items.isEmpty() ? 1 : items.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = items == null || items.isEmpty() ? "" : String.valueOf(items.get(i));
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(Math.max(0, Math.min(labels.length - 1, index)));
        wheel.setWrapSelectorWheel(cyclic);
    }

    @Override
    protected void onConfirm() {
        refresh(2, wheel1.getValue(), wheel2.getValue(), wheel3.getValue());
        if (listener != null) {
            listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), wheel3.getValue());
        }
    }
}
