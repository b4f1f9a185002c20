/*
 * Backs a delegated property with one volatile field, so every thread reads the latest write. The
 * owner and the property are ignored.
 */
package com.cleversolutions.internal

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Holds one value for a delegated property.
 */
class ValueHolder<T>(@Volatile var value: T) : ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
    }
}
