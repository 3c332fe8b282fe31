/*
 * Lists areas by name in a RecyclerView and lets the user pick one. Tapping a name stores that
 * area's id and name through SJExApi.putSP, posts an EventBus event carrying searchArea=yes, and
 * then finishes the hosting screen.
 */
package com.sj33333.partybuild.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sj33333.partybuild.R;
import com.sj33333.partybuild.api.PostData;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.bean.LocationBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SearchVillageAdapter extends RecyclerView.Adapter{
    /**
     * May be null; getItemCount then reports 0 and onBindViewHolder binds nothing.
     */
    private ArrayList<LocationBean> data;
    private Context context;
    private final boolean isFirstSelectArea;

    public SearchVillageAdapter(Context context, ArrayList<LocationBean> data, boolean isFirstSelectArea) {
        this.context = context;
        this.data = data;
        this.isFirstSelectArea = isFirstSelectArea;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_village, parent, false);
        return new SvillageHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (data != null) {
            final LocationBean bean = data.get(position);
            ((SvillageHolder) holder).name.setText(bean.area_name);
            ((SvillageHolder) holder).name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both values are written before the event is posted, so a subscriber that
                    // handles searchArea can read the new selection.
                    SJExApi.putSP(context, "current_id", bean.id);
                    SJExApi.putSP(context, "curVillageName", bean.area_name);
                    EventBus.getDefault().post(new PostData().add("searchArea", "yes"));

                    ((Activity)context).finish();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class SvillageHolder extends RecyclerView.ViewHolder {
        private final TextView name;

        public SvillageHolder(View itemView) {
            super(itemView);
            // Only the name TextView is looked up; binding sets its text and its click listener.
            name = (TextView) itemView.findViewById(R.id.text_adapter_search_village);
        }
    }

}
