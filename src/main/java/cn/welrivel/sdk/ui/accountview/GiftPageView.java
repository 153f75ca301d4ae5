/*
 * Shows the account screen's gift page. Each constructor inflates a base layout into this view and
 * starts an AsyncTask that fetches the gift list, then fills either a no-data stub or two lists of
 * gift rows. Tapping a row asks the AccountActivity given through setActivity to push a detail
 * view from initGiftDetailView, which is inflated once and refilled for each gift. The detail
 * button either opens a web page for gifts with a url or starts a claim task, and the isGetGifting
 * flag allows one claim at a time until its result appears in a shared GiftDialog.
 */
package cn.welrivel.sdk.ui.accountview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welrivel.sdk.AccountActivity;
import cn.welrivel.sdk.WebviewPageActivity;
import cn.welrivel.sdk.api.ApiClientAccount;
import cn.welrivel.sdk.entry.Gift;
import cn.welrivel.sdk.ui.BaseAccountView;
import cn.welrivel.sdk.ui.GiftDialog;
import cn.welrivel.sdk.util.Logger;
import cn.welrivel.sdk.util.ToastUitl;

import org.json.JSONObject;

public class GiftPageView extends BaseAccountView{
	
	/**
	 * Null until setActivity runs; both click listeners use it directly, so it must be set before
	 * any row or button is tapped.
	 */
	AccountActivity accountActivity;

	LayoutInflater inflater;
	/**
	 * The list result last handed to initDataViews, read by its row loops.
	 */
	Gift gift=null;
	/**
	 * Null until the first row tap, then reused for every gift shown afterwards.
	 */
	public View giftsDetailView;
	public View giftsView;
	/**
	 * Holds whichever stub was inflated; onPostExecute picks one of the two per load.
	 */
	ViewStub viewStub;
	public LinearLayout otherGift;
	public LinearLayout otherGiftContent;
	public LinearLayout gameGiftContainer;
	public Button btnGetGift;
	
	private TextView			gift_name;
	private TextView   		beleft_time;
	private TextView hint_gift_duihuan_time;
	private TextView   		gift_number;
	private TextView    hint_gift_content;
	private TextView    hint_gift_content_money;
	private TextView    hint_gift_duihuan_content;
	private TextView    gift_state;
	
	/**
	 * Loaded with the detail view and used to style the state label and button as claimable or
	 * ended.
	 */
	private Drawable     drStateOn;
	private Drawable     drStateOff;
	private Drawable      drButtonOn;
	private Drawable      drButtonOff;
	private int colorOn;
	private int colorOff;
	
	private GiftDialog giftDialog;			/* dialog */

	private LoadGiftData loadGiftData;
	/**
	 * True from a claim tap until that claim's onPostExecute finishes; it is only read and written
	 * on the main thread, in the click handler and onPostExecute.
	 */
	boolean isGetGifting;
	

	

	public GiftPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GiftPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GiftPageView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Layout and id lookups go through getIdentifier by name in the context's package, so renaming
	 * a resource breaks the lookup at runtime rather than at build time.
	 */
	private void init(Context context){
		inflater = LayoutInflater.from(context);
		// Inflating with this as root attaches the layout and returns the root, so giftsView is
		// this view and later giftsView.findViewById calls search the whole page.
		giftsView = inflater.inflate(getResources().getIdentifier("welrivel_gifts", "layout", context.getPackageName()), this);	
		loadData();
	}
	
	private void initNoDataViews(Context context) {
		viewStub = (ViewStub)findViewById(getResources().getIdentifier("viewstub_no_data", "id", context.getPackageName()));
		// A ViewStub replaces itself when inflated, so this works once per view; each constructor
		// loads data only once.
		viewStub.inflate();
	}

