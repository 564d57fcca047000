/*
 * Loads and caches the game's PNG images and draws a dialog box whose text appears letter by
 * letter. Every image has an int id, and each id constant is the one before it plus the size of
 * that earlier run. getImage turns an id into the resource path image/<id>.png, loads it through
 * loadImage on the first request, and then serves it from a shared Hashtable until releaseImages
 * empties it. drawDialog keeps its progress in static fields, so only one dialog advances at a
 * time, by one step per call; dialogFinished reports when its last line has been held. ORBIT_TABLE
 * is filled once, when the class loads, with fixed-point sine and cosine values.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The image store and the dialog. Each image id below names the file /image/<id>.png; a name that
 * ends in Base, or is drawn as name + frame, starts a run of consecutive frames. restLeaveBase is
 * the last of its run, since DietGame counts down from it.
 */
public final class Assets
{
    // DietGame: the week review, the rest scene, the weigh-in show and the endings
    public static final int roomBackground = 0;
    /**
     * The step added to each id is the number of files reserved for the entry before it:
     * roomBackground is a single image, so weekSummaryPanel is 1. Inserting an entry or changing a
     * step shifts every later id, and so the file name each later id maps to.
     */
    public static final int weekSummaryPanel = roomBackground + 1;
    public static final int dayColumn = weekSummaryPanel + 1;
    public static final int weekDigits = dayColumn + 1;
    /**
     * weekDigits reserves ten ids, one per digit, so with the ids above it is 3 and restSceneBase
     * comes out as 13, which pathOf turns into image/13.png.
     */
    public static final int restSceneBase = weekDigits + 10;
    public static final int restTitleBase = restSceneBase + 2;
    public static final int restBodyBase = restTitleBase + 2;
    /**
     * The step from restBodyBase is four ids, not two, so restBodyBase is 17 and restLeaveBase is
     * 21.
     */
    public static final int restLeaveBase = restBodyBase + 2 + 2;
    public static final int restIconBase = restLeaveBase + 1;
    public static final int stageBackground = restIconBase + 2;
    public static final int audienceBase = stageBackground + 1;
    public static final int hostessBase = audienceBase + 4;
    public static final int curtainStrip = hostessBase + 4;
    public static final int arrowBase = curtainStrip + 1;
    public static final int scaleBase = arrowBase + 2;
    public static final int flyingBase = scaleBase + 2;
    public static final int splashImage = flyingBase + 3;
    public static final int screenFrame = splashImage + 1;
    public static final int screenFlickerBase = screenFrame + 1;
    public static final int bodyShapeBase = screenFlickerBase + 3;
    /**
     * bodyShapeBase reserves twenty consecutive ids, the longest run in this section.
     */
    public static final int gaugeFrame = bodyShapeBase + 20;
    public static final int gaugeFill = gaugeFrame + 1;
    public static final int mediumDigits = gaugeFill + 1;
    public static final int happyFaceBase = mediumDigits + 10;
    public static final int sadFaceBase = happyFaceBase + 3;
    public static final int exGirlfriendImage = sadFaceBase + 2;
    public static final int endingImage = exGirlfriendImage + 1;
    public static final int skipHint = endingImage + 1;
    public static final int loadingImage = skipHint + 1;

    // DietGame: the HUD
    public static final int hudPanel = loadingImage + 1;
    public static final int weightBarFrame = hudPanel + 1;
    public static final int weightBarTrail = weightBarFrame + 1;
    public static final int weightBarFill = weightBarTrail + 1;
    public static final int barMarkerBase = weightBarFill + 1;
    public static final int largeDigits = barMarkerBase + 3;
    public static final int decimalPoint = largeDigits + 10;
    public static final int coinIcon = decimalPoint + 1;
    public static final int roundIcon = coinIcon + 1;
    public static final int bestScoreLabel = roundIcon + 1;
    public static final int hudDigits = bestScoreLabel + 1;
    public static final int rewardIcon = hudDigits + 10;
    public static final int staminaLabel = rewardIcon + 1;
    public static final int staminaFrame = staminaLabel + 1;
    public static final int staminaEnd = staminaFrame + 1;
    public static final int staminaFill = staminaEnd + 1;
    public static final int staminaWarning = staminaFill + 1;
    public static final int moneyPanel = staminaWarning + 1;
    public static final int moneyIcon = moneyPanel + 1;
    public static final int clockPanel = moneyIcon + 1;
    public static final int pmIcon = clockPanel + 1;
    public static final int amIcon = pmIcon + 1;
    public static final int clockColon = amIcon + 1;

