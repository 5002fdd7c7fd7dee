/*
 * Runs the game screen through the MIDlet lifecycle: the first startApp creates and starts it,
 * shutting down if start fails, and later calls resume it. pauseApp suspends and pauses it and
 * destroyApp resets it; shutdown resets before exiting, quit does not.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Mid extends MIDlet {

	GameScreen game = null;
	
	public void shutdown(){
		game.reset(false);
		game = null;
		notifyDestroyed();
		System.gc();
	}
	
	public void quit() {
		notifyDestroyed();
		game = null;
		System.gc();
	}
	
	public boolean initGame()
	{
		if(!game.start(this)) {
			shutdown();
			return false;
		}
		return true;
	}

	protected void startApp() throws MIDletStateChangeException {
		if(game == null) {
			game = new GameScreen(false);
			initGame();
		} else {
			game.suspended = false;
			game.setPaused(false);
		}
	}

	protected void pauseApp() {
		game.suspended = true;
		game.setPaused(true);
	}

	protected void destroyApp(boolean unconditional){
		game.reset(true);
	}
    
}
