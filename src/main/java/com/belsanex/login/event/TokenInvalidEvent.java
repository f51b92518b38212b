package com.belsanex.login.event;

/**
 * Posted on EventBus when the server answers that the user's token is no longer valid (status
 * 4009); screens that need a valid session close on it.
 */
public class TokenInvalidEvent {
}
