package unnamed;

import java.util.TimerTask;

// The frame tick: all game logic runs in GameScreen.PAINT, so a tick repaints the canvas.
// When a screen has raised the quit flag (quitRequested), the tick stops and the game leaves once.
public final class GameTimerTask extends TimerTask {
    private GameScreen screen;

    public GameTimerTask(GameScreen screen) {
        this.screen = screen;
    }

    public void run() {
        if (screen.quitRequested) {
            screen.stopTimer();
            screen.release();
            return;
        }
        // serviceRepaints blocks until the queued paint has run, so a tick's game logic finishes
        // before the tick returns.
        screen.repaint();
        screen.serviceRepaints();
    }
}
