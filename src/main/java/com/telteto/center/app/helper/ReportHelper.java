package com.telteto.center.app.helper;

import com.belsanex.analytics.EventReporter;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.model.ModuleList;
import com.telteto.center.app.widget.banner.BannerViewLayout;

import java.util.List;

/**
 * Reports that the games of a banner were shown (banner_show, one event per game), with the
 * banner's module and page.
 */
public class ReportHelper {

    public void reportShow(List<GameItem> games, BannerViewLayout banner) {
        if (games == null || banner == null) {
            return;
        }
        ModuleList module = banner.moduleList;
        int moduleId = module == null ? 0 : module.id;
        String moduleName = module == null ? null : module.title;
        int moduleLoc = module == null ? 0 : module.moduleLoc;
        for (int i = 0; i < games.size(); i++) {
            GameItem game = games.get(i);
            EventReporter.reportBannerShow(game.gameId, game.name, moduleId, moduleName, moduleLoc,
                    String.valueOf(i + 1), banner.pageId);
        }
    }
}
