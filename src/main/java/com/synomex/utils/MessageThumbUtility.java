/*
 * Chooses a drawable to stand for a file from its name's extension, compared ignoring case, so
 * REPORT.PDF and report.pdf both get the PDF thumbnail.
 */
package com.synomex.utils;

import android.text.TextUtils;

import com.synomex.R;

public class MessageThumbUtility {

	public static int getThumResIDForFileName(String fileName) {

		// Empty or null names, names with no extension and unlisted extensions all end at the
		// default thumbnail.
		if (TextUtils.isEmpty(fileName)) {
			return R.drawable.default_thumb;
		}

		// The extension keeps its leading dot, so every comparison below is against a dotted form
		// such as .docx.
		String exntension = FileUtility.getExtensionWithDot(fileName);

		if (exntension == null) {
			return R.drawable.default_thumb;
		}

		// Each branch is an exact equality test, so their order does not change which drawable is
		// chosen.
		if (exntension.equalsIgnoreCase(".txt")) {
			return R.drawable.text_thumb;
		} else if (exntension.equalsIgnoreCase(".csv")) {
			return R.drawable.csv_thumb;
		} else if (exntension.equalsIgnoreCase(".ppt")) {
			return R.drawable.ppt_thumb;
		} else if (exntension.equalsIgnoreCase(".pptx")) {
			return R.drawable.pptx_thumb;
		} else if (exntension.equalsIgnoreCase(".pdf")) {
			return R.drawable.pdf_thumb;
		} else if (exntension.equalsIgnoreCase(".xls")) {
			return R.drawable.sheet_thumb;
		} else if (exntension.equalsIgnoreCase(".xlsx")) {
			return R.drawable.sheet_x_thumb;
		} else if (exntension.equalsIgnoreCase(".doc")) {
			return R.drawable.doc_thumb;
		} else if (exntension.equalsIgnoreCase(".docx")) {
			return R.drawable.doc_x_thumb;
		} else if (exntension.equalsIgnoreCase(".apk")) {
			return R.drawable.apk_thumb;
		} else if (exntension.equalsIgnoreCase(".mp3")) {
			return R.drawable.ic_audio_thumb;
		} else if (exntension.equalsIgnoreCase(".wav")) {
			return R.drawable.ic_audio_thumb;
		} else if (exntension.equalsIgnoreCase(".aac")) {
			return R.drawable.ic_audio_thumb;
		} else if (exntension.equalsIgnoreCase(".mid")) {
			return R.drawable.ic_audio_thumb;
		} else if (exntension.equalsIgnoreCase(".mpeg")) {
			return R.drawable.ic_audio_thumb;
		} else if (exntension.equalsIgnoreCase(".m4a")) {
			return R.drawable.ic_audio_thumb;
		} else if (exntension.equalsIgnoreCase(".opus")) {
			return R.drawable.ic_audio_thumb;
		} else if (exntension.equalsIgnoreCase(".zip")) {
			return R.drawable.zip_thumb;
		} else if (exntension.equalsIgnoreCase(".rar")) {
			return R.drawable.zip_thumb;
		} else if (exntension.equalsIgnoreCase(".html")) {
			return R.drawable.html_thumb;
		} else if (exntension.equalsIgnoreCase(".htm")) {
			return R.drawable.html_thumb;
		}

		return R.drawable.default_thumb;
	}

}