    // DietGame: the menu room
    public static final int leftWall = clockColon + 1;
    public static final int rightWall = leftWall + 1;
    public static final int bottomItem0 = rightWall + 1;
    public static final int bottomItem0Lit = bottomItem0 + 1;
    public static final int bottomItem1 = bottomItem0Lit + 1;
    public static final int bottomItem1Lit = bottomItem1 + 1;
    public static final int bottomItem2 = bottomItem1Lit + 1;
    public static final int bottomItem2Lit = bottomItem2 + 1;
    public static final int bottomItem3 = bottomItem2Lit + 1;
    public static final int bottomItem3Lit = bottomItem3 + 1;
    public static final int bottomItem4 = bottomItem3Lit + 1;
    public static final int bottomItem4Lit = bottomItem4 + 1;
    public static final int bottomItemDefault = bottomItem4Lit + 1;
    public static final int bottomItemDefaultLit = bottomItemDefault + 1;
    public static final int stationShadow = bottomItemDefaultLit + 1;
    public static final int stationBase = stationShadow + 1;
    public static final int lockedIcon = stationBase + 1;
    public static final int leftExitSign = lockedIcon + 1;
    public static final int rightExitSign = leftExitSign + 1;
    public static final int floorDecor = rightExitSign + 1;
    public static final int wallSign = floorDecor + 1;
    public static final int tipBubble = wallSign + 1;
    public static final int tipSlot0 = tipBubble + 1;
    public static final int tipSlot1 = tipSlot0 + 1;
    public static final int tipSlot2 = tipSlot1 + 1;
    public static final int tipSlot3 = tipSlot2 + 1;
    public static final int tipArrow = tipSlot3 + 1;
    public static final int tipBottomItem = tipArrow + 1;
    public static final int tipLeftExit = tipBottomItem + 1;
    public static final int tipRightExit = tipLeftExit + 1;
    public static final int giftBase = tipRightExit + 1;
    public static final int giftBubble = giftBase + 2;
    public static final int giftTextBase = giftBubble + 1;
    public static final int giftOpened = giftTextBase + 2;
    public static final int popupTop = giftOpened + 1;
    public static final int popupMiddle = popupTop + 1;
    public static final int popupBottom = popupMiddle + 1;

    // StoryScreen and StageManager
    public static final int storyRoom = popupBottom + 1;
    public static final int stageRoom = storyRoom + 1;
    public static final int fishingDoor = stageRoom + 1;
    public static final int contestDoor = fishingDoor + 1;
    public static final int doorShut = contestDoor + 1;

    // PlayerSprite
    public static final int IMG_STAND = doorShut + 1;
    public static final int IMG_PULSE_0 = IMG_STAND + 1;
    /**
     * IMG_PULSE_0 starts a run of three ids, so IMG_DOWN follows three past it.
     */
    public static final int IMG_DOWN = IMG_PULSE_0 + 3;
    public static final int IMG_BODY = IMG_DOWN + 1;
    public static final int IMG_HEAD = IMG_BODY + 1;
    public static final int MOOD_DIGITS = IMG_HEAD + 1;
    public static final int WEAPON_RIGHT_BASE = MOOD_DIGITS + 10;
    public static final int WEAPON_LEFT_BASE = WEAPON_RIGHT_BASE + 9;
    public static final int HELMET_RIGHT_BASE = WEAPON_LEFT_BASE + 9;
    public static final int HELMET_LEFT_BASE = HELMET_RIGHT_BASE + 8;
    public static final int BOOTS_RIGHT_BASE = HELMET_LEFT_BASE + 8;
    public static final int BOOTS_LEFT_BASE = BOOTS_RIGHT_BASE + 8;
    public static final int IMG_WALK_0 = BOOTS_LEFT_BASE + 8;
    public static final int IMG_WALK_1 = IMG_WALK_0 + 1;
    public static final int IMG_WALK_2 = IMG_WALK_1 + 1;
    public static final int IMG_WALK_3 = IMG_WALK_2 + 1;
    public static final int IMG_WALK_4 = IMG_WALK_3 + 1;
    public static final int IMG_RUN_0 = IMG_WALK_4 + 1;
    public static final int IMG_RUN_1 = IMG_RUN_0 + 1;
    public static final int IMG_RUN_2 = IMG_RUN_1 + 1;
    public static final int IMG_RUN_3 = IMG_RUN_2 + 1;
    public static final int IMG_RUN_4 = IMG_RUN_3 + 1;
    public static final int IMG_LOOP_BASE = IMG_RUN_4 + 1;
    public static final int IMG_SHAKE_BASE = IMG_LOOP_BASE + 3;
    public static final int IMG_DOWN_LOOP = IMG_SHAKE_BASE + 3;
    public static final int IMG_DOWN_1 = IMG_DOWN_LOOP + 5;
    public static final int IMG_DOWN_2 = IMG_DOWN_1 + 1;
    public static final int IMG_DOWN_3 = IMG_DOWN_2 + 1;
    public static final int IMG_DOWN_4 = IMG_DOWN_3 + 1;
    public static final int IMG_DOWN_5 = IMG_DOWN_4 + 1;
    public static final int IMG_BLINK_0 = IMG_DOWN_5 + 1;

