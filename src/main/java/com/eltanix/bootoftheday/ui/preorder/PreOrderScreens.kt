/*
 * Screens for pre-orders: the list, add, detail with editing, search and upcoming deliveries.
 * Shared helpers format and parse US currency and MM/dd/yyyy dates. Add and Detail both wrap
 * PreOrderFormScreen around a PreOrderForm, which holds the raw typed text. On Save, toItem parses
 * and validates that text, and the resulting item plus any newly picked photo go to the
 * repository's addPreOrder or update before the screen pops. The list, search and upcoming screens
 * read the repository's preOrders flow and draw each entry with PreOrderRow, whose click opens the
 * detail route by id.
 */
package com.eltanix.bootoftheday.ui.preorder

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.eltanix.bootoftheday.BootAppViewModel
import com.eltanix.bootoftheday.data.DealerDirectory
import com.eltanix.bootoftheday.logic.ImageCompression
import com.eltanix.bootoftheday.model.PreOrderItem
import com.eltanix.bootoftheday.navigation.Routes
import com.eltanix.bootoftheday.ui.common.AbaListRow
import com.eltanix.bootoftheday.ui.common.AbaNavCard
import com.eltanix.bootoftheday.ui.common.AbaScreenScaffold
import com.eltanix.bootoftheday.ui.common.BootPhotoImage
import com.eltanix.bootoftheday.ui.theme.LocalAbaPalette
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.Locale

/**
 * Also used by the dictation screen; it always formats as US dollars, so 1234.5 becomes
 * "$1,234.50".
 */
internal val currency = NumberFormat.getCurrencyInstance(Locale.US)

/**
 * Each call builds a fresh formatter, so no SimpleDateFormat, which holds mutable parse state, is
 * shared. Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
 * over.
 */
private fun dateFormat() = SimpleDateFormat("MM/dd/yyyy", Locale.US).apply { isLenient = false }

/**
 * SimpleDateFormat uses the device's default time zone, so the shown day follows that zone.
 */
internal fun dateText(millis: Long): String = dateFormat().format(Date(millis))

/** Midnight of the typed MM/dd/yyyy day, or null when the text is no such date. */
internal fun parseDate(text: String): Long? =
    try { dateFormat().parse(text.trim())?.time } catch (_: ParseException) { null }

/** Thousands separators are stripped, as the boot price is. */
internal fun parseAmount(text: String): Double? = text.trim().replace(",", "").toDoubleOrNull()

/** Whole days from [today] to the delivery day, in the device's time zone; negative once it has passed. */
internal fun daysUntil(millis: Long, today: LocalDate): Long =
    ChronoUnit.DAYS.between(today, Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate())

/**
 * The list screen shows four navigation cards, then either an empty notice or one row per
 * pre-order in the order the repository emits them.
 */
@Composable
fun PreOrdersScreen(vm: BootAppViewModel, navController: NavController) {
    val p = LocalAbaPalette.current
    val preOrders by vm.preOrderRepository.preOrders.collectAsStateWithLifecycle()
    AbaScreenScaffold("Pre-Orders", onBack = { navController.popBackStack() }) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(vertical = 12.dp)) {
            item {
                Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    AbaNavCard("Add Pre-Order", "Store, amounts, dates and a photo", { navController.navigate(Routes.PRE_ORDER_ADD) }, icon = Icons.Filled.Add)
                    AbaNavCard("Dictate", "Say the order and save it", { navController.navigate(Routes.DICTATE_PRE_ORDER) }, icon = Icons.Filled.Mic)
                    AbaNavCard("Upcoming", "Deliveries from today on", { navController.navigate(Routes.PRE_ORDER_UPCOMING) }, icon = Icons.Filled.Event)
                    AbaNavCard("Search", "Find pre-orders by store", { navController.navigate(Routes.PRE_ORDER_SEARCH) }, icon = Icons.Filled.Search)
                }
            }
            // The empty notice is an extra item after the cards, so the cards stay reachable with
            // no pre-orders.
            if (preOrders.isEmpty()) {
                item { Text("No pre-orders yet", color = p.cream, modifier = Modifier.padding(16.dp)) }
            }
            // Keys are pre-order ids, so those must be unique within the list.
            items(preOrders, key = { it.id }) { item ->
                PreOrderRow(vm, item, null) { navController.navigate(Routes.preOrderDetail(item.id)) }
            }
        }
    }
}

