/*
 * Renders a fixed, read-only help section with a heading, numbered policy cards, a list of
 * questions with their answers, a support button and a closing note. Every text is stored as a
 * Triple ordered Persian, English, Arabic, and the local helper t picks one member from the
 * language code. The function keeps no state. Its only outward action is the onSupport callback,
 * which the button invokes.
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
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun PolicyAndFaq(language: String, onSupport: () -> Unit) {
    // The language check is an exact, case-sensitive match, so any other code falls through to
    // English, including lowercase "fa", "ar" or an empty string. For example, "fa" makes isFa
    // false and English is shown.
    val isFa = language == "FA"
    val isAr = language == "AR"
    // Picks the Persian, Arabic or English text for the current language
    fun t(fa: String, en: String, ar: String) = if (isFa) fa else if (isAr) ar else en
    // Each Triple must stay in the order Persian, English, Arabic to match t's parameters (fa, en,
    // ar). Swapping two members would silently show one language's text under another language
    // setting.
    val policies = listOf(
        Triple("ثبت سفارش تا تأیید پرداخت قطعی نیست.", "Creating an order is not payment approval.", "إنشاء الطلب لا يعني تأكيد الدفع."),
        Triple("دوره ضبط‌شده با SpotPlayer و خدمات خصوصی با هماهنگی جلسات آنلاین ارائه می‌شوند.", "Recorded courses use SpotPlayer; private live sessions are coordinated separately.", "الدورات المسجلة عبر SpotPlayer؛ الجلسات الخاصة تُنسق بشكل منفصل."),
        Triple("اطلاعات سفارش و تماس را صحیح وارد کنید.", "Enter correct order and contact information.", "أدخل بيانات الطلب والاتصال بدقة."),
        Triple("آموزش‌ها تضمین سود یا نتیجه معاملاتی ندارند.", "Education does not guarantee trading profits or results.", "التعليم لا يضمن أرباح التداول أو نتائجه."),
        Triple("لایسنس متعلق به خریدار است و نباید بدون اجازه منتقل شود.", "Licenses are personal and must not be transferred without permission.", "التراخيص شخصية ولا يجوز نقلها دون إذن."),
        Triple("مشکل سفارش یا لایسنس را همراه کد سفارش به پشتیبانی اعلام کنید.", "For order or license issues, contact support with your order ID.", "للمشكلات المتعلقة بالطلب أو الترخيص تواصل مع الدعم برقم الطلب.")
    )
    // The 12dp spacing applies between every direct child: headings, each policy card, each
    // question block, the button and the final note.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        Text(t("قوانین و شرایط استفاده", "Purchase and use policies", "سياسات الشراء والاستخدام"), color = Gold, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // forEachIndexed gives zero-based indexes, so the label adds one. The first policy reads
        // "1." and the sixth reads "6.".
        policies.forEachIndexed { index, item ->
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = CardColor),
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.06f))
            ) {
                // fillMaxWidth lets the text span the card's width, and the 15dp padding sits
                // inside the card's border.
                Text("${index + 1}. ${t(item.first, item.second, item.third)}", modifier = Modifier.fillMaxWidth().padding(15.dp), color = Muted, fontSize = 13.sp, lineHeight = 23.sp)
            }
        }
        Text(t("پرسش‌های متداول", "Frequently asked questions", "أسئلة شائعة"), color = Gold, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // Each entry pairs a question Triple with an answer Triple through to. Both Triples use
        // the same language order as the policies.
        val faqs = listOf(
            Triple("برای پیگیری سفارش چه لازم است؟", "What do I need to track an order?", "ما المطلوب لمتابعة الطلب؟") to
                Triple("کد سفارش و در صورت امکان آیدی تلگرام ثبت‌شده.", "Your order ID and, if available, the Telegram handle used at checkout.", "رقم الطلب ومعرّف تيليغرام المسجل إن توفر."),
            Triple("اگر پرداخت کردم اما لایسنس نرسید؟", "Paid but no license?", "دفعت ولم يصلني الترخيص؟") to
                Triple("کد سفارش را برای پشتیبانی بفرستید تا وضعیت بررسی شود.", "Send your order ID to support for a status check.", "أرسل رقم الطلب إلى الدعم للتحقق من حالته."),
            Triple("آیا همه خدمات با SpotPlayer هستند؟", "Does every service use SpotPlayer?", "هل تستخدم كل الخدمات SpotPlayer؟") to
                Triple("خیر؛ فقط دوره‌های ضبط‌شده. جلسات خصوصی آنلاین زنده هستند.", "No. SpotPlayer is for recorded courses; private services are live online sessions.", "لا. SpotPlayer للدورات المسجلة؛ الخدمات الخاصة جلسات مباشرة عبر الإنترنت."),
            Triple("آیا سود تضمین می‌شود؟", "Are trading profits guaranteed?", "هل الأرباح مضمونة؟") to
                Triple("خیر. دوره‌ها آموزشی‌اند و نتیجه معامله تضمین نمی‌شود.", "No. Courses are educational; trading outcomes are not guaranteed.", "لا. هذه دورات تعليمية ولا ضمان لنتائج التداول.")
        )
        // The Pair is destructured into the question q and the answer a. Each pair is shown as a
        // plain Column rather than a Card, with 5dp between question and answer.
        faqs.forEach { (q, a) ->
            Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                // The question is set in white semi-bold to stand apart from the muted answer text
                // below it.
                Text(t(q.first, q.second, q.third), color = Color.White, fontWeight = FontWeight.SemiBold)
                Text(t(a.first, a.second, a.third), color = Muted, fontSize = 13.sp, lineHeight = 21.sp)
            }
        }
        // The button only forwards the click to onSupport. What support means, such as opening a
        // chat or a link, is decided by the caller.
        OutlinedButton(onClick = onSupport) { Text(t("تماس با پشتیبانی", "Contact support", "الاتصال بالدعم")) }
        // The closing note uses the smallest size, 11sp, and directs readers to the website for
        // the complete terms.
        Text(t("متن کامل و به‌روز قوانین در وب‌سایت رسمی ACME قرار دارد.", "The official website carries the current complete terms.", "النص الكامل والمحدث للشروط متاح على الموقع الرسمي."), color = Muted, fontSize = 11.sp)
    }
}
