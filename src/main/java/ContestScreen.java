/*
 * Runs a timed eating contest as a five-value state machine: 0 shows the intro dialog, 1 slides in
 * and pulses a start banner, 2 is the timed round, 3 drops a result panel, and 4 flashes a marker
 * over the top scorer before a summary box. update() advances the current state by one tick and
 * itself moves it from 1 to 2, 2 to 3 and 3 to 4. paint() draws the board while showBoard is set,
 * then the current state's overlay on top. increasePower and reducePower are the player's two
 * actions, and they share power, gaugeHeight and cycleStep with update. setState(0), run by the
 * constructor, resets the banner and panel fields that setState(1) leaves alone, so state 1
 * animates only after a pass through state 0.
 */
import javax.microedition.lcdui.Graphics;

public final class ContestScreen
{
	private byte state;

	private DietGame game;

	/**
	 * Bites left in the current hot dog, from 3 down to 1; when it reaches 0 the player scores a
	 * point and it restarts at 3, and paint crops the stack image 31 rows per bite.
	 */
	private int countdown;
	/**
	 * Bar level from 0 to 13, raised 2 per bite and lowered 2 per drink; above 7 the player is
	 * drawn straining, at exactly 13 choking, and no bite is accepted until a drink.
	 */
	private int power;
	private int scoreCenter;
	private int scoreLeft;
	private int scoreMiddle;
	private int scoreRight;
	/**
	 * Starts at 900 and drops 3 per play tick, so the round ends on the 301st tick, the first one
	 * that goes below 0; 900 is drawn as 0 9 : 0 0.
	 */
	private int timeLeft;
	private String intro = "\u5feb\u5403\u5927\u8d5b:\n\u63094\u5403\u70ed\u72d7\uff0c\u63096\u559d\u6c34\u3002\u53ef\u5343\u4e07\u522b\u88ab\u564e\u7740\u54e6\u3002\u5c3d\u529b\u5403\u7684\u6bd4\u5176\u4ed6\u4eba\u591a\u5427\uff0c\u80fd\u5f97\u5230\u76f8\u5f53\u591a\u7684\u5956\u91d1\u54e6\uff01";
	public TextBox textPanel = new TextBox(this.intro, 160, 100);
	private int posX;
	private int posY;
	private int panelY;
	private int panelFrame;
	private boolean slidingIn;
	private int slideX;
	private int slideY;
	private int slideFrame;
	private boolean showBoard;
	/**
	 * Bite phase: 0 and 1 draw a bite effect and block further bites, and the step from 1 to 2
	 * takes exactly one bite from countdown.
	 */
	private int stage;
	private int frameIndex;
	private int gaugeHeight;
	private int armFrame;
	private int bodyFrame;
	private int armOffset;
	private int leftFrame;
	private int middleFrame;
	private int rightFrame;
	private boolean rolling;
	/**
	 * Counts ticks from setState(1) and gates loading, which keeps the marker flashing and
	 * leaveGame blocked until the 40th tick of state 4.
	 */
	private int stateTicks;
	private boolean loading;
	private int enterCount;
	private int holdCount;
	private int tickCount;
	private int frameSet;
	private int cycleStep;
	private String itemsText;
	private String prizeText;
	private String weightText;
	private int leftSpin;
	private int middleSpin;
	private int rightSpin;
	private boolean settled;
	private int pulseCount;
	private int pulseTotal;
	private boolean active;

	public ContestScreen(DietGame game)
	{
		this.game = game;
		setState((byte)0);
	}

