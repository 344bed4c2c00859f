/*
 * Shows a user level as a small colored badge. The constructor takes a root view and finds an
 * ImageView, a TextView and a RelativeLayout inside it, so it must run before setLevel. setLevel
 * picks one of five level bands and sets the shared background shape and the small icon for that
 * band. It then nudges the number's left margin by digit count and writes the level as text. The
 * band travels through the currentTier field, written by computeTier and read by the switch.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.dance.R;

public class SmallLevelView {
    private Context context;
    private View rootView;
    private ImageView levelIcon;
    private TextView levelText;
    private RelativeLayout levelBackground;
    public final int tierIndex0 = 0;
    public final int tierIndex1 = 1;
    public final int tierIndex2 = 2;
    public final int tierIndex3 = 3;
    public final int tierIndex4 = 4;
    /**
     * Last band computed by computeTier; setLevel's switch reads this field, not the method's
     * return value.
     */
    private int currentTier = 0;

    public SmallLevelView(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        bindViews();
    }

    private void bindViews() {
        levelIcon = (ImageView) rootView.findViewById(R.id.iv_small_level);
        levelText = (TextView) rootView.findViewById(R.id.tv_small_level);
        levelBackground = (RelativeLayout) rootView.findViewById(R.id.rl_level_small);
    }
    
    /**
     * Bands include their upper bound: 1–5 → 0, 6–10 → 1, 11–13 → 2, 14–16 → 3, 17 and above → 4;
     * zero or negative levels land in band 0. Example: level 15 fails the ≤5, ≤10 and ≤13 tests
     * and passes ≤16, giving band 3.
     */
    private int computeTier(int level) {
        if (level <= 5) {
            currentTier = tierIndex0;
        } else if (level <= 10) {
            currentTier = tierIndex1;
        } else if (level <= 13) {
            currentTier = tierIndex2;
        } else if (level <= 16) {
            currentTier = tierIndex3;
        } else {
            currentTier = tierIndex4;
        }
        return currentTier;
    }
    
    public void setLevel(int level) {
        computeTier(level);
        switch (currentTier) {
            case tierIndex0:
                levelBackground.setBackgroundResource(R.drawable.shape_level_1_5);
                levelIcon.setImageResource(R.drawable.level_small_1_5);
                break;
    
            case tierIndex1:
                levelBackground.setBackgroundResource(R.drawable.shape_level_6_10);
                levelIcon.setImageResource(R.drawable.level_small_6_10);
                break;
    
            case tierIndex2:
                levelBackground.setBackgroundResource(R.drawable.shape_level_11_13);
                levelIcon.setImageResource(R.drawable.level_small_11_13);
                break;
    
            case tierIndex3:
                levelBackground.setBackgroundResource(R.drawable.shape_level_14_16);
                levelIcon.setImageResource(R.drawable.level_small_14_16);
                break;
    
            case tierIndex4:
                levelBackground.setBackgroundResource(R.drawable.shape_level_17_20);
                levelIcon.setImageResource(R.drawable.level_small_17_20);
                break;
        }
        // Margin follows digit count, not band: level 9 gets 4dp and level 10 gets 1dp, though
        // both are band 1.
        updateTextMargin(level);
        levelText.setText(String.valueOf(level));
    }
    
    private void updateTextMargin(int level){
        // The cast needs the text view's parent to be a RelativeLayout; other layout params types
        // throw ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) levelText.getLayoutParams();
        if (level < 10) {
            params.leftMargin = ScreenUtils.dip2px(context, 4.0F);
        } else {
            params.leftMargin = ScreenUtils.dip2px(context, 1.0F);
        }
        levelText.setLayoutParams(params);
    }
}
