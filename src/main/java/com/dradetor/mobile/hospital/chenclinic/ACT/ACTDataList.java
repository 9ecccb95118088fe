/*
 * Lists the stored ACT results of one of two test kinds, chosen by nowShowIndex, and lets the user
 * open, add or cancel a result. ACTDataHelper supplies a list of record lists, one per kind.
 * initPage pulls the current list into data and rebuilds the adapter, whose getView draws each
 * record. Opening or adding a record starts ACTester for a result, and a 1003 result makes this
 * page re-read the helper and refresh. The shared gotoNextPage flag must be set to true before
 * finishing or starting another page, or onPause closes the shared session.
 */
package com.dradetor.mobile.hospital.chenclinic.ACT;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.chenclinic.ACT.Data.ACTDataHelper;
import com.dradetor.mobile.hospital.chenclinic.ACT.Data.ACTDataItem;
import com.dradetor.mobile.hospital.chenclinic.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

import java.util.ArrayList;

public class ACTDataList extends CommonFunctionCallBackActivity {
	private ListView base;
	/**
	 * Index into actDataHelper.getActDataList(), 0 or 1, and also the index into btnIds for the
	 * button shown as selected.
	 */
	private int nowShowIndex;
	/**
	 * Records of the current kind, read by row position in getView, showDetail and cancalMe.
	 */
	private ArrayList<ACTDataItem> data;
	private MyCustomAdapter adapter;
	private ApplicationShare share;
	private ACTDataHelper actDataHelper;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actlist);
        context=this;

		// Starting kind passed in by the caller: 0 selects act01, and any other value selects
		// act02.
		nowShowIndex=this.getIntent().getExtras().getInt("act list start at child or adult");
		share = (ApplicationShare) this.getApplication();
		// Cleared on entry, so leaving by any route that does not set it closes the shared session
		// in onPause.
		share.setGotoNextPage(false);
		actDataHelper=new ACTDataHelper(this);
		((ImageButton)findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
		if(nowShowIndex == 0 )((ImageButton)findViewById(R.id.act01)).setSelected(true);
		else ((ImageButton)findViewById(R.id.act02)).setSelected(true);
		
		base=(ListView)findViewById(R.id.base);
		base.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,long arg) {
				showDetail(pos);
				
			}
			
		});
		initPage();
		
	}


	protected void onResume() {

		share.cf.nslog("on resume");

		super.onResume();
		// A session ended by onUserLeaveHint through setContinue(false) is restarted when the page
		// comes back.
		if(share.isContinue()==false){
			share.restart();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		share.cf.nslog("pause");
		if(share.isGotoNextPage()==false){
			share.close();
		}
	}
	
	
	
	private OnClickListener returnToLastPage=new OnClickListener(){
		@Override
		public void onClick(View v) {
			returnSelectPage();
		}
    	
    };

    public void returnToMenu(View view){
    	backToMenu();
    }

	private void backToMenu(){
		share.setGotoNextPage(true);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back and Home both leave through backToMenu, which sets gotoNextPage so onPause keeps
		// the session open.
		if(keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME){
			

			share.setGotoNextPage(true);
			backToMenu();
			// The key is passed on as KEYCODE_0, so the superclass does not also process it as
			// back or home.
			keyCode=KeyEvent.KEYCODE_0;
		}	  
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
    protected void onUserLeaveHint (){
   	 	super.onUserLeaveHint();
   	 	// Leaving the app with no page change pending ends the session and returns 1002, so each
   	 	// caller up the stack also finishes.
   	 	if(share.isGotoNextPage()==false){
   	 	share.setContinue(false);
   	 	share.removeHandle();
   	 	this.setResult(1002);
   	 		finish();
   	 		share.cf.nslog("onUserLeaveHint");
   	 	}
    }
    
    
    @Override
    protected void  onActivityResult(int requestCode,int resultCode,Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	// 1002 from ACTester means the app was left, so it is passed on and this page finishes
    	// too.
    	if(resultCode==1002){
    		share.setGotoNextPage(true);
        	this.setResult(1002);
    		finish();
    	}
    	// ACTester returns 1003 each time it closes, so records saved there are re-read before the
    	// list is rebuilt.
    	if(resultCode==1003){
    		
    		actDataHelper.read();
    		initPage();
    	}
    }
    

	private void returnSelectPage(){
		backToMenu();
    }
	
    public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context c, int textViewResourceId,String[] levels) {
		    super(c, textViewResourceId, levels);
		}
		/**
		 * Inflates a fresh row on every call, ignoring convertView, and fills it from data at the
		 * same position. The cancel button's tag is set to that position so cancalMe can find the
		 * record.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
		    LayoutInflater inflater=getLayoutInflater();
		    convertView= inflater.inflate(R.layout.actlistitem,parent,false);
		    ACTDataItem d=data.get(position);
		    
		    
		    TextView tv=(TextView)convertView.findViewById(R.id.dateString);
		    tv.setText(d.getDateString());
		    // Rows whose answerType is not 1 get the alternate background images.
		    if(d.getAnswerType()!=1){
		    tv.setBackgroundResource(R.mipmap.act_04_01_01);
		    ((ImageView)convertView.findViewById(R.id.footImage)).setBackgroundResource(R.mipmap.act_04_01_02);
		    }
		    ((ImageButton)convertView.findViewById(R.id.cancalMe)).setTag(String.valueOf(position));
		    ((TextView)convertView.findViewById(R.id.answer)).setText(String.valueOf(d.getAnswer()));
		    // The result image is looked up by resource name: answerType 2 gives act_04_05_02.
		    String key=String.format("act_04_05_%02d",d.getAnswerType());
		    ((ImageView)convertView.findViewById(R.id.answerString)).setBackgroundResource(
		    		getResources().getIdentifier(key, "mipmap", getPackageName()));
		    
		    
		    return convertView;
		}
    }
    
    public void changeTestType(View view){
    	// The button tag minus 101 gives the kind: tag "102" gives index 1.
    	int index=Integer.parseInt(view.getTag().toString())-101;
    	
    	int btnIds[]={R.id.act01,R.id.act02};
    	// Choosing the current kind again does nothing. Otherwise the old button is cleared
    	// through btnIds before nowShowIndex changes, and then the list is rebuilt.
    	if(nowShowIndex!=index){
    		((ImageButton)findViewById(btnIds[nowShowIndex])).setSelected(false);
    		nowShowIndex=index;
        	((ImageButton)view).setSelected(true);
        	initPage();
    	}
    }
    public void cancalMe(View view){
    	// The tag holds the row position written in getView.
    	final int index=Integer.parseInt(view.getTag().toString());
    	ACTDataItem tmp=actDataHelper.getActDataList().get(nowShowIndex).get(index);
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(tmp.toCancalString());
		builder.setCancelable(false);
		builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				// Only the positive button removes the record, after which the list is rebuilt
				// from the helper.
				actDataHelper.cancal(nowShowIndex, index);
				initPage();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
			}
		});
		AlertDialog about = builder.create();
		about.show();
    }
    
    public void initPage(){
    
    	data=actDataHelper.getActDataList().get(nowShowIndex);
    	// Only the array's length is used: it sets the adapter's row count, while getView reads
    	// the real records from data.
    	String levels[]=new String[data.size()];
    	adapter=new MyCustomAdapter(this,R.layout.actlistitem,levels);
		base.setAdapter(adapter);

    }
    
    
    public void showDetail(int pos){
    	ACTDataItem selected=data.get(pos);
    	Intent intent=new Intent();
		intent.setClass(context,ACTester.class);
		Bundle bun=new Bundle();
		bun.putParcelable("act Item", selected);
		bun.putBoolean("is new test", false);
		intent.putExtras(bun);
		// Set before starting ACTester so the onPause that follows does not close the session.
		// requestCode 0 opens an existing record, and addNew uses 1.
		share.setGotoNextPage(true);
		startActivityForResult(intent,0);
    }
    public void addNew(View view){
    	
		// A blank record of the current kind. With "is new test" set to true, ACTester accepts
		// answers for it.
		ACTDataItem newItem=new ACTDataItem(nowShowIndex);
		Intent intent=new Intent();
		intent.setClass(this,ACTester.class);
		Bundle bun=new Bundle();
		bun.putParcelable("act Item", newItem);
		bun.putBoolean("is new test", true);
		intent.putExtras(bun);
		share.setGotoNextPage(true);
		startActivityForResult(intent,1);
    }
}
