/**
 * One high-score table entry: its score and a 16-slot name array.
 */
class HighScore {
	public int score;
    public char[] name;
    private final GameScreen owner;

    private HighScore(GameScreen screen) {
        this.owner = screen;
    }
    
    HighScore(GameScreen screen, AccessTag tag) {
        this(screen);
    }
}
