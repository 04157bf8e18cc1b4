package com.telroza.station.common.base

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telroza.station.data.exception.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response

open class BaseRepository {
    protected val gson = Gson()

    /** Runs [block] on the IO dispatcher and captures its outcome. */
    protected suspend fun <T> requestIO(block: suspend () -> T): Result<T> =
        withContext(Dispatchers.IO) { runCatching { block() } }

    /** Unwraps [result]; an HTTP failure becomes ApiException(status), other failures rethrow as is. */
    protected fun <T> handleResult(result: Result<T>): T = result.getOrElse { e ->
        throw if (e is HttpException) ApiException(e.code(), e.message()) else e
    }

    /** Data of a successful envelope; HTTP error, missing body, non-200 code or null data throw. */
    protected fun <T> checkResponse(httpCode: Int, errorMessage: String?, body: BaseResponse<T>?): T =
        checkResponseAllowEmptyData(httpCode, errorMessage, body)
            ?: throw ApiException(body?.code ?: httpCode, body?.message ?: "数据为空")

    /** Like [checkResponse], but null data comes back as null. */
    protected fun <T> checkResponseAllowEmptyData(httpCode: Int, errorMessage: String?, body: BaseResponse<T>?): T? {
        if (httpCode !in 200..299) throw ApiException(httpCode, errorMessage)
        if (body == null) throw ApiException(httpCode, "返回内容为空")
        if (body.code != 200) throw ApiException(body.code, body.message)
        return body.data
    }

    /** The HTTP status message, or "HTTP <code>" when it has none. */
    protected fun errorMessageOf(response: Response<*>): String =
        response.message().ifEmpty { "HTTP ${response.code()}" }

    /** Reads [body] as an envelope (has "code") or as the bare object itself. */
    protected fun <T> parseBareOrEnvelope(body: JsonObject?, clazz: Class<T>, httpCode: Int, message: String?): T {
        body ?: throw ApiException(httpCode, message ?: "返回内容为空")
        if (!body.has("code")) return gson.fromJson(body, clazz)
        val code = body.get("code").asInt
        val msg = body.get("message")?.takeIf { it.isJsonPrimitive }?.asString
        if (code != 200) throw ApiException(code, msg)
        val data = body.get("data")?.takeIf { it.isJsonObject } ?: throw ApiException(code, msg ?: "数据为空")
        return gson.fromJson(data, clazz)
    }
}
