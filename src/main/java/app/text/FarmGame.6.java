/*
 * Drives a farm game's sliding overlay panels: a three-recipe crafting menu, a buy/sell shop with
 * a commission-claim column, and two paged price sheets. Each paint method animates the shared
 * offset `bounty` toward 208 while open, or toward 0 once `closing` is set, and frees its images
 * when fully hidden. The shop is a small state machine on `eggCount` (0 column choice, 1 item
 * list, 2 amount entry). `moveUp`, `moveDown`, `increaseAmount`, `decreaseAmount` and `confirm`
 * move that state, and `paintPanel` draws it each frame. Purchases and sales go through `canvas`
 * for inventory, `GameScreens.player` for player-held goods and `trade` for the money side.
 */
package app.text;

import java.io.IOException;
import java.util.Hashtable;

import core.GameScreens;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import model.GameData;
import model.ItemInfo;
import sprite.AnimatedSprite;

public class FarmGame
{
	/**
	 * Inventory store: read with `countOf(0, id)` and changed with `removeItems`, `addItem` and
	 * `addStock`.
	 */
	public GameData canvas;
	/**
	 * Raised by selling items 34 to 42 and capped at 9 there; purchases of items 46 to 54 check
	 * it.
	 */
	public int level=1;
	/**
	 * Cash compared against `totalCost` before any purchase in `confirm`; the purchase is refused
	 * with dialog 1 when it falls short.
	 */
	public int money2=5000;
	int rowCount=11;
	/**
	 * 11*2+2 = 24 entries.
	 */
	public int slots[]=new int[rowCount*2+2];
	
	public int gold;
	/**
	 * Slots 0 to 2 are set to 9 when items 55 to 57 are bought, and `computeCost` reads them as
	 * owned/not owned. Slots 3 and 4 count items 58 and 59, and purchases keep them at 9 or below.
	 */
	public int[] counters={0,0,0,0,0};
	public int caseIndex;
	/**
	 * Shop stage: 0 picks a column, 1 browses the item list, 2 sets an amount. In the crafting
	 * menu, 0 shows the menu only and 1 marks the selection step.
	 */
	public int eggCount;
	public String message;
	public boolean closing;
	public boolean closed;
	/**
	 * Slide offset shared by every panel, 0 to 208. Panels are drawn at y = -208 + bounty + baseY,
	 * so 208 puts them at `baseY`.
	 */
	public int bounty;
	Image[] arrowIcons;
	
	Image[] itemIcons;
	Image[] detailIcons;
	public boolean loaded2;

	/**
	 * Image slots reused by every panel; each paint method allocates its own size and set, only
	 * when this is null.
	 */
	public Image[] animalIcons;
	Image[] allImages;
	Image[] listImages;
	Image[] productImages;
	Image[] extraIcons;
	Image[] buttonImages;
	
	public boolean actionPending;
	public int dialogCode;
	/**
	 * Left edge offset of the amount box: 0 means idle; any other value means it is sliding in or
	 * out.
	 */
	int slideRight;
	
	/**
	 * Quantity chosen at stage 2; `confirm` resets it to 0, and `confirm` ignores stage 2 while it
	 * is still 0.
	 */
	int amount;
	int totalCost;
	/**
	 * Upper bound on a purchase quantity, set by `computeCost`.
	 */
	int buyMultiplier;

	/**
	 * Slide offset of the item list box, same rules as `slideRight`.
	 */
	int slideLeft;
	/**
	 * Highlighted entry index in whichever list the open panel shows.
	 */
	int milkCount;
	/**
	 * Shop column: 0 buys at full price, 1 sells at half price, 2 (category 1 only) claims a
	 * commission.
	 */
	int column;

