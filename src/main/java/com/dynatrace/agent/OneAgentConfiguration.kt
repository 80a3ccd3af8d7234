package com.dynatrace.agent

import platform.Platform

/**
 * Agent settings; [platform] tells whether the app is native or cross-platform.
 */
class OneAgentConfiguration(val platform: Platform = Platform.ANDROID)
