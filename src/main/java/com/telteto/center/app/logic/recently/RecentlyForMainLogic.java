package com.telteto.center.app.logic.recently;

import com.telteto.center.app.data.repo.recently.RecentlyRepository;
import com.telteto.center.app.model.ModuleList;

/**
 * The recently-played section of the Me page: it takes the title, icon and module of the lobby's
 * recently-played row.
 */
public class RecentlyForMainLogic {

    private static final RecentlyForMainLogic INSTANCE = new RecentlyForMainLogic();

    public static RecentlyForMainLogic getInstance() {
        return INSTANCE;
    }

    public String getTitle() {
        return RecentlyRepository.getInstance().getMainTitle();
    }

    public String getIconUrl() {
        ModuleList module = getModuleList();
        return module == null ? null : module.iconUrl;
    }

    public ModuleList getModuleList() {
        return RecentlyRepository.getInstance().mainModule;
    }
}
