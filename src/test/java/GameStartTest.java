import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.DeviceFactory;

public class GameStartTest
{
    @Test
    public void startsWithLogoThenTitleThenAKeyReachesThePaintedMenu()
    {
        Emulator.start();
        Clock clock = new Clock();
        Image shot = Image.createImage(240, 320);
        // The logo runs 13 images of 3 frames and a hold of 15, then the title waits for a key.
        for (int i = 0; i < 60; i++)
        {
            clock.tick();
            clock.paint(shot.getGraphics());
        }
        assertEquals(-1, clock.game.transitionTimer);
        clock.keyPressed(53);
        clock.keyReleased(53);
        for (int i = 0; i < 6; i++)
        {
            clock.tick();
            clock.paint(shot.getGraphics());
        }
        assertEquals(0, clock.game.getScreenId());
        assertEquals(-1, clock.game.transitionTimer);
        // Past the loading image: the menu room shows where nothing stands on it.
        assertEquals(Emulator.pixel(Assets.getImage(Assets.roomBackground), 120, 140), Emulator.pixel(shot, 120, 140));
        // The device the game starts on (the tests' too) is 240x320 and has no key repeat events:
        // a key held since the last press, such as # whose release came as 3, is pressed anew.
        assertFalse(DeviceFactory.getDevice().hasRepeatEvents());
        assertEquals(240, clock.getWidth());
        assertEquals(320, clock.getHeight());
    }

    @Test
    public void theArrowKeysWalkTheSpriteWithinTheMenuRoom()
    {
        Clock clock = Emulator.newGame();
        PlayerSprite sprite = clock.game.sprite;
        assertEquals(120, sprite.posX);
        Emulator.hold(clock, -4, 3);
        assertEquals(138, sprite.posX);
        Emulator.hold(clock, -1, 3);
        // The floor ends above y 305 only between x 100 and 140: up from x 138 is open.
        assertEquals(287, sprite.posY);
        Emulator.hold(clock, -4, 3);
        // Off the walkway every step is undone.
        assertEquals(138, sprite.posX);
    }
}
