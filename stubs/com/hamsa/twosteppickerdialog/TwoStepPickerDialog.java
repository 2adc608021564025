// Stand-in for the TwoStepPickerDialog library (not served here): an AlertDialog with two
// NumberPicker wheels; the second wheel's entries depend on the entry chosen on the first.
package com.hamsa.twosteppickerdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class TwoStepPickerDialog {

    private final AlertDialog dialog;

    private TwoStepPickerDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {

        private final Activity activity;
        private List<String> baseData = new ArrayList<>();
        private String okText = "OK";
        private String cancelText = "Cancel";
        private boolean baseOnLeft = true;
        private int initialBase = 0;
        private int initialStep = 0;
        private OnStepDataRequestedListener stepDataListener;
        private OnStepPickListener pickListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withBaseData(List<String> baseData) {
            this.baseData = baseData;
            return this;
        }

        public Builder withOkButton(String text) {
            this.okText = text;
            return this;
        }

        public Builder withCancelButton(String text) {
            this.cancelText = text;
            return this;
        }

        public Builder withBaseOnLeft(boolean baseOnLeft) {
            this.baseOnLeft = baseOnLeft;
            return this;
        }

        public Builder withInitialBaseSelected(int index) {
            this.initialBase = index;
            return this;
        }

        public Builder withInitialStepSelected(int index) {
            this.initialStep = index;
            return this;
        }

        public Builder withOnStepDataRequested(OnStepDataRequestedListener listener) {
            this.stepDataListener = listener;
            return this;
        }

        public Builder withDialogListener(OnStepPickListener listener) {
            this.pickListener = listener;
            return this;
        }

        public TwoStepPickerDialog build() {
            final NumberPicker basePicker = new NumberPicker(activity);
            final NumberPicker stepPicker = new NumberPicker(activity);
            fill(basePicker, baseData);
            basePicker.setValue(clamp(initialBase, basePicker));
            fill(stepPicker, stepDataFor(basePicker.getValue()));
            stepPicker.setValue(clamp(initialStep, stepPicker));
            basePicker.setOnValueChangedListener((picker, oldIndex, newIndex) -> {
                fill(stepPicker, stepDataFor(newIndex));
                stepPicker.setValue(0);
            });

            LinearLayout wheels = new LinearLayout(activity);
            wheels.setOrientation(LinearLayout.HORIZONTAL);
            wheels.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            wheels.addView(baseOnLeft ? basePicker : stepPicker, lp);
            wheels.addView(baseOnLeft ? stepPicker : basePicker, new LinearLayout.LayoutParams(lp));

            final boolean[] picked = {false};
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setView(wheels)
                    .setPositiveButton(okText, (d, which) -> {
                        picked[0] = true;
                        if (pickListener != null) {
                            pickListener.onStepPicked(basePicker.getValue(), stepPicker.getValue());
                        }
                    })
                    .setNegativeButton(cancelText, null)
                    .create();
            dialog.setOnDismissListener(d -> {
                if (!picked[0] && pickListener != null) {
                    pickListener.onDismissed();
                }
            });
            return new TwoStepPickerDialog(dialog);
        }

        private List<String> stepDataFor(int baseIndex) {
            List<String> data = stepDataListener != null ? stepDataListener.onStepDataRequest(baseIndex) : null;
            return data != null ? data : new ArrayList<>();
        }

        /** Shows entries on the wheel; its values are the entries' indexes. */
        private static void fill(NumberPicker picker, List<String> entries) {
            picker.setDisplayedValues(null); // must go before the bounds change
            picker.setMinValue(0);
            if (entries.isEmpty()) {
                picker.setMaxValue(0);
                picker.setDisplayedValues(new String[]{""});
            } else {
                picker.setMaxValue(entries.size() - 1);
                picker.setDisplayedValues(entries.toArray(new String[0]));
            }
            picker.setWrapSelectorWheel(false);
        }

        private static int clamp(int index, NumberPicker picker) {
            return Math.max(picker.getMinValue(), Math.min(index, picker.getMaxValue()));
        }
    }
}
