// Stand-in: the leaderboard calls Main makes; Games.Leaderboards keeps them in memory.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Declares the leaderboard calls, with the player's score returned asynchronously through a
 * PendingResult.
 */
public interface Leaderboards {

    void submitScore(GoogleApiClient client, String leaderboardId, long score);

    PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(
            GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection);

    Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId);

    interface LoadPlayerScoreResult {
        Status getStatus();

        LeaderboardScore getScore();
    }
}
