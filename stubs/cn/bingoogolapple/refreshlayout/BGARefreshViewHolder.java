// Stand-in for BGARefreshViewHolder (cn.bingoogolapple:bga-refreshlayout): only the members this app calls.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** Style of a BGARefreshLayout: whether it loads more, and its two status lines. */
public abstract class BGARefreshViewHolder {

    final Context context;
    final boolean loadingMoreEnabled;
    String refreshingText = "正在刷新...";
    String loadingMoreText = "加载中...";

    public BGARefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        this.context = context;
        this.loadingMoreEnabled = isLoadingMoreEnabled;
    }

    TextView statusView(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setBackgroundColor(0xEEFFFFFF);
        return view;
    }
}
