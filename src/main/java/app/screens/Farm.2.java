/*
 * Holds the data of a game screen with no behavior of its own: Chinese text tables for quest
 * goals, confirmation prompts, story pages and menu hints, plus image arrays and counters for
 * layout, paging, scrolling and animation that other code reads and sets.
 */
package app.screens;

import app.engine.Sprite;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class Farm
 {
	Sprite sprite;
	//任务说明
	public String[] taskTexts = {"收集3个鸡蛋，并且出售给蓝色商人。",
		"孵化出3只大母鸡，并且将3只大母鸡出售给玛丽。",
		"种植3个大白菜种子，并且将3个大白菜果实出售给凯蒂夫人。",
		"在贝里斯处购买一台蛋粉机，并且加工出5个蛋黄粉出售给红色商人。",
		"出售10只大母鸡，收集20个鸡蛋，加工出5个蛋黄粉，并且将这些东西全部出售后找玛丽。",
		"在玛丽处购买1只绵羊，并且收集10个羊毛，出售3只绵羊，全部出售后找玛丽。",
		"收获8个西红柿，出售给凯蒂夫人。",
		"去见镇长，并且收集一个木头，一个齿轮，一个稀有矿石找玛丽。",
		"饲养3只奶牛，收获10个牛奶，并且将它们全部出售后找玛丽。",
		"将个人种植等级达到5级种植者后找玛丽。",
		"将大母鸡，绵羊，奶牛共9种加工机械全部购买齐全后找贝里斯。",
		"将个人种植等级达到八级种植者。",
		"6个月内积攒30000金钱，并且找镇长进行对话。",
		"1年内积攒100000金钱。"};
	int[] counts = {0, 0, 0};
	boolean toggled = false;
	int dialogDeltaX = -48;
	int dialogDeltaY = -64;
	Image[] iconImages;
	int cellSize = 80;
	int cellPadding = -56;
	public boolean visible;
	public int selection;
	//确认框说明
	String[] confirmPrompts = {"是否返回主菜单？", "是否要种植这个种子？", "是否返回大菜地？", "是否返回我的牧场？", "您没能完成大家对你的期望,是否重新接受任务？"};
	Image[] panelImages;
	int mode;
	int column;
	int row;
	Vector items;
	public boolean ready;
	//故事介绍
	String[] storyTexts = {"玩家扮演一位名叫哈里克的热血青年，从小在繁华都市中长大的哈里克，对于喧闹的都市生活已经厌烦。希望自己能象叔叔哈斯特一样，在乡下经营一座牧场并且享受着美丽的田园风光。有一天，叔叔哈斯特因为自己要外出旅行，所以邀请哈里克前往，并替自己管理牧场。哈里克收到邀请后，就动身前往自己梦寐以求的田园生活``````",
		"从此以后，哈里克爱上了这个宁静的小镇。每天过着他所希望的田园生活，与镇子上的伙伴们快乐生活！"};
	int storyPage;
	int textWidth = 190;
	int[][] grid;
	int count;
	public Image[] frames;
	int speed = 5;
	public int menuIndex = 0;
	//菜单说明
	String[] menuTexts = {"开始新的一段故事，好好经营自己的牧场吧！", "可对游戏声音进行设置。", "可对游戏进行全面的解说，帮助您更快游戏。", "开发商与运营商的信息。", "退出游戏，返回手机桌面。"};
	int cursor;
	int offset;
	/**
	 * Sixteen-step cycle that rises from 0 to 4 and falls back to 1, with each frame shown twice,
	 * so looping the index plays a back-and-forth animation at half speed.
	 */
	int[] animFrames = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 3, 3, 2, 2, 1, 1};
	int tick;
	Vector queue;
	int round;
	int baseY;
	int linesPerPage = 2;
	int step;
	int delay;
	int pageSlot = 0;
	Image[] tileImages;
	int tileIndex;
	int frameIndex;
	int[][] faceOffsets = {{0, 210}, {194, 210}, {194, 210}, {191, 210}, {196, 210}, {171, 210}, {202, 210}, {133, 210},
			{193, 210}, {221, 210}};
	/**
	 * Nineteen steps that climb from 0 to 3, hold 3 for seven steps, then return to 0.
	 */
	int[] walkFrames = {0, 0, 1, 1, 2, 2, 3, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1, 0, 0};
	int animIndex = 0;
	int total;
	int baseX;
	Image[] buttonImages;
	Vector entries;
	String text;
	int scrollY;
	int limit;
	boolean paused;
	int phase;
	boolean moving;
	Image background;
	public boolean finished;
 }
