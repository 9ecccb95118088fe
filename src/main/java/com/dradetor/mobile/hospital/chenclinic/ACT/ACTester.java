/*
 * Shows one ACT questionnaire as a list of image rows and scores it. onCreate reads the record and
 * whether it is new, then picks cellTypeList, whose entries set the kind of row at each position:
 * a title, a question with 4, 6 or 5 options, or a footer for a new or a saved test. getView draws
 * question rows from the record's answer list, and clickMe writes a tapped answer back and
 * redraws. Once every answer is set, checkAnswer computes the score and band and shows them.
 * Closing always returns 1003 so the list page reloads, and the gotoNextPage flag keeps the shared
 * session open when moving between pages.
 */
package com.dradetor.mobile.hospital.chenclinic.ACT;

import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetor.mobile.hospital.chenclinic.ACT.Data.ACTDataHelper;
import com.dradetor.mobile.hospital.chenclinic.ACT.Data.ACTDataItem;
import com.dradetor.mobile.hospital.chenclinic.R;
import com.dradetor.mobile.library.common.AboutTimeClass;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

import java.util.Locale;

public class ACTester extends CommonFunctionCallBackActivity {
	private ApplicationShare share;
	private ListView base;
	private ACTDataItem actDataItem;
	/**
	 * Row kinds by list position. For each question row, the index into the answer list is the
	 * position minus 2.
	 */
	private String[] cellTypeList;
	private Context context;
	private MyCustomAdapter adapter;
	private boolean isNewItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context=this;

