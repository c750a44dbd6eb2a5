/*
 * Draws the shop and party screens on a Canvas and drives the shop's purchase flow through the
 * shared static ShopState.state value. purchaseItem and selectEquipment each read that state,
 * write a message through wrapText, set the command labels on the MainCanvas controller and move
 * the state on, so repeated calls walk a purchase from browsing to confirmation to completion. A
 * completed purchase changes GameData player or character stats and gold, then stores them through
 * the controller's settings object. The image loaders fill static image arrays from imageLoader
 * groups, always loading a group before reading it and unloading it afterwards. drawPartyPanel
 * reads those arrays and GameData to lay out six party slots around the selected character's card.
 */
package app.ui;

import game.model.DialogState;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * The flags inMenu, dialogOpen and pauseFlag and the image arrays marked static belong to the
 * class, so every instance and caller sees the same values.
 */
public class Renderer extends Canvas implements Runnable{
	
	public static final float SCALE_Y = 1.0f;
	
	//Set while the sortie menu is shown
    public static boolean inMenu;
	
	//Whether the shown message waits for a yes/no answer
    public static boolean dialogOpen;

    Image[] buttonImages2;
	
    Image[] bannerImages;
    /**
     * Index 3 holds the picture drawn in empty party slots by drawPartyPanel.
     */
    private Image[] frameImages;

    /**
     * Filled by loadMaskImages: entries 0 and 1 for sets 1 to 5, and entries 0 to 3 for set 6, so
     * it needs room for at least four images.
     */
    public static Image[] pieceImages;
	
    /**
     * drawPartyPanel uses entry 2 as the character card, entry 0 for the top clamp, and entries 16
     * and 17 as the normal and selected slot frames.
     */
    Image[] cardImages;
	
    /**
     * Grouped in blocks of six by class: classCode - 1 + 6*k picks block k, with k from 0 to 4
     * read by drawPartyPanel, and entry 36 serves as the slot marker.
     */
    Image[] iconImages;
	
    /**
     * Indexed [set][gate]; loadGateImages fills five gates of a set and clearGateImages drops
     * them, so each inner array needs at least five slots.
     */
    public static Image[][] bossImages;
	
    int[] counts;

    public static int pauseFlag;

	//Level of the stat raised by the refill item being bought
    long cost;

	//Set when the bought stat was already at its cap
    boolean busy;

	//1 when the refill item counts twice
    int doubleFlag;
	
    /**
     * A group must be loaded with loadGroup before getImage reads from it, and released with
     * unloadGroup afterwards; both loaders keep that order.
     */
    private ImageBank imageLoader;
	
	//Pointer to the MainCanvas
    MainCanvas controller;

    /**
     * Holds the sixteen mask images of the current set, written at indices 0 to 15 by
     * loadMaskImages.
     */
    public static Image[] images;

