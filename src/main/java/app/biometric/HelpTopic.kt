/*
 * A fixed set of singleton help topics, each carrying its own topicId string.
 */
package app.biometric

sealed class HelpTopic private
constructor(
	val topicId: String,
) {
	data object FaqTopic : HelpTopic("faq")

	data object Faq1Topic : HelpTopic("faq1")

	data object Faq2Topic : HelpTopic("faq2")

	data object Faq3Topic : HelpTopic("faq3")

	data object Faq4Topic : HelpTopic("faq4")
}
