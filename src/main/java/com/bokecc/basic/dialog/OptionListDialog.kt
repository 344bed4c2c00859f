/*
 * Shows a centered, cancelable list of text options built from a key-to-label map and reports the
 * key of the row the user taps. setOptions copies the map into two parallel lists in insertion
 * order. onCreate later turns those lists into TextViews separated by thin dividers, so the
 * options must be set before the dialog is first shown. Tapping a row calls the listener, if there
 * is one, and then dismisses the dialog.
 */
package com.bokecc.basic.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bokecc.dance.R

class OptionListDialog(context: Context) : Dialog(context, R.style.NewDialog) {
    private val mContext: Context = context
    private lateinit var cancelButton: TextView
    private var listener: OnItemSelectListener? = null
    /**
     * keys and values hold the map's entries in the same order, so index i in one list matches
     * index i in the other; a row's position picks its label from values and the key sent to the
     * listener from keys.
     */
    private var optionMap: LinkedHashMap<String, String> = LinkedHashMap()
    private val keys = ArrayList<String>()
    private val values = ArrayList<String>()
    private lateinit var container: LinearLayout

    /**
     * 选项被选中中回调
     *
     */
    interface OnItemSelectListener {
        fun onItemSelected(item: String)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_list)
        window!!.setGravity(Gravity.CENTER)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        initViews()
    }


    private fun initViews() {
        cancelButton = findViewById(R.id.btnCancel) as TextView
        cancelButton.setOnClickListener { dismiss() }

        // choice views
        container = findViewById(R.id.container) as LinearLayout
        // Rows are built only here, when the dialog is created, so options set after that are not
        // shown.
        if (values.size > 0) {
            for (i in 0 until values.size) {
                val textView = TextView(context).also {
                    it.text = values[i]
                    it.setTextColor(context.resources.getColor(R.color.ff7800))
                    it.textSize = 16f
                    it.gravity = Gravity.CENTER
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                    // These margins, like the 20 used for the dividers, are raw pixels, not dp.
                    layoutParams.setMargins(30, 30, 30, 30)
                    it.layoutParams = layoutParams
                    container.addView(it)
                    val index = i
                    it.setOnClickListener() {
                        if (listener != null) {
                            // The listener receives the map key, not the displayed label: for an
                            // entry "a" to "Delete", tapping "Delete" reports "a".
                            listener?.onItemSelected(keys[index])
                        }
                        dismiss()
                    }
                }
                // Dividers go only between rows: with 3 options, dividers follow rows 0 and 1 but
                // not row 2.
                if (i != values.size - 1) {
                    val line = View(context).also {
                        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2)
                        layoutParams.leftMargin = 20
                        layoutParams.rightMargin = 20
                        it.layoutParams = layoutParams
                        it.setBackgroundColor(context.resources.getColor(R.color.color_line))
                        container.addView(it)
                    }
                }
            }
        }
    }

    // set options
    fun setOptions(map: LinkedHashMap<String, String>) {
        // Replaces any previous options rather than merging with them.
        optionMap = map
        keys.clear()
        keys.addAll(optionMap.keys)
        values.clear()
        values.addAll(optionMap.values)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        dismiss()
    }


    fun setOnItemSelectListener(listener: OnItemSelectListener) {
        this.listener = listener
    }
}
