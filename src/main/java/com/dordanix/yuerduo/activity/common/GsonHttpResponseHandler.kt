/*
 * Base handler for asynchronous HTTP calls that turns a successful JSON body into a ResultHolder,
 * using the class a subclass supplies in cls. The library parses the body first, then calls
 * onSuccess or onFailure, both empty here for subclasses to override; each retry is logged with
 * its number.
 */
package com.dordanix.yuerduo.activity.common

import com.dordanix.yuerduo.net.ResultHolder
import com.loopj.android.http.BaseJsonHttpResponseHandler
import com.orhanobut.logger.Logger

import cz.msebera.android.httpclient.Header

abstract class GsonHttpResponseHandler<T> :
        BaseJsonHttpResponseHandler<ResultHolder<T>>() {

    override fun onSuccess(statusCode: Int, headers: Array<Header>?, rawJsonResponse: String?,
                           response: ResultHolder<T>?) {
    }

    override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, rawJsonData: String?,
                           errorResponse: ResultHolder<T>?) {
    }

    @Throws(Throwable::class)
    override fun parseResponse(rawJsonData: String, isFailure: Boolean): ResultHolder<T>? {
        // Error bodies are not parsed, so onFailure receives a null errorResponse from this
        // parser.
        if (isFailure) return null
        return ResultHolder.fromJson<T>(rawJsonData, cls)
    }

    abstract val cls: Class<*>

    override fun onRetry(retryNo: Int) {
        super.onRetry(retryNo)
        Logger.i(String.format("Request retry no. %d", retryNo))
    }
}
