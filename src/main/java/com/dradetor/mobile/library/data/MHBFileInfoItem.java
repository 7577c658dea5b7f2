/*
 * Stamps each entry with the Unix time in seconds at creation as its name, keeps an unzip key
 * beside it, shows that name as a local date and time, and sorts entries by it.
 */
package com.dradetor.mobile.library.data;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

public class MHBFileInfoItem  implements Comparable<MHBFileInfoItem>{
    private String name;
    private String unzipKey;
    public MHBFileInfoItem(){

    }
    public MHBFileInfoItem(String unzipKey){
        name = generateName();
        this.unzipKey = unzipKey;
    }
    
    private String generateName(){
        long unixTime = System.currentTimeMillis() / 1000L;
        return Long.valueOf(unixTime).toString();
    }
    
    public String getDisplayName(){
        Calendar cal = Calendar.getInstance(Locale.TAIWAN);
        cal.setTimeInMillis(Long.parseLong(name)*1000);
        return DateFormat.format("yyyy年MM月dd日 HH:mm:ss",cal).toString();
    }

    public String getName() {
        return name;
    }

    public String getUnzipKey() {
        return unzipKey;
    }
    
    @Override
    public int compareTo(MHBFileInfoItem another) {
        // String order equals time order only while all names have the same number of digits.
        return name.compareTo(another.getName());
    }
}
