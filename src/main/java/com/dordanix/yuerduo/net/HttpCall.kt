package com.dordanix.yuerduo.net

import android.content.Context
import okhttp3.*
import java.io.File

// The app's HTTP client: POSTs forms and multipart uploads on one OkHttp client that keeps the session cookie.
object HttpCall {
    private val cookies = HashMap<String, Cookie>()

    val client: OkHttpClient = OkHttpClient.Builder().cookieJar(object : CookieJar {
        override fun saveFromResponse(url: HttpUrl, list: List<Cookie>) = synchronized(cookies) {
            list.forEach { cookies[it.domain() + ";" + it.name()] = it }
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> = synchronized(cookies) {
            cookies.values.filter { it.matches(url) && it.expiresAt() > System.currentTimeMillis() }
        }
    }).build()

    /** A form POST; values are sent as strings, a null map as an empty form. */
    fun request(ctx: Context, url: String, params: Map<String, *>?, callback: Callback): Call {
        val form = FormBody.Builder()
        params?.forEach { (k, v) -> form.add(k, v?.toString() ?: "") }
        return send(Request.Builder().url(url).post(form.build()).build(), callback)
    }

    /** A multipart POST: each files key is sent once per file of its list. */
    fun post(ctx: Context, url: String, params: Map<String, *>?, files: Map<String, *>?, callback: Callback): Call {
        val parts = MultipartBody.Builder().setType(MultipartBody.FORM)
        var count = 0
        params?.forEach { (k, v) -> parts.addFormDataPart(k, v?.toString() ?: ""); count++ }
        files?.forEach { (k, v) ->
            val list = if (v is Iterable<*>) v.toList() else listOf(v)
            list.filterIsInstance<File>().forEach {
                parts.addFormDataPart(k, it.name, RequestBody.create(MediaType.parse("application/octet-stream"), it)); count++
            }
        }
        if (count == 0) return request(ctx, url, null, callback)
        return send(Request.Builder().url(url).post(parts.build()).build(), callback)
    }

    private fun send(request: Request, callback: Callback): Call {
        when (callback) {
            is GsonHttpCallback<*> -> callback.onStart()
            is DialogJsonCallback<*> -> callback.onStart()
        }
        return client.newCall(request).apply { enqueue(callback) }
    }
}
