import javax.microedition.lcdui.Graphics;

/**
 * Screen 2, the stage room beyond the menu's right exit. In state 0 the sprite walks here (its
 * state 6), and each door opens its stage afresh: fishing on the left, the eating contest on the
 * right once unlockFlags[0] is 1. The left edge returns to the menu. State 1 is fishing and 2 the
 * contest; each stage sets 0 again when it leaves.
 */
public final class StageManager
{
    public FishingGame firstStage;

    public ContestScreen secondStage;

    /**
     * [0] opens the contest door; ending 2 sets it, and it is saved at index 37.
     */
    public int[] unlockFlags = new int[1];

    private DietGame game;

    private byte state;

    /**
     * One per zone (fishing door, contest door, left edge): set while the sprite stands in a zone
     * that has fired, so a sprite back from a stage, still standing in its door, stays out.
     */
    private boolean[] latched = new boolean[3];

    public StageManager(DietGame game)
    {
        this.game = game;
    }

    public final void paint(Graphics g)
    {
        g.drawImage(Assets.getImage(Assets.stageRoom), 0, 0, 0);
        g.drawImage(Assets.getImage(Assets.fishingDoor), 50, 215, 33);
        g.drawImage(Assets.getImage(this.unlockFlags[0] == 1 ? Assets.contestDoor : Assets.doorShut), 190, 215, 33);
        this.game.sprite.draw(g);
    }

    public final void update()
    {
        if (this.state != 0)
        {
            return;
        }
        PlayerSprite sprite = this.game.sprite;
        // The doors stand at the ends of the upper walkway (y 200 to 240, x 40 to 200).
        if (entered(0, sprite.posY < 230 && sprite.posX < 60))
        {
            this.firstStage = new FishingGame(this.game);
            setState((byte) 1);
            this.game.scheduleScreen(8);
        }
        if (this.unlockFlags[0] == 1 && entered(1, sprite.posY < 230 && sprite.posX > 180))
        {
            this.secondStage = new ContestScreen(this.game);
            setState((byte) 2);
            this.game.scheduleScreen(9);
        }
        if (entered(2, sprite.posX < 10))
        {
            this.game.scheduleScreen(0);
        }
    }

    /**
     * True on the first frame the sprite stands in the zone.
     */
    private boolean entered(int zone, boolean inside)
    {
        boolean fires = inside && !this.latched[zone];
        this.latched[zone] = inside;
        return fires;
    }

    public final void setState(byte state)
    {
        this.state = state;
    }

    public final byte getState()
    {
        return this.state;
    }
}
