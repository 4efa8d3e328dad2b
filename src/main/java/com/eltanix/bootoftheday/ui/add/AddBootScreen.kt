/*
 * Lets the user capture a camera preview or pick a gallery image, turns it into compressed JPEG
 * bytes, and confirms it in a dialog with optional skin and name text before saving a new boot
 * through the view model's repository. Both photo launchers write into pendingJpeg, and a non-null
 * value there is the only thing that makes the dialog appear. The skin and name fields are
 * screen-level state read by the dialog, and both Cancel and Save clear them together with
 * pendingJpeg. The remaining cards only navigate to the collection or pre-order routes.
 */
package com.eltanix.bootoftheday.ui.add

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import com.eltanix.bootoftheday.BootAppViewModel
import com.eltanix.bootoftheday.logic.ImageCompression
import com.eltanix.bootoftheday.model.BootItem
import com.eltanix.bootoftheday.navigation.Routes
import com.eltanix.bootoftheday.ui.common.AbaActionCard
import com.eltanix.bootoftheday.ui.common.AbaScreenScaffold
import com.eltanix.bootoftheday.ui.common.BootPhotoImage
import com.eltanix.bootoftheday.ui.theme.LocalAbaPalette

/**
 * The view model is used only for saving; the nav controller handles back, the cross-screen cards
 * and the jump to the collection after a save.
 */
