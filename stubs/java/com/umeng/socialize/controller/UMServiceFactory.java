package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK's factory: one {@link UMSocialService} per descriptor
 * (e.g. "com.umeng.share", "com.umeng.login"), kept for the life of the process.
 */
public final class UMServiceFactory {

    private static final Map<String, UMSocialService> SERVICES =
            new HashMap<String, UMSocialService>();

    private UMServiceFactory() {
    }

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = SERVICES.get(descriptor);
        if (service == null) {
            service = new UMSocialService(descriptor);
            SERVICES.put(descriptor, service);
        }
        return service;
    }
}
