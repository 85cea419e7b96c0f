/*
 * Colors each run of digits in a TextView with the app's yellow color resource. Alongside it sit
 * public regex constants for http or https URLs, @-names, #…# tags and bracketed tokens, plus two
 * schema strings and a parameter name.
 */
package com.lanbelia.sincere.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lanbelia.sincere.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView 文本高亮
 */
public class TextAutoLink {

	public static final String HTTP_REG_EXP = "(http://|https://){1}[[a-zA-Z_0-9]\\.\\-\\?\\%\\$&#=/:]+";
	public static final String AT_USER_REG_EXP = "@((\\w|-)+)(?=\\W|$)";// 字母、数字、或 - 开头
	public static final String NUM_REG_EXP = "\\d+";
	public static final String TOPIC_REG_EXP = "#(\\w+?)#";
	public static final String EMOTICON_REG_EXP = "\\[[^\\[^\\]]+\\]";

	public static final String TOPIC_SCHEMA = "lanbelia://topic";
	public static final String ME_SCHEMA = "lanbelia://me";
	public static final String PARAM_UID = "uid";// 用户id

	public static char[] strarray;

	/**
	 * Matches over the plain string, so spans already on the text are lost; each digit run gets
	 * its own color span. For "tel 123 and 45" the spans cover [4,7) and [12,14).
	 */
	public static void highLightNumber(TextView text, Context context) {
		Pattern numberPattern = Pattern.compile(NUM_REG_EXP);

		String textStr = text.getText().toString();

		SpannableString spannableStr = new SpannableString(textStr);

		Matcher matcher = numberPattern.matcher(spannableStr);

		while (matcher.find()) {
			int start = matcher.start();

			int end = matcher.end();

			spannableStr.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.color_yellow)), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		text.setText(spannableStr);
	}
}
