/*
 * Supplies a signature string made by appending the app version, read once from the APK entity at
 * construction, to a fixed prefix.
 */
package com.ixnobex.feature.remoteconfig

import android.content.Context
import com.ixnobex.feature.remoteconfig.api.SignatureSource
import com.ixnobex.library.base.entity.AppEntity
import com.ixnobex.library.base.util.AppUtil

internal class SignatureProvider(private val context: Context) : SignatureSource {

    private val appEntity: AppEntity = AppUtil.getApkEntity(context)

    override val signature: String
        get() = "____signature" + appEntity.appVer
}
