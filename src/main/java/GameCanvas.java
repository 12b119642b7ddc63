/*
 * Canvas that forwards key input to Widget.dispatchEvent, paints either a loading progress bar or
 * the widget tree, and runs a small timed-event queue. A Timer calls processQueue every 125 ms,
 * which sends event 0x204 to each queued widget whose interval has passed, and repaints while
 * paused. addPending and removePending keep three parallel static arrays of up to eight entries.
 * startTimer followed by accumulateTime shifts every queued start time by the time between the two
 * calls. instance holds the most recently constructed canvas.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

    public GameCanvas(Basketball midlet) {
        instance = this;
        this.midlet = midlet;
        timer = new Timer();

        TimerTask frameTask = new TimerTask() {
            public final void run() {
                try {
                    GameCanvas.processQueue();
                    if (GameCanvas.isPaused()) {
                        repaint();
                    }
                } catch (RuntimeException ex) {
                    // swallow
                }
            }
        };

        // First run is after 125 ms, then every 125 ms; the try/catch in run matters because an
        // exception escaping a TimerTask ends the Timer's thread and all later runs.
        timer.schedule(frameTask, 125L, 125L);
    }

    /**
     * serviceRepaints makes the bar repaint before advance returns, so the progress shows even
     * while the caller keeps the thread busy loading.
     */
    public final void advance() {
        progress++;
        repaint(0, 0, getWidth(), getHeight());
        serviceRepaints();
    }

    private void drawProgress(Graphics g) {
        int y = getHeight() - 30;
        g.setColor(0x000000);
        g.setClip(5, y - 10, getWidth() - 10, 10);
        g.fillRect(5, y - 10, getWidth() - 10, 10);
        g.setColor(0xffffff);
        g.fillRect(7, y - 8, getWidth() - 14, 6);
        // The fill scales the 14-pixel-narrower inner width by progress/total, e.g. width 176,
        // progress 3, total 6 gives 81; total starts at 1 so the division is defined until it is
        // changed.
        int fill = (getWidth() - 14) * progress / total;
        if (fill > getWidth() - 14) fill = getWidth() - 14;
        g.setColor(0xff0000);
        g.fillRect(7, y - 8, fill, 6);
    }

    public final void paint(Graphics g) {
        setFullScreenMode(true);
        // Any positive progress shows the bar in place of the widgets.
        if (progress > 0) {
            drawProgress(g);
        } else {
            Widget.paintRoots(g);
        }
    }

    public final void keyPressed(int keyCode) {
        // Other keys send 0x201 with the game action and the raw key code; -6 and -7 send 0x206
        // and 0x205 with zero parameters.
        int eventCode = 0x201;
        int param1;
        int param2;
        // soft keys carry no game action or key code
        if (keyCode == -6) {
            eventCode = 0x206;
            param1 = 0;
            param2 = 0;
        } else if (keyCode == -7) {
            eventCode = 0x205;
            param1 = 0;
            param2 = 0;
        } else {
            param1 = getGameAction(keyCode);
            param2 = keyCode;
        }
        Widget.dispatchEvent(null, eventCode, param1, param2);
    }

    public final void keyReleased(int keyCode) {
        int param1 = getGameAction(keyCode);
        Widget.dispatchEvent(null, 0x202, param1, keyCode);
    }

    public final void keyRepeated(int keyCode) {
        int param1 = getGameAction(keyCode);
        Widget.dispatchEvent(null, 0x203, param1, keyCode);
    }

    /**
     * suspendGame is reached only once a midlet has been attached.
     */
    public final void hideNotify() {
        if (midlet != null) {
            Basketball.suspendGame();
        }
    }

    public final void showNotify() {
        // no-op
    }

    public final void stopGame() {
        if (null != midlet) {
            midlet.quitGame();
        }
    }

    public static void setPaused(boolean val) {
        paused = val;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void startTimer() {
        frameStart = System.currentTimeMillis();
    }

    /**
     * Call after startTimer: adding the gap to every queued start time means time spent between
     * the two calls does not count toward any interval.
     */
    public static void accumulateTime() {
        long now = System.currentTimeMillis();
        int dt = (int) (now - frameStart);
        for (int i = 0; i < queueSize; i++) {
            queueTimes[i] += dt;
        }
    }

    /**
     * When all eight slots are used the request is dropped; the interval is counted from now.
     */
    public static void addPending(Widget w, int interval) {
        if (queueSize >= MAX_QUEUE) return;
        queueTimes[queueSize] = System.currentTimeMillis();
        queueDelays[queueSize] = interval;
        queueTargets[queueSize] = w;
        queueSize++;
    }

    /**
     * Every entry for w is removed; i-- re-checks the slot the shift moved down, e.g. targets A,
     * B, A with w = A leave only B.
     */
    public static void removePending(Widget w) {
        for (int i = 0; i < queueSize; i++) {
            if (queueTargets[i] == w) {
                int remaining = queueSize - (i + 1);
                if (remaining > 0) {
                    System.arraycopy(queueDelays, i + 1, queueDelays, i, remaining);
                    System.arraycopy(queueTimes, i + 1, queueTimes, i, remaining);
                    System.arraycopy(queueTargets, i + 1, queueTargets, i, remaining);
                }
                i--;
                queueSize--;
            }
        }
    }

    /**
     * An entry fires only when its elapsed time is strictly greater than its interval; with the
     * 125 ms tick a 200 ms interval fires at about 250 ms. The widget gets the elapsed time and
     * the interval, and its start resets to now, so the next firing waits a full interval.
     */
    private static void fireDue() {
        if (0 == queueSize) return;
        long now = System.currentTimeMillis();
        for (int i = 0; i < queueSize; i++) {
            long elapsed = now - queueTimes[i];
            if (elapsed > queueDelays[i]) {
                queueTargets[i].handleEvent(0x204, (int) elapsed, queueDelays[i]);
                queueTimes[i] = now;
            }
        }
    }

    public static void processQueue() {
        fireDue();
    }

    public Basketball midlet;
    public static GameCanvas instance = null;
    public int progress = 0;
    public int total = 0x01;

    private static final int MAX_QUEUE = 8;
    private static boolean paused = false;
    private Timer timer;
    private static long frameStart;
    private static int queueSize = 0;
    private static int[] queueDelays = new int[MAX_QUEUE];
    private static long[] queueTimes = new long[MAX_QUEUE];
    private static Widget[] queueTargets = new Widget[MAX_QUEUE];
}
