/*
 * Renders the account settings page: a header with the current user's name and ID, then a list of
 * settings rows built in code from two parallel arrays. Account data comes from the static
 * AccountActivity.user, and navigation goes through the AccountActivity handed in by setActivity.
 * Tapping a row sets the activity title and pushes a lazily created child view onto the activity's
 * view stack, or shows a confirmation dialog for switching accounts. refreshView keeps the phone
 * row's label in step with whether a mobile number is bound.
 */
package cn.welrivel.sdk.ui.accountview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welrivel.sdk.AccountActivity;
import cn.welrivel.sdk.ui.BaseAccountView;
import cn.welrivel.sdk.ui.BaseHintDialog;
import cn.welrivel.sdk.ui.BindEmailView;
import cn.welrivel.sdk.ui.BindPhoneView;
import cn.welrivel.sdk.ui.LoginDeviceView;
import cn.welrivel.sdk.ui.NoticeView;
import cn.welrivel.sdk.ui.PasswordAmendView;
import cn.welrivel.sdk.ui.RealNameView;
import cn.welrivel.sdk.ui.RechargeLimitView;
import cn.welrivel.sdk.ui.UserInfoUpdateView;

import java.util.HashMap;
import java.util.Map;

public class AccountPageView extends BaseAccountView implements View.OnClickListener{
	/**
	 * Null until setActivity is called, so every navigation method and click handler depends on
	 * setActivity having run first.
	 */
	private AccountActivity accountActivity;
	/**
	 * Set to true by every row click, including the switch-account row that opens no sub view;
	 * nothing in this class resets it.
	 */
	public boolean isSubView;
	
	
	/*标识是否显示切换到邮箱视图*/
	public boolean isShowEmailView;
	
	private static final String UnBIND_PHONE = "解绑手机";
	private static final String BIND_PHONE = "绑定手机";
	
	public RechargeLimitView rechargeLimitView;
	
	/*账户设置的项名称，项图标*/
	private String[] itemNames=null;
	private String[] itemIcons=null;
	/**
	 * Maps each row index to that row's label view, so refreshView can relabel the phone row in
	 * place without rebuilding the list.
	 */
	private Map<Integer, TextView> mapItemName=null;
	
	private LinearLayout itemLayout;
	
	private TextView userInfoUpdateView;
	
	public UserInfoUpdateView infoUpdateView;
	/*账户页*/
	private PasswordAmendView passwordView;
	private BindPhoneView bindPhoneView;
	public BindEmailView bindEmailView;
	private BaseHintDialog baseHintDialog;
	private RealNameView realNameView;
	private NoticeView noticeView;
	private LoginDeviceView deviceView;
	
	
	
	public AccountPageView(Context context, AttributeSet attrs){
		super(context,attrs);
		init(context);
	}
	
	public AccountPageView(Context context){
		super(context);
		init(context);
	}

