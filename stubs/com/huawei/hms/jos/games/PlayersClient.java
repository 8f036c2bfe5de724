/*
 * Stand-in for HMS Games' PlayersClient (a sign-in service, not rebuilt): the player is the
 * signed-in account, the game's begin and end events are kept in order, and a session's play
 * time counts from its GAMEBEGIN.
 */
package com.huawei.hms.jos.games;

import android.os.SystemClock;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.GameTrialProcess;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayersClient {

    private static final List<String> events = new ArrayList<>();
    private static final Map<String, Long> sessionStarts = new HashMap<>();

    private final AuthHuaweiId account;

    PlayersClient(AuthHuaweiId account) {
        this.account = account;
    }

    /** The events submitted so far, as "type playerId". */
    public static synchronized List<String> getSubmittedEvents() {
        return new ArrayList<>(events);
    }

    private static <T> Task<T> notSignedIn() {
        return TaskCompletionSource.fromException(new ApiException(new Status(7018, "sign in first", null)));
    }

    public Task<Player> getCurrentPlayer() {
        return account == null ? PlayersClient.<Player>notSignedIn()
                : TaskCompletionSource.fromResult(new Player(account.getPlayerId(), account.getDisplayName()));
    }

    public Task<PlayerExtraInfo> getPlayerExtraInfo(String sessionId) {
        Long start;
        synchronized (PlayersClient.class) {
            start = sessionStarts.get(sessionId);
        }
        if (account == null || start == null) {
            return notSignedIn();
        }
        int minutes = (int) ((SystemClock.elapsedRealtime() - start) / 60000);
        return TaskCompletionSource.fromResult(new PlayerExtraInfo(account.getPlayerId(), account.isRealName(),
                account.isAdult(), minutes));
    }

    /** Answers {"transactionId": ...}; a GAMEBEGIN starts the session of that id. */
    public Task<String> submitPlayerEvent(String playerId, String transactionId, String eventType) {
        if (account == null) {
            return notSignedIn();
        }
        synchronized (PlayersClient.class) {
            events.add(eventType + " " + playerId);
            if ("GAMEBEGIN".equals(eventType)) {
                sessionStarts.put(transactionId, SystemClock.elapsedRealtime());
            }
        }
        return TaskCompletionSource.fromResult("{\"transactionId\":\"" + transactionId + "\"}");
    }

    /** The stand-in has no trial without sign-in, so the process is never called. */
    public void setGameTrialProcess(GameTrialProcess process) {
    }
}
