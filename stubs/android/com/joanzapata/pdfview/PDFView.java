/*
 * Stand-in for com.joanzapata.pdfview.PDFView (android-pdfview), which no Maven registry serves.
 * It renders nothing: it is a plain View that keeps the file it was asked to load, so the app's
 * PDF screen runs. Only the members the app calls are here.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {
	private File file;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	public class Configurator {
		private final File file;

		Configurator(File file) {
			this.file = file;
		}

		public void load() {
			PDFView.this.file = file;
			invalidate();
		}
	}
}