	/**
	 * Shows the shop message for the given item and carries out
	 * the purchase, depending on ShopState.state.
	 */
    public void purchaseItem(int type, boolean e) {
		// Both flags are cleared first, so every branch below starts from the browsing defaults
		// and only turns them back on when it needs them.
		inMenu = false;
		
		//Reset...
		ShopState.active = false;

		//Reset sub-menus
		if(ShopState.state == 4){
			// State 4 is folded back into browsing here, so the state-0 branch below handles it in
			// the same call.
			ShopState.state = 0;
		}

		//Refilled
		if(GameData.items[type].type == 'R'){
			
			//Increment...
			type += 1;
			
			ShopState.active = true;
			
			// type was shifted up by one only to choose the stat, and it is shifted back before
			// any item lookup below. Shifted indices 0 to 3 take strength, agility, intellect or
			// vitality, and index 4 takes luck doubled; for example, luck 3 gives a cost of 6.
			if(type == 0){
				cost = GameData.player.strength;
			}
			if(type == 1){
				cost = GameData.player.agility;
			}
			if(type == 2){
				cost = GameData.player.intellect;
			}
			if(type == 3){
				cost = GameData.player.vitality;			
			}
			if(type == 4){
				cost = GameData.player.luck * 2;
				doubleFlag = 1;
			}else{
				// Every other shifted index, 0 to 3 included, resets doubleFlag to 0.
				doubleFlag = 0;
			}
			
			//Decrement...
			type -= 1;
		}
		
		//Sortie menu
		if(ShopState.state == 6){
			// The sortie menu returns early, so none of the shop branches below run while the
			// state is 6.
			inMenu = true;
				
			//Message...
			wrapText("1.出戰點確認鍵 \r\n2.去商店 \r\n3.裝備道具");
			dialogOpen = false;
				
			//Command buttons...
			ShopState.active = false;
			controller.setCredentials("出戰", "取消");
			
			return;
		}

		//Browsing...
		if(ShopState.state == 0){

			//Name, price and owned gold of the item
			wrapText(new StringBuffer()
					.append("#[").append(GameData.items[type].nameId).append("]&|#")
					.append(GameData.items[type].price)
					.append("&/").append("擁有").append("#")
					.append(GameData.player.gold)
					.append("\\|\r\n")
					.append(Texts.categoryNames[GameData.items[type].id - 7])
					.toString());
							
			// Browsing shows the name, price and gold without a question, so dialogOpen stays
			// false. The category line above reads categoryNames[id - 7], so the item id must be
			// at least 7.
			dialogOpen = false;
			
			//Command buttons...
			if(MenuState.purchaseOk){
				// The second label depends on MenuState.purchaseOk: the sortie command when it is
				// set, and cancel otherwise.
				controller.setCredentials("購買", "出戰");
			}
			else{
				controller.setCredentials("購買", "取消");
			}
		}
		
		else if(ShopState.state == 1){		

			// The checks run in order: already owned, then enough gold, then the id-32 lock. Each
			// outcome sets the state that the next call acts on.
			if(GameData.items[type].owned != 1){
				if(GameData.player.gold >= GameData.items[type].price){
					
					//Item that is not unlocked yet
					if(GameData.items[type].id == 32){
						// Id 32 skips the yes/no question and goes to state 2, so the next call
						// runs the purchase branch directly.
						ShopState.state = 2;
						wrapText(new StringBuffer()
								.append("#[").append(GameData.items[type].nameId)
								.append("]&不能購買。|\r\n現在該道具尚未開啟。要買入嗎?")
								.toString());
						dialogOpen = false;
						ShopState.active = false;
						controller.setCredentials("確認", Texts.rightKeyLabel);
						return;
					}
				
					//"Want to buy?" message
					wrapText(new StringBuffer()
							.append("#[").append(GameData.items[type].nameId).append("]&")
							.append("要買入嗎?")
							.append("|\r\n")
							.toString());
					//Command buttons...
					controller.setCredentials("確認", "取消");
					// dialogOpen set to true marks the only message in this method that waits for
					// a yes/no answer.
					dialogOpen = true;
					
					// Refill items stay in state 1 and other items move to state 5; purchaseItem
					// itself has no branch for state 5.
					if (GameData.items[type].type == 'R')
						ShopState.state = 1;
					else
						ShopState.state = 5;	//last command: purchase yes/no
				}else{
					
					//"Not Enough Money" message
					ShopState.state = 7;
					// State 7 follows every refusal message in this class.
					wrapText("錢幣不夠。");
					dialogOpen = false;
					
					//Command buttons...
					controller.setCredentials("確認", Texts.rightKeyLabel);
				}
			}else{
				ShopState.state = 2;
				wrapText("已購買的道具.");
				dialogOpen = false;
				
				//Command buttons...
				controller.setCredentials("確認", Texts.rightKeyLabel);
			}
		}
		
		//Purchase confirmed
		else if(ShopState.state == 2){
				
				// Items 27 to 30 add 2 to strength, agility, intellect or vitality and cap the
				// stat at 10; item 31 adds 1 to luck and caps it at 5. For example, strength 9
				// becomes 11, is cut to 10, busy is set, and the method returns before any gold is
				// taken.
				if(GameData.items[type].id == 27){
					GameData.player.strength += 2;
					
					if(GameData.player.strength > 10){
						GameData.player.strength = 10;
						
						//Max level message
						busy = true;
						wrapText(new StringBuffer()
								.append("#[").append(GameData.items[type].nameId).append("]&")
								.append("不能購買5個以上。")
								.append("|")
								.toString());
						dialogOpen = false;
						ShopState.active = false;
						
						//Command buttons...
						controller.setCredentials("確認", Texts.rightKeyLabel);
						return;
					}
					
					// After a raise within the cap, cost holds the new stat level and busy is
					// cleared.
					cost = GameData.player.strength;
					busy = false;
					
				}else if(GameData.items[type].id == 28){
					
					GameData.player.agility += 2;
					
					if(GameData.player.agility > 10){
						GameData.player.agility = 10;
						
						//Max level message
						busy = true;
						wrapText(new StringBuffer()
								.append("#[").append(GameData.items[type].nameId).append("]&")
								.append("不能購買5個以上。")
								.append("|")
								.toString());
						dialogOpen = false;
						ShopState.active = false;
						
						//Command buttons...
						controller.setCredentials("確認", Texts.rightKeyLabel);
						return;
					}
					cost = GameData.player.agility;
					busy = false;
					
				}else if(GameData.items[type].id == 29){
					
					GameData.player.intellect += 2;
					
					if(GameData.player.intellect > 10){
						GameData.player.intellect = 10;
						
						//Max level message
						busy = true;
						wrapText(new StringBuffer()
								.append("#[").append(GameData.items[type].nameId).append("]&")
								.append("不能購買5個以上。")
								.append("|")
								.toString());
						dialogOpen = false;
						ShopState.active = false;
						
						//Command buttons...
						controller.setCredentials("確認", Texts.rightKeyLabel);
						return;
					}
					cost = GameData.player.intellect;
					busy = false;
					
				}else if(GameData.items[type].id == 30){
					
					GameData.player.vitality += 2;
					
					if(GameData.player.vitality > 10){
						GameData.player.vitality = 10;
						
						//Max level message
						busy = true;
						wrapText(new StringBuffer()
								.append("#[").append(GameData.items[type].nameId).append("]&")
								.append("不能購買5個以上。")
								.append("|")
								.toString());
						dialogOpen = false;
						ShopState.active = false;
						
						//Command buttons...
						controller.setCredentials("確認", Texts.rightKeyLabel);
						return;
					}
					cost = GameData.player.vitality;
					busy = false;
					
				}else if(GameData.items[type].id == 31){
					
					// Luck grows one step at a time, against two for the other stats, and its cost
					// is doubled below, so both scales top out at 10.
					GameData.player.luck ++;
					
					if(GameData.player.luck > 5){
						GameData.player.luck = 5;
						
						//Max level message
						busy = true;
						wrapText(new StringBuffer()
								.append("#[").append(GameData.items[type].nameId).append("]&")
								.append("不能購買5個以上。")
								.append("|")
								.toString());
						dialogOpen = false;
						ShopState.active = false;
						
						//Command buttons...
						controller.setCredentials("確認", Texts.rightKeyLabel);
						return;
					}
					cost = GameData.player.luck * 2;
					busy = false;
					
				}

				// Reached by every item that was not refused above, refills and equipment alike.
				controller.getNavigator().openDialog(2,
						false,
						Menus.menuMessage,
						2);
				GameData.player.purchases ++;
				
				//Not a Refill...
				if(GameData.items[type].type != GameData.typeCodeR){
					// Refill items are never marked owned, so the owned != 1 check in state 1 lets
					// them be bought again.
					GameData.items[type].owned = 1;
				}
				
				// Gold is taken only here, after all cap checks have passed.
				GameData.player.gold  -=  GameData.items[type].price;
				
				//Save game...
				controller.getSettings().saveItemInfo(GameData.items[type]);
				controller.getSettings().updateItemRecord(GameData.items[type]);
				// User info is saved last, after the gold and the purchase count above have
				// changed, so those new values are the ones stored.
				controller.getSettings().saveUserInfo();
				
				//"Purchase complete" message
				wrapText(new StringBuffer()
						.append("#[").append(GameData.items[type].nameId).append("]&")
						.append("購買完成。")
						.append("|")
						.toString());
				dialogOpen = false;

				//Command buttons...
				controller.setCredentials("確認", Texts.rightKeyLabel);
				
		}

	}

