/*
 * Gathers static helpers for JSON encoding and coroutines. j picks the structure write mode for a
 * descriptor and calls e to resolve a map's key descriptor before judging it. e follows contextual
 * and inline descriptors down to a concrete one, and g folds a descriptor's name, type parameters
 * and element shapes into one hash. h and f create and intercept coroutines, and i tests a string
 * for null or empty.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")

package com.android.billingclient.api

import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.capturedKClass
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.internal.WriteMode
import kotlinx.serialization.modules.SerializersModule
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

/**
 * Holder of R8-merged static helpers (kotlinx.serialization write modes, coroutine helpers). The
 * delete-dialog role that was merged in here is com.fenlerel.files.BinTaskController.
 */
open class i0_2 {
    companion object {
        /**
         * Map<String, Int> has a primitive key and gets MAP. A map with a class key gets LIST when
         * allowStructuredMapKeys is set and throws otherwise. Every kind not matched above,
         * primitives included, gets OBJ.
         */
        @JvmStatic
        fun j(json: Json, desc: SerialDescriptor): WriteMode {
            var mode: WriteMode = WriteMode.LIST
            val kind = desc.kind
            when {
                kind is PolymorphicKind -> {
                    mode = WriteMode.POLY_OBJ
                }
                kind == StructureKind.LIST -> {
                    // stays LIST
                }
                kind == StructureKind.MAP -> {
                    // Element 0 of a map descriptor is its key, and it is resolved first so that
                    // contextual and inline keys are judged by the descriptor they stand for.
                    val keyDescriptor = e(desc.getElementDescriptor(0), json.serializersModule)
                    val keyKind = keyDescriptor.kind
                    if (keyKind is PrimitiveKind || keyKind == SerialKind.ENUM) {
                        mode = WriteMode.MAP
                    } else if (!json.configuration.allowStructuredMapKeys) {
                        throw p_2.d(keyDescriptor)
                    }
                }
                else -> {
                    mode = WriteMode.OBJ
                }
            }
            return mode
        }

        /**
         * Resolves contextual descriptors through the module and unwraps inline descriptors.
         */
        @JvmStatic
        fun e(desc: SerialDescriptor, module: SerializersModule): SerialDescriptor {
            if (desc.kind == SerialKind.CONTEXTUAL) {
                val kClass = desc.capturedKClass
                val contextual: SerialDescriptor? = kClass?.let { module.getContextual(it) }?.descriptor
                if (contextual != null) {
                    // The resolved descriptor can itself be contextual or inline, so it is
                    // resolved again; an unregistered class falls back to the contextual
                    // descriptor unchanged.
                    return e(contextual, module)
                }
                return desc
            }

            return if (desc.isInline) {
                // Nested value classes unwrap one level per call, so a value class around a value
                // class around Int ends at the Int descriptor.
                e(desc.getElementDescriptor(0), module)
            } else
                desc
        }

        /**
         * Element names and element kinds are each folded like List.hashCode, starting at 1 and
         * multiplying by 31; with no elements both parts stay 1.
         */
        @JvmStatic
        fun g(desc: SerialDescriptor, typeParams: Array<SerialDescriptor>): Int {
            val result = desc.serialName.hashCode() * 31 + typeParams.contentHashCode()

            var nextIndex = 0
            val count = desc.elementsCount
            var namesHash = 1
            while (count > nextIndex) {
                val index = nextIndex++
                val elementHashCode = desc.getElementDescriptor(index).serialName.hashCode()
                namesHash = namesHash * 31 + elementHashCode
            }

            val kindsHash = run {
                var kindIndex = 0
                val kindCount = desc.elementsCount
                var hash = 1
                while (kindCount > kindIndex) {
                    val index = kindIndex++
                    val elementHashCode = desc.getElementDescriptor(index).kind.hashCode()
                    hash = hash * 31 + elementHashCode
                }
                hash
            }

            return (result * 31 + namesHash) * 31 + kindsHash
        }

        /**
         * intercepted wraps the continuation with its context's ContinuationInterceptor, usually a
         * dispatcher.
         */
        @JvmStatic
        fun h(continuation: Continuation<Any?>): Continuation<Any?> {
            return continuation.intercepted()
        }

        /**
         * The coroutine is created suspended and does not run until the returned continuation is
         * resumed; the cast relies on suspend lambdas compiling to a Function2 whose last
         * parameter is the continuation.
         */
        @JvmStatic
        fun f(
            block: Function2<Any?, Continuation<Any?>, Any?>,
            receiver: Any?,
            completion: Continuation<Any?>
        ): Continuation<Unit> {
            @Suppress("UNCHECKED_CAST")
            return (block as suspend Any?.() -> Any?).createCoroutineUnintercepted(receiver, completion)
        }

        /**
         * Only null and "" count; a string of spaces returns false.
         */
        @JvmStatic
        fun i(s: String?): Boolean {
            return s == null || s.isEmpty()
        }
    }
}
