/*
 * Shows each string of the list as one text row, in list order. notifyAdapter swaps in a new list
 * and redraws every row.
 */
package com.melviza.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melviza.Modal.Pojo.Profession;
import com.melviza.R;

import java.util.ArrayList;

/**
 * The chosen interests, one chip each, in a horizontal list.
 */
public class MyInterestsAdapter extends RecyclerView.Adapter<MyInterestsAdapter.Viewholder> {
    private ArrayList<String> interestList;

    public MyInterestsAdapter(Context context, ArrayList<String> interestList, ArrayList<Profession> allInterests) {
        // Kept by reference, so later edits to the same list show only after a notify call.
        this.interestList = interestList;
    }

    /**
     * notifyDataSetChanged redraws all rows because no finer change is known; a null list makes
     * getItemCount throw.
     */
    public void notifyAdapter(ArrayList<String> interestList) {
        this.interestList = interestList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.interests_list_row, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        // The string is shown exactly as stored, with no lookup.
        holder.interestName.setText(interestList.get(position));
    }

    @Override
    public int getItemCount() {
        return interestList.size();
    }

    class Viewholder extends RecyclerView.ViewHolder {
        TextView interestName;

        private Viewholder(View itemView) {
            super(itemView);
            interestName = itemView.findViewById(R.id.interestName);
        }
    }
}