	/**
	 * Drops the gate images of the given set.
	 */
	public void clearGateImages(int n){
		int slot = 0;
		
		// Setting the five gate entries of set n to null lets their images be reclaimed if nothing
		// else still refers to them.
		for(int i = 0; i < 5; i ++){
			bossImages[n][i] = null;
		}
		
		// System.gc is only a request; the memory is freed when the collector actually runs.
		System.gc();
	}
	
	/**
	 * Loads the five gate images of the given set.
	 */
	public void loadGateImages(int n, int alsoDropDefense){
		
		// Group 18 is loaded once, read for gates 0 to 4 and then unloaded; any exception is
		// printed and leaves the remaining gates unchanged.
		try{
			imageLoader.loadGroup((byte) 18);
			
			//Call loader
			for(int i = 0; i <= 4; i++){
				// Gate i comes from image i of the group whatever n is, so every set receives the
				// same five images.
				bossImages[n][i]
				   = imageLoader.getImage((byte) 18, i);
			}
			
			imageLoader.unloadGroup((byte) 18);
			
		}catch(Exception ex){System.out.println("CastleGateInit() Error");}
	}

	public void refreshPanel(int type, int id, boolean empty){
		// Forwards the current dialogOpen flag to setLoading.
		setLoading(dialogOpen);
	}

