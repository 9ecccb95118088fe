/*
 * Keeps a memo text file at doctor/memo.txt in the app's files directory and parses it into
 * registration text, a booking phone, a timetable, a doctor list and a doctors-by-department map.
 * The constructor first unzips doctor.zip from the assets when the file is absent. It then parses
 * the local copy on the calling thread and starts a background download. The download overwrites
 * the file and parses it again on that background thread. Getters return whatever the latest parse
 * produced. Before the download finishes, that is the local copy. If no file could be read, it is
 * null.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.library.common.CommonFunctionCallBack;
import com.dradetor.mobile.library.common.UnzipAssets;
import com.dradetor.mobile.library.data.TeamItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * 會檢查並且重新取得 memo.txt 醫生的內容..
 * 並且讀出資料...
 */

@SuppressWarnings("unused")
public class GetMemoList {
    private final static String TAG = "GetMemoList";
    private final static String urlString = "https://files.example/team/memo/memo.txt";

	private Context context;

	// 醫生人員列表
	private ArrayList<TeamItem> doctorList;
	/**
	 * Replaced as a whole by each parseTeamListWithString call.
	 */
	private HashMap<String, ArrayList<TeamItem>> doctorListByDept;

	// 特別公告欄表格內容
	private String registerOn, registerOff, bookingphone, timeTable;

	// 畫面物件的 class
	CommonFunctionCallBack parentFunction;
	
	public GetMemoList(Context context) {
		this.context = context;
		// A context that does not implement CommonFunctionCallBack throws ClassCastException here.
		this.parentFunction = (CommonFunctionCallBack)context;
		// 每次進來都要檢查...
		checkMemoFile();
		// The check runs first, so the read that follows can find the unzipped copy.
		startToGetMemoList();
	}
	
	private void startToGetMemoList() {
		// Parsing the local file first gives the getters data before the network returns.
		readMemoAndTeam();
		new GetMemoInfo().execute();
	}

	private class GetMemoInfo extends AsyncTask<Void, Void, Void> {
		@Override
		public void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// 利用 TaskParams 做為傳入值容器,任何要連接至網路的動作,均透過這項 class 做為搜索或是傳值之用.
			TaskParams taskParams = new TaskParams();
			
			// 帶入要傳放的網址
			taskParams.setUrlString(urlString);

			// 目前的 Id 編號
			taskParams.setTag(101);
				
