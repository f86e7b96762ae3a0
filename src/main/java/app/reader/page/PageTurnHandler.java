package app.reader.page;

import android.content.Context;
import android.text.TextUtils;

import com.pelvetor.CBook.CBookInterfaceImp;
import com.pelvetor.bookreader.readview.PageCache;
import com.zenvivel.mmbookreader.MMBookReader;

import app.common.util.TextFormatUtils;
import app.reader.BookDocument;
import app.reader.CBookReader;

/**
 * context must be an MMBookReader, because it is cast to that on every flip path.
 */
public class PageTurnHandler {
	public BookDocument pageContoller;
	public boolean flipping;
	public int targetPage;
	public Context context;
	public PageCache readView;

	public PageTurnHandler(PageCache readView, Context context) {
		this.context = context;
		this.readView = readView;
	}

	/**
	 * 完成翻页
	 * 重新解析书籍 隐藏菜单 重绘目标页与当前页
	 * 翻页已打开状态更改为关闭状态
	 * @return 若翻页已打开状态是true 否则false
	 */
	public boolean finishFlip() {
		if (flipping) {
			pageContoller.parseBook();
			readView.gestureListener.hideMenu();
			int currentPageIndex = ((MMBookReader)context).getCurrentPageIndex();
			// Refresh order depends on direction. Forward redraws the target page before the
			// current one. Otherwise it redraws the current page, then the page after the target.
			if (targetPage > currentPageIndex) {
				((MMBookReader)context).docinReadView2.requestPage(targetPage);
				((MMBookReader)context).docinReadView2.refreshCurrentPage();
			} else {
				((MMBookReader)context).docinReadView2.refreshCurrentPage();
				((MMBookReader)context).docinReadView2.requestPage(targetPage + 1);
			}
			flipping = false;
			return true;
		}
		return false;
	}

	/**
	 * 翻动页面 目标页移动至指定位置 
	 * @param displayId 目标页id
	 * @param xp x位置
	 * @param yp y位置
	 * @return 若翻页已打开状态是true 否则false
	 */
	public boolean moveFlip(int displayId, float xp, float yp) {
		targetPage = displayId;
		if (flipping) {
			readView.gestureListener.hideMenu();
			pageContoller.onTouchDown(displayId, xp, yp);
			((MMBookReader)context).docinReadView2.requestPage(displayId);
			flipping = true;
			return true;
		} else
			return false;
	}

	/**加载指定目标页面
	 * 若翻页已打开状态是true 终止翻页 隐藏菜单
	 * 加载页面图像失败 启动翻页并通过pageController重新解析书籍 重绘目标页
	 * @param targetPage 目标页id
	 * @param xp x位置
	 * @param yp y位置
	 * @return 若翻页已打开状态是true则false 否则true
	 */
	public boolean onTouchDown(int targetPage, float xp, float yp) {
		this.targetPage = targetPage;
		// A touch that lands while a flip is open cancels it and reports false.
		if (flipping) {
			flipping = false;
			readView.gestureListener.hideMenu();
			return false;
		}
		// Only a failed image load starts a flip, and only with a page controller set. Any
		// exception inside loadPageImage counts as a failure.
		if (!loadPageImage(targetPage, xp, yp)) {
			if (pageContoller != null) {
				flipping = true;
				pageContoller.parseBook();
				pageContoller.onTouchDown(targetPage, xp, yp);
				((MMBookReader)context).docinReadView2.requestPage(targetPage);
			}
		}
		return true;
	}

	/**释放目标页
	 * 若翻页已打开状态是true 检查指定位置页面内容:
	 * 内容空 重新解析书籍内容 并重绘目标页
	 * 打开 在CBookReader提供的位置显示菜单 重绘目标页
	 * 关闭 清除当前选中 重新解析书籍内容
	 * @param displayId 目标页id
	 * @param xp x位置
	 * @param yp y位置
	 * @param xv 用于计算菜单位置的值
	 * @return 若翻页已打开状态是true 否则false
	 */
	public boolean onTouchUp(int displayId, float xp, float yp, float xv) {
		this.targetPage = displayId;
		if (!flipping)
			return false;
		pageContoller.onTouchUp(displayId, xp, yp);
		if (TextUtils.isEmpty(pageContoller.getContent())) {
			pageContoller.parseBook();
			((MMBookReader)context).docinReadView2.requestPage(displayId);
			return true;
		}
		// This branch casts pageContoller to CBookReader, so the controller must be one here.
		if (pageContoller.isOpen()) {
			((MMBookReader) context).popClickListener.currentMark = ((CBookReader)pageContoller).buildSelectionInfo();
			int offset = TextFormatUtils.dpToPx(context, 153F);
			CBookInterfaceImp.getPointForShowMenuCallbackImp callback = new CBookInterfaceImp.getPointForShowMenuCallbackImp(
					displayId, offset, (int)xv, ((MMBookReader) context).popClickListener.currentMark);
			((CBookReader)pageContoller).getBook().getPointForShowMenu(callback);
			// When callback.isUp is set, the menu is raised by the 153dp offset.
			readView.gestureListener.showMenuAt(
					callback.isUp ? callback.pointY - offset : callback.pointY, ((CBookReader)pageContoller).getPageTurner().menuAnchor);
			((MMBookReader)context).docinReadView2.requestPage(displayId);
		} else {
			((CBookReader) pageContoller).getBook().clearAfterSelect();
			flipping = false;
				pageContoller.parseBook();
		}
		return true;
	}

	/**移动到目标页
	 * 若翻页已打开状态是true 检查是否有下一页 若有：
	 * 若目标页在当前页右边 先重绘目标页 再重绘
	 * 否则 先重绘 再重绘目标页的下一页
	 * @param displayId 目标页id
	 * @param xp x位置
	 * @param yp y位置
	 * @return 若翻页已打开状态是true 否则false
	 */
	public boolean onTouchMove(int displayId, float xp, float yp) {
		this.targetPage = displayId;
		if (!flipping) {
			return false;
		}
		pageContoller.onTouchMove(displayId, xp, yp);
		if (pageContoller.hasNextPage()) {
			int currentPageIndex = ((MMBookReader)context).getCurrentPageIndex();
			if (targetPage > currentPageIndex) {
				((MMBookReader)context).docinReadView2.requestPage(targetPage);
				((MMBookReader)context).docinReadView2.refreshCurrentPage();
			} else {
				((MMBookReader)context).docinReadView2.refreshCurrentPage();
				((MMBookReader)context).docinReadView2.requestPage(targetPage + 1);
			}
		}
		return true;
	}

	/**加载页面图像获取字节码bytes 
	 * 若bytes不为空且长度大于0 重新解析书籍
	 * 打开该图像 并将阅读视图设为不在屏幕上
	 * @param displayId 目标页id
	 * @param xp x位置
	 * @param yp y位置
	 * @return 成功true 否则false
	 */
	public boolean loadPageImage(int displayId, float xp, float yp) {
		// pageContoller is not checked for null. A null controller falls into the catch and
		// returns false.
		try {
			this.targetPage = displayId;
			byte[] bytes = this.pageContoller.getPageBytes(displayId, xp, yp);
			if (bytes != null && bytes.length > 0) {
				this.pageContoller.parseBook();
				((MMBookReader)context).openImageFromBuffer(bytes);
				((MMBookReader)context).docinReadView2.setIsOnScreen(false);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public void setPageController(BookDocument pageContoller) {
		this.pageContoller = pageContoller;
	}
}
