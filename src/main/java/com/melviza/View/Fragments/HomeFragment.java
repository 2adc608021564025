/*
 * Hosts a two-tab header that swaps a child fragment into R.id.container: DiscoverFragment when
 * the view is created and when the discover tab is tapped, and MapFragment for the near-by tab.
 * The selected label turns red and the other gray. Also declares a decoration that pads every
 * RecyclerView item equally on all four sides.
 */
package com.melviza.View.Fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melviza.R;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private Context context;

    TextView nearByBtn, discoverBtn;

    @Nullable
    @Override
    public View provideYourFragmentView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.home_fragment, viewGroup, false);
    }

    @Override
    public void getResponse(String tag, JsonObject jsonObject) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findIds(view);
    }

    /**
     * The discover child is installed as soon as the view is bound, so each new view opens on that
     * tab.
     */
    private void findIds(View view) {
        nearByBtn = view.findViewById(R.id.nearByBtn);
        discoverBtn = view.findViewById(R.id.discoverBtn);
        nearByBtn.setOnClickListener(this);
        discoverBtn.setOnClickListener(this);
        setFragment(new DiscoverFragment());
    }

    public void setFragment(Fragment fragment) {
        // Uses the child fragment manager, so the hosted fragment belongs to this one. Each call
        // receives a fresh instance, and a new DiscoverFragment fetches its users again.
        getChildFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        if (view == discoverBtn) {
            discoverBtn.setTextColor(getResources().getColor(R.color.red));
            nearByBtn.setTextColor(getResources().getColor(R.color.gray));
            setFragment(new DiscoverFragment());
        } else if (view == nearByBtn) {
            nearByBtn.setTextColor(getResources().getColor(R.color.red));
            discoverBtn.setTextColor(getResources().getColor(R.color.gray));
            setFragment(new MapFragment());
        }
    }

    /**
     * Non-static inner class, so creating one needs a HomeFragment instance.
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        public ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
            // Converts the dimension resource to whole pixels before storing it.
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every item gets the same inset on all four sides, so adjacent items are separated by
            // twice the offset. For example, 8px gives 16px between neighbours and 8px at the
            // outer edges.
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }

}
