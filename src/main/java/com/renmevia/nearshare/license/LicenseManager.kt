/*
 * Keeps the current license verdict in memory and in step with the server. Login posts credentials
 * and, on success, signs and stores the MAIN session; the refresh calls load a signed session,
 * post it to the check endpoint, and then either apply the returned entitlements or turn the
 * failure into a license state. Every successful response syncs server time, which
 * buildEntitlement then uses as its clock. A 401, 403, session_invalid or account_disabled result
 * clears both stored sessions and resets the verdict to the free default. Device and product calls
 * reuse the MAIN session token.
 */
package com.renmevia.nearshare.license

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * License 管理器
 *
 * 直接依赖 storage（SessionStore）和 apiClient，自包含完整会话管理流程。
 *
 * 核心功能：
 * - check 刷新：调用校验接口，缓存 entitlement
 * - 登录：调用认证接口，保存 session
 * - check 失败不清除本地 session（401/403 除外）
 * - 403/401 响应：账号异常或 session 失效，清除本地凭证
 */
class LicenseManager(
    val apiClient: HttpV2DataSource,
    private val storage: SessionStore,
    val scope: CoroutineScope,
    private val nowProvider: () -> Any?,
    val deviceIdProvider: () -> Any?,
) {
    /**
     * Volatile so readers on other threads see the latest verdict; it starts as the free default
     * until a check succeeds.
     */
    @Volatile
    private var entitlement: Verdict = defaultEntitlement()

    /** The current tier and limits, read by the file picker and the local server. */
    val verdict: Verdict get() = entitlement

    /**
     * Server-side snapshot written by applyCheckResult; buildEntitlement passes the current value
     * into TierEvaluator, and clearSessions resets it to null.
     */
    @Volatile
    var entitlementState: EntitlementState? = null
        private set

    /**
     * Wall-clock milliseconds of the last successful check; 0 means no check yet, which makes
     * refreshIfStale go to the server.
     */
    @Volatile
    private var lastCheckTimeMs: Long = 0L
    val mutex = Mutex(false)

    /**
     * Generic over the body so different auth payloads share this path; only a
     * SerializationException becomes a Failure, and any other exception reaches the caller. The
     * session is stored, but the verdict is not refreshed here.
     */
    suspend fun <B> login(path: String, body: B, bodySerializer: KSerializer<B>): ApiResult {
        val result = try {
            apiClient.post(
                path,
                body,
                bodySerializer,
                AuthResp.serializer(),
            ).also {
                if (it is Success) HttpLicenseClient.syncServerTime(it.serverTimeSec)
            }
        } catch (e: kotlinx.serialization.SerializationException) {
            Failure(UnknownFailure.INSTANCE)
        }

        if (result is Success) {
            // The cast holds because AuthResp.serializer() was passed above, so a Success here
            // carries an AuthResp.
            val authResp = result.data as AuthResp
            val user = authResp.user
            saveSession(
                SessionData(
                    sessionToken = authResp.sessionToken,
                    accountId = user.userId,
                    email = user.email,
                ),
                SessionType.MAIN,
            )
        }

        return result
    }

    /**
     * Unlike refreshEntitlement, only the MAIN session is ever sent; a state with only a TRIAL
     * session returns the cached verdict.
     */
    suspend fun refreshIfStale(forceRefresh: Boolean): Verdict {
        val session = loadSession(SessionType.MAIN)
        if (session == null && loadSession(SessionType.TRIAL) == null) {
            // 无会话：恢复默认状态
            entitlement = defaultEntitlement()
            return entitlement
        }

        // 仅有体验会话时不发起校验，直接返回缓存
        val now = System.currentTimeMillis()
        // && binds tighter than ||, so a null MAIN session returns the cache whatever forceRefresh
        // is; otherwise 259_200_000 ms is 72 hours, e.g. a check made 10 hours ago returns the
        // cache unless forced.
        if (!forceRefresh && lastCheckTimeMs > 0 && (now - lastCheckTimeMs) < 259_200_000L || session == null) {
            return entitlement
        }

        val result = try {
            apiClient.post(
                "/api/v2/check",
                SessionReq(sessionToken = session.sessionToken),
                SessionReq.serializer(),
                CheckResp.serializer(),
            ).also {
                if (it is Success) HttpLicenseClient.syncServerTime(it.serverTimeSec)
            }
        } catch (e: kotlinx.serialization.SerializationException) {
            Failure(UnknownFailure.INSTANCE)
        }

        return when (result) {
            is Success -> applyCheckResult(with(EntitlementMapper) { (result.data as CheckResp).toEntitlementInfo() })
            is Failure -> updateFromError(mapError(result.err))
        }
    }

    /**
     * Contacts the server whenever any session exists, preferring MAIN and falling back to the
     * TRIAL token; it returns nothing, so callers read verdict afterwards.
     */
    suspend fun refreshEntitlement() {
        val session = loadSession(SessionType.MAIN)?: loadSession(SessionType.TRIAL)
        if (session == null) {
            // 无会话：恢复默认状态
            entitlement = defaultEntitlement()
            return
        }

        val result = try {
            apiClient.post(
                "/api/v2/check",
                SessionReq(sessionToken = session.sessionToken),
                SessionReq.serializer(),
                CheckResp.serializer(),
            ).also {
                if (it is Success) HttpLicenseClient.syncServerTime(it.serverTimeSec)
            }
        } catch (e: kotlinx.serialization.SerializationException) {
            Failure(UnknownFailure.INSTANCE)
        }

        when (result) {
            is Success -> applyCheckResult(with(EntitlementMapper) { (result.data as CheckResp).toEntitlementInfo() })
            is Failure -> {
                val mapped = mapError(result.err)
                if (mapped is InvalidLicenseResult) {
                    // Only a 401 or session_invalid sets this flag; a 403 or account_disabled
                    // still clears the sessions below, but without it.
                    LicenseEvents.sessionInvalidated = true
                }
                updateFromError(mapped)
            }
        }
    }

    fun applyCheckResult(checkResp: CheckRespView): Verdict {
        // Built before entitlementState is replaced, so TierEvaluator sees the snapshot from the
        // previous check.
        val newEntitlement = buildEntitlement(CheckSuccess(checkResp))
        entitlement = newEntitlement
        lastCheckTimeMs = System.currentTimeMillis()

        // 保存服务器返回的授权信息
        val mainProduct = checkResp.entitlements.firstOrNull()
        // The latest expiry across all entitlements; entries without expiresAt are skipped, and an
        // empty list gives null, while planCode comes only from the first entry.
        val maxExpiresAt = checkResp.entitlements
            .mapNotNull { it.expiresAt }
            .maxOrNull()
        entitlementState = EntitlementState(
            tier = newEntitlement.tier,
            planCode = mainProduct?.productId,
            expiresAtServer = maxExpiresAt,
            trialUsed = checkResp.trialUsed,
            trialExpiresAtServer = checkResp.trialExpiresAtServer,
        )

        return entitlement
    }

    /**
     * Removes both stored slots and resets the snapshot and verdict to the free default;
     * lastCheckTimeMs is left unchanged.
     */
    fun clearSessions() {
        storage.remove(SessionType.MAIN)
        storage.remove(SessionType.TRIAL)
        entitlementState = null
        entitlement = defaultEntitlement()
    }

    private fun defaultEntitlement(): Verdict {
        return Verdict(Tier.FREE, 10_485_760L, 3, false, false, false)
    }

    private fun buildEntitlement(result: BaseState): Verdict {
        // Server-aligned seconds once server time has been synced; before any sync Long.MAX_VALUE
        // is passed, and nowProvider's value goes in as the fallback clock.
        val now = if (HttpLicenseClient.serverTimeSynced) {
            System.currentTimeMillis()/1000 + HttpLicenseClient.serverTimeOffset
        } else {
            Long.MAX_VALUE
        }
        return TierEvaluator.resolve(
            entitlementState, true, result, now,
            nowFallback = nowProvider.invoke() as Long?
        )
    }

    private fun updateFromError(result: BaseState): Verdict {
        val newEntitlement = buildEntitlement(result)
        entitlement = newEntitlement

        // session 失效或账号异常时清除本地凭证
        if (result is InvalidLicenseResult || result is NoLicenseResult || newEntitlement.shouldClearCredentials) {
            clearSessions()
        }
        return entitlement
    }

    /**
     * Only credential-specific codes revoke; any other HTTP status, business code or failure type
     * maps to ValidLicenseResult, so the verdict is re-resolved with the existing entitlementState
     * and the session is kept.
     */
    private fun mapError(failure: AppFailure): BaseState {
        return when (failure) {
            is HttpErrorStatus -> when (failure.code) {
                401 -> InvalidLicenseResult.INSTANCE // session 过期
                403 -> NoLicenseResult.INSTANCE // 被封
                else -> ValidLicenseResult.INSTANCE // 其他错误按有效处理
            }
            is Business -> when (failure.code) {
                "session_invalid" -> InvalidLicenseResult.INSTANCE
                "account_disabled" -> NoLicenseResult.INSTANCE
                else -> ValidLicenseResult.INSTANCE
            }
            else -> ValidLicenseResult.INSTANCE
        }
    }

    /**
     * A slot holds text plus a signature keyed by AppFailure.sessionKey(type); a signature
     * mismatch and text that fails to parse both yield null, which callers treat as no session.
     */
    fun loadSession(type: SessionType): SessionData? {
        val stored = storage.load(type)?: return null
        val plaintext = stored.first
        // A slot whose signature does not match its text is not used.
        if (stored.second != BaseState.sign(AppFailure.sessionKey(type), plaintext.encodeToByteArray())) return null
        return try {
            EntitlementMapper.json.decodeFromString<SessionData>(SessionData.serializer(), plaintext)
        } catch (e: Throwable) {
            null
        }
    }

    /** loadSession under the name the membership screen's product tap uses. */
    fun getSession(type: SessionType): SessionData? = loadSession(type)

    fun saveSession(data: SessionData, type: SessionType) {
        // Signs the exact encoded text with the same key that loadSession checks, so only slots
        // written through here can be read back.
        val plaintext = EntitlementMapper.json.encodeToString(SessionData.serializer(), data)
        val tag = AppFailure.sessionKey(type)
        val signature = BaseState.sign(tag, plaintext.encodeToByteArray())
        storage.save(type, plaintext, signature)
    }

    // ===== 设备管理 =====

    suspend fun fetchDevices(): ApiResult {
        // Without a MAIN session the request is still sent, carrying an empty token.
        val session = loadSession(SessionType.MAIN)
        val token = session?.sessionToken ?: ""
        return try {
            apiClient.post(
                "/api/v2/devices",
                SessionReq(sessionToken = token),
                SessionReq.serializer(),
                ListSerializer(DeviceDto.serializer()),
            ).also {
                if (it is Success) HttpLicenseClient.syncServerTime(it.serverTimeSec)
            }
        } catch (e: kotlinx.serialization.SerializationException) {
            Failure(UnknownFailure.INSTANCE)
        }
    }

    /**
     * Needs no session; a Success is rewrapped to carry only the product list while keeping its
     * server timestamp.
     */
    suspend fun fetchMarketProducts(): ApiResult {
        return try {
            val result = apiClient.get<MarketProductsResp>()
            when (result) {
                is Success -> Success((result.data as MarketProductsResp).products, result.serverTimeSec)
                is Failure -> result
            }.also {
                if (it is Success) HttpLicenseClient.syncServerTime(it.serverTimeSec)
            }
        } catch (e: kotlinx.serialization.SerializationException) {
            Failure(UnknownFailure.INSTANCE)
        }
    }

    /**
     * Uses the same empty-token fallback as fetchDevices; the response is decoded as Unit, so
     * callers only learn success or failure.
     */
    suspend fun removeDevice(deviceInstanceId: String): ApiResult {
        val session = loadSession(SessionType.MAIN)
        val token = session?.sessionToken ?: ""
        return try {
            apiClient.post(
                "/api/v2/devices/remove",
                RemoveDeviceReq(deviceId = deviceInstanceId, sessionToken = token),
                RemoveDeviceReq.serializer(),
                Unit.serializer(),
            ).also {
                if (it is Success) HttpLicenseClient.syncServerTime(it.serverTimeSec)
            }
        } catch (e: kotlinx.serialization.SerializationException) {
            Failure(UnknownFailure.INSTANCE)
        }
    }
}
