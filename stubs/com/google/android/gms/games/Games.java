// Stand-in for the games services: Leaderboards is a leaderboard server kept in memory, holding
// the highest score submitted to each board.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import java.util.HashMap;
import java.util.Map;

public final class Games {

    public static final com.google.android.gms.games.leaderboard.Leaderboards Leaderboards =
            new com.google.android.gms.games.leaderboard.Leaderboards() {

                private final Map<String, Long> best = new HashMap<>();

                @Override
                public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
                    // The client is ignored here, so scores are kept even while signed out; the
                    // real calls need a connected client.
                    best.merge(leaderboardId, score, Math::max);
                }

                @Override
                public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(
                        GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection) {
                    // Span and collection are ignored and the status is always OK, unlike the real
                    // service.
                    Long kept = best.get(leaderboardId);
                    LeaderboardScore score = kept == null ? null : new LeaderboardScore(kept);
                    return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
                        @Override public Status getStatus() { return new Status(GamesStatusCodes.STATUS_OK); }

                        @Override public LeaderboardScore getScore() { return score; }
                    });
                }

                @Override
                public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
                    return new Intent("games.stand_in.SHOW_LEADERBOARD").putExtra("leaderboard_id", leaderboardId);
                }
            };
}