    // WheelScreen
    public static final int BACKGROUND = IMG_BLINK_0 + 2;
    public static final int CENTER_GLOW = BACKGROUND + 1;
    public static final int WHEEL_FORWARD = CENTER_GLOW + 1;
    public static final int WHEEL_REVERSE = WHEEL_FORWARD + 4;
    public static final int NUMBER_BIG = WHEEL_REVERSE + 4;
    public static final int NUMBER_SPEED = NUMBER_BIG + 10;
    public static final int HELP_TOP = NUMBER_SPEED + 10;
    public static final int HELP_MIDDLE = HELP_TOP + 1;
    public static final int HELP_BOTTOM = HELP_MIDDLE + 1;
    public static final int RESULT_PANEL = HELP_BOTTOM + 1;
    public static final int NUMBER_RESULT = RESULT_PANEL + 1;
    public static final int DECIMAL_POINT = NUMBER_RESULT + 10;
    public static final int RESULT_EXTRA = DECIMAL_POINT + 1;
    public static final int BUTTON_CONFIRM = RESULT_EXTRA + 1;
    public static final int BUTTON_CANCEL = BUTTON_CONFIRM + 1;
    public static final int INTRO_BANNER = BUTTON_CANCEL + 1;
    public static final int INTRO_PANEL = INTRO_BANNER + 1;
    public static final int CAPTION = INTRO_PANEL + 1;
    public static final int OBSTACLE_ROUND = CAPTION + 2;
    public static final int OBSTACLE_SQUARE = OBSTACLE_ROUND + 2;
    public static final int OBSTACLE_SWEEP = OBSTACLE_SQUARE + 2;
    public static final int OBSTACLE_LOW = OBSTACLE_SWEEP + 2;
    public static final int OBSTACLE_HIGH = OBSTACLE_LOW + 2;
    public static final int BALLOON_PINK = OBSTACLE_HIGH + 2;
    public static final int BALLOON_GREEN = BALLOON_PINK + 1;
    public static final int BALLOON_BLUE = BALLOON_GREEN + 1;
    public static final int BALLOON_YELLOW = BALLOON_BLUE + 1;
    public static final int BOMB = BALLOON_YELLOW + 1;
    public static final int COIN_SMALL = BOMB + 1;
    public static final int COIN_MEDIUM = COIN_SMALL + 1;
    public static final int COIN_LARGE = COIN_MEDIUM + 1;
    public static final int EXPLOSION = COIN_LARGE + 1;
    public static final int REWARD_ICON = EXPLOSION + 5;
    public static final int NUMBER_REWARD = REWARD_ICON + 1;
    public static final int COMBO_EFFECT = NUMBER_REWARD + 10;
    public static final int SOFTKEY_BAR = COMBO_EFFECT + 2;
    public static final int SOFTKEY_FINISH = SOFTKEY_BAR + 1;
    public static final int SOFTKEY_EXIT = SOFTKEY_FINISH + 1;
    public static final int RESULT_BANNER = SOFTKEY_EXIT + 1;
    public static final int FRAME_TOP = RESULT_BANNER + 1;
    public static final int FRAME_MIDDLE = FRAME_TOP + 1;
    public static final int FRAME_BOTTOM = FRAME_MIDDLE + 1;

