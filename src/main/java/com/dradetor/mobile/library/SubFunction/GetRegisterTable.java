/*
 * Downloads the register status list as plain text, parses it into RegisterItem objects sorted by
 * room, and signals the caller with code 10042. The first line of the response is skipped. Each
 * following line must have ten ';'-separated fields. A new list is built on the AsyncTask worker
 * thread and swapped into registerList only after every line has parsed. A non-200 response or any
 * exception sends no callback and leaves the previous list and the isGetInternetData flag
 * unchanged.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.library.common.CommonFunctionCallBack;
import com.dradetor.mobile.library.data.RegisterItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
* To get register status from server and parse
*/
public class GetRegisterTable
{
    //To collection register list
    private ArrayList<RegisterItem> registerList;

    //Callback function to register view.
    CommonFunctionCallBack parentFunction;
    /**
     * Set true only after a full successful parse; it is never reset to false after that.
     */
    private boolean isGetInternetData;//True=get new data from internet
    private Context context;
    /**
     * Holds the task from the latest startToGetRegisterData call; each call replaces it with a new
     * running task.
     */
    public AsyncTask<Void, Void , Void> getRegisterTable;

    //to counstruct
    public GetRegisterTable(Context context)
    {
        setContext(context);
        setGetInternetData(false);
        // The context must implement CommonFunctionCallBack, or the cast throws
        // ClassCastException.
        parentFunction=(CommonFunctionCallBack)context;
        registerList=new ArrayList<RegisterItem>();
    }

    /**
     * Points callbacks at another screen's context, which is held to the same cast rule as the
     * constructor.
     */
    public void changeParent(Context context)
    {
        parentFunction=(CommonFunctionCallBack)context;
    }

    //Start to get register table
    public void startToGetRegisterData()
    {
        getRegisterTable= new GetRegisterTableTask().execute();
    }

    private class GetRegisterTableTask extends AsyncTask<Void, Void , Void>
    {
        public void onPreExecute()
        {
        }
        @Override
        protected Void doInBackground(Void... params)
        {
            String urlString="http://app-backend.example/site/showHistory";
            TaskParams taskParam=new TaskParams();
            taskParam.setUrlString(urlString);
            taskParam.setTag(101);

            try
            {
                TaskReturn taskReutrn=NetworkHelper.get(taskParam);
                if(taskReutrn.getResponseCode()==200) //200
                {

                    //Format for get;
                    //No.;Status;Room;Time;DoctorName;DoctorID;DoctorTitle;DeptName;DeptId;TitleId
                    //DeptID是依照科別由1 開始
                    //TitleId：診、次、備、換、代
                    String registerString=taskReutrn.getResponseMessage();
                    // Splits on "\n" only, so a trailing "\r" stays on the last field of each
                    // line.
                    String registerListArray[]=registerString.split("\n");
                    String itemString[];
                    ArrayList<RegisterItem> tempArray=new ArrayList<RegisterItem>();
                    RegisterItem registerItem;
                    // Starts at 1 to skip the first line.
                    for(int i=1;i<registerListArray.length;i++)
                    {
                        itemString=registerListArray[i].split(";");

                        registerItem=new RegisterItem();
                        registerItem.setNo(Integer.parseInt(itemString[0]));
                        int status=Integer.parseInt(itemString[1]);
                        // Server status 3 becomes 2, 4 becomes 3, and any other value becomes 1;
                        // e.g. a line "12;4;..." gives status 3.
                        registerItem.setStatus(1);
                        if(status == 3)
                            registerItem.setStatus(2);
                        if(status == 4)
                            registerItem.setStatus(3);
                        registerItem.setRoom(itemString[2]);
                        registerItem.setTime(Integer.valueOf(itemString[3]));
                        registerItem.setDoctor(itemString[4]);
                        registerItem.setDoctorIDString(itemString[5]);
                        registerItem.setTitle(itemString[6]);	//Item 7:captain,supervisors
                        registerItem.setDeptName(itemString[7]);
                        // A non-numeric number field or a line with fewer than ten fields throws
                        // here, and the whole batch is dropped.
                        registerItem.setDeptID(Integer.parseInt(itemString[8]));

                        registerItem.setTitleID(Integer.parseInt(itemString[9]));

                        tempArray.add(registerItem);
                    }
                    //Sort by room
                    Collections.sort(tempArray, new Comparator<RegisterItem>() {
                        @Override
                        public int compare(RegisterItem s1, RegisterItem s2)
                        {
                            // Sorts ascending by getRoomID; the subtraction gives negative, zero
                            // or positive as Comparator expects.
                            return s1.getRoomID()- s2.getRoomID();
                        }
                    });
                    tempArray.trimToSize();
                    // Readers of getRegisterList keep the old list until the new one is complete.
                    registerList=tempArray;
                    //After parse finished,send call back
                    setGetInternetData(true);
                    // The callback is skipped when no parent was set, but the new data is still
                    // stored.
                    if(parentFunction!= null)
                        parentFunction.callBackFunction(10042);
                }
            }
            catch(Exception e)
            {
                //Something wrong
                nslog(e.getMessage());
            }
            return null;
        }
    }

    public void nslog(String msgString)
    {
        if(msgString != null)
        {
            Log.d(getClass().getSimpleName(),msgString);
        }
    }

    public boolean isGetInternetData()
    {
        return isGetInternetData;
    }

    public void setGetInternetData(boolean isGetInternetData) {
        this.isGetInternetData = isGetInternetData;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public AsyncTask<Void, Void, Void> getGetRegisterTable() {
        return getRegisterTable;
    }

    public void setGetRegisterTable(AsyncTask<Void, Void, Void> getRegisterTable) {
        this.getRegisterTable = getRegisterTable;
    }

    public ArrayList<RegisterItem> getRegisterList() {
        return registerList;
    }

    public void setParentFunction(CommonFunctionCallBack parentFunction) {
        this.parentFunction = parentFunction;
    }

}
