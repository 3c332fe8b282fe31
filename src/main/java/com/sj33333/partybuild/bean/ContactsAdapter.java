/*
 * Adapts one of two lists into user_item rows for a RecyclerView, and the showDetail flag picks
 * the list: true means the PoorMan list, false means the User list. onCreateViewHolder attaches
 * the click listeners once per holder, and each listener finds the row's current item through
 * getAdapterPosition. onBindViewHolder fills the texts and sets the visibility of the divider and
 * the details button. The phone button checks the CALL_PHONE permission before it places a call,
 * and the details button opens WebActivity with a contact-profile URL built from the host and the
 * item's id.
 */
package com.sj33333.partybuild.bean;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sj33333.partybuild.R;
import com.sj33333.partybuild.activity.WebActivity;
import com.sj33333.partybuild.api.SJExApi;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {

    /**
     * Backs the rows when showDetail is true; only the first constructor sets it.
     */
    private ArrayList<PoorMan> poorMens;
    /**
     * Backs the rows when showDetail is false; only the second constructor sets it.
     */
    private ArrayList<User> users;
    /**
     * Taken from the parent the first time a holder is created; the inflater and the click
     * listeners use it later.
     */
    private Context context;
    /**
     * Fixed at construction; every method branches on it to choose a list, so it has to match
     * whichever list was supplied.
     */
    private boolean showDetail;

    private Activity activity;


    public ContactsAdapter(Activity activity, ArrayList<PoorMan> poorMans) {
        this.activity = activity;
        this.poorMens = poorMans;
        // The PoorMan constructor always uses detail mode, so the details button is visible and
        // clickable.
        this.showDetail = true;

    }

    public ContactsAdapter(Activity activity, ArrayList<User> users, boolean showDetail) {
        this.activity = activity;
        this.users = users;
        this.showDetail = showDetail;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i("ContactsAdapter", "onCreateViewHolder()");

        if (context == null) {
            context = parent.getContext();
        }

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.user_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        // 拨打电话
        holder.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than captured at creation, because the holder is
                // reused for other positions.
                int position = holder.getAdapterPosition();
                String phone;
                if (showDetail) {
                    phone = poorMens.get(position).getPhone();
                } else {
                    phone = users.get(position).getPhone();
                }

                // A null or empty phone makes the click do nothing; the row shows the placeholder
                // text instead.
                if (!TextUtils.isEmpty(phone)) {
                    if (AndPermission.hasPermission(context, Manifest.permission.CALL_PHONE)) {
                        SJExApi.callSomeone(activity, "", "是否拨打号码：" + phone, phone);
                    } else {
                        SJExApi.toast(context, "请先到系统设置开启基层党建打电话权限");
                        // Without the permission, a toast is shown and CALL_PHONE is requested;
                        // nothing retries the call, so the user must tap again after granting.
                        AndPermission.with(activity).requestCode(10086).permission(Manifest.permission.CALL_PHONE).send();
                    }
                }
            }
        });

        // The listener is attached only in detail mode; in the other mode the button is INVISIBLE
        // and has no listener.
        if (showDetail) {
            holder.details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    PoorMan poorMan = poorMens.get(position);
                    Intent intent = new Intent(context, WebActivity.class);
                    Bundle bundle = new Bundle();
                    // The URL is the host plus a fixed path plus the PoorMan id, e.g. id 7 ends in
                    // /mypart/contactprofile/7; the NativeToWeb goes into the extras under the key
                    // native.
                    bundle.putSerializable("native", new NativeToWeb("联系群众", SJExApi.getHostIp(context) + "/app/partybuild/Public/V2/mypart/contactprofile/" + poorMan.getId()));
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // All three texts are set on every bind, with empty strings for missing values, so a
        // reused view never keeps another row's text.
        String phone = null;
        String name = null;
        // Stays null in detail mode because PoorMan supplies no organization here, so the location
        // text is cleared.
        String bindOrganization = null;
        if (showDetail) {
            PoorMan poorMan = poorMens.get(position);
            phone = poorMan.getPhone();
            name = poorMan.getName();
        } else {
            User user = users.get(position);
            phone = user.getPhone();
            name = user.getName();
            bindOrganization = user.getBranch_name();
        }
        // INVISIBLE rather than GONE keeps the button's space, so rows lay out alike in both
        // modes.
        holder.details.setVisibility(showDetail ? View.VISIBLE : View.INVISIBLE);
        if (!TextUtils.isEmpty(name)) holder.name.setText(name);
        else holder.name.setText("");
        if (!TextUtils.isEmpty(bindOrganization))
            holder.location.setText(bindOrganization);
        else holder.location.setText("");

        if (!TextUtils.isEmpty(phone)) {
            holder.phone.setText(phone);
        } else{
            // A missing number shows this placeholder, but the click handler still reads the
            // item's empty phone, so tapping it does nothing.
            holder.phone.setText("未登记");
        }
        // 最后一项隐藏分隔线，其余项恢复显示（视图会被复用）
        if (showDetail) {
            if (position == (poorMens.size() - 1)) {
                holder.line.setVisibility(View.INVISIBLE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
        } else {
            if (position == (users.size() - 1)) {
                holder.line.setVisibility(View.INVISIBLE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 while the chosen list is null, so an adapter built without data shows no rows.
        int count = 0;
        if (showDetail) {
            if (null != poorMens) {
                count = poorMens.size();
            }
        } else {
            if (null != users) {
                count = users.size();
            }
        }
        return count;
    }


    /**
     * Caches the five views of user_item; the casts require those ids to be an AutofitTextView or
     * an ImageView in that layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final AutofitTextView name;
        private final AutofitTextView location;
        private final AutofitTextView details;
        private final AutofitTextView phone;
        private final ImageView line;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (AutofitTextView) itemView.findViewById(R.id.text_name);
            location = (AutofitTextView) itemView.findViewById(R.id.text_location);
            details = (AutofitTextView) itemView.findViewById(R.id.btn_details);
            phone = (AutofitTextView) itemView.findViewById(R.id.btn_phone);
            line = (ImageView) itemView.findViewById(R.id.user_item_line);
        }

    }

}
