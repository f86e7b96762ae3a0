/*
 * Drives the popup shown over selected book text: a toolbar of actions, note colour choices, a
 * dictionary install panel and a dictionary result panel. Every button click goes to one listener
 * supplied by the caller, while this class only changes what is shown. A local dictionary result
 * arrives as JSON through showDictResult and is parsed into Chinese and English entry lists for
 * two list adapters. When that result is missing, unusable or not of a handled kind,
 * requestOnlineTranslate queries the Youdao web API instead. repositionPopup moves the popup up
 * when its measured content would run past the screen bottom.
 */
package com.pelvetor.bookreader.readview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelvetor.bookreader.book.LayoutConfig;
import com.pelvetor.bookshop.view.BounceScrollView;
import com.pelvetor.bookshop.view.NoScrollListView;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectionPopup extends BookPopWindow  {

	private Context context;
	
	// 屏幕高度
	private int screenHeight;
	
	// 弹框顶部的位置
	private int popupOffset;
	
	// 弹框主体布局
	private LinearLayout popupMainContent;
	
	// 工具条按钮
	private Button dictButton, copyButton, 
	searchButton, shareButton, noteButton, readButton;
	
	// 笔记删除
	private ImageView deleteImage;
	
	// 颜色单选组
	private RadioGroup colorRadioGroup;
	private RadioButton color1RadioButton, color2RadioButton,
	color3RadioButton, color4RadioButton, color5RadioButton;
	
	// 词典安装界面
	private LinearLayout dictInstallView;
	private Button installButton;
	private ProgressBar installProgress;
	private TextView installHintText;
	private RelativeLayout installHintLayout;
	
	// 词典查询结果界面
	private BounceScrollView translateResultScroll;
	private RelativeLayout translateLoadingLayout, translateSentencesLayout;
	private TextView translateLoadingHint;
	private TextView sentencesContentText,sentencesDataText,
	sentencesSupportText;
	
	private RelativeLayout translateResultLayout;
	private TextView resourceText;
	private LinearLayout fromCibaLayout;
	private NoScrollListView chineseList, englishList;
	private View splitLine;
	
	private RelativeLayout fromYoudaoLayout;
	private TextView fromYoudaoText;
	
	/**
	 * Kept for the online lookup and the sentence panel; setSelectedText also shows it as the
	 * result heading.
	 */
	private String selectedText;
	
	/**
	 * Both lists are reused across lookups: each parse clears one and refills it before a new
	 * adapter is built on it.
	 */
	private ArrayList<ChineseTranslateItem> chineseItems 
	= new ArrayList<ChineseTranslateItem>();
	
	private ArrayList<EnglishTranslateItem> englishItems
	= new ArrayList<EnglishTranslateItem>();
	
	/**
	 * Created afresh on every parsed result rather than notified of changes.
	 */
	private TranslateChineseResultAdapter chineseAdapter;
	private TranslateEnglishResultAdapter englishAdapter;
	
	public View getReadButton() {
		return readButton;
	}

	/**
	 * The caller's listener must tell the controls apart by view id, since it receives clicks from
	 * all of them.
	 */
	public SelectionPopup(Context context, View anchorView, 
			View.OnClickListener onClickListener) {
		super(context, R.layout.selection_pop, anchorView);
		
		this.context = context;
		
		// Read once here, so a later change in screen size is not seen by repositionPopup.
		screenHeight = LayoutConfig.getInstance().getScreenRect().height();
		
		// bindViews must run first, because initDatas calls methods on the fields it fills.
		bindViews();
		initDatas(onClickListener);
	}
	
	/**
	 * 初始化数据
	 */
	private void initDatas(View.OnClickListener onClickListener) {
		// Thirteen controls share this one listener: six toolbar buttons, the install button, the
		// delete image and five colour radios.
		dictButton.setOnClickListener(onClickListener);
		copyButton.setOnClickListener(onClickListener);
		searchButton.setOnClickListener(onClickListener);
		shareButton.setOnClickListener(onClickListener);
		noteButton.setOnClickListener(onClickListener);
		readButton.setOnClickListener(onClickListener);
		installButton.setOnClickListener(onClickListener);
		deleteImage.setOnClickListener(onClickListener);
		color1RadioButton.setOnClickListener(onClickListener);
		color2RadioButton.setOnClickListener(onClickListener);
		color3RadioButton.setOnClickListener(onClickListener);
		color4RadioButton.setOnClickListener(onClickListener);
		color5RadioButton.setOnClickListener(onClickListener);
	}

	private void bindViews() {
		// 工具条按钮
		dictButton = (Button) popView.findViewById(R.id.sp_dict);
		copyButton = (Button) popView.findViewById(R.id.sp_copy);
		searchButton = (Button) popView.findViewById(R.id.sp_search);
		shareButton = (Button) popView.findViewById(R.id.sp_share);
		noteButton = (Button) popView.findViewById(R.id.sp_note);
		readButton = (Button) popView.findViewById(R.id.sp_read);
		
		// 删除按钮
		deleteImage = (ImageView) popView.findViewById(R.id.digest_delete);
		
		// 颜色单选组
		colorRadioGroup = (RadioGroup) popView.findViewById(R.id.digest_radiogroup);
		color1RadioButton = (RadioButton) popView.findViewById(R.id.digest_color1);
		color2RadioButton = (RadioButton) popView.findViewById(R.id.digest_color2);
		color3RadioButton = (RadioButton) popView.findViewById(R.id.digest_color3);
		color4RadioButton = (RadioButton) popView.findViewById(R.id.digest_color4);
		color5RadioButton = (RadioButton) popView.findViewById(R.id.digest_color5);
		
		// 弹框主体布局
		popupMainContent = (LinearLayout) popView.findViewById(R.id.id_ll_popup_main_content);
		// 词典安装界面
		dictInstallView = (LinearLayout) popView.findViewById(R.id.id_ll_selection_dict_install_view);
		installButton = (Button) popView.findViewById(R.id.id_btn_selection_dict_install);
		installProgress = (ProgressBar) popView.findViewById(R.id.id_pb_selection_dict_installprogress);
		
		// 词典查询结果界面
		translateResultScroll = (BounceScrollView) popView.findViewById(R.id.id_sv_selection_dict_translateresult_view);
		translateLoadingLayout 
		= (RelativeLayout) popView.findViewById(R.id.id_rl_selection_dict_translateresult_view_loading);
		translateSentencesLayout 
				= (RelativeLayout) popView.findViewById(R.id.id_rl_selection_dict_translateresult_view_sentences);
		translateLoadingHint
		= (TextView) popView.findViewById(R.id.id_tv_selection_dict_translateresult_view_loading_hint);
		sentencesContentText = (TextView) popView.findViewById(R.id.id_tv_selection_dict_translateresult_view_sentences_content);
		sentencesDataText = (TextView) popView.findViewById(R.id.id_tv_selection_dict_translateresult_view_sentences_data);
		sentencesSupportText = (TextView) popView.findViewById(R.id.id_tv_selection_dict_translateresult_view_sentences_technicalsupport);
		
		translateResultLayout 
		= (RelativeLayout) popView.findViewById(R.id.id_rl_selection_dict_translateresult_view);
		resourceText = (TextView) popView.findViewById(R.id.id_tv_selection_dict_translateresult_view_resource);
		fromCibaLayout 
		= (LinearLayout) popView.findViewById(R.id.id_lv_selection_dict_translateresult_from_ciba);
		chineseList 
		= (NoScrollListView) popView.findViewById(R.id.id_lv_selection_dict_translateresult_view_chinese);
		splitLine 
		= popView.findViewById(R.id.id_lv_selection_dict_translateresult_view_splitline);
		englishList 
		= (NoScrollListView) popView.findViewById(R.id.id_lv_selection_dict_translateresult_view_english);
		
		fromYoudaoLayout = (RelativeLayout) popView.findViewById(R.id.id_rl_selection_dict_translateresult_from_youdao);
		fromYoudaoText = (TextView) popView.findViewById(R.id.id_tv_selection_dict_translateresult_from_youdao);
		
		installHintText = (TextView) popView.findViewById(R.id.id_tv_selection_dict_install_hint);
		installHintLayout = (RelativeLayout) popView.findViewById(R.id.id_rl_selection_dict_install_hint);
	}

	/**
	 * 显示在某个位置
	 */
	public void showAtOffset(float offset) {
		// Stored so that repositionPopup can later shift the popup up from this starting top.
		popupOffset = (int) offset;
		super.show(0, (int) offset, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
	}
	
	/**
	 * 是否显示词典安装视图
	 */
	public void setInstallViewVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden panel takes no space when the popup content is
		// measured.
		if (visible)
			dictInstallView.setVisibility(View.VISIBLE);
		else 
			dictInstallView.setVisibility(View.GONE);
	}

	/**
	 * 显示词典查询状态
	 * @param dictResult 为 true 时显示词典安装成功的提示
	 */
	public void showTranslateState(boolean visible, boolean dictResult) {
		// The visible branch resets the result area to its loading view, hiding the sentence,
		// Youdao and result panels left by an earlier lookup.
		if (visible) {
			translateResultScroll.setVisibility(View.VISIBLE);
			translateLoadingLayout.setVisibility(View.VISIBLE);
			translateSentencesLayout.setVisibility(View.GONE);
			translateLoadingLayout.setVisibility(View.VISIBLE);
			fromYoudaoLayout.setVisibility(View.GONE);
			translateResultLayout.setVisibility(View.GONE);
			
			// The same loading hint view is also reused by showTranslateFailed for the failure
			// message.
			if (dictResult)
				translateLoadingHint.setText(R.string.selection_dict_install_success_hint);
			else
				translateLoadingHint.setText(R.string.selection_dict_translate_hint);
		} else {
			// Hiding the scroll view hides the loading, sentence and result panels together, since
			// they are read from within it.
			translateResultScroll.setVisibility(View.GONE);
		}
	}

	/**
	 * 重定位弹框位置
	 */
	public void repositionPopup() {
		// The content is hidden while its size is checked, so it is not seen at the old spot
		// before any move.
		popupMainContent.setVisibility(View.INVISIBLE);
		// Posting from a new thread with runOnUiThread makes the check run in a later pass of the
		// UI thread, not inside this call.
		new Thread(new Runnable() {
			public void run() {
				((Activity)context).runOnUiThread(new Runnable() {
					public void run() {
						// Example: screenHeight 1920, popupOffset 1500 and content height 600 give
						// 2100 > 1920, so the popup is moved.
						if (popupMainContent.getMeasuredHeight() 
								+ popupOffset > screenHeight) {
							int offset = 0;
							// Only one of the two panels is taken off the offset: the install
							// panel if it shows, else the translate result scroll.
							if (dictInstallView.getVisibility() == View.VISIBLE)
								offset = dictInstallView.getMeasuredHeight();
							else
								offset = translateResultScroll.getMeasuredHeight();
							// Continuing the example, a result scroll of 400 moves the top to
							// 1100; a larger panel is clamped to 0 so the popup never starts above
							// the screen.
							popupOffset = Math.max(0, popupOffset - offset);
							// The window is dismissed and shown again at the new top instead of
							// being moved in place.
							selectionPop.dismiss();
							VdsAgent.showAtLocation(selectionPop,rootView, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 
									0, popupOffset);
					}
					// Runs whether or not the popup was moved, so the content always becomes
					// visible again.
					popupMainContent.setVisibility(View.VISIBLE);
				}});
			} }).start();
	}

	/**
	 * 改变对应按钮的文字颜色
	 */
	public void highlightButton(int id) {
		// Only the matched button is recoloured; others keep their colour until resetButtonColors
		// sets all six back. An unknown id changes nothing.
		switch(id) {
		case R.id.sp_dict:
			dictButton.setTextColor(Color.parseColor("#B46B02"));
			break;
		case R.id.sp_search:
			searchButton.setTextColor(Color.parseColor("#B46B02"));
			break;
		case R.id.sp_share:
			shareButton.setTextColor(Color.parseColor("#B46B02"));
			break;
		case R.id.sp_note:
			noteButton.setTextColor(Color.parseColor("#B46B02"));
			break;
		case R.id.sp_copy:
			copyButton.setTextColor(Color.parseColor("#B46B02"));
			break;
		case R.id.sp_read:
			readButton.setTextColor(Color.parseColor("#B46B02"));
			break;
		default:
			break;
		}
	}

	/**
	 * 重置按钮字体颜色
	 */
	public void resetButtonColors() {
		// Sets the text of all six toolbar buttons back to the plain colour, undoing any
		// highlightButton call.
		dictButton.setTextColor(Color.parseColor("#FFFFFF"));
		copyButton.setTextColor(Color.parseColor("#FFFFFF"));
		searchButton.setTextColor(Color.parseColor("#FFFFFF"));
		shareButton.setTextColor(Color.parseColor("#FFFFFF"));
		noteButton.setTextColor(Color.parseColor("#FFFFFF"));
		readButton.setTextColor(Color.parseColor("#FFFFFF"));
	}

	/**
	 * 设置词典安装进度
	 */
	public void setInstallProgress(int progress) {
		// Moves only the progress bar; the button text is set apart by setInstallProgressText.
		installProgress.setProgress(progress);
	}

	/**
	 * 设置安装按钮的文字进度
	 */
	public void setInstallProgressText(int progress) {
		// The button stays unclickable through download and install until showInstallButton
		// enables it again.
		installButton.setClickable(false);
		// Example: -1 shows "下载中", 42 shows "42%", and 100 or more shows "安装中".
		if (progress < 0)
			installButton.setText("下载中");
		else if (progress >= 100)
			installButton.setText("安装中");
		else
			installButton.setText(progress + "%");
	}

	/**
	 * 设置按钮文字为"安装"
	 */
	public void showInstallButton() {
		// Resets the install panel to its ready state: the button text, clicking re-enabled, and
		// the left-aligned install hint shown.
		installButton.setText("安装");
		installButton.setClickable(true);
		installHintText.setGravity(Gravity.LEFT);
		installHintText.setText(R.string.selection_dict_install_hint);
		installHintLayout.setVisibility(View.VISIBLE);
	}
	
	public void setSelectedText(String selectedText) {
		// The heading shows the raw selection even when the lookup falls back to the online
		// request.
		this.selectedText = selectedText;
		resourceText.setText(selectedText);
	}

	public void showDictResult(String result) {
		// Starts in the local result mode; the sentence branch below and any fallback to
		// requestOnlineTranslate replace this layout.
		translateLoadingLayout.setVisibility(View.GONE);
		translateResultLayout.setVisibility(View.VISIBLE);
		fromCibaLayout.setVisibility(View.VISIBLE);
		fromYoudaoLayout.setVisibility(View.GONE);
		try {
			JSONObject rootJSONObject = new JSONObject(result);
			// Any status other than 1, or none (optInt gives 0), sends the lookup online.
			if (1 == rootJSONObject.optInt("status")) {
				JSONObject msgJSONObject = rootJSONObject.optJSONObject("message");
				if (msgJSONObject != null) {
					// The split line shows only when a Chinese meaning block exists to sit above
					// the English entries.
					JSONObject ccmeanJSONObject = msgJSONObject.optJSONObject("cc_mean");
					if (ccmeanJSONObject != null) {
						// 显示拆分线
						splitLine.setVisibility(View.VISIBLE);
						// 翻译类型
						String type = ccmeanJSONObject.optString("type");
						JSONArray spellsJSONArray = ccmeanJSONObject.optJSONArray("spells");
						// Cleared only in this branch; without "cc_mean" the list keeps its
						// current adapter.
						chineseItems.clear();
						// A missing "spells" array gives an empty list, and non-object elements
						// are skipped.
						for (int i = 0; spellsJSONArray != null && 
								i < spellsJSONArray.length(); i ++) {
							JSONObject spelloJSONObject = spellsJSONArray.optJSONObject(i);
							if (spelloJSONObject != null) {
								ChineseTranslateItem translateItem = new ChineseTranslateItem();
								translateItem.setType(type);
								// 词
								translateItem.setSpell(spelloJSONObject.optString("spell"));
								// 释义
								JSONArray meansJSONArray = spelloJSONObject.optJSONArray("means");
								ArrayList<String> means = new ArrayList<String>();
								for (int j = 0; meansJSONArray != null && 
										j < meansJSONArray.length(); j ++) {
									means.add(meansJSONArray.optString(j));
								}
								translateItem.setMeans(means);
								
								// The type is shared by all spellings in the block, so either all
								// entries get the extra fields or none does.
								if (TextUtils.equals("3", type)) {
									// 例句
									translateItem.setSentences(spelloJSONObject.optString("sentences"));
									// 用法
									translateItem.setUsage(spelloJSONObject.optString("usage"));
									// 同义词
									translateItem.setSynonym(spelloJSONObject.optString("synonym"));
									// 反义词
									translateItem.setAntonym(spelloJSONObject.optString("antonym"));
									// 短语
									translateItem.setPhrase(spelloJSONObject.optString("phrase"));
								}
								
								chineseItems.add(translateItem);
							}
						}
						
						// Adapter is built only after the whole array is parsed, so the list shows
						// the complete result at once.
						chineseAdapter = new TranslateChineseResultAdapter(context, chineseItems);
						chineseList.setAdapter(chineseAdapter);
					} else {
						// 隐藏拆分线
						splitLine.setVisibility(View.GONE);
					}
					
					// With "message" present but no "baseInfo", the result view stays with only
					// whatever Chinese entries were parsed and no online request is made.
					JSONObject baseInfoJSONObject = msgJSONObject.optJSONObject("baseInfo");
					if (baseInfoJSONObject != null) {
						int translate_type = baseInfoJSONObject.optInt("translate_type");
						// Type 1 holds dictionary symbols, type 2 a sentence translation, type 3
						// goes straight online; any other value leaves the view as is.
						if (1 == translate_type) {
							JSONArray symbolsJSONArray = baseInfoJSONObject.optJSONArray("symbols");
							englishItems.clear();
							for (int i = 0; symbolsJSONArray != null && 
									i < symbolsJSONArray.length(); i++) {
								JSONObject symbolsJSONObject = symbolsJSONArray.optJSONObject(i);
								if (symbolsJSONObject != null) {
									EnglishTranslateItem englishTranslateItem = new EnglishTranslateItem();
									englishTranslateItem.setTranslateType(translate_type);
									// 词符
									englishTranslateItem.setWordSymbol(symbolsJSONObject.optString("word_symbol"));
									// 意思
									JSONArray partsJSONArray = symbolsJSONObject.optJSONArray("parts");
									// Each part becomes one titled group: "part" as title and its
									// "means" strings as lines; a missing "means" gives an empty
									// group.
									ArrayList<ChapterInfo2> parts = new ArrayList<ChapterInfo2>();
									for (int j = 0; partsJSONArray != null && 
											j < partsJSONArray.length(); j ++) {
										JSONObject partsJSONObject = partsJSONArray.optJSONObject(j);
										if (partsJSONObject != null) {
											ChapterInfo2 info2 = new ChapterInfo2();
											// 词性
											info2.setTitle(partsJSONObject.optString("part"));
											
											JSONArray meansJSONObject = partsJSONObject.optJSONArray("means");
											ArrayList<String> means = new ArrayList<String>();
											for (int k = 0; meansJSONObject != null && 
													k < meansJSONObject.length(); k ++) {
												means.add(meansJSONObject.optString(k));
											}
											// 意思
											info2.setLines(means);
											parts.add(info2);
										}
									}
									englishTranslateItem.setParts(parts);
									englishItems.add(englishTranslateItem);
								}
							}
							
							// As with the Chinese list, a new adapter is set on each parse of type
							// 1.
							englishAdapter = new TranslateEnglishResultAdapter(context, englishItems);
							englishList.setAdapter(englishAdapter);
							
						} else if (2 == translate_type) {
							// optString gives an empty string for a missing key, so either value
							// missing falls to the online request.
							String translate_result = baseInfoJSONObject.optString("translate_result");
							String translate_msg = baseInfoJSONObject.optString("translate_msg");
							if (!TextUtils.isEmpty(translate_result) 
									&& !TextUtils.isEmpty(translate_msg)) {
								// Only a message containing this literal is shown locally as a
								// sentence translation; any other message sends the lookup online.
								if (translate_msg.contains("百度")) {
									// Drops the last "。" and anything after it, e.g. "abc。"
									// becomes "abc", before it is wrapped as "-- abc --".
									if (translate_msg.lastIndexOf("。") != -1) {
										translate_msg = translate_msg.substring(0, 
												translate_msg.lastIndexOf("。"));
									}
									// The added prefix is exactly three characters, so the span
									// below styles only that label, not the translation.
									translate_result = "译文：" + translate_result;
									// 给解释的前三个字符应用高亮样式
									SpannableString spannableString 
									= new SpannableString(translate_result);
									spannableString.setSpan(new TextAppearanceSpan(context
											, R.style.text_highlight_blue_style),
											0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									
									// Switches to the sentence panel and hides the loading and
									// result panels set at the top of this method.
									translateResultScroll.setVisibility(View.VISIBLE);
									translateLoadingLayout.setVisibility(View.GONE);
									translateSentencesLayout.setVisibility(View.VISIBLE);
									translateResultLayout.setVisibility(View.GONE);
									
									sentencesDataText.setText(selectedText);
									sentencesContentText.setText(spannableString);
									// The selection goes in the data line, the styled translation
									// in the content line and the trimmed message in the support
									// line.
									sentencesSupportText.setText("-- " + translate_msg + " --");
									
								} else {
									// 发起查词请求
									requestOnlineTranslate();  
								}
							} else {
								// 发起查词请求
								requestOnlineTranslate(); 
							}
						} else if (3 == translate_type) {
							// 发起查词请求
							requestOnlineTranslate();  
						}
					}
				}
			} else {
				// 发起查词请求
				requestOnlineTranslate();  
			}
		} catch (JSONException e) {
			// A malformed document or any other failure while parsing falls back to the online
			// lookup, so the user still gets a result attempt.
			e.printStackTrace();
			// 发起查词请求
			requestOnlineTranslate(); 
		} catch (Exception e) {
			e.printStackTrace();
			// 发起查词请求
			requestOnlineTranslate(); 
		}
	}

	/**
	 * Shows the loading state, then fetches a translation asynchronously; the handler fills the
	 * Youdao panel on success or shows the failure hint.
	 */
	public void requestOnlineTranslate() {
		showTranslateState(true, false);
		// With nothing selected no request is made and the failure hint shows at once.
		if (TextUtils.isEmpty(selectedText)) {
			showTranslateFailed();
		} else {
			// A new client is made on each call; the callbacks update views directly, without
			// posting them to the UI thread here.
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// keyfrom and key identify the caller to the service, while type, doctype and version
			// ask for a JSON data reply.
			params.put("keyfrom", "YOUR_YOUDAO_KEYFROM");
			params.put("key", "YOUR_YOUDAO_API_KEY");
			params.put("type", "data");
			params.put("doctype", "json");
			params.put("version", "1.1");
			params.put("q", selectedText);
			httpClient.get("http://fanyi.youdao.com/openapi.do", 
					params, new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(Throwable e, String response) {
					super.onFailure(e, response);
					// Network or HTTP failures end in the same failure hint as an empty or
					// unusable reply.
					showTranslateFailed();
				}

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					// An empty body counts as failure; otherwise the layout switches to the Youdao
					// source before the body is parsed.
					if (!TextUtils.isEmpty(content)) {
						// 查询成功
						translateLoadingLayout.setVisibility(View.GONE);
						translateResultLayout.setVisibility(View.VISIBLE);
						fromCibaLayout.setVisibility(View.GONE);
						fromYoudaoLayout.setVisibility(View.VISIBLE);
						try {
							JSONObject rootJSONObject = new JSONObject(content);
							if (rootJSONObject != null) {
								// Only code 0 is treated as success; because optInt gives 0 for a
								// missing key, a reply with no "errorCode" is also read as
								// success.
								int errorCode = rootJSONObject.optInt("errorCode");
								if (0 == errorCode) {
									// 正确返回
									JSONArray translationJSONArray = rootJSONObject
											.optJSONArray("translation");
									// Non-string elements are turned into strings by optString, so
									// each array element adds one line.
									ArrayList<String> results = new ArrayList<String>();
									for (int i = 0; translationJSONArray != null &&
											i < translationJSONArray.length(); i ++) {
										String result = translationJSONArray.optString(i);
										results.add(result);
									}
									
									// An empty or missing "translation" array counts as failure
									// rather than showing a bare label.
									if (results.size() > 0) {
										StringBuilder resultBuilder = new StringBuilder();
										for (int i = 0; results != null &&
												i < results.size(); i ++) {
											resultBuilder.append(results.get(i) + "\n");
										}
										
										// Lines are joined with "\n" and the trailing one removed;
										// e.g. ["a","b"] gives "a\nb\n", then "a\nb", then
										// "译文：a\nb".
										String result = "译文：" + (resultBuilder.lastIndexOf("\n") != -1 ? 
												resultBuilder.deleteCharAt(resultBuilder.lastIndexOf("\n")).toString()
												: resultBuilder.toString());
										// 给解释的前三个字符应用高亮样式
										SpannableString spannableString 
										= new SpannableString(result);
										// The three-character prefix makes this span cover only
										// the label.
										spannableString.setSpan(new TextAppearanceSpan(context
												, R.style.text_highlight_blue_style),
												0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										
										fromYoudaoText.setText(spannableString);
									} else {
										showTranslateFailed();
									}
								} else {
									showTranslateFailed();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showTranslateFailed();
						} catch (Exception e) {
							e.printStackTrace();
							showTranslateFailed();
						} 
					} else {
						showTranslateFailed();
					}
				}});
		}
	}

	/**
	 * 显示词典查询失败
	 */
	private void showTranslateFailed() {
		// Reuses the loading layout, replacing its hint with the failure text, so the result
		// panels stay hidden.
		showTranslateState(true, false);
		translateLoadingHint.setText(R.string.selection_dict_translate_result_fail);
	}
	
	// color 为 RGB 颜色值
	public void checkColorRadio(int color) {
		// Only these five exact values select a radio button, one each; any other value clears the
		// whole group so no colour shows as chosen.
		switch(color) {
		case 16531001:
			color1RadioButton.setChecked(true);
			break;
		case 15364109:
			color2RadioButton.setChecked(true);
			break;
		case 3245467:
			color3RadioButton.setChecked(true);
			break;
		case 7902272:
			color4RadioButton.setChecked(true);
			break;
		case 12130921:
			color5RadioButton.setChecked(true);
			break;
		default:
			colorRadioGroup.clearCheck();
			break;
		}
	}
}