@Composable
fun AddBootScreen(vm: BootAppViewModel, navController: NavController) {
    // The palette is read once per composition, and its cream, warmTan and darkBrown colours tint
    // every text, field and dialog surface below.
    val p = LocalAbaPalette.current
    // The context is captured during composition so that the gallery callback, which runs later
    // outside composition, can still reach the contentResolver.
    val context = LocalContext.current

    // ── State ─────────────────────────────────────────────────────────────────
    // Holds the processed (compressed) JPEG that the user wants to save.
    // Non-null means: show the confirmation dialog.
    // Null means: show the normal option-picker screen.
    var pendingJpeg by remember { mutableStateOf<ByteArray?>(null) }

    // Form fields shown inside the confirmation dialog.
    var skin by remember { mutableStateOf("") }
    // Both fields use remember, so typed text survives recompositions while the dialog stays open.
    var name by remember { mutableStateOf("") }

    // ── Launchers ─────────────────────────────────────────────────────────────

    val pickGallery = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        if (uri != null) {
            // Reads the whole picked file into memory. If openInputStream returns null, the safe
            // call skips reading and raw stays null, and use closes the stream even when readBytes
            // throws.
            val raw = context.contentResolver.openInputStream(uri)?.use { stream -> stream.readBytes() }
            // A cancelled picker (null uri) or an unreadable stream leaves pendingJpeg unchanged,
            // so the screen stays on the option picker.
            if (raw != null) {
                // Assigning a non-null value here triggers the recomposition that shows the
                // confirmation dialog.
                pendingJpeg = ImageCompression.jpegBytesFromPicked(raw)
            }
        }
    }

    // TakePicturePreview gives us the Bitmap inline — no temp URI needed.
    val takePreview = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicturePreview(),
    ) { bitmap ->
        if (bitmap != null) {
            // The preview bitmap is compressed first because the JPEG bytes are all that is kept
            // afterwards.
            pendingJpeg = ImageCompression.jpegBytesFromBitmap(bitmap)
            // Recycling is done only after compression has finished, since the bitmap is not
            // referenced again; recycling earlier would leave nothing to encode.
            bitmap.recycle()
        }
    }

    // ── Scaffold + option picker ──────────────────────────────────────────────
    AbaScreenScaffold(
        title = "Add Boots",
        onBack = { navController.popBackStack() },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This heading sits above the cards, and spacedBy(24.dp) on the column puts a fixed
            // gap between it and each card.
            Text("Add a boot to your collection", color = p.cream, style = MaterialTheme.typography.titleLarge)

            // Each card in this row has weight(1f), so the two cards split the row's width
            // equally.
            Row(
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // TakePicturePreview takes no input, so null is passed to launch.
                AbaActionCard(
                    label = "Take Photo",
                    onClick = { takePreview.launch(null) },
                    icon = Icons.Filled.CameraAlt,
                    modifier = Modifier.weight(1f),
                )
                // The ImageOnly filter keeps videos out of the picker, so only images reach the
                // byte-reading callback.
                AbaActionCard(
                    label = "Photo Library",
                    onClick = {
                        pickGallery.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                        )
                    },
                    icon = Icons.Filled.PhotoLibrary,
                    modifier = Modifier.weight(1f),
                )
            }

            // This card uses the same launcher as Take Photo, so it ends in the same confirmation
            // dialog.
            AbaActionCard(
                label = "Quick Photo",
                onClick = { takePreview.launch(null) },
                icon = Icons.Filled.Bolt,
                subtitle = "Quick way to add photos and edit them later",
            )

            // This screen is popped before the collection is pushed, so going back from the
            // collection skips this screen.
            AbaActionCard(
                label = "Boot Collection",
                onClick = { navController.popBackStack(); navController.navigate(Routes.COLLECTION) },
                icon = Icons.Filled.Folder,
            )

            // Nothing is popped here, so going back from the pre-order screen returns to this
            // picker.
            AbaActionCard(
                label = "Add Pre-Order",
                onClick = { navController.navigate(Routes.PRE_ORDER_ADD) },
                icon = Icons.Filled.CalendarMonth,
            )
        }
    }

    // ── Photo confirmation dialog ─────────────────────────────────────────────
    //
    // Shown automatically once a photo is selected.
    // The user can see the captured photo, fill in optional metadata,
    // and tap "Save", "Cancel".
    pendingJpeg?.let { jpeg ->
        Dialog(onDismissRequest = { pendingJpeg = null }) {
            // verticalScroll comes after padding, so the 20.dp inset stays fixed around the
            // scrolling content. This matters because the 280.dp preview plus the fields can be
            // taller than a short screen.
            Column(
                Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(p.darkBrown.copy(alpha = 0.5f))
                    .border(1.dp, p.warmTan.copy(alpha = 0.5f), RoundedCornerShape(16.dp))
                    .shadow(16.dp, RoundedCornerShape(16.dp))
                    .padding(20.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Header
                Text(
                    "Confirm Your Boot",
                    color = p.cream,
                    style = MaterialTheme.typography.titleMedium,
                )

                // Photo preview
                BootPhotoImage(
                    imageBytes = jpeg,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(280.dp),
                    contentScale = ContentScale.Fit,
                )

                // Optional metadata fields
                val fieldShape = RoundedCornerShape(12.dp)
                // Only this label sets a 1.sp letter spacing; the NAME label uses the default.
                Text("SKIN", color = p.warmTan, fontWeight = FontWeight.SemiBold, letterSpacing = 1.sp)
                // The skin value is kept exactly as typed and is trimmed only on Save.
                OutlinedTextField(
                    value = skin,
                    onValueChange = { skin = it },
                    modifier = Modifier.fillMaxWidth(),
                    shape = fieldShape,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = p.cream, unfocusedTextColor = p.cream,
                        focusedContainerColor = p.darkBrown, unfocusedContainerColor = p.darkBrown,
                        focusedBorderColor = p.warmTan.copy(alpha = 0.4f), unfocusedBorderColor = p.warmTan.copy(alpha = 0.2f),
                    ),
                )
                // This label uses the same colour and weight as the SKIN label, so the two fields
                // look paired.
                Text("NAME", color = p.warmTan, fontWeight = FontWeight.SemiBold)
                // Name is also trimmed on Save, so an entry made only of spaces is stored as an
                // empty string.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Add a name or description", color = p.warmTan.copy(alpha = 0.5f)) },
                    shape = fieldShape,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = p.cream, unfocusedTextColor = p.cream,
                        focusedContainerColor = p.darkBrown, unfocusedContainerColor = p.darkBrown,
                        focusedBorderColor = p.warmTan.copy(alpha = 0.4f), unfocusedBorderColor = p.warmTan.copy(alpha = 0.2f),
                    ),
                )

                // Save / Cancel row
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Cancel resets all three states. The dialog disappears because pendingJpeg
                    // becomes null, and the next photo opens with blank fields.
                    TextButton(
                        onClick = { pendingJpeg = null; skin = ""; name = "" },
                    ) { Text("Cancel", color = p.warmTan) }

                    // Save passes the let-bound jpeg and trimmed text to addBoot, so a name of "
                    // Red Wing  " is stored as "Red Wing". It then clears the state and pushes the
                    // collection without popping this screen.
                    TextButton(
                        onClick = {
                            vm.bootRepository.addBoot(
                                BootItem(
                                    skin = skin.trim(),
                                    name = name.trim(),
                                ),
                                jpeg,
                            )
                            pendingJpeg = null
                            skin = ""; name = ""
                            navController.navigate(Routes.COLLECTION)
                        },
                    ) { Text("Save", color = p.warmTan, fontWeight = FontWeight.SemiBold) }
                }
            }
        }
    }
}
