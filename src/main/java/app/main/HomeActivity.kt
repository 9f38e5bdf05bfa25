/*
 * Finds the navigation graph's controller and wires the bottom navigation. The notifications item
 * triggers the mark-seen service instead of navigating, and any other item navigates only when the
 * graph has a node with that item's id.
 */
package app.main

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import uk.co.valroro.tomiarayomi1.R

/**
 * The home screen, where the app starts: the toolbar, the banners, the screens of the navigation
 * graph and the bottom navigation. Its third item is the notification centre, whose opening marks
 * the activities seen.
 */
class HomeActivity : MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The cast throws if nav_host_fragment in activity_main is not a NavHostFragment.
        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        findViewById<BottomNavigationView>(R.id.bottom_nav_view).setOnItemSelectedListener { item ->
            if (item.itemId == R.id.notifications) {
                notificationActivitiesMarkSeenService.update()
            } else if (navController.graph.findNode(item.itemId) != null) {
                navController.navigate(item.itemId)
            }
            // Returning true selects every tapped item, including notifications and items with no
            // node in the graph.
            true
        }
    }
}