	/**
	 * Shows the equipment of a character, or checks and carries out
	 * the purchase of an item for it, depending on ShopState.state.
	 */
	public void selectEquipment(int type, int id, boolean empty){
		
		String header = "";
		String weaponLine = "";
		String armorLine = "";
		String shieldLine = "";
		String accessoryLine = "";
		
		//Load item info
		DialogState ref
		= controller.getSettings().findStoreItem
		   (GameData.characters[type].weaponId);
		// The weapon name is looked up without any check, so weaponId must always refer to a
		// stored item; the other slots show blank filler when their id is 0 or less.
		String weaponText = new String(ref.nameId);
		
		String armorText;
		if(GameData.characters[type].armorId > 0){
			ref = controller.getSettings().findStoreItem(GameData.characters[type].armorId);
			armorText = new String(ref.nameId);
		}else{
			armorText = "        ";
		}
		
		String shieldText;
		if(GameData.characters[type].shieldId > 0){
			ref = controller.getSettings().findStoreItem(GameData.characters[type].shieldId);
			shieldText = new String(ref.nameId);
		}else{
			shieldText = "      ";
		}
		
		if(GameData.characters[type].legId > 0){
			ref = controller.getSettings().findStoreItem(GameData.characters[type].legId);
			new String(ref.nameId);
		}else{
			String legText = "    ";
		}
		
		String accessoryText;
		if(GameData.characters[type].accessoryId > 0){
			ref = controller.getSettings().findStoreItem(GameData.characters[type].accessoryId);
			accessoryText = new String(ref.nameId);
		}else{
			accessoryText = "        ";
		}
		
		String sideText;
		if(GameData.characters[type].sideItemId > 0){
			// Side items are named from Texts.sideNames using a one-based id; for example,
			// sideItemId 2 reads entry 1.
			sideText = Texts.sideNames[GameData.characters[type].sideItemId-1];
		}else{
			sideText = "      ";
		}

		//Equipment overview
		if(ShopState.state == 0){
			
			// State 0 shows stamina, attack, skill and the names in each slot, with no question.
			wrapText(new StringBuffer()
					.append("體力#[").append(GameData.characters[type].stamina).append("]&")
					.append("攻擊力").append("#[").append(GameData.characters[type].attack).append("]&")
					.append("必殺技").append("#[").append(GameData.characters[type].skill).append("]&|\r\n")
					.append("武器").append(":#").append(weaponText).append("&")
					.append("馬").append(":#").append(armorText).append("&|")
					.append("面具").append(":#").append(sideText).append("&|\r\n")
					.append("兵法").append(":#").append(shieldText).append("&")
					.append("裝備").append(":#").append(accessoryText).append("&|")
					.toString());
			dialogOpen = false;
			
			//Command buttons...
			controller.setCredentials("確認", "取消");
		}
		
		//Check whether the item can be bought for the character
		else if(ShopState.state == 6){
			
			// This branch only decides the next state: 1 wrong class, 2 better weapon held, 3
			// better treasure held, 4 same item held, 5 buy and equip, 6 stamina already at 20. A
			// higher id counts as better; for example, weaponId 9 against item 8 gives state 2.
			if(GameData.items[id].type == 'W'){
				if(GameData.items[id].classCode == GameData.characters[type].classCode){
					if(GameData.characters[type].weaponId == GameData.items[id].id){
						ShopState.state = 4;
					}
					else if(GameData.characters[type].weaponId < GameData.items[id].id){
						ShopState.state = 5;
					}
					else if(GameData.characters[type].weaponId > GameData.items[id].id){
						ShopState.state = 2;
					}
				}
				else{
					ShopState.state = 1;
				}
			}
			else if(GameData.items[id].type == 'A'){
											
				// Armor-type ids map to slots by range: up to 20 is armor, 21 and 22 shield, 23
				// and 24 stamina, and 25 and 26 accessory.
				if(GameData.items[id].id <= 20){
					if(GameData.characters[type].armorId == GameData.items[id].id){
						ShopState.state = 4;
					}else if(GameData.characters[type].armorId < GameData.items[id].id){
						ShopState.state = 5;
					}else if(GameData.characters[type].armorId > GameData.items[id].id){
						ShopState.state = 3;
					}
				}
				else if(GameData.items[id].id <= 22){
					if(GameData.characters[type].shieldId == GameData.items[id].id){
						ShopState.state = 4;
					}else if(GameData.characters[type].shieldId < GameData.items[id].id){
						ShopState.state = 5;
					}else if(GameData.characters[type].shieldId > GameData.items[id].id){
						ShopState.state = 3;
					}
				}
				//Stamina items, usable up to a stamina of 20
				else if(GameData.items[id].id <= 24){
					// Stamina items are allowed while stamina is under 20; at 20 or more the state
					// becomes 6, whose message branch runs below.
					if(20 > GameData.characters[type].stamina){
						ShopState.state = 5;
					}else{
						ShopState.state = 6;
					}
				}
				else if(GameData.items[id].id <= 26){
					if(GameData.characters[type].accessoryId == GameData.items[id].id){
						ShopState.state = 4;
					}else if(GameData.characters[type].accessoryId < GameData.items[id].id){
						ShopState.state = 5;
					}else if(GameData.characters[type].accessoryId > GameData.items[id].id){
						ShopState.state = 3;
					}	
				}
			}
			
			//Weapon of another class
			if(ShopState.state == 1){
				// Each refusal shows its message and moves to state 7 within this same call.
				wrapText("不能使用這個武器。");
				dialogOpen = false;
				ShopState.state = 7;
				
				//Command buttons...
				controller.setCredentials("確認", Texts.rightKeyLabel);
			}
			//Better weapon already held
			else if(ShopState.state == 2){
				wrapText("持有的武器更好。");
				dialogOpen = false;
				ShopState.state = 7;
				
				//Command buttons...
				controller.setCredentials("確認", Texts.rightKeyLabel);
			}
			//Better treasure already held
			else if(ShopState.state == 3){
				wrapText("持有的寶物更好。");
				dialogOpen = false;
				ShopState.state = 7;
				
				//Command buttons...
				controller.setCredentials("確認", Texts.rightKeyLabel);
			}
			//Already held
			else if(ShopState.state == 4){
				wrapText("已經擁有。");
				dialogOpen = false;
				ShopState.state = 7;
				
				//Command buttons...
				controller.setCredentials("確認", Texts.rightKeyLabel);
			}
			else if(ShopState.state == 5){
				
				//Weapon
				if(GameData.items[id].type == 'W'){
					
					//Take back the stats of the current weapon
					if(GameData.characters[type].weaponId > 6){
						// Weapons with id 6 or less carry no bonus to take back. For higher ids
						// the template at weaponId - 1 is undone; for example, weapon 8 uses
						// levelTemplates[7].
						GameData.characters[type].maxHp
						  += GameData.levelTemplates[GameData.characters[type].weaponId - 1].statA;
						GameData.characters[type].speed
						  -= GameData.levelTemplates[GameData.characters[type].weaponId - 1].statB;
						GameData.characters[type].attack
						  -= GameData.levelTemplates[GameData.characters[type].weaponId - 1].statC;
					}
					// The new weapon's statA is subtracted from maxHp, while statB and statC are
					// added to speed and attack. This is the reverse of the undo step above, so
					// the totals stay consistent across a swap.
					GameData.characters[type].maxHp   -= GameData.items[id].statA;
					GameData.characters[type].speed  += GameData.items[id].statB;
					GameData.characters[type].attack  += GameData.items[id].statC;
					
					GameData.characters[type].weaponId = GameData.items[id].id;
					
				}
				else if(GameData.items[id].type == 'A'){
					
					if(GameData.items[id].id <= 20){
						
						// Only armor 19 has a bonus taken back, one point each of defense and
						// armor, before the new boosts are added.
						if(GameData.characters[type].armorId == 19){
							GameData.characters[type].defense --;
							GameData.characters[type].armor --;
						}
						
						GameData.characters[type].defense += GameData.items[id].defenseBoost;
						GameData.characters[type].armor += GameData.items[id].armorBoost;
						GameData.characters[type].armorId = GameData.items[id].id;
					}
					else if(GameData.items[id].id <= 22){
						
						// Shield 21 takes back 3 magic before the new shield's magicBoost is
						// added.
						if(GameData.characters[type].shieldId == 21){
							GameData.characters[type].magic -= 3;
						}
						
						GameData.characters[type].shieldId
							= GameData.items[id].id;
						GameData.characters[type].magic += GameData.items[id].magicBoost;
						
					}
					else if(GameData.items[id].id <= 24){
						
						// Stamina is capped at 20; for example, 18 plus a boost of 5 gives 20, not
						// 23.
						GameData.characters[type].stamina 
						 = Math.min(20,
						    GameData.characters[type].stamina+GameData.items[id].staminaBoost);
						
					}
					else if(GameData.items[id].id <= 26){
						
							// Accessory 23 takes back the spiritBoost of items[22], the entry one
							// below its id, before the new accessory's boost is added.
							if(GameData.characters[type].accessoryId == 23){
								GameData.characters[type].spirit
								      -= GameData.items[
								       GameData.characters[type].accessoryId-1].spiritBoost;
							}
						  
							GameData.characters[type].accessoryId
							  = GameData.items[id].id;
							GameData.characters[type].spirit
							  += GameData.items[id].spiritBoost;
					}
					
				}

				// On success the price is deducted, and the flag at the item index is set: weapons
				// set ownedFlags, while armor-type items set equippedFlags.
				if(GameData.player.gold >= GameData.items[id].price){
					
					wrapText(new StringBuffer()
							.append("#[").append(GameData.items[id].nameId).append("]&")
							.append("購買")
							.append(",|\r\n")
							.append("以及授予。")
							.append("#[").append(GameData.characters[type].nameId)
							.append("]\\。|\r\n")
							.toString());
					dialogOpen = false;
					
					controller.setCredentials("確認", Texts.rightKeyLabel);
					GameData.player.gold  -=  GameData.items[id].price;

					//Mark the item as bought
					if(GameData.items[id].type == GameData.typeCodeW){
						GameData.player.ownedFlags[id] = 1;
					}
					else if(GameData.items[id].type == GameData.typeCodeA){
						GameData.player.equippedFlags[id] = 1;
					}
					
					controller.getNavigator().openDialog(2,
							false,
							Menus.menuMessage,
							2);

					//Save game...
					controller.getSettings().updateUserCharRecord(GameData.characters[type]);
					controller.getSettings().saveItemInfo(GameData.items[id]);
					controller.getSettings().updateItemRecord(GameData.items[id]);
					controller.getSettings().saveUserInfo();
				}else{
					
					//"Not enough money" message
					wrapText("錢幣不夠。");	
					dialogOpen = false;
					
					//Command buttons...
					controller.setCredentials("確認", Texts.rightKeyLabel);
				}
				
				// Both outcomes, bought and not enough money, end in state 8.
				ShopState.state = 8;
			}
			//Stamina already at its maximum
			else if(ShopState.state == 6){
				wrapText("最大體力值。");
				dialogOpen = false;
				ShopState.state = 7;
				controller.setCredentials("確認", Texts.rightKeyLabel);
			}
		}
	}

