/*
 * Shared Universal Image Loader display presets, one per kind of picture in the bookshop. Each
 * preset with placeholders uses the same resource for loading, for an empty URI and for failure,
 * so the slot never shows blank while waiting or after an error. Every preset caches in memory and
 * on disk, so repeated loads of the same URI skip the network. The subscription preset uses a
 * solid color resource rather than an image. The sliding menu preset sets no placeholder, so
 * nothing shows until its image arrives. The fields are public, static and not final, so assigning
 * a new value changes it for every caller.
 */
package com.pelvetor.bookshop.constant;

import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * All presets are built once when the class loads. The book subject preset uses the same
 * placeholder as the booklist item preset.
 */
public class ImageLoaderProperity {

	//书单图片
	public static DisplayImageOptions shudanImageOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.default_shudan_item) //加载的默认图片
	.showImageForEmptyUri(R.drawable.default_shudan_item) //空的默认图片
	.showImageOnFail(R.drawable.default_shudan_item)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();
	
	//书单图片
	public static DisplayImageOptions shudanCliassicImageOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.default_shudan_classic) //加载的默认图片
	.showImageForEmptyUri(R.drawable.default_shudan_classic) //空的默认图片
	.showImageOnFail(R.drawable.default_shudan_classic)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();	
	
	//编辑推荐
	public static DisplayImageOptions topRecommendImageOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.default_top_recommend) //加载的默认图片
	.showImageForEmptyUri(R.drawable.default_top_recommend) //空的默认图片
	.showImageOnFail(R.drawable.default_top_recommend)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();
	
	//图书、文档封面
	public static DisplayImageOptions bookDocumentImageOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.default_book_cover) //加载的默认图片
	.showImageForEmptyUri(R.drawable.default_book_cover) //空的默认图片
	.showImageOnFail(R.drawable.default_book_cover)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();

	//期刊订阅
	public static DisplayImageOptions documentSubscribeImageOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.color.orange) //加载的默认图片
	.showImageForEmptyUri(R.color.orange) //空的默认图片
	.showImageOnFail(R.color.orange)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();
	
	//第三方书源
	public static DisplayImageOptions thirdBooksourceImageOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.booksource_diyopds_logo) //加载的默认图片
	.showImageForEmptyUri(R.drawable.booksource_diyopds_logo) //空的默认图片
	.showImageOnFail(R.drawable.booksource_diyopds_logo)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();
	
	//滑动侧边栏
	public static DisplayImageOptions sliddingMenuImageOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();
	
	//顶图 加载过程中，加载失败使用的图片
	public static DisplayImageOptions boutiqueRecommendBigpicImageOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.default_boutique_recommend_bigpic) //加载的默认图片
	.showImageForEmptyUri(R.drawable.default_boutique_recommend_bigpic) //空的默认图片
	.showImageOnFail(R.drawable.default_boutique_recommend_bigpic)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();
	
	  //图书专题
	public static DisplayImageOptions bookSubjectImageOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.default_shudan_item) //加载的默认图片
	.showImageForEmptyUri(R.drawable.default_shudan_item) //空的默认图片
	.showImageOnFail(R.drawable.default_shudan_item)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();
}
