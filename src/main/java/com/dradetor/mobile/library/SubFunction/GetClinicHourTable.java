package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.library.common.AboutTimeClass;
import com.dradetor.mobile.library.common.CommonFunctionCallBack;
import com.dradetor.mobile.library.data.ClinichHourList;
import com.dradetor.mobile.library.data.DailyClinicItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Fetches the weekly clinic table as soon as it is built. The context must implement
 * CommonFunctionCallBack. Results arrive through callBackFunction: 10052 means the data is ready
 * and 10051 means a non-200 response or a failed fetch.
 */
public class GetClinicHourTable {
	/// 取得資料的回傳是否成功
	private boolean isGetInternetData;
	
	// 主要的診所資料表
	private ArrayList<ClinichHourList> clinicHourLst = new ArrayList<ClinichHourList>();
	
	// 今日的診所資料
	private ArrayList<ClinichHourList> todayClinicHourList = new ArrayList<ClinichHourList>();
	
	// 每個科別,每個診間的週表
	HashMap<Integer, ArrayList<DailyClinicItem>> clinicHourListByDay = new HashMap<Integer, ArrayList<DailyClinicItem>>(); 
	
	private Context context;
	
	// 要取得資料的連接網址
	private String urlString;

	// 畫面物件的callBack
	CommonFunctionCallBack parentFunction;
		
	// Task Variable
	public AsyncTask<Void, Void, Void> getClinicTable;
	

	public ArrayList<ClinichHourList> getTodayClinicHourList() {
		return todayClinicHourList;
	}

	public void setTodayClinicHourList(
			ArrayList<ClinichHourList> todayClinicHourList) {
		this.todayClinicHourList = todayClinicHourList;
	}

	// 初始化 urlString
	public GetClinicHourTable(Context context) {
		setContext(context);
		
		this.urlString = 
		"https://schedule-api.example/common/showWeeklyClinicTable?method=show&clinicID=0025";

		// The cast throws ClassCastException when the context does not implement
		// CommonFunctionCallBack.
		this.parentFunction = (CommonFunctionCallBack)context;
		this.setGetInternetData(false);
		// The fetch starts inside the constructor, so a callback can arrive on the background
		// thread before the caller has stored this object.
		startToGetClinicHourTable();
	}	
	
	public void changeParent(Context context) {
		this.parentFunction = (CommonFunctionCallBack)context;
	}
	
	public void startToGetClinicHourTable() {
		// Each call starts a new task. Tasks that overlap clear and fill the same lists and map.
		getClinicTable = new GetClinicTable().execute();
	}
	
	public void nslog(String message) {
		if (message != null) {
			Log.d(this.getClass().getSimpleName(), message);
		}
	}

	public void setGetInternetData(boolean isGetInternetData) {
		this.isGetInternetData = isGetInternetData;
	}

	public boolean isGetInternetData() {
		return isGetInternetData;
	}

	public void setClinicHourLst(ArrayList<ClinichHourList> clinicHourLst) {
		this.clinicHourLst = clinicHourLst;
	}