	/**
	 * Crafting menu: draws a portrait, a backdrop and three recipe labels, with the selected label
	 * nudged sideways.
	 */
	public void paintMain(Graphics g)
	{
		//when it's closing, keep moving the bar away, freeing the images
		//once it's fully off the screen

		if(closing)
		{
			// Steps of 30 from 208 go 178, 148 … 28, -2, and the images are released on that last
			// step.
			if(bounty>=0){ bounty-=30;}
			if(bounty<=0)
			{
				animalIcons=null;	
			}
		}
		else
		{ //moves the bar into position
			// Opening goes 0, 30 … 180, 210, clamped to 208.
			if(bounty<208){bounty+=30; if(bounty>=208){ bounty=208; }}
		}
		//only do anything if the bar is visible
		if(bounty>0)
		{
			// Images load only while the array is null. The next panel's own images therefore
			// appear only after a completed close has nulled this array.
			if(animalIcons==null)
			{
				animalIcons=new Image[9];
				try
				{
					milkCount=0;
					animalIcons[0]=Image.createImage("/touxiang/touxiang9.png");
					animalIcons[1]=Image.createImage("/zhenzhang/renwu.png");
					animalIcons[2]=Image.createImage("/zhenzhang/renwu2.png");
					animalIcons[3]=Image.createImage("/zhenzhang/renwu3.png");
					animalIcons[4]=Image.createImage("/zhenzhang/renwu4.png");
					animalIcons[5]=Image.createImage("/zhenzhang/tu1.png");
					animalIcons[6]=Image.createImage("/zhenzhang/tu2.png");
					animalIcons[7]=Image.createImage("/zhenzhang/tu3.png");
					animalIcons[8]=Image.createImage("/app/jiemian1.png");
				}catch(Exception e){}	
			}

			// Right-anchored at 384 - bounty, so the portrait slides in from the right; at full
			// open its right edge sits at 176.
			g.drawImage(animalIcons[0],384-bounty,59, Graphics.RIGHT | Graphics.TOP);
			g.drawImage(animalIcons[8],10,-208+bounty+baseY,20);
			g.drawImage(animalIcons[1],88,-208+bounty+baseY+12,1 | 16);
			
			for(int n=0;n<3;n++)
			{
				// The selected recipe label is shifted right by the current `arrowOffsets` value.
				g.drawImage(animalIcons[2+n],88+(milkCount==n?arrowOffsets[animFrame3]:0),-208+bounty+baseY+35+23*n,1 | 16);
			}
			if(eggCount==1)
			{
				// Once a recipe has been picked, its picture (slots 5 to 7, from `milkCount` + 5)
				// covers the backdrop.
				g.drawImage(animalIcons[milkCount+5],10,-208+bounty+baseY,20);					
			}
		}
	}

	AnimatedSprite config;

	/**
	 * Per-frame horizontal nudge for the highlighted row in `paintPanel`, stepped through by
	 * `frameIndex`.
	 */
	int forageCosts[]=
		{
			0,0,0,0,0,0,1,1,1,2,2,2
		};

	public Hashtable lookup;

	int animFrame2;

	int animFrame3;

	/**
	 * The first call only moves to the selection step. Later calls try to craft the highlighted
	 * recipe and raise dialog 52 on success or 51 when ingredients are short.
	 */
	public void advance()
	{
		if(eggCount==0)
		{
			eggCount=1;
		}
		else
		{
			if (eggCount == 1)
			{
				switch (milkCount)
				{
					case 0:
						// Recipe 0: ten of item 34 become one item 43.
						if (canvas.countOf(0, 34) >= 10) {
							canvas.removeItems(0, 34, 10);
							canvas.addItem(43, 1);

							actionPending = true;
							dialogCode = 52;

							updateTask(1, 43, 1);
						} else {
							actionPending = true;
							dialogCode = 51;
						}
						break;
					case 1:
						// Recipe 1 needs five each of items 1 and 9 and yields item 44.
						if (canvas.countOf(0, 1) >= 5 && canvas.countOf(0, 9) >= 5)
						{
							canvas.removeItems(0, 1, 5);
							canvas.removeItems(0, 9, 5);
							canvas.addItem(44, 1);

							actionPending = true;
							dialogCode = 52;

							updateTask(1, 44, 1);
						} else {
							actionPending = true;
							dialogCode = 51;
						}
						break;
					case 2:
						// Recipe 2 combines the outputs of the other two recipes (43 and 44) into
						// item 45.
						if (canvas.countOf(0, 43) >= 1 && canvas.countOf(0, 44) >= 1) {
							canvas.removeItems(0, 43, 1);
							canvas.removeItems(0, 44, 1);
							canvas.addItem(45, 1);

							actionPending = true;
							dialogCode = 52;

							updateTask(1, 45, 1);
						} else {

							actionPending = true;
							dialogCode = 51;
						}
						break;
				}
			}
		}
	}

