package com.cleversolutions.basement

/**
 * A thread-safe list of listeners. Walking it by [first] and [Node.next] sees a snapshot of the
 * links, so a listener may add or remove entries while it is being notified.
 */
class ListenerList<T> {

    class Node<T> internal constructor(private val item: T) {
        @Volatile
        internal var nextNode: Node<T>? = null

        fun next(): Node<T>? = nextNode

        fun value(): T = item
    }

    @Volatile
    private var head: Node<T>? = null

    @Synchronized
    fun add(item: T) {
        val node = Node(item)
        var last = head ?: run {
            head = node
            return
        }
        while (true) {
            if (last.value() == item) return
            last = last.nextNode ?: break
        }
        last.nextNode = node
    }

    @Synchronized
    fun remove(item: T) {
        var prev: Node<T>? = null
        var node = head
        while (node != null) {
            if (node.value() == item) {
                if (prev == null) head = node.nextNode else prev.nextNode = node.nextNode
                return
            }
            prev = node
            node = node.nextNode
        }
    }

    @Synchronized
    fun clear() {
        head = null
    }

    fun first(): Node<T>? = head

    inline fun forEach(action: (T) -> Unit) {
        var node = first()
        while (node != null) {
            action(node.value())
            node = node.next()
        }
    }
}
