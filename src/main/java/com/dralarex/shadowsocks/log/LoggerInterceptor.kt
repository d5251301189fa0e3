/*
 * Logs each OkHttp call as two text blocks passed to the logger callback. The request block is
 * written before the call proceeds, and the response or exception block is written after it. Both
 * blocks share a pid-counter tag so they can be matched. isPrint turns all logging off.
 * isPrintPacket controls whether full URLs, sensitive request headers and bodies appear.
 */
package com.dralarex.shadowsocks.log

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

/** 调试Http请求日志拦截器 */
class LoggerInterceptor(private val pid:Int = 0,private val logger:(String)->Unit) : Interceptor {
    private val utf8 = Charset.forName("UTF-8")
    var isPrint:Boolean = true // 是否打印请求日志，默认打印
    var isPrintPacket:Boolean = true // 是否打印请求报文，默认打印
    private val mTag = AtomicLong()

    override fun intercept(chain:Interceptor.Chain): Response {
        if( ! isPrint)
            return chain.proceed(chain.request())

        // The counter is shared by all calls through this interceptor; with pid 3 the first two
        // calls get tags 3-0 and 3-1.
        val tag = "$pid-${mTag.getAndIncrement()}"
        request(chain, tag) // 请求
        return response(chain, tag) // 打印响应，返回响应
    }


    /**
     * True only when a Content-Encoding header is present and is neither identity nor gzip, such
     * as br; with no header it is false, so the body may still be printed.
     */
    private fun Headers.bodyEncoded():Boolean =
            this["Content-Encoding"]?.let{ !it.equals("identity", true) && !it.equals("gzip", true) } ?: false
    /**
     * With isPrintPacket off only the encoded path is logged, so host and query are dropped and a
     * request shows as just, for example, /api.
     */
    private fun HttpUrl.get(): String = if(isPrintPacket) toString() else encodedPath


    /**
     * Only text/plain and application/json bodies are printed: gzip ones are inflated, others must
     * pass the plaintext check, and the rest are reduced to their byte count.
     */
    private fun getBody(buffer:Buffer, contentType:MediaType?, headers: Headers, charset:Charset):String =
        if( isText(contentType)) {
            if (headers["content-encoding"] == "gzip") {
                // Reads from a clone so the caller's buffer, which for responses is the body the
                // app will read, is not consumed.
                val gzipInputStream = GZIPInputStream(buffer.clone().inputStream())
                val raw = Buffer()

                val inbuf = ByteArray(1024)
                var len:Int
                do {
                    len = gzipInputStream.read(inbuf)
                    if (len != -1) raw.write(inbuf, 0, len)// 写入输出流
                } while (len != -1)

                raw.readByteArray().toString(charset)
            }
            else if( buffer.isPlaintext())
                buffer.clone().readString(charset)
            else
                "${buffer.size}-byte body omitted"
        } else
            "body:${buffer.size}-byte body omitted"

    /** 判断body是否是明文——注意这只是启发式的做法，并不一定准确 */
    private fun Buffer.isPlaintext():Boolean {
        try {
            val prefix = Buffer()
            // Sniffs at most the first 64 bytes and 16 code points; any control character that is
            // not whitespace marks the body as binary.
            val byteCount = if (size < 64) size else 64

            copyTo(prefix, 0, byteCount)
            for (i in 0 until 16) {
                if(prefix.exhausted()) break
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch(e:EOFException) {
            return false // Truncated UTF-8 sequence.
        }
    }

    /** 是否是文本式MIME格式 */
    private fun isText(contentType:MediaType?):Boolean {
        if(contentType == null) return false

        // Built from type and subtype alone, so parameters such as charset do not affect the
        // match, while text/html is not treated as text.
        val mime = "${contentType.type}/${contentType.subtype}"
        return mime == "text/plain" || mime == "application/json"
    }


    /** 请求记录函数 */
    private fun request(chain:Interceptor.Chain, tag:String) {
        val request = chain.request()
        val connection = chain.connection()
        val protocol = connection?.protocol() ?: Protocol.HTTP_1_1

        val content = StringBuilder()
        val requestBody = request.body

        content.append("Request[$tag, ${request.method}] ${request.url.get()} $protocol").append('\n')
        request.headers.apply {
            for( i in 0 until size ) {
                val key = name(i)
                // Without isPrintPacket, the Authorization and device-identifier headers are left
                // out and every other header is listed.
                if( isPrintPacket || (key != "Authorization" && key != "device-identifier")) {
                    content.append("$key: ${value(i)}").append('\n')
                }
            }
        }

        // body
        if( isPrintPacket && requestBody != null) {
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            val charset = requestBody.contentType()?.charset() ?: utf8
            content.append(getBody(buffer, requestBody.contentType(), request.headers, charset)).append('\n')
        }
        content.append("Request[$tag] END").append('\n')

        logger(content.toString())
    }

    private fun response(chain:Interceptor.Chain, tag:String):Response {
        // request
        val ts = System.nanoTime()
        val request = chain.request()

        var response:Response
        try {
            response = chain.proceed(request)
        } catch(e:Exception) {
            // The failure is logged under the same tag and rethrown, so callers still see it.
            logger("Response[$tag, Exception] ${request.url.get()}\n$e")
            throw e
        }
        val responseBody = response.body

        // response
        val duration = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - ts)
        val content = StringBuffer()
        content.append("Response[$tag, ${response.code}] ${request.url.get()} (${duration} ms)").append('\n')
        response.headers.apply {
            for( i in 0 until size ) {
                content.append("${name(i)}: ${value(i)}").append('\n')
            }
        }

        if(isPrintPacket) {
            if( response.headers.bodyEncoded() ) {
                content.append("encoded body omitted").append('\n')
            } else if(responseBody != null && response.promisesBody()) {
                val source = responseBody.source()
                // Buffers the whole body inside the source without consuming it, so the response
                // returned below can still be read.
                source.request(Long.MAX_VALUE) // 缓冲整个body

                val buffer = source.buffer
                val charset = responseBody.contentType()?.charset(utf8) ?: utf8
                val contentType = responseBody.contentType()
                content.append(getBody(buffer, contentType, response.headers, charset)).append('\n')
            }
        }

        content.append("Response[$tag] END").append('\n')
        logger(content.toString())

        return response
    }
}
