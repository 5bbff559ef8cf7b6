/*
 * Orders contacts by the pinyin initial of their names. getFirstSpell turns a name into one
 * uppercase initial using pinyin4j. sortListByFirstSpell buckets users by that initial, sends
 * empty or non-letter initials to "#", and then concatenates the buckets in sorted key order.
 */
package com.garbenor.utils;

import android.annotation.SuppressLint;

import com.garbenor.gocom.improtocol.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

@SuppressLint("DefaultLocale")
public class PinyinUtils {

  /**
   * 获取汉字串拼音首字母，英文字符不变
   * @param chinese 汉字串
   * @return 汉语拼音首字母
   */
  public static String getFirstSpell(String chinese) {
      StringBuffer pybf = new StringBuffer();
      char[] arr = chinese.toCharArray();
      HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
      defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
      defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
      for (int i = 0; i < arr.length; i++) {
          // Characters above 128 add the first letter of their first toneless lowercase reading,
          // or nothing if they have no reading. Other characters, including 128 itself, pass
          // through unchanged.
          if (arr[i] > 128) {
              try {
                  String[] temp = PinyinHelper.toHanyuPinyinStringArray(arr[i], defaultFormat);
                  if (temp != null) {
                      pybf.append(temp[0].charAt(0));
                  }
              } catch (BadHanyuPinyinOutputFormatCombination e) {
                  e.printStackTrace();
              }
          } else {
              pybf.append(arr[i]);
          }
      }
      // Every initial is collected, but only the first character left after trimming is kept,
      // uppercased: "张三" builds "zs" and returns "Z", and " bob" returns "B".
      String ret = pybf.toString().trim();
      if(ret.length() > 0){
          ret = ret.substring(0, 1).toUpperCase(Locale.getDefault());
      }
      return ret;
  }
  
  /**
   * 按首字母排序
   * @param list 联系人数据
   * @return 按首字母排序
   */
  public static List<User> sortListByFirstSpell(List<User> list) {
      List<User> ret = new ArrayList<User>();
      try {
          if (list == null || list.size() == 0) {
              return ret;
          }
          List<String> mNameList = new ArrayList<String>();
          Map<String, List<User>> mDataMap = new HashMap<String, List<User>>();
          for (User user : list) {
              String key = getFirstSpell(user.getName());
             
              // Digits, symbols and names that produce nothing all fall into the "#" bucket.
              if (key.length() == 0) {
                  key = "#";
              } else {
                  if (!Character.isLetter(key.charAt(0))) {
                      key = "#";
                  }
              }
              List<User> datas = mDataMap.get(key);
              if (datas == null) {
                  datas = new LinkedList<User>();
                  mDataMap.put(key, datas);
                  // Records each key once, when it is first seen; each bucket keeps its users in
                  // input order.
                  mNameList.add(key);
              }
              datas.add(user);
          }
          // "#" sorts before the uppercase letters, so that group comes first.
          Collections.sort(mNameList);
          for (String name:mNameList) {
              List<User> itemList = mDataMap.get(name);
              for (User user : itemList) {
                  ret.add(user);
              }
          }
      } catch (Exception e) {
          e.printStackTrace();
      }
      return ret;
  }
	
}
