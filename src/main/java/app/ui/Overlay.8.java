/*
 * Sets up and tears down the game overlay for each stage. It also keeps shared lists of units and
 * queued actions. The setup methods (setupEncounter, setupFormation, setupBoss) fill three things
 * in a fixed order: setCameraParams writes a new Game.timerState, setTemplate writes the static
 * EffectState, and createSlots followed by setSlot fills the cells vector. They then load images
 * through the controller's renderer. The matching teardown methods (setupPhase, setupDefault,
 * configureStage, setupTransition) release those images or null the static Renderer tables
 * directly. The unit helpers walk the shared units vector by index and return actors to a common
 * idle state. addEntry and spawnNpcEffects append to the actions vector.
 */
package app.ui;

import game.model.ActorState;
import game.model.EffectState;
import game.model.SaveData;
import game.model.ScoreState;
import game.model.TimerState;

import java.util.Vector;

public class Overlay
{
	/**
	 * Every image load and release in this class goes through controller.getRenderer(), so this
	 * must refer to a live MainCanvas before any setup or teardown method runs.
	 */
	private MainCanvas controller;
	/**
	 * Holds ActorState entries. It is static, so every Overlay instance and clearState share the
	 * same list, and the unit helpers index it from 0 up to getMoveCount().
	 */
	public static Vector units = null;
	public static int unitCount = 0;
	/**
	 * Holds SaveData entries. It is created lazily by addEntry, and actionCount rises and falls
	 * with it as long as all changes go through addEntry and removeEntry.
	 */
	public static Vector actions = null;
	public static int actionCount = 0;
	int savedX;
	int phase;
	/**
	 * Shared template that setTemplate and createSlots write into. setupFormation swaps in a fresh
	 * instance first, but setupEncounter and setupBoss overwrite only the fields those two methods
	 * touch.
	 */
	public static EffectState state = new EffectState();
	/**
	 * Holds one ScoreState per slot. createSlots replaces the whole vector, so setSlot indices are
	 * valid only up to the count last passed to createSlots.
	 */
	public static Vector cells = null; 
  int offset; 
  static int budget;
  public static final char KIND_K = 'K';
  public static final char KEY_Y = 'Y';
  public static final char KEY_A = 'A';
  public static final char KIND_X = 'X';
  public static final char KEY_Q = 'Q';
  /**
   * Passed as plain 0 and 1 arguments to setTemplate and setSlot in the setup methods, where they
   * mean nothing beyond those numbers.
   */
  public static final int MODE_OFF = 0; 
  public static final int MODE_ON = 1;
  public static final char KEY_H = 'H';
	
