/*
 * Runs the academy app as one Compose screen: the activity creates a SecureSessionStore and hosts
 * SelvariaApp under a dark Material theme. SelvariaApp keeps all screen state in remembered
 * MutableState holders. Effects load the site config once, load orders for a restored session
 * once, load licences or tickets when the account section or token changes, and poll orders on
 * every resume while signed in. One LazyColumn draws the selected course, else the content chosen
 * by tab index and account section. Clicks launch suspend helpers in a composition scope and pass
 * them the state holders, not copies.
 */
package ir.selvaria.academy.v2

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * The app's grey, used by the footer.
 */
val Grey = Color(0xFF8A8D96)

/**
 * Shared within the module (internal); here it fills the navigation bar, the course cards and the
 * order cards.
 */
internal val CardColor = Color(0xFF15191F)

/**
 * Text colour for blocking or failed states: config failure, account errors, the trading-session
 * gate and the uncertain-order warning.
 */
internal val Warning = Color(0xFFFFC1B3)

/**
 * Used as the scaffold container and as the theme's background and surface, so both draw the same
 * dark colour.
 */
private val Background = Color(0xFF0D1014)

/**
 * Hands the composable tree a session store bound to this activity and a newly built SelvariaApi.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity builds a new store, but it reads the same private
        // SharedPreferences, so a saved session is restored on the next start.
        val secureSession = SecureSessionStore(this)
        setContent {
            // primary = Gold gives Material components such as Button and
            // CircularProgressIndicator the gold accent.
            MaterialTheme(colorScheme = darkColorScheme(primary = Gold, background = Background, surface = Background)) {
                // The SelvariaApi is built inside setContent and is not remembered; SelvariaApp
                // only receives it as a parameter.
                SelvariaApp(SelvariaApi(), secureSession)
            }
        }
    }
}

/**
 * Holds state with remember, not rememberSaveable, so form text, tab and loaded lists reset when
 * the activity is recreated; only the token, name and licence token come back, through
 * secureSession.load().
 */
