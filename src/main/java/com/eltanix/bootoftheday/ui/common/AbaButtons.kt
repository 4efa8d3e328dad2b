/*
 * Builds a set of themed Compose buttons, an action card, a numeric badge and a count-based
 * gradient, all coloured from LocalAbaPalette. Each clickable composable remembers one
 * MutableInteractionSource and hands it to two places. The inner clickable emits press events into
 * it, and PressScaleBox reads those events to shrink the whole control while it is held. The outer
 * modifier carries size and the double shadow from button3DStyle. The inner Box clips, paints,
 * takes clicks with no ripple, and stacks TopGlossOverlay under the label.
 */
package com.eltanix.bootoftheday.ui.common

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltanix.bootoftheday.ui.theme.LocalAbaPalette

/**
 * PrimaryShape and CardShape share a 16dp radius; CapsuleShape at 50 percent rounds each end by
 * half the shorter side, so a 56dp-tall capsule gets 28dp ends.
 */
private val PrimaryShape = RoundedCornerShape(16.dp)
private val SecondaryShape = RoundedCornerShape(12.dp)
private val CardShape = RoundedCornerShape(16.dp)
private val CapsuleShape = RoundedCornerShape(percent = 50)

// =============================
//  Additive 3D style (1 + 1)
// =============================

/**
 * Double-shadow: big soft shadow (depth) + short, lighter contact shadow.
 */
internal fun Modifier.button3DStyle(shape: Shape): Modifier =
    this
        .shadow(
            elevation = 8.dp,
            shape = shape,
            clip = false,
            ambientColor = Color.Black.copy(alpha = 0.35f),
            spotColor = Color.Black.copy(alpha = 0.60f)
        )
        .shadow(
            elevation = 2.dp,
            shape = shape,
            clip = false,
            ambientColor = Color.Black.copy(alpha = 0.15f),
            spotColor = Color.Black.copy(alpha = 0.30f)
        )

/** Alias of button3DStyle; the elevation argument is ignored. */
internal fun Modifier.softLiftShadow(shape: Shape, elevation: Dp = 10.dp): Modifier =
    this.button3DStyle(shape)

/** Top gloss for a little glassy highlight. */
@Composable
private fun TopGlossOverlay(
    modifier: Modifier = Modifier
) {
    // The gradient's endY is in pixels, not dp, so the highlight fades out 120px from the top
    // whatever the control's height. At density 2, an 80dp primary button is 160px tall, so the
    // gloss is gone three quarters of the way down.
    Box(
        modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color.White.copy(alpha = 0.20f),
                        Color.White.copy(alpha = 0.06f),
                        Color.Transparent
                    ),
                    startY = 0f,
                    endY = 120f
                )
            )
    )
}

// =============================
//  Press micro-scale (UI-only)
// =============================
@Composable
private fun PressScaleBox(
    interaction: MutableInteractionSource,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // This state flips only on press and release interactions that some clickable emits into the
    // same source, which is why every caller passes its remembered source both here and to its
    // inner clickable.
    val pressed by interaction.collectIsPressedAsState()
    // While held, the scale eases to 0.97 over 90ms, so a 56dp-tall button is drawn at about
    // 54.3dp; on release it eases back to 1.
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.97f else 1f,
        animationSpec = tween(durationMillis = 90),
        label = "pressScale"
    )
    // The graphicsLayer sits after the caller's modifier, so only the content inside scales,
    // around its centre; layout size and the shadows already in that modifier stay as they are.
    Box(
        modifier = modifier.graphicsLayer {
            scaleX = scale
            scaleY = scale
        }
    ) { content() }
}

