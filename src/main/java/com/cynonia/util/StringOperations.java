package com.cynonia.util;

import javax.servlet.http.HttpServletRequest;

public class StringOperations {

    /**
     * IP of the client that sent the request; a station is found by it.
     */
    public static String getIp(HttpServletRequest request) {
        return request.getRemoteAddr();
    }

    /**
     * Address of a file of this same application, on the server that answered the request.
     */
    public static String getUrlFileServer(HttpServletRequest request, String path) {
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
                + request.getContextPath() + path;
    }
}
