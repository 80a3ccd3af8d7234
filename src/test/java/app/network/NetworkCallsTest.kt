/*
 * Runs the app's authentication API calls against app.server and checks how each call ends. Each
 * test gets a service from ApiClient.createPlainService and enqueues PgxCall objects. Outcome
 * records which PgxCallback method fired, how many times and on which thread. The ok and refused
 * helpers turn that record into a body or into an asserted HTTP status and error code. The
 * server's outbox holds mailed codes and links, its clock can be moved forward to age tokens,
 * sessions and codes, and its document store keeps uploads. Calls within a test depend on their
 * order, because later calls use the cookies, codes or tokens that earlier ones produced.
 */
package app.network

import android.os.Looper
import app.api.AuthService
import app.prefs.TokenCipher
import com.obmeza.network.models.ApiError
import com.obmeza.network.models.shared.ApiResponse
import com.obmeza.scenes.authenticate.models.ConfirmPasswordCode
import com.obmeza.scenes.authenticate.models.DupeCheck
import com.obmeza.scenes.authenticate.models.DupeCheckWithDOB
import com.obmeza.scenes.authenticate.models.ForgotPasswordV6
import com.obmeza.scenes.authenticate.models.LoginRequest
import com.obmeza.scenes.authenticate.models.LoginWithTokenRequest
import com.obmeza.scenes.authenticate.models.MultipleAccountCheck
import com.obmeza.scenes.authenticate.models.PersonalInfoApiResponse
import com.obmeza.scenes.authenticate.models.ResetPasswordRequest
import com.obmeza.scenes.authenticate.models.V6Login
import com.obmeza.testing.AppRule
import java.io.File
import java.net.ConnectException
import java.net.ServerSocket
import java.time.Duration
import java.time.Instant
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import retrofit2.Response
import util.FileHasher

