/*
 * Supplies a map of public request parameters, and setConfig passes it an AppNetConfig.
 */
package com.ixnobex.feature.network.publish;

import com.ixnobex.feature.network.publish.config.AppNetConfig;

import java.util.Map;

public interface PublicParamsProvider {
    Map<String, String> getParams();
    // 配置可变参数
    void setConfig(AppNetConfig config);
}
