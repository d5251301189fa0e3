/*
 * An OkHttp interceptor that writes each request and its response as text blocks through the
 * logger callback. intercept() gives each call an id made of pid and a counter, so interleaved
 * request and response blocks can be paired. It logs the request before proceeding and the
 * response afterwards, along with the elapsed time. isPrint switches logging off entirely.
 * isPrintPacket controls full URLs, two request headers and bodies. Bodies are read from cloned or
 * buffered data, so callers can still consume them.
 */
package fast.free.vpn.unblock.speedvpn.log

import java.io.EOFException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.GZIPInputStream

import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.internal.http.promisesBody

import okio.Buffer

class LoggerInterceptor(
    private val pid: Int = 0,
    private val logger: (String) -> (Unit),
) : Interceptor {
    /**
     * When false, intercept() passes the request straight through without an id or any output.
     */
    var isPrint: Boolean = true

    /**
     * 控制是否打印完整url、敏感请求头以及请求/响应体（关闭时url只打印到path）
     */
    var isPrintPacket: Boolean = true
    private val mTag = AtomicLong()
    private val utf8 = Charset.forName("UTF-8")

    /**
     * True only for encodings other than identity and gzip; for example, "br" makes the response
     * body omitted. gzip is decompressed in getBody() instead.
     */
    fun bodyEncoded(headers: Headers): Boolean {
        val contentEncoding = headers["Content-Encoding"]
        return contentEncoding != null && !contentEncoding.equals("identity", ignoreCase = true) &&
            !contentEncoding.equals("gzip", ignoreCase = true)
    }

    fun get(url: HttpUrl): String {
        return if (isPrintPacket) url.toString() else url.encodedPath
    }

    /**
     * Prints only text/plain and application/json bodies. gzip bodies are decompressed, other
     * bodies are shown only if isPlaintext() passes, and otherwise just the byte size is given.
     * The header name lookup ignores case, but the "gzip" value must match exactly.
     */
    fun getBody(
        source: Buffer,
        contentType: MediaType?,
        headers: Headers,
        charset: Charset,
    ): String {
        return if (isText(contentType)) {
            if (headers["content-encoding"] == "gzip") {
                // Reads from a clone so the original buffer keeps its bytes for the real request
                // or response.
                val gzip = GZIPInputStream(source.clone().inputStream())
                val data = Buffer().also { buffer ->
                    val bytes = ByteArray(1024)
                    var len: Int
                    do {
                        len = gzip.read(bytes)
                        if (len != -1) {
                            buffer.write(bytes, 0, len)
                        }
                    } while (len != -1)
                }
                String(data.readByteArray(), charset)
            } else if (isPlaintext(source)) {
                source.clone().readString(charset)
            } else {
                "${source.size}-byte body omitted"
            }
        } else {
            "body:${source.size}-byte body omitted"
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        return if (!isPrint) chain.proceed(chain.request()) else {
            // For example, pid 0 on the third intercepted call gives "0-2".
            val id = "$pid-${mTag.getAndIncrement()}"
            request(chain, id)
            response(chain, id)
        }
    }

    /**
     * Samples up to 64 bytes and checks at most 16 code points. A JSON string passes, but a NUL
     * byte fails, because it is a control character that is not whitespace.
     */
    fun isPlaintext(buffer: Buffer): Boolean {
        return try {
            val prefix = Buffer()
            val byteCount = if (buffer.size < 64) buffer.size else 64
            buffer.copyTo(prefix, 0, byteCount)
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            true
        } catch (e: EOFException) {
            false // Truncated UTF-8 sequence.
        }
    }

    fun isText(mediaType: MediaType?): Boolean {
        return if (mediaType == null) false else {
            // Parameters are ignored, so "application/json; charset=utf-8" counts as text while
            // "text/html" does not.
            val contentType = "${mediaType.type}/${mediaType.subtype}"
            contentType == "text/plain" || contentType == "application/json"
        }
    }

    fun request(chain: Interceptor.Chain, id: String) {
        val request = chain.request()
        val requestBody = request.body

        // In an application interceptor the connection is null, so the HTTP/1.1 label is shown by
        // default.
        val protocol = chain.connection()?.protocol() ?: Protocol.HTTP_1_1

        StringBuilder().apply {
            append("Request[$id, ${request.method}] ${get(request.url)} $protocol").append('\n')
            val headers = request.headers
            for (i in 0 until headers.size) {
                val name = headers.name(i)
                // Names are compared with exact case, so other spellings of these two headers are
                // printed.
                if (isPrintPacket || !(name == "Authorization" || name == "device-identifier")) {
                    val value = headers.value(i)
                    append("$name: $value").append('\n')
                }
            }
            if (isPrintPacket && requestBody != null) {
                val buffer = Buffer()
                // Copies the body into a local buffer. The request's own headers decide whether
                // getBody() treats it as gzip.
                requestBody.writeTo(buffer)
                val charset = requestBody.contentType()?.charset() ?: utf8
                append(getBody(buffer, requestBody.contentType(), headers, charset)).append('\n')
            }
            append("Request[$id] END").append('\n')
        }.toString().let(logger)
    }

    fun response(chain: Interceptor.Chain, id: String): Response {
        // The timing covers everything downstream of this interceptor, including the network call.
        val startNanos = System.nanoTime()
        val request = chain.request()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            logger("Response[$id, Exception] ${get(request.url)}\n$e")
            throw e
        }

        val responseBody = response.body
        val code = response.code
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos)

        StringBuffer().run {
            append("Response[$id, $code] ${get(request.url)} ($tookMs ms)").append('\n')
            val headers = response.headers
            // Response headers are printed in full whatever isPrintPacket is set to.
            for (i in 0 until headers.size) {
                val name = headers.name(i)
                val value = headers.value(i)
                append("$name: $value").append('\n')
            }
            if (isPrintPacket) {
                if (bodyEncoded(headers)) {
                    append("encoded body omitted").append('\n')
                } else if (responseBody != null && response.promisesBody()) {
                    responseBody.run {
                        val source = source()
                        // Pulls the whole body into the source's buffer. getBody() reads clones,
                        // so the caller still receives the complete body.
                        source.request(Long.MAX_VALUE)
                        val buffer = source.buffer
                        // Uses the content type's charset, falling back to UTF-8.
                        val charset = contentType()?.charset(utf8) ?: utf8
                        append(getBody(buffer, contentType(), headers, charset)).append('\n')
                    }
                }
            }
            append("Response[$id] END").append('\n')
            toString()
        }.let(logger)
        return response
    }
}
