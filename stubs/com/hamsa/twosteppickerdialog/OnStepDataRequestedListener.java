// Stand-in for the TwoStepPickerDialog library (not served here): supplies the second wheel's
// entries for the entry chosen on the first (base) wheel.
package com.hamsa.twosteppickerdialog;

import java.util.List;

public interface OnStepDataRequestedListener {

    List<String> onStepDataRequest(int baseDataIndex);
}
