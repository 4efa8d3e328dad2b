/*
 * Every route constant maps to the screen that draws it. One NavController is remembered here and
 * handed to each screen, so every navigate and popBackStack call in the app acts on the same back
 * stack. Most screens also receive the shared BootAppViewModel, while a few that need no app data
 * get only the controller. The edit-boot and pre-order detail routes carry a path argument that is
 * read from the back stack entry and passed to the screen as a plain string.
 */
package com.eltanix.bootoftheday.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.eltanix.bootoftheday.BootAppViewModel
import com.eltanix.bootoftheday.ui.add.AddBootScreen
import com.eltanix.bootoftheday.ui.bean.BeanDetectorScreen
import com.eltanix.bootoftheday.ui.collection.BootCollectionScreen
import com.eltanix.bootoftheday.ui.collection.BootEditScreen
import com.eltanix.bootoftheday.ui.home.HomeScreen
import com.eltanix.bootoftheday.ui.preorder.DictatePreOrderScreen
import com.eltanix.bootoftheday.ui.preorder.PreOrderAddScreen
import com.eltanix.bootoftheday.ui.preorder.PreOrderDetailScreen
import com.eltanix.bootoftheday.ui.preorder.PreOrderSearchScreen
import com.eltanix.bootoftheday.ui.preorder.PreOrderUpcomingScreen
import com.eltanix.bootoftheday.ui.preorder.PreOrdersScreen
import com.eltanix.bootoftheday.ui.settings.SettingsScreen
import com.eltanix.bootoftheday.ui.shake.ShakeItScreen
import com.eltanix.bootoftheday.ui.tools.DecodeBootcodeScreen
import com.eltanix.bootoftheday.ui.tools.DeviceClockScreen
import com.eltanix.bootoftheday.ui.tools.MatchOutfitScreen
import com.eltanix.bootoftheday.ui.tools.PlanBootTripScreen
import com.eltanix.bootoftheday.ui.tools.RollWithItScreen
import com.eltanix.bootoftheday.ui.tools.ShoppingListScreen
import com.eltanix.bootoftheday.ui.tools.ToolsListScreen

/** The app's navigation graph: one destination per route, starting at home. */
@Composable
fun BootNavHost(vm: BootAppViewModel) {
    // rememberNavController keeps the same controller across recompositions, so the back stack is
    // not rebuilt when BootNavHost recomposes.
    val nav = rememberNavController()
    NavHost(navController = nav, startDestination = Routes.HOME) {
        composable(Routes.HOME) { HomeScreen(vm, nav) }
        composable(Routes.SETTINGS) { SettingsScreen(vm, nav) }
        composable(Routes.ADD_BOOT) { AddBootScreen(vm, nav) }
        composable(Routes.COLLECTION) { BootCollectionScreen(vm, nav) }
        // The "bootId" key must match the placeholder inside Routes.EDIT_BOOT, or the lookup
        // yields null; orEmpty then hands BootEditScreen an empty string rather than null.
        composable(Routes.EDIT_BOOT) { entry -> BootEditScreen(entry.arguments?.getString("bootId").orEmpty(), vm, nav) }
        composable(Routes.SHAKE_IT) { ShakeItScreen(vm, nav) }
        composable(Routes.TOOLS) { ToolsListScreen(vm, nav) }
        composable(Routes.PLAN_TRIP) { PlanBootTripScreen(vm, nav) }
        // ShoppingListScreen here, and the decode, clock and dealer-finder screens below, are
        // given only the controller and no view model.
        composable(Routes.SHOPPING_LIST) { ShoppingListScreen(nav) }
        composable(Routes.ROLL_WITH_IT) { RollWithItScreen(vm, nav) }
        composable(Routes.MATCH_OUTFIT) { MatchOutfitScreen(vm, nav) }
        composable(Routes.DECODE_BOOTCODE) { DecodeBootcodeScreen(nav) }
        composable(Routes.DEVICE_CLOCK) { DeviceClockScreen(nav) }
        composable(Routes.BEAN_DETECTOR) { BeanDetectorScreen(nav) }
        composable(Routes.PRE_ORDERS) { PreOrdersScreen(vm, nav) }
        composable(Routes.PRE_ORDER_ADD) { PreOrderAddScreen(vm, nav) }
        // The "id" key must match the placeholder in Routes.PRE_ORDER_DETAIL; an empty or unknown
        // id makes PreOrderDetailScreen pop straight back, because no pre-order matches it.
        composable(Routes.PRE_ORDER_DETAIL) { entry -> PreOrderDetailScreen(entry.arguments?.getString("id").orEmpty(), vm, nav) }
        composable(Routes.PRE_ORDER_SEARCH) { PreOrderSearchScreen(vm, nav) }
        composable(Routes.PRE_ORDER_UPCOMING) { PreOrderUpcomingScreen(vm, nav) }
        composable(Routes.DICTATE_PRE_ORDER) { DictatePreOrderScreen(vm, nav) }
    }
}
