/*
 * Runs the fishing mini-game as a small state machine held in action. INIT shows the hint panel.
 * FISH_DOWN animates the rod, line and net sinking. FISH_AROUND is the timed net round, where fish
 * spawn and the selected one can be caught. FISH_OUT hauls the full net up, and FISH_RESULT shows
 * the weight lost and the reward. The host calls update() each frame to advance the current state
 * and paint() to draw it, while setAction() switches state and resets the fields that state uses;
 * the public catch and leave methods change game.sprite's health, score and state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 类功能: 完成捕鱼部分的游戏
// 
public final class FishingGame
{

    // 作用: 游戏的状态.
    // 取值: 
    // 备注: 0-钓鱼准备;  1-往下钓鱼;  2-进入渔网界面;  3-时间到,收网;  4-显示结果用户交互
    private byte action;
    /**
     * These are the values stored in action; setAction() resets fields for INIT and FISH_AROUND
     * and builds the result texts for FISH_RESULT.
     */
    final static byte INIT = 0;
    final static byte FISH_DOWN = 1;
    final static byte FISH_AROUND = 2;
    final static byte FISH_OUT = 3;
    final static byte FISH_RESULT = 4;


    /**
     *  本游戏的主游戏
     */
    private DietGame game;
    
    // 使用: 渔网游戏里使用的文字提示显示
    private TextBox textPanel;
    private String hintText = "5键捕捞鱼\n但别捉到救生员。\n8键放掉救生员。\n";
    
    // 作用: 如果抓了一个鱼,后面显示的分数的闪烁
    // 取值: 
    // 备注: flashTimer>0表明显示
    //       flashPoints显示的分数
    //       flashOffset显示的位置偏移量
    private int flashTimer;
    /**
     * scoreFish() sets the timer to 10 and the offset to 0, and each FISH_AROUND update lowers the
     * timer and raises the offset by one, so the plus-points text climbs 10 pixels before it
     * disappears.
     */
    private int flashPoints;
    private int flashOffset;
    
    // 作用: 渔网画面中选中鱼的动画帧
    // 取值: 0,1,2
    private int frame;
    
    // 作用: 渔网游戏界面的海水区域的Y坐标位置
    // 备注: 从320开始减小,最小为170
    private int panelTop = 320;

    // 作用: 在钓鱼区域里钓鱼界面操作的偏移量
    // 使用: lowerOffset初始为50不断减到0,为0表示钓上来了.
    private int lowerOffset = 50;
    /**
     * Rope offset, lowered by 20 per FISH_DOWN update from 150 and clamped at 0; paint() subtracts
     * it from the rope's bottom y, so the rope slides down as it shrinks.
     */
    private int upperOffset = 150;
    private int shakeOffset;   // 使用: 渔网界面上画面的晃动偏移量
    
    // 使用: 钓鱼的动画属性
    private boolean rodRaised;
    /**
     * While rodRaised is true, only the rod is shown, moving right 30 per update; once rodX passes
     * 250, the line and player frame at bobY take over, with bobFrame picking the player frame.
     */
    private int rodX;
    private int bobY;
    private int bobFrame;
    private int tickCounter;
    /**
     * caught turns true once lowerOffset reaches 0; from then on, bounceCount (0 to 2) picks the
     * catch frame drawn at bottomY.
     */
    private boolean caught;
    private int bounceCount;
    
    /**
     * resultIndex picks the player frame drawn above the rising net and switches from 0 to 1 once
     * the haul settles; dropCount counts the net's bounces at the top.
     */
    private int resultIndex;
    private int dropCount;

    // 使用: 渔网游戏的属性
    private boolean netReady;
    /**
     * penaltyTimer is -1 when no penalty runs; catching a type 3 fish with catchFish() sets it to
     * 10, and while it is 0 or more, no catch is accepted.
     */
    private int penaltyTimer;
    private int cursorIndex;         // 当前选择鱼的index
    /**
     * Fish slots: fishType -1 marks an empty slot, otherwise the type 0 to 3 that selects image
     * and points; fishCount has to match the number of non-empty slots, because pickFish() loops
     * until it finds one.
     */
    private int[] fishX = new int[50];
    private int[] fishY = new int[50];
    private int[] fishType = new int[50];
    private int fishCount;   // 当前鱼的数量
    
    // 出鱼间隔的初始值,之后每100帧减1,最小为2.
    private static int baseSpawnInterval = 10;
    /**
     * Updates since the last spawn; a fish is added once this exceeds spawnInterval, e.g. with
     * interval 10, on every 11th update.
     */
    private int spawnCounter;
    private int spawnInterval;
    
    // 作用: 在钓鱼界面,制造晃绳子的动画
    // 取值: 
    // 备注:   为false表示没到达最低处
    //         为true表示已经到达最低处,可以开始抖动动画了
    private boolean bottomReached;
    /**
     * swingCount counts the bob jiggles after the bottom is reached, swingRounds counts the
     * updates after those, and clearing swinging ends the FISH_DOWN animation.
     */
    private int swingCount;
    private int swingRounds;
    private boolean swinging;
    /**
     * Y of the catch image, 150 until bounceCount reaches 2 and then 232.
     */
    private int bottomY = 150;

    // 使用: 渔网游戏中的属性
    private int reward;    // 奖励,初始为0
    /**
     * The result values and texts are only filled in by setAction(FISH_RESULT).
     */
    private int weightLoss;
    private int startWeight; // 渔网游戏开始时的体重
    private String weightLossText;
    private String rewardText;
    private int timeLeft;  // 渔网游戏时间剩余量(初始900)

    // 使用: 收网后的计数,超过5后显示结果
    private int finishCount;
    // 作用: 收网时网的Y坐标位置
    private int ropeY;


    /**
     * @param game
     */
    public FishingGame(DietGame game)
    {
        // setAction(INIT) prepares the rod and haul fields; the fish slots are only cleared when
        // FISH_AROUND is entered.
        this.game = game;
        textPanel = new TextBox(hintText, 160, 100);
        setAction(INIT);
    }

    // ===============================================================================
    // 		画
    // ===============================================================================
    
    
    public final void paint(Graphics g)
    {
        // 背景放在这里,每次都要画
        g.drawImage(Assets.getImage(Assets.IMG_FISHING_BACKGROUND), 0, 0, 0);

        // 画海面
        for (int i = 0; i < 9; i++)
        {
            // Nine tiles spaced 28 pixels apart; the row rises with panelTop and bobs with
            // shakeOffset.
            g.drawImage(Assets.getImage(Assets.IMG_WATER_TILE), 28 * i, panelTop + shakeOffset, 0);
        }

        // 作用: 画渔网区域的海
        g.setColor(0x004498);
        // Solid band 124 pixels below the water top, so it follows panelTop as it rises.
        g.fillRect(0, panelTop + 124, 240, 30);
        
        // 画绳子和网
        g.drawImage(Assets.getImage(Assets.IMG_ROPE), 120, 128 - this.upperOffset + this.shakeOffset, Graphics.HCENTER | Graphics.BOTTOM);
        // Rope and net add shakeOffset with opposite signs, so during FISH_AROUND they move 2
        // pixels in opposite directions and back.
        g.drawImage(Assets.getImage(Assets.IMG_NET), 120, 170 - this.lowerOffset - this.shakeOffset, Graphics.HCENTER | Graphics.BOTTOM);
        

        if (caught)
        {
            // The catch frame shifts left by the shake while the rope shifts down.
            g.drawImage(Assets.getImage(Assets.IMG_CATCH_FRAMES + bounceCount), 120 - shakeOffset, bottomY, Graphics.HCENTER | Graphics.VCENTER);
        }

        // 画不同情况
        switch (action)
        {
        case INIT:
            this.drawWaterBand(10, 200, g);
            g.setColor(0x00f76741);
            // The hint box is laid out fresh on every INIT frame, centred at x 120 with its top at
            // y 60.
            textPanel.setLayout(120, 60, 0, true, 0);
            textPanel.draw(Graphics.HCENTER | Graphics.TOP, g);
            break;

        case FISH_DOWN:
            // Before the rod leaves, only the rod at rodX is drawn; afterwards, the line and the
            // player frame follow bobY, with the player 20 pixels higher.
            if (this.swinging == true)
            {

                if (this.rodRaised == true)
                {
                    g.drawImage(Assets.getImage(Assets.IMG_ROD), rodX, 210 - 50, 0);
                }
                else
                {
                    g.drawImage(Assets.getImage(Assets.IMG_LINE), 61, bobY, 0);
                    g.drawImage(Assets.getImage(Assets.IMG_PLAYER_FRAMES + bobFrame), 120, bobY-20, 0);
                }
            }
            break;

        case FISH_AROUND:
            drawFishing(g);
            break;

        case FISH_RESULT:
            drawFishing(g);
            drawWaterBand(10, 200, g);
            // Both texts are set by setAction(FISH_RESULT) before this state is ever painted.
            g.drawString(weightLossText, 120, 150, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString(rewardText, 120, 170, Graphics.HCENTER | Graphics.TOP);
            break;

        case FISH_OUT:
            drawFishing(g);
            // Net and player frame follow ropeY, with the player's bottom 56 pixels above the
            // net's.
            g.drawImage(Assets.getImage(Assets.IMG_FULL_NET), 120, ropeY, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawImage(Assets.getImage(Assets.IMG_PLAYER_FRAMES + resultIndex), 120, ropeY - 56, Graphics.BOTTOM | Graphics.HCENTER);
            break;
        }// end switch
    }

    
    /**
     * Draws a panel at x 120: a top piece at y 10, 200 one-pixel-stepped middle pieces from y 61
     * to 260, and a bottom piece at y 261.
     */
    private static void drawWaterBand(int topY, int bandH, Graphics g)
    {
        g.drawImage(Assets.getImage(Assets.IMG_PANEL_TOP), 120, 10, Graphics.HCENTER | Graphics.TOP);
        for (int i = 0; i < 200; i++) {
            g.drawImage(Assets.getImage(Assets.IMG_PANEL_MIDDLE), 120, 61 + i, Graphics.HCENTER | Graphics.TOP);
        }
        g.drawImage(Assets.getImage(Assets.IMG_PANEL_BOTTOM), 120, 261, Graphics.HCENTER | Graphics.TOP);
    }



    /**
     * 绘制渔网界面: 鱼, 网, 时间和分数
     * @param g
     */
    private void drawFishing(Graphics g)
    {
        // 没有鱼时网在默认位置
        if (this.fishCount == 0)
        {
            // With no fish, the hook is shown at its default spot, since no selected fish exists
            // to place it on.
            this.drawHook(120, 250, g);
        }

        // 画除了当前选中的鱼群;(为了实现选中鱼会出现在其它鱼上)
        for (int i = 0; i < this.fishType.length; i++)
        {
            // Two passes: the first draws every other fish and the second draws the selected one
            // last, so it appears on top.
            if ((this.fishType[i] != -1) && (i != this.cursorIndex))
            {
                this.drawFish(i, false, g);
            }
        }

        for (int i = 0; i < this.fishType.length; i++)
        {
            if ((this.fishType[i] != -1) && (i == this.cursorIndex))
            {
                // The hook is drawn centred on the selected fish, just under it.
                this.drawHook(this.fishX[this.cursorIndex], this.fishY[this.cursorIndex], g);
                this.drawFish(i, true, g);
                break;
            }
        }

        // 画禁止标志
        if (this.penaltyTimer > 0)
        {
            // The penalty sign is shown while penaltyTimer is above 0; at 0 or -1 the ready sign
            // is shown.
            g.drawImage(Assets.getImage(Assets.IMG_PENALTY_SIGN), 125, 115 - this.shakeOffset, Graphics.HCENTER | Graphics.BOTTOM);
        }
        else
        {
            g.drawImage(Assets.getImage(Assets.IMG_READY_SIGN), 120, 115 - this.shakeOffset, Graphics.HCENTER | Graphics.BOTTOM);
        }

        // 画时间
        DietGame.drawNumber(Assets.IMG_DIGITS, this.timeLeft, 160, 30, 0, g);
        
        // 画奖励的分数
        DietGame.drawNumber(Assets.IMG_DIGITS, this.reward, 120, 50, Graphics.HCENTER | Graphics.TOP, g);

        // 画闪烁的分数
        if (flashTimer > 0)
        {
            g.drawImage(Assets.getImage(Assets.IMG_SCORE_PLUS), 100, 80 - flashOffset, 0);
            DietGame.drawNumber(Assets.IMG_SCORE_DIGITS, flashPoints, 120, 80 - flashOffset, 0, g);
        }
    }

    // 捕捞当前选中的鱼
    public final void catchFish()
    {
        // Only accepted when a fish exists and no penalty runs; a type 3 fish is not removed here,
        // because the 10-update penalty removes it without points when the timer reaches 0.
        if ((fishCount > 0) && (penaltyTimer < 0))
        {
            System.out.println("想抓鱼..");
            if (this.fishType[cursorIndex] == 3)
            {
                System.out.println("抓了海妖,惩罚");
                penaltyTimer = 10;
            }
            else
            {
                System.out.println("抓到鱼...");
                // Scoring must read the type before the slot is cleared.
                this.scoreFish(this.fishType[this.cursorIndex]);

                // 删除掉该鱼,鱼数减1
                fishType[cursorIndex] = -1;
                // The slot is cleared before pickFish() so the same fish cannot be chosen again.
                fishCount--;

                // 重新选择一条鱼
                if ((fishCount > 0))
                {
                    // pickFish() only ends when an occupied slot exists, so it is called only
                    // while fishCount is above 0.
                    pickFish();
                }
                // A normal catch counts as takeDamage(5). Type 3 taken through catchSpecialFish
                // counts as takeDamage(10).
                game.sprite.takeDamage(5);
            }
        }
    }


    private void scoreFish(int type)
    {
        // The flash lasts 10 updates, rising one pixel per update from offset 0.
        flashTimer = 10;
        this.flashOffset = 0;
        // Types 0 and 1 give 2 points, type 2 gives 5 and type 3 gives 10, and flashPoints shows
        // the same amount.
        switch (type)
        {
        case 0:
        case 1:
            flashPoints = 2;
            reward = reward + 2;
            break;

        case 2:
            flashPoints = 5;
            reward = reward + 5;
            break;

        // 海妖
        case 3:
            flashPoints = 10;
            reward  = reward + 10;
            break;
        }
    }

    // ===============================================================================
    // 		钓鱼的对象画
    // ===============================================================================
    private void drawHook(int x, int y, Graphics g)
    {
        // Anchor 3 is HCENTER | VCENTER, so the image is centred on x and y.
        g.drawImage(Assets.getImage(Assets.IMG_HOOK), x, y, 3);
    }

    private void drawFish(int i, boolean flag, Graphics g)
    {
        Image image = null;
        switch (this.fishType[i])
        {
        case 0:
            // Only the selected fish animates, using frame 0 or 1 while swimming or 2 during a
            // penalty; the others always use their first image.
            image = Assets.getImage(Assets.IMG_FISH_COMMON + (flag ? frame : 0));            
            break;

        case 1:
            image = Assets.getImage(Assets.IMG_FISH_COMMON_ALT + (flag ? frame : 0));
            break;

        case 2:
            image = Assets.getImage(Assets.IMG_FISH_RARE + (flag ? frame : 0));            
            break;

        case 3:
            image = Assets.getImage(Assets.IMG_SEA_MONSTER + (flag ? frame : 0));
            break;
        }

        // Fish images are centred on their slot coordinates, like the hook.
        g.drawImage(image, fishX[i], this.fishY[i], 3);
    }

    // ===============================================================================
    // 		更新
    // ===============================================================================
    
    // 作用: 游戏的更新
    public final void update()
    {
        // 不同动画进行不同角色移动
        switch (this.action)
        {
        case INIT:
            break;
            
        // 使用: 往下钓鱼的动画,结束后进入渔网界面.
        case FISH_DOWN:
            // Trace: panelTop goes 320, 270, 220, 170 and stays; lowerOffset goes 50, 30, 10, -10,
            // is clamped to 0 and sets caught on the third update; upperOffset needs eight updates
            // to reach 0.
            this.panelTop -= 50;
            if (this.panelTop < 170)
            {
                this.panelTop = 170;
            }
            this.lowerOffset -= 20;
            this.upperOffset -= 20;
            if (this.lowerOffset < 0)
            {
                this.lowerOffset = 0;
                this.caught = true;
            }
            if (this.upperOffset < 0)
            {
                this.upperOffset = 0;
            }
            if (this.caught)
            {
                // bounceCount advances only on frames divisible by 3; once it reaches 2, the catch
                // image drops to y 232 and both offsets stay pinned at 0.
                if (Clock.frameCount % 3L == 0L)
                {
                    this.bounceCount++;
                }
                if (this.bounceCount >= 2)
                {
                    this.bounceCount = 2;
                    this.bottomY = 232;
                    this.lowerOffset = 0;
                    this.upperOffset = 0;
                }

            }

            
            if (swinging) {
                if (rodRaised)
                {
                    // rodX goes 0, 30, … 270, passing 250 on the ninth update.
                    rodX += 30;
                    if (rodX > 250)
                    {
                        rodRaised = false;
                    }
                }
                else if (!bottomReached)
                {
                    // bobY goes 0, 30, … 150, passing 140 on the fifth update.
                    bobY += 30;
                    if (bobY > 140)
                    {
                        bottomReached = true;
                    }
                }
                else
                {
                    swingCount++;
                    // For swingCount 1 to 5, odd values set 140 and even values set 130, making
                    // the bob jiggle.
                    if (swingCount < 6)
                    {
                        if (swingCount % 2 == 0)
                        {
                            bobY = 130;
                        }
                        else
                        {
                            bobY = 140;
                        }
                    }
                    else
                    {
                        // From the sixth swing on, each update raises swingRounds, and the 11th
                        // enters FISH_AROUND, whose setAction() clears all fish slots.
                        bobFrame = 1;
                        swingRounds = swingRounds + 1;
                        if (swingRounds > 10)
                        {
                            swinging = false;
                            this.setAction(FISH_AROUND);
                        }
                    }
                }
            }// 钓鱼动画

            break;//FISH_DOWN

        case FISH_AROUND:
            
            // 作用: 晃动动画, 偏移量在0和2之间切换
            tickCounter++;
            // shakeOffset toggles between 0 and 2 on every third update.
            if (tickCounter > 2)
            {
                switch (shakeOffset)
                {
                case 0:
                    shakeOffset = 2;
                    break;

                case 2:
                    shakeOffset = 0;
                    break;
                }
                tickCounter = 0;
            }


            // 把新的鱼加进去
            spawnCounter++;
            if (spawnCounter > spawnInterval)
            {
                spawnCounter = 0;
                // Fills only the first empty slot, so each spawn adds at most one fish.
                for (int j = 0; j < fishType.length; j++)
                {
                    // More than 49 fish means all 50 slots are taken.
                    if (fishCount > 49)
                    {
                        System.out.println("鱼满了");
                        break;
                    }
                    if (fishType[j] == -1)
                    {
                        fishX[j] = 50 + Assets.random(160);
                        fishY[j] = 210 + Assets.random(90);
                        fishType[j] = Assets.random(4);
                        fishCount++;
                        // The first fish after an empty sea moves the cursor onto itself, since
                        // pickFish() leaves the cursor where it is only if that slot is occupied.
                        if (this.fishCount == 1)
                        {
                            System.out.println("特殊:添鱼时重置小网");
                            pickFish();
                        }
                        
                        System.out.println(j + "号为空,加进鱼");
                        break;
                    }
                }
            }
            // The interval drops by one on every 100th frame of Clock.frameCount, stopping at 2.
            if ((Clock.frameCount % 100) == 0)
            {
                System.out.println("鱼多的快...");
                if (spawnInterval > 2)
                {
                    spawnInterval--;
                }
            }
            // 倒计时
            timeLeft--;
            // Starting from 900, the count drops below 0 on the 901st update and the haul begins.
            if (timeLeft < 0)
            {
                timeLeft = 0;
                this.setAction(FISH_OUT);
            }

            // 选中鱼的动画和惩罚计时
            if (this.fishCount > 0)
            {
                // netReady makes sure the cursor is placed on an occupied slot once per round.
                if (this.netReady == false)
                {
                    this.pickFish();
                    this.netReady = true;
                }
                
                // With no penalty, the selected fish alternates frames 0 and 1 by frame parity;
                // during a penalty it shows frame 2, and at 0 it keeps its last frame.
                if (penaltyTimer < 0)
                {
                    if ((Clock.frameCount % 2) == 0)
                    {
                        frame = 0;
                    }
                    else
                    {
                        frame = 1;
                    }
                }
                else if (penaltyTimer > 0)
                {
                    frame = 2;
                }
                // Penalty trace: the timer counts from 10 down to 0 over ten updates, the selected
                // type 3 fish is then removed without points, and the next update takes it to -1,
                // so catching resumes.
                if (penaltyTimer >= 0)
                {
                    penaltyTimer--;
                    if (this.penaltyTimer == 0)
                    {
                        fishType[cursorIndex] = -1;
                        fishCount--;
                        if ((fishCount > 0))
                        {
                            pickFish();
                        }
                    }
                }
            }
            // 分数的闪烁
            if (this.flashTimer > 0)
            {
                // The flash timer counts down and its offset rises one pixel per update.
                this.flashTimer--;
                this.flashOffset++;
            }
           break;

        case FISH_OUT:
            // ropeY starts at 0, rises by 25 per update and first passes 160 at 175 on the seventh
            // update; after that, every update passes it again, so dropCount snaps it to 150 or
            // 160 for four bounces, and then finishCount needs six more updates before
            // FISH_RESULT.
            ropeY += 25;
            if (ropeY > 160)
            {
                dropCount++;
                if (dropCount < 5)
                {
                    if ((Clock.frameCount % 2) == 0)
                    {
                        ropeY = 150;
                    }
                    else
                    {
                        ropeY = 160;
                    }
                }
                else
                {
                    ropeY = 160;
                    resultIndex = 1;
                    finishCount++;
                    if (finishCount > 5)
                    {
                        this.setAction(FISH_RESULT);
                    }
                }
            }
            break;

        case FISH_RESULT:
            break;
        }// end switch
    }

    
    // ===============================================================================
    // 		游戏逻辑,用户相关
    // ===============================================================================
    
    // 作用: 随机选择一条存在的鱼作为网的位置
    private void pickFish()
    {
        System.out.println("重置网位置...");

        // Keeps the current cursor if its slot is occupied, otherwise draws random slots until it
        // hits one; it never ends if fishCount is 0.
        while (this.fishType[cursorIndex] == -1)
        {
            cursorIndex = Assets.random(50);
        }
    }


     // 作用: 游戏状态
     public final byte getAction()
     {
         return action;
     }


     
     // 设定游戏的状态,并对初始化.
     // 按对应不同状态进行初始化
     public final void setAction(byte action)
     {
         // The state is stored before the switch, so each case sets up the new state.
         this.action = action;

         switch (this.action)
         {
         case INIT:
             
             System.out.println("initAction...");
             // INIT resets the FISH_DOWN animation and haul fields; fish, timer and reward fields
             // are reset when FISH_AROUND is entered instead.
             rodRaised = true;
             rodX = 0;
             bobY = 0;
             bobFrame = 0;
             swingCount = 0;
             swingRounds = 0;
             swinging = true;
             caught = false;
             bounceCount = 0;
             bottomY = 150;
             
             this.ropeY = 0;
             this.resultIndex = 0;
             this.dropCount = 0;

             this.finishCount = 0;
            break;
            
        case FISH_AROUND:
            
            // Every slot is marked empty, matching fishCount 0 below.
            for (int i = 0; i < fishType.length; i++)
            {
                fishX[i] = 0;
                fishY[i] = 0;
                fishType[i] = -1;
            }

            fishCount = 0;
            spawnInterval = baseSpawnInterval;
            netReady = false;
            // -1 means no penalty, so catches are allowed from the start.
            penaltyTimer = -1;
            timeLeft = 900;

            finishCount = 0;
            dropCount = 0;

            // 记录开始时的体重,奖励清零
            this.startWeight = game.sprite.getHealth();
            // Health at the start of the round, used later to compute weightLoss.
            this.reward = 0;

           break;
           
        case FISH_OUT:
           break;

          // 更新用户界面的相关信息
        case FISH_RESULT:
            weightLoss = startWeight - game.sprite.getHealth();
            // Example: a weightLoss of 3 gives the text ending in 30g, and a reward of 27 gives 2
            // coins by integer division, adding 2 to the score.
            weightLossText = "减去体重:" + weightLoss + "0g";
            rewardText = "获得奖励:" + (reward/10) + "减肥币.";
            game.sprite.addScore(reward / 10);
            break;
        }
    }

    // 作用: 抓海妖
     public final void catchSpecialFish()
     {
         // Accepts only a selected type 3 fish with no penalty running, scoring 10 points and
         // removing it at once.
         if ((penaltyTimer < 0) && (this.fishType[cursorIndex] == 3))
         {
             scoreFish(this.fishType[this.cursorIndex]);
             this.game.sprite.takeDamage(10);

             // 删除掉该鱼,鱼数减1
             fishType[cursorIndex] = -1;
             fishCount--;

            // 重新选择一条鱼
             if ((fishCount > 0))
             {
                 pickFish();
             }
             
         }
     }
     
     
     // 作用: 退出渔网游戏
     public final void leaveGame()
     {
         // Hands control back to the host game, changing the stage manager state, the scheduled
         // screen and the sprite state.
         this.game.stageManager.setState((byte)0);
         this.game.scheduleScreen(2);
         
         game.sprite.setState(6);
     }
    
}
