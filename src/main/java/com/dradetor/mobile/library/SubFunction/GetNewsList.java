/*
 * Downloads a paged news list and single news pages from the hospital site as big5 HTML through
 * NetworkHelper, and scrapes them into NewsItem objects or one HTML string. startGetNewsList must
 * run first: it reads the total page count, sets nowPage to 1 and fills newsList from page 1.
 * startGetNewsListNextPage then appends one further page per call. startGetNewsDetail stores a
 * page's trimmed table markup for getDetailItemUrlString. Every outcome is reported as an integer
 * code to parentFunction from the AsyncTask worker thread, not the UI thread: 10063 after a list
 * page, 10064 after a detail page, 10061 on a bad response, 10062 on an exception.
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

/**
 * Gets the announcement list (Chinese)
 *
 */
public class GetNewsList {
	//To store news items
	private ArrayList<NewsItem> newsList;
	private String detalUrlString;
	private String detailItemUrlString;
	private Context context;
	private boolean isGetNewsList;
	/**
	 * Page most recently appended; it starts at 1 after the first fetch and is compared with
	 * totalPage, the count parsed from page 1's counter text.
	 */
	private int nowPage;
	private int totalPage;
	
	CommonFunctionCallBackActivity parentFunction;
	
	public GetNewsList(Context context) {
		this.context=context;
		isGetNewsList=false;
		parentFunction=(CommonFunctionCallBackActivity)context;
		newsList=new ArrayList<NewsItem>();
	}
	public ArrayList<NewsItem> getNewsList() {
		return newsList;
	}
	public void setNewsList(ArrayList<NewsItem> newsList) {
		this.newsList = newsList;
	}
	public boolean isGetNewsList() {
		return isGetNewsList;
	}
	public void setGetNewsList(boolean isGetNewsList) {
		this.isGetNewsList = isGetNewsList;
	}
	//Start to get news list
	public  void startGetNewsList(Context context)
	{
		// Old items are dropped before the new run appends to the same list object that
		// getNewsList hands out.
		this.newsList.clear();
		this.parentFunction=(CommonFunctionCallBackActivity)context;
		new StartGetNewPageCount().execute();
	}
	public void startGetNewsDetail(Context context,String detailUrlString)
	{
		this.parentFunction=(CommonFunctionCallBackActivity)context;
		// The URL is kept in a field because the task reads it later on its worker thread.
		this.detalUrlString=detailUrlString;
		new StartGetNewDetail().execute();
	}
	/**
	 * Fetches the next page only while nowPage < totalPage. nowPage is raised before the task
	 * starts because the task reads it to build the URL, and lowered again if that page fails. At
	 * the last page the callback gets 10065 instead.
	 */
	public void startGetNewsListNextPage()
	{
		if(nowPage< totalPage)
		{
			nowPage++;
			new StartGetNewsNextPage().execute();
		}else
		{
			//No more news
			parentFunction.callBackFunction(10065);
		}
	}
	public void parseNews(String htmlString)
	{
		// Index 0 of the split is the markup before the first item, so the loop starts at 1. A
		// missing marker inside an item throws ArrayIndexOutOfBoundsException, and the calling
		// task reports 10062, but items added before that stay in newsList.
		String newsListArray[]=htmlString.split("class=\"txt_ct03\"");
		NewsItem newsItem;
		for(int i=1;i<newsListArray.length;i++)
		{
			newsItem=new NewsItem();
			String tempDate=newsListArray[i];
			// The date is the text inside the first tag after the date cell, e.g.
			// "class=\"txt_date\"><span>X</td>" keeps "<span>X", then "span>X", then "X".
			tempDate=tempDate.split("class=\"txt_date\">")[1];
			tempDate=tempDate.split("</td>")[0];
			tempDate=tempDate.split("<")[1];
			tempDate=tempDate.split(">")[1];
			newsItem.setDateString(tempDate);
			
			//Set title
			String tempTitle=newsListArray[i];
			tempTitle=tempTitle.split("class='link1'>")[1];
			tempTitle=tempTitle.split("</a>")[0];
			newsItem.setTitle(tempTitle);
			
			// The link is the relative href between "<a href='" and the next quote, prefixed with
			// the site's base address.
			String urlString=newsListArray[i].split("<a href='")[1];
			urlString=urlString.split("'")[0];
			urlString=String.format(Locale.getDefault(),"https://news.hospital.example/%s",urlString);
			newsItem.setUrlString(urlString);
			
			this.newsList.add(newsItem);
			
		}
		
	}
	
