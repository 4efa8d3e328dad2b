/*
 * Provides shared Compose building blocks for Aba screens: a scaffold that layers a leather image
 * beneath a transparent Material 3 Scaffold with a tinted centered top bar, plus two clickable
 * card surfaces. Both cards follow one recipe: a rounded shape, a palette background, a
 * TopGlossForCard overlay stretched over the whole card, then a padded Row holding the content.
 * Every colour is read from LocalAbaPalette during composition. Passing null for onBack or onDone
 * leaves that side of the top bar empty.
 */
package com.eltanix.bootoftheday.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.eltanix.bootoftheday.R
import com.eltanix.bootoftheday.ui.theme.LocalAbaPalette

/** Common Aba layout: leather backdrop + top bar with optional Back on the left and Done on the right. */
@Composable
fun AbaScreenScaffold(
    title: String,
    modifier: Modifier = Modifier,
    onDone: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null,
    doneLabel: String = "Done",
    backLabel: String = "Back",
    content: @Composable (PaddingValues) -> Unit,
) {
    val c = LocalAbaPalette.current
    Box(modifier = modifier.fillMaxSize()) {
        // Drawn first inside the Box so the Scaffold stacks above it; the leather fills the whole
        // screen, including behind the top bar.
        LeatherBackdrop()
        // The transparent containerColor lets the backdrop show through the content area, and the
        // 0.94 alpha on the top bar lets a faint trace of the texture through there too.
        Scaffold(
            topBar = {
                CenterAlignedTopAppBar(
                    title = { Text(title, color = c.cream) },
                    navigationIcon = {
                        if (onBack != null) {
                            // The Back button reuses the same toolbar button as Done, with only
                            // its label and padding side changed.
                            BootToolbarDoneButton(text = backLabel, onClick = onBack, modifier = Modifier.padding(start = 8.dp))
                        }
                    },
                    actions = {
                        if (onDone != null) {
                            BootToolbarDoneButton(text = doneLabel, onClick = onDone, modifier = Modifier.padding(end = 8.dp))
                        }
                    },
                    colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                        containerColor = c.darkBrown.copy(alpha = 0.94f),
                    ),
                )
            },
            containerColor = Color.Transparent,
            content = content,
        )
    }
}

/** The leather texture, filling its parent; drawn first so the screen sits on top of it. */
@Composable
fun LeatherBackdrop() {
    Image(
        painter = painterResource(R.drawable.leather_background),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
    )
}

/**
 * Kept at file level so shadow, clip and border all use the same outline and their corners line
 * up.
 */
private val NavCardShape = RoundedCornerShape(14.dp)

private val ListRowShape = RoundedCornerShape(12.dp)

/** Compact nav card with optional icon, title, subtitle and a trailing chevron. */
@Composable
fun AbaNavCard(
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
) {
    val c = LocalAbaPalette.current
    // Remembered so the same source survives recomposition; with indication set to null, a tap
    // gives no ripple or highlight.
    val cardInteraction = remember { MutableInteractionSource() }
    // Order matters here. The shadow uses clip = false, so it paints outside the rounded outline.
    // The following clip keeps the background and gloss inside the corners. The border draws last,
    // over the background.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 8.dp,
                shape = NavCardShape,
                clip = false,
                ambientColor = Color.Black.copy(alpha = 0.12f),
                spotColor = Color.Black.copy(alpha = 0.25f),
            )
            .clip(NavCardShape)
            .background(c.darkBrownBubble)
            .border(1.dp, c.warmTan.copy(alpha = 0.4f), NavCardShape)
            .clickable(
                interactionSource = cardInteraction,
                indication = null,
                onClick = onClick,
            ),
    ) {
        // matchParentSize sizes the gloss to the Box after the Row is measured, so the overlay
        // never changes the card's size.
        TopGlossForCard(Modifier.matchParentSize())
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With no icon, the Row starts directly with the text column and no icon space is
            // reserved.
            if (icon != null) {
                Icon(icon, contentDescription = null, tint = c.warmTan, modifier = Modifier.width(36.dp))
            }
            // weight(1f) gives the column all width left after the icon and chevron, keeping the
            // chevron pinned to the right edge even with long titles.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleMedium, color = c.cream)
                Text(
                    subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = c.warmTan.copy(alpha = 0.9f),
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
            Text("›", color = c.warmTan.copy(alpha = 0.55f), fontWeight = FontWeight.Bold)
        }
    }
}

/** Row surface for list content with the 3D [button3DStyle] look. */
@Composable
fun AbaListRow(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    val c = LocalAbaPalette.current
    val rowInteraction = remember { MutableInteractionSource() }
    // Padding comes before button3DStyle and clip, so the rows get a 12 dp side and 4 dp vertical
    // margin, and the styled surface sits inside it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .button3DStyle(ListRowShape)
            .clip(ListRowShape)
            .background(c.darkBrownBubble)
            .clickable(
                interactionSource = rowInteraction,
                indication = null,
                onClick = onClick,
            ),
    ) {
        TopGlossForCard(Modifier.matchParentSize())
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Runs in RowScope, so callers can use weight and align on their own children.
            content()
        }
    }
}

@Composable
private fun TopGlossForCard(modifier: Modifier = Modifier) {
    // startY and endY are in pixels, so the gloss fades from 14% white to transparent over the top
    // 80 px. Brush.verticalGradient clamps by default, so anything below 80 px stays transparent
    // and tall cards are glossed only near the top.
    Box(
        modifier = modifier
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.14f),
                        Color.Transparent,
                    ),
                    startY = 0f,
                    endY = 80f,
                ),
            ),
    )
}
