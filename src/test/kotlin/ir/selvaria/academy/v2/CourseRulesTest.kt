/*
 * Checks the pure course-copy functions on hand-built server JSON: how courseFromServer merges
 * server fields with built-in Persian copy, how localizedCourse picks translations, and how level,
 * description and tag follow the language.
 */
package ir.selvaria.academy.v2

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class CourseRulesTest {
    private fun product(vararg fields: Pair<String, Any>) = JSONObject().apply { fields.forEach { (key, value) -> put(key, value) } }

    @Test
    fun serverFieldsOverrideTheBuiltInPersianCopy() {
        // The title comes back trimmed and the blank level falls back to built-in copy. The
        // delivery still starts with the built-in Persian text although the server sent one. With
        // no bullets field, the four built-in bullets are kept.
        val info = courseFromServer(product("title" to " Liquidity Mastery ", "intro" to "متن سرور", "level" to " ", "delivery" to "server text"))
        assertEquals("Liquidity Mastery", info.title)
        assertEquals("متن سرور", info.intro)
        assertEquals("پیشرفته", info.level)
        assertEquals("SELVARIA / COURSE 01", info.code)
        assertTrue(info.delivery.startsWith("پس از تأیید پرداخت"))
        assertEquals(4, info.bullets.size)
    }

    @Test
    fun serverBulletsDropBlanksAndStopAtEighteen() {
        // There are 25 entries and entry 2 is blank. Blanks are dropped and the rest trimmed
        // before the cut, so b1 and b3 through b19 remain, 18 in all.
        val many = JSONArray((1..25).map { if (it == 2) "  " else " b$it " })
        assertEquals((1..19).filter { it != 2 }.map { "b$it" }, courseFromServer(product("title" to "X", "bullets" to many)).bullets)
        // An empty server array gives no bullets rather than the built-in ones for this known
        // title.
        assertEquals(emptyList<String>(), courseFromServer(product("title" to "Liquidity Mastery", "bullets" to JSONArray())).bullets)
    }

    @Test
    fun liveServicesNeverPromiseALicense() {
        val delivery = courseFromServer(product("title" to "Private Trading Session")).delivery
        assertTrue(delivery.contains("لایسنس SpotPlayer ندارد"))
        assertTrue(courseFromServer(product("slug" to "mentorship")).delivery.startsWith("جلسات خصوصی"))
    }

    @Test
    fun localizedCourseUsesTranslationsThenTheBuiltInCopy() {
        val known = courseFromServer(product("title" to "Macro Economics", "translations" to JSONObject().put("en", JSONObject().put("intro", "From the server").put("level", " "))))
        // Persian is the base language, so the same instance comes back unchanged.
        assertSame(known, localizedCourse(known, "FA"))
        val english = localizedCourse(known, "EN")
        assertEquals("From the server", english.intro)
        // The blank level in the English translation falls back to built-in English copy.
        assertEquals("Open to general audience", english.level)
        assertEquals("SELVARIA / COURSE 02", english.code)
        assertEquals("التسليم عبر ترخيص SpotPlayer", localizedCourse(known, "AR").bullets.last())
        // A title with no built-in copy keeps its Persian fields where no translation exists. Its
        // Arabic bullets are read from the i18n key, with blanks dropped.
        val unknown = courseFromServer(product("title" to "Workshop", "intro" to "فقط فارسی", "bullets" to JSONArray(listOf("یک")),
            "i18n" to JSONObject().put("ar", JSONObject().put("bullets", JSONArray(listOf(" ", "واحد"))))))
        assertEquals("فقط فارسی", localizedCourse(unknown, "EN").intro)
        assertEquals(listOf("یک"), localizedCourse(unknown, "EN").bullets)
        assertEquals(listOf("واحد"), localizedCourse(unknown, "AR").bullets)
    }

    @Test
    fun cardCopyFollowsTheLanguage() {
        // Extra spaces and case are normalised before the lookup; an unknown level such as
        // Beginner passes through unchanged.
        assertEquals("Ultra-advanced", localizedLevel(" Ultra   Advanced ", "EN"))
        assertEquals("مناسب عموم", localizedLevel("Suitable for all", "FA"))
        assertEquals("متقدم", localizedLevel("پيشرفته", "AR"))
        assertEquals("Beginner", localizedLevel("Beginner", "FA"))
        assertEquals("server", localizedDescription("Macro Economics", "server", "FA"))
        assertEquals("Private trading sessions: two sessions of two hours each.", localizedDescription("Private Trading Session", "server", "en"))
        assertEquals("server", localizedDescription("Workshop", "server", "AR"))
        assertEquals("إرشاد فردي", courseTag("MENTORSHIP", "AR"))
        assertEquals("BRIGHTPATH ACADEMY", courseTag("Workshop", "EN"))
    }
}
