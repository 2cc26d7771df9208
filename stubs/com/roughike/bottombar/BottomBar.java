// Stand-in for the BottomBar library (com.roughike.bottombar.BottomBar): a row of tabs read from the
// xml resource named by the attribute bb_tabXmlResource.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Each {@code <tab id="@+id/..." title="..." icon="@drawable/..."/>} of the tabs file becomes a
 * clickable child (icon above title) whose view id is the tab's id. The first tab is shown
 * selected until another is chosen. The selected tab is fully opaque, bold and
 * {@link View#isSelected()}; the others are dimmed. Tapping a tab selects it and calls the
 * listener with its id. Without a background in the layout the bar is white.
 */
public class BottomBar extends LinearLayout {

    private final List<View> tabs = new ArrayList<View>();
    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        int attr = context.getResources().getIdentifier("bb_tabXmlResource", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        int tabsXml = a.getResourceId(0, 0);
        a.recycle();
        if (tabsXml != 0) {
            readTabs(tabsXml);
        }
        showSelection(0);
    }

    private void readTabs(int tabsXml) {
        XmlResourceParser parser = getResources().getXml(tabsXml);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    int titleRes = parser.getAttributeResourceValue(null, "title", 0);
                    String title = titleRes != 0 ? getResources().getString(titleRes)
                            : parser.getAttributeValue(null, "title");
                    addTab(parser.getAttributeResourceValue(null, "id", View.NO_ID), title,
                            parser.getAttributeResourceValue(null, "icon", 0));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the BottomBar tabs resource", e);
        } finally {
            parser.close();
        }
    }

    private void addTab(int id, String title, int icon) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setId(id);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        tab.setPadding(padding, padding, padding, padding);
        tab.setClickable(true);

        ImageView iconView = new ImageView(getContext());
        if (icon != 0) {
            iconView.setImageResource(icon);
        }
        tab.addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        final int position = tabs.size();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(position);
            }
        });
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the tab at position and calls the listener with its id.
     */
    public void setDefaultTabPosition(int position) {
        selectTab(position);
    }

    private void selectTab(int position) {
        showSelection(position);
        if (listener != null) {
            listener.onTabSelected(tabs.get(position).getId());
        }
    }

    private void showSelection(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            LinearLayout tab = (LinearLayout) tabs.get(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setAlpha(selected ? 1f : 0.6f);
            ((TextView) tab.getChildAt(1)).setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
