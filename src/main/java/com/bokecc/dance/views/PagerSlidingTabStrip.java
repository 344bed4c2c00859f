package com.bokecc.dance.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.dance.R;

/**
 * The tab row over a ViewPager: one tab per page title, the selected one in its own colour with an
 * indicator line under it, kept in view as pages change. With a custom tab view each tab also
 * shows the picture the adapter's TabPicProvider gives for its state.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int currentPosition;
    private float currentPositionOffset;
    private int customTabLayout;
    private boolean shouldExpand;
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int indicatorHeight = 8;
    private int underlineHeight = 2;
    private int indicatorLinePadding;
    private int scrollOffset = 52;
    private int textSize = 12;
    private boolean textIsBold;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    private int tabBackgroundResId;
    private TabClickListener tabClickListener;
    private TabPositionListener tabPositionListener;
    private ViewPager.OnPageChangeListener delegatePageListener;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                if (tabsContainer.getChildCount() > position) {
                    scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
                }
                invalidate();
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles();
                if (delegatePageListener != null) {
                    delegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        View tab;
        if (customTabLayout != 0) {
            tab = LayoutInflater.from(getContext()).inflate(customTabLayout, tabsContainer, false);
            ((TextView) tab.findViewById(R.id.tv_tab)).setText(title);
        } else {
            TextView textTab = new TextView(getContext());
            textTab.setText(title);
            textTab.setGravity(android.view.Gravity.CENTER);
            textTab.setSingleLine();
            tab = textTab;
        }
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(position);
                }
            }
        });
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        tab.setPadding(padding, 0, padding, 0);
        tabsContainer.addView(tab, shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles() {
        int selected = pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setBackgroundResource(tabBackgroundResId);
            TextView textView = tab instanceof TextView ? (TextView) tab : (TextView) tab.findViewById(R.id.tv_tab);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTypeface(null, textIsBold && i == selected ? Typeface.BOLD : Typeface.NORMAL);
            textView.setTextColor(i == selected ? selectedTextColor : textColor);
            ImageView imageView = tab.findViewById(R.id.iv_tab);
            if (imageView != null && pager.getAdapter() instanceof TabPicProvider) {
                TabPicProvider provider = (TabPicProvider) pager.getAdapter();
                ImageLoader.loadImage(i == selected ? provider.getCheckedPic(i) : provider.getDefaultPic(i), imageView);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        int height = getHeight();
        View currentTab = tabsContainer.getChildAt(Math.min(currentPosition, tabsContainer.getChildCount() - 1));
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        if (tabPositionListener != null) {
            tabPositionListener.onTabPosition(currentPosition, lineLeft, lineRight);
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(lineLeft + indicatorLinePadding, height - indicatorHeight, lineRight - indicatorLinePadding, height, rectPaint);
        rectPaint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
        rectPaint.setColor(dividerColor);
        for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), height / 4f, tab.getRight(), height * 3 / 4f, rectPaint);
        }
    }

    /**
     * Also told of the pager's page changes, after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setCustomTabView(int layoutResId) {
        this.customTabLayout = layoutResId;
    }

    public void setTabOnClick(TabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setTabCurPosition(TabPositionListener listener) {
        this.tabPositionListener = listener;
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        invalidate();
    }

    public void setindicatorLinePadding(int indicatorLinePadding) {
        this.indicatorLinePadding = indicatorLinePadding;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        if (pager != null) updateTabStyles();
    }

    public void setTextIsBold(boolean textIsBold) {
        this.textIsBold = textIsBold;
        if (pager != null) updateTabStyles();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        if (pager != null) updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        this.textColor = getResources().getColor(resId);
        if (pager != null) updateTabStyles();
    }

    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
        if (pager != null) updateTabStyles();
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public interface TabClickListener {
        void onTabClick(int position);
    }

    public interface TabPositionListener {
        void onTabPosition(int position, float left, float right);
    }

    public interface TabPicProvider {
        String getDefaultPic(int position);

        String getCheckedPic(int position);
    }
}
