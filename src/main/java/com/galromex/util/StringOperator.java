package com.galromex.util;

import java.util.Vector;

/**
 * This class provide a number of static methods to manipulate String objects.
 */
public class StringOperator
{
   /**
    * Get the length of the string in UTF-8 bytes
    * @param strSrc
    * @return the byte length, or -1 on error
    */
   public static int getLength(String strSrc)
   {
      int allLength = -1;
      try
      {
         // -1 results when strSrc is null, because the NullPointerException is swallowed. "a中"
         // gives 4, since "中" takes 3 UTF-8 bytes.
         allLength = strSrc.getBytes("utf-8").length;
      }
      catch (Exception ex)
      {
      }
      return allLength;
   }
   
   /**
    * This static method locates all instances of a substring within a given
    * string and replaces them with another substring.
    *
    * @param source The string you want to do replacements in.
    * @param str1 Substring that you want replaced.
    * @param str2 Substring that you want to take str1's place.
    * @return The resulting string with replacements.
    */
   public static String replace(String source, String str1, String str2)
   {
      int pos;
      int prepos = 0;
      String result = ""; //destination string.

      // An empty search string returns null, since indexOf("") matches at every position and
      // prepos would never advance.
      if (str1.length() == 0)
         return null;

      while (true)
      {
         // The search resumes after the replaced text, so matches don't overlap and str2 is never
         // re-scanned: replace("aaa","aa","b") gives "ba".
         pos = source.indexOf(str1, prepos);
         if (pos == -1) //not found
         {
            //append the following string after the pos
            result += source.substring(prepos);
            break;
         }
         //append the string before the pos
         result += source.substring(prepos, pos);
         //append the substitute string
         result += str2;
         //finish replacing
         prepos = pos + str1.length();
      }
      return result;
   }

   /**
    * This method converts null string to "".
    * @param  source  The source string to be verified.
    * @return  "" if  source is a null string, otherwise return  source.
    */
   public static String convertNull(String source)
   {
      return (source == null ? "" : source);
   }

   /**
    * This method finds how many times the substring sub appears in the string sup.
    * @param  sub  The substring to be searched.
    * @param  sup  The string to look for sub.
    * @return  Number of times that sub appears in sup, or -1 if either argument is null or empty.
    */
   public static int find(String sub, String sup)
   {
      if ( (sub == null) || (sub.length() == 0)
          || (sup == null) || (sup.length() == 0))
         return -1;

      int count = 0;
      for (int pos = 0; pos != -1 && pos < sup.length(); )
      {
         pos = sup.indexOf(sub, pos);
         if (pos != -1)
         {
            count++;
            // Advancing by one lets overlapping matches count: find("aa","aaa") returns 2.
            pos++;
         }
      }

      return count;
   }

   /**
    * 把源字符串依据分割符拆分为String[]
    * @param source String 源字符串
    * @param seperator String 分割符
    * @return String[] 拆分后字符数组
    */
   public static String[] split(String source, String seperator)
   {
      String[] result = null;

      // Null or empty input gives null, not an empty array.
      if ( (source == null) || (source.length() == 0))
         return result;
      //avoid bad seperator value
      if ( (seperator == null) || (seperator.length() == 0))
      {
         // With no usable separator, a comma takes precedence over '|' when both occur; if neither
         // occurs, the result is null.
         if (source.indexOf(",") >= 0)
            seperator = ",";
         else if (source.indexOf("|") >= 0)
            seperator = "|";
         else
            return result;
      }
      //to take off the first seperator at the beginning of the source
      if (source.startsWith(seperator))
         source = source.substring(seperator.length());

      //定义变量
      int pos = 0;
      int num = 0;

      //do to count the number of field
      while (true)
      {
         pos = source.indexOf(seperator, pos);
         if (pos >= 0)
         {
            num++;
            pos += seperator.length();
         }
         else
            break;
      }
      //不以seperator结尾
      if (source.length() > 0 && !source.endsWith(seperator))
      {
         num++;
      }
      //new result and do to split the source string
      result = new String[num];
      num = 0;
      while (source.length() > 0)
      {
         pos = source.indexOf(seperator, 0);
         if (pos >= 0)
         {
            result[num] = source.substring(0, pos);
            num++;
            // Skips the separator by its full length, so multi-character separators work: "a::b"
            // with "::" gives "a","b".
            source = source.substring(seperator.length() + pos);
         }
         else
         {
            result[num] = source;
            break;
         }
      }

      return result;
   }
   
   /**
    * 把源字符串依据分割符拆分为Vector,拆分与split不同，前后都不拆出空值
    * @param source String 源字符串
    * @param seperator String 分割符
    * @return Vector 拆分后Vector
    */
   public static Vector getVectorByString(String source, String seperator)
   {
	try{  
      Vector vector = new Vector();

      if ( (source == null) || (source.length() == 0))
         return null;
      //avoid bad seperator value
      if ( (seperator == null) || (seperator.length() == 0) || (seperator.length() > 1) || (source.indexOf(seperator) < 0))
      {
         if (source.indexOf(",") >= 0)
            seperator = ",";
         else if (source.indexOf("|") >= 0)
            seperator = "|";
         else
            return null;
      }
      //如果开头没有此分隔符，则开头加上
      if (!source.startsWith(seperator))
    	  source = seperator + source;
      //如果结尾没有此分隔符，则结尾加上
      if (!source.endsWith(seperator))
    	  source += seperator;
      
      int start = source.indexOf(seperator);
      if (start>-1)
      {
    	  int end = source.indexOf(seperator, start+1);
    	  while (start<(source.length()-1))
    	  {
    		  String tValue = source.substring(start+1, end);
    		  vector.add(tValue);
    		  
    		  start = end;
    		  if (start<(source.length()-1))
    	          end = source.indexOf(seperator, start+1);
    	  }    	  
      }      
      
      return vector;
	}catch(Exception e){
		// Any runtime failure is printed with its inputs and reported as null.
		System.out.println(e+"\n"+source+"\nseperator:"+seperator);
		return null;
	}
   }
}
