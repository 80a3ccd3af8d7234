package app.biometric

/**
 * The private constructor limits the topics to the objects below.
 */
sealed class HelpTopic private
constructor(
	val topicId: String,
) {
	data object FAQ : HelpTopic("faq")

	data object FAQ1 : HelpTopic("faq1")

	data object FAQ2 : HelpTopic("faq2")

	data object FAQ3 : HelpTopic("faq3")

	data object FAQ4 : HelpTopic("faq4")
}
