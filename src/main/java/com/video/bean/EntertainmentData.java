/*
 * Serializable bean holding key, type and main strings plus a list of string values, which can be
 * set directly or from one space-separated string. The values can be read back as arrays: as
 * stored, split from the first value, or as a same-length array filled with the label
 * "Entertainment". Conversion failures are reported and give a null result.
 */
package com.video.bean;

import com.share.shareapp.log.EventReporter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EntertainmentData implements Serializable {

    private static final long serialVersionUID = 1L;

    public EntertainmentData() {
    }

    public String key = "";
    public String type = "";
    public String main = "";
    /**
     * Starts as an empty list rather than null.
     */
    public List<String> value = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public List getValue() {
        return value;
    }

    /**
     * Stores the given list itself.
     */
    public void setValue(List value) {
        this.value = value;
    }

    public void setValue(String value) {
        try {
            // Splits on single spaces, so "a  b" gives "a", "", "b"; a null string throws before
            // value is replaced, leaving the old list.
            String[] nameArray = value.split(" ");
            this.value = new ArrayList<>();
            for (String name : nameArray) {
                this.value.add(name);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public String[] getVideoString(){
        try {
            // Splits only the first value; an empty list throws, the error is reported, and null
            // is returned.
            return value.get(0).split(" ");
        }catch (Exception e){
            EventReporter.reportError(e);
        }
        return null;
    }

    public String[] getString(){
        try {
            String[] name = new String[value.size()];
            int i = 0;
            for (String j : value){
                name[i]=j;
                i++;
            }
            return name;
        }catch (Exception e){
            EventReporter.reportError(e);
        }
        return null;
    }

    public String[] getCatName(){
        try {
            // Same length as value with every entry "Entertainment", e.g. three values give three
            // labels.
            String[] name = new String[value.size()];
            int i = 0;
            for (String j : value){
                name[i]="Entertainment";
                i++;
            }
            return name;
        }catch (Exception e){
            EventReporter.reportError(e);
        }
        return null;
    }

    @Override
    public String toString() {
        return "EntertainmentData{" +
                "key='" + key + '\'' +
                ", type='" + type + '\'' +
                ", main='" + main + '\'' +
                ", value=" + value +
                '}';
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

}