	public AccountPageView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		
		init(context);
	}
	/**
	 * Resources are looked up by name through getIdentifier, so every layout, id, drawable and
	 * color name used here must exist in the host app's package.
	 */
	private void init(Context context){
		LayoutInflater.from(context).inflate(getResources().getIdentifier("welrivel_account_page", "layout",context.getPackageName()), this);
		itemLayout = (LinearLayout) findViewById(getResources().getIdentifier("welrivel_item_layout", "id", context.getPackageName()));
		userInfoUpdateView = (TextView) findViewById(getResources().getIdentifier("welrivel_user_info_update","id",context.getPackageName()));
		TextView tv_3k_account = (TextView) findViewById(getResources().getIdentifier("welrivel_tv_3k_account", "id", context.getPackageName()));
		TextView tv_3k_id = (TextView) findViewById(getResources().getIdentifier("welrivel_tv_3k_id", "id", context.getPackageName()));
		userInfoUpdateView.setOnClickListener(this);
		tv_3k_account.setText("账号:"+AccountActivity.user.getName());
		tv_3k_id.setText("ID:" + AccountActivity.user.getUid());
		initItemsData();
		View view;
		// Each row's position in itemNames is also its ItemClick index, so the array order must
		// match the switch cases in ItemClick.onClick.
		for(int i=0;i<itemNames.length;i++){
			if(mapItemName==null){
				mapItemName=new HashMap<Integer, TextView>();
			}
			view=LayoutInflater.from(context).inflate(getResources().getIdentifier("welrivel_account_page_item","layout",context.getPackageName()), null);
			TextView itemNameView=(TextView) view.findViewById(getResources().getIdentifier("welrivel_tv_item_name", "id", context.getPackageName()));
			ImageView iconView=(ImageView) view.findViewById(getResources().getIdentifier("welrivel_icon","id",context.getPackageName()));
			iconView.setImageResource(getResources().getIdentifier(itemIcons[i], "drawable", context.getPackageName()));
			itemNameView.setText(itemNames[i]);
			mapItemName.put(i, itemNameView);
			view.setTag(i);
			view.setOnClickListener(new ItemClick(i));
			itemLayout.addView(view);
			//分割线
			int color=getContext().getResources().getColor(getResources().getIdentifier("welrivel_line", "color",getContext().getPackageName()));
			// A 1-pixel, full-width divider is added after every row, including the last one.
			View line=new View(context);
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
			line.setLayoutParams(params);
			line.setBackgroundColor(color);
			itemLayout.addView(line);
			
			// When getChargeLimitViewCfg() is 0, the recharge row and its divider are hidden but
			// kept in the layout, so the later rows keep indices 4 to 6.
			if(itemNames[i].equals("充值限额") && AccountActivity.user.getChargeLimitViewCfg()==0){
				view.setVisibility(GONE);
				line.setVisibility(GONE);
			}
		}
	}
	
	@Override
	public void refreshView(){
		// Only the phone row's label changes; its click index stays 1. For example, after a number
		// is bound, the label at index 1 switches from the bind text to the unbind text.
		if(TextUtils.isEmpty(AccountActivity.user.getMobile())){
			for(int i=0;i<itemNames.length;i++){
				if(itemNames[i].equals(UnBIND_PHONE)){
					itemNames[i]=BIND_PHONE;
					if(mapItemName!=null && mapItemName.containsKey(i)){
						mapItemName.get(i).setText(itemNames[i]);
					}
				}
			}
		}else{
			for(int i=0;i<itemNames.length;i++){
				if(itemNames[i].equals(BIND_PHONE)){
					itemNames[i]=UnBIND_PHONE;
					if(mapItemName!=null && mapItemName.containsKey(i)){
						mapItemName.get(i).setText(itemNames[i]);
					}
				}
			}
		}
	}
	
	
	/**
	 * Fills the labels and the icon drawable names as two parallel arrays of seven entries each,
	 * where icon i belongs to label i.
	 */
	private void initItemsData(){
		if(AccountActivity.user!=null){
			itemNames=new String[] {"修改密码","绑定手机","实名认证","充值限额","提醒通知","登录设备","切换账号"};
			itemIcons=new String[]{
					"welrivel_icon_updatepwd", "welrivel_icon_bind_phone",
					"welrivel_icon_real_name", "welrivel_icon_quota",
					"welrivel_icon_notice", "welrivel_icon_myphone",
					"welrivel_icon_switch"};
		}else{
			itemNames = new String[0];
		}
		
		/*若手机已绑定则将itemNames中的bind_phone修改为unbind_phone*/
		if(!TextUtils.isEmpty(AccountActivity.user.getMobile())){
			// The phone row starts with the bind label, so a user who already has a mobile number
			// gets the unbind label before any rows are inflated.
			for(int i=0;i<itemNames.length;i++){
				if(itemNames[i].equals(BIND_PHONE)){
					itemNames[i]=UnBIND_PHONE;
				}
			}
		}
	}
	
	/**
	 * 跳转到实名认证页面
	 */
	public void gotoRealNameView(String scene){
	    // The scene is only used the first time the real-name view is created, because
	    // initRealNameView returns the cached instance afterwards.
	    accountActivity.hideBottom();
        accountActivity.setTitle("实名认证");
        accountActivity.pushView2Stack(initRealNameView(scene));
	}
	/**
	 * 跳转到充值限额页面
	 */
	public void gotoRechargeLimitView(){
	    // Does nothing when the recharge limit page is disabled, which matches the hidden row in
	    // init.
	    if(AccountActivity.user.getChargeLimitViewCfg()==0)return;
	    accountActivity.hideBottom();
        accountActivity.setTitle("充值限额");        
        accountActivity.pushView2Stack(initRechargeLimitView());
	}
	/**
	 * 跳转到修改密码界面
	 */
	public void gotoUpdatePWD(){
		accountActivity.hideBottom();
		accountActivity.setTitle("修改密码");
		accountActivity.pushView2Stack(initPasswordAmendView());
	}

	@Override
	public void onClick(View v) {
		 // Only the info-update text is registered with this listener; the rows use ItemClick
		 // instead.
		 if(v==userInfoUpdateView){
			accountActivity.setTitle("完善信息");
			accountActivity.pushView2Stack(initUserInfoUpdateView());
			accountActivity.hideBottom();
		}
	}
	
	/**
	 * Holds the row index captured when the row was built, so the click handler does not need to
	 * read the view's tag.
	 */
	class ItemClick implements android.view.View.OnClickListener{
		int position;
		public ItemClick(int position){
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			// The switch-account row opens a dialog instead of pushing a view, so it leaves the
			// activity's bottom area visible.
			if(position!=6){
				accountActivity.hideBottom();
			}
			isSubView=true;
			
			switch (position) {
			case 0://修改密码
				accountActivity.setTitle("修改密码");
				accountActivity.pushView2Stack(initPasswordAmendView());
				break;
			case 1://绑定手机
				// The title is chosen from the current mobile value at click time, so it agrees
				// with the label that refreshView last set.
				if(TextUtils.isEmpty(AccountActivity.user.getMobile())){
					accountActivity.setTitle("绑定手机");
				}else{
					accountActivity.setTitle("解绑手机");
				}
				accountActivity.pushView2Stack(initBindPhoneView());
				break;
			case 2://实名认证
				accountActivity.setTitle("实名认证");
				accountActivity.pushView2Stack(initRealNameView(null));
				break;
			case 3://充值限额
				accountActivity.setTitle("充值限额");				
				accountActivity.pushView2Stack(initRechargeLimitView());
				break;
			case 4://提醒通知
				accountActivity.setTitle("提醒通知");
				accountActivity.pushView2Stack(initNoticeView());
				break;
			case 5://登录设备
				accountActivity.setTitle("登录设备");
				accountActivity.pushView2Stack(initLoginDeviceView());
				break;
			case 6://切换账号
				baseHintDialog=new BaseHintDialog(getContext());
				baseHintDialog.setTitle("切换账号提示");
				baseHintDialog.setContent("请确认是否退出当前角色\n使用其他账号登录游戏");
				baseHintDialog.showBottomAction();
				// The first listener only closes the dialog. The second one confirms: it closes
				// the dialog, broadcasts the change-user action and finishes the activity.
				baseHintDialog.setBottomActionClick(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						baseHintDialog.dismiss();
					}
				}, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						baseHintDialog.dismiss();
						Intent intent=new Intent();
						intent.setAction("cn.welrivel.change.user");
						getContext().sendBroadcast(intent);
						accountActivity.finish();
					}
				});
				baseHintDialog.show();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Each init method creates its view once and then returns the same instance, so a page pushed
	 * again keeps the state it had before.
	 */
	private View initPasswordAmendView(){
		if (passwordView == null) {
			passwordView = new PasswordAmendView(getContext());
		}
		return passwordView;
	}
	private View initBindPhoneView() {
		if(null==bindPhoneView){
			bindPhoneView=new BindPhoneView(getContext(),accountActivity);
		}
		return bindPhoneView;
	}
	private View initRealNameView(String scene) {
		if(null==realNameView){
			realNameView=new RealNameView(getContext(),accountActivity,scene);
		}
		return realNameView;
	}
	private View initNoticeView(){
		if(null==noticeView){
			noticeView=new NoticeView(getContext());
		}
		return noticeView;
	}
	private View initLoginDeviceView(){
		if(null==deviceView){
			deviceView=new LoginDeviceView(getContext());
		}
		return deviceView;
	}

	private View initUserInfoUpdateView(){
		if(infoUpdateView==null){
			infoUpdateView=new UserInfoUpdateView(getContext());
		}
		return infoUpdateView;
	}
	
	private View initRechargeLimitView(){
	    if(rechargeLimitView==null){
	        rechargeLimitView=new RechargeLimitView(getContext());
	    }
	    return rechargeLimitView;
	}

	@Override
	public void setActivity(AccountActivity accountActivity) {
		this.accountActivity=accountActivity;		
	}
}