@Composable
private fun SelvariaApp(api: SelvariaApi, secureSession: SecureSessionStore) {
    // Tied to this composition: coroutines launched from clicks and from the resume observer are
    // cancelled when SelvariaApp leaves composition.
    val scope = rememberCoroutineScope()
    // Language code compared against "FA", "EN" and "AR" by the top-bar buttons and passed to
    // every localisation helper; Persian is the starting choice.
    val language = remember { mutableStateOf("FA") }
    // Tab index 0..3 matching the NavigationBar list order: 0 Home, 1 Courses, 2 Academy, 3
    // Account.
    val tab = remember { mutableIntStateOf(0) }
    // Expected to be "ORDERS", "LICENSES" or "TICKETS"; any value other than the last two falls
    // through to the orders view below.
    val accountSection = remember { mutableStateOf("ORDERS") }
    val scrollState = rememberLazyListState()
    val programs = remember { mutableStateOf<List<Program>>(emptyList()) }
    val walletBep20 = remember { mutableStateOf<String?>(null) }
    val loadingConfig = remember { mutableStateOf(true) }
    val configFailed = remember { mutableStateOf(false) }
    // While non-null, the course detail view replaces every tab; a tab click or the Back button
    // sets it back to null.
    val selected = remember { mutableStateOf<Program?>(null) }
    // Read once per composition: first is the session token, second the student name (empty if
    // none was saved), third the licence token, which may be null.
    val restored = remember { secureSession.load() }
    // A blank string means signed out; every account check below uses isBlank, not null.
    val session = remember { mutableStateOf(restored?.first.orEmpty()) }
    val studentName = remember { mutableStateOf(restored?.second.orEmpty()) }
    val licenseSession = remember { mutableStateOf(restored?.third) }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    // Starts true for a restored session, so the progress item shows before the restored-session
    // effect calls loadAccountOrders.
    val loadingAccount = remember { mutableStateOf(restored != null) }
    val accountError = remember { mutableStateOf<String?>(null) }
    val orders = remember { mutableStateOf<List<StudentOrder>>(emptyList()) }
    val statusNotice = remember { mutableStateOf<String?>(null) }
    // When true, the orders view warns that the last order's outcome is unknown and asks for a
    // refresh before ordering again.
    val purchaseResultUncertain = remember { mutableStateOf(false) }
    val purchaseMessage = remember { mutableStateOf("") }
    val purchasing = remember { mutableStateOf(false) }
    // The order the student last tapped; a non-blank value also reveals the payment panel and TXID
    // form.
    val orderId = remember { mutableStateOf("") }
    // Together with confirmedOrderAmount, the pair fetchOrderAmount is handed; the payment panel
    // gets the amount only when this id equals orderId.
    val confirmedOrderId = remember { mutableStateOf("") }
    val confirmedOrderAmount = remember { mutableStateOf<String?>(null) }
    val txid = remember { mutableStateOf("") }
    val licenses = remember { mutableStateOf<List<StudentLicense>>(emptyList()) }
    // "empty" shows the no-licences text; any other non-null value, such as "unavailable" set by
    // the licences effect, shows the unavailable text.
    val licensesMessage = remember { mutableStateOf<String?>(null) }
    val loadingLicenses = remember { mutableStateOf(false) }
    val tickets = remember { mutableStateOf<List<StudentTicket>>(emptyList()) }
    // "sent" and "uncertain" have their own texts; any other non-null value shows the unavailable
    // text.
    val ticketsMessage = remember { mutableStateOf<String?>(null) }
    val loadingTickets = remember { mutableStateOf(false) }
    val ticketSubject = remember { mutableStateOf("") }
    val ticketBody = remember { mutableStateOf("") }
    val resetEmail = remember { mutableStateOf("") }
    // The starting UNAVAILABLE value is never shown on its own, because the result text also needs
    // recoveryRequested, set only after a request returns.
    val recoveryOutcome = remember { mutableStateOf(PasswordResetOutcome.UNAVAILABLE) }
    val recoveryLoading = remember { mutableStateOf(false) }
    val recoveryRequested = remember { mutableStateOf(false) }

    // Reads language.value during composition, so every text built through t recomposes when a
    // language button is pressed.
    fun t(fa: String, en: String, ar: String) = textFor(language.value, fa, en, ar)

    // Keyed on Unit, so it runs once per composition; any exception, from the network or from
    // parsing, only sets configFailed and leaves programs unchanged.
    LaunchedEffect(Unit) {
        try {
            val config = api.siteConfig()
            // A missing "products" key gives an empty array, so the course lists stay empty
            // without marking the load as failed.
            val products = config.optJSONArray("products") ?: JSONArray()
            // optJSONObject returns null for non-object entries and mapNotNull drops them: for
            // [object, 5, object] this yields 2 programs. Titles are trimmed; description and
            // level are not.
            programs.value = (0 until products.length()).mapNotNull { products.optJSONObject(it) }.map { raw ->
                Program(raw.optString("title").trim(), raw.optString("description"), raw.optString("level"), courseFromServer(raw))
            }
            // optString returns "" for a missing key, and ifBlank turns that or whitespace into
            // null, so PaymentPanel gets null rather than an empty address.
            walletBep20.value = config.optString("wallet_bep20").ifBlank { null }
        } catch (_: Exception) {
            configFailed.value = true
        } finally {
            // Runs on success and on failure, so the "Loading courses…" row always goes away.
            loadingConfig.value = false
        }
    }
    // Only for a session restored from storage; restored.first is the token as it was read at
    // composition time.
    LaunchedEffect(Unit) {
        if (restored != null) {
            loadAccountOrders(api, restored.first, orders, language, statusNotice, purchaseResultUncertain, accountError, loadingAccount)
        }
    }
    // Keyed on the tab index: each tab switch scrolls the single shared list back to the top.
    // Opening or closing the detail view does not change the tab, so it does not scroll.
    LaunchedEffect(tab.intValue) { scrollToTop(scrollState) }
    // Restarts whenever the section or the token changes, which cancels any load still running and
    // lets a sign-in made while LICENSES or TICKETS is selected trigger that section's load.
    // ORDERS has no branch here.
    LaunchedEffect(accountSection.value, session.value) {
        if (session.value.isBlank()) return@LaunchedEffect
        when (accountSection.value) {
            "LICENSES" -> {
                val licenseToken = licenseSession.value
                // With no licence token, no request is made; the list is cleared and the
                // unavailable text is shown.
                if (licenseToken == null) {
                    licenses.value = emptyList()
                    licensesMessage.value = "unavailable"
                } else {
                    // Set before the suspend call so the progress item shows at once;
                    // loadStudentLicenses is handed the flag along with both tokens.
                    loadingLicenses.value = true
                    loadStudentLicenses(api, session.value, licenseToken, licenses, licensesMessage, loadingLicenses)
                }
            }
            "TICKETS" -> {
                // Set here as well as by the Send button, so the Send button is disabled while the
                // list loads.
                loadingTickets.value = true
                loadStudentTickets(api, session.value, tickets, ticketsMessage, loadingTickets)
            }
        }
    }
    // DisposableEffect keyed on this lifecycle: the observer is added once and replaced only if
    // the owner's lifecycle object changes.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(lifecycle) {
        // session.value is read when the event arrives, so each ON_RESUME polls with the current
        // token, and nothing is polled while signed out.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && session.value.isNotBlank()) {
                scope.launch { pollStudentOrders(api, session.value, orders, language, statusNotice) }
            }
        }
        lifecycle.addObserver(observer)
        // The DisposableEffect block must end with a DisposableEffectResult; ObserverDisposable
        // receives the lifecycle and the observer.
        ObserverDisposable(lifecycle, observer)
    }

    Scaffold(
        containerColor = Background,
        topBar = {
            Row(
                modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Image(painterResource(R.drawable.selvaria_official_logo), contentDescription = null, modifier = Modifier.size(32.dp))
                Text(stringResource(R.string.app_name), color = Gold, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // Each button sets the language code directly; the active code is drawn in Gold
                // and the others in Muted.
                listOf("FA", "EN", "AR").forEach { code ->
                    TextButton(onClick = { language.value = code }) {
                        Text(code, color = if (language.value == code) Gold else Muted)
                    }
                }
            }
        },
        bottomBar = {
            NavigationBar(containerColor = CardColor) {
                // forEachIndexed turns list position into the tab number, so reordering this list
                // changes the meaning of the tab.intValue checks below (0, 1, 2, else Account).
                // Every tab click also closes the detail view.
                listOf(
                    R.drawable.ic_nav_home to t("خانه", "Home", "الرئيسية"),
                    R.drawable.ic_nav_courses to t("دوره‌ها", "Courses", "الدورات"),
                    R.drawable.ic_nav_academy to t("آکادمی", "Academy", "الأكاديمية"),
                    R.drawable.ic_nav_account to t("حساب", "Account", "الحساب"),
                ).forEachIndexed { index, (icon, label) ->
                    NavigationBarItem(
                        selected = tab.intValue == index,
                        onClick = { tab.intValue = index; selected.value = null },
                        icon = { Icon(painterResource(icon), contentDescription = null) },
                        label = { Text(label) },
                    )
                }
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            state = scrollState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The detail view is the list's only item apart from the footer.
            val program = selected.value
            if (program != null) {
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        TextButton(onClick = { selected.value = null }) { Text(t("بازگشت", "Back", "رجوع")) }
                        CourseArtwork(program.name)
                        Text(program.name, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        CourseDetailCard(localizedCourse(program.info, language.value), language.value)
                        // The gate applies only to names containing "trading session" in any case,
                        // e.g. "Private Trading Session"; such a program is orderable only if
                        // eligibleForPrivateTradingSession accepts the current orders list. Every
                        // other program is always orderable.
                        val orderable = !program.name.contains("trading session", ignoreCase = true) ||
                            eligibleForPrivateTradingSession(orders.value)
                        if (!orderable) {
                            Text(
                                t(
                                    "این جلسه پس از تأیید سفارش Liquidity Mastery یا کوچینگ قابل سفارش است.",
                                    "Available only after an approved Liquidity Mastery or Mentorship order.",
                                    "متاح فقط بعد تأكيد طلب Liquidity Mastery أو الإرشاد.",
                                ),
                                color = Warning,
                            )
                        }
                        // When signed out, the button closes the detail view and opens the Account
                        // tab (3) for sign-in instead of ordering. Otherwise purchasing is set
                        // true before the launch, which disables the button against a second tap;
                        // submitOrder is handed purchasing and the tab, section and selected
                        // holders.
                        Button(enabled = orderable && !purchasing.value, onClick = {
                            if (session.value.isBlank()) {
                                selected.value = null
                                tab.intValue = 3
                            } else {
                                purchasing.value = true
                                scope.launch {
                                    submitOrder(
                                        api, session.value, program, purchaseResultUncertain, orderId, confirmedOrderId,
                                        confirmedOrderAmount, language, purchaseMessage, selected, tab, accountSection, orders, purchasing,
                                    )
                                }
                            }
                        }) {
                            Text(if (purchasing.value) t("در حال ثبت سفارش…", "Placing order…", "جارٍ إنشاء الطلب…") else t("ثبت سفارش", "Place order", "اطلب الآن"))
                        }
                    }
                }
            } else if (tab.intValue <= 1) {
                if (loadingConfig.value) {
                    item {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                            Text(t("در حال دریافت دوره‌ها…", "Loading courses…", "جارٍ تحميل الدورات…"), color = Muted)
                        }
                    }
                }
                if (configFailed.value) {
                    item { Text(t("دریافت دوره‌ها ممکن نشد.", "Could not load the courses.", "تعذر تحميل الدورات."), color = Warning) }
                }
                if (tab.intValue == 0) {
                    item {
                        Text(
                            t("به آکادمی SELVARIA خوش آمدید.", "Welcome to SELVARIA Academy.", "مرحباً بك في أكاديمية SELVARIA."),
                            color = Gold,
                            fontSize = 20.sp,
                        )
                    }
                    // Home lists programs as plain text buttons and Courses as full cards; both
                    // open the same detail view.
                    items(programs.value) { item ->
                        TextButton(onClick = { selected.value = item }) { Text(item.name, color = Color.White) }
                    }
                } else {
                    items(programs.value) { item ->
                        Card(onClick = { selected.value = item }, colors = CardDefaults.cardColors(containerColor = CardColor)) {
                            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                CourseArtwork(item.name)
                                Text(courseTag(item.name, language.value), color = Gold, fontSize = 11.sp)
                                Text(item.name, color = Color.White, fontWeight = FontWeight.Bold)
                                Text(localizedDescription(item.name, item.description, language.value), color = Muted, fontSize = 13.sp)
                                Text(localizedLevel(item.level, language.value), color = Muted, fontSize = 12.sp)
                            }
                        }
                    }
                }
            } else if (tab.intValue == 2) {
                item {
                    // The callback sends the student to the Account tab's tickets section; a
                    // signed-out student sees the sign-in form there.
                    PolicyAndFaq(language.value) {
                        tab.intValue = 3
                        accountSection.value = "TICKETS"
                    }
                }
            } else {
                if (session.value.isBlank()) {
                    item {
                        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            Text(t("ورود دانشجو", "Student sign in", "تسجيل دخول الطالب"), color = Gold, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                            OutlinedTextField(
                                value = email.value,
                                onValueChange = { email.value = it },
                                label = { Text(t("ایمیل", "Email", "البريد الإلكتروني")) },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            OutlinedTextField(
                                value = password.value,
                                onValueChange = { password.value = it },
                                label = { Text(t("رمز عبور", "Password", "كلمة المرور")) },
                                singleLine = true,
                                visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                                trailingIcon = {
                                    TextButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
                                        Text(if (passwordVisible.value) t("پنهان", "Hide", "إخفاء") else t("نمایش", "Show", "إظهار"))
                                    }
                                },
                                modifier = Modifier.fillMaxWidth(),
                            )
                            // Disabled while any account load runs, because loadingAccount is
                            // shared with the restored-session load and Refresh. accountError is
                            // cleared first so a previous message does not stay up during the new
                            // attempt.
                            Button(enabled = !loadingAccount.value, onClick = {
                                loadingAccount.value = true
                                accountError.value = null
                                scope.launch {
                                    // Receives MutableState holders rather than values for the
                                    // form fields, the session data, the orders, the error and
                                    // both flags, plus the session store.
                                    signInStudent(
                                        api, secureSession, email, password, orders, studentName, licenseSession, session,
                                        accountError, passwordVisible, loadingAccount,
                                    )
                                }
                            }) { Text(t("ورود", "Sign in", "تسجيل الدخول")) }
                        }
                    }
                } else {
                    item {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(studentName.value, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                listOf(
                                    "ORDERS" to t("سفارش‌های من", "My orders", "طلباتي"),
                                    "LICENSES" to t("لایسنس‌ها", "Licenses", "التراخيص"),
                                    "TICKETS" to t("تیکت‌ها", "Tickets", "التذاكر"),
                                ).forEach { (code, label) ->
                                    TextButton(onClick = { accountSection.value = code }) {
                                        Text(label, color = if (accountSection.value == code) Gold else Muted)
                                    }
                                }
                            }
                        }
                    }
                }
                // Shared progress row for sign-in, the restored-session load and Refresh, drawn
                // under whichever account view is showing.
                if (loadingAccount.value) item(content = ComposableSingletonsMainActivity.progressItem)
                accountError.value?.let { error -> item { Text(error, color = Warning) } }
                // Signed out, the password recovery form follows the sign-in form and any error.
                if (session.value.isBlank()) {
                    item {
                        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            Text(t("فراموشی رمز عبور", "Forgot your password?", "نسيت كلمة المرور؟"), color = Gold, fontWeight = FontWeight.Bold)
                            OutlinedTextField(
                                value = resetEmail.value,
                                onValueChange = { resetEmail.value = it },
                                label = { Text(t("ایمیل بازیابی", "Recovery email", "بريد الاستعادة")) },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            OutlinedButton(enabled = !recoveryLoading.value, onClick = {
                                recoveryLoading.value = true
                                scope.launch {
                                    // The email is trimmed before sending; the helper is handed
                                    // recoveryLoading and the outcome holder.
                                    requestPasswordResetOutcome(api, resetEmail.value.trim(), recoveryOutcome, recoveryLoading)
                                    recoveryRequested.value = true
                                }
                            }) {
                                Text(if (recoveryLoading.value) t("در حال ارسال…", "Sending…", "جارٍ الإرسال…") else t("ارسال لینک بازیابی", "Send reset link", "إرسال رابط الاستعادة"))
                            }
                            // Shown only after a request has returned and while no request runs,
                            // so a second press hides the previous result until the new one
                            // arrives.
                            if (recoveryRequested.value && !recoveryLoading.value) {
                                Text(
                                    when (recoveryOutcome.value) {
                                        PasswordResetOutcome.ACCEPTED -> t(
                                            "اگر این ایمیل ثبت شده باشد، لینک بازیابی برای آن ارسال شد.",
                                            "If this email is registered, a reset link has been sent to it.",
                                            "إذا كان هذا البريد مسجلاً فقد أُرسل إليه رابط الاستعادة.",
                                        )
                                        PasswordResetOutcome.RATE_LIMITED -> t(
                                            "درخواست‌ها بیش از حد بوده است؛ کمی بعد دوباره تلاش کنید.",
                                            "Too many requests; try again later.",
                                            "طلبات كثيرة جداً؛ حاول لاحقاً.",
                                        )
                                        PasswordResetOutcome.UNAVAILABLE -> t(
                                            "بازیابی رمز عبور اکنون در دسترس نیست.",
                                            "Password reset is unavailable right now.",
                                            "استعادة كلمة المرور غير متاحة حالياً.",
                                        )
                                    },
                                    color = Muted,
                                )
                            }
                        }
                    }
                } else if (accountSection.value == "LICENSES") {
                    if (loadingLicenses.value) item(content = ComposableSingletonsMainActivity.progressItem)
                    licensesMessage.value?.let { message ->
                        item {
                            Text(
                                if (message == "empty") {
                                    t("لایسنسی برای این حساب ثبت نشده است.", "No licenses for this account yet.", "لا توجد تراخيص لهذا الحساب بعد.")
                                } else {
                                    t("لایسنس‌ها اکنون در دسترس نیستند.", "Licenses are unavailable right now.", "التراخيص غير متاحة حالياً.")
                                },
                                color = Muted,
                            )
                        }
                    }
                    // LocalContext is read inside the composable item lambda, so each licence
                    // panel receives the activity's context.
                    items(licenses.value) { item -> LicensePanel(item, language.value, LocalContext.current) }
                } else if (accountSection.value == "TICKETS") {
                    item {
                        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            OutlinedTextField(
                                value = ticketSubject.value,
                                onValueChange = { ticketSubject.value = it },
                                label = { Text(t("موضوع", "Subject", "الموضوع")) },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            OutlinedTextField(
                                value = ticketBody.value,
                                onValueChange = { ticketBody.value = it },
                                label = { Text(t("پیام", "Message", "الرسالة")) },
                                minLines = 3,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            // Disabled while tickets load or a ticket is being sent; the section
                            // effect sets the same flag.
                            Button(enabled = !loadingTickets.value, onClick = {
                                loadingTickets.value = true
                                scope.launch { sendTicket(api, session.value, ticketSubject, ticketBody, ticketsMessage, tickets, loadingTickets) }
                            }) { Text(t("ارسال تیکت", "Send ticket", "إرسال التذكرة")) }
                            ticketsMessage.value?.let { message ->
                                Text(
                                    when (message) {
                                        "sent" -> t("تیکت ارسال شد.", "Ticket sent.", "تم إرسال التذكرة.")
                                        "uncertain" -> t(
                                            "نتیجه ارسال تیکت نامشخص است؛ پیش از ارسال دوباره فهرست را بررسی کنید.",
                                            "The ticket's result is uncertain; check the list before sending again.",
                                            "نتيجة إرسال التذكرة غير مؤكدة؛ تحقق من القائمة قبل الإرسال مجدداً.",
                                        )
                                        else -> t("تیکت‌ها اکنون در دسترس نیستند.", "Tickets are unavailable right now.", "التذاكر غير متاحة حالياً.")
                                    },
                                    color = Muted,
                                )
                            }
                        }
                    }
                    if (loadingTickets.value) item(content = ComposableSingletonsMainActivity.progressItem)
                    items(tickets.value) { item -> TicketPanel(item, language.value) }
                } else {
                    // Every section other than LICENSES and TICKETS shows the orders view,
                    // including the default "ORDERS".
                    item {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            if (purchaseMessage.value.isNotBlank()) Text(purchaseMessage.value, color = Gold)
                            statusNotice.value?.let { notice -> Text(notice, color = Gold) }
                            if (purchaseResultUncertain.value) {
                                Text(
                                    t(
                                        "نتیجه آخرین سفارش هنوز روشن نیست؛ پیش از سفارش دوباره فهرست را به‌روز کنید.",
                                        "The last order's result is not known yet; refresh the list before ordering again.",
                                        "نتيجة آخر طلب غير معروفة بعد؛ حدّث القائمة قبل الطلب مجدداً.",
                                    ),
                                    color = Warning,
                                )
                            }
                            // Shares loadingAccount with sign-in, so the button stays disabled
                            // while any account load runs.
                            OutlinedButton(enabled = !loadingAccount.value, onClick = {
                                loadingAccount.value = true
                                scope.launch {
                                    loadAccountOrders(api, session.value, orders, language, statusNotice, purchaseResultUncertain, accountError, loadingAccount)
                                }
                            }) { Text(t("به‌روزرسانی", "Refresh", "تحديث")) }
                        }
                    }
                    // A tap marks the order as selected (gold border) and starts fetchOrderAmount
                    // with the token read at tap time.
                    items(orders.value) { order ->
                        Card(
                            onClick = {
                                orderId.value = order.id
                                scope.launch { fetchOrderAmount(api, session.value, order, confirmedOrderAmount, confirmedOrderId) }
                            },
                            colors = CardDefaults.cardColors(containerColor = CardColor),
                            border = BorderStroke(1.dp, if (orderId.value == order.id) Gold else Color.White.copy(alpha = 0.06f)),
                        ) {
                            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                Text(order.product, color = Color.White, fontWeight = FontWeight.Bold)
                                Text("#${order.id}", color = Grey)
                                Text(localizedOrderStatus(order.status, language.value), color = Gold)
                                val guidance = orderStudentGuidance(order, language.value)
                                if (guidance.isNotBlank()) Text(guidance, color = Muted, fontSize = 13.sp)
                            }
                        }
                    }
                    // Shown once any order has been tapped and stays up while orderId is
                    // non-blank.
                    if (orderId.value.isNotBlank()) {
                        item {
                            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                // The amount is passed only when it belongs to the tapped order:
                                // with orderId "7" and confirmedOrderId "6", PaymentPanel receives
                                // null.
                                PaymentPanel(
                                    orderId.value,
                                    confirmedOrderAmount.value.takeIf { confirmedOrderId.value == orderId.value },
                                    walletBep20.value,
                                    language.value,
                                    LocalContext.current,
                                )
                                OutlinedTextField(
                                    value = txid.value,
                                    onValueChange = { txid.value = it },
                                    label = { Text("TXID") },
                                    singleLine = true,
                                    modifier = Modifier.fillMaxWidth(),
                                )
                                // Uses the same purchasing flag as Place order, so submitting is
                                // blocked while an order or TXID request is running.
                                Button(enabled = !purchasing.value, onClick = {
                                    purchasing.value = true
                                    scope.launch { submitTxid(api, session.value, orderId, txid, orders, language, purchaseMessage, purchasing) }
                                }) { Text(t("ثبت TXID", "Submit TXID", "إرسال TXID")) }
                            }
                        }
                    }
                }
            }
            // Added after every branch, so the footer ends the list on every tab and in the detail
            // view.
            item(content = ComposableSingletonsMainActivity.footerItem)
        }
    }
}
