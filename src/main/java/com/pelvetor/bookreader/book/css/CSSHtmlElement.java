/*
 * Holds the computed style of one HTML element and turns it into Android Paint settings.
 * applyStyleDictionary reads a CSS property map and resolves font-size against the descriptor's
 * current point size. It also sets alignment, color, bold and italic traits and a typeface.
 * processPaint later copies size, color, typeface and bold onto a Paint, adjusting for the layout
 * config's font size and for night mode. The constructor creates the descriptor and style objects
 * that both methods write through.
 */
package com.pelvetor.bookreader.book.css;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.pelvetor.bookreader.book.DocinLayoutConfig;
import com.pelvetor.bookreader.coretext.DocinLink;
import com.pelvetor.comtools.MM;
import com.zenvivel.bookreader.android.ReaderProfile;

import java.util.HashMap;

import org.w3c.dom.Element;

public class CSSHtmlElement {	
	/**
	 * Set when the style map supplies a color. In night mode processPaint then inverts mColor
	 * instead of using the profile's text color.
	 */
	public boolean hasChangeColor=false;
	public Element mHtmlElement;
	public String mBeforeContent=null;
	public HashMap<String,String> mCssStyle;
	public FontDescriptor mFontDescriptor=null;
	public int mColor=Color.rgb(31, 36, 40);
	public Typeface mTypeface=Typeface.DEFAULT;	
	public int mTextDecorationType=256;	
	public ParagraphStyle mParagraphStyle=null;
	public MarginAndPadding mMarginAndPadding=null;
	public BorderSize mBorderSize=null;
	/**
	 * Overwritten at the start of applyStyleDictionary with the descriptor's current point size.
	 * The em, % and smaller/larger/inherit values are computed from it.
	 */
	float mTextSize=32;
	public int superscriptStyle=0;
    public TextAttachmentVerticalAlignment mTextAttachmentVerticalAlignment=TextAttachmentVerticalAlignment.BaseLine;  	
    
    /**
     * TextShadow描述符
     */
    public TextShadow mTextShadow=null;
	/**
	 * Multiplier for keyword sizes, px and pt. For example, medium gives 12 × 2 = 24 and 10px
	 * gives 20.
	 */
	float mTextScale=2;
	int mBackgroundColor=0;//背景色
	/**
	 * medium
	 */
	final static public int MEDIUM_FONTSIZE=12;//默认12号字体
	/**
	 * 保留换行符
	 */
	boolean mPreserveNewlines=false;
	
	/**列表缩进**/
	public float mListIndent =0;
	/**
	 * 描述Element的长宽
	 */
	public class ElementSize{
		float width;
		float height;
	}
	
	/**
	 * 描述附件相对于文字基线的位置
	 */
	public enum TextAttachmentVerticalAlignment{
		Top,
		Center,
		Bottom,
		BaseLine,
	};
	public ElementSize mElementSize;
	/**
	 * 文字阴影
	 */
	public class TextShadow{
		public float shadowSize_h;
		public float shadowSize_v;
		public float shadowSize_blur;
		public int shadowColor;
	}
	
	/**
	 * Reads the size and bold flag that applyStyleDictionary leaves in the descriptor. It asserts
	 * mConfig is non-null and then dereferences it.
	 */
	public void processPaint(Paint paint,DocinLayoutConfig mConfig){
		
		// reset clears any earlier settings on the Paint, so only the values set below apply.
		paint.reset();
		
		
		MM.debugAsset(mConfig!=null);
		
		// The offset is taken from 27, which equals FontDescriptor's default pointSize, so the
		// config's font size shifts every element by the same amount. For example, config 30 and
		// pointSize 24 give a text size of 27.
		float offerFontSize =(mConfig.getFontSize()-27);
				
		paint.setTextSize(mFontDescriptor.pointSize+offerFontSize);			
		
		// Any nonzero value counts as night mode.
		if(ReaderProfile.getInstance().getNightMode() == 0){
			paint.setColor(mColor);			
		}else{
			if(hasChangeColor){
				// XOR with 0xffffff inverts the RGB bits and keeps alpha, so 0xFF1F2428 becomes
				// 0xFFE0DBD7.
				paint.setColor(mColor^0xffffff);
			}else{
				paint.setColor(ReaderProfile.getInstance().getCurrentTextColor());
			}
		}
		
		
		// The config's typeface replaces the one applyStyleDictionary built, so font-family and
		// italic do not reach the Paint. Bold reaches it only through fake bold below.
		mTypeface=mConfig.getTypeface();
		paint.setTypeface(mTypeface);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(mFontDescriptor.boldTrait);
	}
	
