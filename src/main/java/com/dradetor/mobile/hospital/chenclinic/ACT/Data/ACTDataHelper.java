/*
 * Keeps two lists of test records in memory, keyed by type 0 and 1, and mirrors them to a private
 * preferences file. The constructor loads both lists at once. read rebuilds them from stored text,
 * with each record on its own line. Every write path re-serializes both lists and commits them, so
 * the stored copy follows each add or removal.
 */
package com.dradetor.mobile.hospital.chenclinic.ACT.Data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class ACTDataHelper {
    private Context context;
    private String sharePreferencesName;
    private HashMap<Integer,ArrayList<ACTDataItem>> actDataList;
    
    public ACTDataHelper(Context context){
        this.context = context;
        this.sharePreferencesName = "ACTestList";
        this.read();
    }
    
    public void read(){
        // A new map replaces the old one, so a map handed in through setActDataList is dropped on
        // the next read.
        this.actDataList = new HashMap<Integer, ArrayList<ACTDataItem>>();
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.sharePreferencesName, Context.MODE_PRIVATE);
        for (int i=0;i<2;i++){
            // The keys are the type numbers written as strings. The default "null" marks a key
            // that was never written, and that key yields an empty list.
            String s = sharedPreferences.getString(String.valueOf(i), "null");
            if (s.equals("null")){
                this.actDataList.put(i,new ArrayList<ACTDataItem>());
            } else {
                ArrayList<ACTDataItem> actDataArray = new ArrayList<ACTDataItem>();
                String[] ss = s.split("\n");
                for (String string: ss){
                    // Lines without a comma are skipped, so the empty tail after the last newline,
                    // or a stored empty string, adds nothing.
                    if (string.indexOf(",")>-1){
                        actDataArray.add(new ACTDataItem(string));
                    }
                }
                this.actDataList.put(i, actDataArray);
            }
        }
    }
    
    public void write(){
        for (int i=0;i<2;i++){
            StringBuilder stringBuilder = new StringBuilder();
            // This loop needs lists under keys 0 and 1; records of any other type stay in memory
            // only.
            ArrayList<ACTDataItem> actDataArray = this.actDataList.get(i);
            for (ACTDataItem actItem:actDataArray){
                stringBuilder.append(actItem.toString()).append("\n");
            }
            SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.sharePreferencesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(String.valueOf(i), stringBuilder.toString()).commit();
        }
    }
    
    /**
     * Appends to the list for the record's type, creating the list if it is missing, then rewrites
     * both stored keys.
     */
    public void write(ACTDataItem actItem){
        ArrayList<ACTDataItem> array = this.actDataList.get(actItem.getType());
        if (array == null){
            array = new ArrayList<ACTDataItem>();
        }
        array.add(actItem);
        this.actDataList.put(actItem.getType(), array);
        this.write();
    }
    
    /**
     * Removes by index within one type's list and then persists; the index must be valid for that
     * list.
     */
    public void cancal(int type,int position){
        this.actDataList.get(type).remove(position);
        this.write();
    }
    
    public HashMap<Integer, ArrayList<ACTDataItem>> getActDataList() {
        return actDataList;
    }
    public void setActDataList(HashMap<Integer, ArrayList<ACTDataItem>> actDataList) {
        this.actDataList = actDataList;
    }
}