	/**
	 * Loads the mask images and the piece images of the given set.
	 */
	public void loadMaskImages(int nextId){
		
		try{
			// Group 19 holds sixteen mask images per set followed by the piece images, so it is
			// loaded once for both and unloaded afterwards.
			imageLoader.loadGroup((byte) 19);
			
			//Call loader
			for(int i = 0; i <= 15; i++){
				// Set nextId reads images (nextId - 1) * 16 through that value plus 15; for
				// example, nextId 3 reads 32 to 47, and six sets fill 0 to 95.
				images[i]
					= imageLoader.getImage((byte) 19,
						i+(nextId-1)*16);
			}
			
			//Sets 1 to 5 have two pieces, set 6 has four
			if(nextId >= 1 && nextId <= 5){
				// Sets 1 to 5 take two pieces starting at 96 + (nextId - 1) * 2; for example,
				// nextId 5 reads 104 and 105. Set 6 takes four pieces, 106 to 109, right after
				// those. Any other id leaves pieceImages as it was.
				pieceImages[0]
					= imageLoader.getImage((byte) 19, 96+(nextId-1)*2);
				pieceImages[1]
					= imageLoader.getImage((byte) 19, 97+(nextId-1)*2);
			}else if(nextId == 6){
				for(int i = 0; i <= 3; i++){
					pieceImages[i]
					  = imageLoader.getImage((byte) 19, i+106);
				}
			}
			
			//Unload
			imageLoader.unloadGroup((byte) 19);
			
		}catch(Exception ex){
			System.out.println("CreateMask() Error!");
		}
	}