	int labelX2=30;

	int count;
	public int equippedSlot=-1;

	int available;

	int frameIndex;

	int category;

	int baseY=48;

	public boolean claimed;

	/**
	 * Shop panel for a category. Category 1 has three columns; other categories have two. Items
	 * come from `categoryItems[category*2+column]`.
	 */
	public void paintPanel(Graphics g, int category)
	{
		this.category=category;
		if(closing)
		{
			if(bounty>=0){ bounty-=30;}
			if(bounty<=0)
			{
				animalIcons=null;	
			}
		}
		else
		{
			if(bounty<208){bounty+=30; if(bounty>=208){ bounty=208; }}
		}
		if(bounty>0)
		{
			if(animalIcons==null)
			{
				animalIcons=new Image[8];
				try
				{
					milkCount=0;
					animFrame2=0;
					column=0;
					animalIcons[1]=Image.createImage("/app/jiemian1.png");
					animalIcons[2]=Image.createImage("/app/jiemian2.png");
					animalIcons[3]=Image.createImage("/app/jiemian3.png");
					animalIcons[4]=Image.createImage("/app/jiemian4.png");
					animalIcons[5]=Image.createImage("/app/jiemian5.png");
					// The two extra images are the third column label and the commission page,
					// used only by category 1.
					if(category==1)
					{
						animalIcons[6]=Image.createImage("/app/jiemian6.png");
						animalIcons[7]=Image.createImage("/app/jiemian7.png");
					}
				}catch(IOException e){}					
			}

			// The column menu stays visible while the list box is still sliding, so it does not
			// vanish under it.
			if(eggCount==0||slideLeft!=0)
			{
				g.drawImage(animalIcons[3],10,-208+bounty+baseY,20);

				if(category==1)
				{

					for(int n=0;n<3;n++)
					{
						// Three labels at 20 px spacing fit the same height as two at 30 px.
						g.drawImage(animalIcons[4+n],68+(column==n?arrowOffsets[animFrame3]:0),-208+bounty+baseY+15+20*n,1 | 16);
					}
				}
				else
				{

					for(int n=0;n<2;n++)
					{
						g.drawImage(animalIcons[4+n],68+(column==n?arrowOffsets[animFrame3]:0),-208+bounty+baseY+20+30*n,1 | 16);
					}
				}

			}

			// The commission column has no item list; its page replaces the rest of the panel.
			if(column==2&&eggCount==1)
			{
				g.drawImage(animalIcons[7],10,-208+bounty+baseY,20);
				return;
			}



			if(eggCount==1||slideLeft!=0)
			{
				// Refreshes `available` and `buyMultiplier` for the highlighted item before the
				// amount box can use them.
				computeCost();
				g.drawImage(animalIcons[1],-166+slideLeft,-208+bounty+baseY,20);
				// Page counter drawn as "selected/total": the right-aligned index, a separator
				// icon from `arrowIcons[10]`, then the list length.
				drawNumberRtl(g,-36+slideLeft,-208+bounty+baseY+22,milkCount+1,1);				
				g.drawImage(arrowIcons[10],-35+slideLeft,-208+bounty+baseY+22,20);
				drawNumber(g,-27+slideLeft,-208+bounty+baseY+22,categoryItems[category*2+column].length,1);

				g.setColor(0);
				frameIndex++;

				// `frameIndex` runs 0 to 11, matching the 12 entries of `forageCosts`.
				if(frameIndex>forageCosts.length-1)
				{
					frameIndex=0;
				}


				// Shows a window of three rows starting at `animFrame2`. Each list therefore needs
				// at least `animFrame2` + 3 entries.
				for(int n=animFrame2;n<animFrame2+3;n++)
				{
					ItemInfo spr=(ItemInfo)GameScreens.gameData.sprites.get(Integer.valueOf(""+categoryItems[category*2+column][n]));

					g.drawImage(itemIcons[spr.iconId],-144+slideLeft,-208+bounty+baseY+37+14+22*(n-animFrame2),Graphics.HCENTER | Graphics.BOTTOM);
					g.drawImage(detailIcons[spr.detailId],46+(milkCount==n?forageCosts[frameIndex]:0)-176+slideLeft,-208+bounty+baseY+37+14+22*(n-animFrame2),Graphics.LEFT | Graphics.BOTTOM);					
					if(milkCount==n)
					{
						// Copies the highlighted item's description into `itemDescriptions` slot 6
						// (`gold` holds 6).
						gold=6;
						itemDescriptions[gold]=spr.description;
					}

					g.drawImage(allImages[2],-47+slideLeft,-208+bounty+baseY+35+22*(n-animFrame2),24);
					// The sell column shows half the unit cost with integer division; a cost of 25
					// shows 12.
					drawNumber(g,-46+slideLeft,-208+bounty+baseY+37+22*(n-animFrame2),column==0?spr.unitCost:spr.unitCost/2,0);
				}

				g.drawImage(animalIcons[2],-170+slideLeft+labelX2,-208+bounty+baseY+106,20);
				drawNumber(g,-103+slideLeft+labelX2,-208+bounty+baseY+130,available,0);
				g.drawImage(animalIcons[4+column],-109+slideLeft+labelX2,-208+bounty+baseY+12,20);
			}
			// Amount box: item picture, "amount/limit", and the total price.
			if(eggCount==2||slideRight!=0)
			{	
				g.drawImage(animalIcons[3],-166+slideRight,-208+bounty+baseY+20,20);
				ItemInfo spr=(ItemInfo)lookup.get(Integer.valueOf(""+categoryItems[category*2+column][milkCount]));

				g.drawImage(itemIcons[spr.iconId],-104+slideRight,-208+bounty+baseY+48,Graphics.HCENTER | Graphics.BOTTOM);
				g.drawImage(detailIcons[spr.detailId],-104+slideRight,-208+bounty+baseY+48,Graphics.HCENTER | Graphics.TOP);

				drawNumberRtl(g,-109+slideRight,-208+bounty+baseY+68,amount,1);				
				g.drawImage(arrowIcons[10],-108+slideRight,-208+bounty+baseY+68,20);

				// The limit shown is the buy cap for column 0 and the owned count when selling,
				// the same bound `increaseAmount` uses.
				drawNumber(g,-100+slideRight,-208+bounty+baseY+68,column==0?buyMultiplier:available,1);
				g.drawImage(allImages[2],-108+slideRight,-208+bounty+baseY+80,24);
				if(column==0)
				{
					// Buying 3 at unit cost 30 costs 90; selling them gives 30*3/2 = 45.
					totalCost=spr.unitCost*amount;
				}
				else
				{
					totalCost=spr.unitCost*amount/2;
				}
				drawNumber(g,-107+slideRight,-208+bounty+baseY+82,totalCost,0);

			}

			// `confirm` seeds `slideLeft` with 1. Each frame adds 20 (1, 21 … 161, 181 → 176), so
			// the box x of -166 + slideLeft ends at 10. Going back to stage 0 runs the offset down
			// to 0 the same way.
			if(eggCount==1)
			{
				if(slideLeft!=0)
				{
					slideLeft+=20;
					if(slideLeft>176)
					{
						slideLeft=176;
					}
				}
			}
			else
			{
				if(eggCount==0)
				{
					if(slideLeft!=0)
					{
						slideLeft-=20;
						if(slideLeft<0)
						{
							slideLeft=0;
						}								
					}
				}
			}
			// The amount box slides out whenever the stage is not 2.
			if(eggCount==2)
			{
				if(slideRight!=0)
				{
					slideRight+=20;
					if(slideRight>176)
					{
						slideRight=176;
					}
				}					
			}
			else
			{
				if(slideRight!=0)
				{
					slideRight-=20;
					if(slideRight<0)
					{
						slideRight=0;
					}								
				}


			}
		}

	}