	private void initDataViews(Context context, Gift result) {
		this.gift = result;
		viewStub = (ViewStub)findViewById(getResources().getIdentifier("viewstub_data", "id", context.getPackageName()));
		viewStub.inflate();
		
		gameGiftContainer = (LinearLayout) giftsView.findViewById(getResources().getIdentifier("welrivel_ll_game_gift", "id", context.getPackageName()));
		otherGift =    (LinearLayout) giftsView.findViewById(getResources().getIdentifier("welrivel_ll_other_gift", "id", context.getPackageName())); 
		otherGiftContent =  (LinearLayout)  giftsView.findViewById(getResources().getIdentifier("welrivel_ll_other_gift_content", "id", context.getPackageName()));
		
		int i = 0;
		// Testing sdkGifts for null inside the loop condition builds no game rows when only
		// otherGifts has items.
		for (i = 0; gift.sdkGifts != null && i < gift.sdkGifts.size(); i++) {
			final Gift giftbean = gift.sdkGifts.get(i);
			final View childView = inflater.inflate(getResources().getIdentifier("welrivel_gifts_game_item", "layout", context.getPackageName()), null);
			// Each row gets its own listener that keeps its gift, so a tap opens the details of
			// that row.
			childView.setOnClickListener(new GiftClick(giftbean));
			final TextView gift_name = (TextView) childView.findViewById(getResources().getIdentifier("welrivel_gift_name", "id", context.getPackageName()));
			final TextView gift_detail = (TextView) childView.findViewById(getResources().getIdentifier("welrivel_gift_detail", "id", context.getPackageName()));
			final TextView tvNext = (TextView) childView.findViewById(getResources().getIdentifier("welrivel_tv_next", "id", context.getPackageName())); 
			gift_name.setText(giftbean.name);
			String intro  = 	giftbean.intro;
			// A 15-character intro becomes its first 11 characters plus "...", 14 in all; one of
			// 12 characters is kept whole.
			if(intro.length()>12){
				intro = intro.substring(0, 11);
				intro = intro +"...";
			}
			gift_detail.setText(intro);
			// Shows the residual count in the row's trailing text.
			tvNext.setText("剩余"+giftbean.residual+"个");
			

			gameGiftContainer.addView(childView);
			// 移除最后一条view的line
			if(i == gift.sdkGifts.size() -1){
				childView.findViewById(getResources().getIdentifier("welrivel_line", "id", context.getPackageName())).setBackgroundColor(Color.TRANSPARENT);
			}
		}
		// The whole other-gift section is hidden when that list is null or empty.
		if (gift.otherGifts == null || gift.otherGifts.isEmpty()) {
			otherGift.setVisibility(View.GONE);
		}else{
			for(i = 0; i < gift.otherGifts.size(); i++){
				final Gift giftbean = gift.otherGifts.get(i);
				final View childView = inflater.inflate(getResources().getIdentifier("welrivel_gifts_game_item", "layout", context.getPackageName()), null);
				childView.setOnClickListener(new GiftClick(giftbean));
				final TextView gift_name = (TextView) childView.findViewById(getResources().getIdentifier("welrivel_gift_name", "id", context.getPackageName()));
				final TextView gift_detail = (TextView) childView.findViewById(getResources().getIdentifier("welrivel_gift_detail", "id", context.getPackageName()));
				// These rows show the arrow image and, unlike game rows, set no remaining count.
				ImageView iv = (ImageView) childView.findViewById(getResources().getIdentifier("welrivel_iv_next", "id", context.getPackageName()));
				iv.setVisibility(VISIBLE);
				gift_name.setText(giftbean.name);
				String intro  = 	giftbean.intro;
				if(intro.length()>12){
					intro = intro.substring(0, 11);
					intro = intro +"...";
				}
				gift_detail.setText(intro);			
				this.otherGiftContent.addView(childView);
				// 移除第6项的line
				if(i == 5){
					// With eight rows only the sixth loses its divider; with exactly six the last
					// one does.
					childView.findViewById(getResources().getIdentifier("welrivel_line", "id", context.getPackageName())).setBackgroundColor(Color.TRANSPARENT);
				}
			}
			
		}
		
	}
	
