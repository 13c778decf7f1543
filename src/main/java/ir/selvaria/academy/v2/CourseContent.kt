/*
 * Turns course data from server JSON into a CourseInfo and localizes it, filling gaps from
 * built-in Persian, Arabic and English copy. Every path first sorts a course into a kind by
 * searching its title and slug with infoKind, and that kind decides which built-in copy applies.
 * courseFromServer starts from the Persian built-in row, lets non-blank server fields replace it,
 * and picks the delivery text from the live-or-recorded check. localizedCourse then takes that
 * result and a language code. For each field it uses the course's own translations object first,
 * then built-in copy for recognized kinds, and otherwise the server text.
 */
package ir.selvaria.academy.v2

import java.util.Locale
import org.json.JSONObject

/**
 * In this file translations is a JSON object keyed by lowercase language codes such as "en" or
 * "ar". Each entry may hold intro, level, audience, prereq, focus, delivery and a bullets array,
 * which localizedCourse reads.
 */
data class CourseInfo(
    val title: String,
    val slug: String,
    val code: String,
    val intro: String,
    val level: String,
    val audience: String,
    val prerequisite: String,
    val focus: String,
    val bullets: List<String>,
    val delivery: String,
    val translations: JSONObject? = null,
)

/**
 * One product of the site config: the cards read name, description and level, the detail its info.
 */
data class Program(val name: String, val description: String, val level: String, val info: CourseInfo)

/**
 * Returns the kind tag that selects a built-in copy block and that isLiveService and the
 * localization fallbacks test, with "other" meaning unrecognized.
 */
private fun infoKind(title: String, slug: String): String {
    /**
     * Title and slug are joined with a space so one search covers both. Locale.ROOT keeps
     * lowercasing independent of the device locale.
     */
    val key = "$title $slug".lowercase(Locale.ROOT)
    /**
     * Branches are tested in order and the first match wins. For example, the title "Liquidity
     * Mastery Coaching" gives "liquidity mastery coaching …", which matches the first branch and
     * so becomes "liquidity", not "mentorship".
     */
    return when {
        "liquidity mastery" in key || "liquidity-mastery" in key -> "liquidity"
        "macro economics" in key || "macro-economics" in key -> "macro"
        "mentorship" in key || "coaching" in key -> "mentorship"
        "trading session" in key || "private-session" in key -> "session"
        else -> "other"
    }
}

/**
 * True only for the mentorship and session kinds. courseFromServer uses this to choose the
 * live-session delivery text over the recorded-course one.
 */
fun isLiveService(title: String, slug: String): Boolean =
    infoKind(title, slug) in setOf("mentorship", "session")

/**
 * Produces the Persian base record that localizedCourse later takes as its source. Server values
 * win when non-blank, and built-in Persian copy fills the rest, or the generic placeholder row for
 * unrecognized courses.
 */
