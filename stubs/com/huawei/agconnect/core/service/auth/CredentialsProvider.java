/*
 * Stand-in for AppGallery Connect core's credentials provider: a sign-in service, not rebuilt;
 * it hands out one client token per instance, named after the app's client id.
 */
package com.huawei.agconnect.core.service.auth;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import java.util.UUID;

@Singleton
public class CredentialsProvider {

    private Token token;

    public synchronized Task<Token> getTokens() {
        if (token == null) {
            String clientId = AGConnectServicesConfig.fromContext(AGConnectInstance.getInstance().getContext())
                    .getString("/client/client_id");
            token = new Token(clientId + "." + UUID.randomUUID());
        }
        return TaskCompletionSource.fromResult(token);
    }
}
