/*
 * Presents a single-choice list of Active items with confirm and cancel buttons, and reports the
 * chosen position through SelectListener callbacks. onCreate inflates the layout, binds the views
 * and calls initViews, which wires the buttons and attaches a MyAdapter over activeList. The
 * selection is held twice and must stay in step: selectedIndex holds the chosen position or -1,
 * and each item's seletetype is 1 for the chosen row and 0 for the rest. Row taps and checkbox
 * taps apply the same toggle rule.
 */
package com.bokecc.basic.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.ActiveModel.Active;

import java.util.ArrayList;

public class CheckBoxDialog extends AlertDialog {

    private Context context;
    /**
     * The adapter wraps this same list, so any change to it or to an item's seletetype appears
     * after notifyDataSetChanged.
     */
    private ArrayList<Active> activeList = new ArrayList<Active>();
    @BindView(R.id.listview)
    ListView mListview;
    @BindView(R.id.content_layout)
    LinearLayout mContentLayout;
    @BindView(R.id.btnCancel)
    TextView mBtnCancel;
    @BindView(R.id.btnConfirm)
    TextView mBtnConfirm;
    @BindView(R.id.tvTitle)
    TextView mTvTitle;
    private SelectListener confirmListener;
    private SelectListener cancelListener;
    private MyAdapter adapter;
    /**
     * initialIndex is the position cancel falls back to, with -1 meaning none.
     */
    private int initialIndex;
    private int selectedIndex;

    protected CheckBoxDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkbox_dialog);
        ButterKnife.bind(this);
        initViews();
        getWindow().setGravity(Gravity.CENTER);
    }

    private void initViews() {
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm reports selectedIndex as it stands, which is -1 if the user cleared the
                // selection.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onSelected(selectedIndex);
                }
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The reset runs only when a cancel listener is set. Without one the dialog just
                // closes and the changed marks stay in activeList.
                if (cancelListener != null) {
                    for (int i = 0; i < activeList.size(); i++) {
                        activeList.get(i).seletetype = 0;
                    }
                    // When initialIndex is -1, all rows are left unchecked and -1 is reported;
                    // selectedIndex is reassigned only for a real position.
                    if (initialIndex != -1) {
                        activeList.get(initialIndex).seletetype = 1;
                        selectedIndex = initialIndex;
                    }
                    cancelListener.onSelected(initialIndex);
                }
            }
        });

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LogUtils.log("Kmira", "onItemClick: ----- " + i);
                // Clearing every row first keeps at most one item marked. With selectedIndex 2, a
                // tap on row 2 unselects it, giving -1, while a tap on row 3 gives 3.
                for (int j = 0; j < activeList.size(); j++) {
                    activeList.get(j).seletetype = 0;
                }
                if (selectedIndex == i) {
                    activeList.get(i).seletetype = 0;
                    selectedIndex = -1;
                } else {
                    activeList.get(i).seletetype = 1;
                    selectedIndex = i;
                }
                adapter.notifyDataSetChanged();
            }
        });

        adapter = new MyAdapter(context, activeList);
        mListview.setAdapter(adapter);
    }

    /**
     * A view passed here replaces the contents of mContentLayout rather than the dialog's whole
     * content; null is ignored.
     */
    @Override
    public void setContentView(View view) {
        if (view != null) {
            mContentLayout.removeAllViews();
            mContentLayout.addView(view);
        }
    }

    public interface SelectListener {
        public void onSelected(int index);
    }

    class MyAdapter extends BaseAdapter {
        Context context;
        ArrayList<Active> items;

        public MyAdapter(Context context, ArrayList<Active> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getActive(position);
        }

        public Active getActive(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when no recycled view is offered, and the holder rides on the
            // view's tag so recycled rows skip the view lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_active, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Active active = getActive(position);
            if (active.seletetype == 1) {
                holder.mCheckbox.setChecked(true);
            } else {
                holder.mCheckbox.setChecked(false);
            }

            // An empty name clears whatever text a recycled row last showed.
            if (!TextUtils.isEmpty(active.name)) {
                holder.mItemName.setText(active.name);
            } else {
                holder.mItemName.setText("");
            }
            // A fresh listener is set on each bind so the click acts on this row's position, not
            // the one a recycled view last showed. The checkbox's own toggle is then overwritten
            // when notifyDataSetChanged rebinds it from seletetype.
            holder.mCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.log("Kmira", "mCheckbox   --  onClick: " + position);
                    for (int j = 0; j < items.size(); j++) {
                        items.get(j).seletetype = 0;
                    }
                    if (selectedIndex == position) {
                        items.get(position).seletetype = 0;
                        selectedIndex = -1;
                    } else {
                        items.get(position).seletetype = 1;
                        selectedIndex = position;
                    }
                    MyAdapter.this.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            @BindView(R.id.checkbox)
            CheckBox mCheckbox;
            @BindView(R.id.item_name)
            TextView mItemName;

            /**
             * Fills mCheckbox and mItemName from the inflated row through
             * CheckBoxDialog$MyAdapter$ViewHolder_ViewBinding.
             */
            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
