package com.belsanex.task.util

/**
 * Adds the task service's common part to a param map that already holds the base params and the
 * request's own keys: the signature over all of them (in place).
 */
object TaskParamsHelper {

    @JvmStatic
    fun appendCommonParams(params: MutableMap<String, String>) {
        ParamsSigner.sign(params)
    }

    @JvmStatic
    fun appendParams(params: MutableMap<String, String>) {
        appendCommonParams(params)
    }
}
