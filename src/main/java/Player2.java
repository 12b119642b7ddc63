/*
 * Simulates one basketball player on a fixed-point court, where 1024 internal units make one court
 * unit, and holds its ratings, box-score counters, movement, computer decision making, animation
 * and save data. Each frame the caller runs update(dt), which refreshes distances, runs either the
 * controlled or the computer logic, picks a horizontal velocity from action and targetDir, and
 * integrates into nextPos; animate(dt) then commits and clamps that position, advances the frame
 * sequence and releases the ball on fixed ticks through onFrame. Computer positioning comes from
 * per-mode play tables read in loadPlay, while shots, passes, steals and blocks drive the ball
 * through GameScene and Basketball.currentGame. Before update runs, each instance needs its four
 * teammates, its five opponents, guardTarget and setAttributes, because most methods dereference
 * those links and the derived speeds. The jump lockouts and frameTime are statics shared by every
 * player.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

public final class Player2 {
    /**
     * Rows follow positionIndex; resetPosition reads columns 0 and 1 as x and y in court units,
     * mirroring y by courtSide.
     */
    private static final int[][] startPositions = {
        {-2, -20, 0, 0, 0}, 
        {8, 4, 0, 0, 0}, 
        {-8, -6, 0, 0, 0}, 
        {4, 13, 0, 0, 0}, 
        {-1, -3, 0, 0, 0}
    };

    /**
     * Spots used by moveToFallback, indexed by positionIndex, with y placed on the -courtSide
     * half. With positionIndex 1 and courtSide 1 the target becomes (8192, -30720).
     */
    private static final int[][] fallbackOffsets = {
        {0, 20, 0, 0, 0}, 
        {8, 30, 0, 0, 0}, 
        {-8, 30, 0, 0, 0}, 
        {3, 40, 0, 0, 0}, 
        {-3, 40, 0, 0, 0}
    };

    /**
     * Play tables read by loadPlay: one block per subMode, one row per positionIndex, each row {x,
     * y, holdTime, playType, playParam, finishRange}. 99999 in the last column lets the player count
     * as finished before reaching the spot.
     */
    private static final int[][][] shotAnimsA = {
        {
            {2, 14, 0, 4, 0, 0}, 
            {16, 20, 0, 0, 0, 99999}, 
            {-14, 20, 0, 0, 0, 99999}, 
            {8, 30, 0, 0, 0, 99999}, 
            {-8, 30, 0, 0, 0, 99999}
        }, 
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 38, 0, 0, 0, 0}, 
            {-16, 38, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }
    };
    /**
     * Read by loadPlay for mode 14, in the same row layout as shotAnimsA; its rows currently equal
     * that table's.
     */
    private static final int[][][] shotAnimsB = {
        {
            {2, 14, 0, 4, 0, 0}, 
            {16, 20, 0, 0, 0, 99999}, 
            {-14, 20, 0, 0, 0, 99999}, 
            {8, 30, 0, 0, 0, 99999}, 
            {-8, 30, 0, 0, 0, 99999}
        }, 
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 38, 0, 0, 0, 0}, 
            {-16, 38, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }
    };
    /**
     * Mode 11 table; loadPlay signs each y with the ball's y instead of courtSide. Row {16, 30, 0,
     * 0, 0, 0} with the ball at y -5000 gives target (16384, -30720), since x keeps its sign while
     * shiftX is 0.
     */
    private static final int[][][] passAnimsA = {
        {
            {16, 30, 0, 0, 0, 0}, 
            {0, 42, 0, 4, 0, 0}, 
            {-14, 30, 0, 0, 0, 99999}, 
            {8, 15, 0, 0, 0, 99999}, 
            {-8, 15, 0, 0, 0, 99999}
        }, 
        {
            {16, 30, 0, 0, 0, 0}, 
            {8, 50, 5, 0, 0, 0}, 
            {-14, 30, 0, 0, 0, 99999}, 
            {8, 0, 0, 0, 0, 99999}, 
            {-8, 0, 0, 0, 0, 99999}
        }, 
        {
            {16, 30, 0, 0, 0, 0}, 
            {8, 50, 0, 2, 0, 0}, 
            {-14, 30, 0, 0, 0, 99999}, 
            {8, 0, 0, 0, 0, 99999}, 
            {-8, 0, 0, 0, 0, 99999}
        }, 
        {
            {16, 30, 0, 0, 0, 99999}, 
            {8, 45, 0, 0, 0, 0}, 
            {-14, 30, 0, 0, 0, 99999}, 
            {8, 0, 0, 0, 0, 99999}, 
            {-8, 0, 0, 0, 0, 99999}
        }
    };
    /**
     * Mode 15 table, one of the two inbound modes, placed like passAnimsA with y signed by the
     * ball. The {8, 50, 0, 7, -99, 0} row uses playType 7, which keeps a ball holder's holdTime at
     * 2 and does not read playParam.
     */
    private static final int[][][] passAnimsB = {
        {
            {16, 30, 0, 0, 0, 0}, 
            {0, 42, 0, 4, 0, 0}, 
            {-14, 30, 0, 0, 0, 99999}, 
            {8, 15, 0, 0, 0, 99999}, 
            {-8, 15, 0, 0, 0, 99999}
        }, 
        {
            {16, 30, 0, 0, 0, 0}, 
            {8, 50, 10, 0, 0, 0}, 
            {-14, 30, 0, 0, 0, 99999}, 
            {8, 0, 0, 0, 0, 99999}, 
            {-8, 0, 0, 0, 0, 99999}
        }, 
        {
            {16, 30, 0, 0, 0, 0}, 
            {8, 50, 0, 7, -99, 0}, 
            {-14, 30, 0, 0, 0, 99999}, 
            {8, 0, 0, 0, 0, 99999}, 
            {-8, 0, 0, 0, 0, 99999}
        }
    };
    /**
     * Mode 16 table, placed around GameScene.getLastBallPos: x and y take the signs of that point,
     * then the point's y is added through clampOffset. The {27, 0, 0, 2, -999, 0} row makes a ball
     * holder pass with index -999, which picks the nearest teammate in its facing direction.
     */
    private static final int[][][] shootAnimsA = {
        {
            {15, -10, 0, 0, 0, 0}, 
            {27, 0, 20, 4, 0, 0}, 
            {14, 10, 0, 0, 0, 99999}, 
            {-8, 15, 0, 0, 0, 99999}, 
            {8, 15, 0, 0, 0, 99999}
        }, 
        {
            {15, -10, 0, 0, 0, 0}, 
            {27, 0, 0, 2, -999, 0}, 
            {14, 10, 0, 0, 0, 99999}, 
            {-8, 15, 0, 0, 0, 99999}, 
            {8, 15, 0, 0, 0, 99999}
        }, 
        {
            {15, -10, 0, 0, 0, 0}, 
            {22, 0, 0, 0, 0, 0}, 
            {14, 10, 0, 0, 0, 99999}, 
            {-8, 15, 0, 0, 0, 99999}, 
            {8, 15, 0, 0, 0, 99999}
        }
    };
    /**
     * Mode 17 table, the second inbound mode, placed the same way as shootAnimsA around the last
     * ball position.
     */
    private static final int[][][] shootAnimsB = {
        {
            {15, -10, 0, 0, 0, 0}, 
            {27, 0, 20, 4, 0, 0}, 
            {14, 10, 0, 0, 0, 99999}, 
            {-8, 15, 0, 0, 0, 99999}, 
            {8, 15, 0, 0, 0, 99999}
        }, 
        {
            {15, -10, 0, 0, 0, 0}, 
            {27, 0, 0, 0, 0, 0}, 
            {14, 10, 0, 0, 0, 99999}, 
            {-8, 15, 0, 0, 0, 99999}, 
            {8, 15, 0, 0, 0, 99999}
        }, 
        {
            {15, -10, 0, 0, 0, 0}, 
            {27, 0, 0, 7, -999, 0}, 
            {14, 10, 0, 0, 0, 99999}, 
            {-8, 15, 0, 0, 0, 99999}, 
            {8, 15, 0, 0, 0, 99999}
        }
    };
    /**
     * Mode 0 table, the one resetPlay selects. Row {5, 10, 10, 4, 0, 0} holds its player for 10
     * updates and, through playType 4, calls for the ball.
     */
    private static final int[][][] defenseAnims = {
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 0, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }, 
        {
            {20, 40, 0, 0, 0, 0}, 
            {5, 10, 0, 0, 0, 0}, 
            {-15, 15, 0, 0, 0, 0}, 
            {-20, 40, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }, 
        {
            {20, 40, 0, 0, 0, 0}, 
            {5, 10, 10, 4, 0, 0}, 
            {-15, 15, 0, 0, 0, 0}, 
            {-20, 40, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }, 
        {
            {20, 30, 0, 0, 0, 0}, 
            {-2, 40, 0, 0, 0, 0}, 
            {-15, 25, 0, 0, 0, 0}, 
            {-20, 40, 0, 0, 0, 0}, 
            {-10, 15, 0, 0, 0, 99999}
        }, 
        {
            {20, 30, 0, 0, 0, 0}, 
            {-2, 40, 0, 6, 0, 0}, 
            {-15, 25, 0, 0, 0, 0}, 
            {-20, 40, 0, 0, 0, 0}, 
            {-10, 15, 0, 0, 0, 99999}
        }
    };
    /**
     * Mode 1 table. Its playType 3 rows make a finished player take action 5; such a player also
     * stops any opponent it collides with while its team has the ball, and findPassTarget and
     * isForwardOption never pick it.
     */
    private static final int[][][] dribbleAnims = {
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 0, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }, 
        {
            {-15, 10, 0, 0, 0, 0}, 
            {18, 24, 0, 4, 0, 0}, 
            {-16, 10, 0, 0, 0, 0}, 
            {0, 14, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }, 
        {
            {-15, 10, 0, 0, 0, 0}, 
            {18, 24, 0, 0, 0, 0}, 
            {8, 12, 0, 0, 0, 0}, 
            {0, 14, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }, 
        {
            {-15, 10, 0, 0, 0, 0}, 
            {18, 24, 0, 0, 0, 0}, 
            {8, 12, 0, 4, 0, 0}, 
            {0, 14, 0, 3, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }, 
        {
            {-15, 10, 0, 0, 0, 0}, 
            {18, 24, 0, 0, 0, 0}, 
            {8, 12, 0, 1, 0, 0}, 
            {0, 14, 0, 3, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }
    };

    /**
     * Mode 2 table. No row carries 99999, so every player must come within one unit of its spot on
     * both axes before it counts as finished.
     */
    private static final int[][][] jumpAnimsA = {
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 0, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 0}
        }, 
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 0, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 0}
        }, 
        {
            {5, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 0, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {-15, 40, 0, 4, 0, 0}, 
            {-10, 35, 0, 3, 0, 0}
        }, 
        {
            {5, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 0, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {-15, 40, 0, 1, 0, 0}, 
            {-10, 35, 0, 3, 0, 0}
        }
    };
    /**
     * Mode 3 table; only position 4 may count as finished before arriving.
     */
    private static final int[][][] jumpAnimsB = {
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 0, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }, 
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 0, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {5, 25, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }, 
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 0, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {5, 25, 0, 4, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }, 
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 0, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {5, 25, 0, 1, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }
    };

    /**
     * Mode 4 table; its row {-8, 30, 0, 4, 0, 99999} both calls for the ball and finishes early.
     */
    private static final int[][][] jumpAnimsC = {
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 0, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }, 
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 0, 0, 0}, 
            {-16, 20, 0, 4, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-8, 30, 0, 0, 0, 99999}
        }, 
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 0, 0, 0}, 
            {-20, 25, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-8, 30, 0, 0, 0, 99999}
        }, 
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 0, 0, 0}, 
            {-20, 25, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-8, 30, 0, 4, 0, 99999}
        }, 
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 0, 0, 0}, 
            {-20, 25, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-8, 30, 0, 1, 0, 99999}
        }
    };
    /**
     * Mode 5 table; from subMode 1 on every finishRange is 0, so all five players must reach their
     * spots.
     */
    private static final int[][][] passAnimsC = {
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 0, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }, 
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 4, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {12, 25, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 0}
        }, 
        {
            {0, 10, 0, 0, 0, 0}, 
            {2, 25, 0, 0, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {12, 25, 0, 3, 0, 0}, 
            {-10, 35, 0, 0, 0, 0}
        }, 
        {
            {0, 10, 0, 0, 0, 0}, 
            {2, 25, 0, 5, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {12, 25, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 0}
        }, 
        {
            {0, 10, 0, 0, 0, 0}, 
            {2, 25, 0, 0, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {12, 40, 0, 1, 0, 0}, 
            {-10, 35, 0, 0, 0, 0}
        }
    };
    /**
     * Mode 6 table, with four subModes.
     */
    private static final int[][][] blockAnims = {
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 0, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }, 
        {
            {0, 12, 0, 0, 0, 0}, 
            {-5, 16, 0, 0, 0, 0}, 
            {0, 20, 0, 0, 0, 0}, 
            {0, 25, 0, 0, 0, 0}, 
            {-20, 35, 0, 4, 0, 0}
        }, 
        {
            {0, 12, 0, 0, 0, 0}, 
            {-5, 16, 0, 4, 0, 0}, 
            {0, 20, 0, 0, 0, 0}, 
            {0, 25, 0, 0, 0, 0}, 
            {-20, 35, 0, 0, 0, 99999}
        }, 
        {
            {0, 12, 0, 0, 0, 0}, 
            {-5, 16, 0, 4, 0, 0}, 
            {0, 20, 0, 0, 0, 0}, 
            {0, 25, 0, 0, 0, 0}, 
            {-20, 35, 0, 0, 0, 99999}
        }
    };

    /**
     * Mode 7 table; only subMode 2 gives position 0 a call for the ball, at y 30.
     */
    private static final int[][][] stealAnims = {
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 0, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }, 
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 4, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }, 
        {
            {0, 30, 0, 4, 0, 0}, 
            {16, 20, 0, 0, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }
    };

    /**
     * Mode 8 table, the only one with six subModes.
     */
    private static final int[][][] layupAnims = {
        {
            {0, 10, 0, 0, 0, 0}, 
            {16, 20, 0, 0, 0, 0}, 
            {-16, 20, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }, 
        {
            {0, 10, 0, 4, 0, 0}, 
            {22, 38, 0, 0, 0, 0}, 
            {-22, 38, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }, 
        {
            {0, 10, 0, 0, 0, 0}, 
            {22, 38, 0, 4, 0, 0}, 
            {-22, 38, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }, 
        {
            {0, 10, 0, 0, 0, 0}, 
            {22, 38, 0, 5, 0, 0}, 
            {-22, 38, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }, 
        {
            {0, 10, 0, 4, 0, 0}, 
            {22, 38, 0, 0, 0, 0}, 
            {-22, 38, 0, 0, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }, 
        {
            {0, 10, 0, 0, 0, 0}, 
            {22, 38, 0, 0, 0, 0}, 
            {-22, 38, 0, 4, 0, 0}, 
            {10, 35, 0, 0, 0, 0}, 
            {-10, 35, 0, 0, 0, 99999}
        }
    };

    /**
     * Fallback for every mode loadPlay does not list, which includes 9, 10 and 12. Rows with
     * playType 6 and playParam -99 shoot when isGoodShot passes and otherwise pass through
     * choosePassTarget; the playType 2 row always passes that way.
     */
    private static final int[][][] defaultAnims = {
        {
            {0, 10, 0, 0, 0, 0}, 
            {20, 20, 0, 0, 0, 0}, 
            {-20, 20, 0, 0, 0, 0}, 
            {15, 40, 0, 0, 0, 0}, 
            {-15, 40, 0, 0, 0, 99999}
        }, 
        {
            {0, 10, 2, 2, -99, 0}, 
            {20, 20, 0, 6, -99, 0}, 
            {-20, 20, 0, 6, -99, 0}, 
            {15, 40, 0, 6, -99, 0}, 
            {-15, 40, 0, 6, -99, 0}
        }, 
        {
            {0, 10, 0, 0, 0, 0}, 
            {20, 20, 0, 0, 0, 0}, 
            {-20, 20, 0, 0, 0, 0}, 
            {15, 40, 0, 0, 0, 0}, 
            {-15, 40, 0, 0, 0, 0}
        }, 
        {
            {0, 10, 2, 2, -99, 0}, 
            {20, 20, 0, 6, -99, 0}, 
            {-20, 20, 0, 6, -99, 0}, 
            {15, 40, 0, 6, -99, 0}, 
            {-15, 40, 0, 6, -99, 0}
        }
    };

    /**
     * Source rectangles, one per frame number, passed as the first four arguments of
     * animator.setLayout; the frame numbers come from frameSequences.
     */
    private static final int[][] frameRects = {
        {0, 0, 32, 33}, 
        {32, 0, 22, 34}, 
        {54, 0, 32, 34}, 
        {86, 0, 32, 37}, 
        {118, 0, 22, 38}, 
        {140, 0, 27, 38}, 
        {167, 0, 25, 39}, 
        {192, 0, 12, 40}, 
        {204, 0, 26, 40}, 
        {230, 0, 38, 40}, 
        {268, 0, 18, 41}, 
        {286, 0, 19, 41}, 
        {305, 0, 20, 41}, 
        {325, 0, 21, 41}, 
        {336, 41, 28, 41}, 
        {324, 41, 12, 42}, 
        {311, 41, 13, 42}, 
        {295, 41, 16, 42}, 
        {279, 41, 16, 42}, 
        {262, 41, 17, 42}, 
        {244, 40, 18, 42}, 
        {226, 40, 18, 42}, 
        {208, 40, 18, 42}, 
        {189, 40, 19, 42}, 
        {170, 39, 19, 42}, 
        {151, 39, 19, 42}, 
        {131, 38, 20, 42}, 
        {110, 38, 21, 42}, 
        {87, 37, 23, 42}, 
        {63, 37, 24, 42}, 
        {35, 34, 28, 42}, 
        {22, 34, 13, 43}, 
        {6, 33, 16, 43}, 
        {0, 76, 17, 43}, 
        {17, 77, 18, 43}, 
        {35, 76, 19, 43}, 
        {54, 79, 19, 43}, 
        {73, 79, 29, 43}, 
        {102, 80, 20, 44}, 
        {122, 80, 12, 45}, 
        {134, 80, 16, 46}, 
        {150, 81, 17, 46}, 
        {167, 81, 20, 46}, 
        {187, 82, 22, 46}, 
        {209, 82, 25, 46}, 
        {234, 83, 31, 46}, 
        {265, 83, 14, 47}, 
        {279, 83, 15, 47}, 
        {294, 83, 16, 47}, 
        {310, 83, 24, 47}, 
        {334, 83, 12, 48}, 
        {346, 82, 15, 48}, 
        {348, 130, 16, 48}, 
        {330, 131, 18, 48}, 
        {312, 130, 18, 48}, 
        {290, 130, 22, 48}, 
        {265, 130, 25, 48}, 
        {253, 129, 12, 49}, 
        {231, 129, 22, 50}, 
        {208, 128, 23, 50}, 
        {179, 128, 29, 50}, 
        {166, 127, 13, 51}, 
        {150, 127, 16, 51}, 
        {127, 126, 23, 51}, 
        {116, 125, 11, 52}, 
        {90, 124, 26, 54}, 
        {74, 122, 16, 55}, 
        {63, 122, 11, 56}, 
        {50, 122, 13, 56}, 
        {39, 119, 11, 57}, 
        {26, 120, 13, 57}, 
        {12, 120, 14, 57}
    };

    /**
     * Same index as frameRects. Columns 0 and 1 go to Sprite.setLayout with the rectangle; columns
     * 2 and 3 become offsetX and offsetY.
     */
    private static final int[][] frameOffsets = {
        {13, 30, 16, -18}, 
        {15, 29, 0, -20}, 
        {21, 30, 9, -19}, 
        {22, 30, -21, -20}, 
        {14, 33, -6, -16}, 
        {20, 32, -3, -20}, 
        {13, 35, 3, -6}, 
        {7, 44, -2, -45}, 
        {10, 32, -6, -19}, 
        {22, 33, -21, -20}, 
        {13, 39, -7, -17}, 
        {12, 39, -6, -18}, 
        {13, 37, 4, -22}, 
        {13, 38, -1, -31}, 
        {16, 38, -11, -6}, 
        {8, 39, -6, -8}, 
        {8, 39, -3, -18}, 
        {10, 50, 3, -51}, 
        {9, 39, -4, -18}, 
        {11, 39, -4, -17}, 
        {10, 39, 3, -18}, 
        {11, 39, -5, -21}, 
        {12, 39, 4, -21}, 
        {11, 39, -5, -17}, 
        {11, 39, 6, -7}, 
        {13, 39, -11, -21}, 
        {13, 39, 4, -16}, 
        {13, 38, -11, -20}, 
        {16, 39, -9, -28}, 
        {14, 39, 7, -28}, 
        {18, 33, -14, -20}, 
        {8, 39, -3, -18}, 
        {11, 39, -4, -28}, 
        {11, 39, -9, -5}, 
        {11, 39, 3, -17}, 
        {11, 39, -6, -22}, 
        {11, 38, 4, -6}, 
        {21, 39, -12, -32}, 
        {12, 39, -5, -3}, 
        {5, 45, -10, -52}, 
        {10, 46, 2, -46}, 
        {11, 46, 0, -54}, 
        {15, 46, -7, -53}, 
        {15, 46, -13, -53}, 
        {10, 46, -16, -56}, 
        {15, 39, 11, -26}, 
        {7, 47, 1, -47}, 
        {8, 47, -2, -49}, 
        {9, 47, -9, -52}, 
        {14, 40, 1, -34}, 
        {4, 48, -2, -55}, 
        {9, 48, 1, -54}, 
        {10, 48, -4, -47}, 
        {6, 48, -4, -51}, 
        {11, 48, -4, -47}, 
        {11, 48, -1, -48}, 
        {10, 48, -13, -58}, 
        {0, 49, 17, -54}, 
        {7, 50, 0, -50}, 
        {8, 50, -3, -51}, 
        {13, 50, -6, -51}, 
        {9, 51, -8, -50}, 
        {7, 51, -1, -50}, 
        {13, 51, -13, -50}, 
        {6, 52, -5, -51}, 
        {12, 54, 10, -55}, 
        {8, 55, 1, -54}, 
        {5, 56, -1, -56}, 
        {6, 56, -2, -56}, 
        {6, 57, -1, -57}, 
        {7, 57, 1, -57}, 
        {8, 57, 0, -57}
    };

    /**
     * Indexed by action: the first row of that action's block in frameSequences. Several actions
     * share a base, such as 1, 2 and 6 at 8.
     */
    private static final int[] frameBase = {0, 8, 8, 16, 24, 32, 8, 48, 52, 60, 64, 72, 76, 80, 32, 84, 92, 92};

    /**
     * Direction variants per action, 8 or 4. updateAnimation picks row frameBase[action] +
     * ((facing + 2) % 8) * frameSizes[action] / 8, so a 4-variant action changes row only every
     * second direction. Action 3 facing 0 gives 16 + 2 * 8 / 8 = 18.
     */
    private static final int[] frameSizes = {8, 8, 8, 8, 8, 8, 4, 4, 8, 4, 8, 4, 4, 4, 4, 8, 4, 4};

    /**
     * Each row lists frame numbers for successive animation ticks and ends in -1; updateAnimation
     * plays a row of n numbers over n ticks before it restarts the row or ends the action.
     */
    private static final int[][] frameSequences = {
        {31, 31, 31, 31, 31, 31, 16, 16, 16, 16, -1}, 
        {34, 34, 34, 34, 34, 34, 20, 20, 20, 20, -1}, 
        {26, 26, 26, 26, 26, 26, 23, 23, 23, 23, -1}, 
        {34, 34, 34, 34, 34, 34, 20, 20, 20, 20, -1}, 
        {31, 31, 31, 31, 31, 31, 16, 16, 16, 16, -1}, 
        {18, 18, 18, 18, 18, 18, 19, 19, 19, 19, -1}, 
        {11, 11, 11, 11, 11, 11, 10, 10, 10, 10, -1}, 
        {18, 18, 18, 18, 18, 18, 19, 19, 19, 19, -1}, 
        {25, 14, 27, -1}, 
        {25, 14, 27, -1}, 
        {22, 36, 12, -1}, 
        {25, 14, 27, -1}, 
        {25, 14, 27, -1}, 
        {25, 14, 27, -1}, 
        {21, 38, 35, -1}, 
        {25, 14, 27, -1}, 
        {69, 69, 69, 61, 61, 61, 61, -1}, 
        {71, 71, 71, 54, 54, 54, 54, -1}, 
        {70, 70, 70, 46, 46, 46, 46, -1}, 
        {71, 71, 71, 54, 54, 54, 54, -1}, 
        {69, 69, 69, 61, 61, 61, 61, -1}, 
        {67, 67, 67, 64, 64, 64, 64, -1}, 
        {68, 68, 68, 62, 62, 62, 62, -1}, 
        {67, 67, 67, 64, 64, 64, 64, -1}, 
        {32, 32, 32, 15, 15, 15, -1}, 
        {32, 32, 32, 15, 15, 15, -1}, 
        {29, 29, 29, 24, 24, 24, -1}, 
        {32, 32, 32, 15, 15, 15, -1}, 
        {32, 32, 32, 15, 15, 15, -1}, 
        {32, 32, 32, 15, 15, 15, -1}, 
        {28, 28, 28, 33, 33, 33, -1}, 
        {32, 32, 32, 15, 15, 15, -1}, 
        {5, -1}, 
        {2, -1}, 
        {0, -1}, 
        {2, -1}, 
        {5, -1}, 
        {30, -1}, 
        {9, -1}, 
        {30, -1}, 
        {5, -1}, 
        {2, -1}, 
        {0, -1}, 
        {2, -1}, 
        {5, -1}, 
        {30, -1}, 
        {9, -1}, 
        {30, -1}, 
        {63, 63, 63, -1}, 
        {52, 52, 52, -1}, 
        {63, 63, 63, -1}, 
        {66, 66, 66, -1}, 
        {43, 43, 43, 43, 44, 44, 44, -1}, 
        {42, 42, 42, 42, 39, 39, 39, -1}, 
        {51, 51, 51, 51, 41, 41, 41, -1}, 
        {42, 42, 42, 42, 39, 39, 39, -1}, 
        {43, 43, 43, 43, 44, 44, 44, -1}, 
        {48, 48, 48, 48, 56, 56, 56, -1}, 
        {53, 53, 53, 53, 50, 50, 50, -1}, 
        {48, 48, 48, 48, 56, 56, 56, -1}, 
        {37, 37, -1}, 
        {13, 13, -1}, 
        {37, 37, -1}, 
        {49, 49, -1}, 
        {60, 60, 60, 60, 60, 58, -1}, 
        {65, 65, 65, 65, 65, 57, -1}, 
        {17, 17, 17, 17, 17, 40, -1}, 
        {65, 65, 65, 65, 65, 57, -1}, 
        {60, 60, 60, 60, 60, 58, -1}, 
        {59, 59, 59, 59, 59, 55, -1}, 
        {7, 7, 7, 7, 7, 47, -1}, 
        {59, 59, 59, 59, 59, 55, -1}, 
        {37, 37, 37, -1}, 
        {13, 13, 13, -1}, 
        {37, 37, 37, -1}, 
        {49, 49, 49, -1}, 
        {4, 4, 45, 45, 4, -1}, 
        {6, 45, 45, 4, 6, -1}, 
        {4, 4, 45, 45, 4, -1}, 
        {45, 45, 4, 4, 6, -1}, 
        {3, 3, 3, 3, -1}, 
        {1, 1, 1, 1, -1}, 
        {3, 3, 3, 3, -1}, 
        {8, 8, 8, 8, -1}, 
        {58, 58, 58, 58, 58, 58, 58, 58, 58, 58, -1}, 
        {57, 57, 57, 57, 57, 57, 57, 57, 57, 57, -1}, 
        {40, 40, 40, 40, 40, 40, 40, 40, 40, 40, -1}, 
        {57, 57, 57, 57, 57, 57, 57, 57, 57, 57, -1}, 
        {58, 58, 58, 58, 58, 58, 58, 58, 58, 58, -1}, 
        {55, 55, 55, 55, 55, 55, 55, 55, 55, 55, -1}, 
        {47, 47, 47, 47, 47, 47, 47, 47, 47, 47, -1}, 
        {55, 55, 55, 55, 55, 55, 55, 55, 55, 55, -1}, 
        {63, 63, 63, -1}, 
        {52, 52, 52, -1}, 
        {63, 63, 63, -1}, 
        {66, 66, 66, -1}
    };

    /**
     * Indexed by the shooter's |x| in court units. A shot counts as two points when |y| exceeds
     * the entry and distToBasket is at most 27, otherwise three; from |x| 20 on, the entry 99
     * makes every shot a three. Example: |x| 10 gives 18, so a shot from y 30 within 27 units is a
     * two.
     */
    private static final int[] sideLimits = {14, 14, 14, 14, 15, 15, 15, 16, 16, 17, 18, 19, 20, 21, 22, 24, 27, 30, 34, 40, 99, 99, 99, 99, 99};

    /**
     * Set when an action-15 sequence ends and cleared by releaseDunk; while false, integrate
     * switches an airborne walking player into action 15.
     */
    private boolean dunkPending;
    /**
     * Directions stored by startDunkJump; integrate uses them during action 10 to stop x at the
     * centre line and y at the basket line.
     */
    private byte dirX;
    private byte dirY;
    /**
     * Zone 0 to 7, refreshed by updateZone only for human-controlled players running offence.
     */
    public byte zone;
    private byte speed;
    private byte twoPtShooting;
    private byte threePtShooting;
    /**
     * Dunk rating; chooseShotAction compares it with the distance and uses it as a chance out of
     * ten.
     */
    private byte dunking = 0;
    public byte rebounding;
    private byte blocking;
    private byte handling;
    public byte twoPtAttempts;
    public byte threePtAttempts;
    public byte twoPtMade;
    public byte threePtMade;
    public byte steals;
    public byte assists;
    public byte rebounds;
    public byte blocks;
    public String nickname;
    public String fullName;
    /**
     * Kept exclusive within a team by setControlled. A controlling player skips the computer logic
     * except during the inbound modes 15 and 17.
     */
    public boolean controlling;
    public boolean humanControlled;
    /**
     * True while an action must run to its end. updateAi, shoot, passTo, startBlock and
     * jumpForBall do nothing while it is set, and updateAnimation clears it when a sequence ends.
     */
    public boolean busy;
    public boolean hasBall;
    public boolean teamHasBall;
    /**
     * Set by startDunkJump. While true, an uncontrolled, unforced setTargetDir call stores
     * targetDir without turning the player.
     */
    private boolean pendingMove;
    public boolean isPassReceiver;
    /**
     * Whether the player has completed its current play position; isReady returns it for computer
     * players and during inbounds.
     */
    public boolean finished;
    private boolean wantsBall;
    public boolean chasesBall;
    private boolean isWaiting;
    /**
     * Set on a ball carrier when a defender engages it within range; updateControlled rolls its
     * defender-marking check only while it is true.
     */
    private boolean canInterrupt;
    /**
     * Checked during action 11: updateAnimation clears it and calls shoot.
     */
    private boolean pendingSteal;
    /**
     * While set, integrate moves the player at half speed and counts slowTimer down by dt from the
     * 2000 that slowDown gives it.
     */
    private boolean isSlowed;
    private int slowTimer;
    /**
     * Slot 0 to 4 within the team; it selects start spots, fallback spots and play rows, and fixes
     * how teammate slots map to positions.
     */
    public int positionIndex;
    public int defenseSetting;
    /**
     * mode picks the play table in loadPlay and subMode its block. loadPlay runs only while
     * lastSubMode differs from subMode, and setMode sets lastSubMode to -99 to force a reload.
     */
    private int mode;
    private int subMode;
    private int lastSubMode;
    /**
     * Updates left before a play position can count as finished; updateOffense decrements it once
     * per call, and updateAi keeps it at 2 while busy.
     */
    private int holdTime;
    /**
     * Column 3 of the play row, handled by executePlay: 1 shoot, 2 pass to playParam, 3 stand as
     * action 5 once finished, 4 call for the ball, 5 shoot if isGoodShot, 6 shoot or pass, 7 hold
     * the ball.
     */
    private int playType;
    /**
     * Pass index for playTypes 2 and 6: a positionIndex, -99 for choosePassTarget or -999 for the
     * facing-based findPassTarget.
     */
    private int playParam;
    /**
     * Distance in whole court units, refreshed by computeDistanceToBasket or computeDistanceToRim.
     */
    private int distToBasket;
    /**
     * Vector to the basket or rim in internal units, overwritten by every distance method;
     * releaseShot and releaseLayup build the ball velocity from it.
     */
    private int dirToGoalX;
    private int dirToGoalY;
    /**
     * 1 or -1; courtSide * 41984 is the y that driveToBasket, startShot and
     * computeDistanceToBasket aim at while this team has the ball.
     */
    public int courtSide;
    /**
     * Manhattan distance in whole units to the basket at courtSide while the team has the ball, at
     * -courtSide otherwise. contest, tryBlock and both shot rolls compare it between players, and
     * update refreshes it first.
     */
    private int attackedBasketDistance;
    /**
     * Sprite offsets taken from frameOffsets, with x mirrored when the sprite is flipped.
     */
    public int offsetX;
    public int offsetY;
    /**
     * The frame number currently shown; frameTick is the position within frameSeq.
     */
    private int frameIndex;
    public int frameTick;
    /**
     * Current animation and behaviour code; it indexes frameBase and frameSizes and decides on
     * which tick onFrame releases the ball.
     */
    public int action;
    /**
     * Animated ticks left before facing snaps to targetDir.
     */
    private int cooldown;
    /**
     * Read by setIndicatorTimed: a new indicator is applied only while this is 0 or when it
     * differs from the one shown.
     */
    private int indicatorDuration;
    /**
     * Chosen by attemptFake; at tick 1 of action 12, true keeps targetDir at initialDir and false
     * turns it round.
     */
    private boolean isFastBreak;
    /**
     * Counted down by dt in animate; updateControlled on offence resets it to 3000 once it drops
     * below zero.
     */
    private int actionCooldown;
    /**
     * Updates the player pauses for, set by a failed steal or a collision; updateAi spends them
     * before any other decision.
     */
    public int waitTime;
    private int initialDir;
    private int targetDir;
    private int facing;
    private int straightSpeed;
    private int diagonalSpeed;
    /**
     * Squared distance in court units below which a walking player counts as finished, from column
     * 5 of the play row.
     */
    private int finishRange;
    /**
     * Positions and velocities in internal units, 1024 per court unit, with index 2 as height.
     * nextPos is the proposed position, pos the committed one, and target the point the computer
     * logic walks toward.
     */
    private int[] nextPos;
    private int[] pos;
    private int[] velocity;
    private int[] target;
    /**
     * The player that last marked this one as pass receiver; releaseShot credits it with an
     * assist.
     */
    private Player2 passer;
    private int passCooldown;
    /**
     * The four other players of the team. Code converts between slot and positionIndex by skipping
     * this player's own index, so the slots must list the other positions in ascending order.
     */
    private Player2[] teammates;
    /**
     * All five players of the other team, set through setOpponent.
     */
    private Player2[] opponents;
    /**
     * The opponent this player marks; guard, the indicators, the score deficit and the steal logic
     * dereference it, so it must be set before update. updateDefense may switch it for position 0.
     */
    public Player2 guardTarget;
    /**
     * Receiver of the pass in progress; startPass and releasePass read it.
     */
    private Player2 passTarget;
    /**
     * The last player checkCollision was called with, hit or not; attemptFake and stopAtCurrent
     * take its rating.
     */
    private Player2 nearestOpponent;
    public int teamIndex;
    public Sprite animator;
    /**
     * Reused argument array for the commentary built in setHasBall.
     */
    public String[] messageArgs = new String[2];

    /**
     * String ids compared with nickname in getDisplayName, index for index beside PLAYER_NAMES.
     */
    private static final int[] nameStringIds = {1217, 1218, 1219, 1220, 1221};

    public static final String[] PLAYER_NAMES = {"Yao", "Shaq", "Kobe", "Le Bron", "Rasheed"};

    /**
     * The row of frameSequences currently playing.
     */
    public int[] frameSeq = null;
    /**
     * Scratch output of directionVelocity for positionBetween.
     */
    public int[] offsetBuf = new int[2];
    /**
     * Slot order built by choosePassTarget.
     */
    public int[] orderIdx = new int[4];
    public String[] stealArgs = new String[1];
    /**
     * Jump lockout deadlines shared by all instances; canJump compares them with frameTime.
     */
    public static long aiJumpLockUntil = 0L;
    public static long humanJumpLockUntil = 0L;
    /**
     * Last time stored by updateTime.
     */
    public static long frameTime = 0L;
    /**
     * Reused argument arrays for commentary in startShot, blockShot and deflectShot.
     */
    public String[] shotArgs = new String[2];
    public String[] blockArgs = new String[1];
    public String[] tipArgs = new String[1];

    /**
     * Only the animator and the arrays are created; teammates, opponents, ratings and guardTarget
     * stay unset until their setters run. lastSubMode starts at -99 so the first offensive update
     * loads a play.
     */
    public Player2(boolean humanControlled) {
        this.animator = new Sprite();
        this.frameTick = 0;
        this.frameIndex = 0;
        this.waitTime = 0;
        this.humanControlled = humanControlled;
        this.hasBall = false;
        this.facing = 0;
        this.lastSubMode = -99;
        this.opponents = new Player2[5];
        this.teammates = new Player2[4];
        this.nextPos = new int[3];
        this.pos = new int[3];
        this.velocity = new int[3];
        this.target = new int[3];
    }

    public final void setTarget(int x, int y, int z) {
        GameScene.setDebugStep(8000);
        this.target[0] = x;
        this.target[1] = y;
        this.target[2] = z;
    }

    public final void loadImages(Image image, Image mirrored) {
        this.animator.setImages(image, mirrored);
    }

    /**
     * reserved is not stored, and every call also restarts all box-score counters at zero.
     */
    public final void setAttributes(byte speed, byte twoPtShooting, byte threePtShooting, byte dunking, byte rebounding, byte blocking, byte handling, byte reserved, String nickname, String fullName) {
        this.speed = speed;
        this.twoPtShooting = twoPtShooting;
        this.threePtShooting = threePtShooting;
        this.dunking = dunking;
        this.rebounding = rebounding;
        this.blocking = blocking;
        this.handling = handling;
        this.twoPtAttempts = 0;
        this.threePtAttempts = 0;
        this.twoPtMade = 0;
        this.threePtMade = 0;
        this.steals = 0;
        this.assists = 0;
        this.rebounds = 0;
        this.blocks = 0;
        // canonicalName swaps in the matching PLAYER_NAMES instance, which getDisplayName then
        // recognises by reference.
        this.nickname = canonicalName(nickname);
        this.fullName = fullName;
        // Both speeds scale with the speed rating. Speed 4 gives straightSpeed 6 * 14000 / 12 = 7000 and
        // diagonalSpeed 5000. The fixed 10:14 ratio is what keeps diagonal movement in
        // directionVelocity at the same pace as straight movement.
        this.straightSpeed = (this.speed + 2) * 14000 / 12;
        this.diagonalSpeed = (this.speed + 2) * 10000 / 12;
    }

    /**
     * Setting true clears controlling on all four teammates; those calls pass false and do not
     * recurse. Setting false touches nobody else.
     */
    public final void setControlled(boolean controlling) {
        this.controlling = controlling;
        if (controlling) {
            for (int i = 0; i < 4; i++) {
                this.teammates[i].setControlled(false);
            }
        }
    }

    /**
     * Same exclusive rule as setControlled, applied to wantsBall.
     */
    private void setWantsBall(boolean wantsBall) {
        this.wantsBall = wantsBall;
        if (this.wantsBall) {
            for (int i = 0; i < 4; i++) {
                this.teammates[i].setWantsBall(false);
            }
        }
    }

    /**
     * Sends the player back to mode 0 and subMode 0 and freezes it where it stands with finished
     * true. lastSubMode is left alone, so the mode 0 row loads on the next offensive update only
     * if lastSubMode is not already 0.
     */
    public final void resetPlay() {
        this.subMode = 0;
        this.mode = 0;
        this.holdTime = 0;
        this.finished = true;
        this.target[0] = this.pos[0];
        this.target[1] = this.pos[1];
        this.wantsBall = false;
    }

    public final void setTeammate(int index, Player2 player) {
        this.teammates[index] = player;
    }

    public final void setOpponent(int index, Player2 player) {
        this.opponents[index] = player;
    }

    /**
     * Any value other than 2 counts as a made three.
     */
    public final void addScore(int points) {
        if (points == 2) {
            this.twoPtMade++;
            return;
        }
        this.threePtMade++;
    }

    /**
     * Setting true announces the catch and spreads possession: every teammate gets teamHasBall
     * true and every opponent teamHasBall false, and each is sent setHasBall(false). Those nested
     * calls take the false branch and only clear hasBall, plus wantsBall on the opponents, whose
     * teamHasBall was just cleared.
     */
    public final void setHasBall(boolean hasBall) {
        this.hasBall = hasBall;
        if (!this.teamHasBall) {
            this.wantsBall = false;
        }
        if (hasBall) {
            String template;
            int argCount;
            // & 1 keeps the choice at 0 or 1 whatever the sign of randomInt; the branches differ
            // in text id and argument count.
            switch (Basketball.randomInt() & 1) {
                case 0:
                    this.messageArgs[0] = this.nickname;
                    this.messageArgs[1] = this.fullName;
                    template = Basketball.engine.getString(1122);
                    argCount = 2;
                    break;
                default:
                    this.messageArgs[0] = this.fullName;
                    template = Basketball.engine.getString(1123);
                    argCount = 1;
                    break;
            }
            String message = Widget.formatString(template, argCount, this.messageArgs, 0, null);
            // Commentary is skipped only for position 1 of a team in a restart play.
            if (!Basketball.currentGame.isInRestartPlay(this.teamIndex) || this.positionIndex != 1) {
                Basketball.currentGame.setCommentary(message);
            }
            this.wantsBall = false;
            this.teamHasBall = hasBall;
            for (int i = 0; i < 4; i++) {
                this.teammates[i].teamHasBall = hasBall;
                this.teammates[i].setHasBall(!hasBall);
            }
            for (int i = 0; i < 5; i++) {
                this.opponents[i].teamHasBall = !hasBall;
                this.opponents[i].setHasBall(!hasBall);
            }
        }
    }

    /**
     * Forcing lastSubMode to -99 makes updateOffense call loadPlay on its next run even if subMode
     * is unchanged.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        this.lastSubMode = -99;
    }

    /**
     * Changing subMode alone triggers a reload, since it no longer matches lastSubMode.
     */
    public final void setPhase(int subMode) {
        this.subMode = subMode;
        this.wantsBall = false;
    }

    /**
     * A controlling player is always ready outside the inbound modes; everyone else reports the
     * finished flag set by the computer logic.
     */
    public final boolean isReady() {
        if (this.controlling && !isInboundPlay()) {
            return true;
        }
        return this.finished;
    }

    /**
     * Modes 15 and 17 select passAnimsB and shootAnimsB; during them even the controlling player
     * runs updateAi.
     */
    public final boolean isInboundPlay() {
        switch (this.mode) {
            case 15:
            case 17:
                return true;
            default:
                return false;
        }
    }

    public final int getX() {
        return this.pos[0];
    }

    public final int getY() {
        return this.pos[1];
    }

    public final int getHeight() {
        return this.pos[2];
    }

    private int getNextX() {
        return this.nextPos[0];
    }

    private int getNextY() {
        return this.nextPos[1];
    }

    /**
     * Marks the receiver at once, which clears the mark on the other nine players.
     */
    public final void setPassTarget(Player2 passTarget) {
        this.passTarget = passTarget;
        passTarget.setPassReceiver(true, this);
    }

    /**
     * Puts the player on its start spot and cancels any pending move or walk; height is left as it
     * is. positionIndex 0 with courtSide -1 gives (-2048, 20480).
     */
    public final void resetPosition() {
        this.pos[0] = startPositions[this.positionIndex][0] << 10;
        this.pos[1] = this.courtSide * startPositions[this.positionIndex][1] << 10;
        this.nextPos[0] = this.pos[0];
        this.nextPos[1] = this.pos[1];
        this.target[0] = this.pos[0];
        this.target[1] = this.pos[1];
    }

    /**
     * Writes pos only. integrate derives nextPos from pos, so the new position survives when
     * update runs before the next animate copies nextPos over pos.
     */
    public final void setPosition(int x, int y, int z) {
        this.pos[0] = x;
        this.pos[1] = y;
        this.pos[2] = z;
    }

    /**
     * For an uncontrolled player without force, the facing argument is ignored: targetDir is
     * stored and, unless pendingMove is set, facing snaps to it with cooldown 8. Controlled or
     * forced calls set both values, restart cooldown and clear pendingMove.
     */
    public final void setTargetDir(int facing, int targetDir, boolean force) {
        if (!this.controlling && !force) {
            this.targetDir = targetDir;
            if (!this.pendingMove) {
                this.cooldown = 8;
                this.facing = targetDir;
            }
            return;
        }
        this.facing = facing;
        this.targetDir = targetDir;
        this.cooldown = 8;
        this.pendingMove = false;
    }

    /**
     * Integer mean of handling and blocking, so handling 7 and blocking 4 give 5; it serves as the
     * defensive rating in shot pressure, steals and fakes.
     */
    private int averageRating() {
        return (this.handling + this.blocking) / 2;
    }

    /**
     * Returns the shared PLAYER_NAMES instance for an equal name, otherwise the argument itself; a
     * null name throws in compareTo.
     */
    private static String canonicalName(String name) {
        for (int i = 0; i < PLAYER_NAMES.length; i++) {
            if (name.compareTo(PLAYER_NAMES[i]) == 0) {
                return PLAYER_NAMES[i];
            }
        }
        return name;
    }

    /**
     * Compares by reference: the nickname is returned only when it is the same object as a
     * PLAYER_NAMES entry or as the string engine.getString returns for the matching id, and any
     * other nickname gives fullName.
     */
    public final String getDisplayName() {
        for (int i = 0; i < 5; i++) {
            if (PLAYER_NAMES[i] == this.nickname) {
                return this.nickname;
            }
            if (Basketball.engine.getString(nameStringIds[i]) == this.nickname) {
                return this.nickname;
            }
        }
        return this.fullName;
    }

    /**
     * attackedBasketDistance is refreshed first because the controlled and computer logic compare
     * it between players, and velocity is picked after the decision so a new action moves the
     * player in the same update.
     */
    public final void update(int dt) {
        computeAttackedBasketDistance();
        // Counts down once per update only while the ball is held; tryCatchBall sets it to 12 on a
        // catch. releaseShot reads it to decide whether the passer gets addAssist.
        this.passCooldown = this.hasBall && this.passCooldown > 0 ? this.passCooldown - 1 : 0;
        if (this.controlling && !isInboundPlay()) {
            updateControlled();
        } else {
            updateAi();
        }
        // A player marked by setPassReceiver stands still (action 0) for as long as the mark lasts.
        if (this.isPassReceiver) {
            this.action = 0;
        }
        // Actions 1 and 12 walk in targetDir at full speed. Actions 10 and 8 keep the velocity
        // startDunkJump or startShot gave them, and every other action stops horizontal motion;
        // vertical velocity is never touched here.
        if (this.action != 1 && this.action != 12) {
            if (this.action != 10 && this.action != 8) {
                stopMoving();
            }
        } else {
            directionVelocity(this.targetDir, this.velocity);
        }
        integrate(dt);
    }

    /**
     * The reset after the frame step means walking has to be requested again by each update; a
     * player with the ball falls back to action 4 and one without to 0.
     */
    public final void animate(int dt) {
        commitPosition();
        this.actionCooldown -= dt;
        updateAnimation();
        if (this.action == 1 || this.action == 0) {
            this.action = this.hasBall ? 4 : 0;
        }
    }

    private void updateAnimation() {
        try {
            int anim = this.action;
            int frames = frameSizes[anim];
            // Adding 2 turns the facing into a row offset. Example: action 6 has 4 variants, so
            // facing 5 gives dir 7, offset 7 * 4 / 8 = 3 and row 8 + 3 = 11.
            int dir = (this.facing + 2) % 8;
            int frameOffset = dir * frames / 8;
            int sequence = frameBase[anim] + frameOffset;
            this.frameSeq = frameSequences[sequence];
            this.animator.flipped = false;
            // The sprite's flipped flag is set for facings 1 to 3.
            if (this.facing > 0 && this.facing < 4) {
                this.animator.flipped = true;
            }
            updateIndicator();
            // Action 13 ends after tick 23 even if its row is longer; the check below then
            // restarts the tick.
            if (this.action == 13 && this.frameTick > 23) {
                this.busy = false;
                this.action = 0;
            }
            // A tick that landed on the -1 terminator also restarts, so the row's first frame is
            // shown.
            if (this.frameSeq[this.frameTick] == -1 || this.frameTick > 23) {
                this.frameTick = 0;
            }
            // Ball releases are keyed to the tick number and run before the frame changes.
            onFrame(this.frameTick);
            this.frameIndex = this.frameSeq[this.frameTick];
            this.offsetX = !this.animator.flipped ? -frameOffsets[this.frameIndex][2] : frameOffsets[this.frameIndex][2];
            // Walking frames get 10 more pixels of x offset when mirrored.
            if (this.action == 1 && this.animator.flipped) {
                this.offsetX += 10;
            }
            this.offsetY = -frameOffsets[this.frameIndex][3];
            this.animator.setLayout(frameRects[this.frameIndex][0], frameRects[this.frameIndex][1], frameRects[this.frameIndex][2], frameRects[this.frameIndex][3], frameOffsets[this.frameIndex][0], frameOffsets[this.frameIndex][1], this.facing);
            this.animator.setWorldPosition(this.pos[0], this.pos[1], this.pos[2]);
            if (this.action == 11 && this.pendingSteal) {
                this.pendingSteal = false;
                shoot();
            }
            if (this.frameTick > this.frameSeq.length) {
                this.frameTick = 0;
            }
            // Looks one entry ahead, which is why every row needs its -1 terminator; the tick
            // never stops on the terminator itself.
            if (this.frameSeq[this.frameTick + 1] != -1) {
                this.frameTick++;
            } else {
                // End of the sequence
                if (this.action == 15) {
                    // The end of the hang sequence sets dunkPending and puts the commentary state
                    // to 1.
                    this.dunkPending = true;
                    Basketball.currentGame.commentaryState = 1;
                }
                // Action 3 is reset here only near the floor; a busy player is reset just below in
                // any case.
                if (this.action == 3 && this.pos[2] <= 1000) {
                    this.action = 0;
                }
                // A jump for the ball still in the air returns before any reset: frameTick stays
                // on the last entry, busy stays set and the last frame repeats until the player
                // lands. The facing update below is skipped meanwhile.
                if (this.action == 7 && this.pos[2] > 1000) {
                    return;
                }
                if (this.busy) {
                    this.action = 0;
                }
                if (this.action == 11 || this.action == 6) {
                    this.action = 0;
                }
                this.busy = false;
                this.frameTick = 0;
                this.pendingMove = false;
            }
            // Facing catches up with targetDir only after cooldown has run down, one step per
            // animated tick. setTargetDir sets cooldown to 8.
            if (this.cooldown <= 0) {
                this.pendingMove = false;
                this.facing = this.targetDir;
                return;
            }
            this.cooldown--;
        } catch (Exception e) {
            this.frameTick = 0;
        }
    }

    /**
     * Shows 5 or 0 for the controlling player, 3 for a human teammate asking for the ball and 1
     * for a computer ball carrier. The second block lets the first human-team player without the
     * ball reaching it claim wantsBall when no teammate wants it, so a receiver stays marked.
     */
    private void updateIndicator() {
        if (this.controlling) {
            this.animator.setIndicator(this.hasBall ? 5 : 0);
        } else if (this.wantsBall && this.humanControlled && this.teamHasBall) {
            this.animator.setIndicator(3);
        } else if (!this.humanControlled && this.hasBall) {
            this.animator.setIndicator(1);
        } else if (!this.guardTarget.controlling || !this.controlling && !this.hasBall && this.teamHasBall) {
            this.animator.setIndicator(-99);
        }
        if (!this.wantsBall && this.humanControlled && this.teamHasBall) {
            boolean someoneWants = false;
            for (int i = 0; i < 4; i++) {
                if (this.teammates[i].wantsBall) {
                    someoneWants = true;
                }
            }
            if (!someoneWants && !this.hasBall) {
                setWantsBall(true);
                this.animator.setIndicator(3);
            }
        }
    }

    /**
     * Only x and y; vertical velocity keeps running under gravity.
     */
    private void stopMoving() {
        this.velocity[0] = 0;
        this.velocity[1] = 0;
    }

    /**
     * Computes the next position into nextPos from pos. It becomes pos only in commitPosition
     * during animate, so checkCollision, which runs in between, tests the proposed move.
     * Velocities are scaled by dt and shifted down by 10: velocity 7000 at dt 50 moves 7000 * 50
     * >> 10 = 341, about a third of a court unit.
     */
    private void integrate(int dt) {
        if (this.isSlowed) {
            this.nextPos[0] = this.pos[0] + (this.velocity[0] * dt / 2 >> 10);
            this.nextPos[1] = this.pos[1] + (this.velocity[1] * dt / 2 >> 10);
            this.slowTimer -= dt;
            if (this.slowTimer <= 0) {
                this.slowTimer = 0;
                this.isSlowed = false;
            }
        } else {
            this.nextPos[0] = this.pos[0] + (this.velocity[0] * dt >> 10);
            this.nextPos[1] = this.pos[1] + (this.velocity[1] * dt >> 10);
        }
        // During the hang, height is pinned at 14000 and vertical velocity is not integrated.
        if (this.action == 15) {
            this.nextPos[2] = 14000;
        }
        if (this.action != 15) {
            this.nextPos[2] = this.pos[2] + (this.velocity[2] * dt >> 10);
            // Gravity is tested on the committed height, so it applies from the update after
            // take-off. At dt 50 the default 12000 takes 12000 * 8 * 50 >> 10 = 4687 off vertical
            // velocity per update.
            int gravity = this.action == 10 ? 11000 : 12000;
            if (this.pos[2] > 0) {
                // A player walking while airborne, with no dunk pending, switches to the hang
                // action 15 and freezes in x and y.
                if (this.action == 1 && !this.dunkPending) {
                    this.action = 15;
                    this.frameTick = 0;
                    this.nextPos[0] = this.pos[0];
                    this.nextPos[1] = this.pos[1];
                }
                this.velocity[2] -= gravity * 8 * dt >> 10;
            }
        }
        // During action 10, x may not cross 0 in the direction dirX points, and y is stopped at
        // the basket line ±41984 on the player's half; once the player is falling, y is forced
        // onto that line.
        if (this.action == 10) {
            if (this.nextPos[0] * this.dirX > 0) {
                this.nextPos[0] = 0;
            }
            if (this.pos[1] > 0) {
                if (this.nextPos[1] > 41984 && this.dirY == 1 || this.nextPos[1] < 41984 && this.dirY == -1) {
                    this.velocity[1] = 0;
                    this.nextPos[1] = 41984;
                }
                if (this.velocity[2] >= 0 || this.nextPos[1] == 41984) {
                    return;
                }
                this.nextPos[1] = 41984;
            } else {
                if (this.nextPos[1] > -41984 && this.dirY == 1 || this.nextPos[1] < -41984 && this.dirY == -1) {
                    this.velocity[1] = 0;
                    this.nextPos[1] = -41984;
                }
                if (this.velocity[2] >= 0 || this.nextPos[1] == -41984) {
                    return;
                }
                this.nextPos[1] = -41984;
            }
        }
    }

    /**
     * clampPosition runs after the copy, so its limits hold for every committed position.
     */
    private void commitPosition() {
        this.pos[0] = this.nextPos[0];
        this.pos[1] = this.nextPos[1];
        this.pos[2] = this.nextPos[2];
        clampPosition();
    }

    /**
     * Ties each release to one tick: action 3 at 2, actions 8 and 9 at 1, action 10 at 5. Action
     * 12 turns at tick 1 using the direction attemptFake stored; initialDir 2 without a fast break
     * ends with targetDir 6.
     */
    private void onFrame(int frame) {
        switch (this.action) {
            case 3:
                if (frame == 2) {
                    releaseShot();
                    return;
                }
                break;
            case 8:
                if (frame == 1) {
                    releaseLayup();
                    return;
                }
                break;
            case 9:
                if (frame == 1) {
                    releasePass();
                    return;
                }
                break;
            case 10:
                if (frame == 5) {
                    releaseDunk();
                    return;
                }
                break;
            case 12:
                if (frame == 1) {
                    this.facing = this.initialDir;
                    this.targetDir = this.isFastBreak ? this.initialDir : (this.initialDir + 4) % 8;
                }
                break;
            default:
                break;
        }
    }

    /**
     * On offense a check runs every 3000 of actionCooldown between 7 and 24 units out. The
     * speed difference is clamped to -5..4 and shifted to 0..9; a difference of 0 with twoPtShooting
     * 6 marks the defender on rolls of 0 to 47.
     */
    private void updateControlled() {
        if (this.teamHasBall) {
            if (this.actionCooldown < 0 && this.canInterrupt) {
                this.actionCooldown = 3000;
                distanceSquaredToBasket(this.courtSide);
                computeDistanceToBasket();
                if (this.distToBasket > 6 && this.distToBasket < 25) {
                    int diff = this.speed - this.guardTarget.speed;
                    if (diff > 4) {
                        diff = 4;
                    } else if (diff < -5) {
                        diff = -5;
                    }
                    diff += 5;
                    int roll = Basketball.randomInt() % 100;
                    if (roll <= diff * 7 + (this.twoPtShooting << 1)) {
                        this.guardTarget.animator.setIndicator(6);
                    }
                }
            }
            return;
        }
        // On defence, a marked player in action 3, 8 or 10 triggers a block jump with no range
        // check.
        if (this.guardTarget.action == 3 || this.guardTarget.action == 8 || this.guardTarget.action == 10) {
            startBlock();
        }
        Player2 ballCarrier = Basketball.currentGame.ballCarrier;
        // Applies only while the carrier is not in action 3 and this player is nearer than the
        // carrier to the carrier's basket; both calls also overwrite dirToGoal fields on their
        // players.
        if (ballCarrier != null && ballCarrier.action != 3 && ballCarrier.distanceSquaredToBasket(ballCarrier.courtSide) > distanceSquaredToBasket(ballCarrier.courtSide)) {
            int carrierX = ballCarrier.getX();
            int carrierY = ballCarrier.getY();
            int dx = Basketball.absValue(carrierX - this.pos[0] >> 10);
            int dy = Basketball.absValue(carrierY - this.pos[1] >> 10);
            int distSq = dx * dx + dy * dy;
            ballCarrier.canInterrupt = false;
            // Within a squared distance of 80: a walking defender turns action 1 into 6, any other
            // defender that is not busy faces the carrier with action 5, and the carrier becomes
            // interruptible. Out of range canInterrupt stays cleared.
            if (distSq < 80) {
                if (this.action == 1) {
                    this.action = 6;
                } else if (!this.busy) {
                    faceTowards(ballCarrier.getX(), ballCarrier.getY(), false, false);
                    this.action = 5;
                }
                ballCarrier.canInterrupt = true;
            }
        }
    }

    /**
     * Requesting the indicator already shown while indicatorDuration is nonzero leaves everything
     * as it is.
     */
    private void setIndicatorTimed(int indicator, int duration) {
        if (this.indicatorDuration == 0 || indicator != this.animator.state) {
            this.animator.setIndicator(indicator);
            this.indicatorDuration = duration;
        }
    }

    /**
     * Busy players only refresh holdTime. A waiting player counts down and may pass; otherwise the
     * ball state chooses between following the ball, chasing it, facing a basket, or running
     * offence or defence, and the player then walks toward target.
     */
    private void updateAi() {
        if (this.busy) {
            this.holdTime = 2;
            return;
        }
        if (this.waitTime > 0) {
            // A teammate of the carrier who is not holding the ball stops waiting at once; anyone
            // else counts down by one.
            this.waitTime = this.teamHasBall && !this.hasBall ? 0 : this.waitTime - 1;
            tryWaitPass();
            return;
        }
        switch (GameScene.getBallState()) {
            case 0:
                followBall();
                break;
            case 1:
            case 7:
                chaseBall();
                break;
            case 2:
                // Ball state 2 turns the player toward the basket at -courtSide.
                faceTowards(0, 41984 * -this.courtSide, false, true);
                break;
            case 3:
            case 5:
            case 8:
                if (this.teamHasBall) {
                    updateOffense();
                    break;
                }
                updateDefense();
                break;
            default:
                break;
        }
        // Distances in whole units, truncated after taking the absolute value.
        int dx = Basketball.absValue(this.target[0] - this.pos[0]) >> 10;
        int dy = Basketball.absValue(this.target[1] - this.pos[1]) >> 10;
        // Within one unit on both axes the player stays put and is finished once holdTime has run
        // out; busy players take the same path.
        if (dx <= 1 && dy <= 1 || this.busy) {
            if (this.holdTime > 0) {
                return;
            }
        } else {
            // Farther away the player walks toward target and finishes early only if the squared
            // distance is under finishRange, holdTime is spent and it is not holding the ball.
            // Example: 10 units out on a 99999 row gives 100, so it finishes while still walking.
            this.action = 1;
            faceTowards(this.target[0], this.target[1], false, true);
            int distSq = dx * dx + dy * dy;
            if (distSq >= this.finishRange || this.holdTime > 0 || this.hasBall) {
                return;
            }
        }
        this.finished = true;
    }

    /**
     * holdTime counts down here once per update, and the position is marked unfinished while it
     * stays above 0.
     */
    private void updateOffense() {
        this.holdTime--;
        if (this.holdTime > 0) {
            this.finished = false;
        }
        if (this.humanControlled) {
            updateZone(this);
        }
        // A row is loaded only when subMode changed or setMode cleared lastSubMode.
        if (this.lastSubMode != this.subMode) {
            loadPlay();
        }
        // Play rules and decisions run only while not busy; an idle player then turns toward the
        // ball.
        if (!this.busy) {
            executePlay();
            decideAction();
        }
        if (this.action == 0) {
            faceTowards(GameScene.getBallX(), GameScene.getBallY(), false, true);
        }
    }

    /**
     * Splits y into three bands at GameScene.frameRects[1][1] and [4][1]. The nearest band is zone
     * 0, the middle band splits x at rows 2 and 3 into zones 1 to 3, and the far band splits x at
     * rows 5 to 7 into zones 4 to 7.
     */
    private static void updateZone(Player2 player) {
        int y = player.getY() >> 10;
        int x = player.getX() >> 10;
        byte zone;
        if (y < GameScene.frameRects[1][1]) {
            zone = 0;
        } else if (y < GameScene.frameRects[4][1]) {
            if (x < GameScene.frameRects[2][0]) {
                zone = 1;
            } else if (x < GameScene.frameRects[3][0]) {
                zone = 2;
            } else {
                zone = 3;
            }
        } else if (x < GameScene.frameRects[5][0]) {
            zone = 4;
        } else if (x < GameScene.frameRects[6][0]) {
            zone = 5;
        } else if (x < GameScene.frameRects[7][0]) {
            zone = 6;
        } else {
            zone = 7;
        }
        player.zone = zone;
    }

    /**
     * Rules run on every update while not busy. A shot or pass returns here, but decideAction
     * still runs afterward, where shoot and passTo refuse further calls once the player is busy.
     */
    private void executePlay() {
        switch (this.playType) {
            case 1:
                if (this.hasBall) {
                    shoot();
                    return;
                }
                break;
            case 2:
                if (this.hasBall) {
                    passTo(this.playParam);
                    return;
                }
                break;
            case 3:
                // A screening player stands as action 5 only once finished.
                if (this.finished) {
                    this.action = 5;
                    return;
                }
                break;
            case 4:
                if (!this.hasBall) {
                    // A computer player asking for the ball keeps holdTime at 2, so it never
                    // counts as finished while asking.
                    if (!this.humanControlled) {
                        this.holdTime = 2;
                    }
                    callForBall();
                    return;
                }
                break;
            case 5:
                if (this.hasBall && isGoodShot()) {
                    shoot();
                    return;
                }
                break;
            case 6:
                if (this.hasBall) {
                    if (isGoodShot()) {
                        shoot();
                        return;
                    }
                    passTo(this.playParam);
                    return;
                }
                break;
            case 7:
                if (this.hasBall) {
                    // The ball holder is held for as long as it has the ball; without the ball the
                    // player is finished at once.
                    this.holdTime = 2;
                    this.finished = false;
                } else {
                    this.finished = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Priority for a ball holder outside restart plays: forced shots first, then a drive or open
     * shot on rows with playType 0, then a random action once finished. A player without the ball
     * asks for it when open.
     */
    private void decideAction() {
        if (this.hasBall && !Basketball.currentGame.isInRestartPlay(this.teamIndex)) {
            if (tryForcedShot()) {
                return;
            }
            if (this.playType == 0) {
                if (tryDrive()) {
                    return;
                }
                // driveToBasket clears finished, so an update that just drove skips the random
                // action.
                if (this.finished && tryRandomAction()) {
                    return;
                }
            }
        } else if (isOpen()) {
            setWantsBall(true);
        }
    }

    /**
     * Runs even when the play row has a playType, ahead of every free choice.
     */
    private boolean tryForcedShot() {
        if (tryClockShot()) {
            return true;
        }
        if (tryCloseShot()) {
            return true;
        }
        return false;
    }

    /**
     * tryOpenShot returns false after it drives, so that drive is reported as no action.
     */
    private boolean tryDrive() {
        if (tryDriveIfOpen()) {
            return true;
        }
        if (tryOpenShot()) {
            return true;
        }
        return false;
    }

    /**
     * With a nonnegative roll, 0 to 4 drive and 5 to 8 shoot except for position 0; position 0 on
     * those rolls and rolls 9 to 19 try passToOpen, whose result becomes the return value.
     */
    private boolean tryRandomAction() {
        switch (Basketball.randomInt() % 20) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                driveToBasket();
                return true;
            case 5:
            case 6:
            case 7:
            case 8:
                if (this.positionIndex != 0) {
                    shoot();
                    return true;
                }
                break;
            default:
                break;
        }
        if (passToOpen()) {
            return true;
        }
        return false;
    }

    /**
     * While waiting, a ball holder outside restart plays passes on one update in four.
     */
    private boolean tryWaitPass() {
        if (this.hasBall && this.waitTime > 0 && !Basketball.currentGame.isInRestartPlay(this.teamIndex) && (Basketball.randomInt() & 3) == 0) {
            passToOpen();
            return true;
        }
        return false;
    }

    /**
     * Counts opponents deeper toward this team's basket than this player, or more than 35 units
     * deep. The player drives when at most one opponent is ahead of it.
     */
    private boolean tryDriveIfOpen() {
        int ahead = 0;
        int myDepth = this.pos[1] * this.courtSide;
        for (int i = 0; i < 5; i++) {
            int depth = this.opponents[i].getY() * this.courtSide;
            if (depth > myDepth || depth > 35840) {
                ahead++;
            }
        }
        if (ahead <= 1) {
            driveToBasket();
            return true;
        }
        return false;
    }

    /**
     * Shoots at once when either the offence timer or the game clock is below 3000.
     */
    private boolean tryClockShot() {
        if (Basketball.currentGame.offenseTimer >= 3000 && Basketball.currentGame.gameClock >= 3000) {
            return false;
        }
        shoot();
        return true;
    }

    /**
     * Inside 8 units of the attacked basket a shot still needs isGoodShot.
     */
    private boolean tryCloseShot() {
        if (this.attackedBasketDistance < 8 && isGoodShot()) {
            shoot();
            return true;
        }
        return false;
    }

    /**
     * The player must stand at least 13000 internal units, about 12.7 units, into the courtSide
     * half, with every opponent at least 9 units away in Manhattan distance. One opponent 4 units
     * off on each axis (8) makes the player not open.
     */
    private boolean isOpen() {
        if (this.pos[1] * this.courtSide < 13000) {
            return false;
        }
        for (int i = 0; i < 5; i++) {
            if ((Basketball.absValue(this.pos[0] - this.opponents[i].getX()) >> 10) + (Basketball.absValue(this.pos[1] - this.opponents[i].getY()) >> 10) < 9) {
                return false;
            }
        }
        return true;
    }

    private boolean tryOpenShot() {
        if (!isOpen()) {
            return false;
        }
        // Rolls 36 to 99 shoot; lower rolls drive, and the method still returns false.
        if (Basketball.randomInt() % 100 > 35) {
            shoot();
            return true;
        }
        driveToBasket();
        return false;
    }

    /**
     * Each table row is {x, y, holdTime, playType, playParam, finishRange} for
     * [subMode][positionIndex], with x and y in court units. A subMode out of range throws before
     * lastSubMode is updated, so the same load is tried again on the next update.
     */
    private void loadPlay() {
        try {
            int shiftX = 0;
            int shiftY = 0;
            int[] entry;
            switch (this.mode) {
                case 0:
                    entry = defenseAnims[this.subMode][this.positionIndex];
                    break;
                case 1:
                    entry = dribbleAnims[this.subMode][this.positionIndex];
                    break;
                case 2:
                    entry = jumpAnimsA[this.subMode][this.positionIndex];
                    break;
                case 3:
                    entry = jumpAnimsB[this.subMode][this.positionIndex];
                    break;
                case 4:
                    entry = jumpAnimsC[this.subMode][this.positionIndex];
                    break;
                case 5:
                    entry = passAnimsC[this.subMode][this.positionIndex];
                    break;
                case 6:
                    entry = blockAnims[this.subMode][this.positionIndex];
                    break;
                case 7:
                    entry = stealAnims[this.subMode][this.positionIndex];
                    break;
                case 8:
                    entry = layupAnims[this.subMode][this.positionIndex];
                    break;
                case 11:
                    entry = passAnimsA[this.subMode][this.positionIndex];
                    shiftY = GameScene.getBallY();
                    break;
                case 13:
                    entry = shotAnimsA[this.subMode][this.positionIndex];
                    break;
                case 14:
                    entry = shotAnimsB[this.subMode][this.positionIndex];
                    break;
                case 15:
                    entry = passAnimsB[this.subMode][this.positionIndex];
                    shiftY = GameScene.getBallY();
                    break;
                case 16:
                    entry = shootAnimsA[this.subMode][this.positionIndex];
                    shiftX = GameScene.getLastBallPos(0);
                    shiftY = GameScene.getLastBallPos(1);
                    break;
                case 17:
                    entry = shootAnimsB[this.subMode][this.positionIndex];
                    shiftX = GameScene.getLastBallPos(0);
                    shiftY = GameScene.getLastBallPos(1);
                    break;
                default:
                    entry = defaultAnims[this.subMode][this.positionIndex];
                    break;
            }
            // A negative shift flips the sign of the row's x and y independently.
            int signX = 1;
            if (shiftX < 0) {
                signX = -1;
            }
            int signY = 1;
            if (shiftY < 0) {
                signY = -1;
            }
            this.target[0] = signX * (entry[0] << 10);
            this.target[1] = signY * (entry[1] << 10);
            // Without shiftY the row's y is mirrored by courtSide; with it, y already carries the
            // sign of shiftY.
            this.target[1] *= shiftY == 0 ? this.courtSide : 1;
            // When shiftX is set, as in modes 16 and 17, shiftY is also added as a y offset.
            // Example: last ball at (3000, 20000) and row {27, 0} give target (27648, 20000).
            this.target[1] += shiftX != 0 ? clampOffset(shiftY) : 0;
            this.holdTime = entry[2];
            this.playType = entry[3];
            this.playParam = entry[4];
            // finishRange is compared with the squared distance to the target in updateAi. 99999
            // lets the player count as finished while still walking; 0 waits until it is within
            // one unit on both axes.
            this.finishRange = entry[5];
            this.lastSubMode = this.subMode;
            // While offsetTimer runs, positions 2 to 4 go to y -20480 (-20 units) whatever
            // the row says, except in state 5. This y is not mirrored by courtSide.
            if (Basketball.currentGame.offsetTimer > 0 && this.positionIndex > 1 && GameScene.getBallState() != 5) {
                this.target[1] = -20480;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * If the offset would take target y past 51200 (50 units) from the centre line, it is applied
     * the other way. Example: target y 40960 with offset 15000 would reach 55960, so -15000 is
     * returned.
     */
    private int clampOffset(int offset) {
        if (Basketball.absValue(this.target[1] + offset) > 51200) {
            return -offset;
        }
        return offset;
    }

    /**
     * Help defense comes first. Human-controlled players, or everyone when neither offsetTimer
     * nor ballTouched is active, guard their man. Otherwise only position 0 acts and the others
     * keep their current target.
     */
    private void updateDefense() {
        if (tryHelpDefense()) {
            return;
        }
        if (Basketball.currentGame.offsetTimer <= 0 && !GameScene.ballTouched || this.humanControlled) {
            guard();
            faceTowards(this.guardTarget.getX(), this.guardTarget.getY(), false, true);
            return;
        }
        if (this.positionIndex == 0) {
            Player2 ballCarrier = Basketball.currentGame.ballCarrier;
            if (ballCarrier != null) {
                if (GameScene.getBallY() > 0) {
                    // Stand between the carrier and the other guard
                    Player2 other = Basketball.currentGame.getPlayer(GameScene.getCurrentSide(), ballCarrier.positionIndex == 0 ? 1 : 0);
                    int carrierX = ballCarrier.getX();
                    int carrierY = ballCarrier.getY();
                    int otherX = other.getX();
                    int otherY = other.getY();
                    // Midpoint as the smaller coordinate plus half the gap on each axis. Carrier
                    // at (4096, 10240) and the other guard at (-2048, 20480) give (1024, 15360).
                    int halfDy = Basketball.absValue(carrierY - otherY) >> 1;
                    int halfDx = Basketball.absValue(carrierX - otherX) >> 1;
                    int minX = otherX > carrierX ? carrierX : otherX;
                    int minY = otherY > carrierY ? carrierY : otherY;
                    this.target[1] = minY + halfDy;
                    this.target[0] = minX + halfDx;
                    return;
                }
                // With the ball at y 0 or below and position 0 carrying, this player switches its
                // mark to position 1 of the current side; the new mark persists after this update.
                if (ballCarrier.positionIndex == 0) {
                    this.guardTarget = Basketball.currentGame.getPlayer(GameScene.getCurrentSide(), 1);
                }
            }
            guard();
        }
    }

    /**
     * Only positions 3 and 4 help, when the carrier is someone else's man and is within 8 units of
     * the basket or its defender is waiting. The far case sends the helper to a spot 38 units into
     * the -courtSide half to contest and reports handled; the near case only sets a spot between
     * carrier and basket and returns false, so updateDefense goes on and guard may overwrite it.
     */
    private boolean tryHelpDefense() {
        Player2 ballCarrier;
        if ((this.positionIndex == 3 || this.positionIndex == 4) && (ballCarrier = Basketball.currentGame.ballCarrier) != null && ballCarrier != this.guardTarget && (ballCarrier.attackedBasketDistance < 8 || ballCarrier.guardTarget.waitTime > 0)) {
            if (ballCarrier.attackedBasketDistance >= 8) {
                moveToCorner();
                contest(ballCarrier);
                faceTowards(ballCarrier.getX(), ballCarrier.getY(), false, true);
                return true;
            }
            positionBetween(ballCarrier.getX(), ballCarrier.getY());
        }
        return false;
    }

    /**
     * updateTime is the only place frameTime advances, so jump lockouts expire only as players run
     * this.
     */
    private void chaseBall() {
        updateTime();
        if (!this.chasesBall) {
            return;
        }
        // A high, falling ball, above 33792 (about 33 units), is met at its landing point, and
        // within a squared distance under 6 of that point the player jumps; otherwise the player
        // runs at the ball itself.
        if (GameScene.getBallZ() > 33792 && GameScene.getVelZ() < 0) {
            int landX = GameScene.getTargetX();
            int landY = GameScene.getTargetY();
            int dx = Basketball.absValue(landX - this.pos[0] >> 10);
            int dy = Basketball.absValue(landY - this.pos[1] >> 10);
            if (dx * dx + dy * dy < 6) {
                jumpForBall();
            } else {
                this.target[0] = landX;
                this.target[1] = landY;
            }
        } else {
            this.target[0] = GameScene.getBallX();
            this.target[1] = GameScene.getBallY();
        }
        faceTowards(GameScene.getBallX(), GameScene.getBallY(), false, true);
    }

    private void followBall() {
        this.target[0] = GameScene.getBallX();
        this.target[1] = GameScene.getBallY();
    }

    /**
     * Same range and distance test as contest, but only against a shooter, and target is left
     * alone.
     */
    private void tryBlock(Player2 shooter) {
        int shooterX = shooter.getX();
        int shooterY = shooter.getY();
        int dx = Basketball.absValue(shooterX - this.pos[0] >> 10);
        int dy = Basketball.absValue(shooterY - this.pos[1] >> 10);
        int distSq = dx * dx + dy * dy;
        if (distSq < 80 && this.attackedBasketDistance < shooter.attackedBasketDistance && (shooter.action == 3 || shooter.action == 8 || shooter.action == 10)) {
            startBlock();
        }
    }

    /**
     * Picks a spot 5 units from the man along the line toward his basket at y 41984 * his
     * courtSide, scaling the shorter axis. Example: man at (10240, 20480) with courtSide 1: distY
     * 21504 wins, so stepY 5120 and stepX 2438, giving (7802, 25600). Zero distances become 1 so
     * the divisions cannot fail.
     */
    private void guard() {
        int distX = Basketball.absValue(this.guardTarget.getX() - 0);
        int distY = Basketball.absValue(this.guardTarget.getY() - 41984 * this.guardTarget.courtSide);
        if (distX == 0) {
            distX = 1;
        }
        if (distY == 0) {
            distY = 1;
        }
        int stepY;
        int stepX;
        if (distY > distX) {
            stepY = 5120;
            stepX = 5120 * distX / Basketball.absValue(distY);
        } else {
            stepX = 5120;
            stepY = 5120 * distY / Basketball.absValue(distX);
        }
        // Stay between the guarded player and the basket
        int guardX = this.guardTarget.getX() > 0 ? this.guardTarget.getX() - Basketball.absValue(stepX) : this.guardTarget.getX() + Basketball.absValue(stepX);
        int guardY;
        // Both halves give the same rule: y moves by stepY toward the sign of the man's courtSide.
        if (this.guardTarget.getY() > 0) {
            if (this.guardTarget.courtSide == -1) {
                guardY = this.guardTarget.getY() - Basketball.absValue(stepY);
            } else {
                guardY = this.guardTarget.getY() + Basketball.absValue(stepY);
            }
        } else if (this.guardTarget.courtSide == -1) {
            guardY = this.guardTarget.getY() - Basketball.absValue(stepY);
        } else {
            guardY = this.guardTarget.getY() + Basketball.absValue(stepY);
        }
        int clampedY = guardY;
        // The spot is kept within 45 units of the centre line.
        if (guardY > 46080) {
            clampedY = 46080;
        } else if (clampedY < -46080) {
            clampedY = -46080;
        }
        this.target[0] = guardX;
        this.target[1] = clampedY;
        // On a human team, position 4 drops to (0, -43008) when the carrier is more than 30 units
        // into the negative half and tries a block. Human players then keep their spot without the
        // adjustments below.
        if (this.humanControlled) {
            if (Basketball.currentGame.ballCarrier != null && !this.teamHasBall && Basketball.currentGame.ballCarrier.getY() < -30720 && this.positionIndex == 4) {
                this.target[0] = 0;
                this.target[1] = -43008;
                tryBlock(Basketball.currentGame.ballCarrier);
            }
            return;
        }
        // With defenseSetting 0 and the spot on the courtSide half, the player falls back
        // instead.
        if (this.defenseSetting == 0 && clampedY * this.courtSide > 0) {
            moveToFallback();
            return;
        }
        positionBetween(guardX, clampedY);
        if (this.guardTarget.hasBall) {
            contest(this.guardTarget);
        }
        if (!this.humanControlled) {
            // Lane rules: a man within 10 units of x 0 and deeper than 28 units is met at his own
            // spot, 1000 internal units further in y. A man outside that lane keeps his defender
            // out of it too, and when both spot and man are deeper than 28 units the defender
            // matches his y.
            if (this.guardTarget.getX() > -10240 && this.guardTarget.getX() < 10240) {
                if (Basketball.absValue(this.guardTarget.getY()) <= 28672) {
                    return;
                }
                this.target[0] = this.guardTarget.getX();
                this.target[1] = this.guardTarget.getY() + 1000;
            } else {
                if (Basketball.absValue(guardX) < 10240 && Basketball.absValue(this.guardTarget.getX()) > 10240) {
                    this.target[0] = guardX < 0 ? -10240 : 10240;
                }
                if (Basketball.absValue(clampedY) <= 28672 || Basketball.absValue(this.guardTarget.getY()) <= 28672) {
                    return;
                }
                this.target[1] = this.guardTarget.getY();
            }
        }
    }

    /** Maps a vector to one of eight directions. */
    private static int direction8(int dx, int dy) {
        // Per quadrant, an axis wins when it is more than twice the other, otherwise the diagonal.
        // Example: (10, 3) gives 4 and (10, 8) gives 3, and a zero vector gives 7. The numbering
        // matches directionVelocity, with 4 along +x and 2 along +y.
        return dx > 0
                ? dy > 0 ? Basketball.absValue(dx) > 2 * Basketball.absValue(dy) ? 4 : Basketball.absValue(dy) > 2 * Basketball.absValue(dx) ? 2 : 3
                : Basketball.absValue(dx) > 2 * Basketball.absValue(dy) ? 4 : Basketball.absValue(dy) > 2 * Basketball.absValue(dx) ? 6 : 5
                : dy > 0 ? Basketball.absValue(dx) > 2 * Basketball.absValue(dy) ? 0 : Basketball.absValue(dy) > 2 * Basketball.absValue(dx) ? 2 : 1
                : Basketball.absValue(dx) > 2 * Basketball.absValue(dy) ? 0 : Basketball.absValue(dy) > 2 * Basketball.absValue(dx) ? 6 : 7;
    }

    /**
     * Offsets the point by 3/8 of a velocity step toward the basket at -courtSide. straightSpeed 14000
     * gives 5250 (about 5 units) straight, or 3750 per axis on a diagonal.
     */
    private void positionBetween(int x, int y) {
        // The basket is at 41984 * -courtSide, the one attackedBasketDistance uses while this team
        // lacks the ball.
        directionVelocity(direction8(0 - x, 41984 * -this.courtSide - y), this.offsetBuf);
        this.target[0] = x + 3 * this.offsetBuf[0] / 8;
        this.target[1] = y + 3 * this.offsetBuf[1] / 8;
    }

    /**
     * In range means squared distance under 80 (about 9 units) and a smaller attackedBasketDistance. A
     * shooter in action 3, 8 or 10 is blocked; anyone else is met with action 5 and made
     * interruptible. canInterrupt is cleared on every call.
     */
    private boolean contest(Player2 other) {
        int otherX = other.getX();
        int otherY = other.getY();
        int dx = Basketball.absValue(otherX - this.pos[0] >> 10);
        int dy = Basketball.absValue(otherY - this.pos[1] >> 10);
        int distSq = dx * dx + dy * dy;
        other.canInterrupt = false;
        if (distSq < 80 && this.attackedBasketDistance < other.attackedBasketDistance) {
            int otherAction = other.action;
            if (otherAction != 3 && otherAction != 8 && otherAction != 10) {
                // A defender already engaged in action 5 or 6 does not re-mark the carrier.
                if (this.action != 5 && this.action != 6) {
                    other.canInterrupt = true;
                    this.action = 5;
                }
            } else {
                startBlock();
            }
            return true;
        }
        return false;
    }

    /**
     * Inside 8 units, a player whose dunking exceeds the distance dunks (10) with chance
     * dunking in 10; otherwise it takes action 8. From 8 units on, it takes action 3.
     * Dunking 6 at distance 4 gives a 60% dunk chance.
     */
    private int chooseShotAction(int distance) {
        if (distance < 8) {
            if (this.dunking > distance) {
                if (Basketball.randomInt() % 10 < this.dunking) {
                    return 10;
                }
                return 8;
            }
            return 8;
        }
        return 3;
    }

    /**
     * The shot succeeds when the roll is above chance. A deficit of more than 5, 10 or 15 points
     * lowers chance by 5, 10 or 15. Each opponent within 4 units on both axes (5 for a
     * human-controlled shooter) whose attackedBasketDistance is not larger adds four times its
     * averageRating.
     */
    private boolean rollShotSuccess() {
        int roll = Basketball.randomInt() % 100;
        int chance = 0;
        int deficitBonus = 0;
        // Deficit is the other team's score minus this team's; a team that leads or ties gets no
        // change.
        int deficit = Basketball.currentGame.getTeamScore(this.guardTarget.teamIndex) - Basketball.currentGame.getTeamScore(this.teamIndex);
        if (deficit > 15) {
            deficitBonus = 15;
        } else if (deficit > 10) {
            deficitBonus = 10;
        } else if (deficit > 5) {
            deficitBonus = 5;
        }
        int pressure = 0;
        int rangeX = this.humanControlled ? 5 : 4;
        int rangeY = this.humanControlled ? 5 : 4;
        for (int i = 0; i < 5; i++) {
            int distX = Basketball.absValue(this.pos[0] - this.opponents[i].getX()) >> 10;
            int distY = Basketball.absValue(this.pos[1] - this.opponents[i].getY()) >> 10;
            // Ties count here: an opponent with equal attackedBasketDistance adds pressure, unlike
            // in isGoodShot.
            if (distX <= rangeX && distY <= rangeY && this.opponents[i].attackedBasketDistance <= this.attackedBasketDistance) {
                pressure += this.opponents[i].averageRating() * 4;
            }
        }
        int absX = Basketball.absValue(this.pos[0]) >> 10;
        int absY = Basketball.absValue(this.pos[1]) >> 10;
        // Same two-or-three rule as releaseShot, taken from the current position.
        int points = sideLimits[absX] < absY && this.distToBasket <= 27 ? 2 : 3;
        // Computer shooters get a handicap of 1 on threes and 4 on twos, taken off the skill.
        // Example: an AI two-point jump shot with twoPtShooting 7 and no pressure gives (10 - 3) * 6 =
        // 42, so rolls 43 to 99 score.
        int handicap = this.humanControlled ? 0 : points == 3 ? 1 : 4;
        int difficulty;
        // Only actions 3 and 8 set a chance; any other action keeps 0, so every roll above 0
        // scores. Three-point example: a human shooter with threePtShooting 8 within 30 units and
        // no pressure gets (10 - 6) * 6 = 24, so rolls 25 to 99 score.
        switch (this.action) {
            case 3:
                if (points == 3) {
                    // Three-point jump shots take threePtShooting - 2 as the skill.
                    difficulty = shotDifficulty(this.threePtShooting - 2 - handicap, 22, pressure);
                } else {
                    difficulty = shotDifficulty(this.twoPtShooting - handicap, 8, pressure);
                }
                chance = difficulty - deficitBonus;
                break;
            case 8:
                // Action 8 ignores pressure and distance. twoPtShooting 8 from an AI gives (10 - 8 - 4)
                // * 2 = -4.
                difficulty = (10 - this.twoPtShooting - handicap) * 2;
                chance = difficulty - deficitBonus;
                break;
            default:
                break;
        }
        if (roll > chance) {
            return true;
        }
        return false;
    }

    /**
     * Beyond 30 units 80 is added. Example: skill 5 with pressure 20 at 20 units gives (10 - 5) *
     * 6 + 20 = 50.
     */
    private int shotDifficulty(int skill, int range, int pressure) {
        return (this.distToBasket > 30 ? 80 : 0) + (10 - skill) * 6 + pressure;
    }

    /**
     * The AI's shoot-or-not test. It never shoots beyond 30 units, and position 0 needs a roll 20
     * higher. Only opponents strictly within 4 units whose attackedBasketDistance is larger add pressure.
     * This also refreshes distToBasket and dirToGoal.
     */
    private boolean isGoodShot() {
        // Example: threePtShooting 7 at position 2 with no pressure gives (10 - 5) * 6 = 30, so
        // rolls 31 to 99 say shoot; position 0 needs 51 or more.
        int roll = Basketball.randomInt() % 100;
        computeDistanceToBasket();
        int pressure = 0;
        for (int i = 0; i < 5; i++) {
            int distX = Basketball.absValue(this.pos[0] - this.opponents[i].getX()) >> 10;
            int distY = Basketball.absValue(this.pos[1] - this.opponents[i].getY()) >> 10;
            if (distX < 4 && distY < 4 && this.attackedBasketDistance < this.opponents[i].attackedBasketDistance) {
                pressure += this.opponents[i].averageRating() * 4;
            }
        }
        if (this.distToBasket > 30) {
            return false;
        }
        if (roll > shotDifficulty(this.threePtShooting - 2, 22, pressure) + (this.positionIndex == 0 ? 20 : 0)) {
            return true;
        }
        return false;
    }

    /**
     * Aims at a rim point 2000 internal units short of the basket line, shifted 1000 toward the
     * player's side when it stands more than 2000 off centre. startDunkJump builds its jump from
     * the result.
     */
    private void computeDistanceToRim() {
        int rimY = 39984;
        int rimX = 0;
        if (this.courtSide == -1) {
            rimY = -rimY;
        }
        if (this.pos[0] > 2000) {
            rimX = 1000;
        } else if (this.pos[0] < -2000) {
            rimX = -1000;
        }
        this.dirToGoalX = rimX - this.pos[0];
        this.dirToGoalY = rimY - this.pos[1];
        int goalX = this.dirToGoalX >> 10;
        int goalY = this.dirToGoalY >> 10;
        this.distToBasket = Basketball.isqrt(goalX * goalX + goalY * goalY);
    }

    /**
     * Euclidean distance in whole units. Example: pos (10240, 20480) with courtSide 1 gives (-10,
     * 21), 541 under the root, about 23.
     */
    private void computeDistanceToBasket() {
        this.dirToGoalX = 0 - this.pos[0];
        this.dirToGoalY = this.courtSide * 41984 - this.pos[1];
        int goalX = this.dirToGoalX >> 10;
        int goalY = this.dirToGoalY >> 10;
        this.distToBasket = Basketball.isqrt(goalX * goalX + goalY * goalY);
    }

    /**
     * Squared, so comparisons need no root; it also overwrites dirToGoalX and dirToGoalY.
     */
    private int distanceSquaredToBasket(int side) {
        this.dirToGoalX = 0 - this.pos[0];
        this.dirToGoalY = side * 41984 - this.pos[1];
        int goalX = this.dirToGoalX >> 10;
        int goalY = this.dirToGoalY >> 10;
        return goalX * goalX + goalY * goalY;
    }

    /**
     * Manhattan sum. Example: pos (5120, 30720) against the basket at 41984 gives 5 + 11 = 16.
     */
    private int computeAttackedBasketDistance() {
        this.attackedBasketDistance = (Basketball.absValue(0 - this.pos[0]) >> 10) + (Basketball.absValue((this.teamHasBall ? this.courtSide : -this.courtSide) * 41984 - this.pos[1]) >> 10);
        return this.attackedBasketDistance;
    }

    /**
     * Turns a positionIndex into a teammate slot by skipping this player's own index: for
     * positionIndex 2, index 3 maps to slot 2 and index 1 to slot 1.
     */
    private int teammateIndex(int index) {
        int result = index;
        if (index > this.positionIndex) {
            result--;
        }
        return result;
    }

    /**
     * Straight directions use straightSpeed and diagonals use diagonalSpeed on both axes. diagonalSpeed is 10/14
     * of straightSpeed, so a diagonal step is about as long as a straight one: 10000 * 1.414 is about
     * 14142, against 14000. A dir outside 0 to 7 leaves out untouched.
     */
    private void directionVelocity(int dir, int[] out) {
        switch (dir) {
            case 0:
                out[0] = -this.straightSpeed;
                out[1] = 0;
                return;
            case 1:
                out[0] = -this.diagonalSpeed;
                out[1] = this.diagonalSpeed;
                return;
            case 2:
                out[0] = 0;
                out[1] = this.straightSpeed;
                return;
            case 3:
                out[0] = this.diagonalSpeed;
                out[1] = this.diagonalSpeed;
                return;
            case 4:
                out[0] = this.straightSpeed;
                out[1] = 0;
                return;
            case 5:
                out[0] = this.diagonalSpeed;
                out[1] = -this.diagonalSpeed;
                return;
            case 6:
                out[0] = 0;
                out[1] = -this.straightSpeed;
                return;
            case 7:
                out[0] = -this.diagonalSpeed;
                out[1] = -this.diagonalSpeed;
                return;
            default:
                return;
        }
    }

    /**
     * Offsets are measured from (x, y), not from this player. The first pass keeps teammates whose
     * direction lies within one step of dir, wrapping 7 next to 0, and picks the nearest; with
     * none, the second pass takes the nearest overall. Teammates on playType 3 are skipped, and if
     * all are, slot 0 is returned.
     */
    public final Player2 findPassTarget(boolean preferFacing, int dir, int x, int y) {
        int bestDist = 99999;
        int best = 0;
        boolean fallback = true;
        if (preferFacing) {
            for (int i = 0; i < 4; i++) {
                if (this.teammates[i].playType != 3) {
                    int dx = this.teammates[i].getX() - x >> 10;
                    int dy = this.teammates[i].getY() - y >> 10;
                    int dirDiff = direction8(dx, dy) - dir;
                    int distSq = dx * dx + dy * dy;
                    if ((dirDiff < 2 && dirDiff > -2 || dirDiff > 6 || dirDiff < -6) && distSq < bestDist) {
                        best = i;
                        bestDist = distSq;
                        fallback = false;
                    }
                }
            }
        }
        if (fallback) {
            for (int i = 0; i < 4; i++) {
                if (this.teammates[i].playType != 3) {
                    int dx = this.teammates[i].getX() - x >> 10;
                    int dy = this.teammates[i].getY() - y >> 10;
                    int distSq = dx * dx + dy * dy;
                    if (distSq < bestDist) {
                        best = i;
                        bestDist = distSq;
                    }
                }
            }
        }
        return this.teammates[best];
    }

    /**
     * Excluded are screeners, and receivers on the other half or the centre line while the passer
     * stands in the courtSide half or on the line.
     */
    private boolean isForwardOption(int index) {
        if (this.teammates[index].playType != 3 && (this.pos[1] * this.courtSide < 0 || this.teammates[index].getY() * this.courtSide > 0)) {
            return true;
        }
        return false;
    }

    /**
     * Sorts slots by twoPtShooting, best first, with ties keeping slot order. Four passes of three
     * comparisons settle the four entries.
     */
    private Player2 choosePassTarget() {
        this.orderIdx[0] = 0;
        this.orderIdx[1] = 1;
        this.orderIdx[2] = 2;
        this.orderIdx[3] = 3;
        // Sort teammates by twoPtShooting skill, best first
        for (int i = 0; i < 4; i++) {
            for (int k = 0; k < 3; k++) {
                if (this.teammates[this.orderIdx[k]].twoPtShooting < this.teammates[this.orderIdx[k + 1]].twoPtShooting) {
                    int swap = this.orderIdx[k];
                    this.orderIdx[k] = this.orderIdx[k + 1];
                    this.orderIdx[k + 1] = swap;
                }
            }
        }
        // Cascades: a roll above 60 tries the best shooter first and falls through to the next
        // while an option fails. A roll of 45 starts at the second best, and a roll of 0 or below
        // returns null, so no pass is made.
        int roll = Basketball.randomInt() % 100;
        if (roll > 60 && isForwardOption(this.orderIdx[0])) {
            return this.teammates[this.orderIdx[0]];
        }
        if (roll > 30 && isForwardOption(this.orderIdx[1])) {
            return this.teammates[this.orderIdx[1]];
        }
        if (roll > 10 && isForwardOption(this.orderIdx[2])) {
            return this.teammates[this.orderIdx[2]];
        }
        if (roll > 0 && isForwardOption(this.orderIdx[3])) {
            return this.teammates[this.orderIdx[3]];
        }
        return null;
    }

    /**
     * ballStateSeen is set on the first call, so later calls return false until it is cleared
     * elsewhere. Threes are deflected on rolls 0 and 1 and never blocked.
     */
    private boolean tryBlockShot() {
        // The roll is drawn before the early return.
        int roll = Basketball.randomInt() % 10;
        if (GameScene.ballStateSeen) {
            return false;
        }
        GameScene.ballStateSeen = true;
        if (GameScene.getShotPoints() == 3 && roll < 2) {
            deflectShot();
            return true;
        }
        if (GameScene.getShotPoints() == 3) {
            return false;
        }
        // In state 9 the threshold is capped at 8. Otherwise, with blocking 7, rolls 4 to 9 block
        // and a roll of exactly 3 deflects.
        if (GameScene.getBallState() == 9) {
            // Example: blocking 7 gives threshold 3, so rolls 3 to 9 block; blocking 1 is capped
            // at 8, leaving rolls 8 and 9.
            int threshold = 10 - this.blocking;
            if (threshold > 8) {
                threshold = 8;
            }
            if (roll + 1 > threshold) {
                blockShot();
                return true;
            }
            return false;
        }
        if (roll > 10 - this.blocking) {
            blockShot();
            return true;
        }
        if (roll > 10 - this.blocking - 1) {
            deflectShot();
            return true;
        }
        return false;
    }

    /**
     * Tests nextPos, the proposed moves, within 3 units on both axes. Only opponents count, and
     * never while either team is inbounding. nearestOpponent is set on every call, hit or not.
     */
    public final boolean checkCollision(Player2 other) {
        int nextX = this.nextPos[0];
        int otherX = other.getNextX();
        this.nearestOpponent = other;
        if (other.teamIndex != this.teamIndex && !Basketball.currentGame.isInRestartPlay(this.teamIndex) && !Basketball.currentGame.isInRestartPlay(other.teamIndex)) {
            if (nextX + 3072 >= otherX && nextX - 3072 <= otherX) {
                int nextY = this.nextPos[1];
                int otherY = other.getNextY();
                if (nextY + 3072 >= otherY && nextY - 3072 <= otherY) {
                    // A hit also needs the direction8 of the other's next coordinates to differ
                    // from targetDir by -1 to 1 or by at least 6 in size.
                    int dirDiff = direction8(otherX, otherY) - this.targetDir;
                    if (dirDiff < 2 && dirDiff > -2 || dirDiff >= 6 || dirDiff <= -6) {
                        onCollision(other);
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Catching is possible only in states 0, 2, 5, 6 and 8, and never during actions 3, 8, 9 or
     * 10. State 5 admits only position 1 of the inbounding team that has the ball; state 6 admits
     * only the player marked by setPassReceiver.
     */
    public final boolean tryCatchBall() {
        int state = GameScene.getBallState();
        if (state != 0 && state != 6 && state != 5 && state != 2 && state != 8 || this.action == 9 || this.action == 10 || this.action == 8 || this.action == 3) {
            return false;
        }
        if (state == 5 && (this.positionIndex != 1 || !Basketball.currentGame.isInRestartPlay(this.teamIndex) || !this.teamHasBall)) {
            return false;
        }
        if (state == 6 && !this.isPassReceiver) {
            return false;
        }
        int ballX = GameScene.getBallX();
        int ballY = GameScene.getBallY();
        int ballZ = GameScene.getBallZ();
        // Horizontal reach is 3 units around the player plus half a unit around the ball, on each
        // axis.
        if (this.pos[0] + 3072 > ballX - 512 && this.pos[0] - 3072 < ballX + 512 && this.pos[1] + 3072 > ballY - 512 && this.pos[1] - 3072 < ballY + 512) {
            // A block jumper never catches; while the ball rises and is within about 90 units
            // above it, it tries the block instead.
            if (this.action == 16) {
                if (this.pos[2] + 92160 > ballZ - 512 && GameScene.getVelZ() > 0) {
                    GameScene.setDebugStep(700);
                    tryBlockShot();
                }
            } else if (this.pos[2] + 28672 > ballZ - 512 && this.pos[2] - 28672 < ballZ - 512) {
                this.passCooldown = 12;
                GameScene.setDebugStep(701);
                gainBall();
                return true;
            }
        }
        return false;
    }

    /**
     * Limits are 24600 in x and 48128 (47 units) in y, widened to 28 and 50 units for a team in a
     * restart play; height never goes below 0.
     */
    private void clampPosition() {
        int limitX = 24600;
        int limitY = 48128;
        if (Basketball.currentGame.isInRestartPlay(this.teamIndex)) {
            limitX = 28672;
            limitY = 51200;
        }
        if (this.pos[2] < 0) {
            this.pos[2] = 0;
        }
        if (Basketball.absValue(this.pos[0]) > limitX) {
            this.pos[0] = this.pos[0] > 0 ? limitX : -limitX;
        }
        if (Basketball.absValue(this.pos[1]) > limitY) {
            this.pos[1] = this.pos[1] > 0 ? limitY : -limitY;
        }
        // Keep the ball carrier out of the backcourt
        if (!GameScene.inPlay && this.hasBall && Basketball.currentGame.ballCarrier != null) {
            int side = Basketball.currentGame.getAttackDir(GameScene.currentSide);
            // Applies only while GameScene.inPlay is false and neither team is marked active; the
            // carrier is held one internal unit onto the side getAttackDir gives.
            if (!Basketball.currentGame.isTeamActive(GameScene.homeSide) && !Basketball.currentGame.isTeamActive(GameScene.awaySide)) {
                if (side == 1 && this.pos[1] < 0) {
                    this.pos[1] = 1;
                } else if (side == -1 && this.pos[1] > 0) {
                    this.pos[1] = -1;
                }
            }
        }
    }

    /**
     * Rolls 7 to 9, or any below -6, give the other player a steal attempt.
     */
    private static boolean tryStealChance(Player2 other) {
        int roll = Basketball.randomInt() % 10;
        if (Basketball.absValue(roll) > 6) {
            other.trySteal();
            return true;
        }
        return false;
    }

    /**
     * Returns true except for a player without the ball in a state other than 0, 1 or 7. In state
     * 1 without chasesBall, every teammate that has chasesBall jumps.
     */
    public final boolean tryCommand() {
        GameScene.setDebugStep(1000);
        int state = GameScene.getBallState();
        // A busy or inbounding player does nothing but still reports success.
        if (!this.busy && !isInboundPlay()) {
            GameScene.setDebugStep(1001);
            if (this.hasBall) {
                GameScene.setDebugStep(1002);
                shoot();
            } else {
                if (state != 1 && state != 0 && state != 7) {
                    return false;
                }
                if (state == 1 && !this.chasesBall) {
                    for (int i = 0; i < 4; i++) {
                        if (this.teammates[i].chasesBall) {
                            GameScene.setDebugStep(1003);
                            this.teammates[i].jumpForBall();
                        }
                    }
                } else {
                    GameScene.setDebugStep(1004);
                    jumpForBall();
                }
            }
            return true;
        }
        return true;
    }

    /**
     * force skips the busy and inbound checks, though passTo still refuses while busy. The
     * receiver is the first teammate slot with wantsBall, converted to its positionIndex, and its
     * defender is slowed for 2000 ms; with none, index -999 picks by facing.
     */
    public final void passPressed(boolean force) {
        if (!force) {
            if (this.busy) {
                return;
            }
            if (isInboundPlay() && this.playType != 7) {
                return;
            }
        }
        if (this.hasBall) {
            int receiver = -999;
            for (int i = 0; i < 4; i++) {
                if (!this.teammates[i].wantsBall) {
                    continue;
                }
                this.teammates[i].slowGuard();
                receiver = i >= this.positionIndex ? i + 1 : i;
                break;
            }
            passTo(receiver);
        }
    }

    /**
     * Same as passPressed(false).
     */
    public final void pass() {
        if (this.busy) {
            return;
        }
        if (isInboundPlay() && this.playType != 7) {
            return;
        }
        if (this.hasBall) {
            int receiver = -999;
            for (int i = 0; i < 4; i++) {
                if (!this.teammates[i].wantsBall) {
                    continue;
                }
                this.teammates[i].slowGuard();
                receiver = i >= this.positionIndex ? i + 1 : i;
                break;
            }
            passTo(receiver);
        }
    }

    /**
     * Acts only for a player whose team has the ball and whose marking defender shows the
     * attacking state: that defender tries a steal, its indicator is cleared and this player
     * attempts a fake. If the steal takes the ball, attemptFake returns at once.
     */
    public final void cancelAction() {
        GameScene.setDebugStep(3000);
        if (this.guardTarget != null && this.teamHasBall) {
            if (this.guardTarget.animator.attacking) {
                if (this.guardTarget.animator.attacking) {
                    this.guardTarget.trySteal();
                }
                this.guardTarget.animator.setIndicator(-99);
                attemptFake();
            }
        }
    }

    /**
     * A computer player pulls the ball: every teammate holding it is told to pass here. The
     * request is then marked, which clears it on the teammates.
     */
    private void callForBall() {
        if (!this.humanControlled) {
            for (int i = 0; i < 4; i++) {
                if (this.teammates[i].hasBall) {
                    this.teammates[i].passTo(this.positionIndex);
                }
            }
        }
        setWantsBall(true);
    }

    /**
     * The mark is exclusive across all ten players: setting it clears it on the other nine. Those
     * calls pass false and do not recurse. passer is only updated when the mark is set.
     */
    public final void setPassReceiver(boolean isPassReceiver, Player2 passer) {
        this.isPassReceiver = isPassReceiver;
        if (this.isPassReceiver) {
            this.passer = passer;
            for (int i = 0; i < 4; i++) {
                this.teammates[i].setPassReceiver(false, null);
            }
            for (int i = 0; i < 5; i++) {
                this.opponents[i].setPassReceiver(false, null);
            }
        }
    }

    /**
     * passTarget must already be set; the ball leaves at tick 1 through releasePass.
     */
    private void startPass() {
        this.passTarget.setPassReceiver(true, this);
        this.action = 9;
        this.frameTick = 0;
        this.busy = true;
        faceTowards(this.passTarget.getX(), this.passTarget.getY(), true, true);
    }

    private void releasePass() {
        if (!this.hasBall) {
            return;
        }
        int dx = this.passTarget.getX() - this.pos[0];
        int dy = this.passTarget.getY() - this.pos[1];
        int gridX = dx >> 10;
        int gridY = dy >> 10;
        // Flight takes 2 plus distance / 7 steps. Example: 14 units away gives 4 steps and x
        // velocity 14336 / 4 * 8 = 28672. The ball starts at height 20480, and state 6 limits the
        // catch to the marked receiver.
        int steps = 2 + Basketball.isqrt(gridX * gridX + gridY * gridY) / 7;
        int startX = this.pos[0];
        int startY = this.pos[1];
        GameScene.setBallVel(dx / steps * 8, dy / steps * 8, 0);
        GameScene.setBallPos(startX, startY, 20480);
        Basketball.currentGame.setBallHandler(null);
        GameScene.setBallState(6);
        this.hasBall = false;
        faceTowards(this.passTarget.getX(), this.passTarget.getY(), true, true);
    }

    private void shoot() {
        if (this.busy) {
            return;
        }
        startShot();
    }

    /**
     * Refuses while busy, without the ball or above height 1000. -99 and -999 pick a receiver
     * automatically; any other value is a positionIndex.
     */
    private void passTo(int index) {
        if (this.busy) {
            return;
        }
        if (!this.hasBall) {
            return;
        }
        if (this.pos[2] > 1000) {
            return;
        }
        if (index == -99) {
            this.passTarget = choosePassTarget();
            if (this.passTarget == null) {
                return;
            }
        } else if (index == -999) {
            this.passTarget = findPassTarget(true, this.facing, this.pos[0], this.pos[1]);
        } else {
            int slot = teammateIndex(index);
            this.passTarget = this.teammates[slot];
            // A pass from the courtSide half back into the other half is refused.
            if (this.pos[1] * this.courtSide > 0 && this.passTarget.getY() * this.courtSide < 0) {
                return;
            }
        }
        startPass();
    }

    /**
     * Needs the carrier within a squared distance of 80 and no restart play for the marked team.
     * Every attempt commits this player to action 13 in place.
     */
    public final boolean trySteal() {
        GameScene.setDebugStep(4000);
        if (!this.busy && !Basketball.currentGame.isInRestartPlay(this.guardTarget.teamIndex)) {
            Player2 ballCarrier = Basketball.currentGame.ballCarrier;
            if (ballCarrier == null) {
                return false;
            }
            int carrierX = ballCarrier.getX();
            int carrierY = ballCarrier.getY();
            int dx = Basketball.absValue(carrierX - this.pos[0] >> 10);
            int dy = Basketball.absValue(carrierY - this.pos[1] >> 10);
            if (dx * dx + dy * dy > 80) {
                return false;
            }
            int roll = Basketball.randomInt() % 10;
            byte carrierHandling = ballCarrier.handling;
            // averageRating 6 against carrier handling 5 gives 5. Add 2 when the carrier's y *
            // courtSide is 0 or less, and take 2 off when its attackedBasketDistance is under 20; the steal
            // succeeds on rolls above the result.
            int threshold = 6 - averageRating() + carrierHandling;
            this.target[0] = this.pos[0];
            this.target[1] = this.pos[1];
            this.action = 13;
            this.frameTick = 0;
            this.busy = true;
            int adjusted = threshold + (ballCarrier.getY() * this.courtSide > 0 ? 0 : 2);
            if (roll > adjusted + (ballCarrier.attackedBasketDistance < 20 ? -2 : 0)) {
                // Success calls addFouls and setTeamActive for the marked team, comments in
                // language 0, counts the steal and takes the ball; busy stays set for the rest of
                // action 13.
                Basketball.currentGame.addFouls(this.guardTarget.teamIndex, 1);
                Basketball.currentGame.setTeamActive(this.guardTarget.teamIndex, true);
                if (Basketball.langIndex == 0) {
                    this.stealArgs[0] = getDisplayName();
                    int textId;
                    switch (Basketball.randomInt() & 1) {
                        case 0:
                            textId = 1125;
                            break;
                        default:
                            textId = 1124;
                            break;
                    }
                    Basketball.currentGame.setCommentary(Widget.formatString(Basketball.engine.getString(textId), 1, this.stealArgs, 0, null));
                }
                Basketball.currentGame.commentaryState = 3;
                this.steals++;
                gainBall();
                this.busy = true;
            } else {
                // A failed attempt leaves the defender waiting for as many updates as the
                // carrier's handling.
                this.waitTime = carrierHandling;
            }
            return true;
        }
        return false;
    }

    /**
     * Jumps in place; a busy player is ignored.
     */
    private void startBlock() {
        if (this.busy) {
            return;
        }
        this.target[0] = this.pos[0];
        this.target[1] = this.pos[1];
        this.action = 16;
        this.frameTick = 0;
        this.busy = true;
        startJump();
    }

    private static void updateTime() {
        frameTime = System.currentTimeMillis();
    }

    /**
     * 250 ms lockouts held in statics shared by all players. Human-controlled players use
     * humanJumpLockUntil and the rest use aiJumpLockUntil; both are compared with frameTime, which only
     * chaseBall updates.
     */
    private boolean canJump() {
        if (this.humanControlled) {
            if (humanJumpLockUntil < frameTime) {
                return true;
            }
            return false;
        }
        if (aiJumpLockUntil < frameTime) {
            return true;
        }
        return false;
    }

    /**
     * Acts only near the ball, a squared distance under 80, unless controlling, and sets the 250
     * ms lockout of this player's group.
     */
    private void jumpForBall() {
        if (this.busy) {
            return;
        }
        if (!canJump()) {
            return;
        }
        int ballX = GameScene.getBallX();
        int ballY = GameScene.getBallY();
        int dx = Basketball.absValue(this.pos[0] - ballX >> 10);
        int dy = Basketball.absValue(this.pos[1] - ballY >> 10);
        if (dx * dx + dy * dy < 80 || this.controlling) {
            this.target[0] = this.pos[0];
            this.target[1] = this.pos[1];
            this.action = 7;
            this.frameTick = 0;
            this.busy = true;
            if (this.humanControlled) {
                humanJumpLockUntil = System.currentTimeMillis() + 250L;
            } else {
                aiJumpLockUntil = System.currentTimeMillis() + 250L;
            }
            startJump();
        }
    }

    /**
     * Handling 7 against a defender rating of 5 gives a threshold of 4, so rolls 5 to 9 succeed; a
     * controlled player always succeeds. Computer carriers need defenseTimer at 0, and every
     * uncontrolled try sets it to 600.
     */
    private void attemptFake() {
        if (!this.hasBall) {
            return;
        }
        int roll = Basketball.randomInt() % 10;
        int defenderRating = this.nearestOpponent != null ? this.nearestOpponent.averageRating() : 0;
        int threshold = 6 - this.handling + defenderRating;
        // Action 12 starts before the defenseTimer check, so a computer carrier stopped by the
        // timer still plays it without becoming busy.
        this.action = 12;
        this.frameTick = 0;
        Player2 defender = this.nearestOpponent != null ? this.nearestOpponent : this.guardTarget;
        if (!this.humanControlled && Basketball.currentGame.defenseTimer > 0) {
            return;
        }
        if (!this.controlling) {
            Basketball.currentGame.defenseTimer = 600;
        }
        // Success commits the carrier, turns it to the basket and drives when it is in the
        // courtSide half; a controlled carrier also clears the defender's indicator.
        if (roll > threshold && !this.controlling || this.controlling) {
            this.busy = true;
            this.isWaiting = false;
            this.isFastBreak = true;
            faceBasket();
            if (this.pos[1] * this.courtSide > 0) {
                driveToBasket();
            }
            if (this.controlling) {
                defender.setIndicatorTimed(-99, 0);
                return;
            }
        } else {
            // Failure returns the carrier to holding the ball and jumps the defender's animation
            // to tick 6.
            this.busy = false;
            this.action = 4;
            this.frameTick = 0;
            this.isFastBreak = false;
            defender.frameTick = 6;
        }
    }

    /**
     * Freezes target and nextPos so the shooter does not drift. The player always turns to the
     * basket by force and becomes busy from tick 0.
     */
    private void startShot() {
        GameScene.setDebugStep(2000);
        // distToBasket and dirToGoal from here feed chooseShotAction and, later, releaseShot.
        computeDistanceToBasket();
        GameScene.setDebugStep(2001);
        this.action = chooseShotAction(this.distToBasket);
        this.target[0] = this.pos[0];
        this.nextPos[0] = this.pos[0];
        this.target[1] = this.pos[1];
        this.nextPos[1] = this.pos[1];
        // & 3 gives 0 to 3; for action 3, variants 2 and 3 share one text.
        int variant = Basketball.randomInt() & 3;
        switch (this.action) {
            case 3:
                if (Basketball.langIndex == 0) {
                    GameScene.setDebugStep(2008);
                    this.shotArgs[0] = getDisplayName();
                    int textId;
                    switch (variant) {
                        case 0:
                            GameScene.setDebugStep(2800);
                            textId = 1135;
                            break;
                        case 1:
                            GameScene.setDebugStep(2801);
                            textId = 1136;
                            break;
                        default:
                            GameScene.setDebugStep(2802);
                            textId = 1137;
                            break;
                    }
                    String message = Widget.formatString(Basketball.engine.getString(textId), 1, this.shotArgs, 0, null);
                    GameScene.setDebugStep(2009);
                    Basketball.currentGame.setCommentary(message);
                }
                GameScene.setDebugStep(2010);
                startJump();
                break;
            case 8:
                if (Basketball.langIndex == 0) {
                    this.shotArgs[0] = this.nickname;
                    this.shotArgs[1] = this.fullName;
                    int textId;
                    switch (variant) {
                        case 0:
                            textId = 1131;
                            break;
                        case 1:
                            textId = 1132;
                            break;
                        case 2:
                            textId = 1133;
                            break;
                        default:
                            textId = 1134;
                            break;
                    }
                    String message = Widget.formatString(Basketball.engine.getString(textId), 2, this.shotArgs, 0, null);
                    GameScene.setDebugStep(2005);
                    Basketball.currentGame.setCommentary(message);
                }
                GameScene.setDebugStep(2006);
                directionVelocity(this.targetDir, this.velocity);
                // A layup keeps two thirds of the walking speed in targetDir, for example 7000
                // becomes 4666.
                this.velocity[0] = 2 * this.velocity[0] / 3;
                this.velocity[1] = 2 * this.velocity[1] / 3;
                GameScene.setDebugStep(2007);
                startJump();
                break;
            case 10:
                if (Basketball.langIndex == 0) {
                    GameScene.setDebugStep(2002);
                    this.shotArgs[0] = getDisplayName();
                    int textId;
                    switch (variant) {
                        case 0:
                            GameScene.setDebugStep(2200);
                            textId = 1127;
                            break;
                        case 1:
                            GameScene.setDebugStep(2201);
                            textId = 1128;
                            break;
                        case 2:
                            GameScene.setDebugStep(2202);
                            textId = 1129;
                            break;
                        case 3:
                            GameScene.setDebugStep(2203);
                        default:
                            textId = 1130;
                            break;
                    }
                    String message = Widget.formatString(Basketball.engine.getString(textId), 1, this.shotArgs, 0, null);
                    GameScene.setDebugStep(2003);
                    Basketball.currentGame.setCommentary(message);
                }
                GameScene.setDebugStep(2004);
                // A dunk jumps at the rim point rather than the basket line.
                startDunkJump();
                break;
            default:
                break;
        }
        GameScene.setDebugStep(2011);
        // The forced turn and busy come last, after the action-specific setup.
        faceTowards(0, 41984 * this.courtSide, true, true);
        this.busy = true;
        this.frameTick = 0;
    }

    private void releaseShot() {
        if (!this.hasBall) {
            return;
        }
        // Example: distance 20 gives 14 steps and vz = -10000 / 14 * 8 + 12000 * 14 / 2 = -5712 +
        // 84000 = 78288.
        int steps = 9 + this.distToBasket / 4;
        int startX = this.pos[0];
        int startY = this.pos[1];
        // Release height adds 4000 and the sprite's y offset in internal units to the player's
        // height.
        int startZ = this.pos[2] + 4000 + (this.offsetY << 10);
        int vx = this.dirToGoalX / steps * 8;
        int vy = this.dirToGoalY / steps * 8;
        int vz = -10000 / steps * 8 + 12000 * steps / 2;
        boolean good = rollShotSuccess();
        GameScene.setBallVel(vx, vy, vz);
        GameScene.setBallPos(startX, startY, startZ);
        Basketball.currentGame.setBallHandler(null);
        GameScene.setBallState(2);
        GameScene.setShotGood(good);
        // Shots from beyond 22 units set the ball-passed flag.
        GameScene.setBallPassed(this.distToBasket > 22);
        int absX = Basketball.absValue(startX) >> 10;
        int absY = Basketball.absValue(startY) >> 10;
        // Points come from the release spot, with the same rule as rollShotSuccess.
        int points = sideLimits[absX] < absY && this.distToBasket <= 27 ? 2 : 3;
        // A shot rolled good while passCooldown is still running calls addAssist on passer. passer
        // is the player that last marked this one through setPassReceiver.
        if (good && this.passCooldown > 0 && this.passer != null) {
            this.passer.addAssist();
        }
        if (points >= 3) {
            GameScene.setShotPoints(3);
            this.threePtAttempts++;
        } else {
            GameScene.setShotPoints(2);
            this.twoPtAttempts++;
        }
        this.hasBall = false;
    }

    private void addAssist() {
        this.assists++;
    }

    public final void addRebound() {
        this.rebounds++;
    }

    /**
     * Horizontal velocity covers the rim vector in about five steps, for example dirToGoalX 10240
     * gives 16384, and vz is fixed at 37324. dirY is 1 while the player is in front of its half's
     * basket line and -1 behind it; dirX points toward x 0.
     */
    private void startDunkJump() {
        faceTowards(0, 41984 * this.courtSide, true, true);
        computeDistanceToRim();
        int vx = this.dirToGoalX / 5 * 8;
        int vy = this.dirToGoalY / 5 * 8;
        int vz = 9824 + 27500;
        this.velocity[0] = vx;
        this.velocity[1] = vy;
        this.velocity[2] = vz;
        if (this.pos[1] < 0) {
            this.dirY = this.pos[1] > -41984 ? (byte) 1 : (byte) -1;
        } else {
            this.dirY = this.pos[1] < 41984 ? (byte) 1 : (byte) -1;
        }
        this.dirX = this.pos[0] < 0 ? (byte) 1 : (byte) -1;
        // pendingMove keeps the facing fixed against uncontrolled turns.
        this.pendingMove = true;
    }

    private void gainBall() {
        int ballX = GameScene.getBallX();
        int ballY = GameScene.getBallY();
        this.action = 11;
        this.frameTick = 0;
        faceTowards(ballX, ballY, true, true);
        // The handler is set before setHasBall spreads possession to both teams.
        Basketball.currentGame.setBallHandler(this);
        setHasBall(true);
    }

    /**
     * A dunk never rolls for success. It plays the rim sound, and the ball is placed at the
     * basket at z 409600 in state 4.
     */
    private void releaseDunk() {
        if (!this.hasBall) {
            return;
        }
        this.pendingMove = false;
        faceTowards(0, this.courtSide * 41984, true, true);
        this.action = 15;
        this.dunkPending = false;
        this.frameTick = 0;
        this.busy = true;
        this.twoPtAttempts++;
        this.velocity[2] = 1;
        GameScene.setShotPoints(2);
        Basketball.currentGame.setBallHandler(null);
        GameScene.setBallState(4);
        // The ball is placed straight at the basket, so no flight or roll follows.
        GameScene.setBallPos(0, this.courtSide * 41984, 409600);
        GameScene.setBallPassed(true);
        this.hasBall = false;
        GameScene.playSound((byte) 2, false);
    }

    private void releaseLayup() {
        if (!this.hasBall) {
            return;
        }
        computeDistanceToBasket();
        // Example: distance 4 gives 9 steps. vz aims at height 72704, about 71 units; from height
        // 20480 it is 52224 / 9 * 8 + 54000 = 100416.
        int steps = 8 + this.distToBasket / 4;
        int startX = this.pos[0];
        int startY = this.pos[1];
        int startZ = this.pos[2] + (this.offsetY << 10);
        int vx = this.dirToGoalX / steps * 8;
        int vy = this.dirToGoalY / steps * 8;
        int vz = (72704 - startZ) / steps * 8 + 12000 * steps / 2;
        boolean good = rollShotSuccess();
        GameScene.setShotPoints(2);
        GameScene.setBallVel(vx, vy, vz);
        GameScene.setBallPos(startX, startY, startZ);
        Basketball.currentGame.setBallHandler(null);
        GameScene.setBallState(2);
        GameScene.setShotGood(good);
        // Layups never set the ball-passed flag.
        GameScene.setBallPassed(false);
        this.twoPtAttempts++;
        this.hasBall = false;
    }

    private void moveToFallback() {
        this.target[0] = fallbackOffsets[this.positionIndex][0] << 10;
        this.target[1] = -this.courtSide * fallbackOffsets[this.positionIndex][1] << 10;
    }

    /**
     * With turnNow the player turns to (x, y). Without it, targetDir gets the current facing: a
     * controlled or forced call shows the new facing at once while walking keeps the old
     * direction, and an uncontrolled unforced call leaves the facing unchanged.
     */
    public final void faceTowards(int x, int y, boolean force, boolean turnNow) {
        int dir = direction8(x - this.pos[0], y - this.pos[1]);
        if (turnNow) {
            setTargetDir(dir, dir, force);
        } else {
            setTargetDir(dir, this.facing, force);
        }
    }

    /**
     * Blocking 6 gives vz 20000 + 3000 = 23000.
     */
    private void startJump() {
        this.velocity[2] = 20000 + this.blocking * 500;
    }

    /**
     * Reverses the ball horizontally and halves vz; deflectShot instead halves the horizontal
     * speed and keeps vz. Both put the ball in state 1 and add to blocks.
     */
    private void blockShot() {
        GameScene.setShotGood(false);
        GameScene.setBallVel(-GameScene.getVelX(), -GameScene.getVelY(), GameScene.getVelZ() / 2);
        // lastHandler records this player as the last to touch the ball.
        Basketball.currentGame.lastHandler = this;
        GameScene.setBallState(1);
        String message = null;
        int variant = Basketball.randomInt() & 3;
        if (Basketball.langIndex == 0) {
            this.blockArgs[0] = getDisplayName();
            int textId;
            switch (variant) {
                case 0:
                    textId = 1138;
                    break;
                case 1:
                    textId = 1139;
                    break;
                case 2:
                    textId = 1140;
                    break;
                default:
                    textId = 1141;
                    break;
            }
            message = Widget.formatString(Basketball.engine.getString(textId), 1, this.blockArgs, 0, null);
        }
        // The commentary state is set even in languages that produce no text.
        Basketball.currentGame.commentaryState = 8;
        if (message != null) {
            Basketball.currentGame.setCommentary(message);
        }
        this.blocks++;
    }

    private void deflectShot() {
        GameScene.setShotGood(false);
        // Horizontal speed is halved and the vertical speed kept, so the ball keeps its arc.
        GameScene.setBallVel(GameScene.getVelX() / 2, GameScene.getVelY() / 2, GameScene.getVelZ());
        GameScene.setBallState(1);
        Basketball.currentGame.lastHandler = this;
        String message = null;
        if (Basketball.langIndex == 0) {
            this.tipArgs[0] = getDisplayName();
            int textId;
            switch (Basketball.randomInt() & 1) {
                case 0:
                    textId = 1142;
                    break;
                default:
                    textId = 1143;
                    break;
            }
            message = Widget.formatString(Basketball.engine.getString(textId), 1, this.tipArgs, 0, null);
        }
        Basketball.currentGame.commentaryState = 7;
        if (message != null) {
            Basketball.currentGame.setCommentary(message);
        }
        this.blocks++;
    }

    /**
     * Turns immediately with no cooldown and stores initialDir for the turn at tick 1 of action
     * 12.
     */
    private void faceBasket() {
        this.initialDir = direction8(0 - this.pos[0], 41984 * this.courtSide - this.pos[1]);
        this.targetDir = this.initialDir;
        this.facing = this.initialDir;
    }

    /**
     * Cancels this update's move and waits twice the nearest opponent's rating, for example 10
     * updates against a rating of 5.
     */
    private void stopAtCurrent() {
        this.nextPos[0] = this.pos[0];
        this.nextPos[1] = this.pos[1];
        this.nextPos[2] = this.pos[2];
        this.waitTime = this.nearestOpponent != null ? this.nearestOpponent.averageRating() * 2 : 0;
    }

    /**
     * Ignored during jumps, shots and fakes. With the ball, a computer carrier not already waiting
     * passes (position 0) or fakes, while a controlled or waiting carrier gives the other player a
     * steal attempt on rolls 7 to 9 and otherwise stops. Off the ball on offence, a screener stops
     * the other player and anyone else sidesteps.
     */
    private void onCollision(Player2 other) {
        if (this.action != 10 && this.action != 8 && this.action != 16 && this.action != 7 && this.action != 3 && this.action != 12) {
            this.isWaiting = true;
            if (this.hasBall) {
                if (!this.controlling && this.waitTime == 0) {
                    if (this.positionIndex == 0) {
                        passTo(-99);
                        return;
                    }
                    attemptFake();
                    return;
                }
                if (!tryStealChance(other)) {
                    stopAtCurrent();
                    return;
                }
            } else if (this.teamHasBall) {
                if (this.playType == 3) {
                    other.stopAtCurrent();
                    return;
                }
                sidestep();
            }
        }
    }

    /**
     * Returns true only when a teammate already wants the ball; the fallback pass through
     * choosePassTarget reports false even if it starts.
     */
    private boolean passToOpen() {
        for (int i = 0; i < 4; i++) {
            if (this.teammates[i].wantsBall) {
                passTo(i >= this.positionIndex ? i + 1 : i);
                return true;
            }
        }
        passTo(-99);
        return false;
    }

    /**
     * Moves target 5000 internal units toward x 0; at exactly 0 it moves to +5000.
     */
    private void sidestep() {
        this.target[0] = this.target[0] > 0 ? this.target[0] - 5000 : this.target[0] + 5000;
    }

    /**
     * Position 3 goes to x -4000 and position 4 to 4000, 38 units into the -courtSide half.
     */
    private void moveToCorner() {
        this.target[0] = this.positionIndex == 3 ? -4000 : 4000;
        this.target[1] = -this.courtSide * 38 << 10;
    }

    /**
     * Clears finished, so the player keeps walking until it arrives or a later decision moves
     * target.
     */
    private void driveToBasket() {
        this.finished = false;
        this.target[0] = 0;
        this.target[1] = 41984 * this.courtSide;
    }

    /**
     * Slows this player's marking defender, not this player, for 2000 of dt.
     */
    private void slowGuard() {
        this.guardTarget.slowDown();
    }

    private void slowDown() {
        this.isSlowed = true;
        this.slowTimer = 2000;
    }

    /**
     * Record layout: 8 counter bytes, 11 booleans and 37 ints, 167 bytes in all, read back by load
     * in the same order. Ratings, names, links, slow state, passCooldown, dunkPending and
     * target[2] are not stored.
     */
    public final boolean save() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(167);
            DataOutputStream out = new DataOutputStream(buffer);
            // write keeps the low 8 bits of each counter.
            out.write(this.twoPtAttempts);
            out.write(this.threePtAttempts);
            out.write(this.twoPtMade);
            out.write(this.threePtMade);
            out.write(this.steals);
            out.write(this.assists);
            out.write(this.rebounds);
            out.write(this.blocks);
            out.writeBoolean(this.controlling);
            out.writeBoolean(this.humanControlled);
            out.writeBoolean(this.busy);
            out.writeBoolean(this.hasBall);
            out.writeBoolean(this.teamHasBall);
            out.writeBoolean(this.pendingMove);
            out.writeBoolean(this.isPassReceiver);
            out.writeBoolean(this.finished);
            out.writeBoolean(this.wantsBall);
            out.writeBoolean(this.chasesBall);
            out.writeBoolean(this.isWaiting);
            out.writeInt(this.positionIndex);
            out.writeInt(this.defenseSetting);
            out.writeInt(this.mode);
            out.writeInt(this.subMode);
            out.writeInt(this.lastSubMode);
            out.writeInt(this.holdTime);
            out.writeInt(this.playType);
            out.writeInt(this.playParam);
            out.writeInt(this.distToBasket);
            out.writeInt(this.dirToGoalX);
            out.writeInt(this.dirToGoalY);
            out.writeInt(this.courtSide);
            out.writeInt(this.attackedBasketDistance);
            out.writeInt(this.offsetX);
            out.writeInt(this.offsetY);
            out.writeInt(this.frameIndex);
            out.writeInt(this.frameTick);
            out.writeInt(this.action);
            out.writeInt(this.cooldown);
            out.writeInt(this.waitTime);
            out.writeInt(this.initialDir);
            out.writeInt(this.targetDir);
            out.writeInt(this.facing);
            out.writeInt(this.straightSpeed);
            out.writeInt(this.diagonalSpeed);
            out.writeInt(this.finishRange);
            out.writeInt(this.nextPos[0]);
            out.writeInt(this.nextPos[1]);
            out.writeInt(this.nextPos[2]);
            out.writeInt(this.pos[0]);
            out.writeInt(this.pos[1]);
            out.writeInt(this.pos[2]);
            out.writeInt(this.velocity[0]);
            out.writeInt(this.velocity[1]);
            out.writeInt(this.velocity[2]);
            out.writeInt(this.target[0]);
            out.writeInt(this.target[1]);
            // Hands the bytes to RecordStoreBuffer.write with the fixed length.
            RecordStoreBuffer.write(buffer.toByteArray(), 167);
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Must mirror save field for field; a failed read returns false, possibly after some fields
     * were already overwritten.
     */
    public final boolean load() {
        try {
            byte[] data = new byte[167];
            RecordStoreBuffer.read(data, 167);
            ByteArrayInputStream buffer = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(buffer);
            // read returns 0 to 255, and the cast restores the signed byte.
            this.twoPtAttempts = (byte) in.read();
            this.threePtAttempts = (byte) in.read();
            this.twoPtMade = (byte) in.read();
            this.threePtMade = (byte) in.read();
            this.steals = (byte) in.read();
            this.assists = (byte) in.read();
            this.rebounds = (byte) in.read();
            this.blocks = (byte) in.read();
            this.controlling = in.readBoolean();
            this.humanControlled = in.readBoolean();
            this.busy = in.readBoolean();
            this.hasBall = in.readBoolean();
            this.teamHasBall = in.readBoolean();
            this.pendingMove = in.readBoolean();
            this.isPassReceiver = in.readBoolean();
            this.finished = in.readBoolean();
            this.wantsBall = in.readBoolean();
            this.chasesBall = in.readBoolean();
            this.isWaiting = in.readBoolean();
            this.positionIndex = in.readInt();
            this.defenseSetting = in.readInt();
            this.mode = in.readInt();
            this.subMode = in.readInt();
            this.lastSubMode = in.readInt();
            this.holdTime = in.readInt();
            this.playType = in.readInt();
            this.playParam = in.readInt();
            this.distToBasket = in.readInt();
            this.dirToGoalX = in.readInt();
            this.dirToGoalY = in.readInt();
            this.courtSide = in.readInt();
            this.attackedBasketDistance = in.readInt();
            this.offsetX = in.readInt();
            this.offsetY = in.readInt();
            this.frameIndex = in.readInt();
            this.frameTick = in.readInt();
            this.action = in.readInt();
            this.cooldown = in.readInt();
            this.waitTime = in.readInt();
            this.initialDir = in.readInt();
            this.targetDir = in.readInt();
            this.facing = in.readInt();
            // The speeds come from the record rather than from speed, which load does not restore.
            this.straightSpeed = in.readInt();
            this.diagonalSpeed = in.readInt();
            this.finishRange = in.readInt();
            this.nextPos[0] = in.readInt();
            this.nextPos[1] = in.readInt();
            this.nextPos[2] = in.readInt();
            this.pos[0] = in.readInt();
            this.pos[1] = in.readInt();
            this.pos[2] = in.readInt();
            this.velocity[0] = in.readInt();
            this.velocity[1] = in.readInt();
            this.velocity[2] = in.readInt();
            this.target[0] = in.readInt();
            this.target[1] = in.readInt();
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
