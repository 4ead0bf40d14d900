/*
 * Builds a three-cell title bar in code: wrap-width left and right text buttons around a title
 * that takes the leftover width by weight. The constructor passes DEFAULT to both type setters, so
 * the buttons start invisible yet keep their space. Click listeners are forwarded through the
 * per-side interfaces.
 */
package com.renlara.sdk.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlara.sdk.common.utils_ui.ResourceUtil;

/**
 * Title bar: a left button (back), the title and a right button (close). Both buttons start
 * hidden; setLeftType / setRightType show them.
 */
public class HeaderView extends LinearLayout {
    public enum LeftType {DEFAULT, BACK}

    public enum RightType {DEFAULT, CLOSE}

    public interface LeftViewClickLisenter {
        void onClick(View v);
    }

    public interface RightViewClickLisenter {
        void onClick(View v);
    }

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Creation order fixes on-screen order, and the ids come from resource names, which is how
        // callers find cg_header_right to press close.
        leftView = addText(context, "cg_header_left", "返回", 0);
        titleView = addText(context, "cg_header_title", "", 1);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        rightView = addText(context, "cg_header_right", "关闭", 0);
        setLeftType(LeftType.DEFAULT);
        setRightType(RightType.DEFAULT);
    }

    /**
     * Weight 0 means wrap width; any other weight gives width 0 plus that weight, so the title
     * gets all the width the buttons leave.
     */
    private TextView addText(Context context, String idName, String text, int weight) {
        TextView view = new TextView(context);
        view.setId(ResourceUtil.getId(context, idName));
        view.setText(text);
        view.setTextColor(Color.DKGRAY);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // 10dp on every side, truncated to whole pixels, so density 2.75 gives 27 px.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        addView(view, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    public void setLeftType(LeftType type) {
        // INVISIBLE rather than GONE, so showing or hiding a button does not shift the title.
        leftView.setVisibility(type == LeftType.BACK ? VISIBLE : INVISIBLE);
    }

    public void setRightType(RightType type) {
        rightView.setVisibility(type == RightType.CLOSE ? VISIBLE : INVISIBLE);
    }

    public void setOnLeftViewClick(final LeftViewClickLisenter listener) {
        // A null listener clears the click handler; otherwise the method reference adapts it to
        // View.OnClickListener.
        leftView.setOnClickListener(listener == null ? null : listener::onClick);
    }

    public void setOnRightViewClick(final RightViewClickLisenter listener) {
        rightView.setOnClickListener(listener == null ? null : listener::onClick);
    }

    public String getTitle() {
        // The title starts as an empty string, so this returns "" until setTitle is called.
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