fun courseFromServer(raw: JSONObject): CourseInfo {
    // optString yields an empty string for a missing key, so a course without title or slug is
    // classified by whatever text remains, usually as "other".
    val title = raw.optString("title").trim()
    val slug = raw.optString("slug").trim()
    // Built with the trimmed title and slug, so the returned record carries those trimmed values.
    val builtIn = knownCopy(title, slug, "FA")
    // A present array keeps only trimmed, non-blank entries, capped at the first 18. A present but
    // empty array gives an empty list rather than the built-in bullets, since only a missing array
    // falls back.
    val bullets = raw.optJSONArray("bullets")?.let { arr ->
        (0 until arr.length()).mapNotNull { arr.optString(it).trim().takeIf(String::isNotBlank) }.take(18)
    } ?: builtIn.bullets
    // Delivery text is chosen here from the kind alone. No server field is read for it, so it
    // always reflects the live-versus-recorded classification.
    val delivery = if (isLiveService(title, slug))
        "جلسات خصوصی آنلاین و زنده؛ زمان برگزاری پس از تأیید پرداخت با پشتیبانی هماهنگ می‌شود. لایسنس SpotPlayer ندارد."
    else
        "پس از تأیید پرداخت، دسترسی دوره ضبط‌شده از طریق لایسنس اختصاصی SpotPlayer ارائه می‌شود."
    // Each field falls back only when the server value is blank. Non-blank values are kept
    // untrimmed. The server key "prereq" feeds prerequisite. translations comes from
    // "translations", or from "i18n" if that object is absent, and is otherwise null.
    return builtIn.copy(
        code = raw.optString("code").ifBlank { builtIn.code },
        intro = raw.optString("intro").ifBlank { builtIn.intro },
        level = raw.optString("level").ifBlank { builtIn.level },
        audience = raw.optString("audience").ifBlank { builtIn.audience },
        prerequisite = raw.optString("prereq").ifBlank { builtIn.prerequisite },
        focus = raw.optString("focus").ifBlank { builtIn.focus },
        bullets = bullets,
        delivery = delivery,
        translations = raw.optJSONObject("translations") ?: raw.optJSONObject("i18n")
    )
}

/**
 * Expects an uppercase code such as "FA" or "AR", because the comparisons here and in knownCopy
 * are case-sensitive. Any other value, including "fa", uses the English built-in copy. Title,
 * slug, code and translations pass through unchanged.
 */
fun localizedCourse(source: CourseInfo, language: String): CourseInfo {
    // The source from courseFromServer is already Persian, so nothing is replaced.
    if (language == "FA") return source
    // The translations object is keyed in lowercase. For example, "AR" looks up
    // translations["ar"], and a missing entry leaves translation null, so every field uses the
    // fallbacks below.
    val translation = source.translations?.optJSONObject(language.lowercase(Locale.ROOT))
    // For an "other" kind this is only the generic placeholder row. That is why optionalString and
    // the bullets step keep the source text for such courses instead.
    val fallback = knownCopy(source.title, source.slug, language)
    // Translated bullets, when present, replace the list entirely. They are filtered for blanks
    // but, unlike the server bullets, are neither trimmed nor capped at 18.
    val bullets = translation?.optJSONArray("bullets")?.let { array ->
        (0 until array.length()).map { array.optString(it) }.filter(String::isNotBlank)
    } ?: if (infoKind(source.title, source.slug) != "other") fallback.bullets else source.bullets
    // delivery can be overridden by a translation here, even though courseFromServer never reads
    // it from the server.
    return source.copy(
        intro = translation.optionalString("intro", source, source.intro, fallback.intro),
        level = translation.optionalString("level", source, source.level, fallback.level),
        audience = translation.optionalString("audience", source, source.audience, fallback.audience),
        prerequisite = translation.optionalString("prereq", source, source.prerequisite, fallback.prerequisite),
        focus = translation.optionalString("focus", source, source.focus, fallback.focus),
        bullets = bullets,
        delivery = translation.optionalString("delivery", source, source.delivery, fallback.delivery)
    )
}

/**
 * A null receiver, meaning no translation for the language, is allowed and behaves like a missing
 * key.
 */
private fun JSONObject?.optionalString(key: String, source: CourseInfo, current: String, fallback: String): String {
    // Makes a blank or missing translated value count as absent, so an empty string never replaces
    // existing text.
    val localized = this?.optString(key).orEmpty()
    if (localized.isNotBlank()) return localized
    // Known courses fall back to the built-in localized copy; others keep the source text.
    return if (infoKind(source.title, source.slug) != "other") fallback else current
}

/**
 * Built-in copy for the four recognized kinds in three languages, where "AR" and "FA" match
 * exactly and anything else gets English. Unrecognized kinds get a generic row with empty detail
 * fields and no bullets.
 */
