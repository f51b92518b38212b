package com.belsanex.login.network;

import com.belsanex.network.base.BaseResponse;

import java.util.List;

/**
 * Reply of the nation list: area codes with their country names.
 */
public class NationModel extends BaseResponse {

    public List<Nation> data;

    public static class Nation {
        /** e.g. "+91" */
        public String code;
        public String name;
    }
}