// =============================
//  Primary (lift + gloss)
// =============================
@Composable
fun AbaPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val p = LocalAbaPalette.current
    // remember keeps the same source across recompositions; a new one each time would drop the
    // pressed state in the middle of a gesture.
    val interaction = remember { MutableInteractionSource() }

    // The caller's modifier comes first, so a size it sets constrains the fillMaxWidth and 80dp
    // height that follow. The shadows are laid out on the final bounds and use clip = false, which
    // is why the inner Box does its own clipping.
    PressScaleBox(
        interaction = interaction,
        modifier = modifier
            .fillMaxWidth()
            .height(80.dp)
            .button3DStyle(PrimaryShape)
    ) {
        // With indication = null the only press feedback is the scale from PressScaleBox. The 2dp
        // border is drawn after the background, using the same shape as the clip, so it stays on
        // the rounded edge.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(PrimaryShape)
                .background(p.saddleBrownBubble)
                .border(width = 2.dp, color = p.warmTan, shape = PrimaryShape)
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    onClick = onClick
                ),
            contentAlignment = Alignment.Center
        ) {
            // Box children draw in order, so the gloss lies over the background and under the
            // label.
            TopGlossOverlay()
            Text(
                text = text,
                color = p.cream,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

// =============================
//  Secondary (lift + gloss)
// =============================
@Composable
fun AbaSecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val p = LocalAbaPalette.current
    val interaction = remember { MutableInteractionSource() }

    PressScaleBox(
        interaction = interaction,
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .button3DStyle(SecondaryShape)
    ) {
        // The padding comes after clickable, so the whole 56dp box takes touches while children
        // are inset by 10dp. The fillMaxSize gloss therefore leaves a 10dp strip without highlight
        // at each side.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(SecondaryShape)
                .background(p.darkBrownBubble)
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    onClick = onClick
                )
                .padding(horizontal = 10.dp),
            contentAlignment = Alignment.Center
        ) {
            TopGlossOverlay()
            // maxLines = 2 with centred text lets a long label wrap onto a second line inside the
            // fixed 56dp height instead of running on.
            Text(
                text = text,
                color = p.cream,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                textAlign = TextAlign.Center,
                lineHeight = MaterialTheme.typography.labelLarge.lineHeight
            )
        }
    }
}

// =============================
//  Circle icon (lift + gloss)
// =============================
@Composable
fun AbaCircleIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    val p = LocalAbaPalette.current
    val interaction = remember { MutableInteractionSource() }

    // No size is set here, so the circle takes the size from the caller's modifier. Without one,
    // the inner fillMaxSize spreads over whatever space the parent offers.
    PressScaleBox(
        interaction = interaction,
        modifier = modifier.button3DStyle(CircleShape)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .background(p.darkBrownBubble)
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    onClick = onClick
                ),
            contentAlignment = Alignment.Center
        ) {
            // Clip the gloss overlay itself (circle)
            TopGlossOverlay(modifier = Modifier.clip(CircleShape))
            // Wrapping content in its own centred Box keeps several children together as one unit
            // above the gloss.
            Box(contentAlignment = Alignment.Center) { content() }
        }
    }
}

