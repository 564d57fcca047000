import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The menu's exits: story room (1), stage room (2), its fishing (8) and eating contest (9). */
public class SideRoomsTest
{
    @Test
    public void theStoryRoomIsWalkedAndItsRightEdgeLeadsBackBesideTheLeftExit()
    {
        Clock clock = Emulator.newGame();
        PlayerSprite sprite = clock.game.sprite;
        walkOut(clock, -3, 18);
        assertEquals(1, clock.game.getScreenId());
        assertEquals(210, sprite.posX);
        assertEquals(260, sprite.posY);
        Emulator.hold(clock, -3, 2);
        Emulator.hold(clock, -1, 1);
        assertEquals(198, sprite.posX);
        assertEquals(254, sprite.posY);
        walkOut(clock, -4, 4);
        assertEquals(0, clock.game.getScreenId());
        assertEquals(20, sprite.posX);
        assertEquals(305, sprite.posY);
        Emulator.frames(clock, 10);
        assertEquals(0, clock.game.getScreenId());
    }

    @Test
    public void theStageRoomsDoorsOpenTheirStagesTheContestOnlyWhenUnlocked()
    {
        Clock clock = Emulator.newGame();
        DietGame game = clock.game;
        StageManager stages = game.stageManager;
        walkOut(clock, -4, 16);
        assertEquals(2, game.getScreenId());
        assertEquals(18, game.sprite.posX);
        assertEquals(290, game.sprite.posY);
        // The left edge leads to the menu beside its right exit, which leads back in.
        walkOut(clock, -3, 2);
        assertEquals(0, game.getScreenId());
        assertEquals(209, game.sprite.posX);
        walkOut(clock, -4, 1);
        assertEquals(2, game.getScreenId());
        assertEquals(Assets.doorShut, contestDoorShown(clock));
        // Up the middle, right into the shut contest door, then left into fishing.
        Emulator.hold(clock, -4, 12);
        Emulator.hold(clock, -1, 14);
        walkOut(clock, -4, 16);
        assertEquals(2, game.getScreenId());
        assertNull(stages.secondStage);
        walkOut(clock, -3, 22);
        assertEquals(8, game.getScreenId());
        assertEquals(0, stages.firstStage.getAction());
        // Back from fishing the sprite stands in its door, and stays out.
        stages.firstStage.setAction((byte) 4);
        walkOut(clock, 53, 1);
        Emulator.frames(clock, 10);
        assertEquals(2, game.getScreenId());
        assertEquals(54, game.sprite.posX);
        stages.unlockFlags[0] = 1;
        assertEquals(Assets.contestDoor, contestDoorShown(clock));
        walkOut(clock, -4, 22);
        assertEquals(9, game.getScreenId());
        assertEquals(0, stages.secondStage.getState());
    }

    @Test
    public void fishingLowersTheNetCatchesLetsGoAndShowsTheResult()
    {
        Clock clock = Emulator.newGame();
        DietGame game = clock.game;
        toDoor(clock, -3, 6);
        assertEquals(8, game.getScreenId());
        FishingGame fishing = game.stageManager.firstStage;
        Emulator.press(clock, 53);
        assertEquals(1, fishing.getAction());
        Emulator.until(clock, 40, () -> fishing.getAction() == 2);
        Emulator.until(clock, 12, () -> (int) Emulator.get(fishing, "fishCount") > 0);
        markFish(fishing, 0);
        int health = game.sprite.getHealth();
        int money = game.sprite.getScore();
        int coins = game.totalCoins;
        Emulator.press(clock, 53);
        assertEquals(2, Emulator.get(fishing, "reward"));
        Emulator.until(clock, 12, () -> (int) Emulator.get(fishing, "fishCount") > 0);
        markFish(fishing, 3);
        Emulator.press(clock, 56);
        assertEquals(12, Emulator.get(fishing, "reward"));
        assertEquals(health - 15, game.sprite.getHealth());
        // Time up: the net comes up (3), then the result (4).
        Emulator.until(clock, 900, () -> fishing.getAction() == 3);
        Emulator.until(clock, 20, () -> fishing.getAction() == 4);
        assertEquals("减去体重:150g", Emulator.get(fishing, "weightLossText"));
        assertEquals("获得奖励:1减肥币.", Emulator.get(fishing, "rewardText"));
        assertEquals(money + 1, game.sprite.getScore());
        assertEquals(coins + 1, game.totalCoins);
        // Back in the stage room, a week and 70.0 kg reached together: the review, then the ending.
        Emulator.set(game, "gameDay", 60);
        game.sprite.fuel = 700;
        walkOut(clock, 53, 1);
        assertEquals(10, game.getScreenId());
        Emulator.frames(clock, 5);
        Emulator.press(clock, 53);
        Emulator.until(clock, 3000, () -> game.getScreenId() == 11);
        assertEquals(0, game.endingIndex);
    }

