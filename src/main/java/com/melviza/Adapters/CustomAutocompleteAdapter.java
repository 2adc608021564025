/*
 * Supplies autocomplete suggestions from a list of Profession items, matching the typed text
 * anywhere in each value regardless of case. A copy of the starting list is kept as the search
 * source, because each published result clears the adapter and refills it with the matches. Rows
 * show the value in custom_autocomplete_row.
 */
package com.melviza.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.melviza.Modal.Pojo.Interest;
import com.melviza.Modal.Pojo.Profession;
import com.melviza.R;

import java.util.ArrayList;
import java.util.List;

public class CustomAutocompleteAdapter extends ArrayAdapter<Profession> {

    Context context;
    int resource, textViewResourceId;
    /**
     * items is the list the adapter displays and edits; tempItems is the full set, copied once in
     * the constructor.
     */
    List<Profession> items, tempItems;
    List<Profession> suggestions;
    ArrayList<String> myInterestList;

    public CustomAutocompleteAdapter(Context context, List<Profession> items, ArrayList<String> myInterestList) {

        super(context, android.R.layout.simple_list_item_1, items);

        this.context = context;
        this.items = items;

        // The copy throws if items is null, and tempItems is then left null.
        try{
            tempItems = new ArrayList<>(items);
        } catch (Exception e){
            e.printStackTrace();
        }

        suggestions = new ArrayList<Profession>();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.custom_autocomplete_row, parent, false);
        }
        // getItem reads the currently displayed list, so positions refer to the latest published
        // matches.
        Profession profession = getItem(position);

        if (profession != null) {
            TextView lblName = v.findViewById(R.id.interestName);

            if (lblName != null)
                lblName.setText(profession.getValue());

            TextView addBtn = v.findViewById(R.id.addBtn);
        }
        return v;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * The same instance is returned by every getFilter call.
     */
    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((Interest) resultValue).getValue();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // Each filter pass fills a new list, so the results being published from the
                // previous pass are not changed underneath.
                suggestions = new ArrayList<Profession>();
                for (Profession profession : tempItems) {
                    // This is a substring test, so typing "eng" matches both "Engineer" and "Civil
                    // Engineering".
                    if (profession.getValue().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(profession);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // With no constraint, an empty result with count 0 comes back, which
                // publishResults does not apply.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<Profession> filterList = (ArrayList<Profession>) results.values;
            // Runs on the UI thread after the filtering pass. A pass with no matches leaves the
            // previous suggestions showing; only a non-empty result clears and refills the list.
            if (results != null && results.count > 0) {
                clear();
                for (Profession profession : filterList) {
                    add(profession);
                    notifyDataSetChanged();
                }
            }
        }
    };
}
