package com.ixnobex.feature.base.host;

/** The cipher service the network layer is configured with; it decrypts server answers. */
public interface CipherService extends DataCrypto {
}