    @Test
    public void theContestRunsFromItsIntroToItsSummaryAndBack()
    {
        Clock clock = Emulator.newGame();
        DietGame game = clock.game;
        game.stageManager.unlockFlags[0] = 1;
        toDoor(clock, -4, 16);
        assertEquals(9, game.getScreenId());
        ContestScreen contest = game.stageManager.secondStage;
        // Keys reach the intro's TextBox: 8 scrolls a text longer than the box.
        contest.textPanel = new TextBox("1\n2\n3\n4\n5\n6\n7\n8\n9\n10", 160, 100);
        Emulator.frames(clock, 1);
        Emulator.press(clock, 56);
        assertEquals(1, Emulator.get(contest.textPanel, "firstLine"));
        Emulator.press(clock, 53);
        assertEquals(1, contest.getState());
        Emulator.until(clock, 40, () -> contest.getState() == 2);
        Emulator.press(clock, 52);
        assertEquals(2, Emulator.get(contest, "power"));
        Emulator.frames(clock, 6);
        assertEquals(2, Emulator.get(contest, "countdown"));
        // 6 drinks: 10 less in the full cup, 1 back in the frame's refill.
        Emulator.press(clock, 54);
        assertEquals(0, Emulator.get(contest, "power"));
        assertEquals(58, Emulator.get(contest, "gaugeHeight"));
        Emulator.until(clock, 320, () -> contest.getState() == 3);
        assertTrue((int) Emulator.get(contest, "scoreLeft") + (int) Emulator.get(contest, "scoreMiddle") + (int) Emulator.get(contest, "scoreRight") > 0);
        Emulator.until(clock, 30, () -> contest.getState() == 4);
        // While the winner mark blinks 5 is refused; then the summary shows, and 5 leaves.
        Emulator.frames(clock, 10);
        walkOut(clock, 53, 1);
        assertEquals(9, game.getScreenId());
        Emulator.frames(clock, 30);
        assertEquals("0个!", Emulator.get(contest, "itemsText"));
        assertEquals("0.0kg 体重上升", Emulator.get(contest, "weightText"));
        walkOut(clock, 53, 1);
        assertEquals(2, game.getScreenId());
    }

