package com.ixnobex.feature.network.publish.response;

import com.ixnobex.library.base.entity.BaseRequestEntity;

/**
 * The server's reply envelope {@code {"status": int, "msg": String, "data": T}} under the name the
 * belsanex network API uses; status 1 is success.
 */
public class ResponseEntry<T> extends BaseRequestEntity<T> {
}