    // GameScene
    public static final int IMG_BACKGROUND = FRAME_BOTTOM + 1;
    public static final int IMG_STRIP = IMG_BACKGROUND + 1;
    public static final int IMG_WAVE = IMG_STRIP + 1;
    public static final int IMG_LINE_BOTTOM = IMG_WAVE + 3;
    public static final int IMG_LINE_TOP = IMG_LINE_BOTTOM + 1;
    public static final int IMG_BUOY = IMG_LINE_TOP + 1;
    public static final int IMG_BAND = IMG_BUOY + 1;
    public static final int IMG_DIGITS = IMG_BAND + 1;
    public static final int IMG_BADGE = IMG_DIGITS + 10;
    public static final int IMG_HAND_LEFT = IMG_BADGE + 3;
    public static final int IMG_BONUS_ITEM = IMG_HAND_LEFT + 1;
    public static final int IMG_PRIZE_SMALL = IMG_BONUS_ITEM + 1;
    public static final int IMG_PRIZE_MEDIUM = IMG_PRIZE_SMALL + 1;
    public static final int IMG_PRIZE_LARGE = IMG_PRIZE_MEDIUM + 1;
    public static final int IMG_PUSHBACK_ITEM = IMG_PRIZE_LARGE + 1;
    public static final int IMG_SLOT_BACK = IMG_PUSHBACK_ITEM + 1;
    public static final int IMG_HAND_RIGHT = IMG_SLOT_BACK + 2;
    public static final int IMG_ITEM_BACK = IMG_HAND_RIGHT + 1;
    public static final int IMG_MARKER = IMG_ITEM_BACK + 3;
    public static final int IMG_EFFECT_GOOD = IMG_MARKER + 7;
    public static final int IMG_EFFECT_PERFECT = IMG_EFFECT_GOOD + 1;
    public static final int IMG_EFFECT_MISS = IMG_EFFECT_PERFECT + 1;
    public static final int IMG_COMBO = IMG_EFFECT_MISS + 1;
    public static final int IMG_BONUS_ICON = IMG_COMBO + 2;
    public static final int IMG_BONUS_DIGITS = IMG_BONUS_ICON + 1;
    public static final int IMG_SOFTKEY = IMG_BONUS_DIGITS + 10;
    public static final int IMG_SOFTKEY_READY = IMG_SOFTKEY + 1;
    public static final int IMG_SOFTKEY_WAIT = IMG_SOFTKEY_READY + 1;
    public static final int IMG_SIDE_PANEL = IMG_SOFTKEY_WAIT + 1;
    public static final int IMG_PANEL = IMG_SIDE_PANEL + 1;
    public static final int IMG_RESULT = IMG_PANEL + 1;
    public static final int IMG_DROP = IMG_RESULT + 2;
    public static final int IMG_RESULT_PANEL = IMG_DROP + 1;
    public static final int IMG_RESULT_DIGITS = IMG_RESULT_PANEL + 1;
    public static final int IMG_DOT = IMG_RESULT_DIGITS + 10;
    public static final int IMG_RESULT_LABEL = IMG_DOT + 1;
    public static final int IMG_BUTTON_OK = IMG_RESULT_LABEL + 1;
    public static final int IMG_BUTTON_CANCEL = IMG_BUTTON_OK + 1;
    public static final int IMG_TUTORIAL_TOP = IMG_BUTTON_CANCEL + 1;
    public static final int IMG_TUTORIAL_MIDDLE = IMG_TUTORIAL_TOP + 1;
    public static final int IMG_TUTORIAL_BOTTOM = IMG_TUTORIAL_MIDDLE + 1;
    public static final int IMG_DIALOG_TOP = IMG_TUTORIAL_BOTTOM + 1;
    public static final int IMG_DIALOG_MIDDLE = IMG_DIALOG_TOP + 1;
    public static final int IMG_DIALOG_BOTTOM = IMG_DIALOG_MIDDLE + 1;