	public ArrayList<ClinichHourList> getClinicHourLst() {
		return clinicHourLst;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
		
	// 回傳的是 HashMap,第一層是 0~2 的科別,第二層是那個科別的 每日門診 List<DailyClinicItem>
	public HashMap<Integer, ArrayList<DailyClinicItem>> getClinicHourListByDay() {
		return clinicHourListByDay;
	}

	public void setClinicHourListByDay(
			HashMap<Integer, ArrayList<DailyClinicItem>> clinicHourListByDay) {
		this.clinicHourListByDay = clinicHourListByDay;
	}

	private class GetClinicTable extends AsyncTask<Void, Void, Void> {
		@Override
		public void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			String[] secondArray = null; // 每行的第二層陣列
			
			// 利用 TaskParams 做為傳入值容器,任何要連接至網路的動作,均透過這項 class 做為搜索或是傳值之用.
			TaskParams taskParams = new TaskParams();

			// 帶入要傳放的網址
			taskParams.setUrlString(urlString);
						
			// 目前的 Id 編號
			taskParams.setTag(101);
				
			try {
				// 傳入 taskParams,開始進行網路搜索
				TaskReturn taskReturn = NetworkHelper.get(taskParams);
									
				// 搜索完成,若是回傳值為 200, 顯示資料.
				if (taskReturn.getResponseCode() == 200) {					
					// The lists are cleared in place, so references already returned by the
					// getters see the new rows once the task fills them.
					clinicHourLst.clear();
					todayClinicHourList.clear();
					
					int todayWeekDay = AboutTimeClass.getNowWeekDay();
					// 取得門診時間表的資料.
					String[] ClinicRows = taskReturn.getResponseMessage().split("####");
					
					// 依群組取得資料,再來進去後面組裡面的小陣列
					String[] ClinicName = new String[]{"一診","二診","三診","四診","五診","六診","七診","八診"};
					
					// The segment after the last "####" is skipped. Segment i is weekday i+1, so
					// segment 0 becomes weekday 1.
					for (int i=0; i < ClinicRows.length - 1; i++) {
						
						// 資料每群以 enter 間隔
						String[] ClinicGRows = ClinicRows[i].split("\n");
						for (int j=0; j < ClinicGRows.length; j++) {
							secondArray = ClinicGRows[j].split(":");
							
							// The first name in ClinicName found in the room text decides the room
							// number. If no name matches, the room number stays 1.
							int roomNo = 1; // 找不到對應的診名時為 1,否則為對應的 1,2,3...8 之診號
							
							// 判斷發現為第幾診
							for (int k=0; k < ClinicName.length; k++) {
								
								// 表示前半面的名字有對應的內容..
								if (secondArray[0].indexOf(ClinicName[k]) > -1) {
									roomNo = k + 1;
									break;
								}
							}
															
							// 開始取第二段資料
							String[] inline2 = secondArray[1].split(","); 
							
							// The slot comes from the position in the comma list. Index 0 becomes
							// dayTime 1, index 2 becomes dayTime 3.
							for (int l = 0; l < inline2.length; l++) {
								// 第 1 個是醫生名稱,第 2 個是醫生編碼,第 5 個是科別
								String[] doctorDetail = inline2[l].split(";");	
								// Entries that do not have exactly six ';' fields are dropped. A
								// non-numeric department field throws, so 10051 is sent and the
								// lists stay partly filled.
								if (doctorDetail.length == 6) {
									ClinichHourList singleHour = new ClinichHourList();
									
									singleHour.setDeptNo(Integer.parseInt(doctorDetail[4]));  // 科別
									singleHour.setWeekDay(i+1);        // Weekday
									singleHour.setDayTime(l+1);        // Dayday (前1/2/3)
									singleHour.setRoomNO(roomNo);      // 診號
									singleHour.setDocName(doctorDetail[0]);  // Doctor Name
									singleHour.setRoomName(secondArray[0]);  // Room Name
									
									// 發現該文字有 # 符號,則取其後面的資料.
									if (secondArray[0].indexOf("#") > -1) {
										// Only the text between the first and second '#' is kept
										// as the room name.
										singleHour.setRoomName(secondArray[0].split("#")[1]);  // Room Name
									}
									
									singleHour.setDocID(doctorDetail[1]); // Doctor ID		
									clinicHourLst.add(singleHour);
									
									// 加入到今日名單當中
									if (singleHour.getWeekDay() == todayWeekDay) {
										todayClinicHourList.add(singleHour);
									}
									
								}	
							}
						} // 資料每群以 enter 間隔
					}
					
					// 開始計算 HashMap 所需的內容
					// 第一層是 0~2 的科別
					// 第二層是那個科別的 每日門診 List<DailyClinicItem>
					// 1. 建立一個基礎的 Hashmap<0~2,Hashmap<0~6,List<DaillyClinicItem>>
					HashMap<Integer, HashMap<Integer, ArrayList<DailyClinicItem>>> deptHashmap = 
							new HashMap<Integer, HashMap<Integer, ArrayList<DailyClinicItem>>>();

					// 設定三個科別
					for (int i = 0; i < 3; i++) {
						// 為了不讓科別會撞
						HashMap<Integer, ArrayList<DailyClinicItem>> deptItem = new HashMap<Integer, ArrayList<DailyClinicItem>>();
						
						// 用來設定 7天的每天資料
						for (int j=0; j < 7; j++) {
							ArrayList<DailyClinicItem> oneDayitem = new ArrayList<DailyClinicItem>();
							deptItem.put(j, oneDayitem);
						}
						deptHashmap.put(i,  deptItem);
					}
					
					
					// 2. 依序取得資料 daillyClinicItem 之內容,並放置到適合的 Hashmap 之內
					for(ClinichHourList item : clinicHourLst) {
						// Department numbers must be 1 to 3 and weekdays 1 to 7. Any other value
						// gets null from the map, and the NullPointerException ends the task
						// without a callback.
						HashMap<Integer, ArrayList<DailyClinicItem>> dayHashmap =
								deptHashmap.get(item.getDeptNo() - 1);
						
						// 取得目前 7 天 list 的內容
						ArrayList<DailyClinicItem> dayItems = dayHashmap.get(item.getWeekDay() - 1);						
						boolean find = false; // 是否有找到對的房間的標記
						
						// Each day holds one item per room number. A later row for the same room
						// and slot overwrites the earlier doctor name.
						for(DailyClinicItem dailyItems: dayItems) {
							// 在當天找到對應的房間名稱
							if (dailyItems.getRoomNo() == item.getRoomNO()) {
								find = true;
								switch(item.getDayTime() - 1) {
									case 0:
										dailyItems.setDayTime1DocName(item.getDocName());
										break;
									case 1:
										dailyItems.setDayTime2DocName(item.getDocName());
										break;
									default:
										dailyItems.setDayTime3DocName(item.getDocName());
								}
								break;
							}
						}
						
						// A dayTime above 3 falls into the default case and fills the third slot.
						if (!find) {
							// 當天無該項目,新增進去
							DailyClinicItem dailyItem = new DailyClinicItem();
							dailyItem.setRoomNo(item.getRoomNO());
							dailyItem.setClinicName(item.getRoomName());
							
							switch (item.getDayTime() - 1) {
								case 0: dailyItem.setDayTime1DocName(item.getDocName());
								break;
								case 1: dailyItem.setDayTime2DocName(item.getDocName());
								break;
								default:dailyItem.setDayTime3DocName(item.getDocName());
							}
							
							dayItems.add(dailyItem);
						}
					}
					
					// 原來算出的 HashMap 已經 Ok 這邊要依序更新至主要的 HashMap 之中
					// 需要持有相同的參考
					clinicHourListByDay.clear();
					
					// 將個別資料塞入 HashMap 的 value 值之中(DailyClinicItem)
					for(int i=0; i < 3; i++) {
						HashMap<Integer, ArrayList<DailyClinicItem>> value = 
								deptHashmap.get(i);
						
						// The flat list for one department holds, for each day that has rooms: a
						// header item, then the 9999 item, then that day's rooms sorted by room
						// number.
						ArrayList<DailyClinicItem> dailyItems = new ArrayList<DailyClinicItem>();
						
						int dayDeptCount = 1;
						for (int j = 0; j < 7; j++) {
						
							ArrayList<DailyClinicItem> dailyItem = 
								value.get(j);
								
							// 有一個星期有 Item,則開始進入
							if (dailyItem.size() > 0) {
								
								// 先塞入一個標頭項目
								DailyClinicItem headClinicItem = new DailyClinicItem();
								
								// dayDeptCount also advances on empty days, so the header number
								// always shows the weekday. Wednesday (j = 2) gives 1003.
								headClinicItem.setRoomNo(1000 + dayDeptCount);  // 1000 代表是標頭項目
								dailyItems.add(headClinicItem);
								
								DailyClinicItem dailyClinicItemFoot = new DailyClinicItem();
								dailyClinicItemFoot.setRoomNo(9999);  // 9999 代表是 Footer 項目
								dailyItems.add(dailyClinicItemFoot);
								
								// 重新排序 dailyItem 之內容, 先聲明一個 class 作為 Comparator								
								class cliClinicSort implements Comparator<DailyClinicItem> {
									@Override
									public int compare(DailyClinicItem o1, DailyClinicItem o2) {

										// Subtraction cannot overflow here, because room numbers
										// are 1 to 8 and the markers are at most 9999.
										return (o1.getRoomNo() - o2.getRoomNo());
									}
								}
								
								Collections.sort(dailyItem, 
										new cliClinicSort());
								
								// 再塞入各診間的 Item 資料
								for (DailyClinicItem clinicItem: dailyItem) {
									dailyItems.add(clinicItem);
								}
							}
							dayDeptCount++;
						}
						
						// 再把三個科別放進去就好了.
						clinicHourListByDay.put(i,  dailyItems);
					}					
														
					for (int i = 0; i < todayClinicHourList.size(); i++) {
						nslog(todayClinicHourList.get(i).toString());
						
					}
															
						
				// The flag is set only after both lists and the map are rebuilt. If an exception
				// is thrown, the flag keeps its old value and 10051 is sent.
				setGetInternetData(true);  
				
				// 成功取得資料.
				parentFunction.callBackFunction(10052);
				} else {
				// 無網際網路...
				parentFunction.callBackFunction(10051);
				}
			} catch (Exception e) {
				nslog(e.getLocalizedMessage());
				parentFunction.callBackFunction(10051);
			}
			return null;
		} // doInBackground
	} // GetClinicTable
}
