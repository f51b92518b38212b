package com.telteto.center.app.data.repo.recently;

import com.telteto.center.app.model.ModuleList;

/**
 * The "recently played" modules of the lobby page and of the recommend page (page "5"), as their
 * pages last came from the server: their titles and icon head the recently-played rows.
 */
public class RecentlyRepository {

    private static final RecentlyRepository INSTANCE = new RecentlyRepository();

    public ModuleList mainModule;
    public ModuleList recommendModule;

    public static RecentlyRepository getInstance() {
        return INSTANCE;
    }

    public void setModule(String pageId, ModuleList module) {
        if ("5".equals(pageId)) {
            recommendModule = module;
        } else {
            mainModule = module;
        }
    }

    public String getMainTitle() {
        return mainModule == null ? null : mainModule.title;
    }

    public String getRecommendTitle() {
        return recommendModule == null ? null : recommendModule.title;
    }

    public String getIconUrl() {
        if (mainModule != null) {
            return mainModule.iconUrl;
        }
        return recommendModule == null ? null : recommendModule.iconUrl;
    }
}