	/**
	 * Draws the party panel with the card of the selected character.
	 * @param selected	Index of the selected character.
	 * @param count		Number of characters in the party.
	 */
	public void drawPartyPanel(int selected, int count, int index,
			boolean l, boolean m){
		
		//Card slot location
		int x = 34;
		// y is clamped first against the bottom limit of 298 and then against the top limit, so
		// the top limit wins when both cannot hold. For example, with a card 220 high, 86 + 220 +
		// 5 = 311 exceeds 298 by 13, so y becomes 73.
		int y = 86;
		
		// temp starts at 42, and the floor of 29 below never lowers it; it serves as the top
		// reference for the clamp.
		int temp = 42;

		if(temp < 20 + 9){
			temp = 20 + 9;
		}
		//Keep the card above the bottom edge...
		if(y + cardImages[2].getHeight() + 5 > 298){
			y -= (y + cardImages[2].getHeight() + 5) - 298;
		}
		//...and below the top
		if(y < temp + cardImages[0].getHeight() 
			     - 5 + 1){
			y = temp + cardImages[0].getHeight() 
			     - 5 + 1;
		}
		
		int h = 0;
		
		// Six slots sit in two columns at x 130 and 162, with rows 31 pixels apart at y + 13, y +
		// 44 and y + 75.
		int[][] partyDiff = new int[][]{
				{ 130,  -1, y+(1*13) },
				{ 162,  -1, y+(1*13) },
				{ 130,  -1, y+(1*44) },
				{ 162,  -1, y+(1*44) },
				{ 130,  -1, y+(1*75) },
				{ 162,  -1, y+(1*75) },
		};
		// The frame and tab are drawn before the card and slots, so the card and slots appear on
		// top.
		drawMenuFrame();
		drawStageTab();
		drawImageAt(34, y, 86, 124, cardImages[2]);
		drawRegionOffset(120, y, cardImages[2]);
		drawFrame(x + 16, y + 77, 60, 27);
		
		for(int j = 0; j < 6; j++){
			if(selected == j){
				// The selected slot's frame starts one pixel up and to the left and is 31 wide, so
				// it extends one pixel around the 29-pixel normal frame.
				drawImageAt(partyDiff[j][0] - 1,
						partyDiff[j][2] - 1,
						29 + 2,
						29 + 2,
						cardImages[17]);
			}else{
				drawImageAt(partyDiff[j][0],
						partyDiff[j][2],
						29,
						29,
						cardImages[16]);
			}
			
			// Slots below count get a 23-pixel portrait inset by 3; the remaining slots show
			// frameImages[3].
			if(j < count){
				// Block 3 of iconImages holds the selected portrait and block 2 the normal one;
				// for example, classCode 2 when selected reads 1 + 18 = 19.
				if(selected == j){
					//Portraits
					drawImageAt(partyDiff[j][0]+3,
							partyDiff[j][2]+3,
							29 - 6,
							29 - 6,
							iconImages[GameData.characters[j].classCode - 1 + 6*3]);
					//Exhausted overlay
					if(GameData.characters[j].fatigue <= 0){
						// The exhausted overlay from block 1 is drawn over the portrait when
						// fatigue is 0 or below.
						drawImageAt(partyDiff[j][0]+3,
								partyDiff[j][2]+3,
								29 - 6,
								29 - 6,
								iconImages[GameData.characters[j].classCode - 1 + 6]);
					}
				}else{
					drawImageAt(partyDiff[j][0]+3,
							partyDiff[j][2]+3,
							29 - 6,
							29 - 6,
							iconImages[GameData.characters[j].classCode - 1 + 6*2]);
					//Exhausted overlay
					if(GameData.characters[j].fatigue <= 0){
						drawImageAt(partyDiff[j][0]+3,
								partyDiff[j][2]+3,
								29 - 6,
								29 - 6,
								iconImages[GameData.characters[j].classCode - 1 + 6]);
					}
				}
			}else{
				drawImageAt(partyDiff[j][0]+10,
						partyDiff[j][2]+5,
						29 + 0,
						29 + 0,
						frameImages[3]);
			}
		}

		//Markers on the slots that are not locked
		if(MenuState.selection.selectedIndex >= 0 && !m){
			// Markers appear only when a selection exists and m is false. The loop covers all six
			// characters whatever count is, so GameData.characters needs six entries.
			for(int j = 0; j < 6; j++){
				if(GameData.characters[j].lockFlag != 1)
				drawImageAt(partyDiff[j][0] + 20,
						partyDiff[j][2] + 2 + 15,
						5 + 1, 6 + 2,
						iconImages[36]);
			}
		}
		
		//Draw currently selected character
		if(GameData.characters[selected].classCode == 5){
			// The large figure comes from block 0; classes 5 and 3 use their own vertical offsets
			// of 5 and 11, and all others use 7.
			drawImageOffset(x+16,
					y+5,
					iconImages[GameData.characters[selected].classCode - 1]);
		}
		else if(GameData.characters[selected].classCode == 3){
			drawImageOffset(x+16,
					y+11,
					iconImages[GameData.characters[selected].classCode - 1]);
		}
		else{
			drawImageOffset(x+16,
					y+7,
					iconImages[GameData.characters[selected].classCode - 1]);
		}
		
		int dix = GameData.characters[selected].classCode - 1;
		if(GameData.characters[selected].classCode == 6){
			// The block-4 emblem is placed at x + 27 for class 6 and at x + 33 otherwise, and one
			// pixel lower for class 3.
			drawImageOffset(x+16 + 11,
					y+85,
					iconImages[GameData.characters[selected].classCode - 1 + 6*4]);
		}
		else if(GameData.characters[selected].classCode == 3){
			drawImageOffset(x+16 + 11 + 6,
					y+86,
					iconImages[GameData.characters[selected].classCode - 1 + 6*4]);
		}
		else{
			drawImageOffset(x+16 + 11 + 6,
					y+85,
					iconImages[GameData.characters[selected].classCode - 1 + 6*4]);
		}
		
		// Banners are drawn last, over everything else.
		drawBanners();
	}

}
