/*
 * Binds each service interface the features look up through ImplProvider to this app's
 * implementation.
 */
package com.telteto.center.app.app;

import android.app.Application;

import com.belsanex.base.event.GameStateEvent;
import com.belsanex.base.login.LoginImpl;
import com.belsanex.base.service.MainManager;
import com.ixnobex.feature.activation.data.ActivationStore;
import com.ixnobex.feature.activation.publish.ActivationApi;
import com.ixnobex.feature.base.host.ActivationReader;
import com.ixnobex.feature.base.host.AppHost;
import com.ixnobex.feature.base.publish.ImplProvider;
import com.ixnobex.feature.network.NetConfig;
import com.ixnobex.feature.network.publish.PublicParamsProvider;
import com.ixnobex.feature.statistics.api.StatisticsService;
import com.ixnobex.feature.statistics.impl.StatisticsServiceImpl;
import com.telteto.center.app.AppMainManager;
import com.telteto.center.app.DownloadManager;

/**
 * The one place the program registers the implementations the code asks ImplProvider for. Runs
 * at the start of GameCenterApplication.onCreate, before anything asks.
 */
final class AppServices {
    private AppServices() {
    }

    static void register(final Application app) {
        // AppHost is answered with the Application passed in here.
        ImplProvider.register(AppHost.class, () -> app);
        ImplProvider.register(PublicParamsProvider.class, new NetConfig());
        // StatisticsService, ActivationReader and GameStateEvent are bound to existing singletons,
        // so ImplProvider callers and direct callers share one instance.
        ImplProvider.register(StatisticsService.class, StatisticsServiceImpl.getInstance());
        ImplProvider.register(MainManager.class, new AppMainManager());
        ImplProvider.register(ActivationApi.class, new com.ixnobex.feature.activation.core.ActivationManager());
        ImplProvider.register(ActivationReader.class, ActivationStore.getInstance());
        // DownloadManager is the GameStateEvent, so listeners registered through ImplProvider join
        // the same listener list that notifyChange walks.
        ImplProvider.register(GameStateEvent.class, DownloadManager.getInstance());
        ImplProvider.register(LoginImpl.class, new LoginImpl());
    }
}
