/*
 * Each test starts from a fresh game at the menu, whose save is deleted by the @Before method, and
 * checks the stations in one of two ways. One way walks the sprite by holding keys frame by frame
 * through Emulator and then plays the station. The other builds a WheelScreen or GameScene
 * directly and writes its private arrays by reflection to place items, then checks score, health,
 * mood, energy and barMax. The fields c, g and s are reset before every test. The static
 * Clock.frameCount is set by hand wherever a screen is updated without the Clock.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class MenuStationsTest
{
    /**
     * The arrow and soft keys use the negative codes the game reads. FIVE and POUND are the
     * character codes of '5' and '#', and other digits appear as raw codes such as 52 for '4'.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, END = -6, GO_ON = -7, FIVE = 53, POUND = 35;

    private Clock c;
    private DietGame g;
    private PlayerSprite s;

    @Before
    public void newGame()
    {
        c = Emulator.newGame();
        g = c.game;
        s = g.sprite;
    }

    @Test
    public void stationOneWheelRunsFromHelpThroughPlayAndPauseToResultsWithTheBestScore()
    {
        // Up 15 frames and left 12 is the route from the menu's start to the wheel station. enter
        // then opens screen 4.
        walk(c, UP, 15, LEFT, 12);
        enter(c);
        WheelScreen w = g.scoreScreen;
        assertEquals(4, g.getScreenId());
        assertEquals("help", 0, w.getState());
        Emulator.press(c, FIVE);
        assertEquals("intro lap", 1, w.getState());
        Emulator.until(c, 40, () -> w.getState() == 2);
        // The lap ends where it began, on the left of the wheel, where 6 pushes toward the centre.
        assertTrue(s.posX < 70 && Math.abs(s.posY - 194) < 15);
        boolean turned = false;
        // Each of the 150 frames holds the key pushKey picks for the current phase, and turned
        // records whether the phase ever leaves 0.
        for (int i = 0; i < 150; i++)
        {
            Emulator.hold(c, pushKey(), 1);
            turned |= s.getPhase() != 0;
        }
        assertTrue("the wheel turns the player to another side", turned);
        assertTrue("2, 6 and 8 keep the player near the centre", s.getDistance() < 60);
        assertEquals(2, w.getState());
        // With the run paused (state 5), the tick count is sampled before five frames run, so an
        // unchanged count shows the pause stops time.
        Emulator.press(c, POUND);
        int ticks = w.ticks;
        Emulator.frames(c, 5);
        assertEquals(5, w.getState());
        assertEquals("paused", ticks, w.ticks);
        Emulator.press(c, GO_ON);
        assertEquals(2, w.getState());
        Emulator.press(c, POUND);
        // END is pressed while paused, and the run goes to the end banner rather than back to
        // play.
        Emulator.press(c, END);
        assertEquals("end banner", 3, w.getState());
        Emulator.until(c, 30, () -> w.getState() == 4);
        int best = w.getBestScore();
        assertTrue(best > 10);
        enter(c);
        assertEquals(0, g.getScreenId());
        // A second run left to drift ends on misses at the rim, and its results keep the best.
        walk(c, LEFT, 2);
        enter(c);
        Emulator.press(c, FIVE);
        Emulator.until(c, 120, () -> w.getState() == 3);
        assertEquals("at the rim", 100, s.getDistance());
        Emulator.until(c, 30, () -> w.getState() == 4);
        assertEquals(best, w.getBestScore());
        enter(c);
        // Reloaded, a save made before the wheel is visited (entering the story room) keeps it too.
        Clock again = Emulator.newGame(true);
        walk(again, LEFT, 19);
        Emulator.frames(again, 6);
        assertEquals(1, again.game.getScreenId());
        assertEquals(best, Emulator.newGame(true).game.loadedData[2]);
    }

    @Test
    public void stationFourSwimOpensOnceEndingZeroHasPlayedAndRunsToResultsWithTheBestDistance()
    {
        walk(c, UP, 15, RIGHT, 5);
        Emulator.frames(c, 1);
        enter(c);
        assertEquals("locked", 0, g.getScreenId());
        // At 70.0 kg, coming back to the menu from the story room plays ending 0.
        s.fuel = 700;
        walk(c, LEFT, 5, DOWN, 15, LEFT, 19);
        Emulator.frames(c, 6);
        assertEquals(1, g.getScreenId());
        walk(c, RIGHT, 2);
        Emulator.frames(c, 7);
        assertEquals(11, g.getScreenId());
        assertEquals(0, g.endingIndex);
        // Key 42 is '*', pressed one frame at a time for up to 400 frames until the ending hands
        // control back to the menu.
        for (int i = 0; i < 400 && g.getScreenId() != 0; i++) Emulator.hold(c, 42, 1);
        walk(c, UP, 16, RIGHT, 5);
        Emulator.frames(c, 1);
        enter(c);
        assertEquals(7, g.getScreenId());
        GameScene sw = g.swimScreen;
        assertEquals("help", 0, sw.getState());
        Emulator.press(c, FIVE);
        Emulator.until(c, 60, () -> sw.getState() == 2);
        // An entry spawns every 30 play frames on a random lane and falls 4 px a frame: 44 frames
        // later it is in the middle catch window.
        int health = s.getHealth();
        // Each round below takes 1 + 1 + 28 = 30 frames, the spawn period. So the 4 and 6 presses
        // come at the same point after each spawn in all six rounds.
        Emulator.frames(c, 73);
        for (int i = 0; i < 6; i++)
        {
            Emulator.press(c, 52);
            Emulator.press(c, 54);
            Emulator.frames(c, 28);
        }
        // A catch shows either as health burnt or as points or rewards gained.
        assertTrue("caught something", s.getHealth() < health || sw.getPoints() + sw.getRewardCount() > 0);
        Emulator.press(c, POUND);
        assertEquals(5, sw.getState());
        Emulator.press(c, GO_ON);
        assertEquals(2, sw.getState());
        Emulator.press(c, POUND);
        Emulator.press(c, END);
        Emulator.until(c, 30, () -> sw.getState() == 4);
        int best = sw.getBestDistance();
        assertTrue(best >= 25);
        enter(c);
        assertEquals(0, g.getScreenId());
        // One frame, then 5 again, reopens the swim, whose best distance must survive the return
        // to the menu.
        Emulator.frames(c, 1);
        enter(c);
        assertEquals("kept on the next dive", best, g.swimScreen.getBestDistance());
    }

    @Test
    public void exerciseBurnsTheWeightBarAndEachEmptyBarTakesATenthOfAKiloOffTheDay()
    {
        startWheel();
        // With health 1 the next burn empties the bar. Pushing goes on for at most 30 frames,
        // until energy first drops from 750.
        s.health = 1;
        for (int i = 0; i < 30 && s.getEnergy() == 750; i++) Emulator.hold(c, pushKey(), 1);
        assertEquals(749, s.getEnergy());
        assertTrue(s.getHealth() > 95);
        // Entering the wheel made gameDay 5.
        assertEquals(1, ((int[]) Emulator.get(g, "weeklyLoss"))[5]);
    }

    @Test
    public void aPayingResultLeavesAGiftThatTheMenusLowerRightClaimsOnce()
    {
        int none = Emulator.pixel(Emulator.shot(c), 168, 290);
        g.offerReward(123);
        Emulator.frames(c, 1);
        int shown = Emulator.pixel(Emulator.shot(c), 168, 290);
        assertTrue(shown != none && (shown == Emulator.colour(Assets.giftBase) || shown == Emulator.colour(Assets.giftBase + 1)));
        walk(c, RIGHT, 5);
        Emulator.frames(c, 1);
        assertEquals(123, s.getScore());
        assertEquals(123, g.totalCoins);
        Image banner = Emulator.shot(c);
        assertEquals(Emulator.colour(Assets.popupMiddle), Emulator.pixel(banner, 120, 160));
        assertEquals(Emulator.colour(Assets.giftOpened), Emulator.pixel(banner, 168, 290));
        Emulator.frames(c, 3);
        assertEquals(123, s.getScore());
    }

    @Test
    public void equipmentMovesBarMaxIsDrawnOnTheSpriteAndPaysInTheWheel()
    {
        Image bare = Emulator.shot(c);
        // barMax is 50 plus 25 for weapon 6, 5 for helmet 0 and 10 for boots 5. Accessory 4 adds
        // nothing.
        s.setWeapon(6);
        s.setHelmet(0);
        s.setBoots(5);
        s.setAccessory(4);
        assertEquals(50 + 25 + 5 + 10, g.barMax);
        // Facing left at (120, 305): weapon 6 at (119, 292), helmet 0 at (120, 273), boots 5 at
        // (119, 281); the accessory replaces the menu's bottom item at (63, 280).
        Image dressed = Emulator.shot(c);
        // Each row holds x, y and an image id. The dressed pixel must be that image's flat colour
        // and differ from the bare shot.
        int[][] at = { { 119, 292, Assets.WEAPON_LEFT_BASE + 6 }, { 120, 273, Assets.HELMET_LEFT_BASE },
                { 119, 281, Assets.BOOTS_LEFT_BASE + 5 }, { 63, 280, Assets.bottomItem4 } };
        for (int[] p : at)
        {
            assertEquals(Emulator.colour(p[2]), Emulator.pixel(dressed, p[0], p[1]));
            assertNotEquals(Emulator.pixel(bare, p[0], p[1]), Emulator.pixel(dressed, p[0], p[1]));
        }
        startWheel();
        int money = s.getScore(), health = s.getHealth();
        // Ten rounds make a combo of 10 without any frames. Nine of them cost 3 with weapon 6,
        // which is the 27 of health, and 1 + 2 + 25 = 28 is paid.
        for (int i = 0; i < 10; i++) g.scoreScreen.advanceRound();
        // Combo milestones pay 1 and 2, boots 5 add 25 at 10; weapon 6 makes each combo's 2 cost 3.
        assertEquals(money + 28, s.getScore());
        assertEquals(health - 27, s.getHealth());
    }

    @Test
    public void wheelItemsActOnlyWithinFifteenDegreesAndPixelsAndNoStaminaEndsTheRun()
    {
        WheelScreen w = playingWheel();
        int[] types = (int[]) Emulator.get(w, "types");
        // The player sits at angle 270, radius 60: obstacles, a large coin and a bomb at (da, dr).
        place(w, 0, 0, 15, 0);
        place(w, 1, 0, 0, 15);
        place(w, 2, 3, -14, 0);
        place(w, 3, 12, 0, 0);
        place(w, 4, 9, 0, 14);
        w.update();
        assertEquals("one obstacle", 80, s.getMood());
        assertEquals(5, s.getScore());
        assertEquals(5, w.getCoins());
        // Items 14 or less off are used up (-1). The two obstacles 15 off stay in their slots, yet
        // mood falls by one obstacle's 20.
        assertTrue(types[0] == 0 && types[1] == 0 && types[2] == -1 && types[3] == -1 && types[4] == -1);
        types[0] = types[1] = -1;
        place(w, 0, 5, 0, 0);
        w.update();
        assertEquals("balloon", 100, s.getMood());
        assertEquals(1, w.getRounds());
        place(w, 0, 2, 0, 0);
        // Slot 6 is 90 degrees away, far outside the window, and still ends empty.
        place(w, 6, 4, -90, 0);
        w.update();
        assertEquals(80, s.getMood());
        assertEquals("the sweep empties the wheel", -1, types[6]);
        place(w, 0, 9, 0, 0);
        w.update();
        assertEquals("a bomb right after the last one's frames starts at frame 0", 0, Emulator.get(w, "explosionFrame"));
        // Mood 20 and an item of type 1 bring mood to 0. Eight sprite updates with frameCount
        // advanced by hand then end the run (state 3).
        s.mood = 20;
        place(w, 0, 1, 0, 0);
        w.update();
        assertEquals(0, s.getMood());
        for (int i = 0; i < 8; i++)
        {
            Clock.frameCount++;
            s.update();
        }
        assertEquals("no stamina ends the run", 3, w.getState());
    }

    @Test
    public void wheelCombosAddUpPayMilestonesAndEquipmentAndLapseAfter30Updates()
    {
        WheelScreen w = playingWheel();
        s.setBoots(7);
        s.mood = 50;
        for (int i = 0; i < 20; i++) w.advanceRound();
        // 210 is 1 + 2 + … + 20: each round adds the current combo length.
        assertEquals(210, w.getBestScore());
        // Milestones 1 + 2 + 5 + 5, and boots 7 pay 30 at 10 and 20, with 30 stamina at 20.
        assertEquals(73, w.getCoins());
        assertEquals(73, s.getScore());
        // Mood 50 plus 30 stamina at combo 20 gives 80.
        assertEquals(80, s.getMood());
        assertEquals(102 - 19 * 2, s.getHealth());
        // 31 updates pass the 30 after which a combo lapses.
        for (int i = 0; i < 31; i++) w.update();
        w.advanceRound();
        assertEquals("3 of time, then a combo of 1 that costs nothing", 214, w.getBestScore());
        assertEquals(102 - 19 * 2, s.getHealth());
    }

    @Test
    public void resultsPayByWeightBarTierAndAccessoryOnlyForARunPast30Ticks()
    {
        WheelScreen w = playingWheel();
        GameScene sw = g.swimScreen = new GameScene(g);
        w.setState((byte) 4);
        sw.setState((byte) 4);
        // Both screens reach results without a run past 30 ticks, so no reward is readied.
        assertEquals("too short", 0, Emulator.get(g, "rewardReady"));
        // Ticks set to 30 and one update in play give a run just past 30.
        w.ticks = 30;
        w.setState((byte) 2);
        w.update();
        assertTiers(() -> w.setState((byte) 4));
        sw.setState((byte) 2);
        for (int i = 0; i < 31; i++) sw.update();
        assertTiers(() -> sw.setState((byte) 4));
    }

    @Test
    public void swimCatchWindowsPayAndBuildTheStreakThatAddsToDistance()
    {
        GameScene sw = g.swimScreen = new GameScene(g);
        sw.setState((byte) 2);
        // Rows are lane y, kind, then the points and distance expected after a left swipe.
        int[][] catches = { // lane y, kind, then points and distance after the catch
                { 148, 2, 0, 0 }, { 200, 2, 0, 0 }, // outside the three windows: nothing
                { 156, 2, 1, 1 }, { 196, 4, 6, 3 }, // early and middle windows extend the streak
                { 212, 3, 8, 3 }, { 160, 2, 9, 4 }, // the late window pays but breaks the streak
                { 180, 0, 9, 6 } };                 // a hand costs 2 of the bar and is thrown across
        for (int[] k : catches)
        {
            lane(sw, "left", k[0], k[1]);
            sw.handleLeftSwipe();
            assertEquals(k[2], sw.getPoints());
            assertEquals(k[3], sw.getBestDistance());
        }
        assertEquals(100, s.getHealth());
        // The hand caught in slot 0 becomes flying item 0, thrown across.
        assertEquals(0, ((int[]) Emulator.get(sw, "itemType"))[0]);
        lane(sw, "right", 160, 4);
        sw.handleRightSwipe();
        // Kind 4 in the right lane pays 5, from 9 to 14.
        assertEquals(14, sw.getPoints());
        // A prize flying into either catcher's inner box pays its kind.
        fly(sw, true, 30, 4);
        sw.handleLeftSwipe();
        fly(sw, false, 210, 3);
        sw.handleRightSwipe();
        assertEquals(21, sw.getPoints());

        GameScene streak = g.swimScreen = new GameScene(g);
        streak.setState((byte) 2);
        s.setWeapon(2);
        s.mood = 50;
        for (int i = 0; i < 20; i++)
        {
            lane(streak, "left", 160, 1);
            streak.handleLeftSwipe();
        }
        assertEquals(20, streak.getRewardCount());
        // 210 is 1 + 2 + … + 20, as on the wheel: each catch adds the streak length.
        assertEquals(210, streak.getBestDistance());
        assertEquals("streak milestones 1 + 2 + 5 + 5", 13, streak.getPoints());
        assertEquals("weapon 2: 10 at 10, then 30 instead of 10 at 20", 90, s.getMood());
        for (int i = 0; i < 31; i++) streak.update();
        lane(streak, "left", 160, 1);
        streak.handleLeftSwipe();
        assertEquals("3 of time, then a new streak of 1", 214, streak.getBestDistance());
    }

    @Test
    public void damageRefillsTheEmptyBarFromWeightDownTo45KgAndEquipmentKeepsBarMaxInStep()
    {
        // The array is read by reference, so losses recorded later show in it.
        int[] loss = (int[]) Emulator.get(g, "weeklyLoss");
        s.health = 2;
        s.takeDamage(2);
        assertEquals("an empty bar has not yet run out", 750, s.getEnergy());
        // A bar at 0 refills only on the next damage, which also takes one tenth of a kilogram of
        // energy, 750 to 749.
        s.takeDamage(1);
        assertEquals(102, s.getHealth());
        assertEquals(749, s.getEnergy());
        s.setWeapon(6);
        // 3 damage times 1.5 in integers is 4, so health falls from 102 to 98.
        s.takeDamage(3);
        assertEquals("weapon 6 burns 1.5 times", 98, s.getHealth());
        s.setHelmet(5);
        s.health = 0;
        s.takeDamage(1);
        // Helmet 5 makes an emptied bar cost 4 tenths, 749 to 745.
        assertEquals(745, s.getEnergy());
        s.setHelmet(6);
        s.fuel = 452;
        s.health = 0;
        s.takeDamage(1);
        // Helmet 6 would cost 5, but from 452 only 2 come off at the 450 floor, while weeklyLoss
        // still records the full 5.
        assertEquals("floor at 45.0 kg", 450, s.getEnergy());
        assertEquals("gameDay 0 records the full losses", 1 + 4 + 5, loss[0]);
        assertEquals(50 + 25, g.barMax);
        // Setting the same item twice counts its bonus once, and -1 removes each bonus.
        s.setWeapon(4);
        s.setWeapon(4);
        s.setHelmet(0);
        s.setBoots(5);
        s.setBoots(5);
        assertEquals(50 + 15 + 5 + 10, g.barMax);
        s.setWeapon(-1);
        s.setHelmet(-1);
        s.setBoots(-1);
        assertEquals(50, g.barMax);
        // On the wheel's left, 6 pushes only while the player is left of x 100, and 8 does nothing.
        playingWheel();
        // 54 is '6'. Each update must keep the player within 104 and posX plus distance at 120.
        s.setKeyInput(54, true);
        for (int i = 0; i < 40; i++)
        {
            s.update();
            assertTrue(s.posX <= 104 && s.posX + s.getDistance() == 120);
        }
        int x = s.posX;
        s.setKeyInput(56, true);
        s.update();
        assertEquals(x - 2, s.posX);
    }

    private int pushKey()
    {
        // Phase 0 pushes with 6 (54), phase 2 with 8 (56), and any other phase with 2 (50).
        return s.getPhase() == 0 ? 54 : s.getPhase() == 2 ? 56 : 50;
    }

    private void startWheel()
    {
        // Same route as the first wheel test, then until waits at most 40 frames for play.
        walk(c, UP, 15, LEFT, 12);
        enter(c);
        Emulator.press(c, FIVE);
        Emulator.until(c, 40, () -> g.scoreScreen.getState() == 2);
    }

    // A wheel in play with the player at angle 270, radius 60, at a frame count that turns nothing.
    private WheelScreen playingWheel()
    {
        // A fresh WheelScreen replaces the game's, with the sprite in state 3 and the wheel in
        // play (2).
        Clock.frameCount = 1;
        WheelScreen w = g.scoreScreen = new WheelScreen(g);
        s.setState(3);
        w.setState((byte) 2);
        return w;
    }

    // Puts an item in slot i that, after the update's 5-degree step, lies at (270 + da, 60 + dr).
    private static void place(WheelScreen w, int i, int type, int da, int dr)
    {
        ((int[]) Emulator.get(w, "types"))[i] = type;
        ((int[]) Emulator.get(w, "angles"))[i] = 275 + da;
        ((int[]) Emulator.get(w, "radii"))[i] = 60 + dr;
    }

    /**
     * Puts a prize of kind in flying slot 1 at x and y 185, heading left or right.
     */
    private static void fly(GameScene sw, boolean left, int x, int kind)
    {
        ((int[]) Emulator.get(sw, "itemType"))[1] = kind;
        ((int[]) Emulator.get(sw, "itemX"))[1] = x;
        ((int[]) Emulator.get(sw, "itemY"))[1] = 185;
        ((boolean[]) Emulator.get(sw, "movingLeft"))[1] = left;
    }

    /**
     * Writes kind and y into slot 0 of the leftSlots/rightSlots arrays, whose names are built from
     * side.
     */
    private static void lane(GameScene sw, String side, int y, int kind)
    {
        ((byte[]) Emulator.get(sw, side + "Slots"))[0] = (byte) kind;
        ((int[]) Emulator.get(sw, side + "SlotY"))[0] = y;
    }

    // Health under 85, under 95, or more picks the base; accessory 0 adds 300, 2 doubles, 4 triples.
    private void assertTiers(Runnable finish)
    {
        // Rows are health, accessory, lowest and highest amount, and the divisor it must meet. For
        // example, 95 with accessory 0 allows 50–89 plus 300, so 350–389.
        int[][] cases = { { 84, -1, 200, 319, 1 }, { 85, -1, 110, 189, 1 }, { 95, -1, 50, 89, 1 },
                { 95, 0, 350, 389, 1 }, { 95, 2, 100, 178, 2 }, { 95, 4, 150, 267, 3 } };
        for (int[] k : cases)
        {
            s.health = k[0];
            s.accessoryId = k[1];
            finish.run();
            // Each case calls finish again, so the amount is the one readied for that row.
            int amount = (Integer) Emulator.get(g, "rewardAmount");
            assertEquals(1, Emulator.get(g, "rewardReady"));
            assertTrue(k[0] + "/" + k[1] + ": " + amount, amount >= k[2] && amount <= k[3] && amount % k[4] == 0);
        }
    }

    // Holds each key for its count of frames, in turn.
    private static void walk(Clock clock, int... keysAndFrames)
    {
        // Arguments come in pairs of key code and frame count.
        for (int i = 0; i < keysAndFrames.length; i += 2)
        {
            Emulator.hold(clock, keysAndFrames[i], keysAndFrames[i + 1]);
        }
    }

    // Presses 5 and runs the frames a screen change takes.
    private static void enter(Clock clock)
    {
        // Five frames after the press cover a screen change.
        Emulator.press(clock, FIVE);
        Emulator.frames(clock, 5);
    }
}
