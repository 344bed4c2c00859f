/*
 * Shows a dialog with a vertical list of text items, each with an optional icon and colour, plus
 * optional title, message, confirm and cancel views. The constructors store the arrays. onCreate
 * inflates the layout and calls initViews, which builds one row per item with a thin divider
 * between rows. Setters can be called before or after the dialog is shown: they always save the
 * value in a field, and they update the views only once those views exist, so nothing set early is
 * lost. Tapping a row or a button dismisses the dialog first and then calls the matching listener.
 */
package com.bokecc.basic.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.dance.R;

public class SingleChoiceDialog extends AlertDialog {
	Context context;
	String titleText;
	String messageText;
	TextView titleView;
	TextView messageView;
	LinearLayout itemsLayout;
	Button confirmButton;
	Button cancelButton;
	String confirmText;
	String cancelText;
	View.OnClickListener confirmListener;
	View.OnClickListener cancelListener;
	String[] items;
	int[] itemIcons;
	Boolean[] checkedStates;
	/**
	 * Text colour for each item, indexed like items. A null array, an array shorter than items, or
	 * a 0 entry leaves that row with the colour from the layout.
	 */
	int[] itemTextColors;
	DialogHelper.ItemClickListener itemClickListener;

	/**
	 * Throws NullPointerException at construction if s is null or empty, so a dialog with no rows
	 * can never be shown.
	 */
	public SingleChoiceDialog(Context context, int[] iconsId, String[] s, Boolean[] isSelects) throws NullPointerException {
		super(context, R.style.NewDialog);
		initData(context, iconsId, s, isSelects);
	}

	public SingleChoiceDialog(Context context, int[] iconsId, String[] s, Boolean[] isSelects, int[] textColors)
			throws NullPointerException {
		super(context, R.style.NewDialog);
		initDataWithColors(context, iconsId, s, isSelects, textColors);
	}

	private void initData(Context context, int[] iconsId, String[] s, Boolean[] isSelects) {
		initDataWithColors(context, iconsId, s, isSelects, null);
	}

	private void initDataWithColors(Context context, int[] iconsId, String[] s, Boolean[] isSelects, int[] textColors) {
		this.context = context;
		this.itemIcons = iconsId;
		this.items = s;
		this.checkedStates = isSelects;
		this.itemTextColors = textColors;
		// The length check comes after all fields are assigned, so an empty array is rejected here
		// and not later in initViews.
		if(this.items == null || s.length <= 0){
			throw new NullPointerException("items is null.");
		}
		// Back press and a tap outside close the dialog without a row index. This class calls none
		// of its listeners in those cases.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_single_choose);
		// Must run after setContentView, because initViews looks up views in the inflated layout.
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
		messageView = (TextView) findViewById(R.id.message);
		confirmButton = (Button) findViewById(R.id.confirm);
		cancelButton = (Button) findViewById(R.id.cancel);
		itemsLayout = (LinearLayout) findViewById(R.id.layout_items);
		// Applies any title, message and button values set before onCreate, which were stored in
		// fields while the views were still null.
		setTitleText(titleText);
		setMessageText(messageText);
		setConfirmButton(confirmText, confirmListener);
		setCancelButton(cancelText, cancelListener);
		for (int i = 0; i < items.length; i++) {
			// thin divider placed between consecutive items
			TextView divider = new TextView(context);
			divider.setBackgroundColor(context.getResources().getColor(R.color.c_e6e6e6));
			// 0.5dp converted to pixels and truncated to int. At density 2.0 this gives 1px, and
			// at 3.0 it gives 1.5, truncated to 1px.
			int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, context.getResources()
					.getDisplayMetrics());
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
			divider.setLayoutParams(lp);
			// A divider is built on every pass but added only before rows 2..n. With three items
			// the layout is item, divider, item, divider, item.
			if(i > 0){
				itemsLayout.addView(divider);
			}
			View v = LayoutInflater.from(context).inflate(R.layout.item_single_choose, null);
			TextView tv = (TextView)v.findViewById(R.id.text);
			tv.setText(items[i]);
			if(itemIcons != null){
				// When an icon array is given it must have at least as many entries as items,
				// because it is indexed by i. Without icons the text is centred instead.
				tv.setCompoundDrawablesWithIntrinsicBounds(itemIcons[i], 0, 0, 0);
			} else {
				tv.setGravity(Gravity.CENTER);
			}
			if (itemTextColors != null && itemTextColors.length > i && itemTextColors[i] != 0) {
				tv.setTextColor(itemTextColors[i]);
			}
			itemsLayout.addView(v);
			final int position = i;
			v.findViewById(R.id.item).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the callback runs. The listener gets the
					// zero-based index captured in position.
					dismiss();
					if (itemClickListener != null) {
						itemClickListener.onItemClick(SingleChoiceDialog.this, position);
					}
				}
			});
		}
	}

	@Override
	public void setTitle(int titleId) {
		setTitleText(getContext().getString(titleId));
	}

	/**
	 * An empty or null title hides both the title view and its separator line.
	 */
	public void setTitleText(String title) {
		titleText = title;
		if (titleView != null){
			if(TextUtils.isEmpty(titleText)){
				titleView.setVisibility(View.GONE);
				findViewById(R.id.title_line).setVisibility(View.GONE);
			} else {
				titleView.setText(titleText);
				titleView.setVisibility(View.VISIBLE);
				findViewById(R.id.title_line).setVisibility(View.VISIBLE);
			}
		}
	}

	public void setMessageText(String message) {
		this.messageText = message;
		if (messageView != null){
			if(TextUtils.isEmpty(messageText)){
				messageView.setVisibility(View.GONE);
			} else {
				messageView.setText(messageText);
				messageView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setConfirmButton(String confirmText, final View.OnClickListener listener) {
		this.confirmText = confirmText;
		this.confirmListener = listener;
		if (confirmButton != null){
			// Empty text hides the confirm button and drops the listener, so a later tap cannot
			// call it.
			if(TextUtils.isEmpty(this.confirmText)){
				this.confirmListener = null;
				confirmButton.setOnClickListener(null);
				confirmButton.setVisibility(View.GONE);
			} else {
				confirmButton.setText(this.confirmText);
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is read from the field at click time, so a later
						// setConfirmButton call with non-empty text changes the callback.
						dismiss();
						if(confirmListener != null){
							confirmListener.onClick(v);
						}
					}
				});
				confirmButton.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setCancelButton(String cancelText, final View.OnClickListener listener) {
		this.cancelText = cancelText;
		this.cancelListener = listener;
		if (cancelButton != null){
			// Same rules as setConfirmButton: empty text hides the cancel button and clears
			// cancelListener.
			if(TextUtils.isEmpty(this.cancelText)){
				this.cancelListener = null;
				cancelButton.setOnClickListener(null);
				cancelButton.setVisibility(View.GONE);
			} else {
				cancelButton.setText(this.cancelText);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						if(cancelListener != null){
							cancelListener.onClick(v);
						}
					}
				});
				cancelButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Can be set at any time, because the row click handlers read itemClickListener only when a
	 * row is tapped.
	 */
	public void setOnItemClickListener(DialogHelper.ItemClickListener listener){
		this.itemClickListener = listener;
	}

}