	/**
	 * Secondary costs for the stats sheet, indexed through `getTaskOffset` like `costs`.
	 */
	int[] extraCosts={0,0,0,1,3,0,1,5,10,0,0,0,0,0};

	/**
	 * Sets `available` (how much is held) and `buyMultiplier` (how much more may be bought).
	 * Player-held goods read food, water or feed against their maxima; inventory items use the
	 * stored count with a fixed cap of 9.
	 */
	public void computeCost()
	{

		if(isItemAction())
		{
			switch(categoryItems[category*2+column][milkCount]) {
				case 17:
					available = GameScreens.player.getFood();
					buyMultiplier = GameScreens.player.getFoodMax() - available;
					break;
				case 18:
					available = GameScreens.player.getWater();
					buyMultiplier = GameScreens.player.getWaterMax() - available;
					break;
				case 19:
					available = GameScreens.player.getFeed();
					buyMultiplier = GameScreens.player.getFeedMax() - available;
					break;
				case 55:
					// Items 55 to 57 are one-off: held counts as 1 and blocks any further buy.
					if (counters[0] > 0) {
						available = 1;
					} else {
						available = 0;
					}
					buyMultiplier = 1 - available;
					return;
				case 56:
					if (counters[1] > 0) {
						available = 1;
					} else {
						available = 0;
					}
					buyMultiplier = 1 - available;
					return;
				case 57:
					if (counters[2] > 0) {
						available = 1;
					} else {
						available = 0;
					}
					buyMultiplier = 1 - available;
					return;
				case 58:
					// Items 58 and 59 stack up to 9, e.g. holding 4 allows 5 more.
					available = counters[3];
					buyMultiplier = 9 - counters[3];
					return;
				case 59:
					available = counters[4];
					buyMultiplier = 9 - counters[4];
					return;
				case 60:
					// Tool ownership comes from the player as 0 or 1, so only an unowned tool can
					// be bought.
					available = GameScreens.player.hasTool1();
					buyMultiplier = 1 - available;
					return;
				case 61:
					available = GameScreens.player.hasTool2();
					buyMultiplier = 1 - available;
					return;
				case 62:
					available = GameScreens.player.hasTool3();
					buyMultiplier = 1 - available;
					return;
			}
		}
		else
		{
			available = canvas.countOf(0, categoryItems[category*2+column][milkCount]);

			buyMultiplier = 9;
		}

	}