private fun knownCopy(title: String, slug: String, lang: String): CourseInfo {
    // Every row reuses the caller's title and slug, and translations is left null. code defaults
    // to empty, so the mentorship and session rows have an empty code unless the server supplies
    // one.
    fun row(intro: String, level: String, audience: String, prereq: String, focus: String, bullets: List<String>, delivery: String, code: String = "") = CourseInfo(title, slug, code, intro, level, audience, prereq, focus, bullets, delivery)
    // The when is a statement whose branches return. The "other" kind matches no branch, so
    // control continues to the generic rows below.
    when (infoKind(title, slug)) {
        "liquidity" -> when (lang) {
            "AR" -> return row(
                "دورة متخصصة ومتقدمة للمتداولين الذين يريدون تطبيق تحليل السيولة بطريقة أعمق وأكثر تنظيماً.",
                "متقدم",
                "للمتداولين الذين يعرفون قراءة الرسوم البيانية ويريدون تطوير فهمهم للسيولة وهيكل حركة الأسعار.",
                "التحليل الفني الكلاسيكي والمعرفة بمفاهيم Smart Money مطلوبان.",
                "السيولة وهيكل السعر وسلوك السوق ضمن إطار تحليلي منظم.",
                listOf("مخصصة لمن لديهم أساس في التحليل الفني", "المستوى: متقدم", "المتطلبات: التحليل الكلاسيكي وSmart Money", "التسليم عبر ترخيص SpotPlayer"),
                "بعد تأكيد الدفع تتوفر الدورة المسجلة عبر ترخيص SpotPlayer شخصي.",
                "SELVARIA / COURSE 01"
            )
            "FA" -> return row(
                "یک دوره تخصصی و پیشرفته برای معامله‌گرانی که می‌خواهند مفهوم نقدینگی را عمیق‌تر و ساختاریافته‌تر در تحلیل بازار به کار بگیرند.",
                "پیشرفته",
                "معامله‌گرانی که با تحلیل نمودار آشنا هستند و قصد دارند دانش خود در زمینه نقدینگی و ساختار حرکت قیمت را در سطح پیشرفته توسعه دهند.",
                "تکنیکال کلاسیک و آشنایی با مفاهیم Smart Money الزامی است.",
                "نقدینگی، ساختار حرکت قیمت و نگاه تخصصی به رفتار بازار؛ با تمرکز بر تبدیل مفاهیم به یک چارچوب تحلیلی منظم.",
                listOf("مناسب معامله‌گران دارای پیش‌زمینه تحلیل تکنیکال", "سطح دوره: پیشرفته", "پیش‌نیاز: تکنیکال کلاسیک + Smart Money", "دریافت محتوا از طریق لایسنس اختصاصی SpotPlayer"),
                "پس از تأیید پرداخت، محتوای ضبط‌شده با لایسنس اختصاصی SpotPlayer ارائه می‌شود.",
                "SELVARIA / COURSE 01"
            )
            else -> return row(
                "An advanced specialist course for traders who want a deeper, structured application of liquidity analysis.",
                "Advanced",
                "Traders who already read charts and want to develop advanced understanding of liquidity and price structure.",
                "Classical technical analysis and familiarity with Smart Money concepts are required.",
                "Liquidity, price structure and market behavior, organized into a consistent analytical framework.",
                listOf("Designed for traders with a technical-analysis foundation", "Level: Advanced", "Prerequisites: Classical technical analysis + Smart Money", "Recorded course delivered through an individual SpotPlayer license"),
                "After payment approval, the recorded course is delivered through an individual SpotPlayer license.",
                "SELVARIA / COURSE 01"
            )
        }
        "macro" -> when (lang) {
            "AR" -> return row(
                "دورة لفهم الاقتصاد الكلي وعلاقة البيانات والأحداث الاقتصادية بالأسواق المالية دون متطلبات تخصصية مسبقة.",
                "مفتوح للجمهور",
                "للمهتمين بالأسواق والمتداولين وكل من يريد فهماً أفضل للبيانات والأخبار الاقتصادية.",
                "لا توجد متطلبات تخصصية؛ الدورة مصممة لجمهور واسع.",
                "الاقتصاد الكلي والبيانات والأحداث الاقتصادية الكبرى وكيفية النظر إلى آثارها على الأسواق.",
                listOf("لا يتطلب معرفة تخصصية مسبقة", "مناسب للمهتمين والمتداولين", "التركيز على الأخبار والبيانات الاقتصادية المهمة", "التسليم عبر ترخيص SpotPlayer"),
                "بعد تأكيد الدفع تتوفر الدورة المسجلة عبر ترخيص SpotPlayer شخصي.",
                "SELVARIA / COURSE 02"
            )
            "FA" -> return row(
                "دوره‌ای برای درک اقتصاد کلان و ارتباط داده‌ها و رویدادهای اقتصادی با بازارهای مالی؛ بدون نیاز به پیش‌نیاز تخصصی.",
                "مناسب عموم",
                "عموم علاقه‌مندان به بازارهای مالی، معامله‌گران و افرادی که می‌خواهند اخبار و داده‌های اقتصادی را بهتر درک کنند.",
                "ندارد. دوره برای عموم طراحی شده است.",
                "اقتصاد کلان، داده‌ها و رویدادهای مهم اقتصادی و نحوه نگاه به اثر آن‌ها بر بازارهای مالی.",
                listOf("بدون پیش‌نیاز تخصصی", "مناسب عموم و معامله‌گران", "تمرکز بر درک اقتصاد کلان و اخبار مهم اقتصادی", "دریافت محتوا از طریق لایسنس اختصاصی SpotPlayer"),
                "پس از تأیید پرداخت، محتوای ضبط‌شده با لایسنس اختصاصی SpotPlayer ارائه می‌شود.",
                "SELVARIA / COURSE 02"
            )
            else -> return row(
                "A course on macroeconomics and how economic data and events relate to financial markets, without specialist prerequisites.",
                "Open to general audience",
                "People interested in financial markets, traders, and those seeking to interpret economic releases more effectively.",
                "None. No specialist prerequisite is required.",
                "Macroeconomics, significant releases and events, and interpreting their potential effects on markets.",
                listOf("No specialist prerequisite", "Suitable for interested learners and traders", "Focus on major economic news and data", "Recorded course delivered through an individual SpotPlayer license"),
                "After payment approval, the recorded course is delivered through an individual SpotPlayer license.",
                "SELVARIA / COURSE 02"
            )
        }
        "mentorship" -> when (lang) {
            "AR" -> return row(
                "إرشاد فردي مباشر عبر الإنترنت: ٤٨ جلسة، ساعتان لكل جلسة.",
                "خاص",
                "للمتقدمين للإرشاد الفردي؛ تُؤكد الشروط والتوافر مع الدعم.",
                "لم تُحدد متطلبات رسمية في بيانات الموقع المتاحة؛ يرجى الاستفسار قبل الشراء.",
                "تُنسق الجلسات الفردية بعد تأكيد الدفع مع الدعم.",
                listOf("٤٨ جلسة مباشرة × ساعتان", "تنسيق المواعيد مع الدعم", "لا يوجد ترخيص SpotPlayer"),
                "خدمة مباشرة عبر الإنترنت وليست دورة مسجلة؛ يتم التنسيق بعد تأكيد الدفع."
            )
            "FA" -> return row(
                "کوچینگ خصوصی آنلاین و زنده؛ ۴۸ جلسه، هر جلسه دو ساعت.",
                "خصوصی",
                "برای متقاضیان کوچینگ اختصاصی؛ شرایط و ظرفیت با پشتیبانی بررسی می‌شود.",
                "پیش‌نیاز رسمی در اطلاعات فعلی سایت مشخص نشده است؛ پیش از خرید سؤال کنید.",
                "برنامه جلسات اختصاصی پس از تأیید پرداخت و هماهنگی با پشتیبانی مشخص می‌شود.",
                listOf("۴۸ جلسه زنده × ۲ ساعت", "زمان‌بندی با هماهنگی پشتیبانی", "بدون لایسنس SpotPlayer"),
                "خدمت آنلاین زنده است؛ پس از تأیید پرداخت، برنامه جلسات هماهنگ می‌شود."
            )
            else -> return row(
                "Private live online mentorship: 48 sessions, two hours per session.",
                "Private",
                "For applicants seeking individual mentoring; confirm conditions and availability with support.",
                "The available website information does not specify formal prerequisites; ask before purchasing.",
                "The individual live-session plan is coordinated with support after payment approval.",
                listOf("48 live sessions × 2 hours", "Scheduling coordinated with support", "No SpotPlayer license for this live service"),
                "Live online service; scheduling is coordinated after payment approval."
            )
        }
        "session" -> when (lang) {
            "AR" -> return row(
                "تداول خاص مباشر عبر الإنترنت: جلستان، ساعتان لكل جلسة.",
                "خاص",
                "للمتقدمين إلى جلسات التداول الخاصة، مع تأكيد الأهلية لدى الدعم.",
                "وفق السياسة المعلنة، متاح لمشتري Liquidity Mastery فقط؛ تحقق من الدعم قبل الطلب.",
                "جلستان مباشرتان بالتنسيق مع الدعم؛ تفاصيل الجلسات تُحدد قبل الشراء.",
                listOf("جلستان مباشرتان × ساعتان", "لمشتري Liquidity Mastery بعد تأكيد الأهلية", "لا يوجد ترخيص SpotPlayer"),
                "تُنسق المواعيد بعد تأكيد الدفع."
            )
            "FA" -> return row(
                "جلسه خصوصی ترید به‌صورت آنلاین و زنده؛ دو جلسه دوساعته.",
                "خصوصی",
                "برای متقاضیان جلسات خصوصی؛ شرایط پذیرش را با پشتیبانی بررسی کنید.",
                "طبق سیاست اعلام‌شده، ویژه خریداران Liquidity Mastery است؛ پیش از ثبت سفارش با پشتیبانی تأیید کنید.",
                "برگزاری دو جلسه زنده با هماهنگی پشتیبانی؛ محتوای جزئی جلسات پیش از خرید مشخص می‌شود.",
                listOf("۲ جلسه زنده × ۲ ساعت", "مخصوص خریداران Liquidity Mastery، منوط به تأیید پشتیبانی", "بدون لایسنس SpotPlayer"),
                "زمان جلسات آنلاین پس از تأیید پرداخت با پشتیبانی هماهنگ می‌شود."
            )
            else -> return row(
                "Private live online trading sessions: two sessions, two hours each.",
                "Private",
                "For applicants to private trading sessions, subject to support eligibility confirmation.",
                "According to the stated policy, limited to Liquidity Mastery buyers; confirm with support before ordering.",
                "Two live online sessions; detailed agenda is agreed before purchase.",
                listOf("2 live sessions × 2 hours", "For Liquidity Mastery buyers, subject to support confirmation", "No SpotPlayer license for this live service"),
                "Session times are coordinated after payment approval."
            )
        }
    }
    // Reached only for unrecognized courses. The empty level, audience, prerequisite and focus
    // mean that courseFromServer shows blanks unless the server supplies those fields.
    return when (lang) {
        "FA" -> row("جزئیات این محصول را از سایت و پشتیبانی رسمی دریافت کنید.", "", "", "", "", emptyList(), "شرایط تحویل در سفارش رسمی مشخص می‌شود.")
        "AR" -> row("تحقق من تفاصيل المنتج لدى الموقع الرسمي والدعم.", "", "", "", "", emptyList(), "يحدد الطلب الرسمي طريقة التسليم.")
        else -> row("Check full product details with the official site and support.", "", "", "", "", emptyList(), "The official order specifies delivery conditions.")
    }
}
