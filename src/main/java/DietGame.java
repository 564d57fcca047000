/*
 * Runs the main game of a weight-loss story. It holds which screen is active and passes paint, key
 * and per-frame update calls to the room menu, story, stage, wheel, swim and mini-stage screens,
 * while drawing the weekly review and ending scenes itself. Every screen change goes through
 * scheduleScreen, a five-frame countdown with a loading overlay, and then one step in update that
 * saves progress, places the sprite and counts the activity before screenId changes. Weight
 * milestones and a 60-day week counter decide when the review and the endings start. Progress is
 * kept as 41 ints in one record store. loadGame must run before paint, update or onKey, because it
 * allocates the state arrays.
 */
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class DietGame
{
    /**
     * Owner of this game; it receives the pause request from checkMenuButtons and the switch to
     * Clock.TITLE once the last ending's dialog has finished.
     */
    Clock            engine;
    
    /**
     * The player figure, created once here and passed to the screens through this game. Its energy
     * is the weight readout and the value checkWeight tests, its health sets the top bar width and
     * its mood sets the stamina bar width, all in pixels.
     */
    PlayerSprite     sprite;
    
    /**
     * Built lazily the first time screen 1 is painted or updated, and reused for later visits.
     */
    StoryScreen      storyScreen;
    
    /**
     * Screen 7. It is created on first entry and reset with setState(0) on later entries, and its
     * best distance is written to save index 3.
     */
    GameScene        swimScreen;
    
    /**
     * Screen 4. It is created on first entry and reset on later ones, and its best score is
     * written to save index 2 and drawn in the HUD.
     */
    WheelScreen      scoreScreen;
    
    /**
     * Drives screen 2 and owns the two stages drawn as screens 8 and 9. Its unlockFlags[0] is set
     * by the 650 milestone and kept at save index 37.
     */
    StageManager     stageManager;
    
    /**
     * Active screen: 0 room menu, 1 story, 2 stage manager, 4 wheel, 7 swim, 8 and 9 stages, 10
     * weekly review, 11 ending. Screens 5 and 6 can also be scheduled from checkMenuButtons.
     */
    private int      screenId;
    
    /**
     * Target written by scheduleScreen and copied into screenId by update once transitionTimer
     * reaches 0. A later scheduleScreen call before then replaces it.
     */
    private int      nextScreen;
    
    /**
     * Index 1 is true while the sprite stands in the lower-left zone (x < 45, y > 250). That hides
     * the left exit sign and shows its tip. Index 2 is the latch for the exit itself at x < 15.
     */
    private boolean[] leftExit;
    
    /**
     * Index 1 is true in the lower-right zone (x > 170, y > 250), which hides the sign and shows
     * the tip. Index 2 latches the exit at x > 210, y > 230.
     */
    private boolean[] rightExit;
    
    /**
     * Index 1 makes checkMenuButtons raise the engine's pause request when no station is active.
     */
    private boolean[] buttonC;
    
    /**
     * Second station. Index 0 is 1 when it is unlocked, and index 1 is 1 while the sprite stands
     * on it (60 < x < 91, y < 250). Selecting it schedules screen 5.
     */
    private int[]    slotB;
    
    /**
     * Third station, same layout as slotB, zone 110 < x < 135, y < 250. Selecting it schedules
     * screen 6.
     */
    private int[]    slotC;
    
    /**
     * First station, kept as booleans. It starts unlocked in loadGame, uses the zone 35 < x < 55,
     * y < 250, and schedules screen 4.
     */
    private boolean[] slotA;
    
    /**
     * Fourth station, zone 145 < x < 165, y < 250, scheduling screen 7. Index 0 is set by the 700
     * milestone and saved at index 36.
     */
    private int[]    slotD;
    
    /**
     * Allocated in loadGame, so the accessors below only work after it.
     */
    private boolean[] extraFlags;
    
    /**
     * True while the sprite is inside 60 < x < 110, 250 < y < 310. It swaps the bottom item for
     * its lit image and shows that item's tip.
     */
    private boolean  bottomPressed;
    
    /**
     * Vertical pixel offsets of the four stations. Standing on an unlocked station sets its entry
     * to -10 on every frame, and update adds 1 per frame to each negative entry, so the station
     * settles back over 10 frames after the sprite leaves.
     */
    private int[]    bounceOffsets = new int[5];
    
    /**
     * -1 means no change is pending. scheduleScreen sets 5, update counts down, and the update
     * after it reaches 0 applies nextScreen. While it is not -1, onKey reports every key as
     * released.
     */
    public int       transitionTimer = -1;
    
    /**
     * Game-day counter. Each wheel, swim or stage entry adds 5 and advanceTime adds 2. checkWeekly
     * counts one week per 60, and gameDay % 6 picks the weeklyLoss bucket.
     */
    private int      gameDay;
    
    /**
     * Printed in the week table through coinsText. loadGame resets it to 0 and the save keeps it
     * at index 10.
     */
    public int       totalCoins;
    
    /**
     * Six loss buckets filled by recordWeightLoss. The review draws each bucket in its own column
     * and reports their sum times 100 as grams.
     */
    private int[]    weeklyLoss;
    
    /**
     * Height the review gauge fills to. weeklyReview raises or lowers it by the week's result and
     * caps it at 100, which matches the 100 px fill image.
     */
    public int       barMax = 50;
    
    /**
     * Entries this week into scoreScreen [0], swimScreen [1] and either stage [2]. weeklyReview
     * needs each to be above 2, then zeroes them all.
     */
    private int[]    actionCounts;
    
    /**
     * The 41-slot buffer that saveGame fills and writes. loadGame replaces it with the loaded
     * array, so its length then follows the stored record.
     */
    private int[]    saveData = new int[41];
    
    /**
     * The same array as saveData, so the screens read their best scores as last saved or loaded.
     */
    public int[]     loadedData = saveData;
    
    /**
     * Ending flags. checkWeight sets [0] at energy 700, [2] at 650 and [4] at 450, so each ending
     * plays once per save. [1] and [3] are only saved and restored.
     */
    private int[]    milestones;
    
    /**
     * Which ending screen 11 shows: 0, 2 or 4, the same index as the milestone that fired. Saved
     * at index 35.
     */
    public int       endingIndex;
    
    /**
     * endingLines is the dialog for ending 4, drawn under endingImage, after which the engine
     * returns to the title. pillLines is the dialog for ending 2, drawn over the room.
     */
    private String[] endingLines = { "八哥：小白，你怎么变得这么苗条了。", "小白：嗯，经过这段时间的努力，我总算减肥成功了。", "八哥：哎，以前的看来真的是我做错了，刚才她我分手了。对不起，现在我总算知道原来以前我错的很离谱。", "小白：啊？你们怎么突然就分手了？", "八哥：嗯，还被修理了一顿，因为他知道了我和你分手的原因。", "小白：哦，那算了，原来我的确是有点暴饮暴食了，怪不得别人。", "八哥：小白，谢谢。", "小白：要一起出去吃个饭吗？", "八哥：好 我有很多时间。" },
                             
                             pillLines = { "制片：离预定的目标不远了，金女，你居然能坚持下来了，真难以相信。",
            "小白：还不是高兴的时候，王制片，我一定要减到45kg。", "制片：好的，只要有毅力一定能成功，加油！" };                 
                             
    /**
     * Toggles 0/1 every second frame while ending 2's dialog runs.
     */
    private int      ending2Frame;            // 动画计数器
                                              
    /**
     * Toggles 0/1 every second frame while ending 0's dialog runs.
     */
    private int      ending0Frame;
    
    /**
     * Step of the weekly review. 0 is the week table, which waits for key 5 in onKey. 1 is the
     * rest scene, run by bodyTimer. 2 is the show, run by exPhase.
     */
    private int      subState        = 0;
    
    /**
     * Show dialogs: [0] opens the show, [3] comes before the big screen, and either [1] or [2]
     * closes it depending on allGoodHabits.
     */
    private String[][] weekReports   = { {         "经过一个星期的极限生活，让我们来看看我们的女主角小白小姐，到底能不能拿出大家期待的成绩呢？" }, { "啊，小白小姐在短短一个礼拜竟然减去了这么多脂肪，看来小白小姐很高兴。那么好好的睡一觉。让我们期待你下个礼拜的表现吧！" } ,{ "可惜啊，这礼拜小白小姐没有达到预定的目标，好好去休息一下，下礼拜再接再厉吧！" } ,{ "让我们看下大屏幕，看一下小白小姐本周的减肥成果。" }                  
                                         };
                                         
    /**
     * Frame of the leaving figure in the rest scene, 0..2, subtracted from restLeaveBase. When it
     * passes 2 the show starts.
     */
    private int      walkOffset;
    
    /**
     * Shown in the rest scene until bodyTimer passes 50.
     */
    private String[] restLines       = { "一个星期结束了，好好休息吧!,睡觉可以帮助恢复体力." };
    
    /**
     * Marker frame 0..2, advanced every second frame in update. Both the weight and stamina bar
     * markers use it.
     */
    private byte     animFrame;
    
    /**
     * Extra width of the weight-bar trail beyond the fill. update grows it by 2 per frame and
     * resets it once it passes 15 or once the trail would reach 102 px.
     */
    private byte     scrollOffset;
    
    /**
     * Cycles 0..6, one step per drawBottomBar call. The low-stamina warning shows while it is
     * below 3.
     */
    private int      tickCounter;
    
    private TimeZone timeZone        = TimeZone.getTimeZone( "GMT+08:00" );
                                     
    /**
     * 0 or 1, flipped every third frame on the menu. The blinking tip arrow is drawn only on 0.
     */
    private int      blinkPhase      = 0;
    
    private Calendar clock;
    
    /**
     * 0 or 1, flipped together with blinkPhase. It picks the gift and gift-text frames.
     */
    private int      alternatePhase;
    
    /**
     * Frames left to show the opened gift, set to 25 when a reward is claimed.
     */
    private int      flashTimer;
    
    /**
     * hour, minuteOfHour and amPm are read at construction and at each screen change only, so the
     * clock face stays the same while the player remains on one screen.
     */
    private int      hour;
    
    private int      minuteOfHour;
    
    private int      amPm;
    
    /**
     * Weeks reviewed so far. checkWeekly raises it by one when gameDay / 60 exceeds it, and
     * weeklyReview uses it to size the next week's target. Saved at index 40.
     */
    private int      weekNumber;
    
    /**
     * coinsText and weightText are built once per review in weeklyReview for the week table.
     */
    private String   coinsText;
    
    private String   weightText;
    
    /**
     * Energy the sprite must get below by the next review. It is set for each new week in
     * weeklyReview and saved at index 0.
     */
    private int      weeklyTarget;
    
    /**
     * Habit result of the last review. It picks the happy or sad close of the show and its dialog.
     */
    private boolean  allGoodHabits   = true;
    
    /**
     * The ex* fields below run the show in subState 2. weeklyReview zeroes them all, and exPhase
     * decides which ones move. exFrame is the shared 0/1 animation frame of the hostess and
     * audience.
     */
    private int      exFrame;
    
    /**
     * Turns true during the curtain phase and stays true, so the scale keeps showing in phase 2.
     */
    private boolean  exShowArrow;
    
    /**
     * Secondary frame: the arrow blink in phase 1, the audience offset, and 0..2 for the happy
     * face in phase 7.
     */
    private int      exFrameB;
    
    /**
     * How far the audience row rises from the bottom edge, 0..30 px.
     */
    private int      exOffsetY;
    
    /**
     * How far the curtain has opened from the right edge, 0..80 px.
     */
    private int      exCurtainX;
    
    /**
     * Per-phase step counter, reused by the curtain wait, splash, flicker and final flash.
     */
    private int      exStep;
    
    /**
     * Scale image frame, switched to 1 when the curtain wait ends.
     */
    private int      exScaleFrame;
    
    /**
     * Diagonal offset of the flying figure and splash, 15 px per even frame. Its tens digit drives
     * phase 2.
     */
    private int      exFlyOffset;
    
    private int      exPosB;
    
    private int      exFlyFrame;
    
    private int      exBodyFrame;
    
    /**
     * Flicker frame of the big screen in phase 5, 0..2.
     */
    private int      exCounter;
    
    /**
     * Body-shape frame in phase 6, exCoinValue / 28 capped at 19.
     */
    private int      exCoinFrame;
    
    /**
     * Counts up by 15 toward 1000 - energy in phase 6.
     */
    private int      exCoinValue;
    
    /**
     * Gauge fill height and the number drawn beside it. It counts up one per frame to barMax.
     */
    private int      exBarLength;
    
    /**
     * After both phase 6 counts finish, true on even frames so the number blinks off.
     */
    private boolean  exFlashing;
    
    /**
     * Show step 0..7: opening dialog, curtain, flying figure, splash, big-screen dialog, flicker,
     * body and gauge count, verdict.
     */
    private int      exPhase          = 0;
    
    /**
     * Frames since the rest scene began. Past 25 it switches bodyStage to 1, and past 50 it
     * switches bodyImage to 1 and starts the leaving walk.
     */
    private int      bodyTimer;
    
    /**
     * Rest-scene icon frame, toggled every third frame while bodyTimer is 50 or less.
     */
    private int      bodyFrame;
    
    private int      bodyStage;
    
    private int      bodyImage;
    
    /**
     * Frames the reward popup stays on the menu, 20 after a claim.
     */
    private int      popupCoins;
    
    /**
     * Dialog for ending 0, drawn over the room with the exGirlfriendImage figure.
     */
    private String[] exLines         = { "前女友：爸，我这就走，在家里见！",
                                         
                                        "小白：哎呀，你是八哥的女朋友，你怎么在这里？",
                                        
                                        "制片：金女，你跟我女友认识？",
                                        
                                        "小白：是您的女儿啊，是的，当然很熟悉了",
                                        
                                        "前女友：哎呀，姐姐，你瘦了很多，现在真好看。",
                                        
                                        "小白：谢谢",
                                        
                                        "制片：我女儿以前也很胖，后来减肥后变得这么瘦。",
                                        
                                        "前女友：爸爸！这种事情就……其实我以前也很胖，后来成功减肥变苗条了。",
                                        
                                        "小白：这样啊，并不是原来就瘦。",
                                        
                                        "小白：我不会跟八哥讲这些事情的，别担心。我已经忘了八哥了，跟八哥好好处吧。",
                                        
                                        "前女友：谢谢姐姐，祝姐姐也减肥成功。那我先走了，爸，回家见。",
                                        
                                        "制片：嗯，路上小心。",
                                        
                                        "制片：好了，我们继续去运动吧。" };
                                        
    /**
     * 1 while a gift waits on the menu, 0 once it is claimed. Saved at index 38.
     */
    private int      rewardReady;
    
    /**
     * Coins added to the sprite score on claim and shown in the popup. Saved at index 39.
     */
    private int      rewardAmount;

    /**
     * Creates the sprite and stage manager, both bound to this game, and reads the clock once. The
     * slot, exit, loss and count arrays stay null until loadGame.
     */
    public DietGame( Clock engine )
    {
        this.engine = engine;
        this.milestones = new int[5];
        this.sprite = new PlayerSprite( this );
        this.stageManager = new StageManager( this );
        // Fixed to GMT+08:00; HOUR runs 0..11. update refreshes these on every screen change.
        this.clock = Calendar.getInstance( this.timeZone );
        this.hour = this.clock.get( Calendar.HOUR );
        this.minuteOfHour = this.clock.get( Calendar.MINUTE );
        this.amPm = this.clock.get( Calendar.AM_PM );
    }

    /**
     * True only when record store "jianfei2" opens and record 1 holds at least 4 bytes. The whole
     * record is read just to decide.
     */
    public static boolean hasSave()
    {
        if( loadRecord( "jianfei" + "2" ) != null )
        {
            return true;
        }
        return false;
    }

    /**
     * Resets every per-run field to a new game. If a save exists, it then overwrites those fields
     * from the record using the layout listed on saveGame, and finally schedules the room menu.
     * When screenId is still 0, that first transition falls to the default branch in update and
     * runs checkWeight.
     */
    public final void loadGame()
    {
        this.leftExit = new boolean[3];
        this.rightExit = new boolean[3];
        this.buttonC = new boolean[3];
        this.slotB = new int[3];
        this.slotC = new int[3];
        this.slotA = new boolean[3];
        this.slotD = new int[3];
        this.extraFlags = new boolean[3];
        // Only the first station starts unlocked. The fourth waits for the 700 milestone or a
        // saved flag, and the second and third start locked.
        this.slotD[0] = 0;
        this.slotA[0] = true;
        this.scrollOffset = 0;
        this.walkOffset = this.exFrame = 0;
        this.exShowArrow = false;
        this.exFrameB = this.exOffsetY = this.exCurtainX = this.exStep = 0;
        this.exScaleFrame = 0;
        this.exFlyOffset = this.exPosB = this.exFlyFrame = this.exBodyFrame = 0;
        this.exCounter = this.exCoinFrame = this.exCoinValue = this.exBarLength = 0;
        this.exFlashing = false;
        this.exPhase = 0;
        this.weeklyLoss = new int[6];
        this.barMax = 50;
        this.totalCoins = 0;
        this.gameDay = 0;
        this.actionCounts = new int[3];
        this.sprite.resetDefaults();
        this.sprite.resetOffsets();
        this.milestones = new int[5];
        this.rewardReady = 0;
        this.rewardAmount = 0;
        // Week 0's target, 10 * 0 + 50 below the starting weight; a save keeps the current one.
        this.weeklyTarget = this.sprite.getEnergy() - 50;
        // Reads index 40 and below, so the stored record is expected to hold 41 ints, as saveGame
        // writes them.
        if( hasSave() )
        {
            // Both fields now point at the loaded array, so the next saveGame writes back into the
            // same array it came from.
            this.saveData = this.loadedData = loadRecord( "jianfei" + "2" );
            System.out.println( "engine读存档..." );
            this.gameDay = this.loadedData[8];
            this.barMax = this.loadedData[9];
            this.totalCoins = this.loadedData[10];
            this.weeklyLoss[0] = this.loadedData[11];
            this.weeklyLoss[1] = this.loadedData[12];
            this.weeklyLoss[2] = this.loadedData[13];
            this.weeklyLoss[3] = this.loadedData[14];
            this.weeklyLoss[4] = this.loadedData[15];
            this.weeklyLoss[5] = this.loadedData[16];
            this.actionCounts[0] = this.loadedData[17];
            this.actionCounts[1] = this.loadedData[18];
            this.actionCounts[2] = this.loadedData[19];
            this.milestones[0] = this.loadedData[30];
            this.milestones[1] = this.loadedData[31];
            this.milestones[2] = this.loadedData[32];
            this.milestones[3] = this.loadedData[33];
            this.milestones[4] = this.loadedData[34];
            this.slotD[0] = this.loadedData[36];
            this.stageManager.unlockFlags[0] = this.loadedData[37];
            this.rewardReady = this.loadedData[38];
            this.rewardAmount = this.loadedData[39];
            this.weekNumber = this.loadedData[40];
            // Replaces the start-weight default above with the target saved for the current week.
            this.weeklyTarget = this.loadedData[0];
            this.sprite.fuel = this.loadedData[4];
            this.sprite.health = this.loadedData[5];
            this.sprite.mood = this.loadedData[6];
            this.sprite.score = this.loadedData[7];
            this.sprite.weaponId = this.loadedData[20];
            this.sprite.helmetId = this.loadedData[21];
            this.sprite.bootsId = this.loadedData[22];
            this.sprite.accessoryId = this.loadedData[23];
            this.sprite.extraId = this.loadedData[24];
        }
        // The menu appears after the usual five-frame countdown, not at once.
        scheduleScreen( 0 );
    }

    /**
     * Moves the game calendar two days. The result feeds checkWeekly's 60-day weeks and the bucket
     * recordWeightLoss picks.
     */
    public final void advanceTime( int delta )
    {
        this.gameDay += 2;
    }

    /**
     * Turns the station the sprite stands on into a screen change, scheduling at most one: third,
     * fourth, first, then second station. Only when none is active can buttonC[1] raise the pause
     * request. The second to fourth stations set index 1 only when unlocked, but slotA[1] follows
     * position alone.
     */
    public final void checkMenuButtons()
    {
        if( this.slotC[1] == 1 )
        {
            scheduleScreen( 6 );
            return;
        }
        if( this.slotD[1] == 1 )
        {
            scheduleScreen( 7 );
            return;
        }
        if( this.slotA[1] )
        {
            scheduleScreen( 4 );
            return;
        }
        if( this.slotB[1] == 1 )
        {
            scheduleScreen( 5 );
            return;
        }
        if( this.buttonC[1] )
        {
            this.engine.pauseRequested = true;
        }
    }

    /**
     * Clears the 240x320 screen, draws the screen in screenId and, for the screens that have one,
     * the HUD. While a transition counts down, the loading image is drawn over whatever screen is
     * still current. Screens 10 and 11 are drawn from this class's own fields.
     */
    public final void paint( Graphics graphics )
    {
        graphics.setColor( 0 );
        graphics.fillRect( 0, 0, 240, 320 );
        switch( this.screenId )
        {
            case 0:
                drawMenu( graphics );
                drawHud( graphics );
                break;
            case 1:
                if( this.storyScreen == null )
                {
                    this.storyScreen = new StoryScreen( this );
                }
                this.storyScreen.paint( graphics );
                drawHud( graphics );
                break;
            case 2:
                this.stageManager.paint( graphics );
                drawHud( graphics );
                break;
            case 4:
                // scoreScreen and swimScreen are created in update before screenId changes to 4
                // or 7.
                this.scoreScreen.paint( graphics );
                drawHud( graphics );
                break;
            case 7:
                this.swimScreen.render( graphics );
                drawHud( graphics );
                break;
            case 8:
                // Screens 8 and 9 paint the stage manager's two stages directly, and update drives
                // them the same way.
                this.stageManager.firstStage.paint( graphics );
                drawHud( graphics );
                break;
            case 9:
                this.stageManager.secondStage.paint( graphics );
                drawHud( graphics );
                break;
            case 10:
                Graphics canvas = graphics;
                DietGame self = this;
            {
                switch( self.subState )
                {
                    case 0:
                        Graphics canvasCopy = canvas;
                        DietGame selfCopy = self;
                        canvasCopy.drawImage( Assets.getImage( Assets.roomBackground ), 0, 0, 0 );
                        canvasCopy.drawImage( Assets.getImage( Assets.weekSummaryPanel ), 120, 160, 3 );
                        // Six day columns 20 px apart from x 53, each showing its weeklyLoss
                        // bucket in weekDigits below the column image.
                        for( int i = 0; i < 6; i++ )
                        {
                            canvasCopy.drawImage( Assets.getImage( Assets.dayColumn ), 53 + i * 20, 115, 0 );
                            drawNumber( Assets.weekDigits, selfCopy.weeklyLoss[i], 53 + i * 20, 122, 0, canvasCopy );
                        }
                        String weightLabel = "总减去体重:";
                        int labelWidth = canvasCopy.getFont().stringWidth( weightLabel );
                        canvasCopy.drawString( weightLabel, 53, 173, 0 );
                        canvasCopy.drawString( selfCopy.weightText, labelWidth + 53, 173, 0 );
                        String coinLabel = "获得的减肥币:";
                        int coinLabelWidth = canvasCopy.getFont().stringWidth( coinLabel );
                        // The coin line sits one Clock.lineHeight below the weight line. Each
                        // value starts right after its label's measured width, so the layout
                        // follows the font.
                        canvasCopy.drawString( coinLabel, 53, 173 + Clock.lineHeight, 0 );
                        canvasCopy.drawString( selfCopy.coinsText, coinLabelWidth + 53, 173 + Clock.lineHeight, 0 );
                        break;
                    case 1:
                        Graphics canvasCopy2 = canvas;
                        DietGame selfCopy2 = self;
                        canvasCopy2.setColor( 0 );
                        canvasCopy2.fillRect( 0, 0, 240, 320 );
                        // bodyStage swaps scene and title together at frame 26, and bodyImage
                        // swaps the body at frame 51, both set in update.
                        canvasCopy2.drawImage( Assets.getImage( Assets.restSceneBase + selfCopy2.bodyStage ), 120, 180, 3 );
                        canvasCopy2.drawImage( Assets.getImage( Assets.restTitleBase + selfCopy2.bodyStage ), 120, 55, 0 );
                        canvasCopy2.drawImage( Assets.getImage( Assets.restBodyBase + selfCopy2.bodyImage ), 120, 160, 3 );
                        // After frame 50 the icon and dialog are replaced by the leaving figure,
                        // whose image index goes down from restLeaveBase as walkOffset rises to 2.
                        if( selfCopy2.bodyTimer > 50 )
                        {
                            canvasCopy2.drawImage( Assets.getImage( Assets.restLeaveBase - selfCopy2.walkOffset ), 120, 148, 3 );
                            break;
                        }
                        canvasCopy2.drawImage( Assets.getImage( Assets.restIconBase + selfCopy2.bodyFrame ), 135, 135, 33 );
                        Assets.drawDialog( selfCopy2.restLines, 180, 70, 120, 220, 0, 17, canvasCopy2 );
                        break;
                    case 2:
                        Graphics canvasCopy3 = canvas;
                        DietGame selfCopy3 = self;
                        canvasCopy3.drawImage( Assets.getImage( Assets.stageBackground ), 0, 0, 0 );
                        for( int i = 0; i < 2; i++ )
                        {
                            // Two audience images at x 0 and 120. exOffsetY lifts them from the
                            // bottom edge, and exFrameB shifts the frame after the curtain wait.
                            canvasCopy3.drawImage( Assets.getImage( Assets.audienceBase + selfCopy3.exFrame + selfCopy3.exFrameB ), i * 240 / 2, 320 - selfCopy3.exOffsetY, 0 );
                        }

                        switch( selfCopy3.exPhase )
                        {
                            case 0:
                                canvasCopy3.drawImage( Assets.getImage( Assets.hostessBase + selfCopy3.exFrame + selfCopy3.exBodyFrame ), 120, 160, 3 );
                                Assets.drawDialog( selfCopy3.weekReports[0], 180, 70, 120, 30, 0, 17, canvasCopy3 );
                                break;
                            case 1:
                                canvasCopy3.drawImage( Assets.getImage( Assets.hostessBase + selfCopy3.exFrame + selfCopy3.exBodyFrame ), 120, 160, 3 );
                                // The curtain edge is 12 strips spaced 25 px down the screen, 13
                                // px left of the opening. Black covers everything right of 240 -
                                // exCurtainX, so at 80 the black starts at x 160.
                                for( int i = 0; i < 12; i++ )
                                {
                                    canvasCopy3.drawImage( Assets.getImage( Assets.curtainStrip ), 240 - selfCopy3.exCurtainX - 13, i * 25, 0 );
                                }
                                canvasCopy3.setColor( 0 );
                                canvasCopy3.fillRect( 240 - selfCopy3.exCurtainX, 0, 240, 320 );
                                if( selfCopy3.exShowArrow )
                                {
                                    canvasCopy3.drawImage( Assets.getImage( Assets.arrowBase + selfCopy3.exFrameB ), 165, 190, 0 );
                                    // The scale shifts right by exStep / 4 px, from 0 up to 6 when
                                    // exStep stops at 26.
                                    canvasCopy3.drawImage( Assets.getImage( Assets.scaleBase + selfCopy3.exScaleFrame ), 195 + selfCopy3.exStep / 4, 190, 0 );
                                }
                                break;
                            case 2:
                                canvasCopy3.drawImage( Assets.getImage( Assets.hostessBase + selfCopy3.exFrame + selfCopy3.exBodyFrame ), 120, 160, 3 );
                                for( int i = 0; i < 12; i++ )
                                {
                                    canvasCopy3.drawImage( Assets.getImage( Assets.curtainStrip ), 240 - selfCopy3.exCurtainX - 13, i * 25, 0 );
                                }
                                canvasCopy3.setColor( 0 );
                                canvasCopy3.fillRect( 240 - selfCopy3.exCurtainX, 0, 240, 320 );
                                if( selfCopy3.exShowArrow )
                                {
                                    // The flying figure moves up and left by the same offset on
                                    // both axes, starting where the arrow stood.
                                    canvasCopy3.drawImage( Assets.getImage( Assets.flyingBase + selfCopy3.exFlyFrame ), 165 - selfCopy3.exFlyOffset, 190 - selfCopy3.exFlyOffset, 0 );
                                    canvasCopy3.drawImage( Assets.getImage( Assets.scaleBase + selfCopy3.exScaleFrame ), 195 + selfCopy3.exStep / 4, 190, 0 );
                                }
                                break;
                            case 3:
                                canvasCopy3.drawImage( Assets.getImage( Assets.hostessBase + selfCopy3.exFrame + selfCopy3.exBodyFrame ), 120, 160, 3 );
                                // The splash appears 10 px left of the flying figure's path, at
                                // the offset the flight ended on.
                                canvasCopy3.drawImage( Assets.getImage( Assets.splashImage ), 155 - selfCopy3.exFlyOffset, 190 - selfCopy3.exFlyOffset, 0 );
                                break;
                            case 4:
                                canvasCopy3.drawImage( Assets.getImage( Assets.hostessBase + selfCopy3.exFrame + selfCopy3.exBodyFrame ), 120, 160, 3 );
                                canvasCopy3.drawImage( Assets.getImage( Assets.arrowBase + selfCopy3.exFrame ), 145, 140, 0 );
                                Assets.drawDialog( selfCopy3.weekReports[3], 180, 70, 120, 30, 0, 17, canvasCopy3 );
                                break;
                            case 5:
                                canvasCopy3.drawImage( Assets.getImage( Assets.screenFrame ), 120, 160, 3 );
                                canvasCopy3.drawImage( Assets.getImage( Assets.screenFlickerBase + selfCopy3.exCounter ), 120, 160, 3 );
                                break;
                            case 6:
                                canvasCopy3.drawImage( Assets.getImage( Assets.bodyShapeBase + selfCopy3.exCoinFrame ), 120, 160, 3 );
                                canvasCopy3.drawImage( Assets.getImage( Assets.gaugeFrame ), 230, 160, 10 );
                                // The fill grows upward. The source region starts 100 -
                                // exBarLength px down the fill image and is exBarLength px tall,
                                // anchored at its bottom-right (BOTTOM|RIGHT) at (213, 250). With
                                // barMax 85 it shows rows 15..99.
                                canvasCopy3.drawRegion( Assets.getImage( Assets.gaugeFill ), 0, 100 - selfCopy3.exBarLength, 13, selfCopy3.exBarLength, 0, 213, 250, 40 );
                                if( !selfCopy3.exFlashing )
                                {
                                    // Hidden on flashing frames, so the final gauge value blinks
                                    // once both counts are done.
                                    drawNumber( Assets.mediumDigits, selfCopy3.exBarLength, 200, 146, 40, canvasCopy3 );
                                }
                                break;
                            case 7:
                                // A good week shows the happy face and weekReports[1]; otherwise
                                // the sad face and weekReports[2].
                                if( selfCopy3.allGoodHabits )
                                {
                                    canvasCopy3.drawImage( Assets.getImage( Assets.hostessBase + selfCopy3.exFrame ), 120, 160, 3 );
                                    canvasCopy3.drawImage( Assets.getImage( Assets.happyFaceBase + selfCopy3.exFrameB ), 150, 160, 3 );
                                    Assets.drawDialog( selfCopy3.weekReports[1], 180, 70, 120, 30, 0, 17, canvasCopy3 );
                                }
                                else
                                {
                                    canvasCopy3.drawImage( Assets.getImage( Assets.hostessBase + selfCopy3.exFrame ), 120, 160, 3 );
                                    canvasCopy3.drawImage( Assets.getImage( Assets.sadFaceBase + selfCopy3.exFrame ), 150, 160, 3 );
                                    Assets.drawDialog( selfCopy3.weekReports[2], 180, 70, 120, 30, 0, 17, canvasCopy3 );
                                }
                                break;
                        }
                        break;
                }
                break;
            }
            // Endings 0 and 2 draw over the room menu, and ending 4 uses its own picture. The skip
            // hint shows for every ending, matching the fast-forward key in onKey.
            case 11: // 结局画面
            {
                switch( this.endingIndex )
                {
                    case 0:
                        this.drawMenu( graphics );
                        graphics.drawImage( Assets.getImage( Assets.exGirlfriendImage ), 92, 293, 33 );
                        Assets.drawDialog( this.exLines, 180, 70, 120, 20, 0, 17, graphics );
                        break;
                    case 2:
                        this.drawMenu( graphics );
                        Assets.drawDialog( this.pillLines, 180, 70, 120, 20, 0, 17, graphics );
                        break;
                    case 4:
                        graphics.drawImage( Assets.getImage( Assets.endingImage ), 120, 100, 17 );
                        Assets.drawDialog( this.endingLines, 180, 70, 120, 20, 0, 17, graphics );
                        break;
                }
                graphics.drawImage( Assets.getImage( Assets.skipHint ), 5, 294, 0 );
                break;
            }
        }
        // The overlay is drawn last so it covers the HUD as well.
        if( this.transitionTimer > 0 )
        {
            graphics.drawImage( Assets.getImage( Assets.loadingImage ), 46, 144, 0 );
            return;
        }
    }

    /**
     * Draws the weight readout and health bar for every screen that calls it, then the
     * screen-specific part: clock and money on screens 0..2, and on 4 and 7 the stamina bar plus
     * that minigame's coins, second counter and best value. 5 and 6 get the stamina bar only.
     */
    private void drawHud( Graphics graphics )
    {
        graphics.drawImage( Assets.getImage( Assets.hudPanel ), 10, 0, 0 );
        graphics.drawImage( Assets.getImage( Assets.weightBarFrame ), 130, 10, 0 );
        // The trail is drawn first and scrollOffset px wider than the fill, so only its extra part
        // shows past the fill. With health 80 and scrollOffset 6, 6 px of trail show beyond x 210.
        graphics.drawRegion( Assets.getImage( Assets.weightBarTrail ), 0, 0, this.sprite.getHealth() + this.scrollOffset, 16, 0, 130, 10, 0 );
        graphics.drawRegion( Assets.getImage( Assets.weightBarFill ), 0, 0, this.sprite.getHealth(), 16, 0, 130, 10, 0 );
        // Marker centred on the fill's end, animated through animFrame.
        graphics.drawImage( Assets.getImage( Assets.barMarkerBase + this.animFrame ), 130 + this.sprite.getHealth(), 17, 3 );
        // energy is printed with one decimal place: 653 draws 65, a decimal point and 3. At
        // exactly 100 only "10" is drawn.
        int energy = this.sprite.getEnergy();
        drawNumber( Assets.largeDigits, energy / 10, 10, 10, 0, graphics );
        if( energy != 100 )
        {
            graphics.drawImage( Assets.getImage( Assets.decimalPoint ), 45, 23, 0 );
            drawNumber( Assets.largeDigits, energy % 10, 52, 10, 0, graphics );
        }
        switch( this.screenId )
        {
            case 0:
                drawClock( graphics );
                return;
            case 1:
                drawClock( graphics );
                return;
            case 2:
                drawClock( graphics );
                return;
            case 4:
                drawBottomBar( graphics );
                graphics.drawImage( Assets.getImage( Assets.coinIcon ), 10, 275, 0 );
                drawNumber( Assets.mediumDigits, this.scoreScreen.getCoins(), 30, 278, 0, graphics );
                graphics.drawImage( Assets.getImage( Assets.roundIcon ), 80, 277, 0 );
                drawNumber( Assets.mediumDigits, this.scoreScreen.getRounds(), 98, 278, 0, graphics );
                graphics.drawImage( Assets.getImage( Assets.bestScoreLabel ), 130, 30, 0 );
                drawNumber( Assets.hudDigits, this.scoreScreen.getBestScore(), 173, 30, 0, graphics );
                return;
            case 5:
                drawBottomBar( graphics );
                return;
            case 6:
                drawBottomBar( graphics );
                return;
            case 7:
                drawBottomBar( graphics );
                graphics.drawImage( Assets.getImage( Assets.coinIcon ), 10, 275, 0 );
                drawNumber( Assets.mediumDigits, this.swimScreen.getPoints(), 30, 278, 0, graphics );
                graphics.drawImage( Assets.getImage( Assets.rewardIcon ), 80, 270, 0 );
                drawNumber( Assets.mediumDigits, this.swimScreen.getRewardCount(), 98, 278, 0, graphics );
                graphics.drawImage( Assets.getImage( Assets.bestScoreLabel ), 130, 30, 0 );
                drawNumber( Assets.hudDigits, this.swimScreen.getBestDistance(), 173, 30, 0, graphics );
                return;
        }
    }

    /**
     * Stamina bar anchored bottom-left at the screen foot. The fill is sprite mood px wide from x
     * 37, and the end piece sits at x 137, 100 px after the start.
     */
    private void drawBottomBar( Graphics graphics )
    {
        graphics.drawImage( Assets.getImage( Assets.staminaLabel ), 5, 315, 36 );
        graphics.drawImage( Assets.getImage( Assets.staminaFrame ), 37, 315, 36 );
        graphics.drawImage( Assets.getImage( Assets.staminaEnd ), 137, 315, 36 );
        graphics.drawRegion( Assets.getImage( Assets.staminaFill ), 0, 0, this.sprite.getMood(), 11, 0, 37, 312, 36 );
        // At mood 20 or less, the warning image is stamped once per pixel of the bar on 3 of every
        // 7 calls, which makes it blink.
        if( this.sprite.getMood() <= 20 && this.tickCounter < 3 )
        {
            for( int i = 0; i < this.sprite.getMood(); i++ )
            {
                graphics.drawImage( Assets.getImage( Assets.staminaWarning ), 37 + i * 1, 312, 36 );
            }
        }
        graphics.drawImage( Assets.getImage( Assets.barMarkerBase + this.animFrame ), 37 + this.sprite.getMood(), 306, 3 );
        // tickCounter advances per paint call, not per update, so the blink follows the paint
        // rate.
        if( ++this.tickCounter > 6 )
        {
            this.tickCounter = 0;
        }
        return;
    }

    /**
     * Money panel with the sprite score, and the 12-hour clock read at the last screen change.
     */
    private void drawClock( Graphics graphics )
    {
        graphics.drawImage( Assets.getImage( Assets.moneyPanel ), 125, 318, 36 );
        graphics.drawImage( Assets.getImage( Assets.moneyIcon ), 150, 318, 36 );
        drawNumber( Assets.hudDigits, this.sprite.getScore(), 162, 318, 36, graphics );
        graphics.drawImage( Assets.getImage( Assets.clockPanel ), 120, 30, 0 );
        int offset = 0;
        // hour is Calendar.HOUR, 0..11, so noon shows 0 with the PM icon. A single-digit hour
        // shifts 5 px right toward the colon.
        if( this.hour < 10 )
        {
            offset = 5;
        }
        if( this.amPm == Calendar.PM )
        {
            graphics.drawImage( Assets.getImage( Assets.pmIcon ), 155, 40, 0 );
        }
        else
        {
            graphics.drawImage( Assets.getImage( Assets.amIcon ), 155, 40, 0 );
        }
        drawNumber( Assets.hudDigits, this.hour, offset + 180, 40, 0, graphics );
        graphics.drawImage( Assets.getImage( Assets.clockColon ), 200, 40, 0 );
        // Minutes are zero-padded by hand: 5 draws 0 at x 210 and 5 at x 225, while 42 draws both
        // digits from x 210.
        if( this.minuteOfHour < 10 )
        {
            drawNumber( Assets.hudDigits, 0, 210, 40, 0, graphics );
            drawNumber( Assets.hudDigits, this.minuteOfHour, 225, 40, 0, graphics );
        }
        else
        {
            drawNumber( Assets.hudDigits, this.minuteOfHour, 210, 40, 0, graphics );
        }
        return;
    }

    /**
     * Draws the room: walls, floor pieces, bottom item, four stations with lock or monitor icons,
     * exit signs, the tip for the zone the sprite stands in, gift and reward popup. The sprite is
     * drawn last so it is on top.
     */
    private void drawMenu( Graphics graphics )
    {
        graphics.drawImage( Assets.getImage( Assets.roomBackground ), 0, 0, 0 );
        graphics.drawImage( Assets.getImage( Assets.leftWall ), 0, 232, 0 );
        graphics.drawImage( Assets.getImage( Assets.rightWall ), 208, 232, 0 );
        for( int i = 0; i < 2; i++ )
        {
            // Both floor strips switch to the lit image once the sprite is below y 240.
            graphics.drawImage( Assets.getImageByPath( this.sprite.posY > 240 ? "image/gamemenu/downpd_1.png" : "image/gamemenu/downpd_0.png" ), 110, 260 + i * 15, 0 );
        }
        Image imageBottom = null;
        // accessoryId -1 shows the default item. Ids 0..4 each pick a plain or lit image by
        // bottomPressed.
        if( this.sprite.accessoryId != -1 )
        {
            switch( this.sprite.accessoryId )
            {
                case 0:
                    if( !this.bottomPressed )
                    {
                        imageBottom = Assets.getImage( Assets.bottomItem0 );
                        break;
                    }
                    imageBottom = Assets.getImage( Assets.bottomItem0Lit );
                    break;
                case 1:
                    if( !this.bottomPressed )
                    {
                        imageBottom = Assets.getImage( Assets.bottomItem1 );
                        break;
                    }
                    imageBottom = Assets.getImage( Assets.bottomItem1Lit );
                    break;
                case 2:
                    if( !this.bottomPressed )
                    {
                        imageBottom = Assets.getImage( Assets.bottomItem2 );
                        break;
                    }
                    imageBottom = Assets.getImage( Assets.bottomItem2Lit );
                    break;
                case 3:
                    if( !this.bottomPressed )
                    {
                        imageBottom = Assets.getImage( Assets.bottomItem3 );
                        break;
                    }
                    imageBottom = Assets.getImage( Assets.bottomItem3Lit );
                    break;
                case 4:
                    if( !this.bottomPressed )
                    {
                        imageBottom = Assets.getImage( Assets.bottomItem4 );
                        break;
                    }
                    imageBottom = Assets.getImage( Assets.bottomItem4Lit );
                    break;
            }
            graphics.drawImage( imageBottom, 63, 295, 33 );
        }
        else
        {
            graphics.drawImage( Assets.getImage( this.bottomPressed ? Assets.bottomItemDefaultLit : Assets.bottomItemDefault ), 63, 295, 33 );
        }
        // Stations sit 35 px apart from x 37. The first three step up 5 px each, and the fourth is
        // level with the second. bounceOffsets lifts the station body but not its shadow.
        for( int i = 0; i < 4; i++ )
        {
            graphics.drawImage( Assets.getImage( Assets.stationShadow ), 43 + i * 35, i < 3 ? 197 - i * 5 : 192, 0 );
            graphics.drawImage( Assets.getImage( Assets.stationBase ), 37 + i * 35, ( i < 3 ? 175 - i * 5 : 170 ) + this.bounceOffsets[i], 0 );
        }
        for( int i = 0; i < 4; i++ )
        {
            // Station i reads slotA, slotB, slotC and slotD for i = 0..3, and a station whose
            // index 0 is not set gets the lock icon.
            if( ( !this.slotA[0] && i == 0 ) || ( this.slotB[0] == 0 && i == 1 ) || ( this.slotC[0] == 0 && i == 2 ) || ( this.slotD[0] == 0 && i == 3 ) )
            {
                graphics.drawImage( Assets.getImage( Assets.lockedIcon ), 40 + i * 35, i < 3 ? 183 - i * 5 : 178, 0 );
            }
        }
        for( int i = 0; i < 4; i++ )
        {
            // Unlocked stations get their own icon, lifted with the station, plus the large
            // picture at (79, 105) while the sprite stands on them.
            if( ( this.slotA[0] && i == 0 ) || ( this.slotB[0] == 1 && i == 1 ) || ( this.slotC[0] == 1 && i == 2 ) || ( this.slotD[0] == 1 && i == 3 ) )
            {
                graphics.drawImage( Assets.getImageByPath( i == 0 ? "image/gamemenu/m_2.png" : i == 1 ? "image/gamemenu/m_1.png" : i == 2 ? "image/gamemenu/m_0.png" : "image/gamemenu/m_3.png" ), 40 + i * 35, ( i < 3 ? 183 - i * 5 : 178 ) + this.bounceOffsets[i], 0 );
                if( ( this.slotA[1] && i == 0 ) || ( this.slotB[1] == 1 && i == 1 ) || ( this.slotC[1] == 1 && i == 2 ) || ( this.slotD[1] == 1 && i == 3 ) )
                {
                    graphics.drawImage( Assets.getImageByPath( i == 0 ? "image/gamemenu/mon2.png" : i == 1 ? "image/gamemenu/mon1.png" : i == 2 ? "image/gamemenu/mon0.png" : "image/gamemenu/mon3.png" ), 79, 105, 0 );
                }
            }
        }
        if( !this.leftExit[1] )
        {
            graphics.drawImage( Assets.getImage( Assets.leftExitSign ), 10, 260, 0 );
        }
        if( !this.rightExit[1] )
        {
            graphics.drawImage( Assets.getImage( Assets.rightExitSign ), 210, 255, 0 );
        }
        graphics.drawImage( Assets.getImage( Assets.floorDecor ), 75, 160, 0 );
        graphics.drawImage( Assets.getImage( Assets.floorDecor ), 110, 155, 0 );
        graphics.drawImage( Assets.getImage( Assets.wallSign ), 53, 83, 0 );
        graphics.drawImage( Assets.getImage( Assets.tipBubble ), 120, 110, 33 );
        // All tips share one spot under the arrow. The zones that set these flags do not overlap,
        // so at most one tip shows per frame.
        if( this.slotA[0] && this.slotA[1] )
        {
            graphics.drawImage( Assets.getImage( Assets.tipSlot0 ), 120, 100, 33 );
            if( this.blinkPhase == 0 )
            {
                graphics.drawImage( Assets.getImage( Assets.tipArrow ), 80, 73, 0 );
            }
        }
        if( this.slotB[0] == 1 && this.slotB[1] == 1 )
        {
            graphics.drawImage( Assets.getImage( Assets.tipSlot1 ), 120, 100, 33 );
            if( this.blinkPhase == 0 )
            {
                graphics.drawImage( Assets.getImage( Assets.tipArrow ), 80, 73, 0 );
            }
        }
        if( this.slotC[0] == 1 && this.slotC[1] == 1 )
        {
            graphics.drawImage( Assets.getImage( Assets.tipSlot2 ), 120, 100, 33 );
            if( this.blinkPhase == 0 )
            {
                graphics.drawImage( Assets.getImage( Assets.tipArrow ), 80, 73, 0 );
            }
        }
        if( this.slotD[0] == 1 && this.slotD[1] == 1 )
        {
            graphics.drawImage( Assets.getImage( Assets.tipSlot3 ), 120, 100, 33 );
            if( this.blinkPhase == 0 )
            {
                graphics.drawImage( Assets.getImage( Assets.tipArrow ), 80, 73, 0 );
            }
        }
        if( this.bottomPressed )
        {
            graphics.drawImage( Assets.getImage( Assets.tipBottomItem ), 120, 100, 33 );
            if( this.blinkPhase == 0 )
            {
                graphics.drawImage( Assets.getImage( Assets.tipArrow ), 80, 73, 0 );
            }
        }
        if( this.leftExit[1] )
        {
            graphics.drawImage( Assets.getImage( Assets.tipLeftExit ), 120, 100, 33 );
            if( this.blinkPhase == 0 )
            {
                graphics.drawImage( Assets.getImage( Assets.tipArrow ), 80, 73, 0 );
            }
        }
        if( this.rightExit[1] )
        {
            graphics.drawImage( Assets.getImage( Assets.tipRightExit ), 120, 100, 33 );
            if( this.blinkPhase == 0 )
            {
                graphics.drawImage( Assets.getImage( Assets.tipArrow ), 80, 73, 0 );
            }
        }
        // The gift waits at the lower right until the sprite walks into x > 145, y > 230 in
        // update.
        if( this.rewardReady == 1 )
        {
            graphics.drawImage( Assets.getImage( Assets.giftBase + this.alternatePhase ), 168, 310, 33 );
            graphics.drawImage( Assets.getImage( Assets.giftBubble ), 188, 280, 33 );
            graphics.drawImage( Assets.getImage( Assets.giftTextBase + this.alternatePhase ), 190, 267, 33 );
        }
        if( this.flashTimer > 0 )
        {
            graphics.drawImage( Assets.getImage( Assets.giftOpened ), 168, 310, 33 );
        }
        if( this.popupCoins > 0 )
        {
            graphics.drawImage( Assets.getImage( Assets.popupTop ), 120, 100, 17 );
            // The popup body is stretched from 20 one-pixel rows between the top and bottom
            // pieces, and the reward amount is written into it.
            for( int row = 0; row < 20; row++ )
            {
                graphics.drawImage( Assets.getImage( Assets.popupMiddle ), 120, row + 151, 17 );
            }
            graphics.drawImage( Assets.getImage( Assets.popupBottom ), 120, 171, 17 );
            graphics.setColor( 16213825 );
            graphics.drawString( "得到" + this.rewardAmount + "减肥币", 120, 130, 17 );
        }
        this.sprite.draw( graphics );
    }
    
    /**
     * Passes each key to the sprite, then to the active screen. During a transition every key
     * arrives as a release, so no action starts mid-change.
     */
    public final void onKey( int key, boolean pressed )
    {
        if( this.transitionTimer != -1 )
        {
            pressed = false;
        }
        this.sprite.setKeyInput( key, pressed );
        switch( this.screenId )
        {
            case 0:
                this.sprite.handleFireKey( key, pressed );
                break;
            case 1:
                this.storyScreen.onKey( key, pressed );
                break;
            case 4:
                this.scoreScreen.onKey( key, pressed );
                break;
            case 6:
                break;
            case 7:
                this.sprite.handleMoveKey( key );
                this.swimScreen.onKey( key, pressed );
                break;
            case 8:
                this.sprite.handleMiniGameKey( key, pressed );
                break;
            case 9:
                this.sprite.handleSideKey( key, pressed );
                break;
            case 10:
            {
                // Only the week table reacts: key 53 (Canvas.KEY_NUM5) or -5 starts the rest
                // scene. The later steps run on timers and dialogs.
                if( pressed && this.subState == 0 )
                {
                    switch( key )
                    {
                        case -5:
                        case 53:
                            System.out.println( "???按5" );
                            this.subState = 1;
                        default:
                            break;
                    }
                }
                break;
            }
            case 11:
                // Holding * (key 42, Canvas.KEY_STAR) starts Assets' fast-forward, and any key
                // release stops it.
                if( pressed )
                {
                    if( key == 42 )
                    {
                        Assets.startFastForward();
                    }
                }
                else
                {
                    Assets.stopFastForward();
                }
                break;
        }
    }

    /**
     * Does not change the screen itself. update applies the change on its sixth call, after five
     * countdown calls that show the loading overlay. Calling it again before then restarts the
     * count and replaces the target.
     */
    public final void scheduleScreen( int screen )
    {
        this.nextScreen = screen;
        this.transitionTimer = 5;
    }

    /**
     * Starts at most one ending per call, testing the lowest threshold first. A drop from 720 to
     * 600 plays ending 2 now and ending 0 at the next check, which still finds 600 <= 700 with
     * milestones[0] clear.
     */
    private void checkWeight()
    {
        System.out.println( "检查体重:" + this.sprite.getEnergy() );
        if( this.sprite.getEnergy() <= 450 && this.milestones[4] == 0 )
        {
            System.out.println( "游戏结束..." );
            scheduleScreen( 11 );
            this.milestones[4] = 1;
            // Ending 4 leads back to the title screen once its dialog ends, rather than to the
            // menu.
            this.endingIndex = 4;
            Assets.dialogRestart = true;
            return;
        }
        if( this.sprite.getEnergy() <= 650 && this.milestones[2] == 0 )
        {
            scheduleScreen( 11 );
            this.milestones[2] = 1;
            this.endingIndex = 2;
            Assets.dialogRestart = true;
            Assets.stopFastForward();
            // Ending 2 also sets the stage manager's first unlock flag, saved at index 37.
            this.stageManager.unlockFlags[0] = 1;
            return;
        }
        if( this.sprite.getEnergy() <= 700 && this.milestones[0] == 0 )
        {
            scheduleScreen( 11 );
            this.milestones[0] = 1;
            this.endingIndex = 0;
            Assets.dialogRestart = true;
            Assets.stopFastForward();
            // Ending 0 unlocks the fourth station, which leads to screen 7.
            this.slotD[0] = 1;
        }
    }

    /**
     * Record layout, one int per index: 0 weeklyTarget, 2 wheel best score, 3 best distance, 4..7
     * energy, health, mood and score, 8 gameDay, 9 barMax, 10 totalCoins, 11..16 weeklyLoss,
     * 17..19 actionCounts, 20..24 equipment ids, 30..34 milestones, 35 endingIndex, 36 slotD[0],
     * 37 stage unlock flag, 38..39 reward, 40 weekNumber. Indices 1 and 25..29 are never written
     * and stay 0. loadGame reads the same indices and puts index 4 into sprite.fuel.
     */
    public final void saveGame()
    {
        System.out.println( "存档...." );
        // Best scores are refreshed only from screens that exist. Otherwise the values already in
        // saveData, loaded or zero, are written back.
        if( this.scoreScreen != null )
        {
            System.out.println( "存储最高分:" + this.scoreScreen.getBestScore() );
            this.saveData[2] = this.scoreScreen.getBestScore();
        }
        if( this.swimScreen != null )
        {
            this.saveData[3] = this.swimScreen.getBestDistance();
        }
        this.saveData[4] = this.sprite.getEnergy();
        this.saveData[5] = this.sprite.getHealth();
        this.saveData[6] = this.sprite.getMood();
        this.saveData[7] = this.sprite.getScore();
        this.saveData[8] = this.gameDay;
        this.saveData[9] = this.barMax;
        this.saveData[10] = this.totalCoins;
        this.saveData[11] = this.weeklyLoss[0];
        this.saveData[12] = this.weeklyLoss[1];
        this.saveData[13] = this.weeklyLoss[2];
        this.saveData[14] = this.weeklyLoss[3];
        this.saveData[15] = this.weeklyLoss[4];
        this.saveData[16] = this.weeklyLoss[5];
        this.saveData[17] = this.actionCounts[0];
        this.saveData[18] = this.actionCounts[1];
        this.saveData[19] = this.actionCounts[2];
        this.saveData[20] = this.sprite.weaponId;
        this.saveData[21] = this.sprite.helmetId;
        this.saveData[22] = this.sprite.bootsId;
        this.saveData[23] = this.sprite.accessoryId;
        this.saveData[24] = this.sprite.extraId;
        this.saveData[30] = this.milestones[0];
        this.saveData[31] = this.milestones[1];
        this.saveData[32] = this.milestones[2];
        this.saveData[33] = this.milestones[3];
        this.saveData[34] = this.milestones[4];
        this.saveData[35] = this.endingIndex;
        // Guards against a save before loadGame has allocated slotD, and before the stage manager
        // has its flags.
        if( this.slotD != null )
        {
            this.saveData[36] = this.slotD[0];
        }
        if( this.stageManager != null && this.stageManager.unlockFlags != null )
        {
            this.saveData[37] = this.stageManager.unlockFlags[0];
        }
        this.saveData[38] = this.rewardReady;
        this.saveData[39] = this.rewardAmount;
        this.saveData[40] = this.weekNumber;
        this.saveData[0] = this.weeklyTarget;
        saveRecord( this.saveData, "jianfei" + "2" );
    }

    /**
     * Counts at most one week per call, even if gameDay has passed several multiples of 60.
     * weeklyReview runs at once, so the review uses the state at the moment of return. Returns
     * true so callers skip checkWeight for that return.
     */
    private boolean checkWeekly()
    {
        System.out.println( "gameDay:" + this.gameDay );
        if( this.gameDay / 60 > this.weekNumber )
        {
            this.weekNumber++;
            System.out.println( "进入一周统计" );
            Assets.dialogRestart = true;
            scheduleScreen( 10 );
            weeklyReview();
            return true;
        }
        return false;
    }

    private void weeklyReview()
    {
        // Every review starts at the week table, with the rest scene and the show from the top.
        this.subState = this.bodyTimer = this.bodyStage = this.bodyImage = this.bodyFrame = this.walkOffset = 0;
        this.exFrame = this.exFrameB = this.exOffsetY = this.exCurtainX = this.exStep = this.exScaleFrame = 0;
        this.exFlyOffset = this.exPosB = this.exFlyFrame = this.exBodyFrame = this.exPhase = 0;
        this.exCounter = this.exCoinFrame = this.exCoinValue = this.exBarLength = 0;
        this.exShowArrow = this.exFlashing = false;
        // Coins and loss texts are fixed here, at the start of the review, and do not follow later
        // changes.
        this.coinsText = String.valueOf( this.totalCoins );
        int totalLoss = 0;
        for( int i = 0; i < this.weeklyLoss.length; i++ )
        {
            totalLoss += this.weeklyLoss[i];
        }
        // Buckets are summed and multiplied by 100: losses 2, 3, 0, 1, 0, 4 give 10 and the text
        // "1000g".
        this.weightText = totalLoss * 100 + "g";
        // The week is judged against the target set a week ago.
        if( this.sprite.getEnergy() < this.weeklyTarget )
        {
            // From barMax 50, a met target plus good habits gives 50 + 15 + 20 = 85, and missing
            // both gives 50 - 10 - 10 = 30.
            this.barMax += 15;
        }
        else
        {
            this.barMax -= 10;
        }
        // weekNumber has already been incremented at this point. With energy 700 in week 2 the
        // target for that week is 700 - (20 + 50) = 630.
        this.weeklyTarget = this.sprite.getEnergy() - ( 10 * this.weekNumber + 50 );
        System.out.println( "本周目标为:" + this.weeklyTarget );
        // Good habits need at least three entries of each kind this week: the wheel, swim and
        // stage screens.
        if( this.actionCounts[0] > 2 && this.actionCounts[1] > 2 && this.actionCounts[2] > 2 )
        {
            this.barMax += 20;
            this.allGoodHabits = true;
        }
        else
        {
            this.barMax -= 10;
            this.allGoodHabits = false;
        }
        // Capped at 100, the height of the review gauge's fill image.
        if( this.barMax > 100 )
        {
            this.barMax = 100;
        }
        // Counters restart so the next week is judged on its own entries.
        for( int i = 0; i < this.actionCounts.length; i++ )
        {
            this.actionCounts[i] = 0;
        }
    }

    /**
     * Adds to the bucket for gameDay % 6. Because gameDay steps by 5 or 2, losses on days 0, 5 and
     * 10 land in buckets 0, 5 and 4.
     */
    public final void recordWeightLoss( int amount )
    {
        this.weeklyLoss[this.gameDay % 6] += amount;
    }

    public final int getScreenId()
    {
        return this.screenId;
    }

    /**
     * Runs one frame. A pending transition comes first: it is applied at 0, or counted down with
     * an early return. Then come the active screen's logic, the sprite, the marker frame and the
     * weight-bar trail. During the countdown nothing else moves, not even the sprite.
     */
    public final void update()
    {
        if( this.transitionTimer == 0 )
        {
            this.transitionTimer = -1;
            DietGame self = this;
            // All cached images are dropped at every change and memory is collected before the
            // entry steps run.
            Assets.releaseImages();
            System.gc();
            self.clock = Calendar.getInstance( self.timeZone );
            self.hour = self.clock.get( Calendar.HOUR );
            self.minuteOfHour = self.clock.get( Calendar.MINUTE );
            self.amPm = self.clock.get( Calendar.AM_PM );
            // Saved before the entry steps, so the record holds the state on leaving the old
            // screen, before gameDay or actionCounts change for the new one.
            self.saveGame();
            switch( self.nextScreen )
            {
                case 0:
                    SoundPlayer.play( SoundPlayer.trackWin, -1 );
                    // A return to the menu places the sprite by where it came from: in front of
                    // the station for 4..7, at the left exit for 1, at the right exit for 2.
                    // Leaving the stage manager checks only the weight, and coming back from an
                    // ending checks nothing.
                    switch( self.screenId )
                    {
                        case 1:
                            self.sprite.setState( 0 );
                            self.sprite.setPosition( 20, 305 );
                            if( !self.checkWeekly() )
                            {
                                self.checkWeight();
                            }
                            break;
                        case 2:
                            self.sprite.setPosition( 209, 305 );
                            self.sprite.setState( 0 );
                            self.checkWeight();
                            break;
                        case 4:
                            self.sprite.setState( 0 );
                            self.sprite.setPosition( 60, 216 );
                            if( !self.checkWeekly() )
                            {
                                self.checkWeight();
                            }
                            break;
                        case 5:
                            self.sprite.setState( 0 );
                            self.sprite.setPosition( 94, 216 );
                            if( !self.checkWeekly() )
                            {
                                self.checkWeight();
                            }
                            break;
                        case 6:
                            self.sprite.setState( 0 );
                            self.sprite.setPosition( 126, 216 );
                            if( !self.checkWeekly() )
                            {
                                self.checkWeight();
                            }
                            break;
                        case 7:
                            self.sprite.setState( 0 );
                            self.sprite.setPosition( 146, 216 );
                            if( !self.checkWeekly() )
                            {
                                self.checkWeight();
                            }
                            break;
                        case 11:
                            break;
                        default:
                            self.checkWeight();
                            break;
                    }
                    break;
                case 1:
                    // Entering the story puts the sprite in state 5 near the right edge.
                    self.sprite.setState( 5 );
                    self.sprite.setPosition( 210, 260 );
                    break;
                // As on the menu return, a due weekly review comes first and the weight is
                // checked once it returns to the menu.
                case 2:
                    SoundPlayer.play( SoundPlayer.trackWin, -1 );
                    switch( self.screenId )
                    {
                        case 0:
                            // Entering the stage manager from the menu checks only the weight;
                            // coming back from a stage also allows a due weekly review.
                            self.sprite.setState( 6 );
                            self.sprite.setPosition( 18, 290 );
                            self.checkWeight();
                            break;
                        case 8:
                        case 9:
                            self.sprite.setState( 6 );
                            if( !self.checkWeekly() )
                            {
                                self.checkWeight();
                            }
                            break;
                    }
                    break;
                case 4:
                    SoundPlayer.play( SoundPlayer.trackLose, -1 );
                    // Each wheel entry counts one wheel session for the week and moves the
                    // calendar 5 days. Swim and the two stages do the same below, so 12 entries
                    // from day 0 reach day 60 and the next return to the menu starts a review.
                    self.sprite.setState( 3 );
                    if( self.scoreScreen == null )
                    {
                        self.scoreScreen = new WheelScreen( self );
                    }
                    else
                    {
                        self.scoreScreen.setState( (byte) 0 );
                    }
                    self.actionCounts[0]++;
                    self.gameDay += 5;
                    break;
                case 7:
                    SoundPlayer.play( SoundPlayer.trackLose, -1 );
                    self.sprite.setState( 4 );
                    // Same rule as scoreScreen: swimScreen must exist before screenId becomes
                    // 7.
                    if( self.swimScreen == null )
                    {
                        self.swimScreen = new GameScene( self );
                    }
                    else
                    {
                        self.swimScreen.setState( (byte) 0 );
                    }
                    self.actionCounts[1]++;
                    self.gameDay += 5;
                    break;
                case 8:
                    self.sprite.setState( 11 );
                    // Both stages count toward the same habit counter, actionCounts[2].
                    self.actionCounts[2]++;
                    self.gameDay += 5;
                    break;
                case 9:
                    self.actionCounts[2]++;
                    self.gameDay += 5;
                    self.sprite.setState( 12 );
                    break;
                case 11:
                    System.out.println( "进剧情.." );
                    self.sprite.setPosition( 120, 310 );
                    break;
            }
            // screenId takes nextScreen as it is now. If a check above scheduled screen 10 or 11,
            // that screen shows at once under a new countdown, and when the countdown ends this
            // block runs again for it.
            self.screenId = self.nextScreen;
        }
        // Countdown frames skip all screen logic and the sprite update below.
        if( this.transitionTimer > 0 )
        {
            this.transitionTimer--;
            return;
        }
        switch( this.screenId )
        {
            case 0:
            {
                DietGame self = this;
                // Zone flags are recomputed from the sprite position on every menu frame. Each
                // flag is set inside its zone and cleared outside it.
                if( this.sprite.posX < 45 && self.sprite.posY > 250 )
                {
                    self.leftExit[1] = true;
                }
                else
                {
                    self.leftExit[1] = false;
                }
                if( self.sprite.posX > 170 && self.sprite.posY > 250 )
                {
                    self.rightExit[1] = true;
                }
                else
                {
                    self.rightExit[1] = false;
                }
                if( self.sprite.posX > 60 && this.sprite.posX < 110 && self.sprite.posY > 250 && self.sprite.posY < 310 )
                {
                    self.bottomPressed = true;
                }
                else
                {
                    self.bottomPressed = false;
                }
                // slotA[1] follows the zone even when the station is locked. The other stations
                // set index 1 only when unlocked, and all of them clear it on leaving.
                if( self.sprite.posX > 35 && self.sprite.posY < 250 && this.sprite.posX < 55 )
                {
                    self.slotA[1] = true;
                    if( self.slotA[0] )
                    {
                        self.bounceOffsets[0] = -10;
                        self.slotA[1] = true;
                    }
                }
                else
                {
                    self.slotA[1] = false;
                }
                if( self.sprite.posX > 60 && self.sprite.posY < 250 && this.sprite.posX < 91 )
                {
                    if( self.slotB[0] == 1 )
                    {
                        self.bounceOffsets[1] = -10;
                        self.slotB[1] = 1;
                    }
                }
                else
                {
                    self.slotB[1] = 0;
                }
                if( self.sprite.posX > 110 && self.sprite.posY < 250 && this.sprite.posX < 135 )
                {
                    if( self.slotC[0] == 1 )
                    {
                        self.bounceOffsets[2] = -10;
                        self.slotC[1] = 1;
                    }
                }
                else
                {
                    self.slotC[1] = 0;
                }
                if( self.sprite.posX > 145 && self.sprite.posY < 250 && this.sprite.posX < 165 )
                {
                    if( self.slotD[0] == 1 )
                    {
                        self.bounceOffsets[3] = -10;
                        self.slotD[1] = 1;
                    }
                }
                else
                {
                    self.slotD[1] = 0;
                }
                // Entries 0..3 rise back toward 0 by one per frame, and entry 4 counts down toward
                // 0.
                for( int i = 0; i < this.bounceOffsets.length - 1; i++ )
                {
                    if( this.bounceOffsets[i] < 0 )
                    {
                        self.bounceOffsets[i]++;
                    }
                }
                if( self.bounceOffsets[4] > 0 )
                {
                    self.bounceOffsets[4]--;
                }
                // rightExit[2] latches the exit so scheduleScreen runs once per visit to the edge,
                // not on every frame. Leaving the zone clears the latch.
                if( self.sprite.posX > 210 && self.sprite.posY > 230 )
                {
                    if( !self.rightExit[2] )
                    {
                        self.scheduleScreen( 2 );
                        self.rightExit[2] = true;
                    }
                }
                else
                {
                    self.rightExit[2] = false;
                }
                // Same latch for the left exit, using leftExit[2].
                if( self.sprite.posX < 15 && self.sprite.posY > 230 )
                {
                    if( !self.leftExit[2] )
                    {
                        self.scheduleScreen( 1 );
                        self.leftExit[2] = true;
                    }
                }
                else
                {
                    self.leftExit[2] = false;
                }
                // Both phases step on every third frame; the modulo keeps them at 0 or 1.
                if( Clock.frameCount % 3L == 0L )
                {
                    self.blinkPhase++;
                    self.alternatePhase++;
                }
                self.blinkPhase %= 2;
                self.alternatePhase %= 2;
                // Claiming adds the amount to the sprite score, starts the opened-gift flash and
                // the popup, and saves at once, so the claim is kept even without a screen change.
                if( self.rewardReady == 1 && this.sprite.posX > 145 && self.sprite.posY > 230 )
                {
                    self.flashTimer = 25;
                    self.rewardReady = 0;
                    DietGame selfCopy = self;
                    self.sprite.addScore( selfCopy.rewardAmount );
                    selfCopy.popupCoins = 20;
                    selfCopy.saveGame();
                }
                if( self.flashTimer > 0 )
                {
                    self.flashTimer--;
                }
                if( self.popupCoins > 0 )
                {
                    self.popupCoins--;
                    break;
                }
                break;
            }
            case 1:
                if( this.storyScreen == null )
                {
                    this.storyScreen = new StoryScreen( this );
                }
                this.storyScreen.update();
                break;
            case 2:
                this.stageManager.update();
                break;
            case 4:
                this.scoreScreen.update();
                break;
            case 7:
                if( this.swimScreen == null )
                {
                    this.swimScreen = new GameScene( this );
                }
                this.swimScreen.update();
                break;
            case 8:
                this.stageManager.firstStage.update();
                break;
            case 9:
                this.stageManager.secondStage.update();
                break;
            case 10:
            {
                DietGame self = this;
                switch( self.subState )
                {
                    // Frames 1..25 show stage 0 with the icon toggling every third frame, frames
                    // 26..50 show stage 1, and from frame 51 the figure walks off. The show starts
                    // once walkOffset passes 2, after three steps taken one per third frame.
                    case 1:
                    {
                        DietGame selfCopy = self;
                        if( ++self.bodyTimer > 50 )
                        {
                            selfCopy.bodyImage = 1;
                            if( Clock.frameCount % 3L == 0L )
                            {
                                selfCopy.walkOffset++;
                            }
                            if( selfCopy.walkOffset > 2 )
                            {
                                selfCopy.walkOffset = 2;
                                selfCopy.subState = 2;
                                Assets.dialogRestart = true;
                            }
                        }
                        else
                        {
                            if( selfCopy.bodyTimer > 25 )
                            {
                                selfCopy.bodyStage = 1;
                            }
                            if( Clock.frameCount % 3L == 0L )
                            {
                                selfCopy.bodyFrame++;
                            }
                            selfCopy.bodyFrame %= 2;
                        }
                        break;
                    }
                    case 2:
                    {
                        DietGame selfCopy = self;
                        switch( self.exPhase )
                        {
                            // The audience rises 3 px every second frame, up to 30. The phase ends
                            // when the opening dialog is done, whether or not the rise has
                            // finished.
                            case 0:
                                if( Clock.frameCount % 2L == 0L )
                                {
                                    selfCopy.exFrame++;
                                    selfCopy.exOffsetY += 3;
                                }
                                selfCopy.exFrame %= 2;
                                if( Assets.dialogFinished() )
                                {
                                    selfCopy.exPhase++;
                                    selfCopy.exFrame = 0;
                                }
                                if( selfCopy.exOffsetY > 30 )
                                {
                                    selfCopy.exOffsetY = 30;
                                    break;
                                }
                                break;
                            // The curtain opens 10 px per frame to 80. Then exStep counts 26
                            // frames with the arrow blinking, and the scale frame changes as the
                            // phase ends.
                            case 1:
                                if( selfCopy.exCurtainX < 80 )
                                {
                                    selfCopy.exCurtainX += 10;
                                }
                                else if( ++selfCopy.exStep > 25 )
                                {
                                    selfCopy.exStep = 26;
                                    selfCopy.exScaleFrame = 1;
                                    selfCopy.exPhase++;
                                    selfCopy.exFrameB = 0;
                                }
                                else
                                {
                                    // exShowArrow stays true after this, so phase 2 also draws the
                                    // flying figure and the scale.
                                    selfCopy.exShowArrow = true;
                                    if( Clock.frameCount % 2L == 0L )
                                    {
                                        selfCopy.exFrameB++;
                                    }
                                    selfCopy.exFrameB %= 2;
                                }
                                break;
                            case 2:
                                if( Clock.frameCount % 2L == 0L )
                                {
                                    selfCopy.exFlyOffset += 15;
                                    selfCopy.exPosB += 15;
                                }
                                // exFlyOffset grows by 15 every other frame, so the phase ends on the
                                // step where exFlyOffset / 10 reaches 3.
                                switch( selfCopy.exFlyOffset / 10 )
                                {
                                    case 1:
                                        selfCopy.exFlyFrame = 1;
                                        break;
                                    case 2:
                                        selfCopy.exFlyFrame = 2;
                                        break;
                                    case 3:
                                        selfCopy.exPhase++;
                                        selfCopy.exStep = 0;
                                        break;
                                }
                                break;
                            // The splash holds for 16 frames with the hostess in body frame 2,
                            // then she returns to frame 0.
                            case 3:
                                if( ++selfCopy.exStep > 15 )
                                {
                                    selfCopy.exBodyFrame = 0;
                                    selfCopy.exPhase++;
                                    selfCopy.exCounter = 0;
                                }
                                else
                                {
                                    selfCopy.exBodyFrame = 2;
                                }
                                break;
                            // The hostess animates until the big-screen dialog is done.
                            case 4:
                                if( Clock.frameCount % 2L == 0L )
                                {
                                    selfCopy.exFrame++;
                                }
                                selfCopy.exFrame %= 2;
                                if( Assets.dialogFinished() )
                                {
                                    selfCopy.exPhase++;
                                    selfCopy.exFrame = 0;
                                    break;
                                }
                                break;
                            // exCounter steps through three flicker frames. Each wrap advances
                            // exStep, and once exStep passes 1 the phase moves on with exStep
                            // reset for phase 6.
                            case 5:
                                if( Clock.frameCount % 2L == 0L )
                                {
                                    selfCopy.exCounter++;
                                }
                                if( selfCopy.exCounter > 2 )
                                {
                                    selfCopy.exCounter = 0;
                                    selfCopy.exStep++;
                                    if( selfCopy.exStep > 1 )
                                    {
                                        selfCopy.exStep = 0;
                                        selfCopy.exPhase++;
                                    }
                                }
                                break;
                            case 6:
                                int doneA = 0;
                                int doneB = 0;
                                // The body count aims at 1000 - energy. At energy 700 it needs
                                // 300, reached in 20 steps of 15, which ends on frame 300 / 28 =
                                // 10. The gauge climbs one per frame to barMax at the same time.
                                if( selfCopy.exCoinValue < 1000 - selfCopy.sprite.getEnergy() )
                                {
                                    selfCopy.exCoinValue += 15;
                                    selfCopy.exCoinFrame = selfCopy.exCoinValue / 28;
                                    // Frame 19 is the last; it is reached once exCoinValue is 532
                                    // or more.
                                    if( selfCopy.exCoinFrame > 19 )
                                    {
                                        selfCopy.exCoinFrame = 19;
                                    }
                                }
                                else
                                {
                                    doneA = 1;
                                }
                                if( selfCopy.exBarLength < selfCopy.barMax )
                                {
                                    selfCopy.exBarLength++;
                                }
                                else
                                {
                                    doneB = 1;
                                }
                                // When both counts are done, the number flashes for 17 frames
                                // before the verdict.
                                if( doneA != 0 && doneB != 0 )
                                {
                                    if( Clock.frameCount % 2L == 0L )
                                    {
                                        selfCopy.exFlashing = true;
                                    }
                                    else
                                    {
                                        selfCopy.exFlashing = false;
                                    }
                                    if( ++selfCopy.exStep > 16 )
                                    {
                                        selfCopy.exPhase++;
                                        selfCopy.exStep = 0;
                                        selfCopy.exFrame = 0;
                                    }
                                }
                                if( Clock.frameCount % 3L == 0L )
                                {
                                    selfCopy.exFrame++;
                                }
                                selfCopy.exFrame %= 2;
                                break;
                            // Verdict: the hostess animates every third frame, and on a good week
                            // the happy face cycles through three frames.
                            case 7:
                                if( Clock.frameCount % 3L == 0L )
                                {
                                    selfCopy.exFrame++;
                                }
                                selfCopy.exFrame %= 2;
                                if( selfCopy.allGoodHabits )
                                {
                                    if( Clock.frameCount % 3L == 0L )
                                    {
                                        selfCopy.exFrameB++;
                                    }
                                    selfCopy.exFrameB %= 3;
                                }
                                // After scheduling the menu, the countdown keeps this block from
                                // running again until the return to the menu.
                                if( Assets.dialogFinished() )
                                {
                                    selfCopy.scheduleScreen( 0 );
                                    selfCopy.exFrameB = selfCopy.exFrame = 0;
                                    break;
                                }
                                break;
                        }
                        break;
                    }
                }
                break;
            }
            case 11:
            {
                // Endings 0 and 2 return to the menu when their dialog finishes. Ending 4 hands
                // over to the engine's title state instead.
                switch( this.endingIndex )
                {
                    case 0:
                    {
                        if( Assets.dialogFinished() )
                        {
                            this.scheduleScreen( 0 );
                            break;
                        }
                        if( Clock.frameCount % 2L == 0L )
                        {
                            this.ending0Frame++;
                        }
                        this.ending0Frame %= 2;
                        break;
                    }
                    case 2:
                    {
                        if( Assets.dialogFinished() )
                        {
                            this.scheduleScreen( 0 );
                            break;
                        }
                        if( Clock.frameCount % 2L == 0L )
                        {
                            this.ending2Frame++;
                        }
                        this.ending2Frame %= 2;
                        break;
                    }
                    case 4:
                    {
                        if( Assets.dialogFinished() )
                        {
                            this.engine.changeState( Clock.TITLE );
                        }
                        break;
                    }
                }
                break;
            }
        }
        // The sprite updates on every non-countdown frame, whatever the screen.
        this.sprite.update();
        // animFrame steps every second frame and wraps after 2.
        if( Clock.frameCount % 2L == 0L )
        {
            this.animFrame++;
        }
        if( this.animFrame > 2 )
        {
            this.animFrame = 0;
        }
        // The trail grows 2 px per frame and resets after passing 15 or when it would reach 102
        // px. At health 95 it goes 0, 2, 4, 6, 8, then 103 is not below 102 and it resets to 0.
        if( this.sprite.getHealth() + this.scrollOffset < 102 )
        {
            this.scrollOffset += 2;
            if( this.scrollOffset <= 15 )
            {
                return;
            }
        }
        this.scrollOffset = 0;
    }

    /**
     * Draws a non-negative int left to right from digit images numbered base + 0 to base + 9, each
     * placed with the given anchor and advanced by that digit's image width. 305 draws 3, 0, 5
     * using powers 100, 10, 1. 0 or a negative value draws a single 0.
     */
    public static void drawNumber( int base, int value, int x, int y, int anchor, Graphics graphics )
    {
        int digitCount = 1;
        int power_of_10 = 1;
        int offsetX = 0;
        // Counts the digits by repeated division: 305 needs two divisions, giving 3 digits.
        for( int remaining = value; remaining / 10 > 0; remaining /= 10 )
        {
            digitCount++;
        }
        for( int digit = digitCount; digit > 0; digit-- )
        {
            // Rebuilds 10^(digit - 1) for each position and resets it to 1 afterwards.
            for( int power = 0; power < digit - 1; power++ )
            {
                power_of_10 *= 10;
            }
            graphics.drawImage( Assets.getImage( base + ( value > 0 ? value / power_of_10 : 0 ) ), x + offsetX, y, anchor );
            offsetX += Assets.getImage( base + ( value > 0 ? value / power_of_10 : 0 ) ).getWidth();
            value %= power_of_10;
            power_of_10 = 1;
        }
    }

    public final void setExtraFlag( int index, boolean value )
    {
        this.extraFlags[2] = value;
    }

    public final boolean getExtraFlag( int index )
    {
        return this.extraFlags[2];
    }

    /**
     * Packs each int into 4 bytes, lowest byte first, and writes them as record 1 of the named
     * store, creating the store when it is missing. 300 becomes 44, 1, 0, 0. Returns true only
     * when a write and close succeed.
     */
    private static boolean saveRecord( int[] data, String recordName )
    {
        if( data == null || recordName == null )
        {
            return false;
        }
        RecordStore rs = null;
        boolean success = false;
        try
        {
            byte[] recordData = new byte[4 * data.length];
            for( int i = 0; i < data.length; i++ )
            {
                for( int j = 0; j < 4; j++ )
                {
                    recordData[( i << 2 ) + j] = (byte)( data[i] >>> j * 8 );
                }
            }
            try
            {
                try
                {
                    // Opened without creating first, so an existing store keeps its record id and
                    // record 1 is overwritten in place.
                    rs = RecordStore.openRecordStore( recordName, false );
                    if( rs.getNumRecords() > 0 )
                    {
                        rs.setRecord( 1, recordData, 0, recordData.length );
                    }
                    else
                    {
                        rs.addRecord( recordData, 0, recordData.length );
                    }
                    rs.closeRecordStore();
                    rs = null;
                    return true;
                }
                catch( RecordStoreNotFoundException e1 )
                {
                    try
                    {
                        rs = RecordStore.openRecordStore( recordName, true );
                        rs.addRecord( recordData, 0, recordData.length );
                        rs.closeRecordStore();
                        rs = null;
                        return true;
                    }
                    catch( Exception e3 )
                    {
                        return success;
                    }
                }
                catch( Exception e2 )
                {
                }
            }
            finally
            {
                // Closes the store if an exception left it open.
                try
                {
                    if( rs != null )
                    {
                        rs.closeRecordStore();
                    }
                }
                catch( Exception e )
                {
                }
            }
        }
        catch( Exception e4 )
        {
        }
        return success;
    }

    /**
     * Reads record 1 of the named store and unpacks it 4 bytes per int, lowest byte first. Returns
     * null when the name is null, the store is missing, the record has fewer than 4 bytes, or any
     * step fails. Bytes past the last full group of 4 are dropped.
     */
    private static int[] loadRecord( String recordName )
    {
        RecordStore rs = null;
        int[] values = null;
        if( recordName != null )
        {
            try
            {
                rs = RecordStore.openRecordStore( recordName, false );
                byte[] bytes = rs.getRecord( 1 );
                rs.closeRecordStore();
                rs = null;
                if( bytes.length >= 4 )
                {
                    values = new int[bytes.length / 4];
                    for( int i = 0; i < values.length; i++ )
                    {
                        values[i] = 0;
                        for( int j = 0; j < 4; j++ )
                        {
                            // Each byte is shifted into place and masked, so a negative byte adds
                            // only its own 8 bits: -1 at position 0 contributes 255.
                            values[i] |= ( bytes[( i << 2 ) + j] << j * 8 & 255 << j * 8 );
                        }
                    }
                    return values;
                }
            }
            catch( RecordStoreNotFoundException e )
            {
                // no saved game yet
            }
            catch( Exception e )
            {
            }
            finally
            {
                try
                {
                    if( rs != null )
                    {
                        rs.closeRecordStore();
                    }
                }
                catch( Exception e )
                {
                }
            }
        }
        return values;
    }

    /**
     * Sets up a gift on the menu. A second offer before the claim replaces the amount. The offer
     * is written to the record at the next saveGame.
     */
    public final void offerReward( int amount )
    {
        this.rewardReady = 1;
        this.rewardAmount = amount;
    }
}