/**
 * One tappable row per pre-order: a thumbnail, the store, the delivery date, the balance and an
 * optional note. Only the upcoming screen passes a note; the other callers pass null. The balance
 * is read from the item, not worked out here.
 */
@Composable
private fun PreOrderRow(vm: BootAppViewModel, item: PreOrderItem, note: String?, onClick: () -> Unit) {
    val p = LocalAbaPalette.current
    AbaListRow(onClick = onClick) {
        // The image bytes are fetched from the repository each time the row composes.
        BootPhotoImage(vm.preOrderRepository.imageBytes(item), Modifier.size(56.dp).clip(RoundedCornerShape(8.dp)))
        Column(Modifier.weight(1f)) {
            Text(item.storeName, color = p.cream, style = MaterialTheme.typography.titleMedium)
            Text("Delivery ${dateText(item.deliveryDate)}", color = p.warmTan, style = MaterialTheme.typography.bodySmall)
            Text("Balance ${currency.format(item.balance)}", color = p.warmTan, style = MaterialTheme.typography.bodySmall)
            note?.let { Text(it, color = p.cream, style = MaterialTheme.typography.bodySmall) }
        }
    }
}

/** The pre-order form's text as typed, and the photo picked for it. */
private class PreOrderForm(item: PreOrderItem?) {
    var store by mutableStateOf(item?.storeName ?: "")
    /**
     * The text comes from Double.toString, so a stored 150.0 shows as "150.0", which parseAmount
     * reads back unchanged.
     */
    var price by mutableStateOf(item?.price?.toString() ?: "")
    var deposit by mutableStateOf(item?.deposit?.toString() ?: "")
    /**
     * A new form starts with today's date for the order date but an empty delivery date, so Save
     * fails until a delivery date is typed.
     */
    var ordered by mutableStateOf(dateText(item?.dateOrdered ?: System.currentTimeMillis()))
    var delivery by mutableStateOf(item?.deliveryDate?.let(::dateText) ?: "")
    /**
     * Holds only a photo picked in this form; it stays null until one is picked, and the screen
     * then shows the stored photo instead.
     */
    var photo by mutableStateOf<ByteArray?>(null)
    /**
     * Keys are "store", "price", "deposit", "ordered" and "delivery", and they must match the
     * lookups in PreOrderFields.
     */
    var errors by mutableStateOf(emptyMap<String, String>())

    /** [base] (or a new pre-order) with the form's values; null, each bad field named in errors, when any is bad. */
    fun toItem(base: PreOrderItem?): PreOrderItem? {
        // All four values are parsed before any check, so a single Save reports every bad field at
        // once.
        val priceValue = parseAmount(price)
        val depositValue = parseAmount(deposit)
        val orderedValue = parseDate(ordered)
        val deliveryValue = parseDate(delivery)
        // The map is replaced on each Save, so a field that has been corrected loses its old
        // message.
        errors = buildMap {
            if (store.isBlank()) put("store", "Enter the store")
            if (priceValue == null) put("price", "Enter the price as a number")
            if (depositValue == null) put("deposit", "Enter the deposit as a number")
            if (orderedValue == null) put("ordered", "Enter the date as MM/dd/yyyy")
            if (deliveryValue == null) put("delivery", "Enter the date as MM/dd/yyyy")
        }
        // The store check is repeated here because the errors map records failures but cannot stop
        // the build.
        if (priceValue == null || depositValue == null || orderedValue == null || deliveryValue == null || store.isBlank()) return null
        // Copying base keeps the existing item's id and any other fields untouched; a new
        // pre-order starts from a placeholder whose five edited fields are all overwritten. Typing
        // "1,200" gives a price of 1200.0.
        return (base ?: PreOrderItem(storeName = "", price = 0.0, deposit = 0.0, dateOrdered = 0, deliveryDate = 0)).copy(
            storeName = store.trim(),
            price = priceValue,
            deposit = depositValue,
            dateOrdered = orderedValue,
            deliveryDate = deliveryValue,
        )
    }
}