	//items 17-19 and everything above 54 are handled by the player, not the inventory
	public boolean isItemAction()
	{
		// Ids 17 to 19 and anything above 54 go through the player; ids up to 54 otherwise use the
		// inventory.
		int t=categoryItems[category*2+column][milkCount];
		if(t==18||t==17||t==19)
		{
			return true;
		}
		if(t<=54)
		{
			return false;
		}

		return true;
	}

	public void moveUp()
	{
		if(eggCount==0)
		{
			if(column>0)
			{
				column--;				
			}		
		}
		if(eggCount==1)
		{
			// The commission column has no list to scroll.
			if(column==2){return;}
			if(milkCount>0)
			{
				milkCount--;
			}

			// Moves the three-row window back one step together with the selection.
			if(animFrame2>0)
			{
				animFrame2--;

			}	
		}
	}




	int barY=-64;

	public void decreaseAmount()
	{
		// Only the amount stage changes quantity; the floor is 1.
		if(eggCount==2)
		{
			if(amount>1)
			{
				amount--;
			}				
		}
	}

	public void moveDown()
	{
		if(eggCount==0)
		{
			// Stage 0 picks among three columns in category 1 and two elsewhere.
			if(category==1)
			{
				if(column<2)
				{
					column++;				
				}					
			}
			else
			{
				if(column<1)
				{
					column++;
				}		
			}
		}
		if(eggCount==1)
		{
			if(column==2){return;}
			// Past the third row the window scrolls. For a list of five, selections 3 and 4 put
			// `animFrame2` at 1 and 2, showing rows 2 to 4.
			if(milkCount<categoryItems[category*2+column].length-1)
			{
				milkCount++;	
				if(milkCount>2)
				{
					animFrame2++;
				}
			}
		}		
	}

	public void increaseAmount()
	{
		if(eggCount==2)
		{
			// The ceiling matches the limit drawn in the amount box: `buyMultiplier` for buying,
			// `available` for selling.
			if(amount<(column==0?buyMultiplier:available))
			{
				amount++;
			}
		}
	}
	int[] arrowOffsets={0,0,1,1,2,2,1,1};
	//offsets cycled through to animate the selected entry