/** The app's AuthService calls through PgxCall / PgxCallback against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class NetworkCallsTest {
    /**
     * The rule provides the server that the tests read: its url, outbox, clock and stored
     * documents. It also provides AppRule.await, which the helpers use to wait.
     */
    @get:Rule val app = AppRule()

    /**
     * This is a getter, so every use calls createPlainService again instead of reusing one
     * service. The failure test sets obmeza.api.url just before it reads api again.
     */
    private val api get() = ApiClient.createPlainService(AuthService::class.java)

    /** How a call ended; every callback must arrive once, on the main thread. */
    private class Outcome<T> : PgxCallback<T> {
        // Only the callback that fired sets its field. The other fields keep null or 0, and ok and
        // refused rely on those defaults.
        var body: T? = null
        var error: ApiError? = null
        var status = 0
        var failure: Throwable? = null
        // Counts every callback. outcome waits until this is positive and then requires it to be
        // exactly 1.
        var calls = 0

        // All three callbacks call this first. It counts the delivery and checks that it arrived
        // on the main looper's thread.
        private fun told() {
            calls++
            assertTrue(Looper.myLooper() == Looper.getMainLooper())
        }

        override fun onSuccess(body: T) { told(); this.body = body }
        // Keeps the HTTP code of the raw response next to the parsed ApiError, so refused can
        // check both.
        override fun onError(response: Response<*>, error: ApiError) { told(); status = response.code(); this.error = error }
        override fun onFailure(throwable: Throwable) { told(); failure = throwable }
    }

    /**
     * Enqueues the call and waits with AppRule.await until any callback has arrived, then checks
     * that there was only one.
     */
    private fun <T> PgxCall<T>.outcome() = Outcome<T>().also { o ->
        enqueue(o)
        AppRule.await { o.calls > 0 }
        assertEquals(1, o.calls)
    }

    private fun <T> PgxCall<T>.ok(): T = outcome().let {
        // The elvis chain is null only when there is neither an ApiError nor a transport failure.
        // Otherwise the error message or the failure's text becomes the value the assertion shows.
        assertNull(it.error?.message ?: it.failure?.toString())
        it.body!!
    }

    /**
     * Expects onError with this status and error code. A success or a transport failure leaves
     * status at 0, so it fails the first assertion.
     */
    private fun <T> PgxCall<T>.refused(status: Int, code: String) = outcome().also {
        assertEquals(status, it.status)
        assertEquals(code, it.error?.code)
    }

    /**
     * Keeps the text after the first "token=" in the newest outbox link, so a link ending in
     * "?token=abc" gives "abc". substringAfter returns the whole link if the marker is missing.
     */
    private fun lastLinkToken() = app.server.outbox().last().link.substringAfter("token=")

    @Test
    fun v5SignInGivesATokenOnlyThisDeviceReadsAndTheXsrfCookie() {
        val answer = api.login(LoginRequest("demoaccount", "PASSWORD_PLACEHOLDER")).ok()
        // The token is passed through TokenCipher.transform before it is reused. assertNotEquals
        // shows that transform changes it.
        val token = TokenCipher.transform(answer.data.token)
        assertNotEquals(answer.data.token, token)
        // The transformed expiry must be an ISO instant more than 29 days ahead. The 31-day clock
        // move below then expires it, so the lifetime lies between 29 and 31 days.
        assertTrue(Instant.parse(TokenCipher.transform(answer.data.tokenExpiry)).isAfter(Instant.now().plus(Duration.ofDays(29))))
        // ResponseAware: the raw response is handed over; its last Set-Cookie carries the XSRF token
        assertTrue(answer.response.headers()["Set-Cookie"]!!.startsWith("XSRF-TOKEN="))

        // Token sign-in through both the v5 and the v6 endpoint returns the username as data.
        assertEquals("demoaccount", api.loginWithToken(LoginWithTokenRequest(token)).ok().data)
        assertEquals("demoaccount", api.loginWithTokenV6(LoginWithTokenRequest(token)).ok().data)
        // A password that differs only in case, and an unknown user two calls later, both get 401
        // RS-230 with the same reply.
        val wrong = api.login(LoginRequest("demoaccount", "password_placeholder")).refused(401, "RS-230")
        assertEquals("Login and password don't match.", wrong.error!!.message)
        api.login(LoginRequest("nobody", "PASSWORD_PLACEHOLDER")).refused(401, "RS-230")
        // A token that was never issued gets RS-235, which differs from RS-108 for an expired one.
        api.loginWithToken(LoginWithTokenRequest("made-up")).refused(401, "RS-235")
        app.server.advanceClock(Duration.ofDays(31))
        api.loginWithToken(LoginWithTokenRequest(token)).refused(401, "RS-108")
    }

    @Test
    fun v6SignInTellsWhereTheMfaCodeGoes() {
        // This account needs MFA and is enrolled. The reply names an SMS destination masked down
        // to its last four digits.
        val jane = api.loginV6(V6Login.Request("jane.doe", "Spring#2024")).ok()
        assertTrue(jane.isMfaRequired && jane.isMfaEnrolled)
        assertEquals("***-***-4821", jane.destination)
        assertEquals("SMS", jane.destinationType)
        val demo = api.loginV6(V6Login.Request("demoaccount", "PASSWORD_PLACEHOLDER")).ok()
        // An account that is not enrolled gets no destination.
        assertFalse(demo.isMfaEnrolled)
        assertNull(demo.destination)
        api.loginV6(V6Login.Request("jane.doe", "spring#2024")).refused(401, "RS-230")
    }

    @Test
    fun personalInfoNeedsTheSessionCookieOfASignIn() {
        // There has been no sign-in yet, so the property's call is refused with RS-108.
        api.personalInfo.refused(401, "RS-108")
        // Only this v6 sign-in runs before the next call, so the session it sets up is what lets
        // personalInfo succeed.
        api.loginV6(V6Login.Request("sam.legacy", "Legacy!Pass1")).ok()
        val info = api.personalInfo.ok().data
        assertEquals(listOf("100003", "UC-100003", "Sam", "Legacy"),
            listOf(info.clientId, info.ucid, info.personalInfo.firstName, info.personalInfo.lastName))
        // After 31 minutes of server time, the same session is refused again.
        app.server.advanceClock(Duration.ofMinutes(31))
        api.personalInfo.refused(401, "RS-108")
    }

    @Test
    fun mailedResetCodeWorksOnceBeforeItExpires() {
        // A reset asked for by email is delivered by EMAIL to a masked address. The real code is
        // then read back from the outbox.
        val sent = api.forgotPasswordV6(ForgotPasswordV6.Request("jane.doe@mail.example")).ok().data.data
        assertEquals(listOf("EMAIL", "j*******@mail.example"), listOf(sent.deliveryMedium, sent.destination))
        val code = app.server.outbox().last().code
        // Picks a six-digit code that surely differs from the real one: 000001 if the real code is
        // 000000, otherwise 000000.
        val wrong = if (code == "000000") "000001" else "000000"
        api.confirmPasswordCode(ConfirmPasswordCode.Request("New#Pass24", wrong, "jane.doe")).refused(400, "RS-235")
        assertTrue(api.confirmPasswordCode(ConfirmPasswordCode.Request("New#Pass24", code, "jane.doe")).ok().status)
        // A code that has already been accepted is refused like a wrong one, with RS-235.
        api.confirmPasswordCode(ConfirmPasswordCode.Request("Other#Pass1", code, "jane.doe")).refused(400, "RS-235")
        api.loginV6(V6Login.Request("jane.doe", "New#Pass24")).ok()

        // Asking by username also works. The code from this request gets RS-234 after 16 minutes,
        // which is distinct from RS-235 for a wrong or used code.
        api.forgotPasswordV6(ForgotPasswordV6.Request("jane.doe")).ok()
        app.server.advanceClock(Duration.ofMinutes(16))
        api.confirmPasswordCode(ConfirmPasswordCode.Request("Late#Pass1", app.server.outbox().last().code, "jane.doe"))
            .refused(400, "RS-234")
        // An email with no account gets 404 RS-155.
        api.forgotPasswordV6(ForgotPasswordV6.Request("nobody@mail.example")).refused(404, "RS-155")
    }

    @Test
    fun resetLinkTokenWorksOnceBeforeItExpires() {
        // For this account the reset medium is LEGACY. The token is then taken from the newest
        // outbox link, after the date-of-birth check as well.
        assertEquals("LEGACY", api.forgotPasswordV6(ForgotPasswordV6.Request("sam.legacy@mail.example")).ok().data.data.deliveryMedium)
        api.dupeCheckWithDob(DupeCheckWithDOB.Request("11/02/1975", "0456")).ok()
        val token = lastLinkToken()
        // Another reset request by username still succeeds. Its body carries an exception with
        // code RS-680 instead of an error response.
        assertEquals("RS-680", api.forgotPasswordV6(ForgotPasswordV6.Request("sam.legacy")).ok().exception.errorCode)
        assertTrue(api.requestPasswordReset(token).ok().status)
        assertEquals("sam.legacy@mail.example", api.getEmailForToken(token).ok().data)
        // The token drives the reset request, the email lookup and the password change. Using it a
        // second time is refused with RS-235.
        api.resetPassword(ResetPasswordRequest("Fresh#Pass7", token)).ok()
        api.resetPassword(ResetPasswordRequest("Again#Pass7", token)).refused(400, "RS-235")
        api.loginV6(V6Login.Request("sam.legacy", "Fresh#Pass7")).ok()

        // dupeCheck also leaves a link in the outbox. After 61 minutes its token gets RS-234.
        api.dupeCheck(DupeCheck.Request("sam.legacy@mail.example")).ok()
        app.server.advanceClock(Duration.ofMinutes(61))
        api.requestPasswordReset(lastLinkToken()).refused(400, "RS-234")
        // The right date with the wrong four digits finds no account: 404 RS-155.
        api.dupeCheckWithDob(DupeCheckWithDOB.Request("11/02/1975", "0000")).refused(404, "RS-155")
    }

    @Test
    fun accountChecksCountTheAccountsOfAnEmail() {
        // unique is false for the shared address and true for the single-account one. An unknown
        // address gets 404.
        assertFalse(api.multipleAccountCheck(MultipleAccountCheck.Request("shared.family@mail.example")).ok().data.unique)
        assertTrue(api.multipleAccountCheck(MultipleAccountCheck.Request("jane.doe@mail.example")).ok().data.unique)
        api.multipleAccountCheck(MultipleAccountCheck.Request("nobody@mail.example")).refused(404, "RS-155")
        // dupeCheck refuses the shared address with 409 and a malformed one with 400, both with
        // RS-155.
        api.dupeCheck(DupeCheck.Request("shared.family@mail.example")).refused(409, "RS-155")
        api.dupeCheck(DupeCheck.Request("not an email")).refused(400, "RS-155")
        // None of these checks leaves anything in the outbox.
        assertTrue(app.server.outbox().isEmpty())
    }

    @Test
    fun uploadSendsTheFileWithProgressAndTheDebugServiceLogsTheExchange() {
        // 5000 bytes whose values run through the byte range and repeat, because toByte wraps.
        val file = File.createTempFile("statement", ".pdf").apply { writeBytes(ByteArray(5000) { it.toByte() }) }
        val progress = mutableListOf<Long>()
        val part = MultipartBody.Part.createFormData("file", "statement.pdf",
            FileRequestBody(file, "application/pdf".toMediaType()) { progress += it })
        // Before sign-in the upload is refused with RS-108. Progress from that attempt is cleared
        // after the sign-in.
        api.uploadDocument(part, FileHasher.hash(file)).refused(401, "RS-108")
        api.loginV6(V6Login.Request("demoaccount", "PASSWORD_PLACEHOLDER")).ok()
        progress.clear()

        api.uploadDocument(part, FileHasher.hash(file)).ok()
        // The listener gets running totals. The expected list shows steps of 2048 bytes, ending at
        // the file's 5000.
        assertEquals(listOf(2048L, 4096L, 5000L), progress)
        // single() also shows that the refused attempt stored nothing.
        val stored = app.server.documents().single()
        assertArrayEquals(file.readBytes(), stored.bytes)
        assertEquals(listOf("demoaccount", "statement.pdf", "application/pdf"), listOf(stored.owner, stored.fileName, stored.mimeType))

        // The debug service logs the exchange without the bodies, so each byte is written (and reported) once.
        ShadowLog.clear()
        progress.clear()
        // A checksum of 64 zeros is rejected with 422 RS-101, and the rejected upload is not
        // stored.
        ApiClient.createDebugService(AuthService::class.java).uploadDocument(part, "0".repeat(64)).refused(422, "RS-101")
        assertEquals(listOf(2048L, 4096L, 5000L), progress)
        assertEquals(1, app.server.documents().size)
        val log = ShadowLog.getLogsForTag("ApiClient").joinToString("\n") { it.msg }
        assertTrue(log, log.contains("--> POST ${app.server.url()}api/v1/documents"))
        assertTrue(log, log.contains("X-Checksum: ${"0".repeat(64)}"))
        // The log holds the status line but not the error body that carries RS-101.
        assertTrue(log, log.contains("<-- 422") && !log.contains("RS-101"))
    }

    @Test
    fun cancelledCallReportsNothingAndTransportFailureEndsInOnFailure() {
        // Enqueues and cancels at once, without using outcome, because outcome would wait for a
        // callback that must not come.
        val cancelled = api.personalInfo.run { Outcome<ApiResponse<PersonalInfoApiResponse>>().also { enqueue(it); cancel() } }
        Thread.sleep(500)
        // Waits half a second and then drains the main looper, so any callback already posted runs
        // before the count is checked.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, cancelled.calls)

        // Binds an ephemeral port and closes it at once. This leaves a port with most likely no
        // listener, so the connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("obmeza.api.url", "http://localhost:$closedPort/")
        try {
            assertTrue(api.personalInfo.outcome().failure is ConnectException)
        } finally {
            // Restored in finally, so later calls reach app.server again even if the assertion
            // fails.
            System.setProperty("obmeza.api.url", app.server.url())
        }
    }
}
