// Stand-in for the Google Places SDK (not served here in a usable version): instead of searching
// Google, a small form where the user types the place's name, address and coordinates.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.libraries.places.api.model.Place;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class AutocompleteActivity extends Activity {

    /** Result code when the place could not be given; read the reason with getStatusFromIntent. */
    public static final int RESULT_ERROR = 2;

    private EditText nameEdit, addressEdit, latitudeEdit, longitudeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Enter a place");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        form.addView(title);

        nameEdit = addField(form, "name", "Name", InputType.TYPE_CLASS_TEXT);
        addressEdit = addField(form, "address", "Address", InputType.TYPE_CLASS_TEXT);
        int signedDecimal = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED;
        latitudeEdit = addField(form, "latitude", "Latitude", signedDecimal);
        longitudeEdit = addField(form, "longitude", "Longitude", signedDecimal);

        Button ok = new Button(this);
        ok.setTag("ok");
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> onOk());
        form.addView(ok);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }

    private EditText addField(LinearLayout form, String tag, String hint, int inputType) {
        EditText edit = new EditText(this);
        edit.setTag(tag);
        edit.setHint(hint);
        edit.setInputType(inputType);
        edit.setSingleLine(true);
        form.addView(edit, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return edit;
    }

    private void onOk() {
        String name = nameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            nameEdit.setError("Enter a name");
            return;
        }
        double latitude, longitude;
        try {
            latitude = Double.parseDouble(latitudeEdit.getText().toString().trim());
            longitude = Double.parseDouble(longitudeEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            finishWithError("Latitude and longitude must be numbers");
            return;
        }
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
            finishWithError("Latitude must be within -90..90 and longitude within -180..180");
            return;
        }

        String[] asked = getIntent().getStringArrayExtra(Autocomplete.EXTRA_FIELDS);
        List<String> fields = asked != null ? Arrays.asList(asked) : Arrays.asList(
                Place.Field.ID.name(), Place.Field.NAME.name(), Place.Field.ADDRESS.name(),
                Place.Field.LAT_LNG.name());
        Intent data = new Intent();
        if (fields.contains(Place.Field.ID.name())) {
            // Each OK here returns a new random UUID, so the same typed place gets a different id
            // every time. This is unlike the Places SDK, whose place ID names one place in
            // Google's data and stays the same across searches.
            data.putExtra(Autocomplete.EXTRA_ID, UUID.randomUUID().toString());
        }
        if (fields.contains(Place.Field.NAME.name())) {
            data.putExtra(Autocomplete.EXTRA_NAME, name);
        }
        if (fields.contains(Place.Field.ADDRESS.name())) {
            data.putExtra(Autocomplete.EXTRA_ADDRESS, addressEdit.getText().toString().trim());
        }
        if (fields.contains(Place.Field.LAT_LNG.name())) {
            data.putExtra(Autocomplete.EXTRA_LAT, latitude);
            data.putExtra(Autocomplete.EXTRA_LNG, longitude);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private void finishWithError(String message) {
        Intent data = new Intent()
                .putExtra(Autocomplete.EXTRA_STATUS_CODE, CommonStatusCodes.ERROR)
                .putExtra(Autocomplete.EXTRA_STATUS_MESSAGE, message);
        setResult(RESULT_ERROR, data);
        finish();
    }
}