	/*礼包详情*/
	public View initGiftDetailView(Gift giftbean){
		// Views, drawables and colours are looked up only on the first call; later calls just
		// refill the cached views.
		if(giftsDetailView == null ){
			giftsDetailView = LayoutInflater.from(getContext()).inflate(getResources().getIdentifier("welrivel_gifts_detail", "layout", getContext().getPackageName()), null);	
			btnGetGift = (Button)giftsDetailView.findViewById(getResources().getIdentifier("welrivel_btn_get_gift", "id", getContext().getPackageName())); 
			gift_name =      (TextView)giftsDetailView.findViewById(getResources().getIdentifier("welrivel_gift_name", "id", getContext().getPackageName()));	 
			beleft_time =          (TextView)giftsDetailView.findViewById(getResources().getIdentifier("welrivel_beleft_time", "id", getContext().getPackageName()));
			gift_number =         (TextView)giftsDetailView.findViewById(getResources().getIdentifier("welrivel_gift_number", "id", getContext().getPackageName())); 
			hint_gift_content =     (TextView)giftsDetailView.findViewById(getResources().getIdentifier("welrivel_hint_gift_content", "id", getContext().getPackageName()));
			hint_gift_content_money =   (TextView)giftsDetailView.findViewById(getResources().getIdentifier("welrivel_hint_gift_content_money", "id", getContext().getPackageName()));
			hint_gift_duihuan_content =     (TextView)giftsDetailView.findViewById(getResources().getIdentifier("welrivel_hint_gift_duihuan_content", "id", getContext().getPackageName())); 
			hint_gift_duihuan_time =       (TextView)giftsDetailView.findViewById(getResources().getIdentifier("welrivel_hint_gift_duihuan_time", "id", getContext().getPackageName())); 
			gift_state =         (TextView)giftsDetailView.findViewById(getResources().getIdentifier("welrivel_gift_state", "id", getContext().getPackageName())); 
			
			drStateOn =  getContext().getResources().getDrawable( getResources().getIdentifier("welrivel_gift_game_detail_state", "drawable", getContext().getPackageName()));
			drStateOff = getContext().getResources().getDrawable( getResources().getIdentifier("welrivel_gift_game_detail_state_off", "drawable", getContext().getPackageName()));
			drButtonOn =  getContext().getResources().getDrawable( getResources().getIdentifier("welrivel_base_btn_selector", "drawable", getContext().getPackageName()));
			drButtonOff = getContext().getResources().getDrawable( getResources().getIdentifier("welrivel_gift_game_detail_button_off", "drawable", getContext().getPackageName()));
			
			colorOn = getContext().getResources().getColor( getResources().getIdentifier("welrivel_gonelue_nav", "color", getContext().getPackageName()));
			colorOff =getContext().getResources().getColor( getResources().getIdentifier("welrivel_gift_state_off", "color", getContext().getPackageName()));
		}		
		/*更新界面*/
		gift_name.setText(giftbean.name);
		// Shows the period as start time and claim end joined by the separator character.
		beleft_time.setText(giftbean.start_time + "至" + giftbean.get_end);
		gift_number.setText("剩余数量：" + giftbean.residual);        
		hint_gift_content.setText(giftbean.intro);
		hint_gift_content_money.setText(giftbean.price+"元");
		hint_gift_duihuan_content.setText(giftbean.get_desc);
		hint_gift_duihuan_time.setText(giftbean.get_end);
		
		// A gift with a url hides the state label, the redeem row and two divider lines; the else
		// branch shows them again because the same view is reused for gifts without a url.
		if(!TextUtils.isEmpty(giftbean.url)){
			gift_state.setVisibility(View.GONE);
			giftsDetailView.findViewById(getResources().getIdentifier("welrivel_rl_gift_duihuan", "id", getContext().getPackageName())).setVisibility(View.GONE);
			giftsDetailView.findViewById(getResources().getIdentifier("welrivel_line6", "id", getContext().getPackageName())).setVisibility(View.GONE);
			giftsDetailView.findViewById(getResources().getIdentifier("welrivel_line5", "id", getContext().getPackageName())).setVisibility(View.GONE);
		}else{
			gift_state.setVisibility(View.VISIBLE);
			giftsDetailView.findViewById(getResources().getIdentifier("welrivel_rl_gift_duihuan", "id", getContext().getPackageName())).setVisibility(View.VISIBLE);
			giftsDetailView.findViewById(getResources().getIdentifier("welrivel_line6", "id", getContext().getPackageName())).setVisibility(View.VISIBLE);
			giftsDetailView.findViewById(getResources().getIdentifier("welrivel_line5", "id", getContext().getPackageName())).setVisibility(View.VISIBLE);
		}
		
		if(!TextUtils.isEmpty(giftbean.url)){
			btnGetGift.setText("领取社区礼包教程");
			btnGetGift.setBackgroundDrawable(drButtonOn);
			btnGetGift.setTextColor(Color.WHITE);
			btnGetGift.setEnabled(true);
		}else{
			// For example, residual 3 and status 1 make the gift claimable, while residual 0 or
			// status 0 shows it as ended with the button disabled.
			if(giftbean.residual > 0 && giftbean.status != 0 ){
				gift_state.setText("目前可领取");
				gift_state.setTextColor(colorOn);
				gift_state.setBackgroundDrawable(drStateOn);
				
				btnGetGift.setText("一键领取礼包");
				btnGetGift.setBackgroundDrawable(drButtonOn);
				btnGetGift.setTextColor(Color.WHITE);
				btnGetGift.setEnabled(true);
			}else{
				gift_state.setText("礼包发放结束");
				gift_state.setTextColor(colorOff);
				gift_state.setBackgroundDrawable(drStateOff);
				btnGetGift.setText("抱歉，您来晚了，礼包已发完");
				btnGetGift.setBackgroundDrawable(drButtonOff);
				btnGetGift.setTextColor(Color.WHITE);
				btnGetGift.setEnabled(false);
			}
		}

		// The new listener replaces the old one, so the button always acts on the gift shown last.
		btnGetGift.setOnClickListener(new GiftGetClick(giftbean));
		return giftsDetailView;
	}
	
