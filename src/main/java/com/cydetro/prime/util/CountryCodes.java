/*
 * Builds a static table of country entries from string resources and looks up a country name by
 * code. loadCountryCodes must run before either getter, because the array stays null until then.
 */
package com.cydetro.prime.util;

import android.content.Context;

import com.cydetro.prime.R;

public class CountryCodes {
    private static String[] countryCodes;

    public static void loadCountryCodes(Context context){
        countryCodes = new String[]{
                context.getResources().getString(R.string.country_code_taiwan),
                context.getResources().getString(R.string.country_code_hong_kong),
                context.getResources().getString(R.string.country_code_macao),
                context.getResources().getString(R.string.country_code_malaysia),
                context.getResources().getString(R.string.country_code_singapore),
                context.getResources().getString(R.string.country_code_china),
                context.getResources().getString(R.string.country_code_thailand),
                context.getResources().getString(R.string.country_code_vietnam),
                context.getResources().getString(R.string.country_code_cambodia)
        };
    }

    public static String[] getCountryCodes(){
        return countryCodes;
    }

    public static String getCountryNameByCode(String code){
        // Every entry must contain a colon. The part after the colon is compared with the code
        // minus its first character. For an entry "A:12", the code "+12" becomes "12", matches,
        // and "A" is returned. If nothing matches, the result is null.
        for (int i=0; i< countryCodes.length; i++){
            //以":"分隔，第二段與代碼（去掉首字元）比對，回傳第一段
            String[] nameAndCode = countryCodes[i].split(":");
            if (code.substring(1, code.length()).equals(nameAndCode[1])){
                return nameAndCode[0];
            }
        }
        return null;
    }
}
