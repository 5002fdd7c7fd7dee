/**
 * A menu backdrop star: pixel X, Y in 1/256 pixels, layer index.
 */
class Star {
    int posX;
    int posY;
    int speed;
    private final GameScreen owner;

    private Star(GameScreen screen) {
        this.owner = screen;
    }
    
    Star(GameScreen screen, AccessTag tag) {
        this(screen);
    }
}