    @Test
    public void fishingCatchesScoresPenalisesTheLifeguardAndLetsItGo()
    {
        DietGame game = Emulator.newGame().game;
        Clock.frameCount = 1; // off a hundredth frame: no faster spawning during the penalty
        FishingGame fishing = new FishingGame(game);
        fishing.setAction((byte) 2);
        int[] types = (int[]) Emulator.get(fishing, "fishType");
        int health = game.sprite.getHealth();
        // Types 0 and 1 score 2, type 2 scores 5; each catch burns 5 and moves the mark on.
        types[0] = 1;
        types[1] = 2;
        Emulator.set(fishing, "fishCount", 2);
        fishing.catchFish();
        assertEquals(2, Emulator.get(fishing, "reward"));
        assertEquals(-1, types[0]);
        assertEquals(1, Emulator.get(fishing, "cursorIndex"));
        assertEquals(health - 5, game.sprite.getHealth());
        fishing.catchFish();
        fishing.catchFish();
        assertEquals(7, Emulator.get(fishing, "reward"));
        assertEquals(0, Emulator.get(fishing, "fishCount"));
        // 8 lets only the lifeguard go: 10 points, burns 10.
        types[1] = 0;
        Emulator.set(fishing, "fishCount", 1);
        fishing.catchSpecialFish();
        assertEquals(0, types[1]);
        types[1] = 3;
        fishing.catchSpecialFish();
        assertEquals(17, Emulator.get(fishing, "reward"));
        assertEquals(-1, types[1]);
        assertEquals(health - 20, game.sprite.getHealth());
        // 5 on the lifeguard scores nothing and blocks both keys for ten updates; then it is
        // gone and the mark moves on.
        types[5] = 3;
        types[6] = 0;
        Emulator.set(fishing, "fishCount", 2);
        Emulator.set(fishing, "cursorIndex", 5);
        fishing.catchFish();
        fishing.catchSpecialFish();
        assertEquals(17, Emulator.get(fishing, "reward"));
        assertEquals(3, types[5]);
        assertEquals(health - 20, game.sprite.getHealth());
        for (int i = 0; i < 10; i++)
        {
            fishing.update();
        }
        assertEquals(-1, types[5]);
        assertEquals(6, Emulator.get(fishing, "cursorIndex"));
        fishing.catchFish();
        assertEquals(17, Emulator.get(fishing, "reward"));
        fishing.update();
        fishing.catchFish();
        assertEquals(19, Emulator.get(fishing, "reward"));
    }

    @Test
    public void theContestsPowerCupAndPrizeTiers()
    {
        DietGame game = Emulator.newGame().game;
        ContestScreen contest = contest(game);
        // 4 adds 2 power and starts a bite, presses during a bite are dropped, and three bites
        // make a hot dog; power stops at 13.
        for (int bite = 1; bite <= 3; bite++)
        {
            contest.increasePower();
            contest.update();
            contest.increasePower();
            assertEquals(2 * bite, Emulator.get(contest, "power"));
            for (int i = 0; i < 5; i++)
            {
                contest.update();
            }
        }
        assertEquals(1, Emulator.get(contest, "scoreCenter"));
        assertEquals(3, Emulator.get(contest, "countdown"));
        Emulator.set(contest, "power", 12);
        contest.increasePower();
        assertEquals(13, Emulator.get(contest, "power"));
        // 6 drinks 10 of the cup for 2 power, not at 25 or less, not below 0 power; it refills.
        contest.reducePower();
        assertEquals(11, Emulator.get(contest, "power"));
        assertEquals(57, Emulator.get(contest, "gaugeHeight"));
        contest.update();
        assertEquals(58, Emulator.get(contest, "gaugeHeight"));
        Emulator.set(contest, "gaugeHeight", 25);
        contest.reducePower();
        assertEquals(11, Emulator.get(contest, "power"));
        Emulator.set(contest, "gaugeHeight", 60);
        Emulator.set(contest, "power", 1);
        contest.reducePower();
        contest.reducePower();
        assertEquals(0, Emulator.get(contest, "power"));
        assertEquals(50, Emulator.get(contest, "gaugeHeight"));
        // Prize by accessory 1, 3 or other, halved per rival strictly ahead; the winner mark
        // goes on the best, the player on a tie.
        assertEquals(200, prize(game, -1, 5, 1, 2, 3));
        assertEquals(109, Emulator.get(game.stageManager.secondStage, "posX"));
        assertEquals(400, prize(game, 1, 3, 3, 0, 0));
        assertEquals(109, Emulator.get(game.stageManager.secondStage, "posX"));
        assertEquals(300, prize(game, 3, 1, 2, 0, 0));
        assertEquals(63, Emulator.get(game.stageManager.secondStage, "posX"));
        assertEquals(100, prize(game, 1, 0, 1, 1, 0));
        assertEquals(0, prize(game, 3, 0, 1, 1, 1));
        assertEquals("没有获得奖励", Emulator.get(game.stageManager.secondStage, "prizeText"));
        // Weight gained: a tenth of a kg per three hot dogs.
        game.sprite.fuel = 700;
        prize(game, -1, 7, 0, 0, 0);
        assertEquals(702, game.sprite.getEnergy());
        assertEquals("0.2kg 体重上升", Emulator.get(game.stageManager.secondStage, "weightText"));
    }

