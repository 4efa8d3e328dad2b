/*
 * Finds dealer stores near the device. On first composition the screen asks for fine or coarse
 * location when neither is granted. The permission flag keys the remembered last-known location,
 * and that location together with the chosen radius keys the result list, so a grant or a new
 * radius re-runs nearbyStores. nearbyStores does all the measuring, filtering and sorting, and the
 * screen only renders what it returns. RadiusOption supplies both the dropdown labels and the mile
 * limits, with Unlimited meaning no limit.
 */
package com.eltanix.bootoftheday.ui.bean

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.eltanix.bootoftheday.data.DealerDirectory
import com.eltanix.bootoftheday.model.DealerStore
import com.eltanix.bootoftheday.model.DealerStoreResult
import com.eltanix.bootoftheday.ui.common.AbaScreenScaffold
import com.eltanix.bootoftheday.ui.theme.LocalAbaPalette
import java.util.Locale

/**
 * Either permission is enough: the initial check and the request callback below both treat any
 * single grant as permitted.
 */
private val locationPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

/** Dealers by distance from the device's last known location, within the chosen radius. */
@Composable
fun BeanDetectorScreen(navController: NavController) {
    val p = LocalAbaPalette.current
    val context = LocalContext.current
    // Seeded once from the current grants; after that only the permission launcher's callback
    // changes it.
    var permitted by remember {
        mutableStateOf(locationPermissions.any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED })
    }
    val askPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        permitted = granted.values.any { it }
    }
    // Keyed on Unit, so the request fires once each time the screen enters composition; a denial
    // is not asked again while the screen stays up.
    LaunchedEffect(Unit) { if (!permitted) askPermission.launch(locationPermissions) }
    // The fix is read only when permitted changes, so a location that arrives later is not picked
    // up while the screen stays open.
    val location = remember(permitted) { if (permitted) lastKnownLocation(context) else null }
    var radius by remember { mutableStateOf(RadiusOption.Unlimited) }
    var radiusMenu by remember { mutableStateOf(false) }
    // The full directory is fetched again and re-measured whenever location or radius changes;
    // choosing "20 miles", for example, re-runs nearbyStores with 20.0.
    val results = remember(location, radius) { nearbyStores(DealerDirectory.allStores(context), location, radius.miles) }

    AbaScreenScaffold("Find Store by Me", onBack = { navController.popBackStack() }) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding).background(p.findStoreBackground),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            item {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        if (location == null) "Location unavailable: stores are listed by name." else "Nearest stores first.",
                        color = p.darkBrown,
                    )
                    Box {
                        Button(onClick = { radiusMenu = true }) { Text("Radius: ${radius.label}") }
                        DropdownMenu(expanded = radiusMenu, onDismissRequest = { radiusMenu = false }) {
                            RadiusOption.entries.forEach { option ->
                                DropdownMenuItem(text = { Text(option.label) }, onClick = { radius = option; radiusMenu = false })
                            }
                        }
                    }
                    // Without a location no store is ever dropped, so this text appears only when
                    // the directory is empty or every measured store lies beyond the radius.
                    if (results.isEmpty()) Text("No stores within ${radius.label}.", color = p.darkBrown)
                }
            }
            // Rows are keyed by store id, and LazyColumn rejects duplicate keys, so store ids must
            // be unique.
            items(results, key = { it.store.id }) { r ->
                Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
                    Text(r.store.name, color = p.darkBrown, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Text(r.store.cityStateLine, color = p.darkBrown)
                    // A null email becomes "" so that it is filtered out along with any blank
                    // address or phone.
                    for (line in listOf(r.store.address, r.store.phone, r.store.email.orEmpty()).filter { it.isNotBlank() }) {
                        Text(line, color = p.darkBrown.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall)
                    }
                    // Locale.US keeps a decimal point whatever the device locale, so 12.345
                    // becomes "12.3 mi"; stores with no distance show no line.
                    r.distanceMiles?.let { Text(String.format(Locale.US, "%.1f mi", it), color = p.saddleBrown, fontWeight = FontWeight.SemiBold) }
                    HorizontalDivider(Modifier.padding(top = 6.dp), color = p.darkBrown.copy(alpha = 0.2f))
                }
            }
        }
    }
}

/** The freshest fix of any enabled provider, or null. */
@SuppressLint("MissingPermission")
private fun lastKnownLocation(context: Context): Location? {
    val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // Only enabled providers are asked. Any provider without a cached fix yields null and is
    // skipped, and the fix with the latest time wins; with no fix at all the result is null.
    return lm.getProviders(true).mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
}

/**
 * Measures each store from [from] (null distances without it), keeps those within [radiusMiles]
 * (all when null; a store that cannot be measured is never dropped), nearest first, then by name.
 */
internal fun nearbyStores(stores: List<DealerStore>, from: Location?, radiusMiles: Double?): List<DealerStoreResult> =
    stores.map { s ->
        DealerStoreResult(s, from?.let {
            // distanceBetween writes the distance in meters into the first slot of this array.
            val meters = FloatArray(1)
            Location.distanceBetween(it.latitude, it.longitude, s.latitude, s.longitude, meters)
            // There are 1609.344 meters in a mile, so 32186.88 m becomes 20.0 mi.
            meters[0] / 1609.344
        })
    }
        .filter { r -> radiusMiles == null || r.distanceMiles == null || r.distanceMiles <= radiusMiles }
        .sortedWith(compareBy<DealerStoreResult, Double?>(nullsLast()) { it.distanceMiles }.thenBy(String.CASE_INSENSITIVE_ORDER) { it.store.name })

/** Search radius presets. */
private enum class RadiusOption(val label: String, val miles: Double?) {
    /**
     * Unlimited carries null miles, so callers must check for null before comparing a distance.
     */
    Unlimited("Unlimited", null),
    Miles20("20 miles", 20.0),
    Miles30("30 miles", 30.0),
    Miles40("40 miles", 40.0),
    Miles50("50 miles", 50.0),
    Miles60("60 miles", 60.0),
    Miles70("70 miles", 70.0),
    Miles80("80 miles", 80.0),
    Miles90("90 miles", 90.0),
    Miles100("100 miles", 100.0),
    Miles125("125 miles", 125.0),
    Miles150("150 miles", 150.0),
    Miles175("175 miles", 175.0),
    Miles200("200 miles", 200.0),
}