	public void confirm()
	{
		// Stages 0 and 1 advance the panel; stage 2 carries out the buy or sell.
		if(eggCount<2)
		{

			if(eggCount==1&&column==2)
			{

				// The commission can be taken only once: dialog 24 when already claimed, dialog 34
				// when `equippedSlot` already equals `bonusStep`.
				if(claimed)
				{
					actionPending=true;
					dialogCode=24;
					return;
				}
				else
				{
					if(equippedSlot==bonusStep)
					{
						actionPending=true;
						dialogCode=34;
						return;
					}
					else
					{
						// Claiming stores the step, drops back to stage 0, starts the close slide
						// and sets the success message.
						equippedSlot=bonusStep;

						eggCount--;
						closing=true;
						closed=false;
						claimed=true;
						loaded2=true;
						message="成功领取委托！";
						return ;
					}
				}
			}
			
			if(eggCount==0)
			{
				// Entering the list always starts at its first row.
				milkCount=0;
				animFrame2=0;
			}
			amount=0;
			eggCount++;

			if(eggCount==1)
			{
				// A value of 1 starts the slide-in that `paintPanel` advances.
				slideLeft=1;
			}
			if(eggCount==2)
			{
				slideRight=1;
			}

		}
		else
		{
			// Zero quantity does nothing, so the box stays open.
			if(amount>0)
			{
				if(column==0)
				{
					if(categoryItems[category*2+column][milkCount]>45&&categoryItems[category*2+column][milkCount]<55)
					{
						// Items 46 to 54 each need a level: item 48 needs level 3, so dialog 17 is
						// raised below that.
						if(level<categoryItems[category*2+column][milkCount]-45)
						{
							actionPending=true;
							dialogCode=17;
							return;
						}
					}

					if(money2>=totalCost)
					{
						// A completed transaction returns to the item list.
						eggCount--;
						if(isItemAction())
						{						
							switch(categoryItems[category*2+column][milkCount]) {
								case 17:
									for (int i = 0; i < amount; i++) {
										GameScreens.player.addFood();
									}
									break;
								case 18:
									for (int i = 0; i < amount; i++) {
										GameScreens.player.addWater();
									}
									break;
								case 19:
									for (int i = 0; i < amount; i++) {
										GameScreens.player.addFeed();
									}
									break;
								case 55:
									// One-off items fill their slot to 9, which `computeCost`
									// reads as owned.
									counters[0] = 9;
									trade(false, totalCost);
									return;
								case 56:
									counters[1] = 9;
									trade(false, totalCost);
									return;
								case 57:
									counters[2] = 9;
									trade(false, totalCost);
									return;
								case 58:
									counters[3] += amount;
									trade(false, totalCost);
									return;
								case 59:
									counters[4] += amount;
									trade(false, totalCost);
									return;
								case 60:
									GameScreens.player.buyTool1();
									trade(false, totalCost);
									return;
								case 61:
									GameScreens.player.buyTool2();
									trade(false, totalCost);
									return;
								case 62:
									GameScreens.player.buyTool3();
									trade(false, totalCost);
									return;
							}
						}
						else
						{
							// Plain items go straight into inventory; player-held goods were
							// already added one unit per loop pass above.
							canvas.addItem(categoryItems[category*2+column][milkCount],amount);
						}
						trade(false, totalCost);
					}
					else
					{
						//insufficient cash!
						actionPending=true;
						dialogCode=1;
					}

				}
				else if(column==1)
				{
					// Selling needs no cash check. Player goods restock through the player,
					// inventory goods are removed, and the sale is then recorded with `addStock`.
					eggCount--;
					if(isItemAction())
					{						
						switch(categoryItems[category*2+column][milkCount]) {
							case 17:
								for (int i = 0; i < amount; i++) {
									GameScreens.player.addFoodStock();
								}
								break;
							case 18:
								for (int i = 0; i < amount; i++) {
									GameScreens.player.addWaterStock();
								}
								break;
							case 19:
								for (int i = 0; i < amount; i++) {
									GameScreens.player.addFeedStock();
								}
								break;
							case 60:
								GameScreens.player.unlockTool1();
								trade(true, totalCost);
								return;
							case 61:
								GameScreens.player.unlockTool2();
								trade(true, totalCost);
								return;
							case 62:
								GameScreens.player.unlockTool3();
								trade(true, totalCost);
								return;
						}
					}
					else
					{
						canvas.removeItems(0,categoryItems[category*2+column][milkCount],amount);
					}

					canvas.addStock(categoryItems[category*2+column][milkCount],amount);


					trade(true, totalCost);

					if(categoryItems[category*2+column][milkCount]>33&&categoryItems[category*2+column][milkCount]<43)
					{
						// Selling item 36 at level 3 gives 3 <= 3, so level becomes 4. Item 42
						// would give 10, which is capped to 9.
						if(level<=categoryItems[category*2+column][milkCount]-33)
						{
							//raise the level, capped at 9
							level=categoryItems[category*2+column][milkCount]-33+1;
							if(level>9){level=9;}
						}
					}
				}
			}


		}


	}




