package R

import C1.HttpV2DataSource
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.EnumSerializer
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy

/** 按 tag 分派的惰性调用：0 请求商品列表接口，其余委托给 kotlinx.serialization 内部的延迟初始化。 */
internal class DeferredAction(
    private val tag: Int,
    private val arg0: Any?,
    private val arg1: Any?,
) : () -> Any? {
    /**
     * Binds the product-list path; the request is sent only when invoke runs.
     */
    constructor(source: HttpV2DataSource) : this(0, source, "/api/v2/market/products?app_id=YOUR_APP_ID")

    /**
     * Stores the serializer in arg0 and the name in arg1, matching the casts in invoke.
     */
    constructor(serialName: String, serializer: KSerializer<*>, tag: Int) : this(tag, serializer, serialName)

    /**
     * Any tag outside 0–4 takes the naming-strategy branch. Arguments that don't fit the tag fail
     * with ClassCastException.
     */
    override fun invoke(): Any? = when (tag) {
        0 -> {
            val holder = arg0 as HttpV2DataSource
            holder.http.request(arg1 as String)
        }
        1 -> SealedClassSerializer.c(arg1 as String, arg0 as SealedClassSerializer<*>)
        2 -> EnumSerializer.a(arg0 as EnumSerializer<*>, arg1 as String)
        3 -> ObjectSerializer.b(arg1 as String, arg0 as ObjectSerializer<*>)
        4 -> kotlinx.serialization.json.internal.a(
            arg0 as SerialDescriptor,
            arg1 as Json,
        )
        else -> kotlinx.serialization.json.internal.b(
            arg0 as SerialDescriptor,
            arg1 as JsonNamingStrategy,
        )
    }
}
