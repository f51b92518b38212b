/*
 * Shows a logout confirmation screen with two buttons that share one click handler. The confirm
 * button asks the hosting SettingActivity to carry out the logout, and the later button backs out
 * as if Back were pressed. The layout is inflated in onCreateView, then onViewCreated looks up and
 * wires the buttons, so the lateinit fields are set before any click can reach onClick.
 */
package com.telteto.center.app.ui.frm.logout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belsanex.base.ui.BaseFragment
import com.telteto.center.app.R
import com.telteto.center.app.ui.setting.SettingActivity

class LogoutSureFrm : BaseFragment(), View.OnClickListener {
    private lateinit var mLoginBtn : TextView
    private lateinit var mLaterBtn : TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initListener()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frm_log_out_sure, container, false)
    }

    private fun initView(view: View){
        mLoginBtn = view.findViewById(R.id.logout_sure_login_btn)
        mLaterBtn = view.findViewById(R.id.logout_sure_later_btn)
    }

    private fun initListener(){
        mLoginBtn.setOnClickListener(this)
        mLaterBtn.setOnClickListener(this)
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            // Only a SettingActivity host can perform the logout; under any other activity, or
            // once the fragment is detached, this click does nothing.
            R.id.logout_sure_login_btn->{
                if( activity == null )return
                if(activity is SettingActivity){
                    (activity as SettingActivity).toSureLogOut()
                }
            }
            R.id.logout_sure_later_btn->{
                // Safe-call on activity, so a click after detach is dropped instead of throwing.
                activity?.onBackPressed()
            }
        }

    }
}
