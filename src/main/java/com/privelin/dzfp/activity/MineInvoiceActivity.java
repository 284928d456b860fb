/*
 * Lists the user's invoices ten at a time. init starts a worker thread that fetches the first page
 * from MineUrl.getMyFP for MyApplication.athID and posts the raw reply to handler with what 0. On
 * the main thread handler parses it through getMyInvoiceBeans, which appends to two parallel
 * lists, then shows either the list or an empty-state image and sets a new HistoryAdapter. Loading
 * more on the BGARefreshLayout repeats the fetch at an offset derived from begin and posts what 1,
 * which appends rows and notifies the existing adapter. A row tap takes fpdm and fphm from the
 * matching MyInvoiceBean and opens MyInvoiceItem.
 */
package com.privelin.dzfp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.privelin.dzfp.MyApplication;
import com.privelin.dzfp.R;
import com.privelin.dzfp.adapter.HistoryAdapter;
import com.privelin.dzfp.bean.HistoryBean;
import com.privelin.dzfp.bean.MyInvoiceBean;
import com.privelin.dzfp.help.MineUrl;
import com.privelin.dzfp.help.MineUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineInvoiceActivity extends Activity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    RelativeLayout back;
    ListView listView;
    /**
     * Filled in step: entry i of historyBeans (for display) and entry i of myInvoiceBeans (for
     * clicks) come from the same JSON element, so one list position indexes both.
     */
    List<HistoryBean> historyBeans;
    List<MyInvoiceBean> myInvoiceBeans;
    /**
     * Stays null until the first page arrives; onBGARefreshLayoutBeginLoadingMore checks it so no
     * page is appended before the list exists.
     */
    HistoryAdapter historyAdapter;
    ImageView null_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mininvoice);
        init();
    }

    private void init() {
        back= (RelativeLayout) findViewById(R.id.rl_back_myinvoice);
        listView = (ListView) findViewById(R.id.mineinvoice_listview);
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.bgarlayout);
        null_img = (ImageView) findViewById(R.id.mineinvoice_img_null);

        // Makes this activity receive the begin-refreshing and begin-loading-more callbacks.
        mBGARefreshLayout.setDelegate(this);

        // A holder with no header view and empty state callbacks, so pulling down shows no header;
        // the true argument turns on loading more.
        BGARefreshViewHolder refreshViewHolder = new BGARefreshViewHolder(this,true) {
            @Override
            public View getRefreshHeaderView() {
                return null;
            }

            @Override
            public void changeToIdle() {

            }

            @Override
            public void changeToPullDown() {

            }

            @Override
            public void changeToReleaseRefresh() {

            }

            @Override
            public void changeToRefreshing() {

            }

            @Override
            public void onEndRefreshing() {

            }

            @Override
            public void handleScale(float scaleRatio, int moveYDistance) {

            }
        };
        mBGARefreshLayout.setRefreshViewHolder(refreshViewHolder);


        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network I/O stays off the main thread; the first page always asks for begin=0
                // and size=10, whatever the begin field holds.
                String result=MineUtil.getHttp(MineUrl.getMyFP+"?athID="+MyApplication.athID+"&type=Android&begin=0&size=10&kptype=1");
                Message message = new Message();
                message.obj = result;
                message.what = 0;
                // Hands the reply, possibly null, to the main thread, where handler parses it and
                // updates views.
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

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(MineInvoiceActivity.this,MyInvoiceItem.class );
                // Position i indexes myInvoiceBeans directly because it is filled in the same loop
                // and order as the historyBeans shown by the adapter.
                intent.putExtra("fpdm",myInvoiceBeans.get(i).getFpdm());
                intent.putExtra("fphm",myInvoiceBeans.get(i).getFphm());
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Parses one page, appends it to the activity's lists and returns historyBeans, so both
     * handler cases get the accumulated list. A null reply or a resultType other than SUCCESS adds
     * nothing and leaves begin unchanged, so the next load-more asks for the same offset again. A
     * JSONException, such as data missing from a SUCCESS reply, shows a toast, which works here
     * because handler calls this on the main thread.
     */
    private List<HistoryBean> getMyInvoiceBeans(String result){
        // Both lists are created together on the first call and never reset, so later pages are
        // appended rather than replacing earlier ones.
        if(myInvoiceBeans==null){
            myInvoiceBeans=new ArrayList<>();
            historyBeans=new ArrayList<>();
        }
        if(result!=null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.optString("resultType").equals("SUCCESS")) {

                    JSONArray array = jsonObject.getJSONArray("data");

                    for (int i = 0; i < array.length(); i++) {
                        MyInvoiceBean myInvoiceBean = new MyInvoiceBean();
                        JSONObject obj = array.optJSONObject(i);
                        myInvoiceBean.setBdurl(obj.optString("bdurl"));
                        myInvoiceBean.setCompanyname(obj.optString("companyname"));
                        myInvoiceBean.setFplx(obj.optString("fplx"));
                        myInvoiceBean.setZyspmc(obj.optString("zyspmc"));
                        myInvoiceBean.setGhdwmc(obj.optString("ghdwmc"));
                        myInvoiceBean.setKpsj(obj.optString("kpsj"));
                        myInvoiceBean.setFpzt(obj.optString("fpzt"));
                        myInvoiceBean.setXhdwsbh(obj.optString("xhdwsbh"));
                        myInvoiceBean.setUrl(obj.optString("url"));
                        myInvoiceBean.setId(obj.optString("id"));
                        myInvoiceBean.setJym(obj.optString("jym"));
                        myInvoiceBean.setFphm(obj.optString("fphm"));
                        myInvoiceBean.setFpdm(obj.optString("fpdm"));
                        // optInt gives 0 when jshj is missing or not numeric, and drops any
                        // fraction, so 12.5 becomes 12.
                        myInvoiceBean.setJshj(obj.optInt("jshj"));
                        myInvoiceBean.setKprq(obj.optString("kprq"));
                        myInvoiceBeans.add(myInvoiceBean);

                        HistoryBean historyBean = new HistoryBean();
                        historyBean.setClassfiy(obj.optString("zyspmc"));
                        historyBean.setBuyer(obj.optString("ghdwmc"));
                        historyBean.setInoviceNum(obj.optString("fphm"));
                        historyBean.setTime(obj.optString("kprq"));
                        // haslook is always the string "false" for rows from this source.
                        historyBean.setHaslook("false");
                        historyBeans.add(historyBean);

                        Log.e("json", "" + historyBeans.size());
                    }
                    // begin counts successful pages, not rows: after the first page it is 1, so
                    // the next load-more asks for begin=10; a short page of 3 rows still advances
                    // it by one.
                    begin=begin+1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
        return historyBeans;
    }

    // number of pages of 10 invoices loaded so far; the lists above change on the main thread only
    int begin = 0;

    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case 0 :
                    historyBeans = getMyInvoiceBeans((String) msg.obj);
                    // An empty or failed first page shows null_img in place of the list.
                    if(historyBeans.size()==0){
                        null_img.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }else {
                        null_img.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    // Each what-0 message replaces the adapter; load-more messages reuse it.
                    historyAdapter  = new HistoryAdapter(historyBeans, MineInvoiceActivity.this);
                    listView.setAdapter(historyAdapter);
                    break;
                case  1:
                    // historyAdapter is set here because loading more only starts after the first
                    // page has arrived; endLoadingMore runs even when nothing new was added.
                    historyBeans = getMyInvoiceBeans((String) msg.obj);
                    historyAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endLoadingMore();

                    break;

            }
        }
    };
    BGARefreshLayout mBGARefreshLayout;
    /**
     * Pull-to-refresh starts no fetch.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // With no adapter yet there is nothing to notify, so loading more is declined.
        if (historyAdapter == null) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The offset is begin*10 with size 10, so begin 2 asks for the rows starting at
                // 20.
                String result=MineUtil.getHttp(MineUrl.getMyFP+"?athID="+MyApplication.athID+"&type=Android&begin="+begin*10+"&size=10&kptype=1");
                Message message = new Message();
                message.obj = result;
                message.what = 1;
                handler.sendMessage(message);
            }
        }).start();
        // Returns false in both branches; the loading state is ended from handler case 1 through
        // endLoadingMore.
        return false;
    }

}