    @Test
    public void theStageRoomsDoorsAreLockedAndLatched()
    {
        DietGame game = Emulator.newGame().game;
        StageManager stages = game.stageManager;
        PlayerSprite sprite = game.sprite;
        sprite.setPosition(190, 206);
        stages.update();
        assertEquals(-1, fired(game));
        stages.unlockFlags[0] = 1;
        // Each zone fires once, not again while the sprite stands in it (as back from its
        // stage), and again, afresh, once it has left and come back.
        int[][] zones = { { 50, 206, 8 }, { 190, 206, 9 }, { 6, 290, 0 } };
        for (int[] zone : zones)
        {
            sprite.setPosition(zone[0], zone[1]);
            stages.update();
            assertEquals(zone[2], fired(game));
            Object stage = zone[2] == 8 ? stages.firstStage : stages.secondStage;
            stages.setState((byte) 0);
            stages.update();
            assertEquals(-1, fired(game));
            sprite.setPosition(120, 290);
            stages.update();
            sprite.setPosition(zone[0], zone[1]);
            stages.update();
            assertEquals(zone[2], fired(game));
            if (zone[2] > 0)
            {
                assertNotSame(stage, zone[2] == 8 ? stages.firstStage : stages.secondStage);
            }
            stages.setState((byte) 0);
        }
        // Nothing fires while a stage runs.
        stages.setState((byte) 1);
        sprite.setPosition(120, 290);
        stages.update();
        sprite.setPosition(50, 206);
        stages.update();
        assertEquals(-1, fired(game));
    }

    /** Holds key for steps frames, then runs the frames that a screen change takes. */
    private static void walkOut(Clock clock, int key, int steps)
    {
        Emulator.hold(clock, key, steps);
        Emulator.frames(clock, 7);
    }

    /** From the menu into the stage room, up the middle, then along the walkway to a door. */
    private static void toDoor(Clock clock, int key, int steps)
    {
        walkOut(clock, -4, 16);
        Emulator.hold(clock, -4, 12);
        Emulator.hold(clock, -1, 14);
        walkOut(clock, key, steps);
    }

    private static void markFish(FishingGame fishing, int type)
    {
        ((int[]) Emulator.get(fishing, "fishType"))[(int) Emulator.get(fishing, "cursorIndex")] = type;
    }

    /** A contest in its timed state, as after the banner. */
    private static ContestScreen contest(DietGame game)
    {
        ContestScreen contest = new ContestScreen(game);
        contest.setState((byte) 1);
        contest.setState((byte) 2);
        game.stageManager.secondStage = contest;
        return contest;
    }

    /** Ends a contest at these hot dog counts; returns the points the player got. */
    private static int prize(DietGame game, int accessory, int me, int left, int middle, int right)
    {
        ContestScreen contest = contest(game);
        Emulator.set(contest, "scoreCenter", me);
        Emulator.set(contest, "scoreLeft", left);
        Emulator.set(contest, "scoreMiddle", middle);
        Emulator.set(contest, "scoreRight", right);
        Emulator.set(contest, "timeLeft", 0);
        game.sprite.accessoryId = accessory;
        int before = game.sprite.getScore();
        contest.update();
        assertEquals(3, contest.getState());
        return game.sprite.getScore() - before;
    }

    /** The screen a zone scheduled, or -1; clears the schedule. */
    private static int fired(DietGame game)
    {
        if (game.transitionTimer == -1)
        {
            return -1;
        }
        game.transitionTimer = -1;
        return (int) Emulator.get(game, "nextScreen");
    }

    /** The contest door's image, told by its flat colour on the painted stage room. */
    private static int contestDoorShown(Clock clock)
    {
        int shown = Emulator.pixel(Emulator.shot(clock), 190, 170);
        return shown == Emulator.colour(Assets.contestDoor) ? Assets.contestDoor
                : shown == Emulator.colour(Assets.doorShut) ? Assets.doorShut : -1;
    }
}
