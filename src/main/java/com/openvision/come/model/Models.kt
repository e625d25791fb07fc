/*
 * API payload classes: a generic code/msg/data envelope and channel results.
 */
package com.openvision.come.model

data class ApiResponse<T>(val code: Int, val msg: String?, val data: T)

data class Channel(val fb_key: String?)

data class ChannelConfirmRes(val activity: String, val routePath: String?, val attributionParent: String?)
