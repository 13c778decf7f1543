/*
 * Draws a small decorative banner for a course card from the course title alone. The title is
 * lowercased and matched against keywords to pick one of four style indices. That single index
 * then selects the accent color, the chart-like drawing on the canvas and the short corner label,
 * so all three always agree. The banner is a fixed-height rounded box with a faint grid behind the
 * style-specific shapes, and two text overlays on top.
 */
package ir.selvaria.academy.v2

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlin.math.sin

@Composable
fun CourseArtwork(title: String) {
    // Locale.ROOT makes the lowercasing independent of the device locale, so keyword matching
    // picks the same style on every device.
    val key = title.lowercase(Locale.ROOT)
    // The first match wins, so a title containing both "macro" and "mentor" gets style 1; a title
    // matching nothing, including an empty one, falls to style 3.
    val style = when {
        key.contains("liquidity") -> 0
        key.contains("macro") -> 1
        key.contains("mentor") || key.contains("coaching") -> 2
        else -> 3
    }
    val accent = when (style) {
        0 -> Color(0xFFDFB96F)
        1 -> Color(0xFF87B0C4)
        2 -> Color(0xFFD6A66B)
        else -> Color(0xFFAB9ACB)
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(92.dp)
            .background(
                Brush.horizontalGradient(listOf(Color(0xFF11161D), Color(0xFF242932))),
                RoundedCornerShape(16.dp)
            )
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            // This thin width is shared by the grid and the outlined circles, and is converted to
            // pixels so it scales with screen density.
            val stroke = 1.6.dp.toPx()
            // Dividing by 9 over ten lines puts the first line on the left edge and the last on
            // the right edge; for example, w=900 gives x=0, 100, …, 900.
            repeat(10) { index ->
                val x = w * index / 9f
                drawLine(accent.copy(alpha = .055f), Offset(x, 0f), Offset(x, h), stroke)
            }
            // Dividing by 4 over five lines likewise spans the height from top to bottom
            // inclusive.
            repeat(5) { index ->
                val y = h * index / 4f
                drawLine(accent.copy(alpha = .055f), Offset(0f, y), Offset(w, y), stroke)
            }
            when (style) {
                0 -> {
                    // Each point is a fraction of the width and height, so the polyline scales
                    // with the canvas; y grows downward, so smaller second values sit higher on
                    // screen.
                    val points = listOf(.04f to .72f, .20f to .59f, .32f to .66f, .45f to .35f, .61f to .43f, .73f to .21f, .88f to .30f, .96f to .12f)
                    // The loop stops at size-1 because each segment joins a point to the next one.
                    for (index in 0 until points.size - 1) {
                        val a = points[index]
                        val b = points[index + 1]
                        drawLine(accent.copy(alpha = .85f), Offset(a.first * w, a.second * h), Offset(b.first * w, b.second * h), 3.dp.toPx())
                    }
                    // The dot and the vertical guide both sit on the sixth point (.73, .21).
                    drawCircle(accent, 5.dp.toPx(), Offset(w * .73f, h * .21f))
                    drawLine(accent.copy(alpha = .45f), Offset(w * .73f, h * .08f), Offset(w * .73f, h * .91f), stroke)
                }
                1 -> {
                    // The bars grow from left to right: index 0 is 0.17h tall at alpha 0.35, and
                    // index 6 is 0.62h tall at alpha 0.80, all rising from a baseline at 0.82h.
                    repeat(7) { index ->
                        val height = h * (.17f + index * .075f)
                        val alpha = .35f + index * .075f
                        val x = w * (.17f + index * .105f)
                        drawLine(accent.copy(alpha = alpha), Offset(x, h * .82f), Offset(x, h * .82f - height), 8.dp.toPx())
                    }
                    val c = Offset(w * .77f, h * .47f)
                    // Both rings take their radius from the height, so their size follows the
                    // height of the banner rather than its width.
                    drawCircle(accent.copy(alpha = .45f), h * .31f, c, style = Stroke(stroke))
                    drawCircle(accent.copy(alpha = .24f), h * .22f, c, style = Stroke(stroke))
                }
                2 -> {
                    // Four outlined rings share the center (.72w, .52h), with radii from 0.18h to
                    // 0.465h in steps of 0.095h.
                    repeat(4) { index ->
                        drawCircle(accent.copy(alpha = .30f), h * (.18f + index * .095f), Offset(w * .72f, h * .52f), style = Stroke(stroke))
                    }
                    drawLine(accent, Offset(w * .27f, h * .68f), Offset(w * .72f, h * .30f), 3.dp.toPx())
                    drawCircle(accent, 5.dp.toPx(), Offset(w * .72f, h * .30f))
                }
                else -> {
                    // Each mark pairs a thin 28dp wick with a thick 14dp body on the same x;
                    // sin(index*1.3) moves its center within 0.35h ± 0.26h.
                    repeat(6) { index ->
                        val x = w * (.24f + index * .10f)
                        val center = h * (.35f + sin(index * 1.3).toFloat() * .26f)
                        drawLine(accent.copy(alpha = .55f), Offset(x, center - 14.dp.toPx()), Offset(x, center + 14.dp.toPx()), 2.dp.toPx())
                        drawLine(accent, Offset(x, center - 7.dp.toPx()), Offset(x, center + 7.dp.toPx()), 7.dp.toPx())
                    }
                    drawCircle(accent.copy(alpha = .38f), h * .34f, Offset(w * .78f, h * .51f), style = Stroke(stroke))
                }
            }
        }
        // The label comes from the same style index, so the text always matches the drawing and
        // the color.
        val label = when (style) {
            0 -> "LQ"
            1 -> "MACRO"
            2 -> "1:1"
            else -> "LIVE"
        }
        // Both texts are placed after the Canvas inside the Box, so they are drawn on top of it.
        Text(
            label,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(12.dp),
            color = accent,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 2.sp
        )
        // This fixed text is dimmed to 52% white and does not change with the style.
        Text(
            "BLUEHARBOR",
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(10.dp),
            color = Color.White.copy(alpha = .52f),
            fontSize = 8.sp,
            letterSpacing = 1.sp
        )
    }
}
