package com.ixnobex.feature.base.host;

/** Decrypts the {@code data} field of server answers. */
public interface DataCrypto {
    String decrypt(String data);
}
