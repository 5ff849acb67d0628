/*
 * Integer constants for response handling: State holds status values of a response plus negative
 * local ones, and Code holds server error codes numbered like HTTP statuses.
 */
package com.privador.library.util.http;

/**
 * Desc：stateCode->状态， http_code->请求码 , code->自定义内部码
 */
public class HttpCode {

    /**
     * HttpObserver compares error codes with STATE_DATA_EMPTY and turns that case into
     * onSuccess(null); it assigns its own -111 to -113 for local failures instead of the other
     * negative values here.
     */
    public static class State {
        public static final int STATE_SUCCESS = 1;
        public static final int STATE_EMPTY_LIST = 2;
        public static final int STATE_NOT_MORE_LIST = 3;
        public static final int STATE_ACCOUNT_BANNED = 7;

        /*
        出错但无返回数据时，视为成功
         */
        public static final int STATE_DATA_EMPTY = -9997;
        /*
        未知错误
         */
        public static final int STATE_NOT_KNOW_ERROR = -9998;
        /*
        网络原因导致
         */
        public static final int STATE_NET_ERROR = -9999;
    }


    /**
     * Kept apart from State; besides HTTP-style numbers it adds 530, 540 and 541 for blocked
     * users, IP addresses and devices.
     */
    public static class Code {

        public static final int CODE_SUCCESS = 200;

        public static final int CODE_PARAM_ERROR = 400;

        public static final int CODE_NO_LOGIN = 401;

        /**
         * 无权限
         */
        public static final int CODE_NO_PREMISSION = 403;

        public static final int CODE_FORBIR_MULIT = 405;

        public static final int CODE_TOKEN_ERROR = 422;

        public static final int CODE_SIGN_ERROR = 413;

        public static final int CODE_OTHER_ERROR = 500;

        /**
         * 黑名单用户
         */
        public static final int CODE_BLACK_LIST = 530;

        /**
         * 未授权的ip地址
         */
        public static final int CODE_PROHIBITED_IP = 540;

        /**
         * 未授权的设备
         */
        public static final int CODE_PROHIBITED_DEVICE = 541;
    }
}
