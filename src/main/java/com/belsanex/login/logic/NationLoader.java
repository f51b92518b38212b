package com.belsanex.login.logic;

import com.belsanex.login.network.NationModel;

import java.util.List;

/**
 * Holds the nation (area code) list once it has been loaded.
 */
public final class NationLoader {

    public volatile List<NationModel.Nation> nations;
}