  /**
   * Releases the images a stage loaded for its transition. The bottom fire release runs first for
   * every nStage, even one outside 1 to 5, where the switch does nothing further.
   */
  public void setupTransition(int nStage)
	{
		controller.getRenderer().releaseBottomFireImages(4, 3);    
		switch (nStage)
		{       
			// Stage 1 uses one fewer Madoki slot than the other stages, so its Hwang index drops
			// to 2, its Ninja index to 4 and its crow count to 3.
			case 1:
				controller.getRenderer().clearCrowImages(3);  
				controller.getRenderer().releaseMadokiImages(0, 16);  
				controller.getRenderer().releaseMadokiImages(1, 17);          
				controller.getRenderer().releaseHwangImages(2, 19, false);  
				controller.getRenderer().releaseNinjaImages(4);
				controller.getRenderer().clearEffectImages();
				controller.getRenderer().releaseNpcComboImages();
				controller.getRenderer().releaseNpcAuroraImages();        
				break;        
			case 2:
			// Stages 2 to 5 run identical release sequences, covering Madoki slots 0 to 2 with
			// values 16 to 18, Hwang slot 3 and Ninja 5.
			case 3:    
			{          
				controller.getRenderer().clearCrowImages(4);    
				controller.getRenderer().releaseMadokiImages(0, 16);  
				controller.getRenderer().releaseMadokiImages(1, 17);  
				controller.getRenderer().releaseMadokiImages(2, 18);             
				controller.getRenderer().releaseHwangImages(3, 19, false);  
				controller.getRenderer().releaseNinjaImages(5);
				controller.getRenderer().clearEffectImages();
				controller.getRenderer().releaseNpcComboImages();
				controller.getRenderer().releaseNpcAuroraImages();
			}        
			break;        
			case 4:
			case 5:
			{        
				controller.getRenderer().clearCrowImages(4); 
				controller.getRenderer().releaseMadokiImages(0, 16);  
				controller.getRenderer().releaseMadokiImages(1, 17);  
				controller.getRenderer().releaseMadokiImages(2, 18);         
				controller.getRenderer().releaseHwangImages(3, 19, false);  
				controller.getRenderer().releaseNinjaImages(5);  
				controller.getRenderer().clearEffectImages();
				controller.getRenderer().releaseNpcComboImages();
				controller.getRenderer().releaseNpcAuroraImages();
			}        
			break;      
		}     
	}
	/**
	 * Parameter names do not follow the fields they feed. For example, setTemplate('B', 50, 50, 3,
	 * 3, 2, 2, 1) gives duration 50, x 50, y 3, dy 3, count 2, dx 2 and repeat 1, so read each
	 * call site by position.
	 */
	private void setTemplate(char kind, int value, int nDelay, int y, int type, int val2, int x, int y1)
	{
		state.kind = kind;
		state.duration = value;
		// Resetting index and phase to 0 makes each new template start from its first step,
		// whatever the previous stage left behind.
		state.index = 0;
		state.dy = type;
		state.x = nDelay;
		state.y = y;
		state.count = val2;
		state.dx = x;
		state.repeat = y1;
		state.phase = 0;
	}
	/**
	 * Always installs a new TimerState with index 5 and limit 235. Only the repeat flag comes from
	 * the caller, taken from isBoss.
	 */
	private void setCameraParams(int nditX, int nditY, boolean isBoss)
	{ 
		Game.timerState = new TimerState();
		Game.timerState.index = 5;
		Game.timerState.limit =235;
		Game.timerState.repeat=isBoss;
	}        
	/**
	 * Must run before any setSlot call for the stage, because it both records the slot count in
	 * state.size and replaces cells with blank ScoreState objects.
	 */
	private void createSlots(int count)
	{
		state.size = count; // number of slots
		// A fresh vector means slots from an earlier stage never survive into the next one.
		cells = new Vector();           
		for (int i = 0; i < count; i++)
		{
			cells.addElement(new ScoreState());
		}     
	}         
	/**
	 * index must be below the count last given to createSlots, otherwise elementAt throws. The
	 * slot object is updated in place, so nothing needs to be stored back.
	 */
	public void setSlot(int index, int value, char kind, int col, int row)
	{
		ScoreState slot = (ScoreState) cells.elementAt(index);
		slot.value = value;
		slot.kind = kind;
		slot.col = col;
		slot.row = row;
	}
	
	/**
	 * Appends a command to the shared actions list and gives the caller's cmd the running
	 * position. The first call sets cmd.index to 0 and leaves actionCount at 1.
	 */
	public void addEntry(SaveData cmd)
	{
		// A negative actionCount blocks all further appends.
		if (actionCount < 0)
			return;

		if (actions == null)
		{
			actions = new Vector();
		}

		// The list stores a new SaveData built from cmd, not cmd itself, so callers such as
		// spawnNpcEffects can reuse one object across many calls.
		SaveData scrambled = new SaveData(cmd);
		cmd.index = actionCount;
		actionCount++;

		actions.addElement(scrambled);
	}
	/**
	 * Does nothing when the list is empty or missing. Otherwise nIndex must be within the vector,
	 * because Vector.removeElementAt throws for an index out of range.
	 */
	public void removeEntry(int nIndex)
	{
		if (actionCount <= 0 || actions == null)
		{
			return;
		}

		actions.removeElementAt(nIndex);
		actionCount--;
	}

