/*
 * Shows a rotating ad banner from image files in the app-private "adTemp" directory, with the
 * schedule taken from share.adHelper. checkAD works only when the helper is ready and the view is
 * stopped. It loads the item list and the weighting list, shows the first-show item (or a random
 * one), and starts a daemon Timer. Each tick calls changeAD, which moves to the UI thread and
 * picks a random entry different from the current one. percentArray entries are indexes into
 * allADItems, so an item listed more often is shown more often. stopTimer cancels the Timer, and
 * isStop and isCancal together decide when checkAD may start again and whether it needs a new
 * Timer.
 */
package com.dradetor.mobile.library.adhelper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradetor.mobile.hospital.chenclinic.R;
import com.dradetor.mobile.library.adhelper.data.ADItem;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ADView extends FrameLayout implements CommonFunctionCallBack
{
	/**
	 * Code that adHelper can send through callBackFunction to force an immediate change of ad.
	 */
	static final int  changeToNextAD = 9902;
	static final String allADItem = "all ad item";
	private Context context;
	private int count;
	
	private boolean isStop;
	private boolean isCancal;
	private ImageView adImage;
	private Timer timer;
	private int normalShowTime;
	private int firstShowIndex;
	private int firstShowTime;
	/**
	 * A position in percentArray, not in allADItems.
	 */
	private int nowShowIndex;
	private BitmapFactory.Options options;
	private String intentFilterString;
	private String callServerString;
	private ArrayList<Integer> percentArray;
	private ArrayList<ADItem> allADItems;
	private ApplicationShare share;

	public ADView(Context context,ApplicationShare share) {
		super(context);
		this.share=share;
		// Only this constructor registers the view with adHelper and keeps share, which checkAD
		// and the forced ad change both need.
		share.adHelper.setParentFunction(this);
		initView(context);
	}
	
	public ADView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public ADView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}	
	
	private void initView(Context context)
	{
		//To call specific layout as this view
		View.inflate(context, R.layout.adview, this);
		callServerString="null";
		intentFilterString="null";
		percentArray=new ArrayList<Integer>();
		allADItems=new ArrayList<ADItem>();
		this.context=context;
		count=0;
		// Starts stopped with no live Timer, so the first checkAD shows an ad and creates a Timer.
		isStop=true;
		isCancal=true;		
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParam.gravity = Gravity.CENTER;
		adImage = new ImageView(context);
		adImage.setBackgroundColor(Color.TRANSPARENT);
		adImage.setScaleType(ImageView.ScaleType.FIT_XY);
		adImage.setLayoutParams(layoutParam);
		adImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doItByClick();
			}
		}); 
		addView(adImage);
		options= new BitmapFactory.Options();
		options.inPreferredConfig =Bitmap.Config.ARGB_8888;
	}
	protected void doItByClick() {
		
		if( allADItems!= null)
		{
			// Guards the click that can arrive before checkAD has filled percentArray.
			if(percentArray.size()>nowShowIndex)
			{
				ADItem nowItem=allADItems.get(percentArray.get(nowShowIndex));
				if(nowItem.getClickType()==0)//Open a website
				{
					// A click type of 0 opens the stored text as an http address, and 1 dials the
					// stored text as a phone number; any other type does nothing.
					String urlStr="http://"+nowItem.getToDo();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
					context.startActivity(intent);
				}
				if(nowItem.getClickType()==1)
				{
					String urlStr="tel:"+nowItem.getToDo();				
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse(urlStr));
					context.startActivity(intent);
				} 
			}
		}

	}


	public class timerTask  extends TimerTask
	{
		@Override
		public void run()
		{
			nslog("Time up");
			
			// A tick already under way when the view stops cancels the timer too, and still changes
			// the ad once.
			// isCancal is set so the next checkAD builds a fresh Timer, because a cancelled Timer
			// cannot schedule again.
			if(isStop)
			{
				//end timer
				timer.cancel();
				isCancal=true;
			}
			changeAD();
			count++;

		} 
	}
	
	public void stopTimer()
	{
		isStop= true;
		// The live timer is cancelled here, so a restart before its next tick builds a new one
		// instead of stacking a second task on it.
		if(!isCancal)
		{
			timer.cancel();
			isCancal=true;
		}
		nslog("Stop timer");
	}
	
	@Override
	public void callBackFunction(int triggerWhat)
	{
		switch (triggerWhat) 
		{
		case changeToNextAD:
			//Change to next ad
			changeAD();
			break;		
		default:
			break;
		}
		
	}
	@Override
	public void callBackFunction(int triggerWhat, String messageString) {
		

	}
	@Override
	public void callBackFunctionReturn() {

	}
	public void changeAD()
	{
		((Activity) context).runOnUiThread(new Runnable()
		{
		     @Override
		     public void run() 
		     {

					int tempIndex;
					// Gives a position from 0 to size-1; e.g. size 4 and random 0.9 gives (int)3.6
					// = 3. percentArray must not be empty, or the modulo throws
					// ArithmeticException.
					tempIndex=(int)(Math.random() * percentArray.size())%percentArray.size();
					if(percentArray.size()>1)
					{
						// The retry runs only with two or more entries, since a single entry could
						// never differ from the current one.
						while(tempIndex == nowShowIndex)	//not the same
						{
							tempIndex=(int)(Math.random() * percentArray.size())%percentArray.size();
						}
					}
					nowShowIndex=tempIndex;
					nslog("Now index="+percentArray.get(tempIndex));
					showImage(allADItems.get(percentArray.get(tempIndex)));
		    	  
		     }
		});
	}
	public void checkAD()
	{
		if(share.adHelper.isReady())
		{

			// A running view ignores repeated calls, so a second task is never added to the same
			// Timer.
			if(isStop)
			{
				isStop=false;
				int tempIndex;
				firstShowIndex=share.adHelper.getFirstShowIndex();
				percentArray=share.adHelper.getPercentArray();
				// Converts seconds to milliseconds, for example 5 to 5000.
				normalShowTime=share.adHelper.getNormalShowTime()*1000;		//Normal show time
				allADItems=share.adHelper.getAllADItems();

				// A firstShowIndex of -1 means no first-show item, so a random item is shown
				// instead for one normal period.
				if(firstShowIndex < allADItems.size())
				{
					if(firstShowIndex != -1)
					{
						ADItem firstItem = allADItems.get(firstShowIndex);

						firstShowTime=firstItem.getFirstShow()*1000;
						nslog(firstItem.getFileName());
						showImage(firstItem); 
						// Becomes -1 when the first item is not listed in percentArray; any later
						// pick then differs from it.
						nowShowIndex=percentArray.indexOf(firstShowIndex);
					}
					else
					{
						firstShowTime=normalShowTime;
						tempIndex=(int)(Math.random() * percentArray.size())%percentArray.size();
						showImage(allADItems.get(percentArray.get(tempIndex)));//Start time is different
						nowShowIndex=tempIndex;
					}
					// A cancelled Timer cannot schedule again, so a new one is made after each
					// stop.
					if(isCancal)
					{
						timer = new Timer(true);
						isCancal=false;
					}
					// E.g. firstShowTime 3000 and normalShowTime 5000 change the ad at 3 s, 8 s,
					// 13 s and so on.
					timer.schedule( new timerTask(), firstShowTime,normalShowTime);
				}
			}
			else
			{
				nslog("Get allADItem is null");
			}
		} 
	}
	
	
	public void showImage(ADItem adItem)
	{
		String fileNameString=adItem.getFileName();	
		ContextWrapper cw = new ContextWrapper(context);
	    // getDir creates the private directory if it is missing.
	    File directory = cw.getDir("adTemp", Context.MODE_PRIVATE);
	    
	    String pathString=directory.toString()+"/"+fileNameString;	

		try 
		{
			// decodeFile returns null for a missing or unreadable file, which leaves the view
			// blank.
			Bitmap bi= BitmapFactory.decodeFile(pathString, options);
			adImage.setImageBitmap(bi); 

			
		}
		catch(Exception | OutOfMemoryError e)
		{
			nslog(e.getMessage());
			nslog("out of memory");
		}	
	}
	
	public void sendMessageToService(int byteValue)
	{
		// Broadcasts the value under the "Intent.Flag" extra with callServerString as the action.
		Intent intent = new Intent(callServerString);
		intent.putExtra("Intent.Flag", byteValue);
		context.sendBroadcast(intent);
	}
	
	public void nslog(String msgString)
	{
		if(msgString != null)
		{
			Log.d("ADView",msgString);
		}
	}
	
	public void restartAD()
	{
		checkAD();
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

}
