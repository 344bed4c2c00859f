package com.bokecc.dance.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The bar shown at the bottom of the drafts list while choosing drafts: select all / deselect all,
 * and delete with the number chosen.
 */
public class DraftsDialog {
    private final PopupWindow popupWindow;
    private final TextView selectText;
    private final TextView deleteText;
    private boolean allSelected;

    public DraftsDialog(Context context, final DraftsDialogListener listener) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundColor(0xFFFFFFFF);
        selectText = new TextView(context);
        selectText.setText("全选");
        selectText.setGravity(Gravity.CENTER);
        deleteText = new TextView(context);
        deleteText.setText("删除");
        deleteText.setGravity(Gravity.CENTER);
        deleteText.setTextColor(0xFFFF9800);
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        content.addView(selectText, new LinearLayout.LayoutParams(0, height, 1));
        content.addView(deleteText, new LinearLayout.LayoutParams(0, height, 1));
        selectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allSelected) {
                    listener.onDeselectAll();
                } else {
                    listener.onSelectAll();
                }
                allSelected = !allSelected;
                selectText.setText(allSelected ? "取消全选" : "全选");
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete();
            }
        });
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show(View parent) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setSelectedCount(int count) {
        deleteText.setText(count > 0 ? "删除(" + count + ")" : "删除");
    }

    public interface DraftsDialogListener {
        void onSelectAll();

        void onDeselectAll();

        void onDelete();
    }
}
