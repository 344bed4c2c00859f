/*
 * Do-nothing click handler; attaching it makes a view consume taps.
 */
package com.bokecc.course.fragment

import android.view.View

internal object EmptyClickListener : View.OnClickListener {

    override fun onClick(v: View) {}

}
