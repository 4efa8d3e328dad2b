/*
 * Edits one boot from the collection, found by id in the repository's boots flow. Its fields are
 * copied into local draft state, changed through text fields, a skin picker dialog, a checkbox and
 * outfit color chips, and written back only when Save builds a copy of the boot and hands it, with
 * any newly picked photo bytes, to the repository's updateBoot. A picked photo is read through the
 * content resolver and run through ImageCompression before being held in memory. Remove deletes
 * the boot through the repository after a confirm dialog. Cancel, Save and Remove each pop the
 * back stack.
 */
package com.eltanix.bootoftheday.ui.collection

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.eltanix.bootoftheday.BootAppViewModel
import com.eltanix.bootoftheday.logic.BootCatalog
import com.eltanix.bootoftheday.logic.ImageCompression
import com.eltanix.bootoftheday.model.BootItem
import com.eltanix.bootoftheday.ui.common.BootPhotoImage
import com.eltanix.bootoftheday.ui.common.BootToolbarDoneButton
import com.eltanix.bootoftheday.ui.theme.LocalAbaPalette

/**
 * Looks the boot up again on each recomposition. While the id is missing from the list it draws
 * nothing, and the effect below decides whether to navigate away.
 */
@Composable
fun BootEditScreen(bootId: String, vm: BootAppViewModel, navController: NavController) {
    // The list comes from a StateFlow collected with lifecycle awareness, so collection pauses
    // while the screen is below STARTED.
    val boots by vm.bootRepository.boots.collectAsStateWithLifecycle()
    val boot = boots.firstOrNull { it.id == bootId }
    // Leave the screen once the boot is no longer in the loaded collection (e.g. after deletion).
    // Only while this screen is the resumed one: once Remove has popped it, the exiting screen must
    // not pop the one below as well.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the list and the id, so the check reruns whenever the collection emits. The
    // isNotEmpty guard stops an empty list from popping the screen.
    LaunchedEffect(boots, bootId) {
        if (boots.isNotEmpty() && boots.none { it.id == bootId } && lifecycle.currentState == Lifecycle.State.RESUMED) navController.popBackStack()
    }
    // Returning here before the remember calls means no draft state exists until the boot is
    // found. The same early return also happens on the frame the boot disappears after deletion.
    if (boot == null) return
    val p = LocalAbaPalette.current
    val context = LocalContext.current
    // Draft values are keyed to boot.id, so they reset only when a different boot is shown. Later
    // repository emissions for the same boot do not overwrite edits in progress. Because these use
    // remember rather than rememberSaveable, unsaved edits do not survive activity recreation.
    var skin by remember(boot.id) { mutableStateOf(boot.skin) }
    var name by remember(boot.id) { mutableStateOf(boot.name) }
    var store by remember(boot.id) { mutableStateOf(boot.purchasedFromStore) }
    // The price is held as text for editing. A null price becomes an empty field, and 12.5 shows
    // as "12.5".
    var priceText by remember(boot.id) { mutableStateOf(boot.price?.toString() ?: "") }
    var excluded by remember(boot.id) { mutableStateOf(boot.excludedFromBootTotal) }
    var outfitTags by remember(boot.id) { mutableStateOf(boot.outfitMatchColors) }
    // Unlike the fields above, this is not keyed. Null means the stored photo is kept on Save.
    var newImageBytes by remember { mutableStateOf<ByteArray?>(null) }
    var showDelete by remember { mutableStateOf(false) }
    var showSkinPicker by remember { mutableStateOf(false) }

    // A cancelled pick delivers a null uri and leaves everything unchanged, as does a null stream
    // from openInputStream. The whole file is read into memory before compression, and use closes
    // the stream afterwards.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        context.contentResolver.openInputStream(uri)?.use { input ->
            val raw = input.readBytes()
            newImageBytes = ImageCompression.jpegBytesFromPicked(raw)
        }
    }

    // On Save, a price such as " 1,299.99 " is trimmed and stripped of commas to 1299.99. Blank or
    // non-numeric text parses to null, which clears the stored price. The copy keeps the boot's id
    // and every field not listed, and outfit tags pass through BootCatalog normalization before
    // updateBoot. The screen pops immediately after the update call.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Edit Boot", color = p.cream) },
                navigationIcon = {
                    TextButton(onClick = { navController.popBackStack() }) { Text("Cancel", color = p.warmTan) }
                },
                actions = {
                    BootToolbarDoneButton("Save", onClick = {
                        // Thousands separators are stripped before parsing the price.
                        val price = priceText.trim().replace(",", "").toDoubleOrNull()
                        val updated = boot.copy(
                            skin = skin,
                            name = name,
                            purchasedFromStore = store,
                            price = price,
                            excludedFromBootTotal = excluded,
                            outfitMatchColors = BootCatalog.normalizedOutfitTags(outfitTags),
                        )
                        vm.bootRepository.updateBoot(updated, newImageBytes)
                        navController.popBackStack()
                    })
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = p.darkBrown),
            )
        },
        containerColor = p.leatherBrown,
    ) { pad ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Shows freshly picked bytes if there are any, otherwise the stored image fetched from
            // the repository during composition. Fit scaling keeps the whole photo visible inside
            // the 220dp box.
            BootPhotoImage(
                imageBytes = newImageBytes ?: vm.bootRepository.imageBytes(boot),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp),
                contentScale = ContentScale.Fit,
            )
            // ImageOnly limits the system picker to images, so videos cannot reach the compression
            // step.
            Button(
                onClick = {
                    pickPhoto.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                },
            ) { Text("Change photo") }

            // Skin stays free text: typing edits it directly, and the trailing button opens the
            // catalog list, whose choice replaces whatever was typed.
            OutlinedTextField(
                value = skin,
                onValueChange = { skin = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Skin") },
                trailingIcon = {
                    TextButton(onClick = { showSkinPicker = true }) { Text("…") }
                },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = p.cream,
                    unfocusedTextColor = p.cream,
                    focusedLabelColor = p.warmTan,
                    unfocusedLabelColor = p.warmTan,
                ),
            )
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Name") },
                colors = OutlinedTextFieldDefaults.colors(focusedTextColor = p.cream, unfocusedTextColor = p.cream),
            )
            OutlinedTextField(
                value = store,
                onValueChange = { store = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Where purchased") },
                colors = OutlinedTextFieldDefaults.colors(focusedTextColor = p.cream, unfocusedTextColor = p.cream),
            )
            // The field accepts any text. Partial input such as "12." stays editable because
            // parsing happens only on Save.
            OutlinedTextField(
                value = priceText,
                onValueChange = { priceText = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Price") },
                colors = OutlinedTextFieldDefaults.colors(focusedTextColor = p.cream, unfocusedTextColor = p.cream),
            )

            // Maps to excludedFromBootTotal and, like every other field, is saved only by Save.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Checkbox(checked = excluded, onCheckedChange = { excluded = it })
                Text("Exclude from home count", color = p.cream)
            }

            Text("Outfit colors (tap up to 5)", color = p.warmTan)
            // FlowRow wraps the chips onto as many lines as the width needs.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Chips follow the catalog's sorted order. Each chip's selected state is read from
                // outfitTags when the row composes, so its onClick acts on the value captured at
                // that time.
                BootCatalog.outfitColorsSorted.forEach { c ->
                    val on = outfitTags.contains(c)
                    FilterChip(
                        selected = on,
                        onClick = {
                            outfitTags = if (on) {
                                // Deselecting is never blocked, whatever the count.
                                outfitTags - c
                            } else {
                                // Once the selection reaches maxOutfitTagCount, tapping an
                                // unselected chip assigns the same collection back, so nothing
                                // changes. For example, with a cap of 5 and five tags chosen, a
                                // sixth tap does nothing until one tag is removed.
                                if (outfitTags.size >= BootCatalog.maxOutfitTagCount) outfitTags else outfitTags + c
                            }
                        },
                        label = { Text(c) },
                        colors = FilterChipDefaults.filterChipColors(
                            containerColor = p.darkBrown.copy(alpha = 0.6f),
                            labelColor = p.cream,
                            selectedContainerColor = p.warmTan,
                            selectedLabelColor = p.darkBrown,
                        ),
                    )
                }
            }

            // Only opens the confirmation; nothing is deleted until the dialog's Remove is tapped.
            Button(
                onClick = { showDelete = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
            ) { Text("Remove from collection") }
        }
    }

    // Composed after the Scaffold, so it draws on top of the form. Dismissing by tapping outside
    // or pressing back leaves the skin unchanged.
    if (showSkinPicker) {
        Dialog(onDismissRequest = { showSkinPicker = false }) {
            Card {
                // Fixed at 360dp high with its own scroll state, so a long catalog list scrolls
                // inside the card instead of growing the dialog.
                Column(
                    Modifier
                        .padding(8.dp)
                        .fillMaxWidth()
                        .height(360.dp)
                        .verticalScroll(rememberScrollState()),
                ) {
                    Text("Pick skin", modifier = Modifier.padding(8.dp), style = MaterialTheme.typography.titleMedium)
                    // Picking an entry both sets the draft skin and closes the dialog. The change
                    // is still only saved by Save.
                    BootCatalog.skinsSorted.forEach { s ->
                        TextButton(onClick = {
                            skin = s
                            showSkinPicker = false
                        }) { Text(s) }
                    }
                    // Close sits after the list, so with a long catalog it is reached only by
                    // scrolling to the end.
                    TextButton(onClick = { showSkinPicker = false }, modifier = Modifier.align(Alignment.End)) { Text("Close") }
                }
            }
        }
    }

    // Confirming deletes the boot, hides the dialog and pops this screen. When the repository then
    // drops the boot, the effect above sees it missing but the screen is no longer resumed, so no
    // second pop occurs.
    if (showDelete) {
        AlertDialog(
            onDismissRequest = { showDelete = false },
            title = { Text("Remove boot?") },
            text = { Text("This cannot be undone.") },
            confirmButton = {
                TextButton(onClick = {
                    vm.bootRepository.deleteBoot(boot)
                    showDelete = false
                    navController.popBackStack()
                }) { Text("Remove") }
            },
            dismissButton = {
                TextButton(onClick = { showDelete = false }) { Text("Cancel") }
            },
        )
    }
}