			try {
				// 傳入 taskParams,開始進行網路搜索
				TaskReturn taskReturn = NetworkHelper.get(taskParams);

				// 搜索完成,若是回傳值為 200, 儲存資料.
				if (taskReturn.getResponseCode() == 200) {
					String rawString =
							taskReturn.getResponseMessage();
					// Only a 200 response is saved. Other codes and exceptions leave the file and
					// the parsed fields unchanged.
					saveIt(rawString);
				}				

			} catch (Exception e) {
				nslog(e.getLocalizedMessage());
			}
			return null;
		} // doInBackground
	} // GetMemoInfo

	private void saveIt(String writeString) {
		try {
			// FileWriter is opened without the append flag, so the old file is truncated and
			// replaced by the full download. If the doctor directory is missing, the constructor
			// throws, and the IOException is only printed.
			String doctorPath = context.getFilesDir() + "/doctor/memo.txt";
			
			File fileItem = new File(doctorPath);
			FileWriter fw = new FileWriter(fileItem);

			// 第二個參數為 true 的話, 則會 append 內容
					
			fw.append(writeString);
			fw.flush();
			fw.close();
			nslog("Save it");
			// Runs on the task's background thread, so the fields change while the UI may be
			// reading them.
			readMemoAndTeam();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void nslog(String message) {
		if (message != null) {
			Log.d(this.getClass().getSimpleName(), message);
		}

	}

	// Parsing Data 後,做相關處理.
	private String replaceSymbolWithString(String inputString) {
		// For example "a#b%c\r" becomes "a\nb\tc". A null input is caught and null is returned.
		String newString = null;

		try {
			// 先將 \r 不顯示的字眼先處理掉
			newString = inputString.replace("\r", "");

			// 將 # 變成 enter
			newString = newString.replace("#", "\n");
			
			// % 變成 Tab
			newString = newString.replace("%", "\t");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newString;
	}

	private String parserRegisterInfo(String inputString, String keyWord) {
		String newString = null;

		try {
			// Takes the text after the first occurrence of the keyword, up to the end of that
			// line. A missing keyword throws an index error, which is caught and returns null.
			String[] inline2 = inputString.split(keyWord);
			inline2 = inline2[1].split("\n");
			newString = inline2[0];
			newString = replaceSymbolWithString(newString);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return newString;
	}

	private String parserMemoInfoGetString(String inputString, String keyWord) {
		String newString = null;

		try {
			// Same lookup as parserRegisterInfo but without symbol replacement, so '#' and '%'
			// stay as they are.
			String[] inline2 = inputString.split(keyWord);
			inline2 = inline2[1].split("\n");
			newString = inline2[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newString;
	}

	private String[] parserMemoInfoGetStringArray(String inputString,
			String keyWord) {
		String[] stringArray = null;

		// Has no try block, so a missing keyword throws to the caller. A line "key@a,b" gives
		// ["a","b"].
		String[] inline2 = inputString.split(keyWord);
		inline2 = inline2[1].split("\n");
		stringArray = inline2[0].split(",");

		return stringArray;
	}
	
	/*
		解析會有的變數有下
		registerOn@
		registerOff@ 
		bookingphone@
		timetable@
		teamlist 之後開始進入醫生表格
	*/
	/**
	 * 讀取檔案之內容
	 *
	 * @param filePath 要讀取的 file path
	 * @return String 文字
	 */
	private String readFileTextContent(String filePath) {
			File doctorFile;
			String txtContent = "";
			
			doctorFile = new File(filePath);	
			if (doctorFile.exists()) {
				// 從資料之內容把它讀出來.
				try {
						FileReader doctorReader = new FileReader(doctorFile);
						BufferedReader buffReader = new BufferedReader(doctorReader);
						
						String line = "";
						while ((line = buffReader.readLine()) != null)
						{
							// readLine strips line endings, so each line ends with "\n" in the
							// result. A missing file gives "". A read error keeps the lines read
							// so far.
							txtContent += line + "\n";
						}
						
						buffReader.close();	
				} catch (IOException fileEx) {
				}
			}
			
			return txtContent;
	}
	
	// 醫生列表
	public ArrayList<TeamItem> parseTeamListWithString(String inputString) {
			// 從這邊依序一個人對應一個人.
			ArrayList<TeamItem> docItems = new ArrayList<TeamItem>();
			HashMap<String, ArrayList<TeamItem>> docByDept = new HashMap<String, ArrayList<TeamItem>>();
			
			// Everything after the first "teamlist\n" line is used. Without that line the list is
			// empty.
			String[] teamParts = inputString.split("teamlist\n");
			String items2D = teamParts.length > 1 ? teamParts[1] : "";
			
			// 開始分析.
			if (items2D.length() != 0) {
				String[] arr2DItems = items2D.split("\n");
				// Holds the department of the previous kept row. Rows X, X, Y, X get titles true,
				// false, true, true, so a department that appears again after another one gets a
				// title again.
				String findFirstDept = "";
				
				for(int i=0; i < arr2DItems.length; i++) {
					// 名字;ID;職稱;科別;經歷;專長
					String[] arr3DItems = arr2DItems[i].split(";");
					
					// Rows with fewer than five ';' fields are dropped. The sixth field, the
					// speciality, is optional.
					if (arr3DItems.length > 4) {
						TeamItem teamItem = new TeamItem();

						teamItem.setDocName(arr3DItems[0]);  // Doctor Name
						teamItem.setDocID(arr3DItems[1]);  // Doctor ID
						// The picture ID reuses the doctor ID.
						teamItem.setPictureID(arr3DItems[1]);
						teamItem.setTitle(arr3DItems[2]);  // 職稱
						teamItem.setDeptName(arr3DItems[3]);  // 科別
						if (arr3DItems.length > 4)
							teamItem.setExperience(arr3DItems[4]); // 經歷
						else
							teamItem.setExperience(""); // 經歷
						if (arr3DItems.length > 5)
							teamItem.setSpeciality(arr3DItems[5]);  // 專長
						else
							teamItem.setSpeciality("");  // 專長
						teamItem.setP1(false);
						teamItem.setP2(false);

						// 看到一個新的第一順位醫生.
						if (!findFirstDept.equals((teamItem.getDeptName()))) {
							// 記錄最一個新的第一順位醫生.
							findFirstDept = teamItem.getDeptName();
							teamItem.setHaveTitle(true);
						} else {
							teamItem.setHaveTitle(false);
						}
						
						docItems.add(teamItem);
					}
				}				
			}
			
			// 把醫生依照科別分類。
			if (docItems.size() != 0) {
				// Within a department, doctors keep their file order. The HashMap gives no order
				// between departments.
				for (TeamItem item: docItems) {
					ArrayList<TeamItem> teamItems = docByDept.get(item.getDeptName());
					
					// 如果沒有找到科別的名稱,第一次新增.
					if (teamItems == null) {
						teamItems = new ArrayList<TeamItem>();
					}

					// 把 Item 放入該科別的陣列當中
					teamItems.add(item);
					docByDept.put(item.getDeptName(),  teamItems);
				}				
			}

			// 把醫生依照科別分類的結果給回去
			this.doctorListByDept = docByDept;
			
			// 把醫生列表給回去
			return docItems;
	}	
	
	private void readMemoAndTeam() {
		String txtContent = "";
		String memoPath = context.getFilesDir() + "/doctor/memo.txt";
		
		// 從資料之內容把它讀出來.
		txtContent = readFileTextContent(memoPath);
		
		// 開始解析 memo 的資料.
		if (txtContent.length() != 0) {
			// Each keyword is searched in the whole text, so the order of the sections in the memo
			// does not matter. An empty file leaves all fields at their previous values.
			this.registerOn = parserRegisterInfo(txtContent, "registerOn@");
			this.registerOff = parserRegisterInfo(txtContent, "registerOff@");
			this.bookingphone = parserMemoInfoGetString(txtContent,  "bookingphone@");
			this.doctorList = parseTeamListWithString(txtContent);
			this.timeTable = parserRegisterInfo(txtContent,  "timetable@");
		}
	}
		
	private void checkMemoFile() {
		String memoPath = context.getFilesDir() + "/doctor/memo.txt";
		File fileItem = new File(memoPath);
			
		// 如果沒有該醫生檔案,表示未曾看過,必須執行 unZipAssets
		if (!fileItem.exists()) {
			try {
				// Runs on the calling thread. An IOException is only printed, so the read that
				// follows finds no file and the fields stay null.
				UnzipAssets.unZip(context, "doctor.zip", context.getFilesDir().toString(), true);
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}	
	}

	/**
	 * Null until a memo containing "registerOn@" has been parsed.
	 */
	public String getRegisterOn() {
		return registerOn;
	}

	public String getRegisterOff() {
		return registerOff;
	}

	public String getBookingphone() {
		return bookingphone;
	}

	public ArrayList<TeamItem> getDoctorList() {
		return doctorList;
	}

	public HashMap<String, ArrayList<TeamItem>> getDoctorListByDept() {
		return doctorListByDept;
	}


	public String getTimeTable() {
		return timeTable;
	}

}
