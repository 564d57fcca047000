/*
 * Runs a timed wheel minigame whose state byte decides what paint and update do: a help panel, a
 * slide-in intro, play, a dropping result banner, a results panel and an exit prompt. During play,
 * update spawns items into fifteen parallel arrays used as a ring. It moves each item around the
 * wheel center by angle and radius, and checks it against the sprite's angle and distance to apply
 * a hit. advanceRound, checkMisses and finish are called from outside to grow the combo, count
 * misses or end the run. setState(4) settles the best score, the health lost and a reward offered
 * through DietGame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WheelScreen
{
    /**
     * Arrays are sized 15, matching the ring that nextSlot wraps at 14. game must be assigned
     * before setState(0) because that call reads game.sprite's health and DietGame's save, so the
     * sprite has to exist when this screen is built.
     */
    public WheelScreen(DietGame game)
    {
        spawnInterval = 15;
        // Help text handed to the TextBox that state 0 paints.
        info = "向中心移动\n躲开障碍物!\n尽量抓到更多的气球。\n2、6、8控制移动。\n";
        dialog = new TextBox(info, 160, 100);
        // Starting at -1 lets the first play update land this on frame 0, because that update also
        // drops explosionTimer from 0 to -1.
        explosionFrame = -1;
        types = new int[15];
        // Spawn rolls from 9 up to just below this value give a non-bomb, non-coin type; rolls at
        // or above it give a bomb.
        chanceThreshold = 29;
        angleIndex = new int[15];
        x = new int[15];
        y = new int[15];
        angles = new int[15];
        radii = new int[15];
        passed = new boolean[15];
        this.game = game;
        setState((byte)0);
    }

    public final byte getState()
    {
        return state;
    }

    public final void checkMisses()
    {
        // The 11th miss of a run ends it.
        if(++missCount > 10)
            setState((byte)3);
    }

    public final void finish()
    {
        setState((byte)3);
    }

    /**
     * Counts a finished round: the combo grows by one and is added to score, so the third straight
     * round adds 3. Each payout that sets extraAmount overwrites the one before it. With weapon 0
     * and boots 5 at combo 10, coins rise by 15 + 25 + 2, but the popup shows 25.
     */
    public final void advanceRound()
    {
        rounds++;
        combo++;
        score += combo;
        // Starts the round popup; clearing both offsets makes every popup rise again from its base
        // position.
        rewardTimer = 10;
        rewardOffset = 0;
        bonusOffset = 0;
        // Equipment payouts, damage, the combo effect and the milestones apply only from the
        // second consecutive round.
        if(combo > 1)
        {
            switch(game.sprite.getWeapon())
            {
            case 1:
                if(combo % 10 == 0)
                    game.sprite.raiseMood(10);
                break;

            case 0:
                if(combo % 10 == 0)
                {
                    game.sprite.addScore(15);
                    extraTimer = 10;
                    extraAmount = 15;
                    coins += 15;
                }
                break;

            case 3:
                if(combo % 10 == 0)
                {
                    game.sprite.addScore(30);
                    coins += 30;
                    extraTimer = 10;
                    extraAmount = 30;
                }
                break;

            case 7:
                if(combo % 10 == 0)
                    game.sprite.raiseMood(7);
                break;

            // At multiples of 20, only the larger gain applies because of the else, so combo 20
            // raises mood by 30, not 40.
            case 2:
                if(combo % 20 == 0)
                    game.sprite.raiseMood(30);
                else
                if(combo % 10 == 0)
                    game.sprite.raiseMood(10);
                break;
            }
            switch(game.sprite.helmetId)
            {
            case 3:
                if(combo % 10 == 0)
                {
                    game.sprite.addScore(15);
                    coins += 15;
                    extraTimer = 10;
                    extraAmount = 15;
                }
                break;

            case 7:
                if(combo % 10 == 0)
                {
                    game.sprite.addScore(100);
                    coins += 100;
                    game.sprite.raiseMood(10);
                    extraTimer = 10;
                    extraAmount = 100;
                }
                break;

            case 1:
                if(combo % 10 == 0)
                    game.sprite.raiseMood(5);
                break;
            }
            switch(game.sprite.bootsId)
            {
            // Both checks run, so combo 20 pays the score and coins and also raises mood.
            case 7:
                if(combo % 10 == 0)
                {
                    game.sprite.addScore(30);
                    coins += 30;
                    extraTimer = 10;
                    extraAmount = 30;
                }
                if(combo % 20 == 0)
                    game.sprite.raiseMood(30);
                break;

            case 6:
                if(combo % 20 == 0)
                {
                    game.sprite.addScore(30);
                    coins += 30;
                    extraTimer = 10;
                    extraAmount = 30;
                }
                break;

            case 5:
                if(combo % 10 == 0)
                {
                    game.sprite.addScore(25);
                    coins += 25;
                    extraTimer = 10;
                    extraAmount = 25;
                }
                break;

            case 4:
                if(combo % 10 == 0)
                {
                    game.sprite.addScore(20);
                    coins += 20;
                    game.sprite.raiseMood(5);
                    extraTimer = 10;
                    extraAmount = 20;
                }
                break;

            case 2:
                if(combo % 10 == 0)
                {
                    game.sprite.addScore(15);
                    coins += 15;
                    game.sprite.raiseMood(10);
                    extraTimer = 10;
                    extraAmount = 15;
                }
                break;
            }
            game.sprite.takeDamage(2);
            hasCombo = true;
            // Milestones fall on every fifth combo: 5 pays 1, 10 pays 2, and 15, 20 and later
            // multiples pay 5. bonusKind tells paint which of these numbers to show.
            if(combo >= 5)
            {
                if(combo < 10)
                {
                    if(combo % 5 == 0)
                    {
                        bonusTimer = 10;
                        bonusKind = 0;
                        game.sprite.addScore(1);
                        coins++;
                    }
                } else
                if(combo < 15)
                {
                    if(combo % 5 == 0)
                    {
                        bonusTimer = 10;
                        bonusKind = 1;
                        game.sprite.addScore(2);
                        coins += 2;
                    }
                } else
                if(combo % 5 == 0)
                {
                    bonusTimer = 10;
                    bonusKind = 2;
                    game.sprite.addScore(5);
                    coins += 5;
                }
            }
        }
        // Restarting the effect counters replays the combo animation. Clearing comboIdleTicks gives
        // the combo another 31 updates before it lapses.
        effectFrame = 0;
        effectTick = 0;
        comboTicks = 0;
        comboIdleTicks = 0;
    }

    public final int getCoins()
    {
        return coins;
    }

    public final int getRounds()
    {
        return rounds;
    }

    public final int getBestScore()
    {
        // Returns the higher of this run's score and the stored best, so callers see a live best
        // before setState(4) commits it.
        return score <= bestScore ? bestScore : score;
    }

    public final int getSpeedLevel()
    {
        return speedLevel;
    }

    /**
     * Acts only on presses, and states 0, 1 and 3 ignore keys here. In MIDP, 35 is
     * Canvas.KEY_POUND and 53 is KEY_NUM5.
     */
    public final void onKey(int key, boolean pressed)
    {
        if(!pressed)
            return;
        if(state == 2)
        {
            switch(key)
            {
            case 35:
                setState((byte)5);
                break;
            }
            return;
        }
        if(state == 4)
        {
            switch(key)
            {
            case 53:
            case -5:
                game.scheduleScreen(0);
                break;
            }
            return;
        }
        if(state == 5)
        {
            switch(key)
            {
            // Confirming sends a run past 30 ticks through the result banner, whose end pays a
            // reward; a shorter run leaves for screen 0 at once.
            case -6:
                if(qualified)
                    setState((byte)3);
                else
                    game.scheduleScreen(0);
                return;

            case -7:
                setState((byte)2);
                break;
            }
        }
    }

    /**
     * Draws the background, wheel, tick counter and speed readout in every state, then that
     * state's layers. MIDP anchors here: 3 is HCENTER|VCENTER, 17 is HCENTER|TOP, 33 is
     * HCENTER|BOTTOM, 40 is RIGHT|BOTTOM, and 0 is treated as top-left.
     */
    public final void paint(Graphics gg)
    {
        gg.drawImage(Assets.getImage(Assets.BACKGROUND), 0, 0, 0);
        // Drawn only on even global frames, so the glow flickers.
        if(Clock.frameCount % 2L == 0L)
            gg.drawImage(Assets.getImage(Assets.CENTER_GLOW), 120, 192, 3);
        // The image follows the spin direction, offset by frame, which update cycles from 0 to 3.
        gg.drawImage(Assets.getImage(!clockwise ? Assets.WHEEL_FORWARD + frame : Assets.WHEEL_REVERSE + frame), 120, 191, 3);
        DietGame.drawNumber(Assets.NUMBER_BIG, ticks, 160, 45, 0, gg);
        // The readout starts at 30 and reaches 55 when speedLevel caps at 25.
        DietGame.drawNumber(Assets.NUMBER_SPEED, 30 + speedLevel, 100, 55, 0, gg);
        switch(state)
        {
        case 0:
            gg.drawImage(Assets.getImage(Assets.HELP_TOP), 120, 10, 17);
            // The middle strip is stamped 200 times, one pixel apart, to fill y 61 to 260 between
            // the top piece and the bottom piece at 261.
            for(int i = 0; i < 200; i++)
                gg.drawImage(Assets.getImage(Assets.HELP_MIDDLE), 120, i + 61, 17);

            gg.drawImage(Assets.getImage(Assets.HELP_BOTTOM), 120, 261, 17);
            gg.setColor(0xf76741);
            dialog.setLayout(120, 60, 0, true, 0);
            dialog.draw(17, gg);
            break;

        case 4:
            game.sprite.draw(gg);
            Image panel = Assets.getImage(Assets.RESULT_PANEL);
            int sw = panel.getWidth();
            int sh = panel.getHeight();
            // Centers the panel on a 240 by 320 screen, then shifts it 20 pixels right.
            gg.drawImage(Assets.getImage(Assets.RESULT_PANEL), (240 - sw) / 2 + 20, (320 - sh) / 2, 0);
            DietGame.drawNumber(Assets.NUMBER_RESULT, bestScore, 122, 136, 0, gg);
            DietGame.drawNumber(Assets.NUMBER_RESULT, score, 122, 156, 0, gg);
            // healthLost is shown in tenths: 37 appears as 3, the decimal point image, then 7.
            DietGame.drawNumber(Assets.NUMBER_RESULT, healthLost / 10, 120, 176, 0, gg);
            gg.drawImage(Assets.getImage(Assets.DECIMAL_POINT), 135, 180, 0);
            DietGame.drawNumber(Assets.NUMBER_RESULT, healthLost % 10, 145, 176, 0, gg);
            gg.drawImage(Assets.getImage(Assets.RESULT_EXTRA), 86, 194, 0);
            DietGame.drawNumber(Assets.NUMBER_RESULT, rounds, 130, 197, 0, gg);
            DietGame.drawNumber(Assets.NUMBER_RESULT, coins, 130, 217, 0, gg);
            break;

        case 5:
            game.sprite.draw(gg);
            drawFrame(45, 80, 10, gg);
            gg.setColor(0xc7a006);
            gg.drawString("\u786E\u8BA4\u9000\u51FA?", 120, 120, 17);
            gg.drawImage(Assets.getImage(Assets.BUTTON_CONFIRM), 75, 150, 0);
            gg.drawImage(Assets.getImage(Assets.BUTTON_CANCEL), 150, 150, 0);
            break;

        case 1:
            game.sprite.draw(gg);
            // Once the intro has finished, active is false and only the sprite remains.
            if(!active)
                break;
            if(slidingIn)
            {
                gg.drawImage(Assets.getImage(Assets.INTRO_BANNER), slideX, 160, 0);
                break;
            }
            gg.drawImage(Assets.getImage(Assets.INTRO_PANEL), 61, slideY, 0);
            gg.drawImage(Assets.getImage(Assets.CAPTION + introFrame), 120, slideY - 20, 0);
            break;

        case 2:
            // Slots holding -1 are empty. The rest pick an image by type, and the five obstacle
            // kinds alternate between two images through blinkFrame.
            for(int i = 0; i < types.length; i++)
            {
                if(types[i] == -1)
                    continue;
                int type = types[i];
                Image icon = null;
                switch(type)
                {
                case 0:
                    icon = Assets.getImage(Assets.OBSTACLE_ROUND + blinkFrame);
                    break;

                case 1:
                    icon = Assets.getImage(Assets.OBSTACLE_SQUARE + blinkFrame);
                    break;

                case 2:
                    icon = Assets.getImage(Assets.OBSTACLE_SWEEP + blinkFrame);
                    break;

                case 3:
                    icon = Assets.getImage(Assets.OBSTACLE_LOW + blinkFrame);
                    break;

                case 4:
                    icon = Assets.getImage(Assets.OBSTACLE_HIGH + blinkFrame);
                    break;

                case 5:
                    icon = Assets.getImage(Assets.BALLOON_PINK);
                    break;

                case 6:
                    icon = Assets.getImage(Assets.BALLOON_GREEN);
                    break;

                case 7:
                    icon = Assets.getImage(Assets.BALLOON_BLUE);
                    break;

                case 8:
                    icon = Assets.getImage(Assets.BALLOON_YELLOW);
                    break;

                case 9:
                    icon = Assets.getImage(Assets.BOMB);
                    break;

                case 10:
                    icon = Assets.getImage(Assets.COIN_SMALL);
                    break;

                case 11:
                    icon = Assets.getImage(Assets.COIN_MEDIUM);
                    break;

                case 12:
                    icon = Assets.getImage(Assets.COIN_LARGE);
                    break;

                default:
                    System.out.println("\u51FA\u9519:" + type);
                    break;
                }
                gg.drawImage(icon, x[i], y[i], 33);
            }

            if(explosionTimer > 0)
                gg.drawImage(Assets.getImage(Assets.EXPLOSION + explosionFrame), explosionX, explosionY, 33);
            // The equipment popup shares rewardOffset with the round popup because advanceRound
            // starts both together.
            if(extraTimer > 0)
            {
                gg.drawImage(Assets.getImage(Assets.REWARD_ICON), 5, 265 + rewardOffset, 0);
                DietGame.drawNumber(Assets.NUMBER_REWARD, extraAmount, 22, 265 + rewardOffset, 0, gg);
            }
            if(rewardTimer > 0)
            {
                gg.drawImage(Assets.getImage(Assets.REWARD_ICON), 60, 255 + rewardOffset, 0);
                DietGame.drawNumber(Assets.NUMBER_REWARD, 1, 80, 255 + rewardOffset, 0, gg);
            }
            // bonusKind 0, 1 and 2 show 1, 2 and 5, the same amounts that coin types 10, 11 and 12
            // and the combo milestones add.
            if(bonusTimer > 0)
            {
                gg.drawImage(Assets.getImage(Assets.REWARD_ICON), 5, 255 + bonusOffset, 0);
                int n = 0;
                switch(bonusKind)
                {
                case 0:
                    n = 1;
                    break;

                case 1:
                    n = 2;
                    break;

                case 2:
                    n = 5;
                    break;
                }
                DietGame.drawNumber(Assets.NUMBER_REWARD, n, 22, 255 + bonusOffset, 0, gg);
            }
            if(hasCombo)
                gg.drawImage(Assets.getImage(Assets.COMBO_EFFECT + effectFrame), 120, 160, 33);
            // The combo count appears under the effect once the effect is on its second frame.
            if(effectFrame == 1)
                DietGame.drawNumber(Assets.NUMBER_BIG, combo, 120, 180, 33, gg);
            gg.drawImage(Assets.getImage(Assets.SOFTKEY_BAR), 240, 320, 40);
            // After 30 ticks the finish soft key replaces the exit one, matching what key -6 does
            // in state 5.
            if(qualified)
                gg.drawImage(Assets.getImage(Assets.SOFTKEY_FINISH), 240, 320, 40);
            else
                gg.drawImage(Assets.getImage(Assets.SOFTKEY_EXIT), 240, 320, 40);
            // Drawn last so the sprite stays above items and popups.
            game.sprite.draw(gg);
            break;

        case 3:
            game.sprite.draw(gg);
            gg.drawImage(Assets.getImage(Assets.RESULT_BANNER), 120, endY, 33);
            gg.drawImage(Assets.getImage(Assets.CAPTION + endFrame), 120, endY - 56, 33);
            break;
        }
    }

    /**
     * Builds a box from three pieces: the top at (x, y), ten middle strips 16 pixels in and 2
     * pixels apart from y+50 to y+68, and the bottom at y+70.
     */
    private static void drawFrame(int x, int y, int offset, Graphics gg)
    {
        gg.drawImage(Assets.getImage(Assets.FRAME_TOP), x, y, 0);
        for(int i = 0; i < 10; i++)
            gg.drawImage(Assets.getImage(Assets.FRAME_MIDDLE), x + 16, (y + 50) + (i << 1), 0);

        gg.drawImage(Assets.getImage(Assets.FRAME_BOTTOM), x, y + 70, 0);
    }

    /**
     * Advances one frame. The wheel frame cycles in every state, while the intro, play and
     * end-banner logic run only in states 1, 2 and 3.
     */
    public final void update()
    {
        frame++;
        if(frame > 3)
            frame = 0;
        switch(state)
        {
        case 1:
            if(!active)
                return;
            // The banner slides right 25 pixels per update until slideX passes 250, which takes 11
            // updates and ends at 275. The panel then drops until slideY passes 140, taking 6
            // updates and ending at 150. It jumps between 140 and 130 for five updates, the
            // caption switches to frame 1, and 11 updates later the intro hides.
            if(slidingIn)
            {
                slideX += 25;
                if(slideX > 250)
                    slidingIn = false;
            }
            else if(!slideDone)
            {
                slideY += 25;
                if(slideY > 140)
                    slideDone = true;
            }
            else
            {
                flashCount++;
                if(flashCount < 6)
                {
                    if(flashCount % 2 == 0)
                        slideY = 130;
                    else
                        slideY = 140;
                }
                else
                {
                    introFrame = 1;
                    hideTicks++;
                    if(hideTicks > 10)
                        active = false;
                }
            }
            break;

        case 2:
            // A bomb hit sets explosionTimer to 3 with explosionFrame at 0, so EXPLOSION frames 0, 1
            // and 2 show while explosionTimer is 3, 2 and 1. One update after it drops below zero,
            // explosionFrame returns to 0.
            if(explosionTimer >= 0)
            {
                explosionTimer--;
                explosionFrame++;
            } else
            {
                explosionFrame = 0;
            }
            spawnTimer++;
            // With spawnInterval at 15 an item appears every 16 updates; once spawnInterval has
            // fallen to 8, one appears every 9.
            if(spawnTimer > spawnInterval)
            {
                int ran = Assets.random(100);
                if(ran < 9)
                {
                    // A second roll grades the coin: under 19 gives type 12, 19 to 28 gives type
                    // 11, and anything else gives type 10.
                    int coinRoll = Assets.random(100);
                    if(coinRoll < 19)
                        types[nextSlot] = 12;
                    else if(coinRoll < 29)
                        types[nextSlot] = 11;
                    else
                        types[nextSlot] = 10;
                    // Every new item starts at angle 90, the point where items enter and leave,
                    // and passed is cleared so the item makes one full lap.
                    radii[nextSlot] = Assets.random(60) + 20;
                    angles[nextSlot] = 90;
                    passed[nextSlot] = false;
                } else
                if(ran < chanceThreshold)
                {
                    types[nextSlot] = Assets.random(9);
                    radii[nextSlot] = Assets.random(60) + 20;
                    angles[nextSlot] = 90;
                    passed[nextSlot] = false;
                } else
                {
                    types[nextSlot] = 9;
                    radii[nextSlot] = Assets.random(60) + 20;
                    angles[nextSlot] = 90;
                    passed[nextSlot] = false;
                }
                // The slot is a ring, so a spawn overwrites the item from 15 spawns earlier if it
                // is still present. Zeroing keeps that item's coordinates from carrying over.
                x[nextSlot] = 0;
                y[nextSlot] = 0;
                nextSlot++;
                if(nextSlot > 14)
                    nextSlot = 0;
                spawnTimer = 0;
            }
            for(int i = 0; i < types.length; i++)
            {
                if(types[i] == -1)
                    continue;
                // Position on the wheel: angle within the quadrant, radius scaled by the table
                angleIndex[i] = angles[i] % 90;
                // Each 90-degree range reuses the same table row, swapping and negating its two
                // columns around the center (120, 195).
                if(angles[i] < 90)
                {
                    if(clockwise)
                    {
                        // Clockwise at speed 5, a new item goes from 90 to 85, is marked passed
                        // here and held at 85. After a full lap it lands here again, is pinned
                        // back to 90 each update and slides 8 pixels right until x passes 250,
                        // which empties the slot.
                        if(angles[i] > 89 - speed)
                        {
                            if(!passed[i])
                            {
                                passed[i] = true;
                                angles[i] = 90 - speed;
                            } else
                            {
                                angles[i] = 90;
                                x[i] += 8;
                                if(x[i] > 250)
                                    types[i] = -1;
                            }
                        } else
                        {
                            x[i] = Assets.ORBIT_TABLE[angleIndex[i]][0] * radii[i] / 10000 + 120;
                            y[i] = -(Assets.ORBIT_TABLE[angleIndex[i]][1] * radii[i] / 10000) + 195;
                        }
                    } else
                    {
                        x[i] = Assets.ORBIT_TABLE[angleIndex[i]][0] * radii[i] / 10000 + 120;
                        y[i] = -(Assets.ORBIT_TABLE[angleIndex[i]][1] * radii[i] / 10000) + 195;
                    }
                } else if(angles[i] < 180)
                {
                    if(!clockwise)
                    {
                        // Counter-clockwise mirror: the first visit at 90 only marks passed and
                        // moves the angle to 90+speed; the next visit slides the item off to the
                        // right.
                        if(angles[i] < 91 + speed)
                        {
                            if(!passed[i])
                            {
                                passed[i] = true;
                                angles[i] = 90 + speed;
                            } else
                            {
                                angles[i] = 90;
                                x[i] += 8;
                                if(x[i] > 250)
                                    types[i] = -1;
                            }
                        } else
                        {
                            x[i] = Assets.ORBIT_TABLE[angleIndex[i]][1] * radii[i] / 10000 + 120;
                            y[i] = Assets.ORBIT_TABLE[angleIndex[i]][0] * radii[i] / 10000 + 195;
                        }
                    } else
                    {
                        x[i] = Assets.ORBIT_TABLE[angleIndex[i]][1] * radii[i] / 10000 + 120;
                        y[i] = Assets.ORBIT_TABLE[angleIndex[i]][0] * radii[i] / 10000 + 195;
                    }
                } else if(angles[i] < 270)
                {
                    x[i] = -(Assets.ORBIT_TABLE[angleIndex[i]][0] * radii[i] / 10000) + 120;
                    y[i] = Assets.ORBIT_TABLE[angleIndex[i]][1] * radii[i] / 10000 + 195;
                } else if(angles[i] < 359)
                {
                    x[i] = -(Assets.ORBIT_TABLE[angleIndex[i]][1] * radii[i] / 10000) + 120;
                    y[i] = -(Assets.ORBIT_TABLE[angleIndex[i]][0] * radii[i] / 10000) + 195;
                }
                // Wrapping snaps to 0 or 356 instead of carrying the remainder, so at speed 5
                // clockwise an angle of 3 becomes 356, not 358.
                if(!clockwise)
                {
                    angles[i] += speed;
                    if(angles[i] > 359)
                        angles[i] = 0;
                } else
                {
                    angles[i] -= speed;
                    if(angles[i] < 0)
                        angles[i] = 356;
                }
                // Hits compare the sprite's angle and distance with the item's already advanced
                // angle and its radius. Each must differ by at most 14, in wheel units, not
                // pixels.
                int mx = game.sprite.getAngle();
                int my = game.sprite.getDistance();
                if(mx > angles[i] - 15 && mx < angles[i] + 15
                    && my > radii[i] - 15 && my < radii[i] + 15)
                {
                    switch(types[i])
                    {
                    default:
                        break;

                    case 0:
                    case 1:
                        game.sprite.startLoopAnim();
                        game.sprite.lowerMood(20);
                        break;

                    case 2:
                        game.sprite.startLoopAnim();
                        game.sprite.lowerMood(20);
                        // The sweep obstacle empties every slot, itself included, so nothing else
                        // can be hit this update.
                        for(int ii = 0; ii < types.length; ii++)
                        {
                            types[ii] = -1;
                        }
                        break;

                    case 3:
                    case 4:
                        game.sprite.startLoopAnim();
                        game.sprite.lowerMood(20);
                        break;

                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        game.sprite.startPulse();
                        game.sprite.raiseMood(20);
                        game.sprite.heal(30);
                        break;

                    case 9:
                        explosionTimer = 3;
                        explosionFrame = 0;
                        explosionX = x[i];
                        explosionY = y[i];
                        game.sprite.startShake();
                        break;

                    case 10:
                        game.sprite.startFlash();
                        bonusKind = 0;
                        game.sprite.addScore(1);
                        coins++;
                        bonusTimer = 10;
                        bonusOffset = 0;
                        break;

                    case 11:
                        game.sprite.startFlash();
                        bonusKind = 1;
                        game.sprite.addScore(2);
                        coins += 2;
                        bonusTimer = 10;
                        bonusOffset = 0;
                        break;

                    case 12:
                        game.sprite.startFlash();
                        bonusKind = 2;
                        game.sprite.addScore(5);
                        coins += 5;
                        bonusTimer = 10;
                        bonusOffset = 0;
                        break;
                    }
                    types[i] = -1;
                }
            }

            blinkFrame++;
            if(blinkFrame > 1)
                blinkFrame = 0;
            // Direction is reconsidered every timer global frames, counted by Clock.frameCount
            // rather than ticks. Sprite phase 2 forces clockwise, phase 3 counter-clockwise, phase
            // 0 flips on a roll under 30, and any other phase keeps the direction. The sprite is
            // told the direction in every case.
            if(Clock.frameCount % timer == 0L)
            {
                switch(game.sprite.getPhase())
                {
                case 2:
                    clockwise = true;
                    break;

                case 3:
                    clockwise = false;
                    break;

                case 0:
                    if(Assets.random(100) < 30)
                        clockwise = !clockwise;
                    break;
                }
                game.sprite.startRotation(clockwise);
            }
            if(extraTimer > 0)
                extraTimer--;
            if(rewardTimer > 0)
            {
                rewardTimer--;
                // Popups rise one pixel per update over their 10 updates.
                rewardOffset--;
            }
            if(bonusTimer > 0)
            {
                bonusTimer--;
                bonusOffset--;
            }
            // The combo runs out when no round is finished in time
            if(++comboIdleTicks > 30)
                combo = 0;
            // After advanceRound clears the counters, effectFrame becomes 1 on the third update.
            // Updates 6 and 9 push it to 2, where it is clamped back to 1 while comboTicks counts.
            // The clamp on update 9 hides the effect.
            if(hasCombo)
            {
                effectTick++;
                if(effectTick > 2)
                {
                    effectTick = 0;
                    effectFrame++;
                }
                if(effectFrame > 1)
                {
                    effectFrame = 1;
                    if(++comboTicks > 1)
                    {
                        hasCombo = false;
                        effectTick = 0;
                        comboTicks = 0;
                        effectFrame = 0;
                    }
                }
            }
            ticks++;
            // A run qualifies once it has lasted more than 30 play updates. This gates the finish
            // soft key, the end path from the exit prompt and the reward in setState(4).
            if(ticks > 30)
                qualified = true;
            else
                qualified = false;
            // Passive score every 10 ticks grows with run length: tick 390 adds 1, tick 400 adds
            // 2, and from tick 1600 on each step adds 6.
            if(ticks % 10 == 0)
            {
                if(ticks < 400)
                    score++;
                else if(ticks < 800)
                    score += 2;
                else if(ticks < 1200)
                    score += 3;
                else if(ticks < 1600)
                    score += 4;
                else
                    score += 6;
            }
            // Every 200 ticks the difficulty rises. speed goes from 5 to its cap of 16 by tick
            // 2200, spawnInterval from 15 to 8 by tick 1400, and speedLevel to 25 by tick 5000.
            if(ticks % 200 == 0)
            {
                if(speedLevel < 25)
                    speedLevel++;
                speed++;
                speed = Math.min(16, speed);
                if(spawnInterval > 8)
                    spawnInterval--;
                System.out.println("\u65F6\u95F4\u53D8\u52A8");
            }
            break;

        case 3:
            // From endY 0 the banner first passes 180 on update 8, at 200. That update and the
            // next three jump it between 170 and 180 by frame parity; because 25 is added first,
            // every later update passes 180 again. It then rests at 180 with caption frame 1, and
            // the sixth resting update switches to state 4.
            endY += 25;
            if(endY > 180)
            {
                if(++endBounce < 5)
                {
                    if(Clock.frameCount % 2L == 0L)
                        endY = 170;
                    else
                        endY = 180;
                    return;
                }
                endY = 180;
                endFrame = 1;
                endTicks++;
                if(endTicks > 5)
                    setState((byte)4);
            }
            break;
        }
    }

    /**
     * Stores the state and runs its entry work. States 1, 3 and 5 have none here, so their
     * counters keep whatever state 0 or earlier updates left.
     */
    public final void setState(byte state)
    {
        this.state = state;
        switch(state)
        {
        // State 0 resets all per-run values, so setState(3) or (4) alone never restarts them.
        // startHealth is captured here to compute healthLost later.
        case 0:
            for(int i = 0; i < types.length; i++)
                types[i] = -1;

            slidingIn = true;
            active = true;
            speed = 5;
            clockwise = true;
            timer = 120;
            speedLevel = 0;
            endY = 0;
            endBounce = 0;
            endTicks = 0;
            endFrame = 0;
            missCount = 0;
            ticks = 0;
            startHealth = game.sprite.getHealth();
            qualified = false;
            spawnInterval = 15;
            spawnTimer = 0;
            slideDone = false;
            flashCount = 0;
            hideTicks = 0;
            slideX = 0;
            slideY = 0;
            introFrame = 0;
            score = 0;
            coins = 0;
            rounds = 0;
            System.out.println("\u521D\u59CB\u5316\u8F6C\u76D8...");
            // The best score comes from slot 2 of the saved data when a save exists; otherwise it
            // starts at 0.
            if(DietGame.hasSave())
            {
                System.out.println("\u83B7\u53D6\u6700\u9AD8\u5206:" + game.loadedData[2]);
                bestScore = game.loadedData[2];
            } else
            {
                bestScore = 0;
            }
            break;

        case 2:
            break;

        case 4:
            // The best score is committed before health loss and the reward are worked out.
            if(score > bestScore)
                bestScore = score;
            healthLost = startHealth - game.sprite.getHealth();
            // Runs of 30 ticks or fewer get no reward.
            if(!qualified)
                break;
            // Rewards fall into bands by end health: under 85, 85 to 94, and 95 or more, each a
            // roll plus a base. Accessory 0 adds 300, 2 doubles, 4 triples, and others get the
            // base. Example: health 80, accessory 2 and a roll of 50 give (50 + 200) * 2 = 500.
            if(game.sprite.getHealth() < 85)
            {
                switch(game.sprite.accessoryId)
                {
                default:
                    game.offerReward(200 + Assets.random(120));
                    break;

                case 0:
                    game.offerReward(Assets.random(120) + 200 + 300);
                    break;

                case 2:
                    game.offerReward((Assets.random(120) + 200) * 2);
                    break;

                case 4:
                    game.offerReward((Assets.random(120) + 200) * 3);
                    break;
                }
            } else
            if(game.sprite.getHealth() < 95)
            {
                switch(game.sprite.accessoryId)
                {
                default:
                    game.offerReward(Assets.random(80) + 110);
                    break;

                case 0:
                    game.offerReward(Assets.random(80) + 110 + 300);
                    break;

                case 2:
                    game.offerReward((Assets.random(80) + 110) * 2);
                    break;

                case 4:
                    game.offerReward((Assets.random(80) + 110) * 3);
                    break;
                }
            } else
            {
                switch(game.sprite.accessoryId)
                {
                default:
                    game.offerReward(Assets.random(40) + 50);
                    break;

                case 0:
                    game.offerReward(Assets.random(40) + 50 + 300);
                    break;

                case 2:
                    game.offerReward((Assets.random(40) + 50) * 2);
                    break;

                case 4:
                    game.offerReward((Assets.random(40) + 50) * 3);
                    break;
                }
            }
            break;
        }
    }

    /**
     * Counts play updates this run and drives the on-screen counter, passive score, difficulty
     * steps and qualified.
     */
    public int ticks;
    private String info;
    private TextBox dialog;
    /**
     * Selects paint and update behaviour: 0 help, 1 intro slide, 2 play, 3 end banner, 4 results,
     * 5 exit prompt.
     */
    private byte state;
	private int startHealth;
	/**
	 * Health at state 0 minus health at state 4, shown in tenths.
	 */
	private int healthLost;
	private int bestScore;
	private int score;
	private int coins;
	private int rounds;
	private int speedLevel;
	private int endY;
	private int endBounce;
	private int endTicks;
	private int endFrame;
	private boolean qualified;
	private int spawnInterval;
	private int spawnTimer;
	private DietGame game;
	private int explosionX;
	private int explosionY;
	private int blinkFrame;
	private boolean slidingIn;
	private int slideX;
	private int slideY;
	private int introFrame;
	/**
	 * Global-frame period between direction checks; state 0 sets it to 120.
	 */
	private int timer;
	private int frame;
	private int explosionTimer;
	private int explosionFrame;
	/**
	 * Holds each slot's item type: -1 empty, 0 to 4 obstacles, 5 to 8 balloons, 9 bomb, and 10 to
	 * 12 coins worth 1, 2 and 5.
	 */
	private int types[];
	/**
	 * Next slot to fill; it wraps from 14 to 0 and overwrites whatever is there.
	 */
	private int nextSlot;
	private int chanceThreshold;
	private int angleIndex[];
	private int x[];
	private int y[];
	/**
	 * Angles in degrees, kept from 0 to 359; items start and finish at 90.
	 */
	private int angles[];
	private int radii[];
	/**
	 * Degrees moved per update: 5 at the start, capped at 16.
	 */
	private int speed;
	/**
	 * Set on an item's first pass through 90, so the second pass sends it off screen.
	 */
	private boolean passed[];
	private boolean clockwise;
	private boolean slideDone;
	private int flashCount;
	private int hideTicks;
	private boolean active;
	private int missCount;
	private boolean hasCombo;
	private int effectFrame;
	private int effectTick;
	private int combo;
	private int comboTicks;
	private int comboIdleTicks;
	private int rewardTimer;
	private int bonusTimer;
	private int bonusKind;
	/**
	 * Falling y offset shared by the round and equipment popups.
	 */
	private int rewardOffset;
	private int bonusOffset;
	private int extraTimer;
	/**
	 * Amount shown by the equipment popup; the last payout in advanceRound sets it.
	 */
	private int extraAmount;
}
