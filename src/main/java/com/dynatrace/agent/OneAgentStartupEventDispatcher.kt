package com.dynatrace.agent

import json.JsonUtils
import com.dynatrace.agent.metrics.SessionInformationMetrics
import logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import platform.Platform
import org.json.JSONObject

internal class OneAgentStartupEventDispatcher(
    private val dispatchDelay: Long,
    oneAgentConfiguration: OneAgentConfiguration,
    private val scope: CoroutineScope,
    private val dispatcher: EventDispatcher,
) {
    private val isCrossPlatform: Boolean
    private var completedEvent: JSONObject? = null
    private var dispatchJob: Job? = null
    private var dispatched = false
    private var sessionInformationMetrics: SessionInformationMetrics? = null

    init {
        isCrossPlatform = oneAgentConfiguration.platform == Platform.REACT_NATIVE || oneAgentConfiguration.platform == Platform.FLUTTER
    }

    fun dispatchNativeEvent(
        jsonObject: JSONObject,
        timestamp: Long,
        duration: Long,
        sessionInformationMetrics: SessionInformationMetrics,
    ) {
        val processedEvent: JSONObject = JsonUtils.copy(jsonObject)
        processedEvent.put("start_time", timestamp)
        processedEvent.put("duration", duration)
        // The flag check and the writes to the pending state share this lock with the delayed
        // block below, so two events arriving together cannot both take the held-back path.
        synchronized(this) {
            // Only the first event on REACT_NATIVE or FLUTTER is held back. Every later event, and
            // every event on other platforms, is dispatched at once. With a dispatchDelay of 1000,
            // a second event arriving 200 ms after the first is sent before it.
            val shouldDispatch = isCrossPlatform && !dispatched
            if (!shouldDispatch) {
                scope.launch {
                    dispatcher.dispatch(processedEvent, sessionInformationMetrics, null)
                }
                return@synchronized
            }
            // On React Native and Flutter the first native startup event is held back
            // and only dispatched once the delay has passed.
            dispatched = true
            this.sessionInformationMetrics = sessionInformationMetrics
            completedEvent = processedEvent
            dispatchJob = scope.launch {
                try {
                    delay(dispatchDelay)
                    synchronized(this@OneAgentStartupEventDispatcher) {
                        // If completedEvent is null, nothing is sent, but the state is still
                        // cleared. isActive skips sending when this job has been cancelled.
                        completedEvent?.let { event ->
                            if (isActive) {
                                scope.launch {
                                    // This uses the captured parameter rather than the
                                    // sessionInformationMetrics field.
                                    dispatcher.dispatch(event, sessionInformationMetrics, null)
                                }
                            } else Unit
                        }
                        clearState()
                    }
                } catch (e: Exception) {
                    // A cancellation during delay throws here and is logged. clearState is then
                    // skipped, so the pending event stays in place.
                    Logger.error(
                        "dtxDispatchingEvents",
                        "Native startupEvent is stopped to be processed",
                        e,
                    )
                }
            }
        }
    }

    private fun clearState() {
        completedEvent = null
        dispatchJob = null
        sessionInformationMetrics = null
    }

}