    // FishingGame
    public static final int IMG_FISHING_BACKGROUND = IMG_DIALOG_BOTTOM + 1;
    public static final int IMG_WATER_TILE = IMG_FISHING_BACKGROUND + 1;
    public static final int IMG_ROPE = IMG_WATER_TILE + 1;
    public static final int IMG_NET = IMG_ROPE + 1;
    public static final int IMG_CATCH_FRAMES = IMG_NET + 1;
    public static final int IMG_ROD = IMG_CATCH_FRAMES + 3;
    public static final int IMG_LINE = IMG_ROD + 1;
    public static final int IMG_PLAYER_FRAMES = IMG_LINE + 1;
    public static final int IMG_FULL_NET = IMG_PLAYER_FRAMES + 2;
    public static final int IMG_PANEL_TOP = IMG_FULL_NET + 1;
    public static final int IMG_PANEL_MIDDLE = IMG_PANEL_TOP + 1;
    public static final int IMG_PANEL_BOTTOM = IMG_PANEL_MIDDLE + 1;
    public static final int IMG_PENALTY_SIGN = IMG_PANEL_BOTTOM + 1;
    public static final int IMG_READY_SIGN = IMG_PENALTY_SIGN + 1;
    public static final int IMG_SCORE_PLUS = IMG_READY_SIGN + 1;
    public static final int IMG_SCORE_DIGITS = IMG_SCORE_PLUS + 1;
    public static final int IMG_HOOK = IMG_SCORE_DIGITS + 10;
    public static final int IMG_FISH_COMMON = IMG_HOOK + 1;
    public static final int IMG_FISH_COMMON_ALT = IMG_FISH_COMMON + 3;
    public static final int IMG_FISH_RARE = IMG_FISH_COMMON_ALT + 3;
    public static final int IMG_SEA_MONSTER = IMG_FISH_RARE + 3;

    // ContestScreen
    public static final int IMG_CONTEST_BG = IMG_SEA_MONSTER + 3;
    public static final int IMG_TABLE = IMG_CONTEST_BG + 1;
    public static final int IMG_RIVAL_LEFT = IMG_TABLE + 3;
    public static final int IMG_RIVAL_MIDDLE = IMG_RIVAL_LEFT + 1;
    public static final int IMG_RIVAL_RIGHT = IMG_RIVAL_MIDDLE + 1;
    public static final int IMG_RIVAL_PLATE = IMG_RIVAL_RIGHT + 1;
    public static final int IMG_RIVAL_MOUTH = IMG_RIVAL_PLATE + 1;
    public static final int IMG_TRAY = IMG_RIVAL_MOUTH + 2;
    public static final int IMG_SCORE_BOARD = IMG_TRAY + 1;
    public static final int IMG_SCORE_ICON = IMG_SCORE_BOARD + 1;
    public static final int IMG_SMALL_DIGITS = IMG_SCORE_ICON + 1;
    public static final int IMG_HOTDOG_STACK = IMG_SMALL_DIGITS + 10;
    public static final int IMG_HOTDOG_TOP = IMG_HOTDOG_STACK + 1;
    public static final int IMG_BITE_EFFECT = IMG_HOTDOG_TOP + 1;
    public static final int IMG_CUP = IMG_BITE_EFFECT + 2;
    public static final int IMG_CUP_WATER = IMG_CUP + 1;
    public static final int IMG_CUP_SURFACE = IMG_CUP_WATER + 1;
    public static final int IMG_BAR_LEFT = IMG_CUP_SURFACE + 1;
    public static final int IMG_BAR_EMPTY = IMG_BAR_LEFT + 2;
    public static final int IMG_BAR_FULL = IMG_BAR_EMPTY + 1;
    public static final int IMG_BAR_RIGHT = IMG_BAR_FULL + 1;
    public static final int IMG_BAR_MARKER = IMG_BAR_RIGHT + 2;
    public static final int IMG_PLAYER_HAND = IMG_BAR_MARKER + 2;
    public static final int IMG_SWEAT_RIGHT = IMG_PLAYER_HAND + 2;
    public static final int IMG_PLAYER_CHOKE = IMG_SWEAT_RIGHT + 1;
    public static final int IMG_PLAYER_STRAIN = IMG_PLAYER_CHOKE + 2;
    public static final int IMG_PLAYER_EAT = IMG_PLAYER_STRAIN + 3;
    public static final int IMG_SWEAT_LEFT = IMG_PLAYER_EAT + 2;
    public static final int IMG_TIMER_DIGITS = IMG_SWEAT_LEFT + 1;
    /**
     * IMG_TIMER_DIGITS reserves twelve ids, two more than the other digit runs.
     */
    public static final int IMG_START_BANNER = IMG_TIMER_DIGITS + 12;
    public static final int IMG_START_PANEL = IMG_START_BANNER + 1;
    public static final int IMG_FACE = IMG_START_PANEL + 1;
    public static final int IMG_WINNER_MARK = IMG_FACE + 2;
    public static final int IMG_BOX_TOP = IMG_WINNER_MARK + 1;
    public static final int IMG_BOX_MIDDLE = IMG_BOX_TOP + 1;
    public static final int IMG_BOX_BOTTOM = IMG_BOX_MIDDLE + 1;

