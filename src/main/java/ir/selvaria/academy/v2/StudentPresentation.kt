/*
 * Turns raw level, order, delivery and ticket status strings from the server into labels for the
 * FA, AR or default English display language, and picks per-course descriptions and tags from
 * substrings of the course name. Raw values pass through cleanValue first, so each list of
 * accepted spellings is written in that lowercased, Persian-letter, single-space form. The English
 * order label doubles as a canonical key: guidance, change counting and eligibility compare it
 * rather than raw server text.
 */
package ir.selvaria.academy.v2

import java.util.Locale

// Lowercases, maps Arabic yeh/kaf to their Persian forms, turns ZWNJ into spaces and collapses whitespace.
private fun String.cleanValue(): String =
    lowercase(Locale.ROOT)
        .replace('\u064a', '\u06cc')
        .replace('\u0643', '\u06a9')
        .replace('\u200c', ' ')
        .replace(Regex("\\s+"), " ")
        .trim()

/**
 * Any language other than "FA" or "AR" gets English. Unmatched input returns raw as given, not the
 * cleaned form; for example " Expert " cleans to "expert" and becomes "Ultra-advanced".
 */
fun localizedLevel(raw: String, language: String): String {
    val value = raw.cleanValue()
    // "suitable for all" sits in the advanced branch, but the inner check sends it to the
    // general-audience label, not to "Advanced".
    return when (value) {
        "ultra advanced", "ultra-advanced", "expert", "فوق پیشرفته", "متقدم جدا" -> when (language) {
            "FA" -> "فوق\u200cپیشرفته"
            "AR" -> "متقدم جداً"
            else -> "Ultra-advanced"
        }
        "advanced", "پیشرفته", "متقدم", "suitable for all" -> if (value == "suitable for all") when (language){
            "FA" -> "مناسب عموم"; "AR" -> "مفتوح للجمهور"; else -> "Open to general audience"} else when (language) {
            "FA" -> "پیشرفته"; "AR" -> "متقدم"; else -> "Advanced" }
        "general audience", "مناسب عموم" -> when (language) { "FA" -> "مناسب عموم"; "AR" -> "مفتوح للجمهور"; else -> "Open to general audience" }
        else -> raw
    }
}

fun localizedOrderStatus(raw: String, language: String): String {
    // Underscores become spaces only after whitespace is collapsed, so "PENDING_PAYMENT" cleans to
    // "pending payment" and matches the pending set.
    val value = raw.cleanValue().replace('_', ' ')
    val pending = setOf("در انتظار پرداخت", "pending", "pending payment", "awaiting payment", "unpaid", "بانتظار الدفع", "فی انتظار الدفع")
    return when {
        value in pending -> when(language){"FA"->"در انتظار پرداخت"; "AR"->"بانتظار الدفع"; else->"Pending payment"}
        value in setOf("تأیید شد", "تایید شد", "approved", "confirmed", "paid", "تایید شده", "تم التأکید", "مؤکد") -> when(language){"FA"->"تأیید شد"; "AR"->"تم التأكيد"; else->"Approved"}
        value in setOf("در حال بررسی", "در انتظار بررسی پرداخت", "در انتظار تایید", "under review", "reviewing", "processing", "payment review", "pending verification", "قید المراجعة") -> when(language){"FA"->"در انتظار بررسی پرداخت"; "AR"->"الدفع قيد المراجعة"; else->"Payment under review"}
        value in setOf("رد شد", "رد شده", "rejected", "declined", "مرفوض") -> when(language){"FA"->"رد شد"; "AR"->"مرفوض"; else->"Rejected"}
        value in setOf("لغو شد", "cancelled", "canceled", "ملغى") -> when(language){"FA"->"لغو شد"; "AR"->"ملغى"; else->"Cancelled"}
        else -> raw
    }
}

/**
 * Returns an empty string rather than raw for unknown codes; orderStudentGuidance uses that blank
 * result to fall back to the order status.
 */
fun localizedDeliveryStatus(raw: String, language: String): String {
    val code = raw.cleanValue().replace('_', ' ')
    return when (code) {
        "coordination required", "manual access required", "هماهنگی جلسات" -> when (language) {
            "FA" -> "پرداخت تأیید شد؛ هماهنگی با پشتیبانی"
            "AR" -> "الدفع مؤكد؛ يُرجى التنسيق مع الدعم"
            else -> "Payment approved; coordinate with support"
        }
        "in progress", "delivery failed retry", "license failed", "manual review required", "delivery failed", "خطای تحویل" -> when (language) {
            "FA" -> "پرداخت تأیید شد؛ تحویل نیازمند پیگیری است"
            "AR" -> "الدفع مؤكد؛ التسليم يحتاج متابعة"
            else -> "Payment approved; delivery needs attention"
        }
        "delivery pending", "license pending", "awaiting delivery", "در انتظار تحویل" -> when (language) {
            "FA" -> "پرداخت تأیید شد؛ در انتظار تحویل"
            "AR" -> "الدفع مؤكد؛ بانتظار التسليم"
            else -> "Payment approved; awaiting delivery"
        }
        "completed", "delivered", "تحویل شد", "تحویل داده شد" -> when (language) {
            "FA" -> "تحویل انجام شد"
            "AR" -> "تم التسليم"
            else -> "Delivered"
        }
        else -> ""
    }
}

/**
 * A recognized delivery status always wins over the order status.
 */
