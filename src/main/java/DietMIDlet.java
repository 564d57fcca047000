import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: it shows the Clock full screen and starts its loop.
 */
public final class DietMIDlet extends MIDlet
{
    private Clock clock;

    protected final void startApp()
    {
        if (this.clock == null)
        {
            this.clock = new Clock();
            Display.getDisplay(this).setCurrent(this.clock);
            this.clock.start();
        }
    }

    protected final void pauseApp()
    {
    }

    protected final void destroyApp(boolean unconditional)
    {
        this.clock.running = false;
    }
}
