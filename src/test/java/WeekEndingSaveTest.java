/*
 * Drives a DietGame through an Emulator clock and checks the weekly review screen, the endings,
 * saving and loading, sound switching, pausing and two drawing helpers. Each test starts a game
 * with Emulator.newGame, forces private fields with Emulator.set, then feeds key codes and frames
 * and reads state back through Emulator.get, public fields or screenshots. The helpers hold no
 * state of their own. walk and visitStory move between screens by holding a key until the screen
 * id changes and transitionTimer is back at -1. reviewToMenu and holdStarThrough step frames
 * through the review show and the endings. writeRecord and putInt build a raw record in the
 * "jianfei2" store before a loading start with newGame(true).
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class WeekEndingSaveTest
{
    @Test
    public void aWeekOnShowsTheTableThenRestsThenTheWeighInShowAndItsVerdictThenTheMenu()
    {
        Clock clock = Emulator.newGame();
        DietGame game = clock.game;
        // Day 60 lies past the first week, so coming back from the story room opens screen 10, the
        // week table, instead of the menu.
        Emulator.set(game, "gameDay", 60);
        Emulator.set(game, "weeklyLoss", new int[] { 1, 2, 3, 4, 5, 6 });
        game.totalCoins = 37;
        game.sprite.fuel = 720;
        visitStory(clock);
        assertEquals(10, game.getScreenId());
        Image shot = Emulator.shot(clock);
        for (int i = 0; i < 6; i++)
        {
            // Loss i + 1 is drawn as one digit in slot i, with slots 20 pixels apart from x 55.
            // The emulator maps image Assets.weekDigits + n to its own colour, so the pixel's
            // colour shows which digit was drawn.
            assertEquals(Emulator.colour(Assets.weekDigits + i + 1), Emulator.pixel(shot, 55 + i * 20, 125));
        }
        assertEquals("2100g", Emulator.get(game, "weightText"));
        assertEquals("37", Emulator.get(game, "coinsText"));
        // Thirty frames with no key leave subState at 0: the table waits for 5 and doesn't move on
        // by itself.
        Emulator.frames(clock, 30);
        assertEquals(0, Emulator.get(game, "subState"));
        // Not all three activities three times this week: the sad verdict.
        assertFace(reviewToMenu(clock), Assets.sadFaceBase, 2);
    }

    @Test
    public void weeklyReviewSetsTheTargetJudgesHabitsCapsTheGaugeAndStartsAfreshNextWeek()
    {
        Clock clock = Emulator.newGame();
        DietGame game = clock.game;
        game.sprite.fuel = 720;
        game.barMax = 95;
        Emulator.set(game, "gameDay", 60);
        Emulator.set(game, "actionCounts", new int[] { 3, 3, 3 });
        visitStory(clock);
        assertEquals(10, game.getScreenId());
        assertEquals(1, Emulator.get(game, "weekNumber"));
        // In week 1 the new target is the current fuel less 60, so 720 gives 660.
        assertEquals(720 - 60, Emulator.get(game, "weeklyTarget"));
        // 720 is not below week 0's target of 750 - 50: 95 - 10 + 20 (habits) = 105, capped at 100.
        assertEquals(100, game.barMax);
        assertEquals(true, Emulator.get(game, "allGoodHabits"));
        // Once judged, the three activity counts go back to zero for the new week.
        assertArrayEquals(new int[3], (int[]) Emulator.get(game, "actionCounts"));
        assertFace(reviewToMenu(clock), Assets.happyFaceBase, 3);
        // Not yet past week 2: no review.
        Emulator.set(game, "gameDay", 119);
        visitStory(clock);
        assertEquals(0, game.getScreenId());
        // Week 2, below week 1's target but one activity short: the table shows again, and the
        // show starts over. (Ending 0 has played.)
        Emulator.set(game, "gameDay", 125);
        Emulator.set(game, "actionCounts", new int[] { 3, 3, 2 });
        ((int[]) Emulator.get(game, "milestones"))[0] = 1;
        game.sprite.fuel = 655;
        game.barMax = 60;
        visitStory(clock);
        assertEquals(10, game.getScreenId());
        assertEquals(0, Emulator.get(game, "subState"));
        assertEquals(2, Emulator.get(game, "weekNumber"));
        // In week 2 the target is fuel less 70: 655 gives 585.
        assertEquals(655 - 70, Emulator.get(game, "weeklyTarget"));
        // The gauge goes from 60 to 65 here.
        assertEquals(60 + 15 - 10, game.barMax);
        assertEquals(false, Emulator.get(game, "allGoodHabits"));
        reviewToMenu(clock);
    }

    @Test
    public void endingsPlayLetterByLetterStarFastForwardsTheyOpenContestAndStationAndTheLastGoesToTheTitle()
    {
        Clock clock = Emulator.newGame();
        DietGame game = clock.game;
        game.sprite.fuel = 650;
        // With fuel 650 both ending 2 and ending 0 are due. Ending 2 plays on this visit and sets
        // unlock flag 0.
        visitStory(clock);
        assertEquals(11, game.getScreenId());
        assertEquals(2, game.endingIndex);
        assertEquals(1, game.stageManager.unlockFlags[0]);
        // Sixty frames without the star key aren't enough to finish the dialog.
        Emulator.frames(clock, 60);
        assertFalse(Assets.dialogFinished());
        holdStarThrough(clock);
        assertEquals(0, game.getScreenId());
        // The second visit plays ending 0, which was still pending.
        visitStory(clock);
        assertEquals(11, game.getScreenId());
        assertEquals(0, game.endingIndex);
        holdStarThrough(clock);
        assertEquals(0, game.getScreenId());
        game.sprite.fuel = 450;
        // Fuel 450 reaches ending 4. Once it has played, the dialog is finished and the title is
        // shown.
        visitStory(clock);
        assertEquals(4, game.endingIndex);
        holdStarThrough(clock);
        assertTrue(Assets.dialogFinished());
        // The engine shows the title: a key there continues the saved game at the menu.
        clock.keyPressed(53);
        clock.keyReleased(53);
        Emulator.frames(clock, 6);
        assertEquals(0, game.getScreenId());
        // Fuel comes back as 450 after the title, so the state set before the last ending carried
        // over.
        assertEquals(450, game.sprite.getEnergy());
        // Ending 0 opened the fourth station: walk up to it and press 5.
        Emulator.hold(clock, -1, 14);
        Emulator.hold(clock, -4, 5);
        Emulator.frames(clock, 1);
        Emulator.press(clock, 53);
        Emulator.frames(clock, 6);
        // Screen 7 is where the fourth station leads.
        assertEquals(7, game.getScreenId());
    }

    @Test
    public void everyScreenChangeSavesAndANewStartGoesOnWhereItWas()
    {
        Clock clock = Emulator.newGame();
        DietGame game = clock.game;
        PlayerSprite sprite = game.sprite;
        // Every saved field gets a distinctive value. The screen change from walking left then
        // writes them all to the record.
        sprite.fuel = 712;
        sprite.score = 45;
        game.totalCoins = 80;
        sprite.weaponId = 2;
        sprite.helmetId = 3;
        sprite.bootsId = 4;
        sprite.accessoryId = 1;
        game.stageManager.unlockFlags[0] = 1;
        Emulator.set(game, "slotD", new int[] { 1, 0, 0 });
        Emulator.set(game, "weekNumber", 1);
        Emulator.set(game, "gameDay", 65);
        Emulator.set(game, "weeklyTarget", 652);
        walk(clock, -3);
        assertEquals(1, game.getScreenId());

        // A second, separate game loading from the store has to rebuild each value from the record
        // alone.
        DietGame again = Emulator.newGame(true).game;
        assertEquals(712, again.sprite.getEnergy());
        assertEquals(45, again.sprite.getScore());
        assertEquals(80, again.totalCoins);
        assertEquals(2, again.sprite.weaponId);
        assertEquals(3, again.sprite.helmetId);
        assertEquals(4, again.sprite.bootsId);
        assertEquals(1, again.sprite.accessoryId);
        assertEquals(1, again.stageManager.unlockFlags[0]);
        assertEquals(1, ((int[]) Emulator.get(again, "slotD"))[0]);
        assertEquals(1, Emulator.get(again, "weekNumber"));
        assertEquals(65, Emulator.get(again, "gameDay"));
        assertEquals(652, Emulator.get(again, "weeklyTarget"));
    }

    @Test
    public void eachScreenStartsItsTrackAndTheSwitchesFailQuietlyWithoutASoundDevice()
    {
        Clock clock = Emulator.newGame();
        assertTrue(SoundPlayer.isEnabled());
        // On a new game the menu plays trackWin.
        assertEquals((int) SoundPlayer.trackWin, Emulator.get(SoundPlayer.class, "currentTrack"));
        // Up to the first station, then 5: its screen plays its own track.
        Emulator.hold(clock, -1, 14);
        Emulator.hold(clock, -3, 12);
        Emulator.frames(clock, 1);
        Emulator.press(clock, 53);
        Emulator.frames(clock, 6);
        assertEquals(4, clock.game.getScreenId());
        assertEquals((int) SoundPlayer.trackLose, Emulator.get(SoundPlayer.class, "currentTrack"));
        // hideNotify and showNotify run with sound on, then with sound off. The test passes only
        // if none of these calls throws.
        clock.hideNotify();
        clock.showNotify();
        SoundPlayer.setEnabled(false);
        assertFalse(SoundPlayer.isEnabled());
        clock.showNotify();
        SoundPlayer.setEnabled(true);
        assertTrue(SoundPlayer.isEnabled());
    }

    @Test
    public void whilePausedTheGameStandsStillAndAKeyGoesOn()
    {
        Clock clock = Emulator.newGame();
        DietGame game = clock.game;
        walk(clock, -3);
        clock.keyPressed(-4);
        // The right key is held until the sprite is past x 218, which the comment below calls the
        // exit zone.
        while (game.sprite.posX <= 218)
        {
            Emulator.frames(clock, 1);
        }
        clock.keyReleased(-4);
        // In the exit zone; '#' pauses before the room's next update sees it.
        Emulator.press(clock, 35);
        assertTrue(clock.pauseRequested);
        // Twenty paused frames leave the game in room 1 with no transition started.
        Emulator.frames(clock, 20);
        assertEquals(1, game.getScreenId());
        assertEquals(-1, game.transitionTimer);
        Emulator.press(clock, 53);
        assertFalse(clock.pauseRequested);
        // The key that ends the pause lets the room see the exit at once, and it starts a
        // transition of 5. Six frames then land on the menu.
        assertEquals(5, game.transitionTimer);
        Emulator.frames(clock, 6);
        assertEquals(0, game.getScreenId());
    }

    @Test
    public void checkWeightPlaysTheDeepestPendingEndingFirstAndEachOnlyOnce() throws Exception
    {
        DietGame game = Emulator.newGame().game;
        // Expected endings traced per fuel. 701 plays none. The first 451 plays ending 2, the next
        // plays ending 0, and the third finds nothing new. At 450 ending 4 plays once, then
        // nothing.
        int[] expected = { -1, 2, 0, -1, 4, -1 };
        int[] fuel = { 701, 451, 451, 451, 450, 450 };
        for (int i = 0; i < fuel.length; i++)
        {
            game.sprite.fuel = fuel[i];
            // These are reset before each call so the asserts see only what that call set. A call
            // that picks an ending sets transitionTimer to 5.
            game.transitionTimer = -1;
            game.endingIndex = -1;
            // checkWeight is private, so it is reached by reflection.
            Method check = DietGame.class.getDeclaredMethod("checkWeight");
            check.setAccessible(true);
            check.invoke(game);
            assertEquals("fuel " + fuel[i], expected[i], game.endingIndex);
            assertEquals(expected[i] == -1 ? -1 : 5, game.transitionTimer);
        }
        // Milestones 0, 2 and 4 are marked, one for each ending that played.
        assertArrayEquals(new int[] { 1, 0, 1, 0, 1 }, (int[]) Emulator.get(game, "milestones"));
        assertEquals(1, ((int[]) Emulator.get(game, "slotD"))[0]);
        assertEquals(1, game.stageManager.unlockFlags[0]);
    }

    @Test
    public void theRecordIsLittleEndianWithTrailingBytesDroppedAndAShortRecordIsNoSave() throws Exception
    {
        // The record holds 41 ints plus 3 extra bytes, which loading ignores. Int slot 4 holds the
        // energy and slot 10 the coins.
        byte[] record = new byte[41 * 4 + 3];
        putInt(record, 4, 612);
        // The four bytes of this value all differ, and two have the top bit set. A wrong byte
        // order or sign extension would therefore change the loaded number.
        putInt(record, 10, 0x7F80FF01);
        writeRecord(record);
        DietGame game = Emulator.newGame(true).game;
        assertEquals(612, game.sprite.getEnergy());
        assertEquals(0x7F80FF01, game.totalCoins);
        // Saved again on the way to the menu: one record of 41 ints, lowest byte first.
        RecordStore store = RecordStore.openRecordStore("jianfei2", false);
        byte[] saved = store.getRecord(1);
        int records = store.getNumRecords();
        store.closeRecordStore();
        assertEquals(1, records);
        assertEquals(41 * 4, saved.length);
        // Int 10 sits in bytes 40 to 43, lowest first: 01, FF, 80, 7F.
        assertArrayEquals(new byte[] { 1, (byte) 0xFF, (byte) 0x80, 0x7F }, new byte[] { saved[40], saved[41], saved[42], saved[43] });

        // Three bytes are shorter than one record of 41 ints, so hasSave reports no save. The new
        // start uses the defaults, energy 750 and 0 coins. It then saves a full record, and after
        // that hasSave is true.
        writeRecord(new byte[] { 1, 2, 3 });
        assertFalse(DietGame.hasSave());
        game = Emulator.newGame(true).game;
        assertEquals(750, game.sprite.getEnergy());
        assertEquals(0, game.totalCoins);
        assertTrue(DietGame.hasSave());
    }

    @Test
    public void drawNumberDrawsEachDigitSpacedByItsWidthAndZeroForNoneAbove()
    {
        Emulator.start();
        Image image = Image.createImage(60, 60);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 60, 60);
        // Three numbers are drawn in rows 20 pixels apart on a black image: 307, 40 and -5.
        DietGame.drawNumber(Assets.weekDigits, 307, 0, 0, 0, g);
        DietGame.drawNumber(Assets.weekDigits, 40, 0, 20, 0, g);
        DietGame.drawNumber(Assets.weekDigits, -5, 0, 40, 0, g);
        int[][] digits = { { 3, 0, 7 }, { 4, 0 }, { 0 } };
        for (int row = 0; row < 3; row++)
        {
            for (int i = 0; i < digits[row].length; i++)
            {
                // Digits are 8 pixels wide, so digit i is checked at x 8i + 4. Leading zeros are
                // never drawn, the inner zero of 307 is, and -5 comes out as a single 0.
                assertEquals(Emulator.colour(Assets.weekDigits + digits[row][i]), Emulator.pixel(image, 8 * i + 4, 20 * row + 6));
            }
            // The pixel just past the last digit stays black, so nothing extra was drawn.
            assertEquals(0, Emulator.pixel(image, 8 * digits[row].length + 4, 20 * row + 6));
        }
    }

    @Test
    public void theDialogTypesALetterACallHoldsEachLineFinishesRestartsAndFastForwards()
    {
        Emulator.start();
        Graphics g = Image.createImage(240, 320).getGraphics();
        Assets.stopFastForward();
        String[] lines = { "ab", "c" };
        Assets.dialogRestart = true;
        // 2 letters and 21 calls held, then 1 letter and 21 held.
        assertEquals(45, callsToFinish(lines, g));
        // One more call on a finished dialog leaves it finished.
        Assets.drawDialog(lines, 180, 70, 120, 20, 0, 17, g);
        assertTrue(Assets.dialogFinished());
        Assets.dialogRestart = true;
        assertEquals(45, callsToFinish(lines, g));
        // Another array starts over too; fast-forward types 4 letters a call and holds 3.
        Assets.startFastForward();
        // "abcdef" takes 2 calls at 4 letters a call, then holds 3. "g" takes 1 call and holds 3,
        // making 9.
        assertEquals(2 + 3 + 1 + 3, callsToFinish(new String[] { "abcdef", "g" }, g));
        Assets.stopFastForward();
    }

    /**
     * 5 on the week table, then frames until the menu: the rest scene, then the show through its
     * phases 0 to 7 in order. Returns the first frame of the verdict.
     */
    private static Image reviewToMenu(Clock clock)
    {
        DietGame game = clock.game;
        // Pressing 5 moves the table from subState 0 to 1, the rest scene.
        Emulator.press(clock, 53);
        assertEquals(1, Emulator.get(game, "subState"));
        Image verdict = null;
        int phase = -1;
        // The 3000-frame cap makes a stuck screen fail on the asserts below instead of hanging.
        for (int i = 0; i < 3000 && game.getScreenId() == 10; i++)
        {
            Emulator.frames(clock, 1);
            // Phases are followed only in subState 2, the show. Between frames the phase may only
            // stay the same or go up by one, so none is skipped or repeated.
            if ((Integer) Emulator.get(game, "subState") == 2)
            {
                int now = (Integer) Emulator.get(game, "exPhase");
                assertTrue("show phase " + phase + " -> " + now, now == phase || now == phase + 1);
                if (now == 7 && verdict == null)
                {
                    // The first frame of phase 7 holds the verdict face.
                    verdict = Emulator.shot(clock);
                }
                phase = now;
            }
        }
        assertEquals(7, phase);
        assertEquals(0, game.getScreenId());
        assertEquals(-1, game.transitionTimer);
        return verdict;
    }

    private static void assertFace(Image shot, int base, int frames)
    {
        // The face at 150,160 may be on any of its animation frames, so the colours of base to
        // base + frames - 1 are all accepted.
        int face = Emulator.pixel(shot, 150, 160);
        for (int i = 0; i < frames; i++)
        {
            if (face == Emulator.colour(base + i))
            {
                return;
            }
        }
        throw new AssertionError("no face " + base + " at 150,160");
    }

    private static int callsToFinish(String[] lines, Graphics g)
    {
        int calls = 0;
        // The do-while makes at least one draw call, even if the dialog was already finished. The
        // 1000-call cap stops a dialog that never finishes.
        do
        {
            Assets.drawDialog(lines, 180, 70, 120, 20, 0, 17, g);
            calls++;
        }
        while (!Assets.dialogFinished() && calls < 1000);
        return calls;
    }

    /** Out through the menu's left exit and back in from the story room. */
    private static void visitStory(Clock clock)
    {
        walk(clock, -3);
        walk(clock, -4);
    }

    /** Holds key until the screen has changed and the transitions are over. */
    private static void walk(Clock clock, int key)
    {
        int from = clock.game.getScreenId();
        clock.keyPressed(key);
        // The key is held for at most 60 frames while the screen is unchanged or a transition
        // still runs, then released.
        for (int i = 0; i < 60 && (clock.game.getScreenId() == from || clock.game.transitionTimer != -1); i++)
        {
            Emulator.frames(clock, 1);
        }
        clock.keyReleased(key);
    }

    private static void holdStarThrough(Clock clock)
    {
        clock.keyPressed(42);
        // The loop stops when screen 11 has been left and its transition is over, or when the last
        // ending's dialog has finished. It never goes past 300 frames.
        for (int i = 0; i < 300 && (clock.game.getScreenId() == 11 || clock.game.transitionTimer != -1) && !Assets.dialogFinished(); i++)
        {
            Emulator.frames(clock, 1);
        }
        // Seven more frames with '*' down let a 5-frame transition started on the last frame run
        // out.
        Emulator.frames(clock, 7);
        clock.keyReleased(42);
    }

    private static void writeRecord(byte[] data) throws Exception
    {
        Emulator.start();
        try
        {
            // Deleting fails when the store doesn't exist yet. The exception is ignored, so either
            // way the store is opened empty and the record gets id 1, the id the test reads back.
            RecordStore.deleteRecordStore("jianfei2");
        }
        catch (Exception none)
        {
        }
        RecordStore store = RecordStore.openRecordStore("jianfei2", true);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
    }

    private static void putInt(byte[] record, int index, int value)
    {
        for (int j = 0; j < 4; j++)
        {
            // Byte j takes bits 8j to 8j + 7 of the value, so the lowest byte comes first. The
            // cast keeps the low 8 bits, and int slot index starts at byte index * 4.
            record[index * 4 + j] = (byte) (value >>> 8 * j);
        }
    }
}
