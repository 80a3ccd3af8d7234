package com.dynatrace.agent.metrics

/**
 * Identity of the session an event belongs to.
 */
data class SessionInformationMetrics(
    val sessionId: String,
    val sessionStartTime: Long,
)
