/*
 * Robolectric tests that fix the behaviour of library pieces through their public calls. The
 * protobuf test serializes an Envelope and reads the raw wire bytes back by tag number. The agent
 * tests build sessions and actions and check labels, registry membership, beacon events and how
 * often callbacks fire. The startup test drives a dispatcher on virtual time, and the provider
 * tests check which calls share an instance. Two tests use the ActionRegistry singleton.
 */
package app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.agent.ActionFactory
import app.agent.ActionRegistry
import app.agent.ActionSource
import app.agent.AgentSessionFactory
import app.agent.AgentSessionWrapper
import app.agent.CallbackAction
import app.agent.DefaultSessionFactory
import app.agent.LoadingLabelResolver
import app.agent.ManualAction
import app.agent.ManualActionCallback
import app.agent.ResponseData
import app.factory.Clock
import app.factory.Component
import app.factory.ComponentFactory
import app.factory.ModuleFactory
import app.inject.ScopedProvider
import app.model.Batch
import app.model.Checkpoint
import app.model.Duration
import app.model.Envelope
import app.model.Item
import app.model.Timestamp
import app.session.SessionConfig
import com.dynatrace.agent.OneAgentConfiguration
import com.dynatrace.agent.OneAgentStartupEventDispatcher
import com.dynatrace.agent.metrics.SessionInformationMetrics
import com.google.protobuf.ByteString
import com.google.protobuf.CodedInputStream
import com.google.protobuf.UnknownFieldSet
import javax.inject.Provider
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import platform.Platform

/** The library fragments' public calls: protobuf model, agent actions, startup events, providers, session. */
@RunWith(RobolectricTestRunner::class)
class LibraryFragmentsTest {

    /**
     * Parses bytes as an UnknownFieldSet, so fields are read by tag number and wire type without
     * the generated message classes.
     */
    private fun message(bytes: ByteString): UnknownFieldSet =
        UnknownFieldSet.newBuilder().mergeFrom(CodedInputStream.newInstance(bytes.toByteArray())).build()

    /**
     * Parses each length-delimited value under tag as a sub-message. Repeated fields give one
     * entry each, in encoding order.
     */
    private fun UnknownFieldSet.nested(tag: Int) = getField(tag).lengthDelimitedList.map(::message)

    @Test
    fun envelopeEncodesToProtobufWireBytesUnderItsTags() {
        // The assertions below map Duration to tag 1, each Batch to repeated tag 2, Checkpoint to
        // tag 3 and description to tag 4.
        val envelope = Envelope.newBuilder()
            .setDuration(Duration.newBuilder().setSeconds(90).build())
            .addBatch(Batch.newBuilder().setName("cart").setItems(listOf(
                Item.newBuilder().setName("pen").setCount(3).build(), Item.newBuilder().setName("ink").build())).build())
            .addBatch(Batch.newBuilder().build())
            .setCheckpoint(Checkpoint.newBuilder().setTimestamp(
                Timestamp.newBuilder().setSeconds(1_700_000_000).setNanos(-1).build()).build())
            .setDescription("naïve").build()
        val decoded = message(ByteString.copyFrom(envelope.toByteArray()))

        val duration = decoded.nested(1).single()
        assertEquals(listOf(90L), duration.getField(1).varintList)
        // An unset field is left off the wire, so a Duration with only seconds has no field 2.
        assertFalse(duration.hasField(2))
        // The second batch has no fields set, yet it is still written as a zero-length entry,
        // which parses to an empty set at the empty-set check below.
        val (cart, empty) = decoded.nested(2)
        assertEquals("cart", cart.getField(1).lengthDelimitedList.single().toStringUtf8())
        val (pen, ink) = cart.nested(2)
        // count 3 is written as a varint in field 2. ink keeps the default count 0, so it has no
        // field 2.
        assertEquals(listOf("pen", "3", "ink"), listOf(pen.getField(1).lengthDelimitedList.single().toStringUtf8(),
            pen.getField(2).varintList.single().toString(), ink.getField(1).lengthDelimitedList.single().toStringUtf8()))
        assertFalse(ink.hasField(2))
        assertTrue(empty.asMap().isEmpty())
        val timestamp = decoded.nested(3).single().nested(1).single()
        // nanos -1 reads back as -1L because a negative int32 is sign-extended to a 64-bit varint
        // on the wire.
        assertEquals(listOf(1_700_000_000L, -1L), listOf(timestamp.getField(1).varintList.single(), timestamp.getField(2).varintList.single()))
        // "naïve" checks that text is encoded as UTF-8, where ï takes two bytes.
        assertEquals("naïve", decoded.getField(4).lengthDelimitedList.single().toStringUtf8())

        // With every field at its default, an Envelope encodes to zero bytes.
        assertEquals(0, Envelope.newBuilder().build().toByteArray().size)
    }

