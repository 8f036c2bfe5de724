package com.weltaria.common.login;

/**
 * The signed-in player handed to the game.
 */
public class UserInfo {
    /**
     * Public fields with no defaults, so any field left unset is null.
     */
    public String unionId;
    public String openId;
    public String userId;
    public String nickName;
}
