package com.ixnobex.feature.base.publish.crypto;

import com.ixnobex.feature.base.host.CipherService;
import com.ixnobex.feature.base.publish.ImplProvider;

/** The shared cipher service: the {@link CipherService} registered in ImplProvider. */
public final class ContentEncryptor {
    private ContentEncryptor() {
    }

    /** The registered cipher service, or null if none is registered (answers then pass plain). */
    public static CipherService getService() {
        return ImplProvider.getImpl(CipherService.class);
    }
}
