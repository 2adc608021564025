/*
 * Binds each Profession of the caller's list to a checkbox row and handles taps according to the
 * mode string. In "multiple" mode the tick is written onto the Profession itself, so the caller
 * reads the choices back from the same list it passed in. In "single" mode the tapped value goes
 * to the hosting context, which must implement ItemSelectionInterface or the cast throws
 * ClassCastException.
 */
package com.melviza.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melviza.Modal.Pojo.Profession;
import com.melviza.R;

import java.util.ArrayList;

/**
 * The rows of the selection dialog. In "single" mode a tap picks the value through the context's
 * ItemSelectionInterface; in "multiple" mode a tap ticks or unticks the row.
 */
public class MultipleSelectionAdapter extends RecyclerView.Adapter<MultipleSelectionAdapter.Viewholder> {
    private Context context;
    private ArrayList<Profession> itemList;
    /**
     * Compared ignoring case: a tap picks only for "single" and toggles for any other string, but
     * stored ticks are drawn only for "multiple".
     */
    private String selectionType;

    public interface ItemSelectionInterface {
        void selectItem(String value);
    }

    public MultipleSelectionAdapter(Context context, ArrayList<Profession> itemList, String selectionType) {
        this.context = context;
        // Kept by reference, so ticks made here show up in the caller's list.
        this.itemList = itemList;
        this.selectionType = selectionType;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multiple_selection_row, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        Profession item = itemList.get(position);
        holder.itemName.setText(item.getValue());
        // Rows are recycled, so the checked state is set on every bind; outside "multiple" mode it
        // is always cleared.
        holder.itemName.setChecked(selectionType.equalsIgnoreCase("multiple") && item.getCheckedStatus());
        holder.itemName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionType.equalsIgnoreCase("single")) {
                    ((ItemSelectionInterface) context).selectItem(item.getValue());
                } else {
                    // The model is flipped first and the row is then rebound from it, so the
                    // checkbox and the list cannot disagree.
                    item.setCheckedStatus(!item.getCheckedStatus());
                    // getAdapterPosition is used because the position captured at bind time can be
                    // stale once rows have moved.
                    notifyItemChanged(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    class Viewholder extends RecyclerView.ViewHolder {
        CheckBox itemName;

        private Viewholder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.itemName);
        }
    }
}