	/**
	 * A null dictionary only clears mCssStyle. Properties missing from the map leave existing
	 * values in place. A malformed number such as "abcpx" makes Float.parseFloat throw
	 * NumberFormatException, which is not caught here.
	 */
	public void applyStyleDictionary(HashMap<String,String> dictionary,DocinLink link){	
		mCssStyle=dictionary;
		if(mCssStyle!=null){
			
			// The base is captured before any change, so relative units compare against the size
			// the element had on entry.
			mTextSize=mFontDescriptor.pointSize;
			
			String textSize=dictionary.get("font-size");
			if(textSize!=null){
				
				// smaller and larger divide or multiply the base by 1.2, so 27 becomes 22.5 or
				// 32.4.
				if(textSize.equals("smaller")){
					mFontDescriptor.pointSize=mTextSize/1.2f;
				}else if (textSize.equals("larger")){
					mFontDescriptor.pointSize=mTextSize *1.2f;
				}else if (textSize.equals("xx-small")){
					// Absolute keywords ignore the base and scale a fixed size by mTextScale, so
					// xx-small gives 14.
					mFontDescriptor.pointSize=7*mTextScale;
				}else if (textSize.equals("x-small")){
					mFontDescriptor.pointSize=8*mTextScale;
				}else if (textSize.equals("small")){
					mFontDescriptor.pointSize=9*mTextScale;
				}else if (textSize.equals("medium")){
					mFontDescriptor.pointSize=MEDIUM_FONTSIZE*mTextScale;
				}else if (textSize.equals("large")){
					mFontDescriptor.pointSize=14*mTextScale;
				}else if (textSize.equals("x-large")){
					mFontDescriptor.pointSize=20*mTextScale;
				}else if (textSize.equals("xx-large")){
					mFontDescriptor.pointSize=28*mTextScale;
				}else if (textSize.equals("inherit")){
					mFontDescriptor.pointSize=mTextSize;
				}else if (textSize.endsWith("px")){
					// The two-character unit is cut off before parsing, and getPxSize turns 10px
					// into 10 × 2 = 20.
					Float pxFloat=Float.parseFloat(textSize.substring(0, textSize.length()-2));
					float pxSize=getPxSize(pxFloat);//转为像素
					mFontDescriptor.pointSize=pxSize;
				}else if (textSize.endsWith("pt")){
					// 12pt gives 1.333 × 12 × 2 = 31.992.
					Float ptFloat=Float.parseFloat(textSize.substring(0, textSize.length()-2));
					float ptSize=getPtSize(ptFloat);//转为磅
					mFontDescriptor.pointSize=ptSize;
				}else if (textSize.endsWith("rem")){
					// rem is taken against the size that every element starts from.
					Float remFloat=Float.parseFloat(textSize.substring(0, textSize.length()-3));
					// This branch must be tested before the em one, because "rem" also ends with
					// "em". For example, 1.5rem gives 1.5 × 27 = 40.5.
					mFontDescriptor.pointSize=getEmSize(remFloat, new FontDescriptor().pointSize);
				}else if (textSize.endsWith("em")){
					Float ptFloat=Float.parseFloat(textSize.substring(0, textSize.length()-2));
					float ptSize=getEmSize(ptFloat, mTextSize);//返回磅值
					mFontDescriptor.pointSize=ptSize;
				}else if (textSize.endsWith("%")){
					Float pctFloat=Float.parseFloat(textSize.substring(0, textSize.length()-1));
					// 150% is read as 1.5em, so with a base of 27 it gives 40.5.
					mFontDescriptor.pointSize=getEmSize(pctFloat/100, mTextSize);
				}else{
					// Values with an unrecognised unit scale the base by mTextScale, so 27 becomes
					// 54.
					mFontDescriptor.pointSize=mTextSize*mTextScale;	//如果后缀无法识别，就使用上一个字体
				}							
			}
			// Recomputed even when font-size is absent, as the offset from 12. For example, a
			// pointSize of 24 gives 12.
			mFontDescriptor.relativePointSize = mFontDescriptor.pointSize-MEDIUM_FONTSIZE;
			
			
			// Any value other than right or center falls back to LEFT. Without the property the
			// alignment stays as it was.
			String textAlign=dictionary.get("text-align");
			if(textAlign!=null){
				if(textAlign.equals("left")){
					mParagraphStyle.mTextAlign=TextAlign.LEFT;
				}else if (textAlign.equals("right")){
					mParagraphStyle.mTextAlign=TextAlign.RIGHT;
				}else if (textAlign.equals("center")){
					mParagraphStyle.mTextAlign=TextAlign.CENTER;
				}else{
					mParagraphStyle.mTextAlign=TextAlign.LEFT;
				}
			}
			
			String color=dictionary.get("color");
			if(color!=null){
				hasChangeColor=true;
				mColor=ColorParser.parseColor(color);
			}
			
			// A link forces blue after any CSS color but does not set hasChangeColor. In night
			// mode, a link without a CSS color therefore uses the profile text color.
			if(link!=null){
				mColor=ColorParser.parseColor("blue");
			}
			
			// Any other family name, or no property at all, gives Typeface.DEFAULT.
			String fontFamily=dictionary.get("font-family");//字体，字体族
			Typeface typefaceFamily=Typeface.DEFAULT;
			if(fontFamily!=null){
				if(fontFamily.equals("serif")){
					typefaceFamily=Typeface.SERIF;
				}else if (fontFamily.equals("sans-serif")){
					typefaceFamily=Typeface.SANS_SERIF;
				}else if (fontFamily.equals("monospace")){
					typefaceFamily=Typeface.MONOSPACE;
				}else {
					typefaceFamily=Typeface.DEFAULT;
				}
			}
			
			String fontStyle=dictionary.get("font-style");//斜体
			// Only the exact value italic sets the trait; any other value, such as oblique, clears
			// it.
			if(fontStyle!=null){
				if(fontStyle.equals("italic")){
					mFontDescriptor.italicTrait=true;
				}else{
					mFontDescriptor.italicTrait=false;
				}
			}
			
			String fontWeight=dictionary.get("font-weight");//粗体
			// Only bold and bolder set the trait; numeric weights such as 700 clear it.
			if(fontWeight!=null){
				if(fontWeight.equals("normal")){
					mFontDescriptor.boldTrait=false;
				}else if (fontWeight.equals("bold")){
					mFontDescriptor.boldTrait=true;
				}else if (fontWeight.equals("bolder")){
					mFontDescriptor.boldTrait=true;
				}else if (fontWeight.equals("lighter")){
					mFontDescriptor.boldTrait=false;
				}else{
					mFontDescriptor.boldTrait=false;
				}
			}
			
			// The two traits select one of the four Typeface styles, and both together give
			// BOLD_ITALIC.
			int style=0;
			if(mFontDescriptor.italicTrait && mFontDescriptor.boldTrait==false){
				style=Typeface.ITALIC;
			}else if(mFontDescriptor.italicTrait==false && mFontDescriptor.boldTrait){
				style=Typeface.BOLD;
			}else if(mFontDescriptor.italicTrait==false && mFontDescriptor.boldTrait==false){
				style=Typeface.NORMAL;
			}else{
				style=Typeface.BOLD_ITALIC;
			}
			
			mTypeface=Typeface.create(typefaceFamily,style);//根本不考虑字体文件
			
		}
	}
	
	/**
	 * Creates the descriptor, paragraph, margin, border and shadow objects that the methods
	 * dereference. mElementSize is left null.
	 */
	public CSSHtmlElement()
	{
	
		mFontDescriptor=new FontDescriptor();
		mParagraphStyle=new ParagraphStyle();
		mMarginAndPadding=new MarginAndPadding();
		mBorderSize=new BorderSize();
		mTextShadow=new TextShadow();
	}
	
	public float getPxSize(float pxDiv){
		float pxSize=pxDiv*mTextScale;
		return pxSize;
	}
	/**
	 * 1.333 converts points to CSS pixels before applying the same mTextScale factor that
	 * getPxSize uses.
	 */
	public float getPtSize(float ptDiv){
		float ptSize=1.333f*ptDiv*mTextScale;
		return ptSize;
	}
	/**
	 * Multiplies a relative factor by a base size; it is used for em, rem and % values.
	 */
	public float getEmSize(float emDiv,float fontSize){
		float emSize=emDiv*fontSize;
		return emSize;
	}
	
}
