// Stand-in for BGANormalRefreshViewHolder (cn.bingoogolapple:bga-refreshlayout): only the members this app calls.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;

/** The plain style: text status lines. */
public class BGANormalRefreshViewHolder extends BGARefreshViewHolder {

    public BGANormalRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
    }
}
