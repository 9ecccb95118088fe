/*
 * Holds one test record: a type, a score in answer, an answerType value, date text and a list of
 * item values. It converts the record to and from a one-line comma-separated form and an Android
 * Parcel. ACTDataHelper stores the line form, and the String constructor and pares read it back.
 * The type constructor and reset fill the list with -1 placeholders, sized by type.
 */
package com.dradetor.mobile.hospital.chenclinic.ACT.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ACTDataItem implements Parcelable{
    private int type;
    private int answer;
    private int answerType;
    private String dateString;
    private ArrayList<Integer> dataList;
    
    
    /**
     * Orders two records by comparing their date text as plain strings, so the order is
     * lexicographic and only chronological if the text is formatted to sort that way.
     */
    public int compare(Object object1, Object object2) {
        ACTDataItem actDataItem1 = (ACTDataItem)object1;
        ACTDataItem actDataItem2 = (ACTDataItem)object2;
        return actDataItem1.dateString.compareTo(actDataItem2.dateString);
    }
    
    @Override
    public String toString(){
        // Produces type,answer,answerType,date,values with the values joined by #. For example,
        // type 1, answer 20, answerType 2, date text d and values 3,4,5 give 1,20,2,d,3#4#5. The
        // date text must contain no comma, or the line will not parse back into the same fields.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.type).append(",").append(this.answer).append(",").append(this.answerType).append(",");
        stringBuilder.append(this.dateString).append(",");
        for (int i=0;i<this.dataList.size();i++){
            stringBuilder.append(this.dataList.get(i));
            if (i<this.dataList.size()-1){
                stringBuilder.append("#");
            }
        }
        return stringBuilder.toString();
    }
    
    public String toCancalString(){
        StringBuilder stringBuilder = new StringBuilder();
        // Builds the prompt asking whether to delete the record for this date and score. Type 0 is
        // labelled as the 4–11-year-old children's test, and any other type as the 12-and-over
        // test.
        stringBuilder.append("請問是否刪除").append(this.dateString).append("得分為").append(this.answer);
        if (this.type==0){
            stringBuilder.append("的4-11歲兒童測驗記錄");
        } else {
            stringBuilder.append("的12歲以上測驗記錄");
        }
        return stringBuilder.toString();
    }
    
    /**
     * Returns a new record parsed from the line form and leaves this one unchanged; the parsing
     * matches the String constructor.
     */
    public ACTDataItem pares(String s){
        ACTDataItem actDataItem = new ACTDataItem();
        String[] s0 = s.split(",");
        actDataItem.type = Integer.parseInt(s0[0]);
        actDataItem.answer = Integer.parseInt(s0[1]);
        actDataItem.answerType = Integer.parseInt(s0[2]);
        actDataItem.dateString = s0[3];
        String[] s1 = s0[4].split("#");
        actDataItem.dataList = new ArrayList<Integer>();
        for (String string: s1){
            actDataItem.dataList.add(Integer.parseInt(string));
        }
        return actDataItem;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, field for field.
        dest.writeInt(type);
        dest.writeInt(answer);
        dest.writeInt(answerType);
        dest.writeString(dateString);
        dest.writeSerializable(dataList);
    }
    
    public static final Parcelable.Creator<ACTDataItem> CREATOR = new Parcelable.Creator<ACTDataItem>(){
        @Override
        public ACTDataItem createFromParcel(Parcel source){
            return new ACTDataItem(source);
        }
        @Override
        public ACTDataItem[] newArray(int size){
            return new ACTDataItem[size];
        }
    };
    
    @SuppressWarnings("unchecked")
    private ACTDataItem(Parcel in) {
        this.type = in.readInt();
        this.answer = in.readInt();
        this.answerType = in.readInt();
        this.dateString = in.readString();
        this.dataList = (ArrayList<Integer>) in.readSerializable();
    }
    
    public ACTDataItem(){
        
    }
    
    /**
     * Needs at least five comma fields, integers in the first three, and a non-empty #-separated
     * list of integers in the fifth. Any other input throws from the array indexing or from
     * parseInt.
     */
    public ACTDataItem(String content){
        String[] s0 = content.split(",");
        this.type = Integer.parseInt(s0[0]);
        this.answer = Integer.parseInt(s0[1]);
        this.answerType = Integer.parseInt(s0[2]);
        this.dateString = s0[3];
        String[] s1 = s0[4].split("#");
        this.dataList = new ArrayList<Integer>();
        for (String string: s1){
            this.dataList.add(Integer.parseInt(string));
        }
    }
    
    public ACTDataItem(int type){
        this.type = type;
        this.answer = 0;
        this.answerType = 0;
        this.dateString = "";
        this.dataList = new ArrayList<Integer>();
        // Type 1 gets five slots and any other type gets seven, each set to -1.
        int count = 7;
        if (this.type==1){
            count = 5;
        }
        for (int i=0;i<count;i++){
            this.dataList.add(-1);
        }
    }
    
    public void reset(){
        // Clears and refills the same list object, so anyone holding the list from getDataList
        // sees the reset.
        this.dataList.clear();
        int count = 7;
        if (this.type==1){
            count = 5;
        }
        for (int i=0;i<count;i++){
            this.dataList.add(-1);
        }
    }
    
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public int getAnswer() {
        return answer;
    }
    public void setAnswer(int answer) {
        this.answer = answer;
    }
    public int getAnswerType() {
        return answerType;
    }
    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }
    public String getDateString() {
        return dateString;
    }
    public void setDateString(String dateString) {
        this.dateString = dateString;
    }
    public ArrayList<Integer> getDataList() {
        return dataList;
    }
    public void setDataList(ArrayList<Integer> dataList) {
        this.dataList = dataList;
    }

    
}
