// Stands in for the on-device event model, whose weights can't be had: scores labels by keywords.
package ml

object EventModel {
    private val keywords = mapOf("purchase" to listOf("buy", "pay", "checkout"), "add_to_cart" to listOf("cart"), "search" to listOf("search", "find"))

    /** The label with most keyword hits in the text features, or "other" for none. */
    fun run(text: String): String {
        val best = keywords.maxBy { e -> e.value.count { it in text } }
        return if (best.value.none { it in text }) "other" else best.key
    }
}
