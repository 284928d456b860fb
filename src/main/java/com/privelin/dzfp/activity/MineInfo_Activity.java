/*
 * Shows the account page and routes its rows to other screens. The static MyApplication.haveLogin
 * flag drives almost every branch: onResume uses it to show either the login button or the logout
 * row and to fill the two account text fields, and two of the row listeners use it to choose
 * between their target screen and LoginActivity. Logging out clears that flag and the stored
 * "isLogin" preference, then closes the page with result code 2. Views must be bound in init
 * before setFakeBoldtext and listener run, since both use the fields init assigns.
 */
package com.privelin.dzfp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privelin.dzfp.MyApplication;
import com.privelin.dzfp.R;
import com.privelin.dzfp.help.DialogHb;
import com.privelin.dzfp.help.PreferenceUtils;
import com.privelin.dzfp.help.UpdateVersionService;

public class MineInfo_Activity extends Activity {
    /**
     * Row containers that get click listeners in listener(); back_login_rl is also the logout row
     * whose visibility onResume switches against the login button.
     */
    RelativeLayout back,mine_rl,qure_rl,gengxin_rl,qingchuip_rl,rengzhengqiye_rl,mine_tic_rl,back_login_rl,bang_rl,setcom_rl,set_rl;
    /**
     * name_tx and num are rewritten on every resume; most of the others are only given fake bold
     * by setFakeBoldtext.
     */
    TextView name,name_tx,num,bang,mine_tic,set,qure,gengxin,qingchu,renzhengqiye,setcom,tcdl;
    Button Login_btn;
    /**
     * Holds the latest update checker; each tap on the update row builds a new one and replaces
     * it.
     */
    UpdateVersionService updateVersionService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_info);
        // init has to run after setContentView, because every findViewById in it searches the
        // layout that was just set.
        init();

    }

    private void init() {
        name = (TextView) findViewById(R.id.name_mine_tx);
        name_tx = (TextView) findViewById(R.id.name_mine_info_tx);
        num = (TextView) findViewById(R.id.num_mine_info);
        mine_tic = (TextView) findViewById(R.id.mine_tic_tx);
        bang = (TextView) findViewById(R.id.mine_bang_tx);
        set = (TextView) findViewById(R.id.set_tx);
        back= (RelativeLayout) findViewById(R.id.rl_back_mine);
        mine_rl = (RelativeLayout) findViewById(R.id.mine_info_info_rl);
        mine_tic_rl = (RelativeLayout) findViewById(R.id.mine_tic_rela);
        bang_rl = (RelativeLayout) findViewById(R.id.bang_relayout);
        set_rl= (RelativeLayout) findViewById(R.id.set_relayout);
        back_login_rl = (RelativeLayout) findViewById(R.id.back_login_mine);
        qure_rl= (RelativeLayout) findViewById(R.id.qure_relayout);
        setcom_rl= (RelativeLayout) findViewById(R.id.setcom_relayout);
        qure = (TextView) findViewById(R.id.qure_tx);
        qingchuip_rl = (RelativeLayout) findViewById(R.id.qingchuip_relayout);
        rengzhengqiye_rl= (RelativeLayout) findViewById(R.id.renzhengqiye_relayout);
        qingchu = (TextView) findViewById(R.id.qingchuip_tx);
        renzhengqiye = (TextView) findViewById(R.id.renzhengqiye_tx);
        gengxin = (TextView) findViewById(R.id.gengxin_tx);
        setcom = (TextView) findViewById(R.id.setcom_tx);
        tcdl = (TextView) findViewById(R.id.tcdl);
        Login_btn = (Button) findViewById(R.id.mine_login);
        gengxin_rl = (RelativeLayout)findViewById(R.id.gengxin_relayout);

        // Both calls use the fields assigned above, so a view missing from the layout leaves its
        // field null and fails here.
        setFakeBoldtext();
        listener();
    }


    @Override
    protected void onResume() {
        // Runs on every return to this screen, not only after creation, so coming back from
        // LoginActivity shows the current login state without recreating the activity.
        super.onResume();
        if(MyApplication.haveLogin == true){
            Login_btn.setVisibility(View.GONE);
            back_login_rl.setVisibility(View.VISIBLE);
            // The account name counts as unbound when it is empty or holds the literal text
            // "null"; grusername below is checked for emptiness only.
            if(TextUtils.isEmpty(MyApplication.username)|| "null".equals(MyApplication.username)) {
                name_tx.setText("未绑定");
            }else {
                name_tx.setText(MyApplication.username);
            }
            if(TextUtils.isEmpty(MyApplication.grusername)){
                num.setText("未绑定");
            }else {
                num.setText(MyApplication.grusername);
            }

        }else {
            // Logged out: both fields show the same placeholder, and in each branch exactly one of
            // the login button and the logout row is visible.
            name_tx.setText("未登录");
            num.setText("未登录");
            Login_btn.setVisibility(View.VISIBLE);
            back_login_rl.setVisibility(View.GONE);
        }

    }

    /**
     * Switches on the paint's synthetic bold, so the text looks bold with whatever typeface the
     * layout sets.
     */
    private void setFakeBoldtext(){
        name.getPaint().setFakeBoldText(true);
        name_tx.getPaint().setFakeBoldText(true);
        mine_tic.getPaint().setFakeBoldText(true);
        bang.getPaint().setFakeBoldText(true);
        set.getPaint().setFakeBoldText(true);
        qure.getPaint().setFakeBoldText(true);
        qingchu.getPaint().setFakeBoldText(true);
        gengxin.getPaint().setFakeBoldText(true);
        setcom.getPaint().setFakeBoldText(true);
        renzhengqiye.getPaint().setFakeBoldText(true);
    }

    private void listener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        set_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings row opens EcyserGetPasswordActivity whatever the login state.
                startActivity(new Intent(MineInfo_Activity.this,EcyserGetPasswordActivity.class));

            }
        });

        setcom_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This row only shows a dialog, as rengzhengqiye_rl and mine_tic_rl below do.
                DialogHb.showdialog(MineInfo_Activity.this, "功能暂未开放");
            }
        });

        mine_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Profile details need a logged-in user; otherwise the tap opens LoginActivity,
                // and onResume refreshes this page once the user comes back.
                if(MyApplication.haveLogin == true){
                    startActivity(new Intent(MineInfo_Activity.this,MineContetnActivity.class));
                }else {
                    startActivity(new Intent(MineInfo_Activity.this,LoginActivity.class));
                }
            }
        });

        rengzhengqiye_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             DialogHb.showdialog(MineInfo_Activity.this, "功能暂未开放");
            }
        });

        back_login_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the in-memory flag and the stored "isLogin" preference, so the
                // process and any later read of that key see the user as logged out.
                MyApplication.haveLogin = false;
                PreferenceUtils.setPrefString(MineInfo_Activity.this, "isLogin", "false");
                Toast.makeText(MineInfo_Activity.this,"成功注销登录",Toast.LENGTH_SHORT).show();
                Intent intent=new Intent();
                // The caller receives result code 2 only if it started this screen for a result;
                // setResult must come before finish for the code to be delivered.
                setResult(2,intent);
                finish();
            }
        });

        Login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MineInfo_Activity.this,LoginActivity.class));
            }
        });

        bang_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Opens CurrentActivity with no login check, unlike the profile and qure rows.
               startActivity(new Intent(MineInfo_Activity.this,CurrentActivity.class));
            }
        });

        mine_tic_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHb.showdialog(MineInfo_Activity.this, "功能暂未开放");

            }
        });

        qure_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Same gate as the profile row: MyEcuActivity when logged in, LoginActivity
               // otherwise.
               if(MyApplication.haveLogin == true){
                    startActivity(new Intent(MineInfo_Activity.this,MyEcuActivity.class));
                }else {
                    startActivity(new Intent(MineInfo_Activity.this,LoginActivity.class));
                }
            }
        });

        qingchuip_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Opens setIpActivity with no login check.
               Intent intent = new Intent(MineInfo_Activity.this, setIpActivity.class);
                startActivity(intent);
            }
        });

        gengxin_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed version-check endpoint; the static chose value is set before the service
                // is built, and each tap starts a fresh checkUpdate.
                String url = "http://www.invoice-portal.example/test/wxfp/checkVersion/check.do";
                UpdateVersionService.chose=1;
                updateVersionService = new UpdateVersionService(url, MineInfo_Activity.this);
                updateVersionService.checkUpdate();
            }
        });
    }

}
