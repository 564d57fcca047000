import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The engine: a full-screen Canvas that runs the game loop. It shows the logo, then the title
 * from SceneAssets; a key on the title loads the game, and from then on each frame runs
 * DietGame's update and paint, and keys go to DietGame.onKey.
 */
public final class Clock extends Canvas implements Runnable
{
    static final int LOGO = 0;

    static final int GAME = 1;

    /**
     * The final ending calls changeState(16): the story is over, back to the title.
     */
    static final int TITLE = 16;

    private static final int FRAME_MILLIS = 70;

    /**
     * Frames each logo image stays, and frames the last one holds before the title.
     */
    private static final int LOGO_FRAMES = 3;

    private static final int LOGO_HOLD = 15;

    /**
     * One per frame, from the start.
     */
    public static long frameCount;

    /**
     * The height of the font that the screens draw with.
     */
    public static int lineHeight;

    /**
     * [0] is the x that SceneAssets lays the title out from.
     */
    public int[] basePositions = { 120 };

    /**
     * While set, the game is not updated; the next key clears it.
     */
    public boolean pauseRequested;

    boolean running;

    DietGame game;

    private SceneAssets scene;

    private int state = LOGO;

    public Clock()
    {
        setFullScreenMode(true);
        lineHeight = Font.getDefaultFont().getHeight();
        this.scene = new SceneAssets(this);
        this.game = new DietGame(this);
        SoundPlayer.setEnabled(true);
    }

    public final void start()
    {
        this.running = true;
        new Thread(this).start();
    }

    public final void run()
    {
        while (this.running)
        {
            long started = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            long rest = FRAME_MILLIS - (System.currentTimeMillis() - started);
            try
            {
                Thread.sleep(rest > 0 ? rest : 1);
            }
            catch (InterruptedException ignored)
            {
            }
        }
    }

    /**
     * One frame of the engine.
     */
    final void tick()
    {
        frameCount++;
        switch (this.state)
        {
        case LOGO:
            if (++this.scene.counter > this.scene.logoImages.length * LOGO_FRAMES + LOGO_HOLD)
            {
                changeState(TITLE);
            }
            break;
        case TITLE:
            this.scene.counter++;
            break;
        case GAME:
            if (!this.pauseRequested)
            {
                this.game.update();
            }
            break;
        }
    }

    protected final void paint(Graphics g)
    {
        switch (this.state)
        {
        case LOGO:
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
            int logo = Math.min(this.scene.counter / LOGO_FRAMES, this.scene.logoImages.length - 1);
            g.drawImage(this.scene.logoImages[logo], this.basePositions[0], 160, Graphics.HCENTER | Graphics.VCENTER);
            break;
        case TITLE:
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(this.scene.titleImages[0], this.scene.positions[0], 60, Graphics.LEFT | Graphics.TOP);
            // The prompt blinks, five frames on and five off.
            if (this.scene.counter / 5 % 2 == 0)
            {
                g.drawImage(this.scene.titleImages[1], this.scene.positions[1], 250, Graphics.RIGHT | Graphics.TOP);
            }
            break;
        case GAME:
            this.game.paint(g);
            break;
        }
    }

    protected final void keyPressed(int key)
    {
        switch (this.state)
        {
        case TITLE:
            this.game.loadGame();
            this.state = GAME;
            break;
        case GAME:
            if (this.pauseRequested)
            {
                this.pauseRequested = false;
                break;
            }
            this.game.onKey(key, true);
            break;
        }
    }

    protected final void keyReleased(int key)
    {
        if (this.state == GAME)
        {
            this.game.onKey(key, false);
        }
    }

    protected final void hideNotify()
    {
        SoundPlayer.stop();
    }

    protected final void showNotify()
    {
        SoundPlayer.resume();
    }

    public final void changeState(int state)
    {
        this.state = state;
        this.scene.counter = 0;
        if (state == TITLE)
        {
            SoundPlayer.play(SoundPlayer.trackIntro, -1);
        }
    }
}