@Composable
private fun PreOrderFields(form: PreOrderForm) {
    val context = LocalContext.current
    // Store names are read from the directory once, when the fields first compose.
    val storeNames = remember { DealerDirectory.sortedStoreNames(context) }
    var pickStore by remember { mutableStateOf(false) }
    // The picker returns a null uri when the user backs out, and the current photo is then kept.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // The whole picked file is read into memory and re-encoded by ImageCompression; if the
        // stream cannot be opened, form.photo stays as it was.
        context.contentResolver.openInputStream(uri)?.use { form.photo = ImageCompression.jpegBytesFromPicked(it.readBytes()) }
    }
    // The trailing slot holds both the icon and the menu, so the menu opens anchored at the icon.
    FormField(form.store, { form.store = it }, "Store", form.errors["store"]) {
        IconButton(onClick = { pickStore = true }) { Icon(Icons.Filled.ArrowDropDown, "Pick a store") }
        DropdownMenu(expanded = pickStore, onDismissRequest = { pickStore = false }) {
            storeNames.forEach { name ->
                DropdownMenuItem(text = { Text(name) }, onClick = { form.store = name; pickStore = false })
            }
        }
    }
    FormField(form.price, { form.price = it }, "Price", form.errors["price"])
    FormField(form.deposit, { form.deposit = it }, "Deposit", form.errors["deposit"])
    FormField(form.ordered, { form.ordered = it }, "Date ordered (MM/dd/yyyy)", form.errors["ordered"])
    FormField(form.delivery, { form.delivery = it }, "Delivery date (MM/dd/yyyy)", form.errors["delivery"])
    // The picker is limited to images only.
    Button(onClick = { pickPhoto.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }) {
        Text("Change photo")
    }
}

@Composable
private fun FormField(value: String, onChange: (String) -> Unit, label: String, error: String?, trailing: @Composable (() -> Unit)? = null) {
    val p = LocalAbaPalette.current
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        trailingIcon = trailing,
        isError = error != null,
        supportingText = error?.let { { Text(it) } },
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = p.cream,
            unfocusedTextColor = p.cream,
            focusedLabelColor = p.warmTan,
            unfocusedLabelColor = p.warmTan,
        ),
    )
}

/** What Add and Detail share: the photo, [details], the form, and Save, which checks the form, hands it to [save] and goes back. */
@Composable
private fun PreOrderFormScreen(
    title: String,
    form: PreOrderForm,
    base: PreOrderItem?,
    storedPhoto: ByteArray?,
    navController: NavController,
    save: (PreOrderItem, ByteArray?) -> Unit,
    details: @Composable () -> Unit = {},
) {
    // On Done, a null from toItem keeps the screen open with the error messages now showing.
    AbaScreenScaffold(
        title,
        onBack = { navController.popBackStack() },
        onDone = {
            form.toItem(base)?.let {
                // The save callback runs before the pop, so the repository holds the change by the
                // time the previous screen recomposes.
                save(it, form.photo)
                navController.popBackStack()
            }
        },
        doneLabel = "Save",
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A photo picked in this form takes precedence over the stored one.
            BootPhotoImage(form.photo ?: storedPhoto, Modifier.fillMaxWidth().height(180.dp), contentScale = ContentScale.Fit)
            details()
            PreOrderFields(form)
        }
    }
}

@Composable
fun PreOrderAddScreen(vm: BootAppViewModel, navController: NavController) {
    // The form is remembered once, so typed text survives recomposition.
    val form = remember { PreOrderForm(null) }
    // With no base item and no stored photo, toItem builds a new pre-order, which goes to
    // addPreOrder along with any photo picked in the form.
    PreOrderFormScreen("Add Pre-Order", form, null, null, navController, vm.preOrderRepository::addPreOrder)
}

