/*
 * Downloads a paged list of health articles, parses each page's HTML into NewsItem entries, and
 * builds a trimmed HTML document from one article page. startGetHealthList must run first: its
 * task reads the total page count from page 1, sets nowPage to 1 and fills headthList.
 * startGetHealthListNextPage then appends later pages. Every page is requested in big5. Results go
 * to the context, which must implement CommonFunctionCallBackActivity, through callBackFunction,
 * called from inside doInBackground: 10073 means the list is ready, 10074 the detail is ready,
 * 10071 a non-200 response or a missing page marker, 10072 an exception, and 10075 no further
 * page.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.NewsItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;

import java.util.ArrayList;
import java.util.Locale;

public class GetHealthList {
	private Context context;		
	private boolean isGetHealthList;		
	/**
	 * Shared by every task. It is cleared at the start of a full reload and appended to by
	 * parseHealth for each page, so after page 3 it holds the items of pages 1 to 3.
	 */
	private ArrayList<NewsItem> headthList;
	/**
	 * Read by StartGetNewDetail when its background work runs.
	 */
	private String detalUrlString; // 內容按了之後才會取得....
	/**
	 * Holds a complete HTML document, not a URL. It is set just before 10074 is sent, so the
	 * listener can read it through getDetailItemUrlString.
	 */
	private String detailItemUrlString; // 取得內容之後,把程式碼處理完成之後保留的文字
	
	// 目前頁數及總共頁數
	private int totalPage;
	/**
	 * Page numbers are 1-based.
	 */
	private int nowPage;
	
	CommonFunctionCallBackActivity parentFunction;// 畫面物件的 class	
	
	public GetHealthList(Context context) {
		this.context = context;
		this.isGetHealthList = false;
		// A context that does not implement the interface throws ClassCastException here.
		this.parentFunction = (CommonFunctionCallBackActivity)context;
		headthList = new ArrayList<NewsItem>();
	}

	public ArrayList<NewsItem> getHeadthList() {
		return headthList;
	}

	public boolean isGetHealthList() {
		return isGetHealthList;
	}

	public void setGetHealthList(boolean isGetHealthList) {
		this.isGetHealthList = isGetHealthList;
	}		
	
	public void startGetHealthList(Context context) {
		// Clearing here empties the list even before the network answers. The task clears it again
		// after a 200 response.
		this.headthList.clear();
		this.parentFunction = (CommonFunctionCallBackActivity)context;		
		new StartGetNewPageCount().execute();
	}
	
	// 開始取得資料的程式碼
	public void startGetHealthDetail(Context context, String urlStr) {
		this.parentFunction = (CommonFunctionCallBackActivity)context;
		this.detalUrlString = urlStr;
		new StartGetNewDetail().execute();
	}
	
	// 按下下一頁
	public void startGetHealthListNextPage() {
		// Both counters are 0 until the first page-count fetch succeeds, so this sends 10075 until
		// then. Later pages are appended to the list; they do not replace it. A page that fails
		// steps nowPage back, so the next call asks for it again.
		if (nowPage < totalPage) {
			nowPage = nowPage + 1;
			new StartGetHealthNextPage().execute();
		} else {
			// No page is left, or no page count has been read yet.
			parentFunction.callBackFunction(10075);
		}
	}
	private class StartGetHealthNextPage extends AsyncTask<Void, Void, Void> {
		@Override
		public void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			String urlString = String.format(Locale.getDefault(),
					"https://www.health-site.example/lo_list.asp?area=5&page=%d",
					nowPage);
		
			// 利用 TaskParams 做為傳入值容器,
			// 任何要連接至網路的動作,均透過這項 class
			// 做為搜索或是傳值之用.
			TaskParams taskParams = new TaskParams();
			
			// 特別注意 setCharSetString 是填入 big5
			taskParams.setCharsetString("big5");

			// 帶入要傳放的網址
			taskParams.setUrlString(urlString);
			
			// 目前的 Id 編號
			taskParams.setTag(101);
			
			try {
				// 傳入 taskParams,開始進行網路搜索
				TaskReturn taskReturn = NetworkHelper.get(taskParams);												
									
				// 搜索完成,若是回傳值為 200, 顯示資料.
				if (taskReturn.getResponseCode() == 200) {		
					String rawString = taskReturn.getResponseMessage();
					
					// Appends this page's items to the ones already in headthList.
					parseHealth(rawString);			
																								
					isGetHealthList = true;
					parentFunction.callBackFunction(10073);
				} else {
					// 無網際網路...
					nowPage = nowPage - 1;
					parentFunction.callBackFunction(10071);
				}
			} catch (Exception e) {
				nslog(e.getMessage());
				// 無網際網路
				nowPage = nowPage - 1;
				parentFunction.callBackFunction(10072);
			}

			return null;
		} // doInBackground
	} // StartGetHealthNextPage
	
	// 取得內容的網頁
	private class StartGetNewDetail extends AsyncTask<Void, Void, Void> {
		@Override
		public void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
	
			// 利用 TaskParams 做為傳入值容器,
			// 任何要連接至網路的動作,均透過這項 class
			// 做為搜索或是傳值之用.
			TaskParams taskParams = new TaskParams();
			
			// 特別注意 setCharSetString 是填入 big5
			taskParams.setCharsetString("big5");

			// 帶入要傳放的網址
			taskParams.setUrlString(detalUrlString);
			
			// 目前的 Id 編號
			taskParams.setTag(101);
			
			try {
				// 傳入 taskParams,開始進行網路搜索
				TaskReturn taskReturn = NetworkHelper.get(taskParams);												
									
				// 搜索完成,若是回傳值為 200, 顯示資料.
				if (taskReturn.getResponseCode() == 200) {		
					String rawString = taskReturn.getResponseMessage();
					// The page is cut at each "<table". With more than 13 parts, parts 11 to 13
					// are kept up to the third "</table>". Otherwise parts 10 and 11 are kept up
					// to the second. A page of 12 parts takes the second branch, and one with
					// fewer than 12 parts throws, so 10072 is sent.
					String[] innerString = rawString.split("<table");
					String cutString;
					
					if (innerString.length > 13) {
						cutString = String.format(Locale.getDefault(),
								"<table %s <table %s <table %s",innerString[11],innerString[12],innerString[13]);
						
						String[] cutStringArray = cutString.split("</table>");
						cutString = String.format("%s </table> %s </table> %s </table>",
								cutStringArray[0],cutStringArray[1],cutStringArray[2]);
					} else {
						cutString = String.format("<table %s <table %s",innerString[10],innerString[11]);
						
						String[] cutStringArray = cutString.split("</table>");
						cutString = String.format("%s </table> %s </table>",
								cutStringArray[0],cutStringArray[1]);
					}

					// 移除第一個 <tr> ... </tr> 區段
					StringBuffer cutBuffer = new StringBuffer(cutString);
					// Removes the text from the first "<tr>" through the first "</tr>", where 5 is
					// the length of "</tr>". The indexes are taken from cutString, which still
					// matches the buffer here. A missing "<tr>" gives -1, which throws and leads
					// to 10072.
					cutBuffer.replace(cutString.indexOf("<tr>"), cutString.indexOf("</tr>") + 5, "");
					cutString = String.format("%s%s%s",
							"<html> <head> <link href=\"clinic_css.css\" rel=\"stylesheet\" type=\"text/css\"> </head> <body>",
							cutBuffer.toString(),"</body> </html>");

					detailItemUrlString = cutString;
					
					// 顯示資料
					parentFunction.callBackFunction(10074);									

				} else {
					// 無法取得網路資料,交給 failed function 處理相關事宜
					parentFunction.callBackFunction(10071);
				}
			} catch (Exception e) {
				nslog(e.getMessage());
				// 無網際網路
				parentFunction.callBackFunction(10072);
			}

			return null;
		} // doInBackground
	} // StartGetNewDetail
	
	private class StartGetNewPageCount extends AsyncTask<Void, Void, Void> {
		@Override
		public void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			String urlString = "https://www.health-site.example/lo_list.asp?area=5&page=1";
		
			// 利用 TaskParams 做為傳入值容器,
			// 任何要連接至網路的動作,均透過這項 class
			// 做為搜索或是傳值之用.
			TaskParams taskParams = new TaskParams();
			
			// 特別注意 setCharSetString 是填入 big5
			taskParams.setCharsetString("big5");

			// 帶入要傳放的網址
			taskParams.setUrlString(urlString);
			
			// 目前的 Id 編號
			taskParams.setTag(101);
			
			try {
				// 傳入 taskParams,開始進行網路搜索
				TaskReturn taskReturn = NetworkHelper.get(taskParams);												
									
				// 搜索完成,若是回傳值為 200, 顯示資料.
				if (taskReturn.getResponseCode() == 200) {		
					String rawString = taskReturn.getResponseMessage();
					
					headthList.clear();
					// 取得目前頁面的資料
					String[] rawString2D = rawString.split("目前為第 1 頁│共有");
					// The list was already cleared at 585, so it stays empty when this path is
					// taken.
					if (rawString2D.length < 2) {
						parentFunction.callBackFunction(10071);
						return null;											
					}
					// 頁數在下一個
					rawString = rawString2D[1].split("頁")[0].trim();
					
					totalPage = Integer.valueOf(rawString);
					nowPage = 1;
					// The same page-1 response also provides the first page of items.
					parseHealth(taskReturn.getResponseMessage());
														
					
					isGetHealthList = true;
					parentFunction.callBackFunction(10073);
					
				} else {
					// 無網際網路...
					parentFunction.callBackFunction(10071);
				}
			} catch (Exception e) {
				nslog(e.getMessage());
				// 無網際網路
				parentFunction.callBackFunction(10072);
			}

			return null;
		} // doInBackground
	}
	
	public void parseHealth(String sourceString) {
		// Part 0 is the text before the first item, so the loop starts at 1.
		String[] listArray = sourceString.split("class=\"txt_ct03\"");
		
		for(int i=1; i < listArray.length; i++) {
			NewsItem healthItem = new NewsItem();
			
			// 取得日期
			String dateString = listArray[i].split("class=\"txt_date\">")[1].split("</td>")[0];
			dateString = dateString.split("<")[1];
			dateString = dateString.split(">")[1];
			healthItem.setDateString(dateString);
			
			// 取得標題
			String titleString = listArray[i].split("class='link1'>")[1].split("</a>")[0];
			healthItem.setTitle(titleString);
			
			// 取得標題的URL
			String rowLink = listArray[i].split("<a href='")[1].split("'")[0];
			String urlString = String.format(Locale.getDefault(),
					"https://www.health-site.example/%s",rowLink);
			healthItem.setUrlString(urlString);									
			headthList.add(healthItem);
		}				
	}	
	
	public void nslog(String message) {
		if (message != null) {
			Log.d(this.getClass().getSimpleName(), message);
		}		
	}

	public String getDetailItemUrlString() {
		return detailItemUrlString;
	}
	
	/**
	 * Swaps the listener without starting a task.
	 */
	public void setParentFunction(CommonFunctionCallBackActivity parentFunction) {
		this.parentFunction = parentFunction;
	}
}
