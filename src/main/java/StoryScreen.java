import javax.microedition.lcdui.Graphics;

/**
 * Screen 1, the story room beyond the menu's left exit. The sprite walks here in its state 5, and
 * walking out at the right edge returns to the menu.
 */
public final class StoryScreen
{
    private DietGame game;

    /**
     * Set when the right exit fires, so it fires once per visit; cleared when the sprite leaves the
     * exit zone.
     */
    private boolean exitLatched;

    public StoryScreen(DietGame game)
    {
        this.game = game;
    }

    public final void paint(Graphics g)
    {
        g.drawImage(Assets.getImage(Assets.storyRoom), 0, 0, 0);
        this.game.sprite.draw(g);
    }

    public final void update()
    {
        // The sprite enters at x 210 and steps 6 px, so the zone starts one step to the right.
        if (this.game.sprite.posX > 218)
        {
            if (!this.exitLatched)
            {
                this.game.scheduleScreen(0);
                this.exitLatched = true;
            }
        }
        else
        {
            this.exitLatched = false;
        }
    }

    public final void onKey(int key, boolean pressed)
    {
        // '#' pauses the game until the next key.
        if (pressed && key == 35)
        {
            this.game.engine.pauseRequested = true;
        }
    }
}
