/*
 * Renders a course's details as a vertical stack of cards, with each heading chosen in Persian,
 * Arabic or English from a language code. CourseDetailCard walks the text fields in a fixed order,
 * calling section for each one. It places the bullet card between focus and delivery and always
 * ends with a disclaimer. Gold and Muted are shared colors: Gold for headings and the course code,
 * Muted for body text.
 */
package ir.selvaria.academy.v2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val Gold = Color(0xFFDDB66C)

internal val Muted = Color(0xFFB4B6BF)

/**
 * Only the exact codes "FA" and "AR" pick a translation, and any other value, such as lowercase
 * "fa", falls back to English.
 */
private fun lang(language: String, fa: String, en: String, ar: String): String {
    return when (language) {
        "FA" -> fa
        "AR" -> ar
        else -> en
    }
}

@Composable
fun CourseDetailCard(
    detail: CourseInfo,
    language: String
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // A code made only of spaces counts as blank, so no code line is drawn for it.
        if (detail.code.isNotBlank()) {
            Text(
                detail.code,
                color = Gold,
                fontSize = 10.sp,
                letterSpacing = 1.sp
            )
        }

        // Each section call draws nothing when its body is blank, so a course without, say, a
        // level simply has one card fewer.
        section(
            lang(language, "درباره دوره", "About this program", "عن الدورة"),
            detail.intro
        )

        section(
            lang(language, "سطح دوره", "Level", "المستوى"),
            detail.level
        )

        section(
            lang(language, "مناسب چه کسانی است؟", "Who is it for?", "لمن هذه الدورة؟"),
            detail.audience
        )

        section(
            lang(language, "پیش‌نیاز", "Prerequisites", "المتطلبات السابقة"),
            detail.prerequisite
        )

        section(
            lang(language, "محور آموزش", "Learning focus", "محور التدريب"),
            detail.focus
        )

        // The bullets need their own card because they are a list rather than one body string. An
        // empty list hides the card, but blank entries still show as bare diamond lines.
        if (detail.bullets.isNotEmpty()) {
            Card(
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(
                    containerColor = CardColor
                ),
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.06f))
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        lang(language, "نکات کلیدی", "Key information", "معلومات أساسية"),
                        color = Gold,
                        fontWeight = FontWeight.Bold
                    )

                    // Each bullet becomes its own Text, so the card's 10.dp spacing separates the
                    // items.
                    detail.bullets.forEach { bullet ->
                        Text(
                            "◆  $bullet",
                            color = Muted,
                            fontSize = 14.sp,
                            lineHeight = 23.sp
                        )
                    }
                }
            }
        }

        section(
            lang(language, "نحوه دریافت", "Delivery and access", "طريقة الاستلام"),
            detail.delivery
        )

        // The disclaimer has no condition and is always the last child of the column.
        Text(
            lang(
                language,
                "این محصول آموزشی است و سود معاملاتی را تضمین نمی‌کند.",
                "Educational product; trading profits are not guaranteed.",
                "منتج تعليمي؛ لا توجد ضمانات لأرباح التداول."
            ),
            color = Muted,
            fontSize = 12.sp
        )
    }
}

@Composable
private fun section(
    label: String,
    body: String
) {
    // Returning before the Card means no empty card is drawn, and the parent's 12.dp spacing
    // applies only between cards that are shown.
    if (body.isBlank()) return

    // The shape, color and border match the bullets card, so change both together to keep the
    // cards looking alike.
    Card(
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(
            containerColor = CardColor
        ),
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.06f))
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                label,
                color = Gold,
                fontWeight = FontWeight.Bold
            )

            Text(
                body,
                color = Muted,
                fontSize = 14.sp,
                lineHeight = 23.sp
            )
        }
    }
}
