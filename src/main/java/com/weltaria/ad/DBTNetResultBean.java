package com.weltaria.ad;

/**
 * The pay server's answer: code 0 accepts the notice.
 */
public class DBTNetResultBean {
    /**
     * Any code other than 0 is passed on as a failure, with msg as its text.
     */
    public int code;
    public String msg;
}