	// Spawns effect entries to the left or right of the given NPC.
	private void spawnNpcEffects(int index)
	{
		// Builds one effect positioned from the NPC at units[index] and queues count copies
		// through addEntry. Each copy gets its own random left or right target, and the NPC is
		// then marked with effectSpawned = 1.
		int spare = 0;
		int count = 1;
		ActorState npc = new ActorState();
		// If the index is not in units, the error is printed and the blank ActorState created
		// above stays in use.
		try
		{
			npc = (ActorState) units.elementAt(index);
		}
		catch (Exception e)
		{
			System.out.println("getNpcVect Error");
		}
		if (npc == null)
		{
			System.out.println("getNpc NULL Error");
		}
		SaveData effect = new SaveData();
		effect.kind = 'N';
		effect.code = 66;
		// The effect starts at the NPC's top-right corner, at x plus width and y minus height.
		effect.x = npc.x + npc.width;
		effect.y = npc.y - npc.height;
		effect.width = 15;
		effect.height = 15;
		// Types 73 and 89 get a random burst count from Util.randomRange(1, 6) instead of the
		// single default.
		if (npc.type == 73 || npc.type == 89)
		{
			count = Util.randomRange(1, 6);
		}
		// Level 4 doubles whatever count was chosen, so a roll of 3 queues 6 entries.
		if (Session.current.level == 4)
		{
			count *= 2;
		}
		try
		{
			// Counts down to zero. Each pass changes the same effect object and then queues it.
			for (; count != 0; count--)
			{
				// A roll of 0 sets direction 76 and a target 20 to 100 to the left, and a roll of
				// 1 sets direction 82 and a target to the right. Any other roll leaves direction
				// and targetX as the previous pass set them.
				int roll = Util.randomRange(0, 2);
				if (roll == 0)
				{
					effect.direction = 76;
					roll = Util.randomRange(20, 100);
					effect.targetX = effect.x - roll;
				}
				else if (roll == 1)
				{
					effect.direction = 82;
					roll = Util.randomRange(20, 100);
					effect.targetX = effect.x + roll;
				}
				// keep the target inside the screen
				if (effect.targetX <= 0 || effect.targetX >= 220)
				{
					// A target at or beyond either screen edge, 0 or 220, falls back to the start
					// x. For example, x 30 with a left offset of 50 gives -20, so targetX becomes
					// 30.
					effect.targetX = effect.x;
				}
				// distance keeps the rolled offset even when targetX was pulled back to x, and
				// frame, step and timer restart at 0 for each queued copy.
				effect.distance = roll;
				effect.frame = 0;
				effect.step = 0;
				effect.timer = 0;
				effect.speed = 8;
				addEntry(effect);
			}
		}
		catch (Exception e)
		{
			System.out.println("while Error");
		}
		// Runs even if the loop threw partway, so entries queued before the exception stay queued
		// and the NPC is still marked.
		npc.effectSpawned = 1;
	}
	
   /**
    * Returns every unit whose type is not 78 to action 68, active 1 and zero wait ticks. Units of
    * type 78 are left as they are.
    */
   public void resetIdleUnits()
	{
		int unit = 0;
		int flag = 0;
		// Assumes units holds at least getMoveCount() elements, because elementAt throws past the
		// end.
		int count = getMoveCount();
		for (int i = 0; i < count; i++)
		{
			ActorState unitActor = (ActorState) units.elementAt(i);
			if (unitActor.type != 78)
			{
				unitActor.action = 68;
				unitActor.active = 1;
				unitActor.waitTicks = 0;
			}
			else
			{
				if (unitActor.type == 90)
				{
					unitActor.active = 0;
				}
			}
		}
	}
	/**
	 * Resets every unit from 0 to getMoveCount() to action 68, active 1 and waitTicks 0, with no
	 * filtering by type.
	 */
	public void resetUnits()
	{
		int as = 0;
		int at = 0;
		int count = getMoveCount();
		for (int i = 0; i < count; i++)
		{
			ActorState npcInfo = (ActorState) units.elementAt(i);
			npcInfo.action = 68;
			npcInfo.active = 1;
			npcInfo.waitTicks = 0;
		}
	}
	/**
	 * Interrupts only units that are currently attacking and are not types 78, 89 or 73.
	 */
	public void resetAttackingUnits()
	{
		int as = 0;
		int at = 0;
		int count = getMoveCount();
		for (int i = 0; i < count; i++)
		{
			ActorState npcInfo = (ActorState) units.elementAt(i);
			// A unit qualifies only if its state is 'A' and its y is greater than 30, so attackers
			// at y 30 or above the screen top keep attacking.
			if (npcInfo.type != 78 && npcInfo.type != 89 && npcInfo.type != 73 && (npcInfo.state == 'A' && 30 < npcInfo.y))
			{
				// stopAttack is given the same index i before the unit's fields are reset, so the
				// NPC handler sees the attacking unit before its state changes.
				controller.getNpcHandler().stopAttack(i);
				npcInfo.action = 68;
				npcInfo.active = 1;
				npcInfo.waitTicks = 0;
			}
		}
	}
	/**
	 * Applies the same reset as resetUnits to every unit up to getMoveCount().
	 */
	public void resetUnitFlags()
	{
		int as = 0;
		int at = 0;
		int count = getMoveCount();
		for (int i = 0; i < count; i++)
		{
			ActorState npcInfo = (ActorState) units.elementAt(i);
			npcInfo.action = 68;
			npcInfo.active = 1;
			npcInfo.waitTicks = 0;
		}
	}
	/**
	 * Drops the shared unit and action lists and zeroes the counters. The next addEntry then
	 * starts a new actions vector at index 0.
	 */
	void clearState()
	{
		units = null;
		unitCount = 0;
		actions = null;
		actionCount = 0;
		savedX = 0;
		phase = 0;
		offset = 0;
		budget = 0;
      // charImages, effectImages2 and cornerImages are cleared at indices 0 to 3, and
      // characterImages at 0 to 1.
      for(int idx=0;idx<=3;idx++)
		{
		  Renderer.charImages[idx] = null;
			Renderer.effectImages2[idx] = null;
			Renderer.cornerImages[idx] = null;
		} 
      for(int idx = 0;idx<=1;idx++)
		{
       Renderer.characterImages[idx] = null;
		} 
		// bossImages is cleared over 7 rows of 12 entries.
		for(int idx = 0;idx<=6;idx++)
		{
        for(int idx2 = 0;idx2<=11;idx2++)
		  {
		   Renderer.bossImages[idx][idx2] = null;
		  }
		} 
		// bossExtraImages and jobImages are cleared together over 9 rows of 4 entries each.
		for(int idx = 0;idx<=8;idx++)
		{
        for(int idx2 = 0;idx2<=3;idx2++)
		  {
		   Renderer.bossExtraImages[idx][idx2] = null;  
		   Renderer.jobImages[idx][idx2] = null; 
		  }
		} 
   }
	/**
	 * Nulls the static Renderer image tables without touching the unit or action lists, so it can
	 * run while a stage's units are still in play.
	 */
	public void clearTables()
	{
		for (int i = 0; i < 4; i++)
		{
			Renderer.charImages[i] = null;
		}
		for (int i = 0; i < 2; i++)
		{
			Renderer.characterImages[i] = null;
		}
		for (int i = 0; i < 4; i++)
		{
			Renderer.effectImages2[i] = null;
		}
		for (int i = 0; i < 4; i++)
		{
			Renderer.cornerImages[i] = null;
		}
		for (int i = 0; i < 7; i++)
		{
			for (int j = 0; j < 12; j++)
			{
				Renderer.bossImages[i][j] = null;
			}
		}
		// This loop covers 11 rows of bossExtraImages, while the jobImages loop below covers 9
		// rows.
		for (int i = 0; i < 11; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				Renderer.bossExtraImages[i][j] = null;
			}
		}

