package com.dynatrace.agent

import com.dynatrace.agent.metrics.SessionInformationMetrics
import org.json.JSONObject

/**
 * Sends one event together with the metrics of its session. [attributes] are extra fields for
 * the event, or null for none.
 */
fun interface EventDispatcher {
    fun dispatch(event: JSONObject, sessionInformationMetrics: SessionInformationMetrics, attributes: JSONObject?)
}