		setContentView(R.layout.actester);
        share = (ApplicationShare) this.getApplication();
		share.setGotoNextPage(false);
		((Button)findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
		actDataItem=this.getIntent().getExtras().getParcelable("act Item");
		isNewItem= this.getIntent().getExtras().getBoolean("is new test");
		// Type 0 gets two title rows, four 4-option questions and three 6-option questions. Any
		// other type gets two title rows and five 5-option questions. The last row is kind 4 for a
		// new test and kind 5 for a saved one.
		if( actDataItem.getType()==0)
			if(isNewItem==true)
				cellTypeList=new String[]{"0","0","1","1","1","1","2","2","2","4",};
			else
				cellTypeList=new String[]{"0","0","1","1","1","1","2","2","2","5",};
				
		else 
			if(isNewItem==true)
				cellTypeList=new String[]{"0","0","3","3","3","3","3","4",};
			else
				cellTypeList=new String[]{"0","0","3","3","3","3","3","5",};
		base=(ListView)findViewById(R.id.base);
		// Left empty because answers come in through the option buttons in clickMe, not through
		// row clicks.
		base.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,long arg) {
			}
			
		});
		initItem();
		
	}

	
	protected void onResume() {

		share.cf.nslog("on resume");

		super.onResume();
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
		// 1003 is returned on every close, whether by the back button, the back key or saveMe, so
		// ACTDataList re-reads its records.
		setResult(1003);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME){
			

			share.setGotoNextPage(true);
			backToMenu();
			// The key is passed on as KEYCODE_0, so the superclass does not handle it as back or
			// home.
			keyCode=KeyEvent.KEYCODE_0;
		}	  
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
    protected void onUserLeaveHint (){
   	 	super.onUserLeaveHint();
   	 	// Leaving the app with no page change pending ends the session and returns 1002, which
   	 	// ACTDataList passes on.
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
    	if(resultCode==1002){
    		share.setGotoNextPage(true);
        	this.setResult(1002);
    		finish();
    	}
    }
    private void returnSelectPage(){
    	backToMenu();
    }

    private void initItem(){
    	adapter=new MyCustomAdapter(this,R.layout.actimageitem,cellTypeList);
    	base.setAdapter(adapter);
    }

    public class MyCustomAdapter extends ArrayAdapter<String> {
    	
		public MyCustomAdapter(Context c, int textViewResourceId,String[] levels) {
		    super(c, textViewResourceId, levels);
		}
		
		/**
		 * Inflates a new view on every call, so findViewWithTag can still find the option buttons
		 * by their tags from 301 up before they are retagged below.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View item=null;
		    LayoutInflater inflater=getLayoutInflater();

		   int type=Integer.parseInt(cellTypeList[position]);
		   String tmpId;
		   int id;
		    
		   
		   
		   
		   switch(type){
		   case 0://title
			   item=inflater.inflate( R.layout.actimageitem,parent,false );
			   // The title image name comes from the record type and the position: type 0 at
			   // position 0 gives act_01_01.
			   tmpId=String.format("act_%02d_%02d", actDataItem.getType()+1,position+1);
			   share.cf.nslog(tmpId);
			   id=getResources().getIdentifier(tmpId, "mipmap", getPackageName());
			   ((ImageView)item.findViewById(R.id.imageMemo)).setImageResource(id);   
			   break;
		   case 1://question with 4 options
			   item=inflater.inflate( R.layout.actester1,parent,false );
			   // qIndex is the 1-based question number: position 2 gives qIndex 1, the image
			   // act_01_question_01_00 and answer index 0.
			   int qIndex=position-1;
			   tmpId= String.format( "act_01_question_%02d_00",qIndex);
			   id=getResources().getIdentifier(tmpId, "mipmap", getPackageName());
			   ((ImageView)item.findViewById(R.id.titleImage)).setImageResource(id);   
			   
			   // The stored answer is a 0-based option index. A value of -1, which checkAnswer
			   // treats as unanswered, matches no button, so none is selected.
			   int myValue=actDataItem.getDataList().get(position-2);
			   for(int i=0;i<4;i++){
					tmpId= String.format( "act_01_question_%02d_%02d_00",qIndex,i+1) ;
					
				   id=getResources().getIdentifier(tmpId, "drawable", getPackageName());
					// Option i is the button tagged i+301. Its image name runs from
					// act_01_question_01_01_00 upward and is read from drawable, not mipmap.
					ImageButton ib=((ImageButton)item.findViewWithTag(String.valueOf(i+301)));
				   ib.setImageResource(id);   
				   if(i==myValue){
					   ib.setSelected(true);
				   }
				   else{
					   ib.setSelected(false);
				   }
				   // The button is retagged as qIndex*100+i so clickMe can split the tag back
				   // apart: question 1, option 2 gives 102.
				   ib.setTag(String.valueOf(qIndex*100+i));
			   }
			   break;
		   case 2://question with 6 options
			   item=inflater.inflate( R.layout.actester2,parent,false );
			   qIndex=position-1;
			   tmpId= String.format( "act_01_question_%02d_00",qIndex);
			   id=getResources().getIdentifier(tmpId, "mipmap", getPackageName());
			   ((ImageView)item.findViewById(R.id.titleImage)).setImageResource(id);
			   // Same scheme as the 4-option rows but with six buttons; positions 6 to 8 give
			   // qIndex 5 to 7.
			   myValue=actDataItem.getDataList().get(position-2);
			   for(int i=0;i<6;i++){
					tmpId= String.format( "act_01_question_%02d_%02d_00",qIndex,i+1);
					
				   id=getResources().getIdentifier(tmpId, "drawable", getPackageName());
					ImageButton ib=((ImageButton)item.findViewWithTag(String.valueOf(i+301)));
				   ib.setImageResource(id);   
				   if(i==myValue){
					   ib.setSelected(true);
				   }
				   else{
					   ib.setSelected(false);
				   }
				   ib.setTag(String.valueOf(qIndex*100+i));
			   }
			   break;
		   case 3://question with 5 options
			   item=inflater.inflate( R.layout.actester3,parent,false );
			   qIndex=position-1;
			   // Questions for the other type use the act_02 image names, and position 2 still
			   // maps to qIndex 1 and answer index 0.
			   tmpId= String.format( "act_02_question_%02d_00",qIndex);
			   id=getResources().getIdentifier(tmpId, "mipmap", getPackageName());
			   ((ImageView)item.findViewById(R.id.titleImage)).setImageResource(id);
			   myValue=actDataItem.getDataList().get(position-2);
			   for(int i=0;i<5;i++){
					tmpId= String.format( "act_02_question_%02d_%02d_00",qIndex,i+1);
					
				   id=getResources().getIdentifier(tmpId, "drawable", getPackageName());
					ImageButton ib=((ImageButton)item.findViewWithTag(String.valueOf(i+301)));
				   ib.setImageResource(id);   
				   if(i==myValue){
					   ib.setSelected(true);
				   }
				   else{
					   ib.setSelected(false);
				   }
				   ib.setTag(String.valueOf(qIndex*100+i));
			   }
			   break;
		   // Footer rows hold no answers, and kind 5 and any unknown kind share the actester4
		   // layout.
		   case 4://bottom of a new test
			   item=inflater.inflate( R.layout.actbtm,parent,false );
			   
			   break;
			   
		   case 5://bottom of a saved test
			   item=inflater.inflate( R.layout.actester4,parent,false );
			   
			   break;
		   default:
			   item=inflater.inflate( R.layout.actester4,parent,false );
			   break;
		   }
		   
		   
		    
		    
		    return item;
		}
    }
    
    public void clickMe(View view){
    	// Saved tests are read-only, so taps change nothing.
    	if(!isNewItem)return;
    	// Splits the tag set in getView: "102" gives index 1-1=0 and ans 2, which is the third
    	// option of the first question.
    	int index=Integer.parseInt(view.getTag().toString())/100;
    	index=index-1;
    	int ans=Integer.parseInt(view.getTag().toString())%100;
    	((ImageButton)view).setSelected(true);
    	actDataItem.getDataList().set(index, ans);
    	// Redraws so that the button chosen before is cleared, because getView selects only the
    	// stored answer.
    	adapter.notifyDataSetChanged();
    	
    	
    }
    
    public void checkAnswer(View view){
    	for(int i=0;i<actDataItem.getDataList().size();i++){
    		// -1 marks an unanswered question. The list scrolls to that question's row (its index
    		// plus the two title rows), the prompt names it 1-based, and scoring stops.
    		if(actDataItem.getDataList().get(i)==-1){
    			base.smoothScrollToPosition(i+2);
    			Toast.makeText(this, String.format("第 %d 題還沒作答，請繼續作答",(i+1)), Toast.LENGTH_LONG).show();
    			return;
    		}
    	}
    	actDataItem.setAnswer(0);
    	if(actDataItem.getType()==0){
    		int score=0;
    		// For type 0, each of the first four answers adds its value and each later answer adds
    		// 5 minus its value. For example, answers 3,3,3,3,0,0,0 give 12+15=27, which is band
    		// 2. A score of 20 or more is band 2, and anything lower is band 1.
    		for(int i=0;i<4;i++){
    			score+=actDataItem.getDataList().get(i);
    		}
    		for(int i=4;i<actDataItem.getDataList().size();i++){
    			score+=5;
    			score-=actDataItem.getDataList().get(i);
    		}
    			
    		actDataItem.setAnswer(score);
    		if(score>=20)
    			actDataItem.setAnswerType(2);
    		else
    			actDataItem.setAnswerType(1);
    		
    	}
    	else{
    		int score=0;
    		for(int i=0;i<actDataItem.getDataList().size();i++){
    			// Each answer adds its value plus 1, so five answers of 3 give 20, which is band
    			// 2. Below 20 is band 1, and 25 or more is band 3.
    			score+=(actDataItem.getDataList().get(i)+1);
    		}
    		actDataItem.setAnswer(score);
    		if(score<20){
    			actDataItem.setAnswerType(1);
    		}
    		else {
        		if(score<25){
        			actDataItem.setAnswerType(2);
        		}
        		else{
        			actDataItem.setAnswerType(3);
        		}
    		}
    	}
    	RelativeLayout answerView=(RelativeLayout)findViewById(R.id.answerView);
    	((TextView)findViewById(R.id.answerLabel)).setText(String.valueOf(actDataItem.getAnswer()));
    	ImageView ib=	(ImageView)findViewById(R.id.answerImage);
    	// The band image is looked up by name: band 2 gives act_03_00_02. Locale.TAIWAN only sets
    	// how the digits are formatted.
    	String key=String.format(Locale.TAIWAN,"act_03_00_%02d", actDataItem.getAnswerType());
    	ib.setBackgroundResource(getResources().getIdentifier(key, "mipmap", getPackageName()));
    	
    	((ImageButton)findViewById(R.id.callPhone)).setVisibility(actDataItem.getAnswerType()==1 ? View.VISIBLE : View.GONE);
    	// Reveals the result panel, in which the call button is visible only for band 1.
    	answerView.setVisibility(View.VISIBLE);
    	share.cf.nslog("Show Answer");
    	
    }
    public void resetTester(View view){
    	this.actDataItem.reset();
    	this.adapter.notifyDataSetChanged();
    	findViewById(R.id.answerView).setVisibility(View.GONE);
    	base.smoothScrollToPosition(0);
    }
    public void saveMe(View view){
		
    	// Stamps the current date and writes the record through a new ACTDataHelper, then closes
    	// with 1003 so the list reloads it.
    	actDataItem.setDateString(AboutTimeClass.getDateAndWeekOfDay());
    	(new ACTDataHelper(context)).write(actDataItem);
		this.returnSelectPage();
    }
    
    public void callThePhone(View view){
    	// Set so the onPause caused by leaving for the phone call does not close the session. The
    	// number comes from share.getMemoList.
    	share.setGotoNextPage(true);
    	share.cf.callThePhone(this, share.getMemoList.getBookingphone(), getString(R.string.app_name));
    }
}
