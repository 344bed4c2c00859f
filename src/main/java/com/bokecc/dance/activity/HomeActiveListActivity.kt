/*
 * Hosts a HomeActiveListFragment in the fl_content container under a titled bar whose back button
 * finishes the activity. All of the list content lives in that fragment.
 */
package com.bokecc.dance.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.fragment.HomeActiveListFragment

/**
 * 精彩放送
 */
class HomeActiveListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_active_list)

        this.initViews()


    }

    private fun initViews() {
        val title = findViewById<TextView>(com.ixdatia.libijk.R.id.title)
        title.text = "精彩放送"
        title.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }
        val fragment = HomeActiveListFragment.newInstance()
        // commitAllowingStateLoss still commits after the activity's state has been saved, at the
        // cost that the change may be lost if that state is restored.
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss()
    }
}