	/**
	 * Anchor 33 is HCENTER|BOTTOM, 17 is HCENTER|TOP and 3 is HCENTER|VCENTER in MIDP Graphics;
	 * the state overlay is drawn last so it covers the board.
	 */
	public final void paint(Graphics g)
	{
		g.drawImage(Assets.getImage(Assets.IMG_CONTEST_BG), 0, 0, 0);
		for (int i = 0; i < 3; i++) {
			g.drawImage(Assets.getImage(Assets.IMG_TABLE + i), 50 + i * 50, 270, 0);
		}
		g.drawImage(Assets.getImage(Assets.IMG_RIVAL_LEFT), 73, 263, 33);
		g.drawImage(Assets.getImage(Assets.IMG_RIVAL_MIDDLE), 123, 263, 33);
		g.drawImage(Assets.getImage(Assets.IMG_RIVAL_RIGHT), 175, 263, 33);
		g.drawImage(Assets.getImage(Assets.IMG_RIVAL_PLATE), 73, 270, 33);
		g.drawImage(Assets.getImage(Assets.IMG_RIVAL_PLATE), 123, 270, 33);
		g.drawImage(Assets.getImage(Assets.IMG_RIVAL_PLATE), 175, 270, 33);
		g.drawImage(Assets.getImage(Assets.IMG_RIVAL_MOUTH + this.leftFrame), 73, 272, 33);
		g.drawImage(Assets.getImage(Assets.IMG_RIVAL_MOUTH + this.middleFrame), 123, 272, 33);
		g.drawImage(Assets.getImage(Assets.IMG_RIVAL_MOUTH + this.rightFrame), 175, 272, 33);
		g.drawImage(Assets.getImage(Assets.IMG_TRAY), 53, 212, 33);
		g.drawImage(Assets.getImage(Assets.IMG_TRAY), 180, 212, 33);
		if (this.showBoard) {
			g.drawImage(Assets.getImage(Assets.IMG_SCORE_BOARD), 87, 123, 0);
			g.drawImage(Assets.getImage(Assets.IMG_SCORE_ICON), 105, 126, 0);
			DietGame.drawNumber(Assets.IMG_SMALL_DIGITS, this.scoreCenter, 120, 125, 0, g);
			DietGame.drawNumber(Assets.IMG_SMALL_DIGITS, this.scoreLeft, 58, 279, 0, g);
			DietGame.drawNumber(Assets.IMG_SMALL_DIGITS, this.scoreMiddle, 109, 279, 0, g);
			DietGame.drawNumber(Assets.IMG_SMALL_DIGITS, this.scoreRight, 159, 279, 0, g);
			// With countdown 2 the source region starts 31 rows down and is 62 rows tall,
			// bottom-anchored at y 202, so eaten bites vanish from the top.
			g.drawRegion(Assets.getImage(Assets.IMG_HOTDOG_STACK), 0, 31 * (3 - this.countdown), 48, 31 * this.countdown, 0, 53, 202, 33);
			if ((this.countdown < 3) && (this.countdown > 0)) {
				g.drawImage(Assets.getImage(Assets.IMG_HOTDOG_TOP), 50, 112 + (91 - this.countdown * 31), 33);
			}

			if (this.stage < 2) {
				g.drawImage(Assets.getImage(Assets.IMG_BITE_EFFECT + this.stage), 51, 125 + this.frameIndex * 22, 33);
			}
			g.drawImage(Assets.getImage(Assets.IMG_CUP), 180, 202, 33);

			// Only the lowest gaugeHeight rows of the water image are shown; for example, 40 shows
			// rows 27 to 66, and the surface sprite follows at 210 - gaugeHeight.
			g.drawRegion(Assets.getImage(Assets.IMG_CUP_WATER), 0, 67 - this.gaugeHeight, 44, this.gaugeHeight, 0, 180, 202, 33);
			g.drawImage(Assets.getImage(Assets.IMG_CUP_SURFACE), 180, 210 - this.gaugeHeight, 33);
			g.drawImage(Assets.getImage(Assets.IMG_BAR_LEFT + this.frameSet), 70, 240, 33);
			// Both runs fill the same 13 slots from x 84 to 156: empty cells from the left and
			// full cells from the right, with the marker at their boundary.
			for (int i = 0; i < 13 - this.power; i++) {
				g.drawImage(Assets.getImage(Assets.IMG_BAR_EMPTY), 84 + i * 6, 226, 3);
			}
			for (int i = 0; i < this.power; i++) {
				g.drawImage(Assets.getImage(Assets.IMG_BAR_FULL), 162 - (i + 1) * 6, 226, 3);
			}
			g.drawImage(Assets.getImage(Assets.IMG_BAR_RIGHT + this.frameSet), 172, 240, 33);
			g.drawImage(Assets.getImage(Assets.IMG_BAR_MARKER + this.frameSet), 158 - this.power * 6, 226, 3);
			if (this.power > 7) {
				g.drawImage(Assets.getImage(Assets.IMG_PLAYER_HAND + this.frameSet), 155, 205, 33);
				g.drawImage(Assets.getImage(Assets.IMG_SWEAT_RIGHT), 155, 193 + this.armOffset, 33);
				if (this.power == 13)
					g.drawImage(Assets.getImage(Assets.IMG_PLAYER_CHOKE + this.frameSet), 120, 205, 33);
				else
					g.drawImage(Assets.getImage(Assets.IMG_PLAYER_STRAIN + this.bodyFrame), 120, 205, 33);
			}
			else {
				g.drawImage(Assets.getImage(Assets.IMG_PLAYER_HAND + this.frameSet), 90, 205, 33);
				g.drawImage(Assets.getImage(Assets.IMG_PLAYER_EAT + this.armFrame), 120, 205, 33);
				g.drawImage(Assets.getImage(Assets.IMG_SWEAT_LEFT), 92, 193 + this.armOffset, 33);
			}
			// timer shown as digits "X X : X X" followed by a unit sign
			int digitBase = Assets.IMG_TIMER_DIGITS;
			g.drawImage(Assets.getImage(digitBase + this.timeLeft / 1000), 50, 50, 0);
			g.drawImage(Assets.getImage(digitBase + this.timeLeft / 100 % 10), 70, 50, 0);
			g.drawImage(Assets.getImage(digitBase + 11), 90, 50, 0);
			g.drawImage(Assets.getImage(digitBase + this.timeLeft % 100 / 10), 108, 50, 0);
			g.drawImage(Assets.getImage(digitBase + this.timeLeft % 100 % 10), 128, 50, 0);
			g.drawImage(Assets.getImage(digitBase + 10), 148, 50, 0);
		}
		switch (this.state) {
		case 2:
			break;
		case 1:
			if (this.active) {
				if (this.slidingIn) {
					g.drawImage(Assets.getImage(Assets.IMG_START_BANNER), this.slideX, 160, 0);
				}
				else {
					g.drawImage(Assets.getImage(Assets.IMG_START_PANEL), 61, this.slideY, 0);
					g.drawImage(Assets.getImage(Assets.IMG_FACE + this.slideFrame), 120, this.slideY - 20, 0);
				}
			}
			break;
		case 3:
			g.drawImage(Assets.getImage(Assets.IMG_RESULT_PANEL), 120, this.panelY, 33);
			g.drawImage(Assets.getImage(Assets.IMG_FACE + this.panelFrame), 120, this.panelY - 56, 33);
			break;
		case 4:
			if (this.loading) {
				// Skipping every third frame makes the marker blink.
				if (Clock.frameCount % 3L != 0L)
					g.drawImage(Assets.getImage(Assets.IMG_WINNER_MARK), this.posX, this.posY, 33);
			}
			else {
				g.drawImage(Assets.getImage(Assets.IMG_BOX_TOP), 45, 80, 0);
				for (int i = 0; i < 40; i++) {
					g.drawImage(Assets.getImage(Assets.IMG_BOX_MIDDLE), 61, 130 + (i << 1), 0);
				}
				g.drawImage(Assets.getImage(Assets.IMG_BOX_BOTTOM), 45, 210, 0);
				g.drawString(this.itemsText, 120, 130, 33);
				g.drawString("[奖励]", 120, 150, 33);
				g.drawString(this.prizeText, 120, 170, 33);
				g.drawString("[惩罚]", 120, 190, 33);
				g.drawString(this.weightText, 120, 210, 33);
			}
			break;
		case 0:
			g.setColor(16213825);

			g.drawImage(Assets.getImage(Assets.IMG_DIALOG_TOP), 120, 10, 17);
			for (int i = 0; i < 200; i++) {
				g.drawImage(Assets.getImage(Assets.IMG_DIALOG_MIDDLE), 120, 61 + i, 17);
			}
			g.drawImage(Assets.getImage(Assets.IMG_DIALOG_BOTTOM), 120, 261, 17);
			this.textPanel.setLayout(120, 60, 0, true, 0);
			this.textPanel.draw(17, g);
		}
	}

