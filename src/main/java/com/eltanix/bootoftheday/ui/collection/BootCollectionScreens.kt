/*
 * Shows the user's saved boots either as a list of rows or as a three-column photo wall, with a
 * top bar to switch layouts and a bottom bar to add boots. BootCollectionScreen collects the
 * repository's boot list as lifecycle-aware state and reads the layout from a saveable enum. It
 * passes each boot, its 1-based position and its image bytes to BootListRow or BootWallCell.
 * Tapping a row or cell opens the edit route for that boot's id, Add Boots opens the add route,
 * and Done pops the back stack. An empty list replaces both layouts with a hint and hides the
 * layout menu icon.
 */
package com.eltanix.bootoftheday.ui.collection

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ViewModule
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController

import com.eltanix.bootoftheday.BootAppViewModel
import com.eltanix.bootoftheday.model.BootItem
import com.eltanix.bootoftheday.navigation.Routes
import com.eltanix.bootoftheday.ui.common.AbaWarmTanButton
import com.eltanix.bootoftheday.ui.common.BootNumberBadge
import com.eltanix.bootoftheday.ui.common.BootPhotoImage
import com.eltanix.bootoftheday.ui.common.BootToolbarDoneButton
import com.eltanix.bootoftheday.ui.common.LeatherBackdrop
import com.eltanix.bootoftheday.ui.theme.LocalAbaPalette

/**
 * Reads boots straight from the repository flow on each composition, so the screen shows the list
 * the repository last published and keeps no copy of its own.
 */