	/**
	 * Six-page stats sheet: each page shows a picture, a price from `costs` via `getTaskOffset`,
	 * an optional secondary cost and a player figure.
	 */
	public void paintStats2(Graphics g)
	{
		if(closing)
		{
			if(bounty>=0){ bounty-=30;}
			if(bounty<=0)
			{
				animalIcons=null;
				listImages=null;
				productImages=null;	

			}
		}
		else
		{
			if(bounty<208){bounty+=30; if(bounty>=208){ bounty=208; }}
		}
		if(bounty>0)
		{
			if(animalIcons==null)
			{
				animalIcons=new Image[4];
				listImages=new Image[6];
				productImages=new Image[6];
				try
				{
					milkCount=0;
					animFrame2=0;
					animalIcons[0]=Image.createImage("/app/jiemian1.png");
					animalIcons[1]=Image.createImage("/app/jiemian2.png");
					animalIcons[2]=Image.createImage("/app/jiemian4.png");
					for(int i=0;i<listImages.length;i++)
					{
						listImages[i]=Image.createImage("/moli/jijianshe"+(i+1)+".png");	
					}
					for(int i=0;i<productImages.length;i++)
					{
						productImages[i]=Image.createImage("/moli/a"+(i+1)+".png");	
					}
				}catch(IOException e){}	
			}
			// Pages alternate between a maximum and a current figure: food max, capacity, water
			// max, level, feed max, stock.
			if(milkCount==0)
			{
				available=GameScreens.player.getFoodMax();
			}
			else if(milkCount==1)
			{
				available=GameScreens.player.getCapacity(0);
			}
			else if(milkCount==2)
			{
				available=GameScreens.player.getWaterMax();
			}
			else if(milkCount==3)
			{
				available=GameScreens.player.getLevel(0);
			}
			else if(milkCount==4)
			{
				available=GameScreens.player.getFeedMax();
			}
			else if(milkCount==5)
			{
				available=GameScreens.player.getStock(0);
			}
			g.drawImage(animalIcons[0],10,-208+bounty+baseY,20);
			drawNumberRtl(g,140,-208+bounty+baseY+22,milkCount+1,1);			
			g.drawImage(arrowIcons[10],141,-208+bounty+baseY+22,20);
			drawNumber(g,149,-208+bounty+baseY+22,listImages.length,1);

			g.drawImage(listImages[milkCount],55,-208+bounty+baseY+65,1+2);
			g.setColor(0);

			g.drawImage(productImages[milkCount],120,-208+bounty+baseY+40,1 | 16);
			g.drawImage(allImages[2],120,-208+bounty+baseY+60,24);
			drawNumber(g,121,-208+bounty+baseY+62,costs[getTaskOffset(milkCount)],0);
			if(extraCosts[getTaskOffset(milkCount)]>0)
			{
				// A secondary cost is drawn only when its entry is positive.
				g.drawImage(detailIcons[43],105,-208+bounty+baseY+82,20);
				g.drawImage(buttonImages[11],131,-208+bounty+baseY+88,20);
				drawNumber(g,140,-208+bounty+baseY+83,extraCosts[getTaskOffset(milkCount)],0);					
			}

			g.drawImage(animalIcons[1],36,-208+bounty+baseY+106,20);
			drawNumber(g,103,-208+bounty+baseY+130,available,0);
			g.drawImage(animalIcons[2],67,-208+bounty+baseY+12,20);

		}
	}