    /**
     * sin and cos of 0 to 89 degrees, times 10000: [angle][0] is the sine, [angle][1] the cosine,
     * so that angle 0 is the top of the wheel and the angle grows clockwise, as the orbits read it.
     */
    public static final int[][] ORBIT_TABLE = new int[90][2];

    /**
     * Set true to make the next drawDialog start at the first line.
     */
    public static boolean dialogRestart;

    /**
     * A single generator, seeded when the class loads and shared by every caller of random.
     */
    private static final Random RANDOM = new Random();

    /**
     * Loaded images by path, emptied on every screen change.
     */
    private static final Hashtable cache = new Hashtable();

    /**
     * Compared by reference, not by contents, to tell whether drawDialog was handed a new dialog.
     */
    private static String[] dialogLines;
    /**
     * Index into dialogLines of the line being shown.
     */
    private static int dialogLine;
    /**
     * Length of the prefix of the current line that is shown. It is clamped so it never exceeds
     * the line length.
     */
    private static int dialogChars;
    /**
     * Calls made since the current line was fully shown. It keeps counting after the last line
     * finishes.
     */
    private static int dialogHold;
    /**
     * Stays true until a different array or dialogRestart resets the dialog.
     */
    private static boolean dialogDone;
    /**
     * Not cleared by a dialog reset, so the speed carries over into the next dialog until
     * stopFastForward is called.
     */
    private static boolean fastForward;

    static
    {
        // Example for 30 degrees: sin 0.5 gives 5000, and cos 0.8660... becomes 8660, because the
        // int cast drops the fraction.
        for (int i = 0; i < 90; i++)
        {
            double radians = Math.toRadians(i);
            ORBIT_TABLE[i][0] = (int) (Math.sin(radians) * 10000);
            ORBIT_TABLE[i][1] = (int) (Math.cos(radians) * 10000);
        }
    }

    /**
     * Goes through the cache, so repeated calls for one id return the same Image until
     * releaseImages runs.
     */
    public static Image getImage(int id)
    {
        return getImageByPath(pathOf(id));
    }

    /**
     * On a miss the image is loaded and stored under its path. loadImage throws rather than return
     * null, so a failed load leaves nothing in the cache and the next call tries again.
     */
    public static Image getImageByPath(String path)
    {
        Image image = (Image) cache.get(path);
        if (image == null)
        {
            image = loadImage(path);
            cache.put(path, image);
        }
        return image;
    }

    /**
     * The same as getImage: PlayerSprite asks for its frames every frame, so they come from the
     * cache too.
     */
    public static Image loadImage(int id)
    {
        // Asking for an id through this overload costs only a Hashtable lookup once the image is
        // cached.
        return getImage(id);
    }

