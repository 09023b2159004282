/*
 * Shared top-level helpers, exposed to Java as CommonUtils. They mix a value's hash into a running
 * hash, join numbers with text in a StringBuilder, and throw on a single bad value. They also name
 * Compose layout states and wrap okhttp calls. buildRequest is the entry the OAuth redirect code
 * uses: it adds its own headers and then builds.
 */
@file:JvmName("CommonUtils")

package app.api

import androidx.compose.runtime.Composer
import kotlinx.serialization.json.JsonElement
import okhttp3.Request

/**
 * Float.hashCode is the raw IEEE bit pattern, so 1.0f counts as 1065353216, and the sum and
 * product wrap on Int overflow.
 */
fun combineFloatHash(value: Float, base: Int, factor: Int): Int = (value.hashCode() + base) * factor

/**
 * Adds the protobuf varint byte length of value (1 to 5), not its hash. For example, value 200
 * counts as 2, so with first, second and third of 1, 2 and 3 the result is 8.
 */
fun combineFourHashes(value: Int, first: Int, second: Int, third: Int): Int = com.google.crypto.tink.shaded.protobuf.CodedOutputStream.computeUInt32SizeNoTag(value) + first + second + third

/**
 * true hashes to 1231 and false to 1237, so base 1, factor 31 and true give (1231 + 1) * 31 =
 * 38192.
 */
fun combineBooleanHash(base: Int, factor: Int, flag: Boolean): Int = (flag.hashCode() + base) * factor

/**
 * Long.hashCode folds the high 32 bits into the low 32 by xor before the mix.
 */
fun combineLongHash(value: Long, base: Int, factor: Int): Int = (value.hashCode() + base) * factor

/**
 * The builder is returned unbuilt so callers can add headers; url() throws
 * IllegalArgumentException for a string okhttp cannot parse.
 */
fun buildRequest(url: String, client: PatreonAuthClient): Request.Builder {
    val builder = Request.Builder()
    builder.url(url)
    PatreonAuthClient.applyBrowserHeaders(client, builder)
    return builder
}

fun appendInt(value: Int, prefix: String): String {
    return StringBuilder(prefix).append(value).toString()
}

fun concatIntAndStrings(value: Int, prefix: String, suffix: String): String {
    return StringBuilder(prefix).append(value).append(suffix).toString()
}

/**
 * Mutates the caller's builder and returns its whole content, not just the two appended values.
 */
fun appendFloatAndChar(builder: StringBuilder, value: Float, suffix: Char): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

fun newIntStringBuilder(value: Int, prefix: String, suffix: String): StringBuilder {
    return StringBuilder(prefix).append(value).append(suffix)
}

/**
 * Zero throws NullPointerException; any other value returns normally.
 */
fun requireNonZero(value: Int) {
    if (value == 0) {
        throw NullPointerException()
    }
}

/**
 * Records key as the composer's remembered value, then schedules setter to run on the current node
 * with value.
 */
fun <T> writeTwoFields(key: Int, composer: Composer, value: Int, setter: T.(Int) -> Unit) {
    composer.updateRememberedValue(key)
    composer.apply(value, setter)
}

/**
 * Writes into builder and returns nothing; the second name comes from the element's runtime class,
 * not its declared type.
 */
fun appendClassNames(type: Class<*>, builder: StringBuilder, separator: String, element: JsonElement, suffix: String) {
    builder.append(type.kotlin.simpleName)
    builder.append(separator)
    builder.append(element::class.simpleName)
    builder.append(suffix)
}

// Only a null value passes; anything else fails the cast.
fun checkCastNull(value: Any?) {
    if (value != null) {
        throw java.lang.ClassCastException()
    }
}

/**
 * Codes 1 to 5 map to layout phase names; every other code yields the text "null", not a null
 * reference.
 */
fun stateName(state: Int): String {
    if (state == 1) return "Measuring"
    if (state == 2) return "LookaheadMeasuring"
    if (state == 3) return "LayingOut"
    if (state == 4) return "LookaheadLayingOut"
    if (state == 5) return "Idle"
    return "null"
}

// okhttp declares IOException on these; the Java endpoint bodies call them through here, as the Kotlin
// lambdas they were compiled from did, so that javac lets the exception pass unchecked
fun executeCall(call: okhttp3.Call): okhttp3.Response = call.execute()

/**
 * ResponseBody.string reads the whole body into memory and can be consumed only once per body.
 */
fun readBody(body: okhttp3.ResponseBody): String = body.string()