	/**
	 * loading is true from setState(1) until tick 40 of state 4, so the exit is ignored for all of
	 * the round, the result panel and the flash.
	 */
	public final void leaveGame()
	{
		if (!this.loading) {
			this.game.stageManager.setState((byte)0);
			this.game.scheduleScreen(2);
			this.game.sprite.setState(6);
		}
	}

	/**
	 * Accepted only while rolling, that is, after the previous bite's pause, and below 13.
	 * Resetting stage starts a bite that update finishes about six ticks later; for example, power
	 * 12 becomes 14 and is clamped to 13.
	 */
	public final void increasePower() {
		if ((!this.rolling) || (this.power == 13))
			return;
		this.stage = 0;
		this.cycleStep = 0;
		this.power += 2;
		if (this.power > 13) this.power = 13;
	}

	/**
	 * A drink needs more than 25 water and some power; from a full 67, five drinks in a row leave
	 * 17, and a sixth must wait 9 ticks of refill.
	 */
	public final void reducePower()
	{
		if ((this.gaugeHeight <= 25) || (this.power == 0))
			return;
		this.cycleStep = 0;
		this.gaugeHeight -= 10;
		this.power -= 2;
		if (this.power < 0) this.power = 0;
	}

	public final void update()
	{
		switch (this.state)
		{
		case 4:
			this.stateTicks += 1;
			if (this.stateTicks < 40)
				this.loading = true;
			else
				this.loading = false;
			break;
		case 1:
			if (this.active) {
				// The banner moves 30 per tick and passes 250 on the 9th tick. The panel then
				// drops until slideY exceeds 140, bounces between 140 and 130 for five ticks, and
				// holds its second face until pulseTotal passes 10.
				if (this.slidingIn) {
					this.slideX += 30;
					if (this.slideX > 250)
						this.slidingIn = false;
					break;
				}if (!this.settled) {
					this.slideY += 30;
					if (this.slideY > 140)
						this.settled = true;
					break;
				}
				this.pulseCount += 1;
				if (this.pulseCount < 6) {
					if (this.pulseCount % 2 == 0)
						this.slideY = 130;
					else {
						this.slideY = 140;
					}
				}
				else {
					this.slideFrame = 1;

					this.pulseTotal += 1;
					if (this.pulseTotal > 10) {
						this.active = false;
						setState((byte)2);
					}
				}
			}
			break;
		case 3:
			// The panel falls 25 per tick and passes 160 on the 7th tick. It then bounces for four
			// ticks by frame parity and holds at 160 with face 1 for six ticks before state 4.
			this.panelY += 25;

			if (this.panelY > 160) {
				this.enterCount += 1;

				if (this.enterCount < 5) {
					if (Clock.frameCount % 2L == 0L)
						this.panelY = 150;
					else
						this.panelY = 160;
				}
				else {
					this.panelY = 160;
					this.panelFrame = 1;

					this.holdCount += 1;
					if (this.holdCount > 5)
						setState((byte)4);
				}
			}
			break;

		case 2:
			// stage climbs once every third tick, and the countdown step runs only on the tick it
			// reaches 2, so each accepted increasePower eats exactly one bite; three bites make
			// one point.
			if (this.stage < 2) {
				this.tickCount += 1;
				if (this.tickCount > 2) {
					this.tickCount = 0;
					this.stage += 1;
				}

				if (this.stage > 1) {
					this.rolling = true;
					this.countdown -= 1;
					if (this.countdown == 0) {
						this.scoreCenter += 1;
						this.countdown = 3;
					}
					this.frameIndex += 1;
					if (this.frameIndex > 2)
						this.frameIndex = 0;
				}
				else {
					this.rolling = false;
				}
			}

			// The cup refills 1 per tick up to 67.
			this.gaugeHeight += 1;
			if (this.gaugeHeight > 67) this.gaugeHeight = 67;

			// Each action resets cycleStep, replaying two 0-1 arm swings before the arm rests.
			if (this.cycleStep < 2) {
				this.armFrame += 1;
				if (this.armFrame > 1) {
					this.armFrame = 0;
					this.cycleStep += 1;
				}
			}

			if (Clock.frameCount % 2L == 0L) this.bodyFrame += 1;
			if (this.bodyFrame > 2) this.bodyFrame = 0;

			// Each rival's mouth advances on ticks divisible by a fresh random divisor; every wrap
			// back to 0 counts a spin, and the fifth spin scores, so ten advances make a point.
			if (Clock.frameCount % (Assets.random(10) + 1) == 0L) this.leftFrame += 1;
			if (this.leftFrame > 1) {
				this.leftFrame = 0;
				this.leftSpin += 1;
				if (this.leftSpin > 4) {
					this.leftSpin = 0;
					this.scoreLeft += 1;
				}
			}

			if (Clock.frameCount % (Assets.random(10) + 1) == 0L) this.middleFrame += 1;
			if (this.middleFrame > 1) {
				this.middleFrame = 0;
				this.middleSpin += 1;
				if (this.middleSpin > 4) {
					this.middleSpin = 0;
					this.scoreMiddle += 1;
				}
			}

			if (Clock.frameCount % (Assets.random(10) + 1) == 0L) this.rightFrame += 1;
			if (this.rightFrame > 1) {
				this.rightFrame = 0;
				this.rightSpin += 1;
				if (this.rightSpin > 4) {
					this.rightSpin = 0;
					this.scoreRight += 1;
				}
			}

			this.timeLeft -= 3;
			if (this.timeLeft < 0) {
				this.timeLeft = 0;

				setState((byte)3);

				// Ties resolve in the order player, left, middle, right, so a tie with the player
				// marks the player.
				int bestScore = this.scoreCenter;

				if (this.scoreLeft > bestScore) bestScore = this.scoreLeft;
				if (this.scoreMiddle > bestScore) bestScore = this.scoreMiddle;
				if (this.scoreRight > bestScore) bestScore = this.scoreRight;

				if (bestScore == this.scoreCenter) {
					this.posX = 109;
					this.posY = 156;
				}
				else if (bestScore == this.scoreLeft) {
					this.posX = 63;
					this.posY = 254;
				}
				else if (bestScore == this.scoreMiddle) {
					this.posX = 107;
					this.posY = 254;
				}
				else if (bestScore == this.scoreRight) {
					this.posX = 163;
					this.posY = 254;
				}
				// number of rivals who ate more than the player
				int beatCount = 0;

				if (this.scoreLeft > this.scoreCenter) beatCount++;
				if (this.scoreMiddle > this.scoreCenter) beatCount++;
				if (this.scoreRight > this.scoreCenter) beatCount++;

				// Rivals tie the player without beating him, since the comparison is strict.
				// accessoryId 1 doubles and 3 triples the base reward of 200, 100 or 50; for
				// example, one rival ahead with id 3 gives 300.
				switch (beatCount)
				{
				case 0:
					int reward = 0;

					switch (this.game.sprite.accessoryId)
					{
					case 1:
						reward = 400;
						break;
					case 3:
						reward = 600;
						break;
					case 2:
					default:
						reward = 200;
					}
					this.prizeText = String.valueOf(reward) + "dpoint";
					this.game.sprite.addScore(reward);
					break;
				case 1:
					reward = 0;
					switch (this.game.sprite.accessoryId)
					{
					case 1:
						reward = 200;
						break;
					case 3:
						reward = 300;
						break;
					case 2:
					default:
						reward = 100;
					}

					this.prizeText = String.valueOf(reward) + "dpoint";
					this.game.sprite.addScore(reward);
					break;
				case 2:
					reward = 0;
					switch (this.game.sprite.accessoryId)
					{
					case 1:
						reward = 100;
						break;
					case 3:
						reward = 150;
						break;
					case 2:
					default:
						reward = 50;
					}
					this.prizeText = String.valueOf(reward) + "dpoint";
					this.game.sprite.addScore(reward);
					break;
				case 3:
					this.prizeText = "没有获得奖励";
				}

				this.itemsText = (String.valueOf(this.scoreCenter) + "个!");

				// Uses integer division; for example, 14 eaten gives 4, shown as "0.4", and the
				// same 4 goes to restoreEnergy.
				this.weightText = ("0." + this.scoreCenter / 3 + "kg 体重上升");
				this.game.sprite.restoreEnergy(this.scoreCenter / 3);
			}

			if (Clock.frameCount % 2L == 0L) {
				this.frameSet = 0;
				this.armOffset = 0;
			}
			else {
				this.frameSet = 1;
				this.armOffset = 5;
			}
		}
	}

