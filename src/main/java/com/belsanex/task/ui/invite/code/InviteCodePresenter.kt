/*
 * Sends the invite code the user types to invite/bind_code as a signed POST and routes the answer
 * to the view. A binding flag allows only one request at a time, and both callbacks clear it
 * before touching the view. skip closes the page without binding.
 */
package com.belsanex.task.ui.invite.code

import android.app.Activity
import com.belsanex.base.RunTime
import com.belsanex.base.ui.BasePresenter
import com.belsanex.network.base.BaseResponse
import com.belsanex.network.base.ParamsBuilder
import com.belsanex.task.R
import com.belsanex.task.logic.TaskClickHandler
import com.belsanex.task.api.TaskApiRequest
import com.belsanex.task.util.ParamsSigner
import com.ixnobex.feature.network.okhttp.HttpClientFactory
import com.ixnobex.feature.network.okhttp.HttpRequest
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback

/**
 * Binds the code of the friend who invited the user (invite/bind_code, param code). Success
 * reports the invite-code task as done (which reloads the task state) and closes the page; a refusal shows the
 * server's reason under the field; no answer shows a toast.
 */
class InviteCodePresenter(private var activity: Activity?, view: InviteCodeContract.View) :
    BasePresenter<InviteCodeContract.View>(view), InviteCodeContract.Presenter {

    private var binding = false

    override fun bindCode(code: String?) {
        // A null or empty code sends nothing, and a tap while a request is still out is ignored.
        if (code.isNullOrEmpty() || binding) return
        binding = true
        val builder = HttpRequest.RequestBuilder<BaseResponse>()
        builder.baseUrl = if (RunTime.isDebug) "http://203.0.113.1:7212/" else "https://api.app.example/vapi/nemo_activity/"
        builder.path = "invite/bind_code"
        val params = ParamsBuilder.getParams()
        params["code"] = code
        builder.params = ParamsSigner.sign(params)
        builder.method = HttpRequest.METHOD_POST
        builder.client = HttpClientFactory.getClient()
        builder.callback = object : ResponseCallback<BaseResponse> {
            override fun onResponseSuccess(data: BaseResponse?, request: Any?, fromCache: Boolean) {
                // Cleared before the view check, so a later bind can still run if the view has
                // gone away in the meantime.
                binding = false
                val v = view ?: return
                // A success callback with no body shows the same try-later toast as a network
                // failure.
                if (data == null) {
                    v.showToastError(R.string.try_later)
                } else if (data.isSuccess) {
                    TaskClickHandler.getInstance().handle(true, "gc_invite_code")
                    v.showBindSuccess()
                } else {
                    // A server refusal shows its msg text under the field and leaves the page open
                    // for another try.
                    v.setBindErrorTip(data.msg)
                }
            }

            override fun onResponseFailure(e: Exception?, request: Any?) {
                binding = false
                view?.showToastError(R.string.try_later)
            }
        }
        TaskApiRequest(builder, "invite/bind_code").sendRequest()
    }

    override fun skip() {
        view?.finishActivity()
    }

    override fun onDetach() {
        activity = null
        super.onDetach()
    }
}
