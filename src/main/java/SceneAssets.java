/*
 * Holds the images and starting values for a scene owned by a Clock. The constructor sets phase to
 * 4, zeroes counter, places three positions relative to owner.basePositions[0], and loads two
 * title images plus thirteen logo images.
 */
import javax.microedition.lcdui.Image;

public final class SceneAssets {
    public Clock owner;
    
    public byte phase;
    
    public int counter;

    public int[] positions = new int[3];

    public Image[] titleImages;
    public Image[] logoImages;

    public SceneAssets(Clock owner) {
        this.owner = owner;

        // 图片数组
        this.logoImages = new Image[13];
        this.phase = 4;
        this.counter = 0;
        
        // Example: a base of 100 gives positions 0, 160 and 114.
        this.positions[0] = this.owner.basePositions[0] - 100;
        this.positions[1] = this.owner.basePositions[0] + 60;
        this.positions[2] = this.owner.basePositions[0] + 14;  // 位置

        // 作用: 标题    
        this.titleImages = new Image[2];
        this.titleImages[0] = Assets.loadImage("image/title/title_8.png");  
        this.titleImages[1] = Assets.loadImage("image/title/title_9.png");      

        this.loadLogos();

    }// end constructor
    
    
    /**
     * 作用: 图片的加载
     */
    private void loadLogos() {
        // Loads 0.png through 12.png, one for each of the 13 slots.
        for (int i = 0; i < this.logoImages.length; i++){
            this.logoImages[i] = Assets.loadImage("image/logo_486/"+i+".png");
        }

    }
    

}// end class
