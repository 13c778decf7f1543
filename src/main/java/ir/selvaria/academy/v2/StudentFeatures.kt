/*
 * Turns JSON arrays from the server into order, license and ticket records, and draws Compose
 * cards for payment, license and ticket details. Each parse function walks its array by index and
 * skips entries that are not objects or that lack required fields. The rest stay in array order.
 * Each panel takes a language code, which textFor turns into Persian, Arabic or English text. The
 * copy buttons pass a value to copy, which puts it on the clipboard and confirms with a toast. The
 * panels keep no state of their own, and the caller supplies the Context used for clipboard
 * access.
 */
package ir.selvaria.academy.v2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.json.JSONArray

data class StudentOrder(val id: String, val product: String, val status: String, val deliveryStatus: String)

/**
 * downloadUrl may be empty, because the parser requires only orderId, course and key.
 */
data class StudentLicense(val orderId: String, val course: String, val key: String, val downloadUrl: String)

/**
 * parseStudentTickets caps every field to a fixed length, and reply is empty when no reply key
 * held usable text.
 */
data class StudentTicket(
    val subject: String,
    val status: String,
    val message: String,
    val reply: String,
    val ticketId: String,
    val updatedAt: String,
)

/**
 * Entries that are not JSON objects, or that lack an order id, are dropped; the rest keep their
 * array order.
 */
fun parseStudentOrders(array: JSONArray): List<StudentOrder> = buildList {
    for (index in 0 until array.length()) {
        // optJSONObject yields null for entries that are not objects, such as numbers, strings or
        // JSON null, so those entries are skipped.
        val source = array.optJSONObject(index) ?: continue
        // The id is trimmed, so an all-whitespace id counts as missing. The other fields are kept
        // untrimmed, and optString gives an empty string for absent keys.
        val id = source.optString("order_id").trim()
        if (id.isNotBlank()) {
            add(StudentOrder(id, source.optString("product"), source.optString("status"), source.optString("delivery_status")))
        }
    }
}

/**
 * Walks the array by index in the same way as parseStudentOrders, but an entry is added only when
 * the let block yields a license.
 */
fun parseStudentLicenses(array: JSONArray): List<StudentLicense> = buildList {
    for (index in 0 until array.length()) {
        val item = array.optJSONObject(index)
        val license = item
            ?.let { source ->
                val key = source.optString("license_key").trim()
                // When course is blank, the product name is used instead. An entry with neither is
                // dropped by the check below.
                val course = source.optString("course").ifBlank { source.optString("product") }
                val orderId = source.optString("order_id").trim()
                // Key, order id and course must all be non-blank, while the download URL may be
                // empty. For example, {order_id: "A1", product: "Math", license_key: " K9 "}
                // yields course Math and key K9.
                if (key.isBlank() || orderId.isBlank() || course.isBlank()) {
                    null
                } else {
                    StudentLicense(
                        orderId = orderId,
                        course = course,
                        key = key,
                        downloadUrl = source.optString("license_url"),
                    )
                }
            }
        if (license != null) add(license)
    }
}

fun parseStudentTickets(array: JSONArray): List<StudentTicket> = buildList {
    for (index in 0 until array.length()) {
        val item = array.optJSONObject(index)
        // Every field is cut with take to a fixed length. The subject is cut to 120 characters
        // before its blank check, and the reply to 5,000 after one is chosen.
        val ticket = item?.let { source ->
            val subject = source.optString("subject").take(120)
            // The reply may come under any of several keys; the first usable one wins.
            val reply = sequenceOf("admin_reply", "adminReply", "reply", "response")
                .map { key -> source.optString(key) }
                .firstOrNull { value -> value.isNotBlank() && value != "null" }
                .orEmpty()
            // Only a blank subject drops the entry. The reply search also rejects the literal text
            // "null", which optString can return for a JSON null. For example, admin_reply set to
            // null, adminReply absent and reply set to "Done" gives "Done".
            if (subject.isBlank()) null else StudentTicket(
                subject = subject,
                status = source.optString("status").take(60),
                message = source.optString("message").take(3_000),
                reply = reply.take(5_000),
                ticketId = source.optString("ticket_id").take(70),
                updatedAt = source.optString("updated_at").take(40),
            )
        }
        if (ticket != null) add(ticket)
    }
}

/**
 * Only the exact upper-case codes FA and AR select Persian or Arabic. Any other value, including
 * lower-case codes or an empty string, falls back to English.
 */
internal fun textFor(language: String, fa: String, en: String, ar: String): String = when (language) {
    "FA" -> fa
    "AR" -> ar
    else -> en
}

/**
 * Replaces the primary clip with plain text. The label is the clip's description, not its content.
 * The toast confirms in the same language as the panel that called it.
 */
private fun copy(context: Context, label: String, value: String, language: String) {
    val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    manager.setPrimaryClip(ClipData.newPlainText(label, value))
    Toast.makeText(
        context,
        textFor(language, "کپی شد", "Copied", "تم النسخ"),
        Toast.LENGTH_SHORT,
    ).show()
}

/**
 * Shows the order id and amount. The wallet address, its copy button and the transfer steps appear
 * only when both wallet and amount are non-null. Otherwise a bold warning tells the user not to
 * pay.
 */
