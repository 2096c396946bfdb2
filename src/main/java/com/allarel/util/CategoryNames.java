/*
 * Maps numeric category flags to localized names taken from MyApplication's string resources.
 * Flags 1000 to 1049 go through a switch on the flag minus 1000. Flags 1050 to 1053 each have a
 * fixed string, and every other value yields "". There is no catch, so the application instance
 * must exist whenever a flag maps to a name.
 */
package com.allarel.util;

import android.content.Context;

import com.share.data.app.MyApplication;
import com.smart.edge_screen_song.R;

public class CategoryNames {
    public static String getCategoryName(int flag) {
        Context context = MyApplication.getInstance();

        String name = "";
        // Example: flag 1003 gives case 3, the wallpaper name, and flag 1015 gives the same name.
        // Flags 1007 and 1010 both give utilities. Flags 1000 and 1017 to 1049 reach default and
        // stay "".
        if(flag >= 1000 && flag < 1050 ) {
            switch (flag - 1000){
                case 1:
                    name = context.getResources().getString(R.string.cat_name_office);
                    break;
                case 2:
                    name = context.getResources().getString(R.string.cat_name_finance);
                    break;
                case 3:
                case 15:
                    name = context.getResources().getString(R.string.cat_name_wallpaper);
                    break;
                case 4:
                    name = context.getResources().getString(R.string.cat_name_health);
                    break;
                case 5:
                    name = context.getResources().getString(R.string.cat_name_kids);
                    break;
                case 6:
                    name = context.getResources().getString(R.string.cat_name_lifestyle);
                    break;
                case 7:
                case 10:
                    name = context.getResources().getString(R.string.cat_name_utilities);
                    break;
                case 8:
                    name = context.getResources().getString(R.string.cat_name_travel);
                    break;
                case 9:
                    name = context.getResources().getString(R.string.cat_name_education);
                    break;
                case 11:
                    name = context.getResources().getString(R.string.cat_name_entertainment);
                    break;
                case 12:
                    name = context.getResources().getString(R.string.cat_name_reading);
                    break;
                case 13:
                    name = context.getResources().getString(R.string.cat_name_social);
                    break;
                case 14:
                    name = context.getResources().getString(R.string.cat_name_shopping);
                    break;
                case 16:
                    name = context.getResources().getString(R.string.cat_name_game);
                    break;
                default:
                    break;
            }

        }else if(flag==1050){
            name =MyApplication.getInstance().getResources().getString(R.string.header_category_system);
        }

        else if(flag==1051){
            // Flags 1051 and 1052 resolve to the same nfc_others_title string.
            name =MyApplication.getInstance().getResources().getString(R.string.nfc_others_title);
        }

        else if(flag==1052){
            name =MyApplication.getInstance().getResources().getString(R.string.nfc_others_title);
        }
        else if(flag==1053){
            // Calling getString on the Context returns the same text as going through
            // getResources().
            name =MyApplication.getInstance().getString(R.string.theme_settings);

        }

        return name;
    }


}
