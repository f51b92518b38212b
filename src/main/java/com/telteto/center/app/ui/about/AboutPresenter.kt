/*
 * Decides whether a hidden test entry may be shown by asking a remote endpoint once and caching
 * the answer in a flag that canShowTest returns. start launches a background coroutine that reads
 * the whole response, parses it as JSON into DebugData, then switches to the main dispatcher to
 * set the flag. Until that finishes, or if any step fails, canShowTest keeps returning false.
 */
package com.telteto.center.app.ui.about

import com.belsanex.base.ui.BasePresenter
import com.belsanex.base.util.JsonUtil
import com.google.gson.annotations.SerializedName
import com.ixnobex.feature.network.okhttp.HttpClientConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection

class AboutPresenter(iView: AboutContract.View) : BasePresenter<AboutContract.View>(iView), AboutContract.Presenter {

    /**
     * Only ever moves from false to true, and nothing here resets it, so one successful fetch
     * keeps the entry available for this presenter's lifetime.
     */
    var debugEnabled = false

    override fun canShowTest(): Boolean {
        return debugEnabled
    }


    // Fetches the remote debug switch; the test entry is enabled only when both status and debug are 1.
    override fun start() {
        GlobalScope.launch {
            var reader: BufferedReader? = null
            var conn: HttpURLConnection? = null
            try {
                // The connection is opened on the URL returned by HttpClientConfig.target for this
                // address, not on the literal address itself.
                val url = HttpClientConfig.target(HttpUrl.get("http://debug.example:8887/app_debug/?project=galo")).url()
                conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                // An unreachable or silent server ends in a timeout exception, which the catch
                // below logs and swallows.
                conn.connectTimeout = 8000
                conn.readTimeout = 8000

                reader = BufferedReader(InputStreamReader(conn.inputStream))

                val response = StringBuilder()
                // Lines are joined without separators, which JSON tolerates because newlines are
                // only whitespace there.
                var temp = reader.readLine()
                while (temp != null) {
                    response.append(temp)
                    temp = reader.readLine()
                }
                val debugData = JsonUtil.fromJson(response.toString(), DebugData::class.java)
                // The flag is written on the main dispatcher, and a null parse result leaves it
                // untouched.
                GlobalScope.launch(Dispatchers.Main) {
                    debugData?.let {
                        if (debugData.statusCode == 1 && debugData.debugFlag == 1) {
                            debugEnabled = true
                        }
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The close has its own try so that a failing close still lets disconnect run.
                try {
                    reader?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                conn?.disconnect()
            }
        }
    }

    /**
     * Gson target for the response: status and debug map to these fields, and both stay 0 when the
     * key is absent, so a missing key reads as disabled.
     */
    inner class DebugData {
        @SerializedName("status")
        var statusCode = 0
        @SerializedName("debug")
        var debugFlag = 0
    }
}