@Composable
fun PaymentPanel(
    orderId: String,
    amount: String?,
    walletBep20: String?,
    language: String,
    context: Context,
) {
    Card(
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = CardColor),
        border = BorderStroke(1.dp, Gold.copy(alpha = 0.3f)),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(13.dp),
        ) {
            Text(
                text = textFor(
                    language,
                    "۱. بررسی اطلاعات پرداخت",
                    "1. Verify payment details",
                    "١. تحقق من تفاصيل الدفع",
                ),
                color = Gold,
                fontWeight = FontWeight.Bold,
            )
            Text(
                textFor(language, "شماره سفارش", "Order ID", "رقم الطلب"),
                color = Color.LightGray,
            )
            Text(orderId, color = Color.White, fontWeight = FontWeight.SemiBold)
            HorizontalDivider(color = Color.White.copy(alpha = 0.12f))
            // A null amount gets a warning line here, whether or not the wallet is known.
            if (amount != null) {
                // The amount string is shown as received with a currency suffix, so "25.5" renders
                // as "25.5 USDT".
                Text(
                    "$amount USDT",
                    color = Color(0xFFF4DDAA),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineSmall,
                )
            } else {
                Text(
                    text = textFor(
                        language,
                        "مبلغ دقیق سفارش از سرور دریافت نشده است.",
                        "The exact order amount is not available from the server.",
                        "مبلغ الطلب الدقيق غير متاح من الخادم.",
                    ),
                    color = Warning,
                )
            }
            // The network line is drawn in both branches below, whether or not a wallet is
            // available.
            Text("BNB Smart Chain (BEP20) • USDT", color = Color.White, fontWeight = FontWeight.Medium)

            // Both values are required together. A wallet with no amount still falls to the
            // warning branch, so the copy button never appears without an amount.
            if (walletBep20 != null && amount != null) {
                Text(walletBep20, color = Color.White, style = MaterialTheme.typography.bodyMedium)
                // Copies the same walletBep20 text that is displayed just above.
                OutlinedButton(onClick = { copy(context, "BEP20 wallet", walletBep20, language) }) {
                    Text(textFor(language, "کپی آدرس کیف پول", "Copy wallet address", "نسخ عنوان المحفظة"))
                }
                Text(
                    text = textFor(
                        language,
                        "۲. آدرس و شبکه را با پنل رسمی تطبیق دهید؛ سپس مبلغ دقیق را منتقل کنید.",
                        "2. Verify the wallet and network against the official portal before transferring the exact amount.",
                        "٢. تحقق من المحفظة والشبكة عبر البوابة الرسمية قبل تحويل المبلغ الصحيح.",
                    ),
                    color = Color.LightGray,
                )
                Text(
                    text = textFor(
                        language,
                        "۳. بعد از انتقال، TXID را ثبت کنید. تأیید پرداخت توسط مدیر انجام می\u200cشود.",
                        "3. Submit the TXID afterward. An administrator verifies the payment.",
                        "٣. أرسل معرّف المعاملة بعد التحويل. يتحقق المدير من الدفع.",
                    ),
                    color = Color.LightGray,
                )
            } else {
                Text(
                    text = textFor(
                        language,
                        "پرداخت نکنید: آدرس یا مبلغ معتبر از سرور دریافت نشده است. از پنل رسمی سایت استفاده کنید.",
                        "DO NOT PAY: verified wallet or amount is unavailable. Open the official student portal.",
                        "لا تدفع: بيانات المحفظة أو المبلغ غير متاحة. استخدم بوابة الطالب الرسمية.",
                    ),
                    color = Warning,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * Shows the course, the order id and a fixed verified message. The key itself is never drawn on
 * screen and can be reached only through the copy button.
 */
@Composable
fun LicensePanel(
    item: StudentLicense,
    language: String,
    context: Context,
) {
    Card(colors = CardDefaults.cardColors(containerColor = CardColor)) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(item.course, color = Color.White, fontWeight = FontWeight.Bold)
            Text(item.orderId, color = Color.LightGray)
            Text(
                textFor(
                    language,
                    "لایسنس این دوره برای حساب شما تأیید شده است.",
                    "License verified for this account.",
                    "تم التحقق من الترخيص لهذا الحساب.",
                ),
                color = Color.LightGray,
            )
            OutlinedButton(onClick = { copy(context, "SpotPlayer license", item.key, language) }) {
                Text(textFor(language, "کپی کلید لایسنس", "Copy license key", "نسخ مفتاح الترخيص"))
            }
        }
    }
}

/**
 * Shows the subject and localized status, then the id and message only when they are non-blank. A
 * non-blank reply gets a divider and a heading. Otherwise a grey placeholder says no reply exists
 * yet.
 */
@Composable
fun TicketPanel(item: StudentTicket, language: String) {
    Card(colors = CardDefaults.cardColors(containerColor = CardColor)) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(item.subject, color = Color.White, fontWeight = FontWeight.Bold)
            Text(localizedTicketStatus(item.status, language), color = Gold)
            if (item.ticketId.isNotBlank()) {
                // The # prefix is added only for display and is not part of the stored ticketId.
                Text("#${item.ticketId}", color = Color.Gray)
            }
            if (item.message.isNotBlank()) {
                Text(item.message, color = Color.LightGray)
            }
            if (item.reply.isNotBlank()) {
                HorizontalDivider(color = Color.White.copy(alpha = 0.12f))
                Text(
                    textFor(language, "پاسخ پشتیبانی", "Support reply", "رد الدعم"),
                    color = Gold,
                    fontWeight = FontWeight.Bold,
                )
                Text(item.reply, color = Color.White)
            } else {
                Text(
                    textFor(language, "هنوز پاسخی ثبت نشده است.", "No reply yet.", "لا يوجد رد حتى الآن."),
                    color = Color.Gray,
                )
            }
        }
    }
}