    /**
     * Bypasses the cache: each call reads and decodes the resource again and returns a new Image.
     * Callers that want sharing use getImageByPath.
     */
    public static Image loadImage(String path)
    {
        // The leading slash makes the lookup start at the resource root, so path is written
        // without one, as pathOf produces it.
        InputStream in = Assets.class.getResourceAsStream("/" + path);
        if (in == null)
        {
            // A missing file becomes an unchecked exception that names the path, instead of a null
            // image.
            throw new IllegalArgumentException("no image " + path);
        }
        try
        {
            return Image.createImage(in);
        }
        catch (IOException e)
        {
            // A decode failure is rethrown unchecked with the path; the IOException's own message
            // is not kept.
            throw new IllegalArgumentException("bad image " + path);
        }
        finally
        {
            // Closing runs after both success and failure. A failing close is swallowed, so it
            // cannot replace the image or the exception already on its way out.
            try
            {
                in.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }

    private static String pathOf(int id)
    {
        // The id is written in plain decimal with no padding: id 7 gives image/7.png.
        return "image/" + id + ".png";
    }

    public static void releaseImages()
    {
        // Only drops the cache's references. Images a caller still holds stay usable, and the next
        // getImage of any id reads its file again.
        cache.clear();
    }

    /**
     * 0 to n - 1.
     */
    public static int random(int n)
    {
        // Random.nextInt throws IllegalArgumentException when n is zero or negative.
        return RANDOM.nextInt(n);
    }

    /**
     * Draws a box of width x height, placed at (x, y) by anchor, and in it the current line of
     * lines, one more letter each call (four while fast-forwarding). A finished line stays for 20
     * calls (2 while fast-forwarding) before the next; after the last one dialogFinished() turns
     * true. Another array, or dialogRestart, starts again at the first line.
     */
    public static void drawDialog(String[] lines, int width, int height, int x, int y, int textColor, int anchor, Graphics g)
    {
        if (dialogRestart || lines != dialogLines)
        {
            dialogRestart = false;
            dialogLines = lines;
            dialogLine = 0;
            dialogChars = 0;
            dialogHold = 0;
            dialogDone = false;
        }
        // Turns the anchor point into the box's top-left corner. Example: x 120, width 200 and
        // HCENTER give left 20; with no horizontal flag, x is already the left edge.
        int left = x;
        if ((anchor & Graphics.HCENTER) != 0)
        {
            left -= width / 2;
        }
        else if ((anchor & Graphics.RIGHT) != 0)
        {
            left -= width;
        }
        int top = y;
        if ((anchor & Graphics.VCENTER) != 0)
        {
            top -= height / 2;
        }
        else if ((anchor & Graphics.BOTTOM) != 0)
        {
            top -= height;
        }
        // The box is drawn every call, so the text beneath it is redrawn from scratch each frame.
        g.setColor(0xFFFFFF);
        g.fillRect(left, top, width, height);
        g.setColor(0x000000);
        // drawRect covers width + 1 by height + 1 pixels, so width - 1 and height - 1 keep the
        // border inside the filled area.
        g.drawRect(left, top, width - 1, height - 1);

        // lines must hold at least one entry, since lines[dialogLine] is read on every call. An
        // empty string is shown as complete at once and goes straight to its hold.
        String line = lines[dialogLine];
        // A new TextBox is built each call from the visible prefix. It is inset 4 px from the
        // sides and 2 px from the top and bottom, and it keeps no scroll position between calls.
        TextBox box = new TextBox(line.substring(0, dialogChars), width - 8, height - 4);
        // Not centred and no indent, so left + 4 is the left edge of every wrapped row.
        box.setLayout(left + 4, top + 2, 0, false, 0);
        g.setColor(textColor);
        box.draw(Graphics.LEFT | Graphics.TOP, g);

        // The call that completes a line does not count toward its hold. Example: a 10-letter line
        // while fast-forwarding shows 4, 8, then 10 letters over three calls.
        if (dialogChars < line.length())
        {
            dialogChars = Math.min(line.length(), dialogChars + (fastForward ? 4 : 1));
        }
        else if (++dialogHold > (fastForward ? 2 : 20))
        {
            // Only here does the dialog advance. On the last line, dialogLine stays put, so that
            // line remains drawn on every later call.
            if (dialogLine < lines.length - 1)
            {
                dialogLine++;
                // Resetting both counters makes the next line type out from its first letter with
                // a fresh hold.
                dialogChars = 0;
                dialogHold = 0;
            }
            else
            {
                dialogDone = true;
            }
        }
    }

    public static boolean dialogFinished()
    {
        // Only drawDialog sets this, so it changes only on calls to drawDialog.
        return dialogDone;
    }

    public static void startFastForward()
    {
        // Changes both how many letters appear per call and how long a finished line is held, from
        // the next drawDialog call on.
        fastForward = true;
    }

    public static void stopFastForward()
    {
        // Returns the typing speed to one letter per call and the hold to its longer length.
        fastForward = false;
    }
}
