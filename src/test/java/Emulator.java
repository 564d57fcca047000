import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: sets the game's device (diet.xml) up once per JVM, as MicroEmulator's Headless
 * launcher does, with the record store in memory, so that Canvas, Image, Graphics and RecordStore
 * work in tests. Also runs the Clock as its thread would: frame by frame, with keys pressed and
 * released.
 */
final class Emulator
{
    private static boolean ready;

    static synchronized void start()
    {
        if (ready)
        {
            return;
        }
        EmulatorContext context = new EmulatorContext()
        {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent()
            {
                return display;
            }

            public InputMethod getDeviceInputMethod()
            {
                return input;
            }

            public DeviceDisplay getDeviceDisplay()
            {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager()
            {
                return fonts;
            }

            public InputStream getResourceAsStream(String name)
            {
                return Emulator.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url)
            {
                return false;
            }
        };
        List<String> params = new ArrayList<String>();
        params.add("--rms");
        params.add("memory");
        new Common(context).initParams(params,
                new DeviceEntry("Diet game device", "", "org/microemu/device/diet.xml", true, false), J2SEDevice.class);
        ready = true;
    }

    private static Graphics screen;

    /**
     * A Clock past its title, as a player starts: a key on the title loads the game, and frames
     * run until the menu (screen 0) is reached. The saved game is deleted first, unless kept.
     */
    static Clock newGame(boolean keepSave)
    {
        start();
        if (!keepSave)
        {
            try
            {
                RecordStore.deleteRecordStore("jianfei2");
            }
            catch (Exception noSave)
            {
            }
        }
        Clock clock = new Clock();
        clock.changeState(Clock.TITLE);
        press(clock, 53);
        frames(clock, 6);
        return clock;
    }

    static Clock newGame()
    {
        return newGame(false);
    }

    /**
     * Runs n frames as the Clock's thread does: a tick, then a paint of the 240x320 screen.
     */
    static void frames(Clock clock, int n)
    {
        if (screen == null)
        {
            screen = Image.createImage(240, 320).getGraphics();
        }
        for (int i = 0; i < n; i++)
        {
            clock.tick();
            clock.paint(screen);
        }
    }

    /**
     * Presses key, runs one frame, and releases it.
     */
    static void press(Clock clock, int key)
    {
        hold(clock, key, 1);
    }

    /**
     * Holds key down for n frames, then releases it.
     */
    static void hold(Clock clock, int key, int n)
    {
        clock.keyPressed(key);
        frames(clock, n);
        clock.keyReleased(key);
    }

    /** Runs frames one at a time, at most frames of them, until done; fails if it never is. */
    static void until(Clock clock, int frames, BooleanSupplier done)
    {
        for (int i = 0; i < frames && !done.getAsBoolean(); i++)
        {
            frames(clock, 1);
        }
        if (!done.getAsBoolean())
        {
            throw new AssertionError("not done in " + frames + " frames");
        }
    }

    /** A new 240x320 image with the clock painted into it. */
    static Image shot(Clock clock)
    {
        Image image = Image.createImage(240, 320);
        clock.paint(image.getGraphics());
        return image;
    }

    /** The RGB of the pixel at x, y. */
    static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** The flat colour of an image of Assets: its pixel at 0, 0. */
    static int colour(int id)
    {
        return pixel(Assets.getImage(id), 0, 0);
    }

    /** The value of owner's declared field name; owner may be a Class, for a static field. */
    static Object get(Object owner, String name)
    {
        try
        {
            return field(owner, name).get(owner);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    /** Sets owner's declared field name to value; owner may be a Class, for a static field. */
    static void set(Object owner, String name, Object value)
    {
        try
        {
            field(owner, name).set(owner, value);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    /** The declared field name of owner, or of owner itself if a Class, made accessible. */
    private static Field field(Object owner, String name) throws NoSuchFieldException
    {
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