@Composable
fun BootCollectionScreen(vm: BootAppViewModel, navController: NavController) {
    val p = LocalAbaPalette.current
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // list holds its last value while the screen is in the background.
    val boots by vm.bootRepository.boots.collectAsStateWithLifecycle()
    // rememberSaveable keeps the chosen layout across rotation and process recreation. An enum is
    // Serializable, so it goes into saved state without a custom Saver. The screen starts in Rows.
    var layout by rememberSaveable { mutableStateOf(CollectionLayout.Rows) }
    // Uses plain remember, so an open menu closes after a configuration change while the layout
    // choice survives.
    var showLayoutMenu by remember { mutableStateOf(false) }

    // The backdrop is drawn first in the Box so it sits behind the Scaffold, whose transparent
    // container lets it show through both bars' gaps and the content area.
    Box(Modifier.fillMaxSize()) {
        LeatherBackdrop()
        Scaffold(
            containerColor = Color.Transparent,
            topBar = {
                CenterAlignedTopAppBar(
                    title = {
                        Text(
                            "YOUR / COLLECTION",
                            style = MaterialTheme.typography.titleLarge,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth()
                        )
                    },
                    navigationIcon = {},
                    actions = {
                        if (boots.isNotEmpty()) {
                            // Wrapping the button and menu in one Box anchors the DropdownMenu to
                            // the icon, so the menu opens next to it.
                            Box {
                                IconButton(onClick = { showLayoutMenu = true }) {
                                    Icon(Icons.Filled.ViewModule, "View", tint = p.warmTan)
                                }
                                // Each item sets the layout and closes the menu. Tapping outside
                                // only closes the menu and leaves the layout as it was.
                                DropdownMenu(
                                    expanded = showLayoutMenu,
                                    onDismissRequest = { showLayoutMenu = false }
                                ) {
                                    DropdownMenuItem(
                                        text = { Text("Rows") },
                                        onClick = {
                                            layout = CollectionLayout.Rows
                                            showLayoutMenu = false
                                        }
                                    )
                                    DropdownMenuItem(
                                        text = { Text("Thumbnail wall") },
                                        onClick = {
                                            layout = CollectionLayout.ThumbnailWall
                                            showLayoutMenu = false
                                        }
                                    )
                                }
                            }
                        }
                        BootToolbarDoneButton(
                            text = "Done",
                            onClick = { navController.popBackStack() },
                            modifier = Modifier.padding(end = 8.dp),
                        )
                    },
                    colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                        containerColor = p.darkBrown.copy(alpha = 0.94f),
                    )
                )
            },
            bottomBar = {
                val lowerGap = 16.dp
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(p.darkBrown)
                        .padding(horizontal = 24.dp)
                        .padding(top = 12.dp, bottom = lowerGap),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(
                        "Boot Collection",
                        color = p.cream,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        maxLines = 3,
                    )
                    // The bottom bar does not depend on boots, so Add Boots stays visible in both
                    // the empty and non-empty states, which the empty hint's wording relies on.
                    AbaWarmTanButton(
                        text = "Add Boots",
                        onClick = { navController.navigate(Routes.ADD_BOOT) },
                    )
                }
            },
        ) { padding ->
            if (boots.isEmpty()) {
                // Scaffold's padding holds the heights of both bars. Applying it before the extra
                // 24dp keeps the centred hint clear of them.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        "No boots yet",
                        style = MaterialTheme.typography.titleLarge,
                        color = p.cream,
                    )
                    Text(
                        "Tap Add Boots to add your first pair",
                        color = p.warmTan,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(top = 12.dp),
                        textAlign = TextAlign.Center,
                    )
                }
            } else {
                // Both branches key items by boot id. Lazy lists require unique keys, so two boots
                // sharing an id would throw during composition. Id keys let item state follow a
                // boot when the list is reordered.
                when (layout) {
                    CollectionLayout.Rows -> {
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(padding),
                            contentPadding = PaddingValues(vertical = 8.dp),
                        ) {
                            // The badge number is the list position, not a stored value: the third
                            // boot shows 3, and removing the first boot renumbers every later one.
                            // The image bytes are fetched while each visible item composes and are
                            // passed on as a nullable ByteArray.
                            itemsIndexed(boots, key = { _, b -> b.id }) { index, boot ->
                                val bytes = vm.bootRepository.imageBytes(boot)
                                BootListRow(
                                    boot = boot,
                                    number = index + 1,
                                    imageBytes = bytes,
                                    onClick = {
                                        navController.navigate(Routes.editBoot(boot.id))
                                    },
                                )
                            }
                        }
                    }
                    CollectionLayout.ThumbnailWall -> {
                        // Three fixed columns with no gaps. Each cell's aspectRatio(1f) makes it
                        // square, so on a 360dp-wide screen every cell is 120dp by 120dp.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(3),
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(padding),
                            verticalArrangement = Arrangement.spacedBy(0.dp),
                            horizontalArrangement = Arrangement.spacedBy(0.dp),
                        ) {
                            // Uses the same id keys and the same position-based numbering as the
                            // row layout, so switching layouts keeps each boot's badge number.
                            itemsIndexed(boots, key = { _, b -> b.id }) { index, boot ->
                                val bytes = vm.bootRepository.imageBytes(boot)
                                BootWallCell(
                                    boot = boot,
                                    number = index + 1,
                                    imageBytes = bytes,
                                    onClick = { navController.navigate(Routes.editBoot(boot.id)) },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lays out one list entry: a 92dp photo with the number badge on its top-right corner, then the
 * name and an optional skin line filling the remaining width. The whole padded row is the click
 * target.
 */
@Composable
private fun BootListRow(
    boot: BootItem,
    number: Int,
    imageBytes: ByteArray?,
    onClick: () -> Unit,
) {
    val p = LocalAbaPalette.current
    val thumb = 92.dp
    val badge = 26.dp
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The Box is exactly the thumbnail's size, so TopEnd plus 5dp padding puts the 26dp badge
        // inside the photo's corner rather than at the row's edge.
        Box(Modifier.size(thumb)) {
            BootPhotoImage(
                imageBytes = imageBytes,
                modifier = Modifier
                    .size(thumb)
                    .clip(RoundedCornerShape(10.dp)),
                contentScale = ContentScale.Crop,
            )
            BootNumberBadge(
                number = number,
                diameter = badge,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(5.dp),
            )
        }
        // weight(1f) gives the text whatever width remains after the 32dp of horizontal padding,
        // the 92dp thumb and the 16dp gap. On a 360dp row that is 220dp.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ifBlank also catches whitespace-only names, so an empty or all-space displayName is
            // shown as Boot.
            val name = boot.displayName.ifBlank { "Boot" }
            Text(
                name,
                color = p.cream,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
            )
            // A blank skin drops the second line entirely. Those rows show only the name, centred
            // vertically against the photo by the Row's alignment.
            if (boot.skin.isNotBlank()) {
                Text(
                    boot.skin,
                    color = p.warmTan,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Draws one square tile of the wall: the photo cropped to fill the cell over a dark brown
 * background, with the number badge in the top-right corner and the whole tile as the click
 * target.
 */
@Composable
private fun BootWallCell(
    boot: BootItem,
    number: Int,
    imageBytes: ByteArray?,
    onClick: () -> Unit,
) {
    // aspectRatio(1f) takes the width the grid column gives and makes the height equal to it. The
    // tile needs no explicit size.
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .background(LocalAbaPalette.current.darkBrown)
            .clickable(onClick = onClick),
    ) {
        BootPhotoImage(
            imageBytes = imageBytes,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // This badge is slightly smaller than the row badge (24dp vs 26dp) and inset by 6dp, so it
        // stays within the tile's top-right corner.
        BootNumberBadge(
            number = number,
            diameter = 24.dp,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(6.dp),
        )
    }
}

/**
 * Layout modes for the Collection screen.
 */
private enum class CollectionLayout { Rows, ThumbnailWall }