	/*领取礼包对话框*/
	public void showGiftDialog(String code){
		// The dialog and its copy listener are created once, by whichever overload runs first; the
		// texts of a failed or repeated claim shown before are set back to those of a new code.
		if(giftDialog == null ){
			giftDialog = new GiftDialog(getContext());
			giftDialog.setCopyCodeClick(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The trimmed code is copied and toasted. An empty one, as in the failure dialog,
					// just closes the dialog and leaves the clipboard alone.
					String giftCode = giftDialog.giftCodeView.getText().toString().trim();
					if(!TextUtils.isEmpty(giftCode)){
						ClipboardManager  cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);  
						cmb.setText(giftCode);  
						ToastUitl.ToastMessage(getContext(), "复制内容：" + giftCode);
					}
					giftDialog.dismiss();
				}
			});
		}
		// The code text is what the copy listener later reads back from the dialog.
		giftDialog.setCode(code);		
		giftDialog.setTitle("领取成功");
		giftDialog.setContent("以下是您的礼包码");
		giftDialog.setCloseText("复制礼包码");
		giftDialog.show();
	}
	
	public void showGiftDialog(String code,String title,String content,String closeText){
		// The dialog is shared with the one-argument overload, which sets its own title, content
		// and close text again.
		if(giftDialog == null ){
			giftDialog = new GiftDialog(getContext());
			giftDialog.setCopyCodeClick(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This listener copies the code untrimmed, unlike the one in the other
					// overload.
					String giftCode = giftDialog.giftCodeView.getText().toString();
					if(TextUtils.isEmpty(giftCode)){
						giftDialog.dismiss();
					}else{
						ClipboardManager  cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);  
						cmb.setText(giftCode);  
						ToastUitl.ToastMessage(getContext(), "复制内容：" + giftCode);
						giftDialog.dismiss();
					}
				}
			});
		}
		giftDialog.setCode(code);
		giftDialog.setTitle(title);
		giftDialog.setContent(content);
		// A null closeText keeps whatever close text the dialog had before.
		if(closeText != null) giftDialog.setCloseText(closeText);
		giftDialog.show();
	}

	/*加载礼包列表数据*/
	class LoadGiftData extends AsyncTask<Void, Void, Gift>{

		@Override
		protected Gift doInBackground(Void... params) {
			// The request runs on the background thread; a null parse result leads to the no-data
			// view.
			String result = ApiClientAccount.getInstance(getContext()).getGifts();
			return Gift.pareJson(result);
		}

		@Override
		protected void onPostExecute(Gift result) {

			// No result shows the no-data view; an empty game list does too only if the other list
			// is also empty. For example, no game gifts and two other gifts build the data view
			// with an empty game section.
			if (result == null){
				initNoDataViews(getContext());
			}else if ((result.sdkGifts == null || result.sdkGifts.size() == 0)){
				boolean issdkNull = false ;
				boolean isotherNull = false;			
				if(result.sdkGifts == null || result.sdkGifts.size() == 0) 
					 issdkNull = true;
				if(result.otherGifts == null || result.otherGifts.size() == 0) 
					 isotherNull = true;
				if(issdkNull && isotherNull) {
					initNoDataViews(getContext());
				}else{
					initDataViews(getContext(), result);
				}
				
				
			} else{
				initDataViews(getContext(), result);
			}
		}
	}
	

	/*领取礼包*/
	class ReceiveGiftData extends AsyncTask<Gift, Void, String>{
		@Override
		protected String doInBackground(Gift... params) {
			// params[0] is the gift passed by GiftGetClick, and only its id is sent.
			return ApiClientAccount.getInstance(getContext()).getGift(params[0].id);
		}

		@Override
		protected void onPostExecute(String result) {
			// A response code of 0 carries data with a status: 0 means a freshly issued code, and
			// any other value means a code this user already claimed. Any other response code
			// shows the failure dialog with an empty code, and so does no answer or one that does
			// not parse.
			try {
			      JSONObject jsonResult = new JSONObject(result);
			      int code = jsonResult.getInt("code");
			      if (code == 0) {
			    	  	// The extracted data is parsed again as an object holding status and code;
			    	  	// a missing field throws and lands in the catch.
			    	  	String data = ApiClientAccount.getInstance(getContext()).parseJsonData(result);
			    	  	JSONObject jsonCode = new JSONObject(data);
			    	  	int status = jsonCode.getInt("status");
			    	  	if(status == 0){
			    	  		showGiftDialog(jsonCode.getString("code"));
			    	  	}else{
			    	  		showGiftDialog(jsonCode.getString("code"), "您已经领取过该礼包", "礼包每人只能领取一个哦\n以下是您的礼包码", "复制礼包码");
			    	  	}
					} else {
						/*异常*/
						showGiftDialog("", "礼包领取失败", "当前领取礼包人数比较多\n建议您稍后再试一次", "我知道了");
					}
			} catch (Exception e) {
				showGiftDialog("", "礼包领取失败", "当前领取礼包人数比较多\n建议您稍后再试一次", "我知道了");
			}finally{
				// Clearing the flag here, after whichever dialog was shown, lets the next tap
				// start a new claim even after a failure.
				isGetGifting = false;
			}
		}
		
	}
	
	@Override
	public void setActivity(AccountActivity accountActivity){
		this.accountActivity = accountActivity;
	}
	
	/*加载数据*/
	private void loadData(){
		// A new task is made each time, since an AsyncTask instance can execute only once.
		loadGiftData = new LoadGiftData();
		loadGiftData.execute();
	}
	
	/*详情点击*/
	class GiftClick implements OnClickListener{
		Gift giftbean = null;
		public GiftClick(Gift giftbean){
			this.giftbean = giftbean;
		}

		@Override
		public void onClick(View v) {
			// Pushes the shared detail view, refilled for this row's gift, then hides the bottom
			// bar.
			accountActivity.pushView2Stack(initGiftDetailView(this.giftbean));	
			accountActivity.hideBottom();
		}
		
	}
	/*领取礼包*/
	class GiftGetClick implements OnClickListener{
		Gift giftbean = null;
		public GiftGetClick(Gift giftbean){
			this.giftbean = giftbean;
		}
		@Override
		public void onClick(View v) {
			/*跳转页面*/
			if(!TextUtils.isEmpty(giftbean.url)){
				 // Opens the gift's url in WebviewPageActivity with flag 1, started as a new task.
				 Intent intent = new Intent(accountActivity,WebviewPageActivity.class);
				 intent.putExtra("webview_url", giftbean.url);
			     intent.putExtra("flag", 1);
			     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);				
				 accountActivity.startActivity(intent);
			}else{
				/* 请求礼包*/
				if (isGetGifting){
					// A tap while a claim is pending only toasts and logs, so no second request is
					// sent.
					ToastUitl.ToastMessage(accountActivity, "礼包在领取中...");
					Logger.d("礼包在领取中。。。");
				} else{
					isGetGifting = true;
					new ReceiveGiftData().execute(giftbean);
				}
			}			
		}
	}
}
