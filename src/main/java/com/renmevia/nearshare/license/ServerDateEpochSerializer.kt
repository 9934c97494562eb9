/*
 * Turns server date fields into epoch seconds or null. deserialize keeps a JSON number as it is,
 * parses a string through parseIsoDateToEpoch, and returns null for JSON null, objects, arrays and
 * unmatched strings. The parser reads the date, time and optional zone from regex groups, converts
 * the date with daysFromCivil and removes the zone offset. serialize always writes a plain long,
 * so a round trip turns a date string into a number.
 */
package com.renmevia.nearshare.license

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull

/** 容忍 JSON 中的 Unix 秒整数、或 "yyyy-MM-ddTHH:mm:ss" 等 ISO 字符串 -> Epoch 秒或 null。 */
internal object ServerDateEpochSerializer : KSerializer<Long?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("ServerDateEpochSec", PrimitiveKind.LONG)

    /**
     * The fraction group is matched and then ignored. Group 8 is Z, and groups 9 to 11 hold an
     * offset's sign, hours and minutes, with the colon between them optional.
     */
    private val isoDatePattern = Regex(
        """(\d{4})-(\d{2})-(\d{2})[Tt ](\d{2}):(\d{2}):(\d{2})(?:\.(\d+))?(?:([Zz])|([+-])(\d{2}):?(\d{2}))?""",
    )

    fun parseIsoDateToEpoch(raw: String): Long? {
        val s = raw.trim()
        // find is used rather than a full match, so text around the timestamp is allowed.
        val m = isoDatePattern.find(s) ?: return null
        val y = m.groupValues[1].toInt()
        val mo = m.groupValues[2].toInt()
        val d = m.groupValues[3].toInt()
        val hh = m.groupValues[4].toInt()
        val mm = m.groupValues[5].toInt()
        val ss = m.groupValues[6].toInt()
        val offsetSign = m.groupValues[9]
        // Z or no zone counts as UTC. An offset of +05:30 gives 19,800 seconds, which is
        // subtracted below, so a local 12:00 becomes 06:30 UTC.
        val offSec: Long = when {
            m.groupValues[8].isNotEmpty() -> 0L
            offsetSign.isEmpty() -> 0L
            else -> {
                val oh = m.groupValues[10].toInt()
                val om = m.groupValues[11].toInt()
                val total = oh * 3600 + om * 60
                if (offsetSign == "-") -total.toLong() else total.toLong()
            }
        }
        val days = daysFromCivil(y, mo, d)
        val daySecs = hh * 3600L + mm * 60L + ss
        // A day count of 1, a time of 01:00:00 and an offset of +01:00 give 86,400 + 3,600 − 3,600
        // = 86,400.
        return days * 86400L + daySecs - offSec
    }

    /** 公历年月日 -> 自 1970-01-01 起的天数。 */
    private fun daysFromCivil(year: Int, month: Int, day: Int): Long {
        // January and February count toward the previous year, so each year starts in March and
        // the leap day falls at its end.
        val y = if (month <= 2) year - 1L else year.toLong()
        // Floors toward negative infinity, so years below 0 still land in the correct 400-year
        // era.
        val era = (if (y >= 0L) y else y - 399) / 400
        val yoe = y - 400 * era
        val doy = ((month + 9) % 12 * 153L + 2) / 5 + day - 1L
        // Tracing year 1970, month 1, day 1 gives era 4, yoe 369 and doy 306, which sum to
        // 719,468, so the subtraction makes that day 0.
        return era * 146097L + (yoe / 4 + 365 * yoe - yoe / 100 + doy) - 719468L
    }

    override fun deserialize(decoder: Decoder): Long? {
        // Non-JSON formats read a nullable long directly, with no string fallback.
        if (decoder !is JsonDecoder) {
            if (decoder.decodeNotNullMark()) {
                return decoder.decodeLong()
            }
            decoder.decodeNull()
            return null
        }
        val el = decoder.decodeJsonElement()
        if (el is JsonNull) return null
        val p = el as? JsonPrimitive ?: return null
        // longOrNull also accepts a quoted number such as "123", and any other content is tried as
        // a date.
        return p.longOrNull ?: parseIsoDateToEpoch(p.content)
    }

    override fun serialize(encoder: Encoder, value: Long?) {
        if (value == null) encoder.encodeNull() else encoder.encodeLong(value)
    }
}
