/*
 * Wraps the product-list GET as a deferred call: getProducts passes it to call, which runs it on
 * the IO dispatcher and casts its result to HttpResponse.
 */
package com.renmevia.nearshare.license


/** 按 tag 分派的惰性调用：0 请求商品列表接口。 */
internal class ProductListRequest(
    private val tag: Int,
    private val arg0: Any?,
    private val arg1: Any?,
) : () -> Any? {
    constructor(source: HttpV2DataSource) : this(0, source, "/api/v2/market/products?app_id=YOUR_APP_ID")

    /**
     * Tags other than 0 return null.
     */
    override fun invoke(): Any? = when (tag) {
        0 -> {
            val holder = arg0 as HttpV2DataSource
            // Any IOException thrown here is caught in call and becomes UnknownFailure.
            holder.http.request(arg1 as String)
        }
        else -> null
    }
}
