/*
 * Reads SMS code and destination entries from the /dcn.bin config through ConfigReader and
 * deciphers them. Values are stored with a shift over digits and capital letters plus a trailing
 * check digit; decrypt drops that digit and reverses the shift. detectVersion must run first
 * because it creates codeStore, which loadSmsEntry, getSmsDesc and loadFreeEntry all read. Each
 * deciphered code value holds two fields split at '|', and may hold two alternatives separated by
 * ';'.
 */
package app.purchase;

import java.util.Random;

import text.ConfigReader;

/**
 * 短信计费配置
 */
public class SmsCodeConfig {
  /** 计费配置读取器 */
  static ConfigReader codeStore;

  public SmsCodeConfig() {
  }
  
  /**
   * 加密
   */
  public static String encrypt(String input){
    byte[] bs = input.getBytes();
    byte[] obs = new byte[bs.length];
    int sum = 0;
    // Digits 0..6 and letters A..W move up by 3, while 7..9 and X..Z wrap to 0..2 and A..C, and
    // other bytes pass through. The check digit is the sum of the original bytes mod 10: for
    // "123;ABZ" the sum is 430 and the result is "456;DEC0".
    for (int i = 0; i < bs.length; i++) {
      sum += bs[i];
      if(bs[i]>=48&&bs[i]<=57){
        if(bs[i]>=55){
          bs[i]-=7;
        }else{
          bs[i]+=3;
        }
      }else if(bs[i]>=65&&bs[i]<=90){
        if(bs[i]>=88){
          bs[i]-=23;
        }else{
          bs[i]+=3;
        }
      }
      obs[i] = bs[i];
    }
    return new String(obs)+String.valueOf(sum%10);
  }
  
  /**
   * 解密（末位为校验位，先去掉）
   */
  public static String decrypt(String input){
    String trimmed = input.substring(0, input.length() - 1);
    System.out.println(trimmed);
    byte[] bs = trimmed.getBytes();
    byte[] obs = new byte[bs.length];
    // Inverse of encrypt: digits 0..2 and letters A..C move up by 7 or 23, and the rest move down
    // by 3, so "456;DEC" decodes back to "123;ABZ". The check digit is removed but not verified.
    for (int i = 0; i < bs.length; i++) {
      if(bs[i]>=48&&bs[i]<=57){
        if(bs[i]<=50){
          bs[i]+=7;
        }else{
          bs[i]-=3;
        }
      }else if(bs[i]>=65&&bs[i]<=90){
        if(bs[i]<=67){
          bs[i]+=23;
        }else{
          bs[i]-=3;
        }
      }
      obs[i] = bs[i];
    }
    return new String(obs);
  }
  
  public static void main(String[] args) {
    String test = "123;ABZ";
    String encoded = encrypt(test);
    System.out.println("encode:" + encrypt(test));
    System.out.println("decode:" + decrypt(encoded));
  }
  
  /** 是否在分号分隔的两组代码间随机选择 */
  public static boolean randomSplit = false;
  /** 随机数生成器 */
  static Random random = new Random();

  /**
   * 读取配置，若存在第二组短信代码返回2，否则返回1
   */
  public static int detectVersion() {
    codeStore = new ConfigReader("/dcn.bin");
    String code = codeStore.getValue("DJSMSCode2");
    // A missing or empty second code yields 1.
    return code == null || code.length() == 0 ? 1 : 2;
  }

  /**
   * 读取SMS代码条目
   */
  public static String[] loadSmsEntry(int index) {
    String[] result = new String[3];
    String valueOf = codeStore.getValue(new StringBuffer().append("DJSMSCode").append(index).toString());
    String dest = codeStore.getValue(new StringBuffer().append("DJSMSDest").append(index).toString());
    valueOf = decrypt(valueOf);
    dest = decrypt(dest);
    // A ';' at position 0 is not treated as a separator. Code and destination take the same half
    // so they stay paired, and with randomSplit false the first half is always used.
    if (valueOf.indexOf(";") > 0) {
      if (randomSplit) {
        // An even split between the two halves by the low two decimal digits of a random int.
        if (Math.abs(random.nextInt()) % 100 < 50) {
          valueOf = valueOf.substring(0, valueOf.indexOf(";"));
          dest = dest.substring(0, dest.indexOf(";"));
        } else {
          valueOf = valueOf.substring(valueOf.indexOf(";") + 1);
          dest = dest.substring(dest.indexOf(";") + 1);
        }
      } else {
        valueOf = valueOf.substring(0, valueOf.indexOf(";"));
        dest = dest.substring(0, dest.indexOf(";"));
      }
    }
    valueOf = valueOf.trim();
    dest = dest.trim();
    // The code value must contain '|'; without it indexOf returns -1 and substring throws.
    int indexOf = valueOf.indexOf("|");
    result[0] = valueOf.substring(0, indexOf);
    result[1] = valueOf.substring(indexOf + 1);
    result[2] = dest;
    return result;
  }

  /**
   * 读取描述
   */
  public static String getSmsDesc(int index) {
    return codeStore.getValue(new StringBuffer().append("DJSMSDesc").append(index).toString());
  }

  /**
   * 读取免费条目
   */
  public static String[] loadFreeEntry() {
    String[] result = new String[3];
    String valueOf = codeStore.getValue("DJFreeCode");
    String dest = codeStore.getValue("DJFreeDest");
    valueOf = decrypt(valueOf);
    dest = decrypt(dest);
    if (valueOf.indexOf(";") > 0) {
      // Unlike loadSmsEntry, the free entry always picks a half at random, regardless of
      // randomSplit.
      if (Math.abs(random.nextInt()) % 100 < 50) {
        valueOf = valueOf.substring(0, valueOf.indexOf(";"));
        dest = dest.substring(0, dest.indexOf(";"));
      } else {
        valueOf = valueOf.substring(valueOf.indexOf(";") + 1);
        dest = dest.substring(dest.indexOf(";") + 1);
      }
    }
    valueOf = valueOf.trim();
    dest = dest.trim();
    int indexOf = valueOf.indexOf("|");
    result[0] = valueOf.substring(0, indexOf);
    result[1] = valueOf.substring(indexOf + 1);
    result[2] = dest;
    return result;
  }
}