	/**
	 * Nine-page price sheet: a price from `buyCosts`, then either a `bonusCosts` or an `altCosts`
	 * extra, and the player's price for the page.
	 */
	public void paintCharacter(Graphics g)
	{
		available=GameScreens.player.getPrice(milkCount);
		if(closing)
		{
			if(bounty>=0){ bounty-=30;}
			if(bounty<=0)
			{
				animalIcons=null;
				listImages=null;
				productImages=null;
			}
		}
		else
		{
			if(bounty<208){bounty+=30; if(bounty>=208){ bounty=208; }}
		}
		if(bounty>0)
		{
			if(animalIcons==null)
			{
				animalIcons=new Image[4];
				listImages=new Image[9];
				productImages=new Image[9];
				try
				{
					milkCount=0;
					animFrame2=0;
					animalIcons[0]=Image.createImage("/app/jiemian1.png");
					animalIcons[1]=Image.createImage("/app/jiemian2.png");
					animalIcons[2]=Image.createImage("/app/jiemian4.png");
					animalIcons[3]=Image.createImage("/touxiang/touxiang4.png");
					for(int i=0;i<listImages.length;i++)
					{
						listImages[i]=Image.createImage("/beilisi/jg"+(i+1)+".png");
					}
					for(int i=0;i<productImages.length;i++)
					{
						productImages[i]=Image.createImage("/beilisi/a"+(i+1)+".png");	
					}
				}catch(IOException e){}	
			}
			// Portrait slides in from the right like the one in `paintMain`.
			g.drawImage(animalIcons[3],384-bounty,59, Graphics.RIGHT | Graphics.TOP);
			g.drawImage(animalIcons[0],10,-208+bounty+baseY,20);
			drawNumberRtl(g,140,-208+bounty+baseY+22,milkCount+1,1);
			g.drawImage(arrowIcons[10],141,-208+bounty+baseY+22,20);
			drawNumber(g,149,-208+bounty+baseY+22,buyCosts.length,1);
			g.drawImage(listImages[milkCount],55,-208+bounty+baseY+65,1+2);
			g.setColor(0);
			g.drawImage(productImages[milkCount],120,-208+bounty+baseY+40,1 | 16);
			g.drawImage(allImages[2],120,-208+bounty+baseY+60,24);
			drawNumber(g,121,-208+bounty+baseY+62,buyCosts[milkCount],0);

			// `bonusCosts` wins when both are positive; `altCosts` shows only when the bonus is 0.
			if(bonusCosts[milkCount]>0)
			{
				g.drawImage(detailIcons[44],105,-208+bounty+baseY+82,20);
				g.drawImage(buttonImages[11],131,-208+bounty+baseY+88,20);
				drawNumber(g,140,-208+bounty+baseY+83,bonusCosts[milkCount],0);
			}
			else 
			if(altCosts[milkCount]>0)
			{
				g.drawImage(detailIcons[45],105,-208+bounty+baseY+82,20);
				g.drawImage(buttonImages[11],131,-208+bounty+baseY+88,20);
				drawNumber(g,140,-208+bounty+baseY+83,altCosts[milkCount],0);
			}

			g.drawImage(animalIcons[1],36,-208+bounty+baseY+106,20);
			drawNumber(g,103,-208+bounty+baseY+130,available,0);
			g.drawImage(animalIcons[2],67,-208+bounty+baseY+12,20);
		}

	}
	/**
	 * Compared with `equippedSlot` when a commission is claimed.
	 */
	int bonusStep=1;

	/**
	 * Fourteen stats prices, indexed through `getTaskOffset`.
	 */
	int[] costs={300,500,800,1500,2500,2000,3000,8000,15000,5000,2000,3000,4000,4000};
	/**
	 * `bonusCosts`, `altCosts` and `buyCosts` all have nine entries, one per page of
	 * `paintCharacter`.
	 */
	int[] bonusCosts={0,3,0,0,5,15,0,0,0};
	int[] altCosts={0,0,5,0,0,0,0,3,10};
	int[] buyCosts={2000,4000,6000,4000,8000,12000,3000,6000,9000};
	public void selectPrevious()
	{

		// Paging stays within 0 and `buyCosts.length` - 1, i.e. 0 to 8.
		if(milkCount>0)
		{
			milkCount--;				
		}
	}

	public void selectNext()
	{
		if(milkCount<buyCosts.length-1)
		{
			milkCount++;				
		}
	}

	String note;
}