// =============================
//  Warm Tan button (lift + gloss)
// =============================
@Composable
fun AbaWarmTanButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val p = LocalAbaPalette.current
    val interaction = remember { MutableInteractionSource() }

    // Same geometry as AbaSecondaryButton but without the inner padding, so the gloss covers the
    // full width.
    PressScaleBox(
        interaction = interaction,
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .button3DStyle(SecondaryShape)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(SecondaryShape)
                .background(p.warmTanBubble)
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    onClick = onClick
                ),
            contentAlignment = Alignment.Center
        ) {
            TopGlossOverlay()
            // Dark text on the light warm-tan bubble, the reverse of the cream-on-brown buttons.
            Text(
                text = text,
                color = p.darkBrown,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

// ====================================
//  Capsule (lift + gloss)
// ====================================
@Composable
fun AbaCapsuleButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    warmTanStyle: Boolean = true
) {
    val p = LocalAbaPalette.current
    val interaction = remember { MutableInteractionSource() }

    // With warmTanStyle true, the capsule uses warmTanBubble, leatherBrown text and a 60 percent
    // white border; with false, saddleBrownBubble, warmTan text and a 40 percent border.
    val bg = if (warmTanStyle) p.warmTanBubble else p.saddleBrownBubble
    val txt = if (warmTanStyle) p.leatherBrown else p.warmTan
    val border = Color.White.copy(alpha = if (warmTanStyle) 0.60f else 0.40f)

    // There is no width or height here: the capsule wraps its text plus 36dp padding on each side
    // and 16dp above and below.
    PressScaleBox(
        interaction = interaction,
        modifier = modifier.button3DStyle(CapsuleShape)
    ) {
        // The padding sits after clickable, so the padded margin around the text also takes taps.
        Box(
            modifier = Modifier
                .clip(CapsuleShape)
                .background(bg)
                .border(width = 1.dp, color = border, shape = CapsuleShape)
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    onClick = onClick
                )
                .padding(horizontal = 36.dp, vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            // matchParentSize, so the gloss takes the capsule's size instead of growing it.
            TopGlossOverlay(Modifier.matchParentSize())
            Text(
                text = text,
                color = txt,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

// ===========================================
//  Action Card (lift + gloss, icon + label)
// ===========================================
@Composable
fun AbaActionCard(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    subtitle: String? = null
) {
    val p = LocalAbaPalette.current
    val interaction = remember { MutableInteractionSource() }

    // Only the width is forced. The height comes from the content: 48dp of vertical padding, plus
    // 52dp for an icon and its spacer, plus the label and any subtitle.
    PressScaleBox(
        interaction = interaction,
        modifier = modifier
            .fillMaxWidth()
            .button3DStyle(CardShape)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(CardShape)
                .background(p.darkBrownBubble)
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    onClick = onClick
                )
                .padding(horizontal = 16.dp, vertical = 24.dp),
            contentAlignment = Alignment.Center
        ) {
            // matchParentSize, so the gloss takes the card's size instead of growing it.
            TopGlossOverlay(Modifier.matchParentSize())
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // The icon and its 12dp gap appear only when an icon is given. With
                // contentDescription null, screen readers pass the icon over.
                if (icon != null) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        tint = p.warmTan,
                        modifier = Modifier.size(40.dp)
                    )
                    Spacer(Modifier.height(12.dp))
                }
                Text(
                    text = label,
                    style = MaterialTheme.typography.titleMedium,
                    color = p.warmTan,
                    fontWeight = FontWeight.SemiBold
                )
                // A null subtitle adds nothing, while an empty string still adds a Text with its
                // 6dp top padding.
                subtitle?.let {
                    Text(
                        text = it,
                        style = MaterialTheme.typography.bodySmall,
                        color = p.warmTan.copy(alpha = 0.80f),
                        modifier = Modifier.padding(top = 6.dp),
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}

/**
 * Circular numeric badge.
 * - Dark bubble body
 * - Soft 3D lift
 * - Number size scales with the diameter
 */
@Composable
fun BootNumberBadge(
    number: Int,
    diameter: Dp,
    modifier: Modifier = Modifier
) {
    // Unlike the controls above, the badge has no interaction source and no click handler; it is
    // display only.
    val p = LocalAbaPalette.current

    // Body color (dark bubble)
    val bg = p.darkBrownBubble

    // Scale text with diameter; clamp so it stays readable
    val numberFs = (0.42f * diameter.value).coerceIn(10f, 34f).sp
    // Worked sizes: at 40dp the number is 16.8sp, the ring 2.4dp and the shadow 3.2dp. At 20dp the
    // number would be 8.4sp, so it is raised to 10sp. At 100dp it would be 42sp, so it is capped
    // at 34sp with a 6dp ring. Below about 16.7dp the ring stays at 1dp.
    val ringWidth = (0.06f * diameter.value).coerceAtLeast(1f).dp

    // The shadow comes before clip so it falls outside the circle. The border is drawn last, over
    // the background, along the same CircleShape.
    Box(
        modifier = modifier
            .size(diameter)
            // gentle 3D lift under the badge
            .shadow(
                elevation = (0.08f * diameter.value).dp,
                shape = CircleShape,
                clip = false,
                spotColor = Color.Black.copy(alpha = 0.50f)
            )
            .clip(CircleShape)
            .background(bg)
            .border(ringWidth, p.warmTan.copy(alpha = 0.95f), CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // Since the text is number.toString(), negative numbers show a minus sign; maxLines = 1
        // stops a long number from wrapping.
        Text(
            text = number.toString(),
            fontSize = numberFs,
            fontWeight = FontWeight.Bold,
            color = Color.White,
            maxLines = 1
        )
    }
}

/**
 * The gradient is picked by count: 0–9 is black, 10–25 is blue, 26–50 is green, and anything above
 * 50 is red. A negative count matches no range and also falls into the red branch.
 */
fun bootCountBrush(count: Int): Brush {
    // Each top colour is slightly translucent, at 0.88 for black and 0.92 for the rest, and sits
    // over a fully opaque bottom colour of the same band.
    val top = when (count) {
        in 0..9    -> Color.Black.copy(alpha = 0.88f)     // start black
        in 10..25  -> Color(0xFF2563EB).copy(alpha = 0.92f) // blue
        in 26..50  -> Color(0xFF65A30D).copy(alpha = 0.92f) // green
        else       -> Color(0xFFDC2626).copy(alpha = 0.92f) // red
    }
    val bottom = when (count) {
        in 0..9    -> Color.Black
        in 10..25  -> Color(0xFF1D4ED8)
        in 26..50  -> Color(0xFF84CC16)
        else       -> Color(0xFFB91C1C)
    }
    // With no start or end given, the vertical gradient runs across the full height of whatever it
    // paints.
    return Brush.verticalGradient(listOf(top, bottom))
}
