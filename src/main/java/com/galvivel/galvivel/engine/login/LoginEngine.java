/*
 * Wraps the login, registration and password-recovery requests of NetImpl and turns each server
 * reply into a LoginEvent inner-class event posted on the shared EventBus, so callers subscribe
 * for results instead of getting return values. The constructor opens the database through
 * DatabaseManager, and closeEngine closes it and unregisters the context from the bus, so it
 * belongs after the last request. Each reply carries a SUCCESS field whose value picks the event's
 * outcome and message. Network errors and unparsable replies become failure events rather than
 * exceptions.
 */
package com.galvivel.galvivel.engine.login;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.database.DatabaseManager;
import com.galvivel.galvivel.api.net.NetImpl;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.AppConstant;
import com.galvivel.galvivel.util.CheckUtil;
import com.galvivel.galvivel.util.SharedPreferenceUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEngine {
	private Context context;
	private NetImpl netImpl;
	private EventBus eventBus;
	/**
	 * Enclosing instance for building events; the LoginEvent classes are non-static inner classes,
	 * so each one is created as loginEvent.new X(...).
	 */
	private LoginEvent loginEvent;
	private DatabaseManager dbManager;
	
	
	public LoginEngine(Context mContext, EventBus eventBus) {
		this.context = mContext;
		this.eventBus = eventBus;
		init();
	}

	/**
	 * Called from the constructor after context is set, because DatabaseManager.getInstance needs
	 * it; asks for a writable database before any request runs.
	 */
	public void init() {
		loginEvent = new LoginEvent();
		netImpl = new NetImpl();
		dbManager = DatabaseManager.getInstance(context);
		dbManager.getWritableDatabase();
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeEngine(){
		// Closes the database opened in init; after the next line the context no longer receives
		// events from this bus.
		dbManager.closeDatabase();
		eventBus.unregister(context);
	}
	
	/**
	 * 检查手机号是否已经注册
	 * 
	 * @param account
	 * @param pwd
	 * @param toActivity
	 */
	public void checkAccount(String account, String pwd, final Class<Activity> toActivity) {
		// Without a network connection no request is sent and no CheckCount event is posted at
		// all.
		if (CheckUtil.isNetworkAvailable(context)) {
			netImpl.login(account, pwd, new VolleyResultCallback() {
				@Override
				public void onSuccess(JSONObject result) {
					try {
						// Any positive SUCCESS counts as a found account; zero, negative,
						// non-numeric or missing values all post false.
						if (Integer.parseInt(result.getString("SUCCESS")) > 0) {
							eventBus.post(loginEvent.new CheckCount(true));
						} else {
							eventBus.post(loginEvent.new CheckCount(false));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						eventBus.post(loginEvent.new CheckCount(false));
					} catch (JSONException e) {
						e.printStackTrace();
						eventBus.post(loginEvent.new CheckCount(false));
					}
				}

				@Override
				public void onError(VolleyError error) {
					eventBus.post(loginEvent.new CheckCount(false));
				}
			});
		}
	}
	
	/**
	 * 登陆
	 * 
	 * @param name
	 * @param pwd
	 */
	public void login(final String name, final String pwd) {
		netImpl.login(name, pwd, new VolleyResultCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					// A positive SUCCESS is the user id: for SUCCESS "37" the raw value 37 is
					// stored under USERID, with the icon, name and typed account, before the
					// success event, so subscribers can read these preferences.
					if (Integer.parseInt((result.getString("SUCCESS")
							.toString())) > 0) {
						SharedPreferenceUtil.setPref(context,
								AppConstant.USERID, result.get("SUCCESS"));
						SharedPreferenceUtil.setPref(context,
								AppConstant.USERICON, result.getString("ICON"));
						SharedPreferenceUtil.setPref(context,
								AppConstant.USERNAME,
								result.getString("USAERNAME"));
						SharedPreferenceUtil.setPref(context,
								AppConstant.ACCOUNT, name);

						 eventBus.post(loginEvent.new
						 Login(true,""));
					} else if (Integer.parseInt((result.getString("SUCCESS")
							.toString())) == 0) {
						// A SUCCESS of exactly 0 means the password was wrong.
						eventBus.post(loginEvent.new Login(false,"登录失败，请检查密码是否输入错误"));
					} else {
						// Any negative SUCCESS means the account does not exist.
						eventBus.post(loginEvent.new Login(false,
								"帐号不存在"));
					}
				} catch (NumberFormatException e) {
					// A non-numeric SUCCESS or a missing key such as ICON posts a generic failure;
					// preferences written before the missing key stay written.
					e.printStackTrace();
					eventBus.post(loginEvent.new Login(false,
							"登陆失败"));
				} catch (JSONException e) {
					e.printStackTrace();
					eventBus.post(loginEvent.new Login(false,
							"登陆失败"));
				}
			}

			@Override
			public void onError(VolleyError error) {
				eventBus.post(loginEvent.new Login(false, "登陆失败"));
			}
		});
	}

	
	/**
	 * 发送手机验证码
	 * 
	 * @param phone
	 * @param select
	 *            "RE":用户通过手机号注册时获取验证码 "FO"：密码找回时获取验证码
	 */
	public void getCheckCode(String phone, final String select) {
		// The event's status tells subscribers which flow the reply belongs to: 0 for an error, 1
		// for registration ("RE"), 2 for password recovery ("FO").
		netImpl.getCode(select, phone, new VolleyResultCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				// Defaults to "0" so a reply without SUCCESS falls into the unknown-error branch
				// instead of throwing.
				String successCode = "0";
				try {
					successCode = result.getString("SUCCESS");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (successCode.equals("0")) {
					eventBus.post(loginEvent.new CheckCode(false,"未知错误，请再尝试一遍！",0));
				} else if (successCode.equals("1")) {
					if (select.equals("RE")) {
						eventBus.post(loginEvent.new CheckCode(true,"认证码已发送",1));
					} else if (select.equals("FO")) {
						eventBus.post(loginEvent.new CheckCode(true,"认证码已发送",2));
					}
				} else if (successCode.equals("-1")) {
					// -1 means the number is already registered when registering, or not yet
					// registered when recovering. SUCCESS values other than 0, 1 and -1, or a
					// select other than RE or FO, post no event.
					if (select.equals("RE")) {
						eventBus.post(loginEvent.new CheckCode(false,"该手机号已经被注册！",1));
					} else if (select.equals("FO")) {
						eventBus.post(loginEvent.new CheckCode(false,"该手机号还未注册！",2));
					}
				}

			}

			@Override
			public void onError(VolleyError error) {
				eventBus.post(loginEvent.new CheckCode(false,"未知错误，请再尝试一遍！",0));

			}
		});
	}

	/**
	 * 验证手机验证码
	 * 
	 * @param phone
	 * @param code
	 * @param select
	 */
	public void verifyCode(String phone, String code, final String select) {
		netImpl.sendCode(phone, code, select, new VolleyResultCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				Log.d("用户注册信息", "" + result.toString());
				try {
					// Only the recovery flow ("FO") forwards USERID, the value setNewPwd takes as
					// its first argument; registration passes an empty id.
					if (result.getString("SUCCESS").equals("1")) {
						if (select.equals("RE")) {
							eventBus.post(loginEvent.new VerifyCode(true,"",1,""));
						} else if (select.equals("FO")) {
							eventBus.post(loginEvent.new VerifyCode(true,"",2,result.getString("USERID")));
						}
					} else {
						eventBus.post(loginEvent.new VerifyCode(false,"输入手机验证码错误！",0,""));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					eventBus.post(loginEvent.new VerifyCode(false,"未知错误",0,""));
				}
			}

			@Override
			public void onError(VolleyError error) {
				eventBus.post(loginEvent.new VerifyCode(false,"未知错误，请再尝试一遍！",0,""));
			}
		});
	}

	/**
	 * 注册
	 * 
	 * @param phone
	 * @param pwd
	 * @param relName
	 */
	public void writeInfo(String phone, String pwd, String relName) {
		netImpl.registe(phone, pwd, relName, new VolleyResultCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				Log.d("填写注册信息", "" + result.toString());
				try {
					// Only SUCCESS "1" counts as registered; any other value posts a failure.
					if (result.getString("SUCCESS").equals("1")) {
						eventBus.post(loginEvent.new WriteRegisInfo(true, "注册成功"));
					} else {
						eventBus.post(loginEvent.new WriteRegisInfo(false, "注册失败"));
					}
				} catch (JSONException e) {
					eventBus.post(loginEvent.new WriteRegisInfo(false, "未知错误"));
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				eventBus.post(loginEvent.new WriteRegisInfo(false, "未知错误"));

			}
		});
	}

	/**
	 * 密码修改
	 * 
	 * @param userId
	 * @param newPwd
	 */
	public void setNewPwd(String userId, String newPwd) {
		netImpl.findPassword(userId, newPwd, new VolleyResultCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					// Only SUCCESS "1" counts as changed; any other value posts a failure.
					if (result.getString("SUCCESS").equals("1")) {
						eventBus.post(loginEvent.new FindPwd(true, "修改成功"));
					} else {
						eventBus.post(loginEvent.new FindPwd(false, "修改失败"));
					}
				} catch (JSONException e) {
					eventBus.post(loginEvent.new FindPwd(false, "未知错误"));
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				eventBus.post(loginEvent.new FindPwd(false, "未知错误")); 
			}
		});
	}
}
