/*
 * Runs one play session of a two-lane catching minigame as a state machine: 0 shows the tutorial,
 * 1 animates an intro panel, 2 is live play, 3 plays a sinking sequence, 4 shows results and 5
 * asks to confirm quitting. update advances the scenery and the current state, render draws the
 * same fields, and handleLeftSwipe, handleRightSwipe and onKey change them from input. In play,
 * markers fall down two ten-entry rings and flying items travel between the lanes in a ten-entry
 * pool. Each hit goes through grantReward for its kind and through onRoundAdvance for the streak.
 * A chasing marker drifts forward unless catches push it back, and when it reaches the player it
 * drains mood until the run ends; setState(0) resets the session counters before each run.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {

    public GameScene(DietGame game) {
        this.game = game;
        // Entering state 0 fills the slot rings and item pool with -1 for empty; without it the
        // fresh arrays would hold 0, which is the hand kind, and would be drawn and judged as live
        // markers.
        setState((byte) 0);
    }

    public final void render(Graphics graphics) {
        // Layers go back to front. Each scrolling strip repeats its tile often enough to cover the
        // 240-pixel width even after its offset has moved it up to one tile left.
        graphics.drawImage(Assets.getImage(Assets.IMG_BACKGROUND), 0, 0, 0);
        // Tiles here are 80 wide and bgOffset wraps once past 80, so five copies at i*80 minus the
        // offset keep x 0 to 240 covered.
        for (int i = 0; i < 5; i++)
            graphics.drawImage(Assets.getImage(Assets.IMG_STRIP), i * 80 - bgOffset, 102, 0);

        // ringFrame cycles 0 to 2 and picks one of three consecutive wave images starting at
        // IMG_WAVE; 12 tiles of 26 pixels span 312, leaving room for the offset.
        for (int i = 0; i < 12; i++)
            graphics.drawImage(Assets.getImage(Assets.IMG_WAVE + ringFrame), i * 26 - waveOffset, 144, 0);

        for (int i = 0; i < 8; i++) {
            graphics.drawImage(Assets.getImage(Assets.IMG_LINE_BOTTOM), i * 40 - lineOffset, 296, 0);
        }

        for (int i = 0; i < 8; i++) {
            graphics.drawImage(Assets.getImage(Assets.IMG_LINE_TOP), i * 40 - lineOffset, 60, 0);
        }
        graphics.drawImage(Assets.getImage(Assets.IMG_BUOY), buoyLeftX, 160, 0);
        graphics.drawImage(Assets.getImage(Assets.IMG_BUOY), buoyRightX, 250, 0);
        // showBands turns on once the intro side panel first reaches x 75 in state 1. Both columns
        // share bandOffset, which update wraps at 160, the spacing of the three copies.
        if (showBands) {
            for (int i = 0; i < 3; i++)
                graphics.drawImage(Assets.getImage(Assets.IMG_BAND), 20, i * 160 - bandOffset, 0);

            for (int i = 0; i < 3; i++)
                graphics.drawImage(Assets.getImage(Assets.IMG_BAND), 200, i * 160 - bandOffset, 0);

        }
        // tick counts play frames since setState(0) and is drawn at the top in every state.
        DietGame.drawNumber(Assets.IMG_DIGITS, tick, 150, 45, 0, graphics);
        if (showBadges) {
            // Anchor 3 is HCENTER|VCENTER in MIDP, so each badge centres on its lane at x 30 or
            // 210; a swipe steps the frame through 0 to 2 and back to 0.
            graphics.drawImage(Assets.getImage(Assets.IMG_BADGE + leftBadgeFrame), 30, 185, 3);
            graphics.drawImage(Assets.getImage(Assets.IMG_BADGE + rightBadgeFrame), 210, 185, 3);
        }
        // The sprite sits above the scenery and below every state overlay drawn in the switch.
        game.sprite.draw(graphics);
        switch (state) {
            case 2:
                // Slot kinds map to images: 0 draws IMG_HAND_LEFT or IMG_HAND_RIGHT by lane, 1
                // IMG_BONUS_ITEM, 2 to 4 the small, medium and large prizes, and 5
                // IMG_PUSHBACK_ITEM. An entry of -1 is empty and skipped.
                for (int i = 0; i < 10; i++) {
                    if (leftSlots[i] != -1) {
                        Image image = null;
                        switch (leftSlots[i]) {
                            case 0:
                                image = Assets.getImage(Assets.IMG_HAND_LEFT);
                                break;
                            case 1:
                                image = Assets.getImage(Assets.IMG_BONUS_ITEM);
                                break;

                            case 2:
                                image = Assets.getImage(Assets.IMG_PRIZE_SMALL);
                                break;

                            case 3:
                                image = Assets.getImage(Assets.IMG_PRIZE_MEDIUM);
                                break;

                            case 4:
                                image = Assets.getImage(Assets.IMG_PRIZE_LARGE);
                                break;
                            case 5:
                                image = Assets.getImage(Assets.IMG_PUSHBACK_ITEM);
                                break;
                        }
                        // blinkFrame alternates 0 and 1 by frame parity, so the backing image
                        // flickers behind the marker; both images centre on the lane x and the
                        // entry's y.
                        graphics.drawImage(Assets.getImage(Assets.IMG_SLOT_BACK + blinkFrame), 30, leftSlotY[i], 3);
                        graphics.drawImage(image, 30, leftSlotY[i], 3);
                    }
                    if (rightSlots[i] != -1) {
                        Image rightImage = null;
                        switch (rightSlots[i]) {
                            case 0:
                                rightImage = Assets.getImage(Assets.IMG_HAND_RIGHT);
                                break;

                            case 1:
                                rightImage = Assets.getImage(Assets.IMG_BONUS_ITEM);
                                break;

                            case 2:
                                rightImage = Assets.getImage(Assets.IMG_PRIZE_SMALL);
                                break;

                            case 3:
                                rightImage = Assets.getImage(Assets.IMG_PRIZE_MEDIUM);
                                break;

                            case 4:
                                rightImage = Assets.getImage(Assets.IMG_PRIZE_LARGE);
                                break;

                            case 5:
                                rightImage = Assets.getImage(Assets.IMG_PUSHBACK_ITEM);
                                break;
                        }
                        graphics.drawImage(Assets.getImage(Assets.IMG_SLOT_BACK + blinkFrame), 210, rightSlotY[i], 3);
                        graphics.drawImage(rightImage, 210, rightSlotY[i], 3);
                    }
                }

                // Flying items reuse the slot kind numbers, but spawnItem only ever stores 0 or 2
                // to 4 in the pool.
                for (int i = 0; i < itemType.length; i++)
                    if (itemType[i] != -1) {
                        Image itemImage = null;
                        switch (itemType[i]) {
                            case 0:
                                itemImage = Assets.getImage(Assets.IMG_HAND_LEFT);
                                break;

                            case 1:
                            default:
                                System.out.println("出错:" + itemType[i]);
                                break;

                            case 2:
                                itemImage = Assets.getImage(Assets.IMG_PRIZE_SMALL);
                                break;

                            case 3:
                                itemImage = Assets.getImage(Assets.IMG_PRIZE_MEDIUM);
                                break;

                            case 4:
                                itemImage = Assets.getImage(Assets.IMG_PRIZE_LARGE);
                                break;
                        }
                        graphics.drawImage(Assets.getImage(Assets.IMG_ITEM_BACK + animFrame), itemX[i], itemY[i], 3);
                        graphics.drawImage(itemImage, itemX[i], itemY[i], 3);
                    }

                // markerX starts at -500, so the chasing marker stays hidden until update carries
                // it past 0. Anchor 33 is HCENTER|BOTTOM, standing the marker on y 260.
                if (markerX > 0) {
                    graphics.drawImage(Assets.getImage(Assets.IMG_MARKER + splashFrame), markerX, 260, 33);
                }
                // Each lane has good, perfect and miss timers. The swipe handlers set one to 3 and
                // update counts them down, so an effect shows only while its timer is positive.
                if (leftGoodTimer > 0)
                    graphics.drawImage(Assets.getImage(Assets.IMG_EFFECT_GOOD), 30, 170, 3);
                if (leftPerfectTimer > 0)
                    graphics.drawImage(Assets.getImage(Assets.IMG_EFFECT_PERFECT), 30, 170, 3);
                if (leftMissTimer > 0)
                    graphics.drawImage(Assets.getImage(Assets.IMG_EFFECT_MISS), 30, 170, 3);
                if (rightGoodTimer > 0)
                    graphics.drawImage(Assets.getImage(Assets.IMG_EFFECT_GOOD), 210, 170, 3);
                if (rightPerfectTimer > 0)
                    graphics.drawImage(Assets.getImage(Assets.IMG_EFFECT_PERFECT), 210, 170, 3);
                if (rightMissTimer > 0)
                    graphics.drawImage(Assets.getImage(Assets.IMG_EFFECT_MISS), 210, 170, 3);
                // comboActive and comboStep come from onRoundAdvance and update; IMG_COMBO +
                // comboStep selects one of two frames.
                if (comboActive)
                    graphics.drawImage(Assets.getImage(Assets.IMG_COMBO + comboStep), 120, 160, 33);
                // comboStep is 1 only in the second half of the combo animation and returns to 0
                // when it ends, so the streak count shows only then.
                if (comboStep == 1)
                    DietGame.drawNumber(Assets.IMG_DIGITS, roundCount, 120, 180, 33, graphics);
                if (bonusTimer > 0) {
                    System.out.println("物品的连击奖励");
                    // The streak bonus from equipment in onRoundAdvance: bonusAmount holds the
                    // score just paid and bonusTimer keeps it visible for ten frames.
                    graphics.drawImage(Assets.getImage(Assets.IMG_BONUS_ICON), 5, 265 + bonusOffset, 0);
                    DietGame.drawNumber(Assets.IMG_BONUS_DIGITS, bonusAmount, 22, 265 + bonusOffset, 0, graphics);
                }
                if (bonusItemTimer > 0) {
                    // A bonus item pickup (kind 1) always shows 1 here. The icon rises one pixel
                    // per frame because update decrements bonusOffset while bonusItemTimer runs.
                    graphics.drawImage(Assets.getImage(Assets.IMG_BONUS_ICON), 60, 255 + bonusOffset, 0);
                    DietGame.drawNumber(Assets.IMG_BONUS_DIGITS, 1, 80, 255 + bonusOffset, 0, graphics);
                }
                if (rewardTimer > 0) {
                    graphics.drawImage(Assets.getImage(Assets.IMG_BONUS_ICON), 5, 255 + rewardOffset, 0);
                    int amount = 0;
                    // rewardKind 0, 1 and 2 show 1, 2 and 5. These are the amounts grantReward
                    // adds for kinds 2, 3 and 4 and that onRoundAdvance pays at streak milestones.
                    switch (rewardKind) {
                        case 0:
                            amount = 1;
                            break;
                        case 1:
                            amount = 2;
                            break;
                        case 2:
                            amount = 5;
                            break;
                    }
                    DietGame.drawNumber(Assets.IMG_BONUS_DIGITS, amount, 22, 255 + rewardOffset, 0, graphics);
                }
                // Anchor 40 is RIGHT|BOTTOM, pinning the softkey label to the corner at (240,
                // 320). The ready label replaces the wait label once tick passes 30, after which
                // quitting goes through the sinking sequence and results.
                graphics.drawImage(Assets.getImage(Assets.IMG_SOFTKEY), 240, 320, 40);
                if (bonusReady)
                    graphics.drawImage(Assets.getImage(Assets.IMG_SOFTKEY_READY), 240, 320, 40);
                else
                    graphics.drawImage(Assets.getImage(Assets.IMG_SOFTKEY_WAIT), 240, 320, 40);
                break;

            case 1:
                // The side panel slides across first. Once panelDone is set, the result panel
                // drops at panelY with IMG_RESULT + resultIndex drawn 20 pixels above it.
                if (!panelDone) {
                    graphics.drawImage(Assets.getImage(Assets.IMG_SIDE_PANEL), sidePanelX, 139, 0);
                    break;
                } else {
                    graphics.drawImage(Assets.getImage(Assets.IMG_PANEL), 61, panelY, 0);
                    graphics.drawImage(Assets.getImage(Assets.IMG_RESULT + resultIndex), 120, panelY - 20, 0);
                    break;
                }

            case 3:
                // dropY is the bottom edge of the falling image, and the result image stands 56
                // pixels higher. It switches to its second frame when bounceStage becomes 1.
                graphics.drawImage(Assets.getImage(Assets.IMG_DROP), 120, dropY, 33);
                graphics.drawImage(Assets.getImage(Assets.IMG_RESULT + bounceStage), 120, dropY - 56, 33);
                break;

            case 4:
                Image panel = Assets.getImage(Assets.IMG_RESULT_PANEL);
                int width = panel.getWidth();
                int height = panel.getHeight();
                // Centres the panel on a 240 by 320 screen, then shifts it 20 pixels right.
                graphics.drawImage(Assets.getImage(Assets.IMG_RESULT_PANEL), (240 - width) / 2 + 20, (320 - height) / 2 + 0, 0);
                // When this run beat it, bestDistance already equals this run's distance, because
                // setState(4) raises it before this state is drawn.
                DietGame.drawNumber(Assets.IMG_RESULT_DIGITS, bestDistance, 122, 136, 0, graphics);
                DietGame.drawNumber(Assets.IMG_RESULT_DIGITS, distance, 122, 156, 0, graphics);
                DietGame.drawNumber(Assets.IMG_RESULT_DIGITS, healthLost / 10, 120, 176, 0, graphics);
                graphics.drawImage(Assets.getImage(Assets.IMG_DOT), 135, 180, 0);
                DietGame.drawNumber(Assets.IMG_RESULT_DIGITS, healthLost % 10, 145, 176, 0, graphics);
                graphics.drawImage(Assets.getImage(Assets.IMG_RESULT_LABEL), 86, 184, 0);
                // rewardCount counts bonus item pickups. points sums every point paid in the run
                // by prizes, streak milestones and equipment bonuses.
                DietGame.drawNumber(Assets.IMG_RESULT_DIGITS, rewardCount, 130, 197, 0, graphics);
                DietGame.drawNumber(Assets.IMG_RESULT_DIGITS, points, 130, 217, 0, graphics);
                break;

            case 5:
                drawPanel(45, 80, 10, graphics);
                graphics.setColor(0xc7a006);
                graphics.drawString("确认退出?", 120, 120, 17);
                graphics.drawImage(Assets.getImage(Assets.IMG_BUTTON_OK), 75, 150, 0);
                graphics.drawImage(Assets.getImage(Assets.IMG_BUTTON_CANCEL), 150, 150, 0);
                break;

            case 0:
                graphics.drawImage(Assets.getImage(Assets.IMG_TUTORIAL_TOP), 120, 10, 17);
                // Stretches the tutorial frame by drawing the middle slice once per pixel row from
                // y 61 to 260. This fills the gap down to the bottom piece at 261.
                for (int row = 0; row < 200; row++)
                    graphics.drawImage(Assets.getImage(Assets.IMG_TUTORIAL_MIDDLE), 120, row + 61, 17);
                graphics.drawImage(Assets.getImage(Assets.IMG_TUTORIAL_BOTTOM), 120, 261, 17);
                graphics.setColor(16213825);
                tutorialBox.setLayout(120, 60, 0, true, 0);
                tutorialBox.draw(17, graphics);
                break;
        }
    }

    /**
     * Draws the dialog frame: the top image at (45, 80), ten middle slices two pixels apart from y
     * 130 to 148, and the bottom image at y 150.
     */
    private static void drawPanel(int x, int y, int count, Graphics g) {
        g.drawImage(Assets.getImage(Assets.IMG_DIALOG_TOP), 45, 80, 0);
        for (int row = 0; row < 10; row++)
            g.drawImage(Assets.getImage(Assets.IMG_DIALOG_MIDDLE), 61, 130 + (row << 1), 0);

        g.drawImage(Assets.getImage(Assets.IMG_DIALOG_BOTTOM), 45, 150, 0);
    }

    /**
     * Advances one frame. ringFrame and bandOffset animate in every state, while the wave, strip,
     * line and buoy layers move only in state 2. Only states 1, 2 and 3 have their own logic, so
     * the tutorial, results and quit dialog hold play still.
     */
    public final void update() {
        if (Clock.frameCount % 3L == 0L && ++ringFrame > 2)
            ringFrame = 0;
        // Wraps are checked before play adds scrollSpeed. A drawn offset can therefore pass the
        // tile width by up to scrollSpeed for one frame; for example, waves at 26 plus a boosted 4
        // are drawn at 30 and reset on the next update.
        if (waveOffset > 26)
            waveOffset = 0;
        if (bgOffset > 80)
            bgOffset = 0;
        if (lineOffset > 40)
            lineOffset = 0;
        bandOffset += 2;
        if (bandOffset > 160)
            bandOffset = 0;
        // A buoy fully past x -25 re-enters at the right edge, x 240.
        if (buoyLeftX < -25)
            buoyLeftX = 240;
        if (buoyRightX < -25)
            buoyRightX = 240;
        switch (state) {

            case 1:
                if (!panelDone) {
                    // sidePanelX steps -50, -25, 0, 25, 50, 75. It then holds while enterCounter
                    // counts past 10, and slides out right by 25 per frame until it exceeds 240 at
                    // 250.
                    if (sidePanelX < 75) {
                        sidePanelX += 25;
                    } else {
                        showBands = true;
                        if (++enterCounter > 10) {
                            sidePanelX += 25;
                            if (sidePanelX > 240)
                                panelDone = true;
                        }
                    }
                } else if (!panelAtTop) {
                    // panelY drops 30, 55, 80, 105, 130, 155 and stops once past 140. resultBlink
                    // 1 to 5 then alternates it between 140 and 130 for a small bounce.
                    panelY += 25;
                    if (panelY > 140)
                        panelAtTop = true;
                } else if (++resultBlink < 6) {
                    if (resultBlink % 2 == 0)
                        panelY = 130;
                    else
                        panelY = 140;
                } else {
                    // After the bounce, resultIndex selects the second result frame and play
                    // starts eleven frames later. setState(2) runs no entry code, so play begins
                    // with the values setState(0) left.
                    resultIndex = 1;
                    if (++resultTimer > 10)
                        setState((byte) 2);
                }
                break;

            case 3:
                // dropY falls 25 per frame from 0 and first passes 180 at 200. For the next four
                // frames it snaps to 170 or 180 by frame parity, and adding 25 pushes it past 180
                // again each time. From the fifth frame it rests at 180 with bounceStage 1, and
                // the sixth such frame opens the results.
                dropY += 25;
                if (dropY > 180) {
                    if (++bounceCount < 5) {
                        if (Clock.frameCount % 2L == 0L)
                            dropY = 170;
                        else
                            dropY = 180;
                    } else {
                        dropY = 180;
                        bounceStage = 1;
                        bounceTotal++;
                        if (bounceTotal > 5)
                            setState((byte) 4);
                    }
                }
                break;

            case 2:
                // Everything scrolls by scrollSpeed: 2 normally and 4 during a boost. The chasing
                // marker is pulled back by the same amount, which is what lets a boost counter its
                // forward drift further down.
                waveOffset += scrollSpeed;
                bgOffset += scrollSpeed;
                lineOffset += scrollSpeed;
                bandOffset += scrollSpeed;
                markerX -= scrollSpeed;
                buoyLeftX -= scrollSpeed;
                buoyRightX -= scrollSpeed;
                // The spawn interval is 30 - difficulty frames. difficulty rises by one every 200
                // ticks up to 11, so the interval shrinks from 30 to 19 frames.
                if (++spawnTimer >= 30 - difficulty) {
                    spawnTimer = 0;
                    // A marker is placed when Assets.random(100) is below 79, in the lane chosen
                    // by Assets.random(2). While the chasing marker is active only pushback
                    // markers (kind 5) spawn. Otherwise a random(99) below 19 yields a prize: a
                    // roll below 9 gives kind 4, below 29 kind 3, and anything else kind 2. The
                    // remaining spawns take their kind from Assets.random(2).
                    if (Assets.random(100) < 79)
                        switch (Assets.random(2)) {
                            case 0:
                                if (!markerActive)
                                    if (Assets.random(99) < 19) {
                                        int roll = Assets.random(99);
                                        if (roll < 9)
                                            leftSlots[leftSlotIndex] = 4;
                                        else if (roll < 29)
                                            leftSlots[leftSlotIndex] = 3;
                                        else
                                            leftSlots[leftSlotIndex] = 2;
                                        leftSlotY[leftSlotIndex] = 0;
                                    } else {
                                        leftSlots[leftSlotIndex] = (byte) Assets.random(2);
                                        leftSlotY[leftSlotIndex] = 0;
                                    }
                                else
                                    leftSlots[leftSlotIndex] = 5;
                                leftSlotY[leftSlotIndex] = 0;
                                // leftSlotIndex walks a ring of ten entries, so the eleventh spawn
                                // in a lane reuses the oldest entry whether or not it was hit.
                                if (++leftSlotIndex > 9)
                                    leftSlotIndex = 0;
                                break;

                            case 1:
                                if (!markerActive)
                                    if (Assets.random(99) < 19) {
                                        int roll = Assets.random(99);
                                        if (roll < 9)
                                            rightSlots[rightSlotIndex] = (byte) 4;
                                        else if (roll < 29)
                                            rightSlots[rightSlotIndex] = (byte) 3;
                                        else
                                            rightSlots[rightSlotIndex] = (byte) 2;
                                        rightSlotY[rightSlotIndex] = 0;
                                    } else {
                                        rightSlots[rightSlotIndex] = (byte) Assets.random(2);
                                        rightSlotY[rightSlotIndex] = 0;
                                    }
                                else
                                    rightSlots[rightSlotIndex] = 5;
                                rightSlotY[rightSlotIndex] = 0;
                                if (++rightSlotIndex > 9)
                                    rightSlotIndex = 0;
                                break;
                        }
                }
                // Timers count down to -1 and then stop; render treats any value of 0 or below as
                // off.
                if (leftGoodTimer >= 0)
                    leftGoodTimer--;
                if (leftPerfectTimer >= 0)
                    leftPerfectTimer--;
                if (leftMissTimer >= 0)
                    leftMissTimer--;
                if (rightGoodTimer >= 0)
                    rightGoodTimer--;
                if (rightPerfectTimer >= 0)
                    rightPerfectTimer--;
                if (rightMissTimer >= 0)
                    rightMissTimer--;
                // A swipe plays the badge animation. The frame advances on even frames, and once
                // past 2 it returns to 0 and clears the swipe flag.
                if (leftSwipe) {
                    if (Clock.frameCount % 2L == 0L)
                        leftBadgeFrame++;
                    if (leftBadgeFrame > 2) {
                        leftBadgeFrame = 0;
                        leftSwipe = false;
                    }
                }

                if (rightSwipe) {
                    if (Clock.frameCount % 2L == 0L)
                        rightBadgeFrame++;
                    if (rightBadgeFrame > 2) {
                        rightBadgeFrame = 0;
                        rightSwipe = false;
                    }
                }

                if (Clock.frameCount % 2L == 0L)
                    blinkFrame = 0;
                else
                    blinkFrame = 1;
                // A hand catch sets scrollSpeed to 4 in grantReward. boostTimer counts six frames
                // before the speed returns to 2.
                if (speedBoost && ++boostTimer > 5) {
                    scrollSpeed = 2;
                    boostTimer = 0;
                    speedBoost = false;
                }
                // Markers fall 4 pixels per frame from y 0, so a live marker's y is a multiple of
                // 4. That step size decides which hit band a swipe can land in.
                for (int i = 0; i < 10; i++) {
                    leftSlotY[i] += scrollStep;
                    rightSlotY[i] += scrollStep;
                }

                // Items move 5 pixels per frame toward the far lane. They rise 4 until crossing x
                // 120 and then fall 4. An item thrown from x 210 climbs to y 117 by x 125 and is
                // back at y 185 at x 40, inside the left good band. It leaves the pool once x
                // drops below 10, or passes 230 on the right.
                for (int i = 0; i < itemType.length; i++)
                    if (itemType[i] != -1)
                        if (movingLeft[i]) {
                            itemX[i] -= 5;
                            if (itemX[i] > 120)
                                itemY[i] -= 4;
                            else
                                itemY[i] += 4;
                            if (itemX[i] < 10) {
                                itemType[i] = -1;
                                activeItems--;
                            }
                        } else {
                            itemX[i] += 5;
                            if (itemX[i] < 120)
                                itemY[i] -= 4;
                            else
                                itemY[i] += 4;
                            if (itemX[i] > 230) {
                                itemType[i] = -1;
                                activeItems--;
                            }
                        }

                // once the marker has passed x 80 it keeps draining the player every few frames
                if (markerX > 10 && markerX < 80) {
                    // Net movement per frame is this step minus scrollSpeed. At speed 2 the marker
                    // advances 1 below x 80 and holds still above it; during a boost to 4 it
                    // retreats by 1 or 2.
                    markerX += 3;
                    if (++splashFrame > 2)
                        splashFrame = 0;
                    markerActive = true;
                } else if (markerX > 80) {
                    markerX += 2;
                    if (++splashFrame > 6)
                        splashFrame = 6;
                    markerActive = true;
                    // Every sixth frame past x 80 lowers the sprite's mood by 20. Once getMood is
                    // at most 0, state 3 starts the sinking sequence.
                    if (++sinkTimer > 5) {
                        sinkTimer = 0;
                        game.sprite.lowerMood(20);
                        if (game.sprite.getMood() <= 0)
                            setState((byte) 3);
                    }
                } else {
                    // markerActive is true only while markerX is above 10, and it switches new
                    // spawns to pushback markers.
                    markerActive = false;
                    markerX += 3;
                }
                if (++animFrame > 2)
                    animFrame = 0;
                if (bonusTimer > 0)
                    bonusTimer--;
                if (bonusItemTimer > 0) {
                    bonusItemTimer--;
                    bonusOffset--;
                }
                if (rewardTimer > 0) {
                    rewardTimer--;
                    rewardOffset--;
                }
                // Every hit zeroes comboTimer in onRoundAdvance, so 31 frames without a hit end
                // the streak.
                if (++comboTimer > 30)
                    roundCount = 0;
                // comboStep advances every three frames. Each time it passes 1 it is clamped back
                // and comboPhase counts up; the second clamp ends the animation, about nine frames
                // after the hit.
                if (comboActive) {
                    comboTick++;
                    if (comboTick > 2) {
                        comboTick = 0;
                        comboStep++;
                    }
                    if (comboStep > 1) {
                        comboStep = 1;
                        if (++comboPhase > 1) {
                            comboActive = false;
                            comboTick = 0;
                            comboPhase = 0;
                            comboStep = 0;
                        }
                    }
                }
                // bonusReady turns on from tick 31. It decides whether quitting shows results and
                // whether setState(4) pays the end bonus.
                tick++;
                if (tick > 30)
                    bonusReady = true;
                else
                    bonusReady = false;

                // Every tenth tick adds distance by elapsed time: 1 before tick 400, then 2, 3 and
                // 4 per 400-tick band, and 6 from tick 1600 on. Tick 400 itself already adds 2.
                if (tick % 10 == 0)
                    if (tick < 400)
                        distance++;
                    else if (tick < 800)
                        distance += 2;
                    else if (tick < 1200)
                        distance += 3;
                    else if (tick < 1600)
                        distance += 4;
                    else
                        distance += 6;
                if (tick % 200 == 0) {
                    if (difficulty < 11)
                        difficulty++;
                    System.out.println("时间变动");
                }
                break;
        }
    }

    /**
     * Judges a press in the left lane. The first occupied slot, in index order, whose y lies
     * between 143 and 227 exclusive is judged, and the method returns. At most one thing is scored
     * per press, and flying items are checked only when no slot is in that window.
     */
    public final void handleLeftSwipe() {
        leftSwipe = true;
        for (int i = 0; i < 10; i++)
            if (leftSlots[i] != -1 && leftSlotY[i] > 143 && leftSlotY[i] < 227) {
                // Slot bands by y, all exclusive: 155 to 170 perfect, 170 to 200 good, 200 to 215
                // rewarded but flagged as a miss, and the rest of the window a miss with no
                // reward. With y in steps of 4, perfect covers 156 to 168, good 172 to 196 and the
                // late band 204 to 212, while y 200 drops to the plain miss.
                if (leftSlotY[i] > 155 && leftSlotY[i] < 170) {
                    grantReward(leftSlots[i]);
                    flagLeftPerfect();
                    leftSlots[i] = -1;
                    return;
                }
                if (leftSlotY[i] > 170 && leftSlotY[i] < 200) {
                    grantReward(leftSlots[i]);
                    flagLeftGood();
                    // A good hit on a hand marker throws a flying item from the left lane, but
                    // only while fewer than six are active. The entry's pass count is zeroed first
                    // because spawnItem reads it to choose between a hand and a prize.
                    if (leftSlots[i] == 0 && activeItems < 6) {
                        System.out.println("创建左手");
                        popCountArr[popIndex] = 0;
                        spawnItem(popIndex, false);
                        activeItems++;
                        popIndex++;
                        if (popIndex > 9)
                            popIndex = 0;
                    }
                    leftSlots[i] = -1;
                    return;
                }
                if (leftSlotY[i] > 200 && leftSlotY[i] < 215) {
                    grantReward(leftSlots[i]);
                    flagLeftMiss();
                    leftSlots[i] = -1;
                    return;
                }
                leftMissTimer = 3;
                leftSlots[i] = -1;
                return;
            }

        // Only items travelling left, which were thrown from the right lane, and lying inside x 0
        // to 72 and y 143 to 227 are judged here.
        for (int j = 0; j < 10; j++)
            if (itemType[j] != -1 && movingLeft[j] && itemX[j] < 72 && itemX[j] > 0 && itemY[j] > 143 && itemY[j] < 227) {
                // The narrower box, x 15 to 45 and y 170 to 200, scores good and sends a hand back
                // through spawnItem. The wider box scores perfect but removes the item even when
                // it is a hand; anything else in the window is a miss and is also removed.
                if (itemX[j] < 45 && itemX[j] > 15 && itemY[j] > 170 && itemY[j] < 200) {
                    grantReward(itemType[j]);
                    if (itemType[j] == 0) {
                        spawnItem(j, false);
                    } else {
                        itemType[j] = -1;
                        activeItems--;
                    }
                    flagLeftGood();
                    return;
                }
                if (itemX[j] < 60 && itemX[j] > 0 && itemY[j] > 155 && itemY[j] < 215) {
                    flagLeftPerfect();
                    grantReward(itemType[j]);
                    activeItems--;
                    itemType[j] = -1;
                    return;
                }
                flagLeftMiss();
                activeItems--;
                itemType[j] = -1;
                return;
            }
    }

    /**
     * Shows only the miss effect and breaks the streak by zeroing roundCount.
     */
    private void flagLeftMiss() {
        leftPerfectTimer = 0;
        leftGoodTimer = 0;
        leftMissTimer = 3;
        roundCount = 0;
    }

    /**
     * Shows only the good effect and extends the streak through onRoundAdvance.
     */
    private void flagLeftGood() {
        leftPerfectTimer = 0;
        leftGoodTimer = 3;
        leftMissTimer = 0;
        onRoundAdvance();
    }

    /**
     * Shows only the perfect effect and extends the streak through onRoundAdvance.
     */
    private void flagLeftPerfect() {
        leftPerfectTimer = 3;
        leftGoodTimer = 0;
        leftMissTimer = 0;
        onRoundAdvance();
    }

    /**
     * Mirrors handleLeftSwipe for the right lane at x 210, with the same slot y bands, but sets
     * the effect timers inline instead of through flag helpers.
     */
    public final void handleRightSwipe() {
        rightSwipe = true;
        for (int i = 0; i < 10; i++)
            if (rightSlots[i] != -1 && rightSlotY[i] > 143 && rightSlotY[i] < 227) {
                if (rightSlotY[i] > 155 && rightSlotY[i] < 170) {
                    grantReward(rightSlots[i]);
                    rightPerfectTimer = 3;
                    rightSlots[i] = -1;
                    return;
                }
                if (rightSlotY[i] > 170 && rightSlotY[i] < 200) {
                    grantReward(rightSlots[i]);
                    rightGoodTimer = 3;
                    if (rightSlots[i] == 0 && activeItems < 6) {
                        popCountArr[popIndex] = 0;
                        spawnItem(popIndex, true);
                        activeItems++;
                        popIndex++;
                        if (popIndex > 9)
                            popIndex = 0;
                    }
                    rightSlots[i] = -1;
                    return;
                }
                if (rightSlotY[i] > 200 && rightSlotY[i] < 215) {
                    grantReward(rightSlots[i]);
                    rightMissTimer = 3;
                    rightSlots[i] = -1;
                    return;
                }
                rightMissTimer = 3;
                rightSlots[i] = -1;
                return;
            }

        // Only items travelling right, which were thrown from the left lane, and lying inside x
        // 180 to 240 and y 143 to 227 are judged here; the good box is x 195 to 225 and y 170 to
        // 200.
        for (int j = 0; j < 10; j++)
            if (itemType[j] != -1 && !movingLeft[j] && itemX[j] < 240 && itemX[j] > 180 && itemY[j] > 143 && itemY[j] < 227) {
                if (itemX[j] < 225 && itemX[j] > 195 && itemY[j] > 170 && itemY[j] < 200) {
                    grantReward(itemType[j]);
                    if (itemType[j] == 0)
                        spawnItem(j, true);
                    else {
                        itemType[j] = -1;
                        activeItems--;
                    }
                    rightGoodTimer = 3;
                    rightPerfectTimer = 0;
                    rightMissTimer = 0;
                    onRoundAdvance();
                    return;
                }
                if (itemX[j] < 240 && itemX[j] > 180 && itemY[j] > 155 && itemY[j] < 215) {
                    rightGoodTimer = 0;
                    rightPerfectTimer = 3;
                    rightMissTimer = 0;
                    onRoundAdvance();
                    grantReward(itemType[j]);
                    activeItems--;
                    itemType[j] = -1;
                    return;
                }
                rightGoodTimer = 0;
                rightPerfectTimer = 0;
                rightMissTimer = 3;
                roundCount = 0;
                activeItems--;
                itemType[j] = -1;
                return;
            }

    }

    /**
     * Places a flying item in pool entry pop at the throwing lane, y 185, headed for the other
     * lane. popCountArr[pop] counts hand throws for that entry from both lanes. A left throw
     * becomes a prize once the count exceeds 4, and a right throw once it exceeds 5. With good
     * catches each time, a chain started by a left hit becomes a prize on its seventh throw, and
     * one started on the right on its sixth, both from the left.
     */
    private void spawnItem(int pop, boolean rightSide) {
        System.out.println("popNum[" + pop + "]:" + popCountArr[pop]);
        if (!rightSide) {
            if (popCountArr[pop] > 4) {
                // Prize rolls use the same thresholds as slot spawning: below 9 gives kind 4,
                // below 29 kind 3, and anything else kind 2.
                int roll = Assets.random(100);
                int type;
                if (roll < 9)
                    type = 4;
                else if (roll < 29)
                    type = 3;
                else
                    type = 2;
                itemType[pop] = type;
                itemX[pop] = 30;
                itemY[pop] = 185;
                movingLeft[pop] = false;
            } else {
                itemType[pop] = 0;
                itemX[pop] = 30;
                itemY[pop] = 185;
                movingLeft[pop] = rightSide;
                popCountArr[pop]++;
            }
        } else if (popCountArr[pop] > 5) {
            int roll = Assets.random(99);
            int type;
            if (roll < 9)
                type = 4;
            else if (roll < 29)
                type = 3;
            else
                type = 2;
            itemType[pop] = type;
            itemX[pop] = 210;
            itemY[pop] = 185;
            movingLeft[pop] = rightSide;
        } else {
            itemType[pop] = 0;
            itemX[pop] = 210;
            itemY[pop] = 185;
            movingLeft[pop] = rightSide;
            popCountArr[pop]++;
        }
    }

    /**
     * Applies a hit's effect by kind. Kind 0 starts a speed boost and calls takeDamage(2), and
     * kind 1 counts a bonus pickup. Kinds 2 to 4 add 1, 2 or 5 to both points and the sprite's
     * score. Kind 5 pushes the chasing marker back 20 pixels.
     */
    private void grantReward(int i) {
        System.out.println("奖励编号:" + i);
        switch (i) {
            case 0:
                speedBoost = true;
                boostTimer = 0;
                scrollSpeed = 4;
                game.sprite.takeDamage(2);
                break;

            case 1:
                bonusItemTimer = 10;
                bonusOffset = 0;
                rewardCount++;
                break;

            case 2:
                points++;
                rewardTimer = 10;
                rewardOffset = 0;
                rewardKind = 0;
                game.sprite.addScore(1);
                break;

            case 3:
                points += 2;
                rewardTimer = 10;
                rewardOffset = 0;
                rewardKind = 1;
                game.sprite.addScore(2);
                break;

            case 4:
                points += 5;
                rewardTimer = 10;
                rewardOffset = 0;
                rewardKind = 2;
                game.sprite.addScore(5);
                break;

            case 5:
                markerX -= 20;
                // The seventh pushback since the last reset sends the marker to -500; at a drift
                // of 1 per frame it then takes about 510 frames to reach x 10.
                eventCount++;
                if (eventCount > 6) {
                    eventCount = 0;
                    markerX = -500;
                }
                break;
        }
    }

    public final byte getState() {
        return state;
    }

    /**
     * Sets the state and runs its entry actions. State 0 resets the session, and state 4 records
     * best distance and health lost and may pay the end bonus. The other states only change what
     * update, render and onKey do.
     */
    public final void setState(byte newState) {
        state = newState;
        switch (state) {

            case 0:
                tick = 0;
                for (int i = 0; i < 10; i++) {
                    leftSlots[i] = -1;
                    rightSlots[i] = -1;
                    leftSlotY[i] = -1;
                    rightSlotY[i] = -1;
                    movingLeft[i] = false;
                    itemType[i] = -1;
                }

                leftSlotIndex = 0;
                rightSlotIndex = 0;
                rewardCount = 0;
                popIndex = 0;
                activeItems = 0;
                markerX = -500;
                eventCount = 0;
                dropY = 0;
                bounceCount = 0;
                bounceStage = 0;
                bounceTotal = 0;
                buoyLeftX = 20;
                buoyRightX = 200;
                // startHealth snapshots health at session start so that setState(4) can compute
                // healthLost.
                startHealth = game.sprite.getHealth();
                sidePanelX = -50;
                enterCounter = 0;
                panelDone = false;
                panelY = 30;
                panelAtTop = false;
                resultIndex = 0;
                resultTimer = 0;
                resultBlink = 0;
                ringFrame = 0;
                waveOffset = 0;
                bgOffset = 0;
                lineOffset = 0;
                bandOffset = 0;
                rewardCount = 0;
                points = 0;
                distance = 0;
                difficulty = 0;
                bestDistance = 0;
                // The stored best is taken from loadedData[3] only when saved records exist;
                // otherwise it stays 0.
                if (DietGame.hasSave())
                    bestDistance = game.loadedData[3];
                showBadges = true;
                break;

            case 4:
                if (distance > bestDistance)
                    bestDistance = distance;
                // healthLost is the drop in getHealth since setState(0). render shows it as tens,
                // a dot, then units, so 73 reads 7.3.
                healthLost = startHealth - game.sprite.getHealth();
                // The end bonus requires bonusReady. The base range depends on getHealth: below
                // 85, below 95, or above. Rank 0 adds 300, rank 2 doubles, rank 4 triples, and
                // other ranks keep the base. A base of 250 becomes 550, 500 or 750.
                if (bonusReady)
                    if (game.sprite.getHealth() < 85) {
                        switch (game.sprite.accessoryId) {
                            default:
                                game.offerReward(200 + Assets.random(120));
                                break;

                            case 0:
                                game.offerReward(200 + Assets.random(120) + 300);
                                break;

                            case 2:
                                game.offerReward((200 + Assets.random(120)) * 2);
                                break;

                            case 4:
                                game.offerReward((200 + Assets.random(120)) * 3);
                                break;
                        }
                    } else if (game.sprite.getHealth() < 95) {
                        switch (game.sprite.accessoryId) {
                            default:
                                game.offerReward(110 + Assets.random(80));
                                break;

                            case 0:
                                game.offerReward(110 + Assets.random(80) + 300);
                                break;

                            case 2:
                                game.offerReward((110 + Assets.random(80)) * 2);
                                break;

                            case 4:
                                game.offerReward((110 + Assets.random(80)) * 3);
                                break;
                        }
                    } else {
                        switch (game.sprite.accessoryId) {
                            default:
                                game.offerReward(50 + Assets.random(40));
                                break;

                            case 0:
                                game.offerReward(50 + Assets.random(40) + 300);
                                break;

                            case 2:
                                game.offerReward((50 + Assets.random(40)) * 2);
                                break;

                            case 4:
                                game.offerReward((50 + Assets.random(40)) * 3);
                                break;
                        }
                    }
                break;
        }
    }

    /**
     * Counts one more consecutive hit and adds the new streak length to distance, so hits 1, 2 and
     * 3 add 1 + 2 + 3 = 6. From the second hit on, weapon, helmet and boots ids can each pay
     * score, points or mood at multiples of 10 or 20. The streak itself pays 1 point at 5, 2 at
     * 10, and 5 at 15 and every later multiple of 5.
     */
    private void onRoundAdvance() {
        roundCount++;
        distance += roundCount;
        // Zeroing the offsets puts any rising reward icon back at its base height.
        bonusOffset = 0;
        rewardOffset = 0;
        if (roundCount > 1) {
            switch (game.sprite.getWeapon()) {
                case 0:
                    if (roundCount % 10 == 0) {
                        game.sprite.addScore(15);
                        bonusTimer = 10;
                        bonusAmount = 15;
                        points += 15;
                    }
                    break;

                case 1:
                    if (roundCount % 10 == 0)
                        game.sprite.raiseMood(10);
                    break;

                case 2:
                    // With weapon 2, a multiple of 20 pays 30 mood and the break skips the
                    // multiple-of-10 check, so streak 20 gives 30 rather than 40.
                    if (roundCount % 20 == 0) {
                        game.sprite.raiseMood(30);
                        break;
                    }
                    if (roundCount % 10 == 0)
                        game.sprite.raiseMood(10);
                    break;

                case 3:
                    if (roundCount % 10 == 0) {
                        game.sprite.addScore(30);
                        points += 30;
                        bonusTimer = 10;
                        bonusAmount = 30;
                    }
                    break;

                case 7:
                    if (roundCount % 10 == 0)
                        game.sprite.raiseMood(7);
                    break;
            }
            switch (game.sprite.helmetId) {
                case 1:
                    if (roundCount % 10 == 0)
                        game.sprite.raiseMood(5);
                    break;

                case 3:
                    if (roundCount % 10 == 0) {
                        game.sprite.addScore(15);
                        points += 15;
                        bonusTimer = 10;
                        bonusAmount = 15;
                    }
                    break;

                case 7:
                    if (roundCount % 10 == 0) {
                        game.sprite.addScore(100);
                        points += 100;
                        game.sprite.raiseMood(10);
                        bonusTimer = 10;
                        bonusAmount = 100;
                    }
                    break;
            }
            switch (game.sprite.bootsId) {
                case 2:
                    if (roundCount % 10 == 0) {
                        game.sprite.addScore(15);
                        points += 15;
                        game.sprite.raiseMood(10);
                        bonusTimer = 10;
                        bonusAmount = 15;
                    }
                    break;

                case 4:
                    if (roundCount % 10 == 0) {
                        game.sprite.addScore(20);
                        points += 20;
                        game.sprite.raiseMood(5);
                        bonusTimer = 10;
                        bonusAmount = 20;
                    }
                    break;

                case 5:
                    if (roundCount % 10 == 0) {
                        game.sprite.addScore(25);
                        points += 25;
                        bonusTimer = 10;
                        bonusAmount = 25;
                    }
                    break;

                case 6:
                    if (roundCount % 20 == 0) {
                        game.sprite.addScore(30);
                        points += 30;
                        bonusTimer = 10;
                        bonusAmount = 30;
                    }
                    break;

                case 7:
                    if (roundCount % 10 == 0) {
                        game.sprite.addScore(30);
                        points += 30;
                        bonusTimer = 10;
                        bonusAmount = 30;
                    }
                    // With boots 7, streak 20 pays both the 30 score from the check above and 30
                    // mood.
                    if (roundCount % 20 == 0)
                        game.sprite.raiseMood(30);
                    break;
            }
            comboActive = true;
            if (roundCount >= 5)
                if (roundCount < 10) {
                    if (roundCount % 5 == 0) {
                        rewardTimer = 10;
                        rewardKind = 0;
                        game.sprite.addScore(1);
                        points++;
                    }
                } else if (roundCount < 15) {
                    if (roundCount % 5 == 0) {
                        rewardTimer = 10;
                        rewardKind = 1;
                        game.sprite.addScore(2);
                        points += 2;
                    }
                } else if (roundCount % 5 == 0) {
                    rewardTimer = 10;
                    rewardKind = 2;
                    game.sprite.addScore(5);
                    points += 5;
                }
        }
        // Every hit zeroes comboTimer, keeping the streak alive for another 30 frames, and
        // restarts any running combo animation from step 0.
        comboStep = 0;
        comboTick = 0;
        comboPhase = 0;
        comboTimer = 0;
    }

    public final int getPoints() {
        return points;
    }

    public final void onKey(int i, boolean pressed) {
        // Key codes follow MIDP Canvas: 35 is '#', 53 is '5'. In play '#' opens state 5. There -7
        // resumes play and -6 ends the run. On results, -5 or 53 leave through scheduleScreen(0).
        if (pressed)
            if (state == 2) {
                switch (i) {
                    case 35: // '#'
                        setState((byte) 5);
                        break;
                }
            } else if (state == 4) {
                switch (i) {
                    case -5:
                    case 53:
                        game.scheduleScreen(0);
                        break;
                }
            } else if (state == 5)
                switch (i) {
                    case -7:
                        setState((byte) 2);
                        break;

                    case -6:
                        // Quitting before bonusReady, that is before tick 31, leaves at once
                        // without results. After that it runs the sinking sequence and then the
                        // results screen.
                        if (bonusReady)
                            setState((byte) 3);
                        else
                            game.scheduleScreen(0);
                        break;
                }
    }

    public final int getRewardCount() {
        return rewardCount;
    }

    /**
     * Returns the larger of this run's distance and the best loaded at setState(0) or raised at
     * setState(4).
     */
    public final int getBestDistance() {
        if (distance > bestDistance)
            return distance;
        else
            return bestDistance;
    }

    private DietGame game;
    private byte state;
    private String tutorialText = "接住手掌，\n可以让游泳速度提高。\n4键控制左边的圆圈\n6键控制右边的圆圈。\n";
    private TextBox tutorialBox = new TextBox(tutorialText, 160, 100);
    private int buoyLeftX = 20;
    private int buoyRightX = 200;
    private boolean leftSwipe;
    private boolean rightSwipe;
    private int leftGoodTimer;
    private int rightGoodTimer;
    private int leftPerfectTimer;
    private int rightPerfectTimer;
    private int leftMissTimer;
    private int rightMissTimer;
    private int leftBadgeFrame;
    private int rightBadgeFrame;
    private int animFrame;
    private int blinkFrame;
    private int scrollStep = 4;
    /**
     * Left lane marker ring: one kind per entry, with -1 for empty; leftSlotY holds each entry's y
     * and leftSlotIndex the next entry to reuse.
     */
    private byte[] leftSlots = new byte[10];
    private byte[] rightSlots = new byte[10];
    private byte leftSlotIndex;
    private byte rightSlotIndex;
    /**
     * Flying item pool of ten entries. An entry is free when itemType is -1, and movingLeft true
     * means the item was thrown from the right lane.
     */
    private boolean[] movingLeft = new boolean[10];
    private int[] itemType = new int[10];
    private int[] itemX = new int[10];
    private int[] itemY = new int[10];
    /**
     * Counts live pool entries; slot hits stop throwing new items once it reaches 6.
     */
    private int activeItems;
    private int popIndex;
    /**
     * Hand throws per pool entry, read by spawnItem to decide when a hand turns into a prize.
     */
    private int[] popCountArr = new int[10];
    private int[] leftSlotY = new int[10];
    private int[] rightSlotY = new int[10];
    private int splashFrame;
    private boolean markerActive;
    private int resultIndex;
    private int resultTimer;
    private int scrollSpeed = 2;
    private boolean speedBoost;
    private int boostTimer;
    private int difficulty;
    private int spawnTimer;
    /**
     * x of the chasing marker: at 0 or below it is not drawn, and above 80 it drains mood.
     */
    private int markerX;
    private int eventCount;
    private int ringFrame;
    private int waveOffset;
    private int bgOffset;
    private int lineOffset;
    private boolean showBadges;
    private boolean showBands;
    private int bandOffset;
    private int sidePanelX = -50;
    private int enterCounter;
    private boolean panelDone;
    private boolean panelAtTop;
    private int panelY = 30;
    private int resultBlink;
    /**
     * Play frames since setState(0); it drives distance, difficulty and bonusReady.
     */
    private int tick;
    private int dropY;
    private int bounceCount;
    private int bounceStage;
    private int bounceTotal;
    private int sinkTimer;
    private int rewardCount;
    private int points;
    private int distance;
    private int bestDistance;
    private int startHealth;
    private int healthLost;
    private boolean comboActive;
    private int comboStep;
    private int comboTick;
    private int comboPhase;
    private int comboTimer;
    /**
     * Current streak of consecutive hits. It is zeroed by flagLeftMiss, by a missed right-lane
     * flying item and after 31 frames without a hit.
     */
    private int roundCount;
    private int bonusTimer;
    private int bonusAmount;
    private int bonusItemTimer;
    private int rewardTimer;
    private int rewardKind;
    private int bonusOffset;
    private int rewardOffset;
    /**
     * True once tick passes 30; gates the end bonus and whether quitting shows results.
     */
    private boolean bonusReady;
}
