package com.weltaria.common.login;

/**
 * The game's side of a sign-in.
 */
public interface LoginDelegate {

    /**
     * On failure the game receives a code and text instead of a player.
     */
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(int errCode, String errMsg);
}
