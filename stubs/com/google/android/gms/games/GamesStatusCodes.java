// Stand-in: the status codes the leaderboard stand-in answers with.
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
}
