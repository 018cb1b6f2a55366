/*
 * Holds the state of a farming game as fields only, with no methods. Chinese text tables give the
 * quests, yes/no prompts, story passages and main-menu descriptions, and the other fields hold
 * images, vectors, indices, offsets and flags.
 */
package app.text;

import engine.AnimatedSprite;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class FarmGame {

    AnimatedSprite config;
    /**
     * Fourteen quest goals in order, from selling three eggs through to saving 100000 money within
     * one year.
     */
    public String[] quests = {
            "收集3个鸡蛋，并且出售给蓝色商人。",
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
            "1年内积攒100000金钱。",
    };
    int[] bonusSlots = new int[3];
    boolean bonusUsed = false;
    int panelOffY = -48;
    int panelOffX = -64;
    Image[] iconImages;
    int dataOffX = -64, dataOffY = -56;
    public boolean eventActive;
    public int eventStage;
    /**
     * Five yes/no questions: return to the main menu, plant this seed, return to the field, return
     * to the ranch, or retry the quests after failing.
     */
    String [] confirmPrompts = {
        "是否返回主菜单？",
        "是否要种植这个种子？",
        "是否返回大菜地？",
        "是否返回我的牧场？",
        "您没能完成大家对你的期望,是否重新接受任务？"
    };
    Image[] menuImages;
    int itemIndex, cropIndex, timer;
    Vector events;
    public boolean gameOver;
    /**
     * Two passages: the opening story and the closing one.
     */
    String[] storyTexts={
            "玩家扮演一位名叫哈里克的热血青年，从小在繁华都市中长大的哈里克，对于喧闹的都市生活已经厌烦。希望自己能象叔叔哈斯特一样，在乡下经营一座牧场并且享受着美丽的田园风光。有一天，叔叔哈斯特因为自己要外出旅行，所以邀请哈里克前往，并替自己管理牧场。哈里克收到邀请后，就动身前往自己梦寐以求的田园生活``````",
            "从此以后，哈里克爱上了这个宁静的小镇。每天过着他所希望的田园生活，与镇子上的伙伴们快乐生活！"
    };
    int pathOffset;
    int areaHeight=158;
    int [][] mapGrid;
    int count;
    public Image backgroundImages [];
    int maxLevel=5;
    public int menuIndex=0;
    /**
     * Five descriptions for the menu entries: new game, sound, help, credits and exit.
     */
    String [] menuItems=new String[]{
        "开始新的一段故事，好好经营自己的牧场吧！",
        "可对游戏声音进行设置。",
        "可对游戏进行全面的解说，帮助您更快游戏。",
        "开发商与运营商的信息。",
        "退出游戏，返回手机桌面。"
    };
    int cropX, slotWidth;
    /**
     * Sixteen values rising 0 to 4 and falling back to 1, each repeated twice.
     */
    int [] arrowBob = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 3, 3, 2, 2, 1, 1};
    int arrowFrame;
    Vector goodsList;
    int lineCount;
    int lastKey;
    int difficulty = 2;
    int firstLine, currentPage;
    int pageSub = 0;
    Image playerImages[];
    int faceIndex, faceFrame;
    /**
     * Ten x,y pairs sharing y = 178; x ranges from -11 to 77.
     */
    int[][] faceCoords = {
            { 0, 178}, {50, 178}, {50, 178}, {47, 178}, {52, 178}, {27, 178}, {58, 178}, {-11, 178}, {49, 178}, {77, 178}};
    /**
     * Nineteen values climbing 0 to 3, holding at 3, then returning to 0.
     */
    int[] pathFrames = {0, 0, 1, 1, 2, 2, 3, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1, 0, 0};
    int tickCounter = 0;
    int dialogX, dialogY;
    Image[] dialogImages;
    Vector messages;
    String message;
    int stage, dayCount;
    boolean dialogActive;
    int cropTotal;
    boolean purchase;
    Image goldImage;
    public boolean dialogOpen;
}