    @Test
    fun agentSessionsOpenLoadingActionsAndReportACallbackActionOnce() {
        val factory = AgentSessionFactory(LoadingLabelResolver())
        // The label uses the text after the last dot: "com.obmeza.scenes.Home" becomes "Loading
        // Home", and a plain "Upload" becomes "Loading Upload". DefaultSessionFactory keeps the
        // name as given.
        val session = factory.createSession("com.obmeza.scenes.Home", null)
        assertEquals("Loading Home", session.agentSession.name)
        assertTrue(session.isRunning)
        assertEquals("Loading Upload", ActionFactory(LoadingLabelResolver()).createSession("Upload", null).agentSession.name)
        assertEquals("Checkout", (DefaultSessionFactory().createSession("Checkout", null) as AgentSessionWrapper).agentSession.name)

        val action = CallbackAction("fetch", session)
        val source = ActionSource<ResponseData> { action }
        val reported = mutableListOf<Any>()
        // runAction adds the action to the registry and hands the callback the source, not the
        // action.
        factory.runAction(source, session) { reported += it }
        assertTrue(action in ActionRegistry.getInstance().actions)
        session.end()
        action.end()
        // Both the session and the action have ended, and the callback ran exactly once.
        assertEquals(listOf<Any>(source), reported)
        assertFalse(action in ActionRegistry.getInstance().actions)
        // Ending the session leaves one beacon event for the loading action, with status=0.
        assertTrue(session.beacon.events.single().startsWith("ACTION_LOADING Loading Home status=0"))
    }

    @Test
    fun manualActionsReportFinishedOrCancelledOnce() {
        val factory = ActionFactory(LoadingLabelResolver())
        val session = factory.createSession("Pay", null)
        val events = mutableListOf<String>()
        val callback = object : ManualActionCallback {
            override fun onFinished() { events += "finished" }
            override fun onCancelled() { events += "cancelled" }
        }
        // also passes each action to finish and keeps the reference for the checks below.
        val finished = ManualAction("confirm", session, callback).also(factory::finish)
        val cancelled = ManualAction("abort", session, callback).also(factory::finish)
        assertTrue(ActionRegistry.getInstance().complete(finished))
        // A second complete returns false, so a finished action is reported only once.
        assertFalse(ActionRegistry.getInstance().complete(finished))
        cancelled.cancelAndReport()
        // The repeated cancel adds nothing, and session.end() reports neither action again.
        cancelled.cancelAndReport()
        session.end()
        assertEquals(listOf("finished", "cancelled"), events)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun startupEventsGoOutAtOnceExceptTheFirstOnCrossPlatform() {
        // TestScope runs on virtual time: runCurrent runs only tasks due now, and advanceTimeBy
        // moves the clock without waiting.
        val scope = TestScope()
        val sent = mutableListOf<JSONObject>()
        val metrics = SessionInformationMetrics("session-1", 1_000L)
        fun dispatcher(platform: Platform) =
            OneAgentStartupEventDispatcher(500, OneAgentConfiguration(platform), scope) { event, _, _ -> sent += event }

        val event = JSONObject().put("name", "appStart")
        dispatcher(Platform.ANDROID).dispatchNativeEvent(event, 1_234L, 56L, metrics)
        scope.runCurrent()
        assertEquals(listOf(1_234L, 56L), listOf(sent.single().getLong("start_time"), sent.single().getLong("duration")))
        // start_time and duration appear only on the sent object, so the dispatcher writes them to
        // a copy and leaves the caller's event unchanged.
        assertFalse(event.has("start_time"))

        sent.clear()
        val flutter = dispatcher(Platform.FLUTTER)
        flutter.dispatchNativeEvent(JSONObject().put("n", 1), 1L, 1L, metrics)
        flutter.dispatchNativeEvent(JSONObject().put("n", 2), 2L, 1L, metrics)
        scope.runCurrent()
        // On Flutter the first event is held back while the second goes out at once.
        assertEquals(listOf(2), sent.map { it.getInt("n") })
        scope.advanceTimeBy(500)
        scope.runCurrent()
        // After the 500 ms given to the dispatcher, the held event follows, so the order sent is 2
        // then 1.
        assertEquals(listOf(2, 1), sent.map { it.getInt("n") })
    }

    @Test
    fun scopedProviderSharesOneInstanceWhileFactoriesBuildNewOnes() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The component's clocks come from the second and third providers, which return 1 and 2.
        val components = ComponentFactory.create({ context }, { Clock { 1L } }, { Clock { 2L } })
        // The bare factory builds a new Component on each get.
        assertNotSame(components.get(), components.get())
        val shared = ScopedProvider.of<ComponentFactory, Component>(components)
        assertSame(shared.get(), shared.get())
        // Wrapping a provider that is already scoped returns that same wrapper, not a second
        // cache.
        assertSame(shared, ScopedProvider.of<Provider<Component>, Component>(shared))

        val modules = ModuleFactory.create({ context }, shared)
        // Each get builds a new module, but both receive the one component cached by shared.
        val (first, second) = modules.get() to modules.get()
        assertNotSame(first, second)
        assertSame(first.component, second.component)
        assertEquals(listOf(1L, 2L), listOf(first.component.first.time, first.component.second.time))
    }

    @Test
    fun scopedProviderRefusesARecursiveDifferentResult() {
        var calls = 0
        lateinit var scoped: Provider<Any>
        // The first call runs scoped.get() again from inside itself. The inner call returns one
        // Any and the outer call a different one, so the scoped provider throws instead of caching
        // either.
        scoped = ScopedProvider.of<Provider<Any>, Any>(Provider { if (calls++ == 0) scoped.get(); Any() })
        assertThrows(IllegalStateException::class.java) { scoped.get() }
    }

    @Test
    fun sessionTimeoutIsTenMinutes() {
        // getTimeout hands back a kotlin.time.Duration in its unboxed long form, so Duration's
        // box-impl is called by reflection to wrap it before comparing with 10.minutes.
        val box = kotlin.time.Duration::class.java.getMethod("box-impl", Long::class.javaPrimitiveType)
        assertEquals(10.minutes, box.invoke(null, SessionConfig.getTimeout()))
    }
}