	/**
	 * Only states 0 and 1 reset fields, so the results computed at the end of state 2 survive into
	 * states 3 and 4.
	 */
	public final void setState(byte newState)
	{
		this.state = newState;
		switch (this.state)
		{
		case 0:
			this.active = true;
			this.slidingIn = true;
			this.showBoard = true;
			this.slideX = 0;
			this.slideY = 0;
			this.slideFrame = 0;
			this.settled = false;
			this.pulseCount = 0;
			this.pulseTotal = 0;
			this.enterCount = 0;
			this.holdCount = 0;
			this.panelY = 0;
			this.panelFrame = 0;

			break;
		case 1:
			this.countdown = 3;
			// stage 3 with rolling true leaves no bite running yet accepts the first press, and
			// cycleStep 2 keeps the arm still until an action.
			this.stage = 3;
			this.frameIndex = 0;
			this.rolling = true;
			this.gaugeHeight = 67;
			this.power = 0;
			this.armFrame = 0;
			this.cycleStep = 2;
			this.scoreCenter = (this.scoreLeft = this.scoreMiddle = this.scoreRight = 0);

			this.timeLeft = 900;
			this.panelY = 0;

			this.holdCount = (this.enterCount = 0);
			this.stateTicks = 0;
			this.loading = true;
		}
	}

	public final byte getState() {
		return this.state;
	}
}
