/*
 * Repaints a GraphicsPanel in a loop until its volatile run flag is cleared, sleeping a fixed
 * interval between frames.
 */
package devsmart2.quantapet.graphics;

class DrawingThread extends Thread {

    private volatile boolean _run = false;
    private GraphicsPanel _panel;
    private long _sleepTime;

    public DrawingThread(GraphicsPanel graphicsPanel) {
        _panel = graphicsPanel;
        setMaxFPS(10);
    }

    public void setMaxFPS(int fps) {
        assert fps > 0 && fps < 200;

        // Integer division gives 100 ms at the default 10 fps; drawing time is not subtracted, so
        // the real rate is somewhat lower.
        _sleepTime = 1000 / fps;
    }

    public boolean isRunning() {
        return _run;
    }

    public void setRunning(boolean run) {
        _run = run;
    }

    @Override
    public void run() {
        // The flag is rechecked after each frame and sleep, so stopping waits for up to one frame
        // and one sleep; interrupts are ignored.
        while(_run) {
            _panel.drawFrame();
            try {
                sleep(_sleepTime);
            } catch (InterruptedException e) { }
        }
    }
}
