package app.filter

import app.event.ViewEvent
import app.node.OptionalNode
import app.text.TextNode

/**
 * Predicate over the node of a [ViewEvent].
 * [strictFilter] accepts an [OptionalNode] wrapping a [TextNode];
 * [looseFilter] accepts any [TextNode] or [OptionalNode].
 */
internal class NodeTypePredicate private constructor(
    @Suppress("UNUSED_PARAMETER") arity: Int,
    private val mode: Int,
) : Function1<ViewEvent, Boolean> {

    override fun invoke(event: ViewEvent): Boolean {
        val node = event.source().node()
        // Mode 0 (strictFilter) needs an OptionalNode wrapping a TextNode; any other mode
        // (looseFilter) accepts either type without looking inside the OptionalNode.
        return when (mode) {
            0 -> node is OptionalNode && node.wrapped() is TextNode
            else -> node is TextNode || node is OptionalNode
        }
    }

    companion object {
        val strictFilter = NodeTypePredicate(1, 0)
        val looseFilter = NodeTypePredicate(1, 1)
    }
}
