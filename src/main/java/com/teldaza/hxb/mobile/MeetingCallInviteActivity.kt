/*
 * Shows a navigation graph in nav_host_fragment with the layout's toolbar as the action bar. Up
 * presses are sent to the NavController. When it has nowhere to go up, the fallback listener
 * finishes the activity. onCreate must set the layout and the toolbar before it looks up the
 * controller and binds it to the action bar.
 */
package com.teldaza.hxb.mobile

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI

class MeetingCallInviteActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration : AppBarConfiguration
    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meeting_call_invite)
        // setupActionBarWithNavController updates this toolbar's title and up arrow, so the
        // toolbar must be set first.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val fallbackOnNavigateUpListener: AppBarConfiguration.OnNavigateUpListener =
            object : AppBarConfiguration.OnNavigateUpListener {
                // Reached only when the controller cannot navigate up; finishing turns that case
                // into leaving the screen.
                override fun onNavigateUp(): Boolean {
                    finish()
                    return true
                }
            }
        appBarConfiguration = AppBarConfiguration.Builder()
            .setFallbackOnNavigateUpListener(fallbackOnNavigateUpListener)
            .build()
        // Finds the controller of the host fragment in the layout set above, so this must come
        // after setContentView.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration)
    }

    /**
     * Same configuration as in onCreate, so the fallback listener applies here as well.
     */
    override fun onSupportNavigateUp(): Boolean {
        return NavigationUI.navigateUp(navController, appBarConfiguration)
    }

}
