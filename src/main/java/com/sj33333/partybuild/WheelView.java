package com.sj33333.partybuild;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of strings. offset blank rows above and below let the first and last item
 * reach the middle row, which holds the selection. When a drag or fling stops, the wheel snaps
 * to the nearest item and, if that item changed, tells the listener. setItems and setSeletion
 * move the wheel without telling the listener. Indexes are those of the items, blanks not
 * counted.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int ROW_DP = 40;

    private LinearLayout rows;
    private List<String> items = new ArrayList<String>();
    private int offset = 1;
    private int rowHeight;
    private int selectedIndex;
    private boolean scrollPending;
    private OnWheelViewListener onWheelViewListener;

    /** Checks every 50 ms whether a drag or fling has come to rest. */
    private Runnable stopCheck = new Runnable() {
        private int lastY = -1;

        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastY) {
                lastY = y;
                postDelayed(this, 50);
                return;
            }
            lastY = -1;
            snap();
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_DP,
                context.getResources().getDisplayMetrics());
        setVerticalScrollBarEnabled(false);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setOffset(int offset) {
        this.offset = offset;
        setItems(new ArrayList<String>(items));
    }

    /** Copies the list, so the caller may reuse it; the selection goes back to the first item. */
    public void setItems(List<String> list) {
        items = new ArrayList<String>(list);
        rows.removeAllViews();
        for (int i = 0; i < offset; i++) {
            rows.addView(row(""));
        }
        for (String item : items) {
            rows.addView(row(item));
        }
        for (int i = 0; i < offset; i++) {
            rows.addView(row(""));
        }
        moveTo(0);
    }

    /** Puts the item in the middle row; an index out of range (such as -1) is taken as the nearest. */
    public void setSeletion(int position) {
        moveTo(position);
    }

    public OnWheelViewListener getOnWheelViewListener() {
        return onWheelViewListener;
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private TextView row(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(text);
        return tv;
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(index, items.size() - 1));
    }

    private void moveTo(int index) {
        selectedIndex = clamp(index);
        highlight(selectedIndex);
        scrollTo(0, selectedIndex * rowHeight);
        // New rows are not laid out yet, so the scroll is done again after layout, see onLayout.
        scrollPending = true;
        requestLayout();
    }

    private void snap() {
        if (items.isEmpty()) {
            return;
        }
        int index = clamp(Math.round(getScrollY() / (float) rowHeight));
        smoothScrollTo(0, index * rowHeight);
        highlight(index);
        if (index != selectedIndex) {
            selectedIndex = index;
            if (onWheelViewListener != null) {
                onWheelViewListener.onSelected(index, items.get(index));
            }
        }
    }

    private void highlight(int index) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((TextView) rows.getChildAt(i)).setTextColor(i == index + offset ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always exactly the rows that show: the middle one and offset on either side.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(rowHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPending) {
            scrollPending = false;
            scrollTo(0, selectedIndex * rowHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!items.isEmpty()) {
            highlight(clamp(Math.round(t / (float) rowHeight)));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The finger now moves the wheel; a selection still waiting for layout is dropped.
            scrollPending = false;
        }
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(stopCheck);
            post(stopCheck);
        }
        return handled;
    }
}
