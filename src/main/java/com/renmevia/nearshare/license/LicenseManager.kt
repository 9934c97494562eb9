package com.renmevia.nearshare.license

import C1.ListBuilder
import M0.ReaderUtils
import Q.LicenseEvents
import R.ApiResult
import R.BusinessError
import R.CheckRespView
import R.CheckSuccess
import R.HttpErrorStatus
import R.HttpLicenseClient
import R.InvalidLicenseResult
import R.NoLicenseResult
import R.SessionType
import R.Tier
import R.UnknownFailure
import R.ValidLicenseResult
import R.Verdict
import Y1.E_2
import a.BaseState
import h2.SaveClickListener
import k2.AppFailure
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.internal.UnitSerializer

/**
 * License 管理器
 *
 * 直接依赖 storage（ListBuilder）和 apiClient，自包含完整会话管理流程。
 *
 * 核心功能：
 * - check 刷新：调用校验接口，缓存 entitlement
 * - 登录：调用认证接口，保存 session
 * - check 失败不清除本地 session（401/403 除外）
 * - 403/401 响应：账号异常或 session 失效，清除本地凭证
 */
class LicenseManager(
    private val apiClient: ListBuilder,
    private val storage: ListBuilder,
    private val clock: E_2,
    private val nowProvider: () -> Long,
    private val fallbackProvider: () -> Long,
) {
    @Volatile
    private var entitlement: Verdict = defaultEntitlement()

    @Volatile
    private var entitlementState: EntitlementState? = null

    @Volatile
    private var lastCheckTimeMs: Long = 0L
    private val mutex = SaveClickListener(false)

    suspend fun login(path: String, body: Any, bodySerializer: KSerializer<Any>): ApiResult<AuthResp> {
        val result = try {
            apiClient.post<Any, AuthResp>(
                path,
                body,
                bodySerializer,
                AuthResp.serializer(),
            ).also {
                if (it is ApiResult.Success) HttpLicenseClient.updateServerTime(it.serverTimeSec)
            }
        } catch (e: kotlinx.serialization.SerializationException) {
            ApiResult.Failure(UnknownFailure)
        }

        if (result is ApiResult.Success) {
            val authResp: AuthResp = result.data
            val user = authResp.user
            saveSession(
                SessionData(
                    token = authResp.sessionToken,
                    userId = user.userId,
                    email = user.email,
                ),
                SessionType.MAIN,
            )
        }

        return result
    }

    suspend fun refreshIfStale(forceRefresh: Boolean): Verdict {
        val session = loadSession(SessionType.MAIN)
        if (session == null && loadSession(SessionType.TRIAL) == null) {
            // 无会话：恢复默认状态
            entitlement = defaultEntitlement()
            return entitlement
        }

        // 仅有体验会话时不发起校验，直接返回缓存
        val now = System.currentTimeMillis()
        if (!forceRefresh && lastCheckTimeMs > 0 && (now - lastCheckTimeMs) < 259_200_000L || session == null) {
            return entitlement
        }

        val result = try {
            apiClient.post<SessionReq, CheckResp>(
                "/api/v2/check",
                SessionReq(session.token),
                SessionReq.serializer(),
                CheckResp.serializer(),
            ).also {
                if (it is ApiResult.Success) HttpLicenseClient.updateServerTime(it.serverTimeSec)
            }
        } catch (e: kotlinx.serialization.SerializationException) {
            ApiResult.Failure(UnknownFailure)
        }

        return when (result) {
            is ApiResult.Success -> applyCheckResult(with(EntitlementMapper) { result.data.toEntitlementInfo() })
            is ApiResult.Failure -> updateFromError(mapError(result.error))
        }
    }

    suspend fun refreshEntitlement() {
        val session = loadSession(SessionType.MAIN)?: loadSession(SessionType.TRIAL)
        if (session == null) {
            // 无会话：恢复默认状态
            entitlement = defaultEntitlement()
            return
        }

        val result = try {
            apiClient.post<SessionReq, CheckResp>(
                "/api/v2/check",
                SessionReq(session.token),
                SessionReq.serializer(),
                CheckResp.serializer(),
            ).also {
                if (it is ApiResult.Success) HttpLicenseClient.updateServerTime(it.serverTimeSec)
            }
        } catch (e: kotlinx.serialization.SerializationException) {
            ApiResult.Failure(UnknownFailure)
        }

        when (result) {
            is ApiResult.Success -> applyCheckResult(with(EntitlementMapper) { result.data.toEntitlementInfo() })
            is ApiResult.Failure -> {
                val mapped = mapError(result.error)
                if (mapped is InvalidLicenseResult) {
                    LicenseEvents.sessionInvalidated = true
                }
                updateFromError(mapped)
            }
        }
    }

    private fun applyCheckResult(checkResp: CheckRespView): Verdict {
        val newEntitlement = buildEntitlement(CheckSuccess(checkResp))
        entitlement = newEntitlement
        lastCheckTimeMs = System.currentTimeMillis()

        // 保存服务器返回的授权信息
        val mainProduct = checkResp.entitlements.firstOrNull()
        val maxExpiresAt = checkResp.entitlements
            .mapNotNull { it.expiresAt }
            .maxOrNull()
        entitlementState = EntitlementState(
            tier = newEntitlement.tier,
            productId = mainProduct?.productId,
            expiresAt = maxExpiresAt,
            trialUsed = checkResp.trialUsed,
            trialExpiresAtServer = checkResp.trialExpiresAtServer,
        )

        return entitlement
    }

    private fun clearSessions() {
        storage.remove(SessionType.MAIN)
        storage.remove(SessionType.TRIAL)
        entitlementState = null
        entitlement = defaultEntitlement()
    }

    private fun defaultEntitlement(): Verdict {
        return Verdict(Tier.FREE, 10_485_760L, 3, false, false, false)
    }

    private fun buildEntitlement(result: BaseState): Verdict {
        val now = if (HttpLicenseClient.serverTimeSynced) {
            System.currentTimeMillis()/1000 + HttpLicenseClient.serverTimeOffset
        } else {
            Long.MAX_VALUE
        }
        return ReaderUtils.resolve(
            entitlementState, true, result, now,
            nowFallback = nowProvider.invoke()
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

    private fun mapError(failure: AppFailure): BaseState {
        return when (failure) {
            is HttpErrorStatus -> when (failure.code) {
                401 -> InvalidLicenseResult // session 过期
                403 -> NoLicenseResult // 被封
                else -> ValidLicenseResult // 其他错误按有效处理
            }
            is BusinessError -> when (failure.code) {
                "session_invalid" -> InvalidLicenseResult
                "account_disabled" -> NoLicenseResult
                else -> ValidLicenseResult
            }
            is UnknownFailure,
                -> ValidLicenseResult
        }
    }

    private fun loadSession(type: SessionType): SessionData? {
        val stored = storage.load(type)?: return null
        val plaintext = stored.first
        return try {
            EntitlementMapper.json.decodeFromString<SessionData>(SessionData.serializer(), plaintext)
        } catch (e: Throwable) {
            null
        }
    }

    private fun saveSession(data: SessionData, type: SessionType) {
        val plaintext = EntitlementMapper.json.encodeToString(SessionData.serializer(), data)
        val tag = AppFailure.sessionKey(type)
        val signature = BaseState.sign(tag, com.google.crypto.tink.shaded.protobuf.e_2.d0(plaintext))
        storage.save(type, plaintext, signature)
    }

    // ===== 设备管理 =====

    suspend fun fetchDevices(): ApiResult<List<DeviceDto>> {
        val session = loadSession(SessionType.MAIN)
        val token = session?.token ?: ""
        return try {
            apiClient.post<SessionReq, List<DeviceDto>>(
                "/api/v2/devices",
                SessionReq(token),
                SessionReq.serializer(),
                ListSerializer(DeviceDto.serializer()),
            ).also {
                if (it is ApiResult.Success) HttpLicenseClient.updateServerTime(it.serverTimeSec)
            }
        } catch (e: kotlinx.serialization.SerializationException) {
            ApiResult.Failure(UnknownFailure)
        }
    }

    suspend fun fetchMarketProducts(): ApiResult<List<ProductDto>> {
        return try {
            val result = apiClient.get<MarketProductsResp>()
            when (result) {
                is ApiResult.Success -> ApiResult.Success(result.data.products, result.serverTimeSec)
                is ApiResult.Failure -> result
            }.also {
                if (it is ApiResult.Success) HttpLicenseClient.updateServerTime(it.serverTimeSec)
            }
        } catch (e: kotlinx.serialization.SerializationException) {
            ApiResult.Failure(UnknownFailure)
        }
    }

    suspend fun removeDevice(deviceInstanceId: String): ApiResult<Unit> {
        val session = loadSession(SessionType.MAIN)
        val token = session?.token ?: ""
        return try {
            apiClient.post<RemoveDeviceReq, Unit>(
                "/api/v2/devices/remove",
                RemoveDeviceReq(deviceInstanceId, token),
                RemoveDeviceReq.serializer(),
                UnitSerializer,
            ).also {
                if (it is ApiResult.Success) HttpLicenseClient.updateServerTime(it.serverTimeSec)
            }
        } catch (e: kotlinx.serialization.SerializationException) {
            ApiResult.Failure(UnknownFailure)
        }
    }
}
