/*
 * Shows a PDF from the pdf folder on external storage in a PDFView; the intent's name extra plus
 * ".pdf" picks the file, and the back area closes the screen.
 */
package com.privelin.dzfp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.privelin.dzfp.R;
import com.joanzapata.pdfview.PDFView;

import java.io.File;

public class PdfActivity extends Activity {
    RelativeLayout back;
    Intent intent;
    PDFView pdf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf);
        init();
    }

    public void init() {
        back = (RelativeLayout) findViewById(R.id.rl_back_pdf);
        pdf =(PDFView)findViewById(R.id.pdf_view);
        intent = getIntent();
        Log.e("name",intent.getStringExtra("name")+".pdf");
        // For a name extra of "123", this resolves to <external storage>/pdf/123.pdf.
        File file = new File(Environment.getExternalStorageDirectory()+"/pdf/"+intent.getStringExtra("name")+".pdf");
        pdf.fromFile(file).load();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
