/*
 * Maps a KClass to its Java object type. Primitive classes become their wrapper classes, with void
 * becoming Void. Every other class is returned unchanged, and toKClass converts back to a KClass.
 */
package app.reflect

import kotlin.reflect.KClass

/**
 * For example, Int::class.java is the primitive "int", so this returns java.lang.Integer.
 */
fun <T: Any> KClass<T>.toJavaObjectType(): Class<T> = this.java.run { if (isPrimitive) when (name) {
    "boolean" -> Boolean::class.javaObjectType
    "byte" -> Byte::class.javaObjectType
    "char" -> Char::class.javaObjectType
    "short" -> Short::class.javaObjectType
    "int" -> Int::class.javaObjectType
    "float" -> Float::class.javaObjectType
    "long" -> Long::class.javaObjectType
    "double" -> Double::class.javaObjectType
    "void" -> Void::class.java
    else -> this
} else this } as Class<T>

fun <T: Any> Class<T>.toKClass(): KClass<T> = this.kotlin
