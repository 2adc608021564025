/*
 * Binds a list of interests to a RecyclerView, inflating interests_list_row for each row and
 * filling its one text view with the interest name at that position. The list is kept by
 * reference, so the row count follows whatever the caller's list holds when the RecyclerView asks
 * for it.
 */
package com.melviza.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melviza.Modal.Pojo.InterestsPojo;
import com.melviza.R;

import java.util.ArrayList;

public class InterestsAdapter extends RecyclerView.Adapter<InterestsAdapter.Viewholder> {
    private Context context;
    private ArrayList<InterestsPojo>interestList;

    public InterestsAdapter(Context context, ArrayList<InterestsPojo> interestList) {
        this.context = context;
        this.interestList = interestList;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.interests_list_row, parent, false);//Inflating the layout
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        // Only the name is bound, and the rows have no click handling.
        holder.interestName.setText(interestList.get(position).getInterestName());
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
