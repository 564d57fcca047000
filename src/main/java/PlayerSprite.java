/*
 * Models the player character of a J2ME game: its position, its stats (health, mood, fuel, score),
 * its equipment ids and the image picked for its current state. The owning DietGame records the
 * held key through setKeyInput, calls update once per frame and draw to render. update moves the
 * sprite according to state: states 0, 5 and 6 are free walking within bounds, state 3 is an orbit
 * around (120, 194) driven by game.scoreScreen's state, and state 4 is a scripted sequence started
 * by attacking. The handle*Key methods pass presses on to the stage, swim, score and menu objects
 * of game. The stat methods clamp their values, and the equipment setters keep game.barMax in step
 * by removing the old item's bonus before adding the new one.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerSprite {

	public int posX;

	public int posY;

	public static int[] sizeTable = { 15, 23 };

	public int fuel;

	public int score;

	public int health;

	public int mood;

	/**
	 * Pixels moved per update in walking states 0, 5 and 6; the constructor sets it to 6.
	 */
	private int moveSpeed;

	/**
	 * Pixels moved per update when steering inward in state 3; speedStep is capped at one less
	 * than this.
	 */
	private int stepSize;

	/**
	 * 1 means right and 0 means left; it picks the right or left equipment images and the sign of
	 * their x offsets in draw.
	 */
	private int facing;

	/**
	 * Copy of facing taken when no key is held, so advanceFrame(-1) can pick the idle image.
	 */
	private int lastFacing;

	private Image image;

	/**
	 * Selects the branch taken in update and draw; set through setState.
	 */
	private int state;

	/**
	 * Last key code from setKeyInput; update acts on it only while keyHeld is true.
	 */
	private int keyCode;

	private boolean keyHeld;

	private DietGame game;

	/**
	 * Frame counter 0..4 shared by the walk and run cycles, so a change of direction continues
	 * from the current index.
	 */
	private int animIndex;

	/**
	 * Vertical lift subtracted from all three equipment overlays: 0 on the first walk or run
	 * frame, 3 on the others.
	 */
	private int offsetY;

	/**
	 * Extra vertical shift added only to the boots overlay; -2 on the first walk or run frame,
	 * else 0.
	 */
	private int offsetAdjust;

	/**
	 * Orbit angle in degrees used in state 3; setState(3) also resets it to 270.
	 */
	private int angle = 270;

	/**
	 * angle % 90, used as the row index into Assets.ORBIT_TABLE within a quadrant.
	 */
	private int angleStep;

	private boolean attacking;

	private int downLoopFrame;

	private int downStep;

	private boolean resetFlag;

	/**
	 * In state 3 this picks the drift direction and the one key that steers back: 0 drifts x down
	 * and is countered by the right key, 2 drifts y down and is countered by the down key, 3
	 * drifts y up and is countered by the up key.
	 */
	private int phase;

	/**
	 * Outward drift per update in scoreScreen state 2, recomputed from the speed level on every
	 * update.
	 */
	private int speedStep;

	/**
	 * True while no key is held in state 3; blinkImage swaps images only while it is set.
	 */
	private boolean blinking;

	/**
	 * Distance from the orbit centre: steering lowers it by stepSize, drift raises it by
	 * speedStep, and reaching an edge resets it to 100.
	 */
	private int radius;

	private boolean turningRight;

	private boolean turningLeft;

	/**
	 * Angle at which a rotation started by startRotation stops; turningRight counts up to it and
	 * turningLeft counts down.
	 */
	private int targetAngle;

	/**
	 * Each of these flags plays a three-frame overlay animation in scoreScreen state 2 and then
	 * clears itself.
	 */
	private boolean loopAnim;

	private int loopFrame;

	private boolean shaking;

	private int shakeFrame;

	private boolean pulsing;

	private int pulseFrame;

	public int weaponId;

	public int accessoryId;

	public int helmetId;

	public int bootsId;

	public int extraId;

	/**
	 * setState(0) loads the standing image before resetDefaults sets the stats, so a new sprite
	 * starts standing at (120, 305).
	 */
	public PlayerSprite(DietGame dietGame) {
		this.game = dietGame;
		this.moveSpeed = 6;
		this.stepSize = 5;
		this.posX = 120;
		this.posY = 305;
		this.setState(0);
		this.resetDefaults();
	}

	/**
	 * These values match the caps enforced elsewhere: health 102, mood 100 and fuel 750. Equipment
	 * id -1 means none; ids are assigned directly here without touching game.barMax.
	 */
	public final void resetDefaults() {
		this.health = 102;
		this.mood = 100;
		this.fuel = 750;
		this.score = 0;
		this.weaponId = -1;
		this.helmetId = -1;
		this.bootsId = -1;
		this.accessoryId = -1;
		this.extraId = -1;
	}

	public final void resetOffsets() {
		this.offsetY = 0;
		this.offsetAdjust = 0;
		this.resetFlag = false;
	}

	/**
	 * Only states 0, 3 and 4 load an image or a position here; any other state keeps the previous
	 * image and position.
	 */
	public final void setState(int newState) {
		this.state = newState;

		switch (this.state) {

		case 0:
			this.image = Assets.loadImage(Assets.IMG_STAND);
			break;

		case 3:
			this.image = Assets.loadImage(Assets.IMG_PULSE_0);
			this.facing = 1;
			// State 3 starts facing right at (60, 190) with radius 60, angle 270, phase 0 and no
			// rotation pending.
			this.setPosition(60, 190);
			this.radius = 60;
			this.phase = 0;
			this.angle = 270;
			this.angleStep = 0;
			this.turningRight = false;
			this.turningLeft = false;
			this.targetAngle = 0;
			break;

		case 4:
			this.setPosition(57, 105);
			this.image = Assets.loadImage(Assets.IMG_DOWN);
			this.attacking = false;
			this.downLoopFrame = 0;
			this.downStep = 0;
		}
	}

	/**
	 * Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so (posX, posY) is the bottom centre of the
	 * body; the overlays use 3 (HCENTER | VCENTER) and are centred on their computed points.
	 */
	public final void draw(Graphics g) {

		switch (this.state) {

		case 0:
		case 5:
		case 6:

			// shoeX and shoeY are reused as the x and y offsets of the weapon, helmet and boots
			// overlays in turn, and are reset to 0 before each one.
			int shoeX = 0;
			int shoeY = 0;

			g.drawImage(this.image, this.posX, this.posY, 33);
			g.drawImage(Assets.loadImage(Assets.IMG_BODY), this.posX, this.posY - 50, 33);
			Image headImg = Assets.loadImage(Assets.IMG_HEAD);
			g.drawImage(headImg, this.posX, this.posY - 63, 33);
			DietGame.drawNumber(Assets.MOOD_DIGITS, this.mood, this.posX - 5,
					this.posY - 64, 33, g);

			// Example: weapon 0 facing right is centred at (posX + 4, posY - 13 - offsetY); facing
			// left mirrors x to posX - 4. Ids that no case lists are drawn with offsets 0, 0.
			if (this.weaponId != -1) {
				switch (this.weaponId) {

				case 6:
					shoeX = 1;
					shoeY = 13;
					break;

				case 0:
					shoeX = 4;
					shoeY = 13;
					break;

				case 1:
					// Case 1 has no break and falls into case 8, so weapon 1 gets shoeX 1 and
					// shoeY 15.
					shoeX = 1;

				case 8:
					shoeY = 15;
					break;

				case 2:
					shoeY = 15;
					break;

				case 3:
					shoeX = 2;
					shoeY = 14;
					break;

				case 4:
					shoeY = 15;
					break;

				case 5:
					shoeY = 15;
					break;

				case 7:
					shoeY = 15;
					break;
				}

				if (this.facing != 0)
					g.drawImage(
							Assets.loadImage(Assets.WEAPON_RIGHT_BASE
									+ this.weaponId), this.posX + shoeX,
							this.posY - shoeY - this.offsetY, 3);
				else
					g.drawImage(
							Assets.loadImage(Assets.WEAPON_LEFT_BASE
									+ this.weaponId), this.posX - shoeX,
							this.posY - shoeY - this.offsetY, 3);
			}

			shoeX = 0;
			shoeY = 0;
			if (this.helmetId != -1) {

				switch (this.helmetId) {
				case 0:
					shoeY = 32;
					break;

				case 3:
					shoeY = 32;
					break;

				case 4:
					shoeY = 32;
					break;

				case 5:
					shoeY = 32;
					break;

				case 6:
					shoeY = 32;
					shoeX = 1;
					break;

				case 7:
					shoeY = 32;
					shoeX = -1;
					break;

				case 1:
					shoeY = 34;
					break;

				case 2:
					shoeY = 32;
					break;
				}

				if (this.facing != 0)
					g.drawImage(Assets.loadImage(Assets.HELMET_RIGHT_BASE
							+ this.helmetId), this.posX + shoeX, this.posY
							- shoeY - this.offsetY, 3);
				else
					g.drawImage(
							Assets.loadImage(Assets.HELMET_LEFT_BASE
									+ this.helmetId), this.posX - shoeX,
							this.posY - shoeY - this.offsetY, 3);
			}

			shoeX = 0;
			shoeY = 0;
			if (this.bootsId != -1) {

				// Boots 0 and 1 clear offsetAdjust before it is used, so they never take the -2
				// shift of the first walk frame; the other boots keep it until advanceFrame
				// changes it.
				switch (this.bootsId) {
				case 0:
					this.offsetAdjust = 0;
					shoeY = 28;
					break;

				case 1:
					this.offsetAdjust = 0;
					shoeX = 4;
					shoeY = 25;
					break;

				case 7:
					shoeX = -3;
					shoeY = 39;
					break;

				case 6:
					shoeY = 12;
					break;

				case 2:
					shoeX = 2;
					shoeY = 24;
					break;

				case 3:
					shoeX = 2;
					shoeY = 25;
					break;

				case 4:
					shoeX = 2;
					shoeY = 24;
					break;

				case 5:
					shoeX = 1;
					shoeY = 24;
					break;
				}

				if (this.facing != 0)
					g.drawImage(
							Assets.loadImage(Assets.BOOTS_RIGHT_BASE
									+ this.bootsId), this.posX + shoeX,
							this.posY - shoeY - this.offsetY + this.offsetAdjust,
							3);
				else
					g.drawImage(
							Assets.loadImage(Assets.BOOTS_LEFT_BASE
									+ this.bootsId), this.posX - shoeX,
							this.posY - shoeY - this.offsetY + this.offsetAdjust,
							3);
			}
			break;

		// States 1 and 2 draw only as shown here; unknown states draw nothing.
		case 1:
		default:
			break;

		case 2:
			g.drawImage(this.image, this.posX, this.posY, 33);
			break;

		case 3:
			g.drawImage(this.image, this.posX, this.posY, 33);
			break;

		case 4:
			g.drawImage(this.image, this.posX, this.posY, 33);
			break;
		}
	}

	/**
	 * Any direction other than 0 or 1 (update passes -1) picks an idle image from lastFacing and
	 * leaves offsetY and offsetAdjust as they were. Direction 0 cycles the walk images and 1 the
	 * run images; animIndex then wraps from 4 back to 0.
	 */
	private void advanceFrame(int direction) {
		switch (direction) {

		default:
			switch (this.lastFacing) {

			case 0:
				this.image = Assets.loadImage(Assets.IMG_STAND);
				break;

			case 1:
				this.image = Assets.loadImage(Assets.IMG_PULSE_0);
				break;

			default:
				break;
			}
			break;

		case 0:
			switch (this.animIndex) {

			case 0:
				this.image = Assets.loadImage(Assets.IMG_WALK_0);
				this.offsetY = 0;
				this.offsetAdjust = -2;
				break;

			case 1:
				this.image = Assets.loadImage(Assets.IMG_WALK_1);
				this.offsetY = 3;
				this.offsetAdjust = 0;
				break;

			case 2:
				this.image = Assets.loadImage(Assets.IMG_WALK_2);
				this.offsetY = 3;
				this.offsetAdjust = 0;
				break;

			case 3:
				this.image = Assets.loadImage(Assets.IMG_WALK_3);
				this.offsetY = 3;
				this.offsetAdjust = 0;
				break;

			case 4:
				this.image = Assets.loadImage(Assets.IMG_WALK_4);
				this.offsetY = 3;
				this.offsetAdjust = 0;
				break;
			}

			this.animIndex++;
			if (this.animIndex > 4)
				this.animIndex = 0;
			break;

		case 1:
			switch (this.animIndex) {

			case 0:
				this.image = Assets.loadImage(Assets.IMG_RUN_0);
				this.offsetY = 0;
				this.offsetAdjust = -2;
				break;

			case 1:
				this.image = Assets.loadImage(Assets.IMG_RUN_1);
				this.offsetY = 3;
				this.offsetAdjust = 0;
				break;

			case 2:
				this.image = Assets.loadImage(Assets.IMG_RUN_2);
				this.offsetY = 3;
				this.offsetAdjust = 0;
				break;

			case 3:
				this.image = Assets.loadImage(Assets.IMG_RUN_3);
				this.offsetY = 3;
				this.offsetAdjust = 0;
				break;

			case 4:
				this.image = Assets.loadImage(Assets.IMG_RUN_4);
				this.offsetY = 3;
				this.offsetAdjust = 0;
				break;
			}

			this.animIndex++;
			if (this.animIndex > 4)
				this.animIndex = 0;
			break;
		}
	}

	/**
	 * Each call also advances the animation, so a blocked move that is undone by a second moveBy
	 * leaves the position as it was but advances animIndex by two.
	 */
	private void moveBy(int dx, int dy) {
		this.posX += dx;
		this.posY += dy;
		this.advanceFrame(this.facing);
	}

	/**
	 * press false clears keyHeld, which makes update show the idle image on its next call.
	 */
	public final void setKeyInput(int code, boolean press) {
		this.keyCode = code;
		this.keyHeld = press;
	}

	/**
	 * Acts only on presses and compares against firstStage's action; 53 is Canvas.KEY_NUM5 and 56
	 * is KEY_NUM8, and in FISH_AROUND they catch a normal or a special fish.
	 */
	public final void handleMiniGameKey(int code, boolean press) {
		if (press) {
			if (this.game.stageManager.firstStage.getAction() == FishingGame.INIT) {
				switch (code) {
				case -5:
				case 53:
					this.game.stageManager.firstStage.setAction(FishingGame.FISH_DOWN);
					break;
				default:
					break;
				}
			} else if (this.game.stageManager.firstStage.getAction() == FishingGame.FISH_AROUND) {
				switch (code) {
				case 53:
					this.game.stageManager.firstStage.catchFish();
					break;
				case 56:
					this.game.stageManager.firstStage.catchSpecialFish();
					break;
				default:
					break;
				}
			} else if (this.game.stageManager.firstStage.getAction() == FishingGame.FISH_RESULT) {
				switch (code) {
				case -5:
				case 53:
					this.game.stageManager.firstStage.leaveGame();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Reads keyHeld rather than taking its own press flag, so setKeyInput must be called first.
	 * Fire in swim state 0 moves swimScreen to state 1 and sets attacking, which starts the state
	 * 4 sequence in update.
	 */
	public final void handleMoveKey(int code) {
		if (this.keyHeld) {
			if (this.game.swimScreen.getState() == 0) {
				switch (code) {
				case -5:
				case 53:
					this.game.swimScreen.setState((byte) 1);
					this.attacking = true;
					break;
				default:
					break;
				}
			} else if (this.game.swimScreen.getState() == 2) {
				switch (code) {
				case -3:
				case 52:
					this.game.swimScreen.handleLeftSwipe();
					break;
				case -4:
				case 54:
					this.game.swimScreen.handleRightSwipe();
					break;
				}
			}
		}
	}

	/**
	 * In stage state 0 every press also goes to textPanel.press, before fire moves the stage to
	 * state 1; in state 2, KEY_NUM6 lowers the power and KEY_NUM4 raises it.
	 */
	public final void handleSideKey(int code, boolean press) {
		if (press) {
			// getState() is evaluated again for each branch, up to three times per key press.
			if (this.game.stageManager.secondStage.getState() == 0) {
				this.game.stageManager.secondStage.textPanel.press(
						code);
				switch (code) {
				case -5:
				case 53:
					this.game.stageManager.secondStage.setState((byte) 1);
					break;
				default:
					break;
				}
			} else if (this.game.stageManager.secondStage.getState() == 2) {
				switch (code) {
				case 54:
					this.game.stageManager.secondStage.reducePower();
					break;
				case 52:
					this.game.stageManager.secondStage.increasePower();
					break;
				}
			} else if (this.game.stageManager.secondStage
					.getState() == 4) {
				switch (code) {
				case -5:
				case 53:
					this.game.stageManager.secondStage.leaveGame();
					return;
				}
			}
		}
	}

	public final void handleFireKey(int code, boolean press) {
		// While game.transitionTimer is anything other than -1, presses are dropped, so no menu
		// button or miss check can fire during a transition.
		if (this.game.transitionTimer != -1)
			press = false;
		if (press) {
			switch (code) {
			case -5:
			case 53:
				switch (this.game.getScreenId()) {
				case 0:
					this.game.checkMenuButtons();
					break;

				case 1:
					this.game.scoreScreen.checkMisses();
					break;
				}
				break;
			}
		}
	}

	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	/**
	 * The first switch applies key-driven movement; the second then runs automatic per-frame
	 * motion for states 3 and 4, so in state 3 a steering step is applied before that frame's
	 * outward drift.
	 */
	public final void update() {
		System.out.println("state  =" + this.state);

		switch (this.state) {

		case 0:
			// Movement in state 0 happens only while the game is on screen id 0.
			if (this.game.getScreenId() == 0) {
				if (this.keyHeld) {
					switch (this.keyCode) {
					case -4:
					case 54:
						this.facing = 1;
						this.moveBy(this.moveSpeed, 0);

						// Move first and then check: the new spot stays if it lies in the band y
						// 210..240, x 45..176 or in the strip y >= 295, x 10..220; otherwise the
						// move is undone. From (120, 305) one right step gives (126, 305), inside
						// the strip, so it stays.
						if (this.posY >= 210 && this.posY <= 240 && this.posX <= 176
								&& this.posX >= 45 || this.posY >= 295 && this.posX >= 10
								&& this.posX <= 220)
							break;
						this.moveBy(-this.moveSpeed, 0);
						break;

					case -3:
					case 52:
						this.moveBy(-this.moveSpeed, 0);
						this.facing = 0;

						// Same check as the right move, except that the bottom strip allows x up
						// to 240.
						if (this.posY >= 210 && this.posY <= 240 && this.posX <= 176
								&& this.posX >= 45 || this.posY >= 295 && this.posX >= 10
								&& this.posX <= 240)
							break;
						this.moveBy(this.moveSpeed, 0);
						break;

					case -2:
					case 56:
						this.moveBy(0, this.moveSpeed);
						// Down is kept inside the column x 100..140, y 210..305, or the band x
						// 45..210, y 210..235.
						if (this.posY <= 305 && this.posX >= 100 && this.posX <= 140
								&& this.posY >= 210 || this.posX >= 45
								&& this.posX <= 210 && this.posY <= 235
								&& this.posY >= 210)
							break;
						this.moveBy(0, -this.moveSpeed);
						break;

					case -1:
					case 50:
						this.moveBy(0, -this.moveSpeed);
						// Up keeps the same column as down but with no upper limit on y, only y >=
						// 210.
						if (this.posX >= 100 && this.posX <= 140 && this.posY >= 210
								|| this.posX >= 45 && this.posX <= 210
								&& this.posY <= 235 && this.posY >= 210)
							break;
						this.moveBy(0, this.moveSpeed);
						break;
					}
				} else {
					this.lastFacing = this.facing != 0 ? 1 : 0;
					this.advanceFrame(-1);
				}
			}
			break;

		case 3:
			// scoreScreen state 0 waits for fire to start the intro lap (state 1); keys steer only
			// in state 2, and state 1 ignores them here.
			if (this.game.scoreScreen.getState() != 0) {
				if (this.game.scoreScreen.getState() == 2) {
					if (this.keyHeld) {
						switch (this.keyCode) {
						case -4:
						case 54:
							// Steering moves by stepSize only while short of the limit (x 100, y
							// 175 or y 215) and lowers radius by the same amount; takeDamage(1)
							// applies only on updates where scoreScreen.ticks is a multiple of 6.
							if (this.phase == 0) {
								this.facing = 1;
								if (this.posX < 100) {
									this.moveBy(this.stepSize, 0);
									this.radius -= this.stepSize;
									if (this.game.scoreScreen.ticks % 6 == 0)
										this.takeDamage(1);
								}
								// Any held key that matches the phase clears blinking, even when
								// already at the limit.
								this.blinking = false;
							}
							break;

						case -2:
						case 56:
							if (this.phase == 2) {
								if (this.posY < 175) {
									this.moveBy(0, this.stepSize);
									this.radius -= this.stepSize;
									if (this.game.scoreScreen.ticks % 6 == 0)
										this.takeDamage(1);
								}
								this.blinking = false;
							}
							break;

						case -1:
						case 50:
							if (this.phase == 3) {
								if (this.posY > 215) {
									this.moveBy(0, -this.stepSize);
									this.radius -= this.stepSize;
									if (this.game.scoreScreen.ticks % 6 == 0)
										this.takeDamage(1);
								}
								this.blinking = false;
							}
							break;
						}
					} else {
						this.lastFacing = this.facing != 0 ? 1 : 0;
						this.advanceFrame(-1);
						this.blinking = true;
					}
				}
			} else if (this.keyHeld)
				switch (this.keyCode) {
				case -5:
				case 53:
					this.game.scoreScreen.setState((byte) 1);
					break;
				}
			break;

		// State 5 checks the bound before moving, so the sprite can pass it by less than one step:
		// with moveSpeed 6, posX 218 becomes 224.
		case 5:
			if (this.keyHeld) {
				switch (this.keyCode) {
				case -4:
				case 54:
					if (this.posX < 220) {
						this.facing = 1;
						this.moveBy(this.moveSpeed, 0);
					}

					break;
				case -3:
				case 52:
					if (this.posX > 20) {
						this.facing = 0;
						this.moveBy(-this.moveSpeed, 0);
					}

					break;

				case -2:
				case 56:
					if (this.posY < 305)
						this.moveBy(0, this.moveSpeed);
					break;

				case -1:
				case 50:
					if (this.posY > 140)
						this.moveBy(0, -this.moveSpeed);
					break;
				}
			} else {
				this.lastFacing = this.facing != 0 ? 1 : 0;
				this.advanceFrame(-1);
			}
			break;

		case 6:
			// State 6 moves only while stageManager is in state 0 and uses the same move-then-undo
			// check against its three walkable regions.
			if (this.game.stageManager.getState() == 0) {
				if (this.keyHeld)
					switch (this.keyCode) {
					case -4:
					case 54:
						this.facing = 1;
						this.moveBy(this.moveSpeed, 0);
						if (this.posX > 40 && this.posY < 240 && this.posY > 200
								&& this.posX < 200 || this.posY > 270
								&& this.posX > 0 && this.posX < 170
								|| this.posY < 270 && this.posY > 240
								&& this.posX > 90 && this.posX < 150)
							break;
						this.moveBy(-this.moveSpeed, 0);
						break;

					case -3:
					case 52:
						this.facing = 0;
						this.moveBy(-this.moveSpeed, 0);
						if (this.posX > 40 && this.posY < 240 && this.posY > 200
								&& this.posX < 200 || this.posY > 270
								&& this.posX > 0 && this.posX < 170
								|| this.posY < 270 && this.posY > 240
								&& this.posX > 90 && this.posX < 170)
							break;
						this.moveBy(this.moveSpeed, 0);
						break;

					case -2:
					case 56:
						this.moveBy(0, this.moveSpeed);
						if (this.posX > 30 && this.posY > 270 && this.posX < 210
								&& this.posY < 315 || this.posX > 80
								&& this.posY > 200 && this.posX < 170
								&& this.posY < 315 || this.posX > 30
								&& this.posY > 200 && this.posX < 210
								&& this.posY < 240)
							break;
						this.moveBy(0, -this.moveSpeed);
						break;

					case -1:
					case 50:
						this.moveBy(0, -this.moveSpeed);
						if (this.posX > 30 && this.posY > 270 && this.posX < 210
								|| this.posX > 80 && this.posY > 200
								&& this.posX < 170
								|| this.posX > 30 && this.posY > 200
								&& this.posX < 210 && this.posY < 240)
							break;
						this.moveBy(0, this.moveSpeed);
						break;
					}
				else {
					this.lastFacing = this.facing != 0 ? 1 : 0;
					this.advanceFrame(-1);
				}
			}
			break;
		}

		switch (this.state) {
		case 1:
		default:
			break;

		case 3:
			switch (this.game.scoreScreen.getState()) {
			default:
				break;

			// In the intro lap each update places the sprite and then adds 10 to angle. Starting
			// at 270 the angle runs 270..350, wraps to 0, and at 260 moves scoreScreen to state 2;
			// the increment after that leaves angle at 270 again, one full lap.
			case 1:
				// walk around a circle of radius 60 centred on (120, 194)
				this.angleStep = this.angle % 90;

				if (this.angle < 90) {
					int x = this.angleStep;
					// Table values are multiplied by the radius (60 here) and divided by 10000;
					// each quadrant swaps the table columns and signs around the centre (120,
					// 194).
					this.posX = Assets.ORBIT_TABLE[x][0] * 60 / 10000
							+ 120;
					this.posY = -(Assets.ORBIT_TABLE[x][1] * 60 / 10000)
							+ 194;
				} else if (this.angle < 180) {
					int x = this.angleStep;
					int y = this.angleStep;
					this.posX = Assets.ORBIT_TABLE[x][1] * 60 / 10000
							+ 120;
					this.posY = Assets.ORBIT_TABLE[y][0] * 60 / 10000
							+ 194;
				} else if (this.angle < 270) {
					int x = this.angleStep;
					int y = this.angleStep;
					this.posX = -(Assets.ORBIT_TABLE[x][0] * 60 / 10000)
							+ 120;
					this.posY = Assets.ORBIT_TABLE[y][1] * 60 / 10000
							+ 194;

					if (this.angle >= 260)
						this.game.scoreScreen.setState((byte) 2);
				} else if (this.angle < 359) {
					int x = this.angleStep;
					int y = this.angleStep;
					this.posX = -(Assets.ORBIT_TABLE[x][1] * 60 / 10000)
							+ 120;
					this.posY = -(Assets.ORBIT_TABLE[y][0] * 60 / 10000)
							+ 194;
				}

				this.angle += 10;
				if (this.angle > 359) {
					this.angle = 0;
				}
				break;

			case 2:
				// Example: speed level 9 gives 3; level 3 gives 1, raised to 2; level 20 gives 6,
				// capped at stepSize - 1 = 4.
				this.speedStep = Math.min(Math.max(
						this.game.scoreScreen.getSpeedLevel() / 3, 2),
						this.stepSize - 1);
				// Radius grows by the drift on every update, whatever the phase.
				this.radius += this.speedStep;

				switch (this.phase) {
				case 3:
					this.posY += this.speedStep;
					// Past y 292 the sprite is clamped, radius resets to 100 and a miss is
					// checked; from 273 to 292 it only blinks as a warning.
					if (this.posY > 292) {
						this.posY = 292;
						this.radius = 100;
						this.game.scoreScreen.checkMisses();
						this.blinkImage();
					} else if (this.posY > 272)
						this.blinkImage();
					break;

				case 0:
					// Phase 0 drifts left to a floor of 20, with the blink warning below 40.
					this.posX -= this.speedStep;
					if (this.posX < 20) {
						this.game.scoreScreen.checkMisses();
						this.blinkImage();
						this.posX = 20;
						this.radius = 100;
					} else if (this.posX < 40)
						this.blinkImage();
					break;

				case 2:
					// Phase 2 drifts up to a floor of 92, with the blink warning below 112.
					this.posY -= this.speedStep;
					if (this.posY < 92) {
						this.posY = 92;
						this.radius = 100;
						this.game.scoreScreen.checkMisses();
						this.blinkImage();
					} else if (this.posY < 112)
						this.blinkImage();
					break;
				}

				// A rotation moves 10 degrees per update until it reaches targetAngle, and
				// updateOrbit then repositions the sprite at the current radius, overriding that
				// update's drift.
				if (this.turningRight) {
					this.angle += 10;
					if (this.angle >= this.targetAngle) {
						this.angle = this.targetAngle;
						this.turningRight = false;
					}
					this.updateOrbit();
				}

				if (this.turningLeft) {
					this.angle -= 10;
					if (this.angle <= this.targetAngle) {
						this.angle = this.targetAngle;
						this.turningLeft = false;
					}
					this.updateOrbit();
				}

				// The loop, shake and pulse animations each show frames base + 0..2, moving on one
				// frame on even Clock.frameCount values; if several run at once, the later block's
				// image wins. Only the end of the loop animation checks whether mood has run out.
				if (this.loopAnim) {
					this.image = Assets.loadImage(Assets.IMG_LOOP_BASE + this.loopFrame);
					if (Clock.frameCount % 2L == 0L)
						this.loopFrame++;
					if (this.loopFrame > 2) {
						this.loopFrame = 0;
						this.loopAnim = false;
						if (this.mood <= 0)
							this.game.scoreScreen.finish();
					}
				}

				if (this.shaking) {
					this.image = Assets.loadImage(Assets.IMG_SHAKE_BASE + this.shakeFrame);
					if (Clock.frameCount % 2L == 0L)
						this.shakeFrame++;
					if (this.shakeFrame > 2) {
						this.shakeFrame = 0;
						this.shaking = false;
					}
				}

				if (this.pulsing) {
					this.image = Assets.loadImage(Assets.IMG_PULSE_0 + this.pulseFrame);
					if (Clock.frameCount % 2L == 0L)
						this.pulseFrame++;
					if (this.pulseFrame > 2) {
						this.pulseFrame = 0;
						this.pulsing = false;
					}
				}
				break;
			}
			break;

		case 4:
			if (this.attacking) {
				// downStep counts up once per update. At 0 nothing changes, 1..12 are scripted
				// frames with fixed positions, and it then stays at 13, which cycles downLoopFrame
				// through 0..4.
				switch (this.downStep) {
				default:
					break;

				case 13:
					this.image = Assets.loadImage(Assets.IMG_DOWN_LOOP + this.downLoopFrame);
					this.downLoopFrame++;
					if (this.downLoopFrame > 4)
						this.downLoopFrame = 0;
					break;

				case 1:
					this.image = Assets.loadImage(Assets.IMG_DOWN_1);
					break;

				case 2:
					this.image = Assets.loadImage(Assets.IMG_DOWN_2);
					this.posX = 65;
					this.posY = 79;
					break;

				case 3:
					this.image = Assets.loadImage(Assets.IMG_DOWN_2);
					this.posX = 70;
					this.posY = 57;
					break;

				case 4:
					this.image = Assets.loadImage(Assets.IMG_DOWN_3);
					this.posX = 80;
					this.posY = 77;
					break;

				case 5:
					this.image = Assets.loadImage(Assets.IMG_DOWN_3);
					this.posX = 90;
					this.posY = 107;
					break;

				case 6:
					this.image = Assets.loadImage(Assets.IMG_DOWN_3);
					this.posX = 100;
					this.posY = 127;
					break;

				case 7:
					this.image = Assets.loadImage(Assets.IMG_DOWN_3);
					this.posX = 105;
					this.posY = 167;
					break;

				case 8:
					this.image = Assets.loadImage(Assets.IMG_DOWN_3);
					this.posX = 110;
					this.posY = 207;
					break;

				case 9:
					this.image = Assets.loadImage(Assets.IMG_DOWN_3);
					this.posX = 112;
					this.posY = 247;
					break;

				case 10:
					this.image = Assets.loadImage(Assets.IMG_DOWN_3);
					this.posX = 114;
					this.posY = 270;
					break;

				case 11:
					this.image = Assets.loadImage(Assets.IMG_DOWN_4);
					this.posX = 115;
					this.posY = 270;
					break;

				case 12:
					this.image = Assets.loadImage(Assets.IMG_DOWN_5);
					this.posX = 120;
					this.posY = 270;
					break;
				}

				// Clamping at 13 keeps the sequence in its looping case for as long as attacking
				// stays set.
				this.downStep++;
				if (this.downStep > 13)
					this.downStep = 13;
			}
			break;
		}
	}

	public final int getX() {
		return this.posX;
	}

	public final int getY() {
		return this.posY;
	}

	/**
	 * Alternates between two blink images by frame parity, and only while no key is held.
	 */
	private void blinkImage() {
		if (this.blinking)
			if (Clock.frameCount % 2L == 0L) {
				this.image = Assets.loadImage(Assets.IMG_BLINK_0);
			} else {
				this.image = Assets.loadImage(Assets.IMG_BLINK_0 + 1);
			}
	}

	// place the sprite on a circle of the current radius centred on (120, 194)
	private void updateOrbit() {
		// An angle of 359 matches none of the branches and leaves the position unchanged. Example:
		// angle 100 gives angleStep 10 and uses column 1 for x and column 0 for y, both added.
		this.angleStep = this.angle % 90;
		if (this.angle < 90) {
			int x = this.angleStep;
			this.posX = Assets.ORBIT_TABLE[x][0] * this.radius
					/ 10000 + 120;
			this.posY = -(Assets.ORBIT_TABLE[x][1] * this.radius
					/ 10000) + 194;
		} else if (this.angle < 180) {
			int x = this.angleStep;
			int y = this.angleStep;
			this.posX = Assets.ORBIT_TABLE[x][1] * this.radius
					/ 10000 + 120;
			this.posY = Assets.ORBIT_TABLE[y][0] * this.radius
					/ 10000 + 194;
		} else if (this.angle < 270) {
			int x = this.angleStep;
			int y = this.angleStep;
			this.posX = -(Assets.ORBIT_TABLE[x][0] * this.radius
					/ 10000) + 120;
			this.posY = Assets.ORBIT_TABLE[y][1] * this.radius
					/ 10000 + 194;
		} else if (this.angle < 359) {
			int x = this.angleStep;
			int y = this.angleStep;
			this.posX = -(Assets.ORBIT_TABLE[x][1] * this.radius
					/ 10000) + 120;
			this.posY = -(Assets.ORBIT_TABLE[y][0] * this.radius
					/ 10000) + 194;
		}
	}

	/**
	 * false turns toward a larger angle and true toward a smaller one. Example: angle 300 with
	 * false gives 390, which is over 360, so the target becomes 90 and the angle restarts at 0;
	 * angle 0 with true gives -90, so the target becomes 270 and the angle restarts at 359.
	 */
	public final void startRotation(boolean clockwise) {
		if (!clockwise) {
			this.turningRight = true;
			this.targetAngle = this.angle + 90;
			if (this.targetAngle > 360) {
				this.targetAngle = 90;
				this.angle = 0;
			}
		} else {
			this.turningLeft = true;
			this.targetAngle = this.angle - 90;
			if (this.targetAngle < 0) {
				this.targetAngle = 270;
				this.angle = 359;
			}
		}

		// A target of 0 or 360 gives phase 2, 180 gives phase 3, and 90 or 270 gives phase 0; any
		// other target leaves the phase unchanged.
		if (this.targetAngle != 360 && this.targetAngle != 0) {
			if (this.targetAngle == 90)
				this.phase = 0;
			else if (this.targetAngle == 180)
				this.phase = 3;
			else if (this.targetAngle == 270)
				this.phase = 0;
		} else {
			this.phase = 2;
		}
	}

	public final int getAngle() {
		return this.angle;
	}

	public final int getDistance() {
		return this.radius;
	}

	public final int getPhase() {
		return this.phase;
	}

	public final void startLoopAnim() {
		this.loopAnim = true;
		this.loopFrame = 0;
	}

	public final void startShake() {
		this.shaking = true;
		this.shakeFrame = 0;
	}

	/**
	 * Unlike startFlash, this also advances scoreScreen to its next round.
	 */
	public final void startPulse() {
		this.pulsing = true;
		this.pulseFrame = 0;
		this.game.scoreScreen.advanceRound();
	}

	public final void startFlash() {
		this.pulsing = true;
		this.pulseFrame = 0;
	}

	/**
	 * Clamps the stored health up to 0 as a side effect before returning it; getEnergy does the
	 * same with fuel.
	 */
	public final int getHealth() {
		if (this.health < 0)
			this.health = 0;
		return this.health;
	}

	public final int getEnergy() {
		if (this.fuel < 0)
			this.fuel = 0;
		return this.fuel;
	}

	public final int getScore() {
		return this.score;
	}

	public final void addScore(int points) {
		switch (this.weaponId) {
		// Weapon 5 doubles points, and the doubled value also goes into game.totalCoins.
		case 5:
			points *= 2;
			break;
		}
		this.score += points;
		this.game.totalCoins += points;
	}

	/**
	 * Weapon 8 halves the cost with integer division (5 becomes 2); the score never drops below 0.
	 */
	public final void spendScore(int points) {
		switch (this.weaponId) {
		case 8:
			points /= 2;
			break;
		}

		this.score -= points;
		if (this.score < 0)
			this.score = 0;
	}

	/**
	 * Every heal that ends at the cap of 102 also restores 1 fuel, even when health was already
	 * full.
	 */
	public final void heal(int amount) {
		this.health += amount;
		if (this.health >= 102) {
			this.health = 102;
			this.restoreEnergy(1);
		}
	}

	/**
	 * Weapon 6 scales damage by 150/100 with truncation (1 stays 1, 3 becomes 4). Health that goes
	 * below 0 wraps back to 102 and costs fuel: 4 with helmet 5, 5 with helmet 6, otherwise 1.
	 * Health of exactly 0 does not wrap.
	 */
	public final void takeDamage(int amount) {
		switch (this.weaponId) {
		case 6:
			amount = amount * 150 / 100;
			break;
		}

		this.health -= amount;
		if (this.health < 0) {
			this.health = 102;

			switch (this.helmetId) {
			case 5:
				this.drainEnergy(4);
				break;
			case 6:
				this.drainEnergy(5);
				break;
			default:
				this.drainEnergy(1);
			}
		}
	}

	private void drainEnergy(int amount) {
		this.fuel -= amount;
		// Fuel stops at 450 here, but recordWeightLoss still receives the full amount even when the
		// floor absorbed part of it.
		if (this.fuel <= 450)
			this.fuel = 450;
		this.game.recordWeightLoss(amount);
	}

	public final int getMood() {
		return this.mood;
	}

	/**
	 * Mood never goes below 0; raiseMood caps it at 100 and restoreEnergy caps fuel at 750.
	 */
	public final void lowerMood(int amount) {
		this.mood -= amount;
		if (this.mood < 0)
			this.mood = 0;
	}

	public final void restoreEnergy(int amount) {
		this.fuel += amount;
		if (this.fuel > 750)
			this.fuel = 750;
	}

	public final void raiseMood(int amount) {
		this.mood += amount;
		if (this.mood > 100)
			this.mood = 100;
	}

	/**
	 * The old weapon's bonus (15 for weapon 4, 25 for weapon 6) is taken off game.barMax before
	 * the new one is added, so setting the same id twice leaves barMax unchanged.
	 */
	public final void setWeapon(int id) {
		switch (this.weaponId) {
		case 4:
			this.game.barMax -= 15;
			break;

		case 6:
			this.game.barMax -= 25;
			break;
		}

		switch (id) {
		case 4:
			this.game.barMax += 15;
			break;

		case 6:
			this.game.barMax += 25;
			break;
		}

		this.weaponId = id;
	}

	public final int getWeapon() {
		return this.weaponId;
	}

	/**
	 * Accessories do not touch game.barMax.
	 */
	public final void setAccessory(int id) {
		this.accessoryId = id;
	}

	/**
	 * Only helmet 0 carries a bonus of 5, removed and added the same way as the weapon bonuses.
	 */
	public final void setHelmet(int id) {
		switch (this.helmetId) {
		case 0:
			this.game.barMax -= 5;
			break;
		}

		switch (id) {
		case 0:
			this.game.barMax += 5;
			break;
		}

		this.helmetId = id;
	}

	/**
	 * Only boots 5 carry a bonus of 10, removed and added the same way as the weapon bonuses.
	 */
	public final void setBoots(int id) {
		switch (this.bootsId) {
		case 5:
			this.game.barMax -= 10;
			break;
		}

		switch (id) {
		case 5:
			this.game.barMax += 10;
			break;
		}

		this.bootsId = id;
	}

	public final int getBoots() {
		return this.bootsId;
	}
}