@Composable
fun PreOrderDetailScreen(id: String, vm: BootAppViewModel, navController: NavController) {
    val p = LocalAbaPalette.current
    val preOrders by vm.preOrderRepository.preOrders.collectAsStateWithLifecycle()
    // Checked once on arrival: an unknown id goes back to the list. Delete pops on its own.
    LaunchedEffect(id) { if (vm.preOrderRepository.getById(id) == null) navController.popBackStack() }
    // Looking the item up in the collected list means that once it is deleted or missing, the
    // function returns early and draws nothing.
    val item = preOrders.firstOrNull { it.id == id } ?: return
    // The form is keyed by id, so a new emission of the same pre-order does not wipe the text
    // being edited.
    val form = remember(item.id) { PreOrderForm(item) }
    var confirmDelete by remember { mutableStateOf(false) }
    // Save sends the edited copy and any newly picked photo to update; the detail lines inside
    // show the stored values, not the typed ones.
    PreOrderFormScreen("Pre-Order", form, item, vm.preOrderRepository.imageBytes(item), navController, vm.preOrderRepository::update) {
        Text(item.storeName, color = p.cream, style = MaterialTheme.typography.titleLarge)
        for (line in listOf(
            "Price ${currency.format(item.price)}",
            "Deposit ${currency.format(item.deposit)}",
            "Balance ${currency.format(item.balance)}",
            "Ordered ${dateText(item.dateOrdered)}",
            "Delivery ${dateText(item.deliveryDate)}",
        )) {
            Text(line, color = p.warmTan)
        }
        Button(onClick = { confirmDelete = true }) { Text("Delete pre-order") }
    }
    // The dialog is composed after the form screen so it appears above it.
    if (confirmDelete) {
        // Confirming deletes the item and then pops back to the previous screen.
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text("Delete pre-order?") },
            text = { Text("This cannot be undone.") },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    vm.preOrderRepository.delete(item)
                    navController.popBackStack()
                }) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text("Cancel") } },
        )
    }
}

/**
 * Searches pre-orders by store name, recomputing the matches from the collected list on every
 * composition.
 */
@Composable
fun PreOrderSearchScreen(vm: BootAppViewModel, navController: NavController) {
    val p = LocalAbaPalette.current
    val preOrders by vm.preOrderRepository.preOrders.collectAsStateWithLifecycle()
    var query by remember { mutableStateOf("") }
    // The match is a case-insensitive substring test on the trimmed query, so "boot" matches any
    // name containing "BOOT". A blank query shows no rows rather than all of them.
    val found = if (query.isBlank()) emptyList() else preOrders.filter { it.storeName.contains(query.trim(), ignoreCase = true) }
    AbaScreenScaffold("Search Pre-Orders", onBack = { navController.popBackStack() }) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(vertical = 12.dp)) {
            item {
                Column(Modifier.padding(horizontal = 16.dp)) {
                    FormField(query, { query = it }, "Store name", null)
                    // The no-match text is shown only for a non-blank query, so an empty field
                    // shows nothing.
                    if (query.isNotBlank() && found.isEmpty()) Text("No pre-orders match", color = p.cream, modifier = Modifier.padding(top = 12.dp))
                }
            }
            items(found, key = { it.id }) { item ->
                PreOrderRow(vm, item, null) { navController.navigate(Routes.preOrderDetail(item.id)) }
            }
        }
    }
}

@Composable
fun PreOrderUpcomingScreen(vm: BootAppViewModel, navController: NavController) {
    val p = LocalAbaPalette.current
    val preOrders by vm.preOrderRepository.preOrders.collectAsStateWithLifecycle()
    // Today's date is read from the device clock on every composition, so the day counts move
    // forward when the screen recomposes.
    val today = LocalDate.now()
    // The repository keeps pre-orders by delivery date, so these come soonest first.
    val upcoming = preOrders.map { it to daysUntil(it.deliveryDate, today) }.filter { it.second >= 0 }
    AbaScreenScaffold("Upcoming", onBack = { navController.popBackStack() }) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(vertical = 12.dp)) {
            if (upcoming.isEmpty()) {
                item { Text("No deliveries coming up", color = p.cream, modifier = Modifier.padding(16.dp)) }
            }
            items(upcoming, key = { it.first.id }) { (item, days) ->
                PreOrderRow(vm, item, if (days == 0L) "Delivery today" else "$days days left") {
                    navController.navigate(Routes.preOrderDetail(item.id))
                }
            }
        }
    }
}