fun orderStudentGuidance(order: StudentOrder, language: String): String {
    val delivery = localizedDeliveryStatus(order.deliveryStatus, language)
    if (delivery.isNotBlank()) return delivery
    // Asks for the English label so the branches below can match on one spelling whatever the
    // display language; pending, cancelled and unknown statuses fall through to an empty string.
    val status = localizedOrderStatus(order.status, "EN")
    return when (status) {
        "Payment under review" -> when (language) {
            "FA" -> "TXID ثبت شده است؛ تأیید پرداخت فقط از پنل مدیریت انجام می\u200cشود."
            "AR" -> "تم إرسال المعاملة؛ تأكيد الدفع يتم عبر لوحة الإدارة فقط."
            else -> "TXID submitted; payment approval is handled by the admin panel."
        }
        "Approved" -> when (language) {
            "FA" -> "پرداخت تأیید شده؛ وضعیت تحویل را در «دوره\u200cهای من» بررسی کنید."
            "AR" -> "تم تأكيد الدفع؛ تحقق من التسليم في «دوراتي»."
            else -> "Payment approved; check My courses for delivery."
        }
        "Rejected" -> when (language) {
            "FA" -> "برای بررسی دلیل رد با پشتیبانی تماس بگیرید."
            "AR" -> "اتصل بالدعم لمعرفة سبب الرفض."
            else -> "Contact support to understand the rejection."
        }
        else -> ""
    }
}

/**
 * FA always shows the server text. For other languages the first substring match wins, so a name
 * holding both "mentorship" and "trading session" gets the mentorship text; names matching nothing
 * also keep the server text.
 */
fun localizedDescription(name: String, serverDescription: String, language: String): String {
    if (language == "FA") return serverDescription
    val lower = name.lowercase()
    val pair = when {
        "liquidity mastery" in lower -> "Advanced liquidity analysis, market structure and price behavior." to "تحليل السيولة المتقدم وهيكل السوق وسلوك الأسعار."
        "macro economics" in lower -> "Macroeconomics, major economic data and events affecting financial markets; no specialist prerequisite." to "الاقتصاد الكلي والبيانات والأحداث الاقتصادية المؤثرة على الأسواق، دون متطلبات تخصصية مسبقة."
        "mentorship" in lower -> "Private live mentorship: 48 sessions of two hours each." to "إرشاد فردي مباشر: ٤٨ جلسة، ساعتان لكل جلسة."
        "trading session" in lower -> "Private trading sessions: two sessions of two hours each." to "جلسات تداول خاصة: جلستان، ساعتان لكل جلسة."
        else -> return serverDescription
    }
    return if (language == "AR") pair.second else pair.first
}

/**
 * Each pair holds the Persian tag first, then an (English, Arabic) pair; names matching nothing
 * get the academy tag.
 */
fun courseTag(name: String, language: String): String {
    val lower = name.lowercase()
    val pair = when {
        "liquidity mastery" in lower -> "ساختار بازار" to Pair("MARKET STRUCTURE","هيكل السوق")
        "macro economics" in lower -> "اقتصاد کلان" to Pair("MACRO ECONOMICS","الاقتصاد الكلي")
        "mentorship" in lower -> "کوچینگ خصوصی" to Pair("1:1 MENTORSHIP","إرشاد فردي")
        "trading session" in lower -> "جلسه خصوصی ترید" to Pair("PRIVATE TRADING","تداول خاص")
        else -> "آکادمی BRIGHTPATH" to Pair("BRIGHTPATH ACADEMY","أكاديمية BRIGHTPATH")
    }
    return when(language){"FA"->pair.first; "AR"->pair.second.second; else->pair.second.first}
}

/**
 * Returns how many orders in after have a different canonical status than the same id in before.
 * An empty before gives 0, so an initial load reports no changes.
 */
fun changedOrderStatuses(before: List<StudentOrder>, after: List<StudentOrder>): Int {
    if (before.isEmpty()) return 0
    val previous = before.associate { it.id to it.status }
    // Orders new in after have no previous entry and are not counted. Comparing English labels
    // means "paid" versus "confirmed" is no change. Unknown statuses compare as raw text. If
    // before repeats an id, associate keeps its last status.
    return after.count { previous[it.id]?.let { old -> localizedOrderStatus(old, "EN") != localizedOrderStatus(it.status, "EN") } == true }
}

/**
 * "pending" here means a ticket awaiting a reply and maps to that label, not to any payment
 * wording.
 */
fun localizedTicketStatus(raw: String, language: String): String {
    val code = raw.cleanValue().replace('_', ' ')
    return when (code) {
        "closed", "بسته شد", "مغلق", "بسته" -> when (language) { "FA" -> "بسته شد"; "AR" -> "مغلق"; else -> "Closed" }
        "answered", "پاسخ داده شد", "replied", "پاسخ داده شده", "تم الرد" -> when (language) { "FA" -> "پاسخ داده شد"; "AR" -> "تم الرد"; else -> "Answered" }
        "open", "new", "باز", "مفتوح", "جدید" -> when (language) { "FA" -> "باز"; "AR" -> "مفتوح"; else -> "Open" }
        "pending", "در انتظار", "قید الانتظار" -> when (language) { "FA" -> "در انتظار پاسخ"; "AR" -> "بانتظار الرد"; else -> "Awaiting reply" }
        else -> raw
    }
}

/**
 * True when at least one approved order's product contains "Liquidity Mastery" or "Mentorship",
 * ignoring case, or contains "کوچینگ" exactly; an empty list gives false.
 */
fun eligibleForPrivateTradingSession(orders: List<StudentOrder>): Boolean =
    orders.any {
        (it.product.contains("Liquidity Mastery", ignoreCase = true) || it.product.contains("Mentorship", ignoreCase = true) || it.product.contains("کوچینگ"))
            && localizedOrderStatus(it.status, "EN") == "Approved"
    }
