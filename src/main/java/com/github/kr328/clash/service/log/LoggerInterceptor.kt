/*
 * Intercepts OkHttp calls and formats each request and its response into text blocks that go to
 * the logger callback. intercept gives both blocks the same id, built from pid and a counter. It
 * logs the request, then proceeds and logs the response with its elapsed time. Turning isPrint off
 * bypasses logging entirely. Turning isPrintPacket off shortens URLs to their path and leaves out
 * bodies. Bodies are decoded only for text/plain and application/json, gunzipped when marked gzip;
 * other bodies are reported by size.
 */
package com.github.kr328.clash.service.log

import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.GZIPInputStream

import okhttp3.Connection
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.internal.http.promisesBody

import okio.Buffer

class LoggerInterceptor constructor(
    val pid: Int = 0,
    val logger: (msg: String) -> Unit
) : Interceptor {
    private val utf8 = Charset.forName("UTF-8")
    var isPrint = true

    // 是否打印数据包信息
    var isPrintPacket = true
    /**
     * getAndIncrement gives concurrent calls distinct ids, e.g. pid 7 yields "7-0", then "7-1".
     */
    private val mTag: AtomicLong = AtomicLong()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // When disabled, no id is consumed and the request passes through unchanged.
        if (!isPrint) {
            return chain.proceed(chain.request())
        }

        val requestId = "$pid-${mTag.getAndIncrement()}"

        // The request is logged before proceeding, so it appears even when the call later throws.
        request(chain, requestId) //请求日志

        return response(chain, requestId) //响应日志
    }

    /**
     * True only for encodings other than identity and gzip. For example "br" gives true, while a
     * missing header gives false, and gzip is left for getBody to decompress.
     */
    fun bodyEncoded(headers: Headers): Boolean {
        val contentEncoding = headers["Content-Encoding"]
        return contentEncoding != null && !contentEncoding.equals("identity", ignoreCase = true) &&
            !contentEncoding.equals("gzip", ignoreCase = true)
    }

    fun HttpUrl.get(): String {
        return if (isPrintPacket) this.toString() else this.encodedPath
    }

    /**
     * Copies at most 64 bytes into a separate buffer, so the original is not consumed, then checks
     * up to 16 code points. Any control character other than whitespace marks the data as binary,
     * and an empty buffer counts as plain text.
     */
    fun isPlaintext(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            val byteCount = if (buffer.size < 64L) buffer.size else 64L
            buffer.copyTo(prefix, 0, byteCount) //复制一份
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(
                        codePoint
                    )
                ) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            return false // Truncated UTF-8 sequence.
        }
    }

    /**
     * Parameters are ignored, so "application/json; charset=utf-8" matches, but "text/html" does
     * not.
     */
    fun isText(contentType: MediaType?): Boolean {
        if (contentType == null) return false
        val mediaType = contentType.type + "/" + contentType.subtype
        return mediaType == "text/plain" || mediaType == "application/json"
    }

    @Throws(IOException::class)
    fun getBody(
        buffer: Buffer,
        contentType: MediaType?,
        header: Headers,
        charset: Charset
    ): String {
        val content: String
        if (isText(contentType)) {
            // Decompresses from a clone so the buffer stays intact. It reads in 1024-byte chunks
            // until read returns -1.
            if (header["content-encoding"] == "gzip") {
                val inputStream = buffer.clone().inputStream()
                val gZipInput = GZIPInputStream(inputStream)
                val gZipBuffer = Buffer()
                val head = ByteArray(1024)
                var len: Int
                do {
                    len = gZipInput.read(head)
                    if (len != -1) {
                        gZipBuffer.write(head, 0, len)
                    }
                } while (len != -1)
                content = String(gZipBuffer.readByteArray(), charset)
            } else if (isPlaintext(buffer)) {
                // A clone is read so the response source's buffer still holds the body for the
                // app.
                content = buffer.clone().readString(charset)
            } else {
                content = buffer.size.toString() + "-byte body omitted"
            }
        } else {
            content = "body:" + buffer.size + "-byte body omitted"
        }

        return content
    }

    @Throws(IOException::class)
    fun request(chain: Interceptor.Chain, id: String) {
        val request = chain.request()
        // An application-level interceptor has no connection, so the log then shows HTTP/1.1 by
        // default.
        val connection: Connection? = chain.connection()
        val protocol: Protocol = connection?.protocol() ?: Protocol.HTTP_1_1 //请求协议(http/1.1等)
        val requestBody: RequestBody? = request.body
        val sb = StringBuilder()
        sb.append("Request[" + id + ", " + request.method + "] " + request.url.get() + " " + protocol)
          .appendLine() //协议、操作
        val headers = request.headers
        var i = 0
        val size = headers.size
        while (i < size) {
            val name = headers.name(i)
            // Names are compared exactly, and matching headers are left out of the log.
            if (name != "Authorization" && name != "device-identifier") {  //不打印认证信息
                sb.append(name + ": " + headers.value(i)).appendLine() //请求头
            }
            i++
        }
        if (isPrintPacket && requestBody != null) {
            val buffer = Buffer()
            // Serialises the body into a separate buffer only to read it for the log.
            requestBody.writeTo(buffer)
            val contentType = requestBody.contentType()
            val requestCharset = (contentType?.charset() ?: utf8)
            sb.append(getBody(buffer, requestBody.contentType(), headers, requestCharset))
                .appendLine()
        }
        sb.append("Request[" + id + "] END").appendLine()

        logger(sb.toString())
    }

    @Throws(IOException::class)
    fun response(chain: Interceptor.Chain, id: String): Response {
        // The timing covers only proceed, not the request logging done earlier.
        val startNs = System.nanoTime()
        val request = chain.request()
        val response: Response

        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            // Logs the failure and rethrows the same exception to the caller.
            logger("Response[$id, Exception] ${request.url.get()}" + '\n' + e)
            throw e
        }

        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
        val responseBody = response.body //包含响应数据

        val sb = StringBuffer()
        sb.append("Response[$id, ${response.code}] ${request.url.get()} ($tookMs ms)").appendLine() //状态码  请求地址 和 请求耗时
        val headers = response.headers
        var i = 0
        val size = headers.size
        while (i < size) {
            sb.append(headers.name(i) + ": " + headers.value(i))
                .appendLine()
            i++
        }

        //不打印数据包信息
        if (!isPrintPacket) {
            sb.append("Response[$id] END").appendLine()
            logger(sb.toString())
            return response
        }

        //对响应数据进行压缩处理
        if (bodyEncoded(headers)) {
            sb.append("encoded body omitted").appendLine()
            sb.append("Response[$id] END").appendLine()
            logger(sb.toString())
            return response
        }

        //不包含响应数据
        if (responseBody == null || !response.promisesBody()) {
            sb.append("Response[$id] END").appendLine()
            logger(sb.toString())
            return response
        }

        val source = responseBody.source()
        // Buffers the whole body inside the source without consuming it, so the caller can still
        // read it in full afterwards.
        source.request(Long.MAX_VALUE)

        val buffer = source.buffer
        val contentType = responseBody.contentType()
        // Uses the charset from Content-Type, falling back to UTF-8.
        val responseCharset: Charset? = contentType?.charset(utf8)

        sb.append(getBody(buffer, responseBody.contentType(), headers, responseCharset ?: utf8))
            .appendLine()

        sb.append("Response[$id] END").appendLine()
        logger(sb.toString())

        return response
    }
}
