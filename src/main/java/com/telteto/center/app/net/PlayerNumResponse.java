package com.telteto.center.app.net;

import java.util.Map;

/**
 * Players now in each game: {@code {"status": 1, "data": {"<gameId>": "<count>", ...}}}.
 */
public class PlayerNumResponse {

    public int status;
    public Map<String, String> data;

    public boolean isSuccess() {
        return status == 1;
    }
}