		for (int i = 0; i < 9; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				Renderer.jobImages[i][j] = null;
			}
		}
	}   
	/**
	 * Prepares an encounter stage (1 to 4). Stage 4 alone sets the camera's boss flag and loads
	 * boss images. Any other stage number changes nothing.
	 */
	private void setupEncounter(int stage)
	{
			Object npc = null;
			// When this check returns true, the method leaves the camera, template and slots
			// exactly as they were.
			if (Renderer.verifyKey14())
				return;
			switch (stage)
			{
				case 1:
					setCameraParams(0, 240, false);
					// State is not recreated here, so fields of state other than those set by
					// setTemplate and createSlots keep their values from the previous stage.
					setTemplate('B', 50, 50, 3, 3, 2, 2, 1);
					createSlots(6);
					// Each slot's value is the same number passed as the second argument to the
					// matching load call, for example 25 for the 'H' slot and loadHwangImages(0,
					// 25, false).
					setSlot(0, 25, 'H', 0, 0);  // setSlot(index, value, kind, col, row)
					setSlot(1, 10, 'D', 25, 1);     
					setSlot(2, 10, 'F', 25, 1);
					setSlot(3, 10, 'U', 25, 1);
					setSlot(4, 11, 'A', 25, 2);  
					controller.getRenderer().loadHwangImages(0, 25, false);   
					controller.getRenderer().loadHwangImages(1, 10, false);  
					controller.getRenderer().loadHwangImages(2, 11, true);
					// In every setup case, the row of the final 'N' slot equals the count passed
					// to loadCrowImages (3 here), so change them together.
					setSlot(5, 3, 'N', 0, 3);
					controller.getRenderer().loadCrowImages(3);
					controller.getRenderer().loadEffectImages(false);
					controller.getRenderer().loadNpcComboImages();
					controller.getRenderer().loadNpcAuroraImages();
					break;  
				case 2:
					setCameraParams(MODE_OFF,240, false);
					setTemplate('B', 80, 20, MODE_OFF, MODE_OFF, MODE_OFF, MODE_OFF, 1);
					// Stage 2 uses 8 slots: a base 'E' slot with value 26, the D, F, U and A set,
					// two weapon slots with values 14 and 15, and the final 'N' slot.
					createSlots(8);
					setSlot(0, 26, 'E', 0, 0);
					setSlot(1, 10, 'D', 0, 1);     
					setSlot(2, 10, 'F', 0, 1);
					setSlot(3, 10, 'U', 0, 1);
					setSlot(4, 11, 'A', 0, 2);    
					setSlot(5, 14, 'B', 0, 0);
					setSlot(6, 15, 'C', 0, 1);       
					controller.getRenderer().loadWeaponImages(0, 14);     
					controller.getRenderer().loadWeaponImages(1, 15);
					controller.getRenderer().loadHwangBaseImages();    
					controller.getRenderer().loadHwangImages(1, 10, false);  
					controller.getRenderer().loadHwangImages(2, 11, true);
					setSlot(7, 3, 'N', 0, 3);
					controller.getRenderer().loadCrowImages(3);
					controller.getRenderer().loadEffectImages(false);
					controller.getRenderer().loadNpcComboImages();
					controller.getRenderer().loadNpcAuroraImages();
					break;    
				case 3:
					setCameraParams(0, 240, false);
					setTemplate('B', 50, 50, 3, 3, 2, 2, 1);
					createSlots(9);
					// Stage 3 swaps the Hwang head slot for a 'K' slot with value 24 and adds four
					// weapon slots with values 12 to 15. That brings the count to 9 with 'N' at
					// index 8.
					setSlot(0, 24, 'K', 0, 0);               
					setSlot(1, 10, 'D', 25, 1);     
					setSlot(2, 10, 'F', 25, 1);
					setSlot(3, 10, 'U', 25, 1);
					setSlot(4, 12, 'W', 25, 0);
					setSlot(5, 13, 'R', 0, 1); 
					setSlot(6, 14, 'B', 0, 2);
					setSlot(7, 15, 'C', 0, 3); 
					controller.getRenderer().loadDongTakImages();
					controller.getRenderer().loadHwangImages(1, 10, false);      
					controller.getRenderer().loadWeaponImages(0, 12);     
					controller.getRenderer().loadWeaponImages(1, 13);     
					controller.getRenderer().loadWeaponImages(2, 14);
					controller.getRenderer().loadWeaponImages(3, 15); 
					setSlot(8, 3, 'N', 0, 2);
					controller.getRenderer().loadCrowImages(2);
					controller.getRenderer().loadEffectImages(false);
					controller.getRenderer().loadNpcComboImages();
					controller.getRenderer().loadNpcAuroraImages();
					break;            
				case 4:
					// The boss flag passed here becomes Game.timerState.repeat.
					setCameraParams(0, 240, true);
					setTemplate('B', 50, 50, 3, 3, 2, 2, 1);
					createSlots(6);
					setSlot(0, 23, 'O', 0, 0);
					controller.getRenderer().loadBossImages();
					setSlot(1, 10, 'D', 25, 1);     
					setSlot(2, 10, 'F', 25, 1);
					setSlot(3, 10, 'U', 25, 1);
					setSlot(4, 11, 'A', 25, 2);            
					controller.getRenderer().loadHwangImages(1, 10, false);  
					controller.getRenderer().loadHwangImages(2, 11, true);
					setSlot(5, 3, 'N', 0, 3);
					controller.getRenderer().loadCrowImages(3);
					controller.getRenderer().loadEffectImages(false);
					controller.getRenderer().loadNpcComboImages();
					controller.getRenderer().loadNpcAuroraImages();
					break; 
			}
	}   
	private void setupFormation(int stage)
	{
		Object hdr = null;
		// When this check returns true, nothing is reset or loaded, including the camera.
		if (Renderer.verifyKey15())
			return;
		// A fresh EffectState must come before setTemplate. Otherwise fields not covered by
		// setTemplate would carry over from the previous stage.
		Overlay.state = new EffectState();
		// The camera is set before the switch, so even an unmatched stage number gets a new timer
		// state and a blank template.
		setCameraParams(0, 240, false); 
		switch (stage)
		{
			case 1:         
			// Stages 1 to 3 share one layout of four slots: D, F and U with value 10, then 'N' at
			// row 1 with one crow set. Only the template's duration, x and the slot columns
			// differ.
			setTemplate('B', 10, 90, 2, 1, 3, 5, 1);
			createSlots(4);
			setSlot(0, 10, 'D', 80, 0);           
			setSlot(1, 10, 'F', 10, 0);   
			setSlot(2, 10, 'U', 10, 0);           
			controller.getRenderer().loadHwangImages(0, 10, false);  
			setSlot(3, 3, 'N', 0, 1);
			controller.getRenderer().loadCrowImages(1);
			controller.getRenderer().loadEffectImages(false);
			controller.getRenderer().loadNpcComboImages();
			controller.getRenderer().loadNpcAuroraImages();
			break; 
			case 2:           
			setTemplate('B', 70, 30, 2, 1, 3, 5, 1);
			createSlots(4);
			setSlot(0, 10, 'D', 60, 0);           
			setSlot(1, 10, 'F', 30, 0);   
			setSlot(2, 10, 'U', 10, 0);           
			controller.getRenderer().loadHwangImages(0, 10, false);  
			setSlot(3, 3, 'N', 0, 1);   //NPC
			controller.getRenderer().loadCrowImages(1);
			controller.getRenderer().loadEffectImages(false);
			controller.getRenderer().loadNpcComboImages();
			controller.getRenderer().loadNpcAuroraImages();
			break;
			case 3:
			setTemplate('B', 70, 30, 2, 1, 3, 5, 1);
			createSlots(4);
			setSlot(0, 10, 'D', 60, 0);           
			setSlot(1, 10, 'F', 30, 0);   
			setSlot(2, 10, 'U', 10, 0);           
			controller.getRenderer().loadHwangImages(0, 10, false);  
			setSlot(3, 3, 'N', 0, 1);   //NPC    
			controller.getRenderer().loadCrowImages(1);
			controller.getRenderer().loadEffectImages(false);
			controller.getRenderer().loadNpcComboImages();
			controller.getRenderer().loadNpcAuroraImages();
			break;  
			case 4:
			// Stage 4 raises the template count to 4 and adds an 'A' slot with value 11, so five
			// slots are used and 'N' moves to row 2 with two crow sets.
			setTemplate('B', 70, 30, 2, 1, 4, 5, 1);
			createSlots(5);
			setSlot(0, 10, 'D', 25, 0);           
			setSlot(1, 10, 'F', 25, 0);   
			setSlot(2, 10, 'U', 35, 0);     
			setSlot(3, 11, 'A', 15, 1);           
			controller.getRenderer().loadHwangImages(0, 10, false);  
			controller.getRenderer().loadHwangImages(1, 11, true);   
			setSlot(4, 3, 'N', 0, 2);   
			controller.getRenderer().loadCrowImages(2);
			controller.getRenderer().loadEffectImages(false);
			controller.getRenderer().loadNpcComboImages();
			controller.getRenderer().loadNpcAuroraImages();
			break;          
			case 5:           
			setTemplate('B', 50, 50, 1, 1, 2, 2, 1);
			createSlots(6);
			setSlot(0, 25, 'H', 0, 0);
			setSlot(1, 10, 'D', 25, 1);     
			setSlot(2, 10, 'F', 25, 1);
			setSlot(3, 10, 'U', 25, 1);
			setSlot(4, 11, 'A', 25, 2);
			controller.getRenderer().loadHwangImages(0, 25, false);
			controller.getRenderer().loadHwangImages(1, 10, false);
			controller.getRenderer().loadHwangImages(2, 11, true);
			setSlot(5, 3, 'N', 0, 3);      
			controller.getRenderer().loadCrowImages(3);
			controller.getRenderer().loadEffectImages(false);
			controller.getRenderer().loadNpcComboImages();
			controller.getRenderer().loadNpcAuroraImages();
			break;
		}
	}
	/**
	 * Releases what setupEncounter loaded for the given stage. The effect, combo and aurora
	 * releases after the switch run for every stage number, including unmatched ones.
	 */
	public void setupPhase(int stage)
	{
			int i = 0;
			switch (stage)
			{
				case 1:
					// Stage 1 releases the same Hwang pairs (0/25, 1/10, 2/11) and crow count 3
					// that setupEncounter stage 1 loads.
					controller.getRenderer().releaseHwangImages(0, 25, false);
					controller.getRenderer().releaseHwangImages(1, 10, false);
					controller.getRenderer().releaseHwangImages(2, 11, true);
					controller.getRenderer().clearCrowImages(3);    
					break;
				case 2:
					Renderer.jobImages[1][0] = null;
					for (i = 0; i < 3; i++)
					{
						Renderer.bossExtraImages[0][i] = null;
					}
					controller.getRenderer().releaseHwangImages(0, 26, false);
					controller.getRenderer().releaseHwangImages(1, 10, false);
					controller.getRenderer().releaseHwangImages(2, 11, true);     
					controller.getRenderer().clearCrowImages(3);
					break;
				case 3:
					controller.getRenderer().clearNpcImages();
					Renderer.jobImages[0][0] = null;    
					Renderer.jobImages[1][0] = null;
					Renderer.jobImages[3][0] = null;                
					Renderer.bossExtraImages[0][0] = null;
					Renderer.bossExtraImages[1][0] = null;
					Renderer.bossExtraImages[3][0] = null;
					for (i = 0; i < 3; i++)
					{
						Renderer.bossExtraImages[2][i] = null;
					}    
					controller.getRenderer().releaseHwangImages(1, 10, false);    
					controller.getRenderer().clearCrowImages(2);    
					break;
				case 4:
					controller.getRenderer().releaseBossImages();
					controller.getRenderer().clearCrowImages(1);
					break;
			}
			// These shared releases run after the switch for every stage, including ones no case
			// matches.
			controller.getRenderer().clearEffectImages();
			controller.getRenderer().releaseNpcComboImages();
			controller.getRenderer().releaseNpcAuroraImages();
	}
	/**
	 * Prepares a boss stage (1 to 5). Stages 4 and 5 set the camera's boss flag, and any other
	 * stage number leaves everything unchanged.
	 */
	private void setupBoss(int stage)
	{
			switch (stage)
			{
				case 1:
					setCameraParams(MODE_OFF, 240, false);
					// Stages 1 to 3 differ only in the template's y argument (4, 6, 8). All three
					// use weapon slots with values 12 and 13, an 'A' slot with value 11 and 'N' at
					// row 3.
					setTemplate('L', 100, MODE_OFF, 4, MODE_OFF, 2, 15, MODE_ON);
					createSlots(4);
					setSlot(0, 12, 'W', 50, MODE_OFF);
					setSlot(1, 13, 'R', 40, MODE_ON);
					setSlot(2, 11, 'A', 10, 2);    
					controller.getRenderer().loadWeaponImages(0, 12);     
					controller.getRenderer().loadWeaponImages(1, 13);  
					controller.getRenderer().loadHwangImages(2, 11, true);
					setSlot(3, 3, 'N', 0, 3);
					controller.getRenderer().loadCrowImages(3);
					controller.getRenderer().loadEffectImages(false);
					controller.getRenderer().loadNpcComboImages();
					controller.getRenderer().loadNpcAuroraImages();
					break;   
				case 2:
					setCameraParams(MODE_OFF, 240, false);
					setTemplate('L', 100, MODE_OFF, 6, 0, 2, 15, MODE_ON);
					createSlots(4);
					setSlot(0, 12, 'W', 50, 0);    
					setSlot(1, 13, 'R', 40, MODE_ON);    
					setSlot(2, 11, 'A', 10, 2);    
					controller.getRenderer().loadWeaponImages(0, 12);     
					controller.getRenderer().loadWeaponImages(1, 13);  
					controller.getRenderer().loadHwangImages(2, 11, true);
					setSlot(3, 3, 'N', 0, 3);
					controller.getRenderer().loadCrowImages(3);
					controller.getRenderer().loadEffectImages(false);
					controller.getRenderer().loadNpcComboImages();
					controller.getRenderer().loadNpcAuroraImages();
					break;   
				case 3:
					setCameraParams(MODE_OFF, 240, false);
					setTemplate('L', 100, MODE_OFF, 8, 0, 2, 15, MODE_ON);
					createSlots(4);
					setSlot(0, 12, 'W', 50, MODE_OFF);    
					setSlot(1, 13, 'R', 40, MODE_ON);    
					setSlot(2, 11, 'A', 10, 2);    
					controller.getRenderer().loadWeaponImages(0, 12);     
					controller.getRenderer().loadWeaponImages(1, 13);                
					controller.getRenderer().loadHwangImages(2, 11, true);
					setSlot(3, 3, 'N', 0, 3);
					controller.getRenderer().loadCrowImages(3);
					controller.getRenderer().loadEffectImages(false);
					controller.getRenderer().loadNpcComboImages();
					controller.getRenderer().loadNpcAuroraImages();
					break;             
				case 4:
					setCameraParams(MODE_OFF, 240, true);
					// Stage 4 puts a 'K' slot at index 0 and four weapon slots in rows 1 to 4.
					// That pushes 'N' to row 5 with five crow sets.
					setTemplate('L', 100, MODE_OFF, 3, 3, MODE_ON, MODE_ON, MODE_ON);
					createSlots(6);
					setSlot(0, 24, 'K', 0, 0);          
					controller.getRenderer().loadDongTakImages();   
					setSlot(1, 12, 'W', 25, 1);     
					setSlot(2, 13, 'R', 25, 2);      
					setSlot(3, 14, 'B', 25, 3); 
					setSlot(4, 15, 'C', 25, 4);
					controller.getRenderer().loadWeaponImages(1, 12);     
					controller.getRenderer().loadWeaponImages(2, 13);     
					controller.getRenderer().loadWeaponImages(3, 14);        
					controller.getRenderer().loadWeaponImages(4, 15);  
					setSlot(5, 3, 'N', 0, 5);
					controller.getRenderer().loadCrowImages(5);
					controller.getRenderer().loadEffectImages(false);
					controller.getRenderer().loadNpcComboImages();
					controller.getRenderer().loadNpcAuroraImages();
					break;
				case 5:
					setCameraParams(MODE_OFF, 240, true);
					// Stage 5 is the only template of kind 'R'. It has duration 0 and x 100, and
					// its slots mix a Madoki value 16, a gate value 20 and a 'J' slot with value
					// 11.
					setTemplate('R', 0, 100, 3, MODE_OFF, 3, 10, MODE_ON);
					createSlots(5);
					setSlot(0, 16, 'X', 50, MODE_OFF);         
					setSlot(1, 16, 'P', 10, MODE_OFF);         
					setSlot(2, 20, 'Z', 0, 1);
					setSlot(3, 11, 'J', 40, 2); 
					controller.getRenderer().loadMadokiImages(0, 16);     
					controller.getRenderer().loadGateImages(1, 20);  
					controller.getRenderer().loadHwangImages(2, 11, true);
					controller.getRenderer().loadWeaponImages(0, 14);     
					controller.getRenderer().loadWeaponImages(1, 12);       
					setSlot(4, 3, 'N', 0, 3);
					controller.getRenderer().loadCrowImages(3);
					controller.getRenderer().loadEffectImages(false);
					controller.getRenderer().loadNpcComboImages();
					controller.getRenderer().loadNpcAuroraImages();
					break;  
			}
	} 
	/**
	 * Releases what setupFormation loaded. Any stage other than 4 or 5 takes the default branch.
	 */
	public void setupDefault(int stage)
	{
		switch (stage)
		{ 	
			// Stages 4 and 5 release the two Hwang pairs (0/10 and 1/11) and the two crow sets
			// that setupFormation stage 4 loads.
			case 4:
			case 5:   
				controller.getRenderer().clearCrowImages(2);    
				controller.getRenderer().releaseHwangImages(0, 10, false); 
				controller.getRenderer().releaseHwangImages(1, 11, true); 
				controller.getRenderer().clearEffectImages();
				controller.getRenderer().releaseNpcComboImages();
				controller.getRenderer().releaseNpcAuroraImages();                
				break;
			// The default releases one Hwang pair (0/10) and one crow set, matching what
			// setupFormation stages 1 to 3 load.
			default:
				controller.getRenderer().clearCrowImages(1);    
				controller.getRenderer().releaseHwangImages(0, 10, false);    
				controller.getRenderer().clearEffectImages();
				controller.getRenderer().releaseNpcComboImages();
				controller.getRenderer().releaseNpcAuroraImages();            
				break;
		}
	}  
	/**
	 * Releases what setupBoss loaded, nulling weapon-related table entries directly instead of
	 * through the renderer. A stage outside 1 to 5 releases nothing.
	 */
	public void configureStage(int stage)
	{
		int i = 0;
		switch (stage)
		{
			 
			// Stages 1 to 3 clear row 0 and row 1 of jobImages and bossExtraImages. They also
			// release Hwang slot 2 with value 11 and three crow sets, the same numbers setupBoss
			// stages 1 to 3 load.
			case 1:
			case 2:
			case 3:
				controller.getRenderer().clearCrowImages(3);
				Renderer.jobImages[0][0] = null;    
				Renderer.jobImages[1][0] = null;            
				Renderer.bossExtraImages[0][0] = null;
				Renderer.bossExtraImages[1][0] = null;    
				controller.getRenderer().releaseHwangImages(2, 11, true);
				controller.getRenderer().clearEffectImages();
				controller.getRenderer().releaseNpcComboImages();
				controller.getRenderer().releaseNpcAuroraImages();            
				break;
			case 4:
				controller.getRenderer().clearCrowImages(1);
				Renderer.jobImages[0][0] = null;    
				Renderer.jobImages[1][0] = null;
				Renderer.jobImages[3][0] = null;                
				Renderer.bossExtraImages[0][0] = null;
				Renderer.bossExtraImages[1][0] = null;
				Renderer.bossExtraImages[3][0] = null;
				for (i = 0; i < 3; i++)
				{
					Renderer.bossExtraImages[2][i] = null;
				}    
				controller.getRenderer().clearNpcImages();
				controller.getRenderer().clearEffectImages();
				controller.getRenderer().releaseNpcComboImages();
				controller.getRenderer().releaseNpcAuroraImages();
				break;
			// Stage 5 releases Madoki slot 0 with value 16 and gate slot 1, the same slot numbers
			// setupBoss stage 5 loads. It also clears bossExtraImages row 0 entries 0 to 2.
			case 5:
				controller.getRenderer().clearCrowImages(3);
				controller.getRenderer().releaseMadokiImages(0, 16);
				controller.getRenderer().releaseHwangImages(2, 11, true);
				Renderer.jobImages[1][0] = null;
				Renderer.bossExtraImages[1][0] = null;
				for (i = 0; i < 3; i++)
				{
					Renderer.bossExtraImages[0][i] = null;
				}
				controller.getRenderer().clearGateImages(1);
				controller.getRenderer().clearEffectImages();
				controller.getRenderer().releaseNpcComboImages();
				controller.getRenderer().releaseNpcAuroraImages();             
				break;
		} 
	} 
}
