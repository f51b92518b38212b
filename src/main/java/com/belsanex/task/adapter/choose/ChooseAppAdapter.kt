/*
 * Lists ResolveInfo entries in a RecyclerView, with each row showing the entry's icon and label
 * loaded through the package manager. One caller-supplied callback, stored by setClickBk, receives
 * a row's entry when that row is tapped.
 */
package com.belsanex.task.adapter.choose

import android.content.Context
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.base.adapter.BaseAdapter
import com.belsanex.task.R

class ChooseAppAdapter(
        context: Context,
        mutableList: MutableList<ResolveInfo>
) : BaseAdapter<ChooseAppAdapter.ChooseAppVh, ResolveInfo>(context, mutableList) {

    /**
     * Null until setClickBk runs, so taps before then do nothing.
     */
    private var mCallBk: ((ResolveInfo?) -> Unit)? = null

    override fun getLayoutId(type: Int): Int {
        return 2131493051
    }

    fun setClickBk(callBk: ((ResolveInfo?) -> Unit)) {
        this.mCallBk = callBk
    }

    override fun getHolder(view: View?, type: Int): ChooseAppVh {
        return ChooseAppVh(view!!)
    }

    /**
     * A null holder is skipped. A null info still reaches setInfo, which then keeps the row's
     * previous icon and label but installs a listener that passes null.
     */
    override fun bindHolder(holder: ChooseAppVh?, info: ResolveInfo?, whereAt: Int) {
        if (null == holder) {
            return
        }
        holder.setInfo(info)
    }

    inner class ChooseAppVh(val v: View) : RecyclerView.ViewHolder(v) {

        private var mSrcIm: ImageView = v.findViewById(R.id.choose_app_src)

        private var mNameTx: TextView = v.findViewById(R.id.choose_app_name)


        fun setInfo(info: ResolveInfo?) {
            info?.let {
                mSrcIm.setImageDrawable(it.loadIcon(v.context.packageManager))
                mNameTx.text = it.loadLabel(v.context.packageManager)
            }

            v.setOnClickListener {
                // The callback is read when the tap happens, not at bind time, so a later
                // setClickBk also applies to rows already on screen.
                mCallBk?.invoke(info)
            }
        }

    }
}