	public void nslog(String msgString)
	{
		if(msgString != null)
		{
			Log.d(this.getClass().getSimpleName(),msgString);
		}
	}
	public String getDetailItemUrlString() {
		return this.detailItemUrlString;
	}
	public void setParentFunction(CommonFunctionCallBackActivity parentFunction) {
		this.parentFunction=parentFunction;
	}	
	private class StartGetNewPageCount extends AsyncTask<Void, Void, Void>
	{
		public void onPreExecute()
		{	
		}
		@Override
		protected Void doInBackground(Void... params) {
			
			TaskParams taskParam=new TaskParams();
			taskParam.setCharsetString("big5");
			// Always asks for page 1, which also carries the page counter text.
			taskParam.setUrlString("https://news.hospital.example/ne_list.asp?flage=&YY=2017&MM=8&page=1");
			taskParam.setTag(101);

			try 
			{
				TaskReturn taskReutrn=NetworkHelper.get(taskParam);
				if(taskReutrn.getResponseCode()==200) //200
				{
					String bodyString=taskReutrn.getResponseMessage();
					// Cleared again just before parsing, so the list holds only page 1 items when
					// the callback fires.
					newsList.clear();
					//Start from page 1
					String []tempPageString=bodyString.split("目前為第 1 頁│共有");
					// Without the counter text, the page is not treated as a list and no items are
					// parsed.
					if(tempPageString.length<2)
					{
						GetNewsList.this.parentFunction.callBackFunction(10061);
						return null;
					}
					tempPageString=tempPageString[1].split("頁");
					// The number between the counter text and the next page word; text that is not
					// a number throws NumberFormatException and ends in 10062.
					GetNewsList.this.totalPage=Integer.valueOf(tempPageString[0].trim());
					GetNewsList.this.nowPage=1;
					GetNewsList.this.parseNews(bodyString);
					
					//After parse finished,send call back
					GetNewsList.this.isGetNewsList=true;
					parentFunction.callBackFunction(10063);				
				}else
				{
					GetNewsList.this.parentFunction.callBackFunction(10061);
				}
				
			} catch (Exception e) {

				//Something wrong
				
				nslog(e.getMessage());
				GetNewsList.this.parentFunction.callBackFunction(10062);
			}	
			

			return null;
		}
		
	}
	
	private class StartGetNewDetail extends AsyncTask<Void, Void, Void>
	{
		public void onPreExecute()
		{	
		}
		@Override
		protected Void doInBackground(Void... params) {
			
			TaskParams taskParam=new TaskParams();
			taskParam.setCharsetString("big5");
			taskParam.setUrlString(GetNewsList.this.detalUrlString);
			taskParam.setTag(101);

			try 
			{
				TaskReturn taskReutrn=NetworkHelper.get(taskParam);
				if(taskReutrn.getResponseCode()==200) //200
				{
					String bodyString=taskReutrn.getResponseMessage();
					String detailHTML="";
					// Each split piece after index 0 starts inside one table, so pieces 7 to 9 are
					// the 7th to 9th tables. The "<table" prefix removed by the split is put back,
					// and each piece is cut at its first "</table>".
					String [] tableStrings=bodyString.split("<table");
					if(tableStrings.length > 9)
					{
						detailHTML=String.format(Locale.getDefault(),
								"<table %s <table %s <table %s",tableStrings[7],tableStrings[8],tableStrings[9]);
						tableStrings=detailHTML.split("</table>");
						detailHTML=String.format(Locale.getDefault(),
								"%s </table> %s </table> %s </table>",tableStrings[0],tableStrings[1],tableStrings[2]);
					}else
					{
						// With nine pieces or fewer only the 7th table is kept; fewer than eight
						// pieces throws and ends in 10062.
						tableStrings=tableStrings[7].split("</table>");
						detailHTML=String.format("<table %s </table>",tableStrings[0]);
					}
					int indexStar=detailHTML.indexOf("<tr>");
					int indexEnd=detailHTML.indexOf("</tr>");
					StringBuffer buffer=new StringBuffer(detailHTML);
					// Removes from the first "<tr>" to the end of the first "</tr>". If there is
					// no "<tr>", indexOf gives -1 and replace throws, which ends in 10062.
					buffer.replace(indexStar,indexEnd+5,"");		//Drop the first row, 5 = length of </tr>
					detailHTML=buffer.toString();
					
					// Wraps the tables in a page that links the local stylesheet file.
					detailHTML=String.format("%s%s%s",
							"<html> <head> <link href=\"clinic_css.css\" rel=\"stylesheet\" type=\"text/css\"> </head> <body>",
							detailHTML,
							"</body> </html>");
					// The field holds the finished HTML document, not a URL.
					detailItemUrlString=detailHTML;
					
					//After parse finished,send call back
					parentFunction.callBackFunction(10064);				
				}else
				{
					GetNewsList.this.parentFunction.callBackFunction(10061);
				}
				
			} catch (Exception e) {

				//Something wrong
				nslog(e.getMessage());
				GetNewsList.this.parentFunction.callBackFunction(10062);
			}	
			

			return null;
		}
		
	}
	
	private class StartGetNewsNextPage extends AsyncTask<Void, Void, Void>
	{
		public void onPreExecute()
		{
			
		}
		@Override
		protected Void doInBackground(Void... params) {
			// nowPage was already raised by startGetNewsListNextPage, so this requests the next
			// unread page.
			String urlString=String.format(Locale.getDefault(),
					"https://news.hospital.example/ne_list.asp?flage=&YY=2017&MM=8&page=%d",GetNewsList.this.nowPage);
			
			TaskParams taskParam=new TaskParams();
			taskParam.setCharsetString("big5");
			taskParam.setUrlString(urlString);
			taskParam.setTag(101);

			try 
			{
				TaskReturn taskReutrn=NetworkHelper.get(taskParam);
				if(taskReutrn.getResponseCode()==200) //200
				{
					String bodyString=taskReutrn.getResponseMessage();
					GetNewsList.this.parseNews(bodyString);
					//After parse finished,send call back
					GetNewsList.this.isGetNewsList=true;
					parentFunction.callBackFunction(10063);				
				}else
				{
					// Undone so that a retry asks for the same page again.
					GetNewsList.this.nowPage--;
					GetNewsList.this.parentFunction.callBackFunction(10061);
				}
				
			} catch (Exception e) {

				//Something wrong
				nslog(e.getMessage());
				GetNewsList.this.nowPage--;
				GetNewsList.this.parentFunction.callBackFunction(10062);
			}

			return null;
		}
		
	}

}
