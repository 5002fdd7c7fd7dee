import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen implements SpriteTables
{
	public static GameScreen game;
	public static long frameDelta;
	public static int screenWidth;
	public static int viewHeight;
	public static int screenWidth2;
	public static int screenHeight;
	public static int levelWidth;
	public static int levelHeight;
	public static int levelWidth2;
	public static int groundY;
	
	private static Image backgroundImage;
	private static int bgOffset;
	private static int bgScrollState;
	private static byte cameraState;
	private static int cameraLimit;
	private static int frameIndex;
	private static int[] levelData;
	private static int hudX;
	private static int hudY;
	private static int hudWidth;
	private static int hudHeight;
	private static Image iconImage2;
	
	public static byte phase;
	private static Actor companion;
	private static boolean loaded;
	private static int stageTimer;
	private static int[] blockRects;
	private static int[] barriers;
	private static Missile[] enemies;
	public static int keyState;
	private static byte playerPose;
	private static byte cooldown;
	private static boolean paused;
	public static byte mode;
	private static int cameraX;
	private static int cameraY;
	private static int cameraMode;
	private static int backRoom = 0x00002000;
	private static int aheadRoom = 0x00002000;
    private static int leadMarginA = 0;
	private static int leadMarginB = 0;
	private static long startTime;
	private static Actor player;
	private static byte lives;
	private static int goldAmount;
	private static byte lastHitIndex;
	private static int comboCount;
	private static int bonusValue;
	private static int hardMode;
	private static int difficulty;
	private static int energy;
	private static long lastTapTime;
	private static boolean frozen;
	private static int blinkTimer;
	private static boolean knockedBack;
	private static int cursorIndex;
	private static int bossX;
	private static int bossY;
    private static byte cachedState;

    private static void loadStage(int i)
    {
    	game.stopMusic();
    	/** GAME OVER! */
		if (i == 5) game.playMusic(game.gameOverPlayer);
    	// Each stage frame is four ints: [0] style, which indexes colorPalette in pairs and where
    	// 10 hides the background; [1] text index; [2] icon path index, or -1 for no icon; [3]
    	// cutscene image index. Only frame 0 is read here.
    	levelData = animSetIndex[i];
    	frameIndex = 0;
    	bgOffset = 0;
    	bgScrollState = 2;
    	iconImage2 = null;
    	backgroundImage = null;
    	// Both images are dropped before the new ones are created, so the old and new images never
    	// have to fit in memory together.
    	System.gc();
    	try
    	{
    		if(levelData[frameIndex * 4 + 2] != -1)
    			iconImage2 = Image.createImage(iconPaths[levelData[frameIndex * 4 + 2]]);
    		backgroundImage = Image.createImage(cutscenePaths[levelData[frameIndex * 4 + 3]]);
    	}
    	catch(Exception e)
    	{
    		// A failed image load is reported and not rethrown, so backgroundImage can stay null
    		// and drawBackground would then throw on getWidth.
    		game.showError("CUT" + e.toString());
    	}
        // startTime starts both the background pan pause and the stage title timer.
        startTime = System.currentTimeMillis();
    }

    private static void releaseImages()
    {
    	backgroundImage = null;
    	iconImage2 = null;
    	System.gc();
    }

    private static void drawBackground(Graphics g)
    {
    	g.setClip(0, 0, screenWidth2, screenHeight);
    	g.setColor(0x00000000);
    	g.fillRect(0, 0, screenWidth2, screenHeight);
    	if(backgroundImage.getWidth() > screenWidth2)
    	{
    		// Wide image: pan back and forth, pausing at each end
    		if (bgScrollState == -1)
    		{
    			// bgOffset holds pixels times 256. With 4096 per 256 units of frameDelta, a
    			// frameDelta of 64 moves it by 1024, which is 4 pixels.
    			bgOffset -= (4096 * frameDelta) >> 8;
    			// The left end is reached once the image's right edge meets the screen's right
    			// edge. The offset is negative, so it is compared in the same scaled units.
    			if (bgOffset < ((screenWidth2 - backgroundImage.getWidth()) << 8))
    			{
    				startTime = System.currentTimeMillis();
    				bgScrollState = -2;			
    			}
    		}
    		else if (bgScrollState == 1)
    		{
    			bgOffset += (4096 * frameDelta) >> 8;
    			if (bgOffset > 0)
    			{
    				startTime = System.currentTimeMillis();
    				bgScrollState = 2;
    			}
    		}
    		else
    		{
    			// States -2 and 2 are 3-second pauses at the ends. -2 then pans right (1), and 2
    			// pans left (-1).
    			if (System.currentTimeMillis() - startTime > 3000L)
    			{
    				if (bgScrollState == -2)
    				{
    					bgScrollState = 1;
    				}
    				else if (bgScrollState == 2)
    				{
    					bgScrollState = -1;
    				}
    				startTime = System.currentTimeMillis();					
    			}
    		}
			int dx = bgOffset >> 8;
    		// One frame can overshoot the left end, so the drawn x is clamped. The stored offset
    		// is not.
    		if(dx < screenWidth2 - backgroundImage.getWidth()) dx = screenWidth2 - backgroundImage.getWidth();
    		if(levelData[frameIndex * 4] != 10)
    			g.drawImage(backgroundImage, dx, 0, Graphics.TOP | Graphics.LEFT);
    		drawHud(g);
    	}	
    	else if(backgroundImage.getWidth() < screenWidth2)
    	{
    		// Narrow image: centre it
    		int dx = (screenWidth2 - backgroundImage.getWidth()) >> 1;
    		if(levelData[frameIndex * 4] != 10)
    			g.drawImage(backgroundImage, dx, 0, 0);
    		drawHud(g);
    	}
    	else
    	{
    		if(levelData[frameIndex * 4] != 10)
    			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    		drawHud(g);
    	}
    }

    private static void drawHud(Graphics g)
    {
		int i = levelData[frameIndex * 4];
		g.setClip(0, 0, screenWidth2, screenHeight);
		if(cameraState <= 2)
		{
			// The border uses palette entry i*2 and the fill uses i*2+1, so colorPalette needs
			// 2*(largest style)+2 entries.
			g.setColor(colorPalette[i * 2]);
			g.drawRect(hudX, hudY, hudWidth, hudHeight);
			g.setColor(colorPalette[i * 2 + 1]);
			g.fillRect(hudX + 1, hudY + 1, hudWidth - 1, hudHeight - 1);
		}
		if(cameraState == 1)
		{
			// Styles 10 and 11 have no icon, so the text moves up to y+8.
			if( i != 10 && i != 11)
			{
	           	// The clip limits drawing to one 16x13 cell of iconImage2.
	           	g.setClip(hudX + 4, hudY + 4, 16, 13);
	           	g.drawImage(iconImage2, hudX + 4, hudY + 4, Graphics.TOP | Graphics.LEFT);
	           	BitmapFont.drawIndexed(g, (short) (byte) levelData[frameIndex * 4 + 1], hudX + 12, hudY + 20, (byte) 0);				
			}
			else
			{
				BitmapFont.drawIndexed(g, (short) (byte) levelData[frameIndex * 4 + 1], hudX + 12, hudY + 8, (byte) 0);
			}
			BitmapFont.drawIndexed(g, (short) 3, screenWidth2 >> 1, screenHeight - 10, (byte) 2);
		}
    }

    private static void drawStageTitle(Graphics g)
    {
    	paintBattle(g, true);

    	// The title lasts 2 seconds. It is shown steadily for the first second, then blinks on for
    	// 100 ms every 200 ms from 1000 to 1900 ms.
    	if(System.currentTimeMillis() - startTime > 2000L)
    	{
    		startTime = System.currentTimeMillis();
    		// Afterwards the in-game music starts, unless it is already the current player.
    		phase = 4;
    		mode = 4;
            if(game.currentPlayer != game.ingamePlayer) { game.stopMusic(); game.playMusic(game.ingamePlayer); }
    	}
        else if(System.currentTimeMillis() - startTime > 1000L)
    	{
            // Blink the title during the second second
            if(System.currentTimeMillis() - startTime < 1100L) BitmapFont.drawIndexed(g, (short) 1, screenWidth2 >> 1, (screenHeight >> 1) - 4, (byte) 2);
            else if(System.currentTimeMillis() - startTime >= 1200L) {
            	if(System.currentTimeMillis() - startTime < 1300L) BitmapFont.drawIndexed(g, (short) 1, screenWidth2 >> 1, (screenHeight >> 1) - 4, (byte) 2);
                else if(System.currentTimeMillis() - startTime >= 1400L) {
                	if(System.currentTimeMillis() - startTime < 1500L) BitmapFont.drawIndexed(g, (short) 1, screenWidth2 >> 1, (screenHeight >> 1) - 4, (byte) 2);
                    else if(System.currentTimeMillis() - startTime >= 1600L) {
                    	if(System.currentTimeMillis() - startTime < 1700L) BitmapFont.drawIndexed(g, (short) 1, screenWidth2 >> 1, (screenHeight >> 1) - 4, (byte) 2);
                        else if(System.currentTimeMillis() - startTime >= 1800L && System.currentTimeMillis() - startTime < 1900L) BitmapFont.drawIndexed(g, (short) 1, screenWidth2 >> 1, (screenHeight >> 1) - 4, (byte) 2);

                    }
                }
            }
    	}
    	else
    	{
    		BitmapFont.drawIndexed(g, (short) 1, screenWidth2 >> 1, (screenHeight >> 1) - 4, (byte) 2);
    	}
    }

    private static void updateGame2()
    {
        int PlayerSpeed_x = 0;
        boolean act_flag = false;
        boolean move_flag = false;

        if(phase == 5)
        {
            stageTimer += frameDelta;
            // Phase 5 is the stage-clear wait. It moves on to phase 8 once stageTimer passes 1280.
            if(stageTimer > 1280)
            {
                phase = 8;
                return;
            }
        }
        else if(!paused)
        {
            stageTimer += frameDelta;
            // The timer is clamped at the limit, so it stays at 15*1024 and the companion spawns
            // only once per life, guarded by loaded.
            if(stageTimer > 15 * 1024)
            {
                // Time is up: the companion starts chasing the player
                if(!loaded && Actor.getState(player) != -1)
                {
                    loaded = true;
       	            Actor.setX(companion, 0);
       	            Actor.setY(companion, 0);
       	            Actor.setElapsed(companion, 0);
       	            // The companion starts at 0,0, so this first target equals the player's
       	            // position.
       	            Actor.setTargetX(companion, Actor.getX(player) - Actor.getX(companion));
	   	            Actor.setTargetY(companion, Actor.getY(player) - Actor.getY(companion));
	   	            Actor.setStep(companion, 0);
                    Actor.setTimer(companion, 0);
                    Actor.setStoredValue(companion, 1);
                }
                stageTimer = 15 * 1024;
            }
          
            if(loaded)
            {
           	    Actor.addTimer(companion, frameDelta);
           	    // Every 40 units of time the step walks up to just past 2, resets to 1, then waits
           	    // until the step offset goes negative before climbing again.
           	    if (Actor.getTimer(companion) > 40)
                {
                    Actor.setTimer(companion, 0);
           		    if (Actor.getStoredValue(companion) == 1)
           		    {
   		                if (Actor.getStep(companion) > 2)
                        {
   	        	 		    Actor.setStep(companion, 1);
   	        	 		    Actor.setStoredValue(companion, 0);
           		    	}
           		    }
           		    else
           		    {
   	        	 		if (Actor.getStepOffset(companion) < 0)
               	 		{
   	        	 		    Actor.setStep(companion, 1);
   	        	 		    Actor.setStoredValue(companion, 1);
               	 		}
               	    }
           	    }
           	    Actor.addElapsed(companion, frameDelta);

                // Retarget on the player's current position
                if (Actor.getElapsed(companion) > 1024 + 256)
         	    {
                    Actor.setElapsed(companion, 0);
                    Actor.setTargetX(companion, Actor.getX(player));
   	                Actor.setTargetY(companion, Actor.getY(player));
         	    }

           	    if(Actor.getState(player) != -1)
           	    {
           	        int dx = Actor.getTargetX(companion) - Actor.getX(companion);
           	        int dy = Actor.getTargetY(companion) - Actor.getY(companion);
           	        
           	        // Each frame moves a fraction of the remaining distance: frameDelta 32 covers
           	        // 1/8 of it. The companion slows as it nears the target.
           	        Actor.slideX(companion, (dx * frameDelta) >> 8);
           	        Actor.slideY(companion, (dy * frameDelta) >> 8);

                    // Hit boxes of the player and the companion
                    int playerLeft = Actor.getX(player) + 2816;
                    int playerTop = Actor.getY(player) + 4608;
                    int playerRight = playerLeft + 2560;
                    int playerBottom = playerTop + 3584;

                    int companionLeft = Actor.getX(companion) + 2560 - 256;
                    int companionTop = Actor.getY(companion) + 2560;
                    int companionRight = companionLeft + 3072 + 512;
                    int companionBottom = companionTop + 4352 + 512;
        		    if((playerLeft <= companionRight) && (companionLeft <= playerRight) && (playerTop <= companionBottom) && (companionTop <= playerBottom))
                    {
   	 				    killPlayer();
        		    }
           	    }
            }
        }
        // Player is dying: fall off the screen, then respawn or end the game
        if(Actor.getState(player) == -1)
        {
            // While dying, storedValue is the fall speed and elapsed is the sideways drift. The
            // speed grows by 65536 per 256 units of frameDelta, which gives a falling arc.
            Actor.addY(player, (int) ((frameDelta * Actor.getStoredValue(player)) >> 8));
            Actor.addX(player, (int) ((frameDelta * Actor.getElapsed(player)) >> 8));
            Actor.addStoredValue(player, (int) ((frameDelta * 65536) >> 8));
            tickUnit(player);

    	    // Respawn or game over waits until the body is 256 px below the bottom of the view.
    	    if(Actor.getY(player) > cameraY + viewHeight + 256 * 256)
    	    {
    		    if(lives > 0)
    		    {
                    Actor.setX(player, bossX);
                    Actor.setY(player, bossY);
                    Actor.setState(player, (byte)0);
                    cameraX = 0;
    	            cameraY = levelHeight - viewHeight;
                    frozen = true;
                    blinkTimer = 0;
                    // Elapsed starts just past 128, so the special move is ready at once after
                    // respawn.
                    Actor.setElapsed(player, 128 + 1);
                    Actor.setStep(player, 0);
                    Actor.setState(player, (byte) 0);
                    Actor.setFacing(player, (byte) 1);
                    Actor.setJumpStartY(player, Actor.getY(player));
                    Actor.setVelocityY(player, Actor.getY(player) + 8192);
                    Actor.setSubState(player, (byte) 0);
        	        // If the companion was already active, the next life gets only half the chase
        	        // countdown.
        	        if(loaded) stageTimer = 15 * 512;
        	        loaded = false;
        	        comboCount = 0;
        	        bonusValue = 0;
        	        hardMode = 0;
        	        difficulty = 0;
                    knockedBack = false;
        	        cursorIndex = 0;
        	        setUnitState(player, (byte) 0);
    		    }
    		    else
    		    {
    			    // Stage 5 is the game-over screen. It also starts its music in loadStage.
    			    loadStage(5);
    			    phase = 1;
    			    mode = 6;
    				cameraState = 0;
    				cameraLimit = -32768;
    		    }
    	    }

      	    updateActors();
      	    updateMissiles();
      	    updateParticles();
      	    updatePickups();
      	    updateItems();
      	    updateEffects2();
      	    updateShots();

            return;
        }

        // Player
        if(knockedBack)
        {
            // The knockback lasts 256 units of time, and controls stay locked during it.
            cursorIndex += frameDelta;
      	    if(cursorIndex > 256)
      	    {
        	    cursorIndex = 0;
       	        knockedBack = false;
      	    }
      	    else
      	    {
        	    tickUnit(player);
      	    }
        }

        if(!knockedBack)
        {
            if (cachedState == -1 && (keyState & 1) == 1)
            {
            	int dir = findHitRect(player, 1);
                if (dir == -1)
                { 
					act_flag = true;                    	
                    // While falling (state 4), horizontal speed is halved. comboCount adds speed
                    // in either direction.
                    PlayerSpeed_x = (Actor.getState(player) != 4) ? (-12800 - comboCount) : (-12800 - comboCount) >> 1;
                    move_flag = true;
                    Actor.setFacing(player, (byte) 0);
                }
            	else if((Actor.getX(player) + 4096) < barriers[dir + 1] + 1024)
                { 
                	PlayerSpeed_x = (Actor.getState(player) != 4) ? (-12800 - comboCount) : (-12800 - comboCount) >> 1;
                    move_flag = true;
                    act_flag = true;
                    Actor.setFacing(player, (byte) 0);
            	}

            	if (Actor.getState(player) != 5)
            	{
            		if (Actor.getState(player) != 4)
            		{
            			if (Actor.getAnimation(player) != 14)
            			{
                            setUnitState(player, (byte) 2);
                        }
            			if(Actor.getState(player) == 3) { Actor.setState(player, (byte) 2); }
            			else if (Actor.getState(player) == 2) { }
            			else Actor.setState(player, (byte) 1);
            		}
            	}
            }
            else if (cachedState == -1 && (keyState & 2) == 2)
            {
            	int dir = findHitRect(player, 1);
            	if (dir == -1)
            	{
            		act_flag = true;
            		PlayerSpeed_x = (Actor.getState(player) != 4) ? 12800 + comboCount : (12800 + comboCount) >> 1;
            		move_flag = true;
            		Actor.setFacing(player, (byte) 1);
            	}
            	else if((Actor.getX(player) + 4096) > barriers[dir + 1] + 1024)
                { 
                	PlayerSpeed_x = (Actor.getState(player) != 4) ? (12800 + comboCount) : (12800 + comboCount) >> 1;
                    move_flag = true;
                    act_flag = true;
                    Actor.setFacing(player, (byte) 1);
                    
            	}
            	if (Actor.getState(player) != 5)
            	{
            		if (Actor.getState(player) != 4)
            		{
            			if (Actor.getAnimation(player) != 14)
            			{
                            setUnitState(player, (byte) 2);
                        }
            			 if (Actor.getState(player) == 3) { Actor.setState(player, (byte) 2); }
            			 else if (Actor.getState(player) == 2) {  }
            			 else Actor.setState(player, (byte) 1);
            		}
            	}
            }

			// Double tap drops the player down
			if(keyState == 8)
			{
				keyState &= ~8;
				// Taps more than 300 ms apart restart the count, so only a second tap within 300
				// ms drops the player.
				if(System.currentTimeMillis() - lastTapTime > 300L)
				{
					lastTapTime = System.currentTimeMillis();
					energy = 0;
				}
				// The drop is refused when the player is not on a numbered block (-1 airborne, -2
				// ground) and is not on a moving platform, or while in pose 11 or 31.
				if(lastHitIndex == -1 && (Actor.getPlatform(player) == -1 || Actor.getPlatform(player) == -2 || playerPose == 11 || playerPose == 31))
				{
				    energy = 0;
				}
				else if(++energy > 1)
				{
					energy = 0;
                	Actor.setState(player, (byte) 4);
                	Actor.setFallDistance(player, 0);
                	// A small upward kick of -2048 comes before gravity takes over the fall.
                	Actor.setVelocityY(player, (-2048));
	            	if (Actor.getAnimation(player) != 14)
	            	{
	            		setUnitState(player, (byte) 11);
	            	}

				}
			}

            // Jump
            if((keyState & 4) == 4)
            {
            	keyState &= ~(0x00000004);
            	act_flag = true;
            	if (Actor.getState(player) != 4 && Actor.getState(player) != 5)
            	{
            		// cachedState -1 is the value that lets the left and right input branches run.
            		cachedState = -1;
            		Actor.setState(player, (byte) 5);
            	    Actor.setJumpStartY(player, Actor.getY(player));
                	Actor.setFallDistance(player, 0);
                	setUnitState(player, (byte) 7);
    				Actor.setPlatform(player, -1);
            	}
            }
		}
		// Player idou
        if(move_flag) 
        {
            int i = (int) ((frameDelta * PlayerSpeed_x) >> 8);
            Actor.addX(player, i);
            int v = Actor.getX(player);
            // Position is clamped to [0, levelWidth-8192], where 8192 is the player's 32 px width.
            // After a clamp the step is zeroed so the camera does not drift.
            if(v < 0) { Actor.setX(player, 0); v = 0; i = 0; }
            else if(v > levelWidth - 8192) { Actor.setX(player, levelWidth - 8192); v = levelWidth - 8192; i = 0; }
            // Scroll the camera with the player
            if(levelWidth2 > screenWidth2)
            {
            	// The camera follows only once the player passes the lead margin ahead, or
            	// backRoom behind. It is then clamped to the level.
            	if(i > 0 && (v + 8192) > cameraX + leadMarginA) cameraX += i;
	            else if(i < 0 && v < cameraX + backRoom) cameraX += i;

	            if(cameraX > levelWidth - screenWidth) cameraX = levelWidth - screenWidth;
	            else if(cameraX < 0) cameraX = 0;
            }
        }

    	if(!act_flag && !knockedBack && (Actor.getState(player) != 5 && Actor.getState(player) != 4 && Actor.getState(player) != 3 && Actor.getState(player) != 2) && (Actor.getAnimation(player) != 14))
    	{
    		if (Actor.getAnimation(player) != 14) setUnitState(player, (byte) 0);
    		Actor.setState(player, (byte) 0);
    	}
    	else if(!act_flag && (Actor.getState(player) == 3 || Actor.getState(player) == 2) && (Actor.getAnimation(player) != 14))
    	{
    		setUnitState(player, (byte) 0);
    	}
     	
        switch(Actor.getState(player))
        {
            case 3:
            case 2:
			{
				byte hitIndex = lastHitIndex;
				// Riding a platform: stick to its top
				if(isOnPlatform()) 				
				{
					int previousY = Actor.getY(player);
					// The player's top is set to the platform top +5 px -30 px, so the feet rest
					// on it. The camera rises only on levels taller than the screen.
					Actor.setY(player, Missile.getY(enemies[lastHitIndex]) + 1280 - 15 * 512);
					if(groundY > screenHeight)
					{
						if(Actor.getY(player) < cameraY + aheadRoom) cameraY -= previousY - Actor.getY(player);
			
						if(cameraY < 0) cameraY = 0;
					}
				}
				else
				{
						// When the player walks off the platform, the fall starts at 8192, already
						// moving down.
						lastHitIndex = -1;
                        Actor.setFallDistance(player, 0);
                    	Actor.setState(player, (byte) 4);
                    	Actor.setVelocityY(player, 8192);
				}
            }
            break;

            case 4:
			{
				boolean flag = false;
                // Falling: accelerate up to the maximum fall speed
                Actor.addVelocityY(player, (256 * 1024 * frameDelta) >> 8);
                int step;   
                // The fall speed is capped at 18*1024, which is 72 px per 256 units of frameDelta.
                if (Actor.getVelocityY(player) > (int) (18 * 1024))
                {
                    step = (int) ((frameDelta * (18 * 1024)) >> 8);                	   
                }
                else
                {
                    step = (int) ((frameDelta * Actor.getVelocityY(player)) >> 8);                    
                }
                 
	            Actor.addY(player, step);
				Actor.addFallDistance(player, step);            
			    if (groundY > screenHeight)
				{
					if((Actor.getY(player) + 8192) > cameraY + leadMarginB) cameraY += step;
					if(cameraY > levelHeight - viewHeight) cameraY = levelHeight - viewHeight;
				}
            }
            break;

            case 5:
			{
				boolean flag = false;
                // Rising after a jump
                Actor.addVelocityY(player, ((358400 + comboCount) * frameDelta) >> 8);
                int step;   
                if (Actor.getVelocityY(player) > (int) (18 * 1024 + comboCount))
                {
                    step = (int) ((frameDelta * (18 * 1024 + comboCount)) >> 8);                	   
                }
                else
                {
                    step = (int) ((frameDelta * Actor.getVelocityY(player)) >> 8);                    
                }
                 
	            Actor.subtractY(player, step);
                    if (groundY > screenHeight)
                    {
                    	if(Actor.getY(player) < cameraY + aheadRoom) cameraY -= step;
                    	if(cameraY < 0) cameraY = 0;
                    }
                // Jump peak reached: start falling
                if (Actor.getJumpStartY(player) - Actor.getY(player) >  37 * 256)
                {
                	Actor.setState(player, (byte) 4);
                	Actor.setFallDistance(player, 0);
                	Actor.setVelocityY(player, 0);
                    if (Actor.getAnimation(player) != 14) setUnitState(player, (byte) 11); 
                }
            }
            break;

            default:
            break;
        }

        if(Actor.getState(player) != 5 && Actor.getState(player) != 3 && Actor.getState(player) != 2) 
        {
        	 boolean flag = false;
             
	         // Landing on a moving platform
	         if(Actor.getState(player) == 4)
	         {            		      
	        	// Landing checks begin only after 10 px of fall, so the player does not land again
	        	// on the surface just left.
	        	if(Actor.getFallDistance(player) > 2560)
	        	{
	    	        if(isOnPlatform())
	    	        {
	    	            Actor.setState(player, (byte) 3);
    	                Actor.setY(player, Missile.getY(enemies[lastHitIndex]) + 1280 - 15 * 512);
    	                setUnitState(player, (byte) 0);
	        		    flag = true;
	    				Actor.setPlatform(player, -1);
	    	        }
	    	        else
	    	        {
	    		        lastHitIndex = -1;  
	    	        }
	        	}
	         }

             // Landing on the floor or on a block
             if(!flag)
             {
	        	if(Actor.getFallDistance(player) > 2560)
	        	{
		            // floorY is in whole pixels and is scaled by 256 for comparison with y.
		            int floorY = groundY - 39;
		            if(Actor.getY(player) >= (floorY << 8))
		            {
			        	flag = true;
	                    Actor.setState(player, (byte) 0);
                	    Actor.setY(player, floorY << 8);
	    				Actor.setPlatform(player, -2);
		            }
	        		else
	        		{
	    				int b1 = findHitRect(player, 0);
	    	        	if(b1 != -1)
		        		{
	    	        		// Short falls onto a block while falling land only if nothing blocks
	    	        		// sideways. A fall longer than 32 px always lands.
	    	        		if(Actor.getFallDistance(player) < 8192)
	    	        		{
	    	        			if(Actor.getState(player) != 4 && Actor.getState(player) != 11)
	    	        			{
	    	    					Actor.setY(player, blockRects[b1 + 2] - (30 * 256));
	    	        				Actor.setState(player, (byte) 0);
	    	    	        		flag = true;         			
	    	        				Actor.setPlatform(player, b1);
    	        				}
	    	        			else if(findHitRect(player, 1) == -1) 
    	        				{
	    	    					Actor.setY(player, blockRects[b1 + 2] - (30 * 256));
	    	        				Actor.setState(player, (byte) 0);
	    	    	        		flag = true;         			
	    	        				Actor.setPlatform(player, b1);
    	        				}
	    	        		}
		        			else
		        			{
		    					Actor.setY(player, blockRects[b1 + 2] - (30 * 256));
		        				Actor.setState(player, (byte) 0);
		    	        		flag = true;         			
		        				Actor.setPlatform(player, b1);
		        			}
		        	}
	        		}
	        	}
             }

		     // Nothing underfoot: fall
		     if(!flag)
             {     	
		          if(Actor.getFallDistance(player) > 2560)
		          {
		        	    // Fall distance and speed are reset only when the fall starts, so an
		        	    // ongoing fall keeps accumulating.
		        	    if(Actor.getState(player) != 4)
		        	    {
		                    Actor.setFallDistance(player, 0);
		                    Actor.setVelocityY(player, 0);
						}
						Actor.setState(player, (byte) 4);
			            if (Actor.getAnimation(player) != 14) setUnitState(player, (byte) 11);
	    				Actor.setPlatform(player, -1);
		        	       
		          }
		     
        	 }
         }
         else if ( Actor.getState(player) == 3 || Actor.getState(player) == 2 ) 
         {
        	  // Pushing against a block carries the platform along with the player
        	  int b2 = findHitRect(player, 1);
          	  if( b2 != -1)
          	  {
	        		if (Actor.getDirection(player) == 1)
	        		{
	        			// Both the player and the platform are pushed back at walking speed, so
	        			// they move together.
	        			Actor.slideXBack(player, frameDelta * 12800 >> 8);
	        			Missile.slideXBack(enemies[lastHitIndex], frameDelta * 12800 >> 8);
	        		}
	        		else
	        		{
	        			Actor.slideX(player, frameDelta * 12800 >> 8);
	        			Missile.slideX(enemies[lastHitIndex], frameDelta * 12800 >> 8);
	        		}
          	  }
        	     	
         }
             
         if(!knockedBack)
         {
       	     if (((keyState & 0x10) == 16) && Actor.getAnimation(player) != 14)
       	     {
		         // Special move: remember animation and state to restore them afterwards
		         if(Actor.getElapsed(player) > 128 - bonusValue && trySpecialMove())
		         {
                     // Animation and state are packed as animation<<8 | state. This relies on
                     // state fitting in the low byte and being non-negative.
                     Actor.setStoredValue(player, Actor.getAnimation(player) << 8 | Actor.getState(player));
                     setUnitState(player, (byte) 14);
                     Actor.setElapsed(player, 0);
		         }
		    }
		 }

         updateActors();
         updateMissiles();
         updateParticles();
         updatePickups();
         updateItems();
         updateEffects2();
         updateShots();
        if(Actor.getState(player) != -1)
        {
           	collectPickup();
           	updateHazards();
            if(!frozen && !paused && (isPlayerTouchingActor() || isPlayerTouchingBurst() || isEffectNear())) killPlayer();
            // Stage clear
            if(phase != 5 && cooldown <= 0)
            { 
            	phase = 5;
            	stageTimer = 0;
                loaded = false;
            	startTime = System.currentTimeMillis();
                game.stopMusic();
                game.playMusic(game.clearPlayer);

            }
       }

       // Special move finished: restore the stored state and animation
       if(tickUnit(player) && Actor.getAnimation(player) == 14)
       {
       	 boolean io = (findHitRect(player, 1) != -1);
       	 if(!io)
        	{
    	     // If nothing is alongside, the move ends with this velocity value before the stored
    	     // state is restored.
    	     Actor.setVelocityY(player, Actor.getY(player) + 0x00002000);
        	}
         Actor.setState(player, (byte) (Actor.getStoredValue(player) & 0xFF));
         setUnitState(player, (byte) (Actor.getStoredValue(player) >> 8));
       }

       Actor.addElapsed(player, frameDelta);
}
}
