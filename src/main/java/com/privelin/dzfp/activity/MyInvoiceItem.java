/*
 * Shows one invoice chosen by the fpdm and fphm extras and lets the user download it as a PDF.
 * init disables the download button and starts a worker thread that queries MineUrl.getFPInfo;
 * rtnData copies the parsed values into the activity's fields and returns resultType, which
 * handler checks on the main thread before filling the text views and enabling the button. A
 * download click builds a file URL from those stored fields and saves the file into a pdf folder
 * in external storage on another thread. On success myHandler opens PdfActivity with the file's
 * base name and closes this screen.
 */
package com.privelin.dzfp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privelin.dzfp.R;
import com.privelin.dzfp.help.DateUtil;
import com.privelin.dzfp.help.HttpDownloader;
import com.privelin.dzfp.help.MineUrl;
import com.privelin.dzfp.help.MineUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInvoiceItem extends Activity {
    Button delete, down;
    TextView payName,payee,code,num,price,time;
    String fphm,fpdm;
    /**
     * Set by rtnData on the worker thread from the last element of data; they stay null until a
     * SUCCESS reply is parsed.
     */
    String fpzt,companyname,ghdwmc,kprq,kpsj,jshj;
    String url;
    RelativeLayout back;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historycontent);
        init();

    }

    private void init() {
        delete = (Button) findViewById(R.id.bt_delete_history);
        payName= (TextView) findViewById(R.id.payname_text);
        payee= (TextView) findViewById(R.id.payee_text);
        code= (TextView) findViewById(R.id.code_text);
        num= (TextView) findViewById(R.id.num_text);
        price= (TextView) findViewById(R.id.price_text);
        time= (TextView) findViewById(R.id.time_text);
        back= (RelativeLayout) findViewById(R.id.rl_back_history);
        down = (Button) findViewById(R.id.bt_down_history);
        // This screen reuses the history layout but never offers delete.
        delete.setVisibility(View.GONE);

        // The button stays off until handler sees SUCCESS, so the download URL is never built
        // before kprq, kpsj and fpzt have been read.
        down.setEnabled(false);
        down.setBackgroundResource(R.drawable.buttongrey);

         intent = getIntent();
            fphm = intent.getStringExtra("fphm");
            fpdm = intent.getStringExtra("fpdm");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String rtndata;
                // A missing extra is concatenated into the query as the text "null".
                String result = MineUtil.getHttp(MineUrl.getFPInfo+"?fpdm="+fpdm+"&fphm="+fphm);
                 rtndata = rtnData(result);
                Message message =new Message();
                message.obj = rtndata;
                // handler reads only obj: the resultType string, or null when there was no reply
                // or the JSON was invalid.
                handler.sendMessage(message);

            }
        }).start();


        listener();
    }

    private void listener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    finish();
            }
        });

        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The dialog field is read later by the dismiss runnable and by myHandler, so it
                // must be assigned before the thread starts.
                dialog = ProgressDialog.show(MyInvoiceItem.this, "下载提示", "正在下载，请稍等...");
                url= "https://www.invoice-portal.example/test/invoice_search/base/fpcy/viewFile.do?fphm="+fphm+"&fpdm="+fpdm+"&kprq="+kprq+"&kpsj="+kpsj+"&fpzt="+fpzt;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String sdpath = Environment.getExternalStorageDirectory().toString();
                        File dir = new File(sdpath, "pdf");
                        dir.mkdir();
                        // The name joins fphm, fpdm and fpzt without separators, so 123, 456 and 0
                        // give pdf/1234560.pdf.
                        File file = new File(dir, fphm+fpdm+fpzt + ".pdf");
                        Runnable dismiss = new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        };
                        // Rejects a name whose canonical parent is not the pdf folder, such as one
                        // containing a path separator or "..", before anything is written; only
                        // the dialog is closed and no message is shown.
                        if (!isDirectChild(dir, file)) {
                            myHandler.post(dismiss);
                            return;
                        }
                        try {
                            // A failed createNewFile is only logged; the download result below
                            // decides what happens next.
                            file.createNewFile();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        // On download failure only the dialog is closed and this screen stays
                        // open.
                        if (!HttpDownloader.DownloadFile(url, file)) {
                            myHandler.post(dismiss);
                            return;
                        }

                        // An empty message is enough, since myHandler ignores its content and
                        // always opens the PDF.
                        Message message = new Message();
                        myHandler.sendMessage(message);
                    }
                }).start();

            }
        });
    }
    /**
     * Compares canonical paths, so links and ".." segments are resolved before the parent check;
     * an I/O error while resolving counts as not a child.
     */
    private static boolean isDirectChild(File dir, File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(dir.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    private ProgressDialog dialog = null;
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            Intent intent = new Intent(MyInvoiceItem.this, PdfActivity.class);
            // The name is passed without the .pdf suffix and has to match the one built in the
            // download thread, so a change to either must be made to both.
            intent.putExtra("name", fphm+fpdm+fpzt);
            startActivity(intent);
            dialog.dismiss();
            super.handleMessage(msg);
            // Finishing after starting PdfActivity means going back from the PDF skips this
            // screen.
            finish();

        }
    };

    /**
     * Returns resultType whatever its value, or null for a null reply or invalid JSON. Fields are
     * set only on SUCCESS; with several elements in data each one overwrites the last, and an
     * empty array returns SUCCESS with the fields left null.
     */
    private String rtnData(String result){
        String rtndata = null;
        if(result!=null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                rtndata = jsonObject.getString("resultType");
                if(jsonObject.getString("resultType").equals("SUCCESS")) {
                    JSONArray array = new JSONObject(result).getJSONArray("data");
                    for(int i=0;i<array.length();i++){
                        JSONObject obj = array.optJSONObject(i);
                         ghdwmc = obj.optString("ghdwmc");
                        companyname = obj.optString("companyname");
                        // jshj is kept as a string here, unlike the int used by the invoice list.
                        jshj = obj.optString("jshj");
                        kprq = obj.optString("kprq");
                        kpsj = obj.optString("kpsj");
                        fpzt = obj.optString("fpzt");
                    }
                }
            }catch (JSONException e) {
                rtndata = null;
                e.printStackTrace();
            }
        }

        return rtndata;
    }

    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if("SUCCESS".equals(msg.obj)){
                payName.setText(ghdwmc);
                payee.setText(companyname);
                code.setText(fpdm);
                num.setText(fphm);
                price.setText(jshj);
                time.setText(DateUtil.formatDate(kprq, "yyyy-MM-dd"));

                down.setEnabled(true);
                down.setBackgroundResource(R.drawable.buttonblue);
            }

        }
    };
}
