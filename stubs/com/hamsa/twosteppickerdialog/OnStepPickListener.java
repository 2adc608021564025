// Stand-in for the TwoStepPickerDialog library (not served here): the outcome of the dialog.
package com.hamsa.twosteppickerdialog;

public interface OnStepPickListener {

    /** OK was pressed with these entries selected. */
    void onStepPicked(int baseDataIndex, int stepIndex);

    /** The dialog was closed without picking (Cancel, back or a touch outside). */
    void onDismissed();
}
