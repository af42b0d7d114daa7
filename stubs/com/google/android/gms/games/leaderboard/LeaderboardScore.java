// Stand-in: one score kept by the in-memory leaderboard.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {

    private final long rawScore;

    public LeaderboardScore(long rawScore) {
        this.rawScore = rawScore;
    }

    public long getRawScore() {
        return rawScore;
    }
}
