/*
 * Registers a new account from nickname, mobile number, SMS code, password and optional invitation
 * code. Asking for a code starts a sixty-second countdown thread that relabels the code button
 * once a second, and also requests the SMS. After a send counted as successful, a content observer
 * watches the SMS provider and copies a six-digit code into the code field. onGetCode checks the
 * fields and calls the signup service with the device id, and goHome stores the returned user and
 * opens home. onDestroy removes the observer.
 */
package com.xs.portfolio.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.xs.portfolio.AppContext;
import com.xs.portfolio.AuthorityUtil;
import com.xs.portfolio.R;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.SmsService;
import com.xs.portfolio.services.UserService;
import com.xs.portfolio.util.StringUtils;
import com.xs.portfolio.web.Function;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
    private EditText vailCodeInput;
    private EditText passwordInput;
    private EditText invitationCodeInput;


    /**
     * 获取验证码后倒计时的剩余秒数
     */
    private volatile int message_time_i = 0;

    /** Number of the latest countdown; an older countdown thread stops when a new one starts. */
    private volatile int countdownRun = 0;

    /**
     * Registered at most once, after the first send counted as successful, and unregistered in
     * onDestroy.
     */
    private CodeSmsObserver codeSmsObserver;

    EditText nickNameInput;
    EditText mobileInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_page);

        initEdit();
    }

    @Override
    protected void onDestroy() {
        if (codeSmsObserver != null) {
            // Unregistering stops callbacks into an activity that is being destroyed.
            getContentResolver().unregisterContentObserver(codeSmsObserver);
            codeSmsObserver = null;
        }
        super.onDestroy();
    }

    private void initEdit() {
        nickNameInput = (EditText) this.findViewById(R.id.register_nick_name);
        mobileInput = (EditText) this.findViewById(R.id.register_account);
        vailCodeInput = (EditText) this.findViewById(R.id.reg_vail_code);
        passwordInput = (EditText) this.findViewById(R.id.register_password);
        invitationCodeInput = (EditText) this.findViewById(R.id.invitation_code);

        final Button getCode = (Button) this.findViewById(R.id.reg_get_mobile_code);
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                String mobile = mobileInput.getEditableText().toString();
                getCode.setEnabled(false);
                // Taking a new number makes any earlier countdown thread see a mismatch and stop,
                // so only the latest thread drives the button.
                final int run = ++countdownRun;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The thread itself resets the shared counter to 60, so a new countdown
                        // restarts the count.
                        message_time_i = 60;
                        while (message_time_i > 0 && run == countdownRun) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Checking again after the sleep keeps an outdated thread from
                            // decrementing the counter that the newer thread now uses.
                            if (run != countdownRun) {
                                break;
                            }
                            // The value is copied before posting because the UI runnable runs
                            // later, when the field may have changed; e.g. the first tick posts 59
                            // and shows (59s).
                            final int remaining = --message_time_i;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The posted update shows the counter value taken when it was
                                    // posted. The button is enabled again only when that value
                                    // is 0 or less.
                                    if (remaining <= 0) {
                                        getCode.setEnabled(true);
                                        getCode.setText("获取");
                                    } else {
                                        getCode.setText("(" + remaining + "s)重新获取");
                                    }
                                }
                            });
                        }
                    }
                }).start();

                SmsService.instance().request(RegisterActivity.this, mobile, new Function<String>() {
                            @Override
                            public void apply(String msg) {
                                // A non-blank reply message counts as failure, and a blank one as
                                // success.
                                boolean messageSendFlag = StringUtils.isNotBlank(msg);
                                showToastOnly(messageSendFlag ? "验证码发送失败" : "发送成功。");
                                // The observer is created only once and watches the whole SMS
                                // provider, including its sub-URIs.
                                if (!messageSendFlag && codeSmsObserver == null) {
                                    codeSmsObserver = new CodeSmsObserver(new Handler());
                                    getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, codeSmsObserver);
                                }
                            }
                        }
                );
            }
        });

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code button is enabled only for eleven or more characters, e.g. a ten-digit
                // entry keeps it disabled.
                if (s.length() > 10) {
                    getCode.setEnabled(true);
                } else {
                    getCode.setEnabled(false);
                }
            }
        });
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    public void showProgressDialog() {
        showProgressDialog("正在注册...");
    }

    public void onGetCode(View view) {
        String nickName = nickNameInput.getEditableText().toString();
        String account = mobileInput.getEditableText().toString();
        String code = vailCodeInput.getEditableText().toString();
        String password = passwordInput.getEditableText().toString();
        String invitationCode = invitationCodeInput.getEditableText().toString();

        TelephonyManager telphonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String deviceID = telphonyManager.getDeviceId();

        // Fields are checked in a fixed order and only the first blank one is reported; the
        // invitation code may stay empty.
        if (StringUtils.isBlank(account)) {
            showToast(getResources().getString(R.string.login_error_phone_number_empty));
        } else if (StringUtils.isBlank(password)) {
            showToast(getResources().getString(R.string.login_error_password_empty));
        } else if (StringUtils.isBlank(code)) {
            showToast("验证码不能为空!");
        } else if (StringUtils.isBlank(nickName)) {
            showToast(getResources().getString(R.string.login_error_nickname_empty));
        } else {
            showProgressDialog();
            UserService.instance().signup(this, account, password, nickName, invitationCode, code, deviceID, new Function<UserDTO>() {

                @Override
                public void apply(UserDTO t) {
                    // Signup's result goes straight to home as the new user.
                    goHome(t);
                }

            });
        }
    }

    /**
     * The user is stored in the application context and the preferences, as a full (not guest)
     * member, before home is opened.
     */
    protected void goHome(UserDTO obj) {
        AuthorityUtil.setAuthorityMap(false, new HashMap<Integer, Boolean>());
        AppContext appContext = (AppContext) getApplication();
        appContext.setmUserDTO(obj);
        appContext.updateUserDto();
        UIHelper.showHome(RegisterActivity.this);
    }

    //系统发信监听
    class CodeSmsObserver extends ContentObserver {
        public CodeSmsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean bChange) {
            // Looks at messages from the last 60 seconds (1000 * 60 ms), newest first, for a body
            // containing a fixed marker text, and takes its first run of six digits, e.g. a body
            // with 123456 fills in 123456.
            final String CODE = "content://sms/";
            String[] projection = new String[]{"body"};
            String where = " date >  " + (System.currentTimeMillis() - 1000 * 60);
            Cursor cur = null;
            // Any exception from the query or the cursor is ignored, and the finally block closes
            // the cursor in every case.
            try {
                cur = getContentResolver().query(Uri.parse(CODE), projection, where, null, "date desc");
                if (cur != null) {
                    while (cur.moveToNext()) {
                        String number = cur.getString(cur.getColumnIndex("body"));// 短信内容
                        if (number.contains("示例平台")) {
                            Pattern p = Pattern.compile("[0-9]{6}");
                            Matcher m = p.matcher(number);
                            if (m.find()) {
                                // The match is exactly six characters long, so the substring keeps
                                // all of it.
                                String res = m.group().substring(0, 6);//截取验证码
                                vailCodeInput.setText(res);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cur != null)
                    cur.close();
            }
        }

    }
}
