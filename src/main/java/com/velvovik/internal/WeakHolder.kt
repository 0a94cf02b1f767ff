/*
 * Holds a weak reference that can be replaced or cleared; @JvmField exposes it to Java as a plain
 * field.
 */
package com.velvovik.internal

import java.lang.ref.WeakReference

class WeakHolder<T>(@JvmField var reference: WeakReference<T>?)
