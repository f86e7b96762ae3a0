/*
 * Adapts a list of DocumentDetail items for a RecyclerView, choosing one of three row layouts from
 * each item's type code. Document rows show a format icon, up to three cover thumbnails for
 * presentation formats, page and read counts, an optional tag icon before the title, uploader,
 * date and a star rating. Package rows show a cover, prices and an action button whose label comes
 * from the pay state and the shelf status stored in document.documentState. The button's
 * BuyClickListener checks login and then buys, collects, starts a download or opens the document.
 * Each network result is posted through the adapter's Handler before it touches views, and the
 * stored Context is cast to Activity, so an Activity must be passed in.
 */
package com.pelvetor.uploader;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.cache.BookShelfHelper;
import app.model2.CollectionDocument;
import app.common.util.ActivityTransition;
import app.common.util.DocumentNavigator;
import app.common.util.TextFormatUtils;
import app.util.VerifyDialogs;
import app.model3.DocumentDetail;
import app.model3.DocumentResult;
import com.pelvetor.bookshop.charge.ui.RechargeListActivity;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import time.TimeFormatUtil;
import image.ImageOptions;
import span.PlayIconSpan;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UploaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType; they differ from the item type codes 2 and 113
     * that map to them.
     */
    private static final int TYPE_DOCUMENT = 0;
    private static final int TYPE_PACKAGE = 1;
    private static final int TYPE_OTHER = 2;

    /**
     * Cast to Activity for navigation, dialogs and screen starts, so anything other than an
     * Activity fails on those clicks.
     */
    public Context context;
    public LayoutInflater inflater;
    /**
     * Backing list for every position lookup; setItems swaps the reference, so a later addItems
     * appends to the list the caller passed in.
     */
    public List<DocumentDetail> items;
    public UserAccountManager userManager;
    public BookStoreApi shopManager;
    /**
     * The no-argument Handler binds to the constructing thread's Looper; BuyCallback and
     * DownloadCallback post their view updates here.
     */
    public Handler handler;
    /**
     * Shown when a purchase is confirmed and dismissed by whichever of BuyErrorTask or
     * BuyFinishTask runs.
     */
    public LoadingDialog loadingDialog;
    /**
     * Optional; while it is null, row clicks do nothing.
     */
    public OnItemClickListener onItemClickListener;

    public UploaderAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        userManager = new UserAccountManager(context);
        shopManager = BookStoreApi.getInstance();
        handler = new Handler();
        loadingDialog = new LoadingDialog(context, "正在购买...");
    }

    /**
     * Appends and notifies only the new range, e.g. with 10 items and 5 added it calls
     * notifyItemRangeInserted(10, 5), so existing rows are not rebound.
     */
    public void addItems(List<DocumentDetail> list) {
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Replaces the whole list and rebinds every row, with no per-item animation.
     */
    public void setItems(List<DocumentDetail> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 maps to the package layout, 113 to the third layout, and every other value,
        // including 0, falls to the document layout.
        switch (items.get(position).getType()) {
            default: {
                return TYPE_DOCUMENT;
            }
            case 2: {
                return TYPE_PACKAGE;
            }
            case 113: {
                return TYPE_OTHER;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // TYPE_OTHER and any other value inflate the third layout.
        if (viewType == TYPE_DOCUMENT) {
            View view = inflater.inflate(R.layout.dt_item_uploader_document, viewGroup, false);
            return new DocumentViewHolder(view);
        } else if (viewType == TYPE_PACKAGE) {
            View view = inflater.inflate(R.layout.dt_item_uploader_package, viewGroup, false);
            return new PackageViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.dt_item_uploader_album, viewGroup, false);
            return new OtherViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        final DocumentDetail document = items.get(position);
        // Branches on the holder's class, which onCreateViewHolder chose from getItemViewType, so
        // the cast matches the inflated layout.
        if (viewHolder instanceof DocumentViewHolder) {
            DocumentViewHolder holder = (DocumentViewHolder) viewHolder;
            // Resets the icon and hides the covers before any format check, because recycled
            // holders would otherwise keep a previous row's icon or thumbnails.
            holder.formatIcon.setImageResource(R.drawable.upload_format_doc);
            holder.coverContainer.setVisibility(View.GONE);
            // 处理文档封面
            String format = document.getFormat().toLowerCase();
            // Presentation formats get their own icon and are the only ones that show cover
            // thumbnails.
            if ("ppt".equals(format) || "pptx".equals(format)
                || "pot".equals(format) || "potx".equals(format)
                || "pps".equals(format) || "ppsx".equals(format)
            ) {
                holder.formatIcon.setImageResource(R.drawable.upload_format_ppt);
                ArrayList<String> covers = document.cover_list;
                // A null cover list leaves the container hidden by the reset above.
                if (null != covers) {
                    // More than two covers shows only the first three, e.g. a list of 5 URLs shows
                    // indexes 0, 1 and 2.
                    if (covers.size() > 2) {
                        holder.coverContainer.setVisibility(View.VISIBLE);
                        holder.coverOne.setVisibility(View.VISIBLE);
                        holder.coverTwo.setVisibility(View.VISIBLE);
                        holder.coverThree.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(covers.get(0), holder.coverOne, ImageOptions.emptyOptions);
                        ImageLoader.getInstance().displayImage(covers.get(1), holder.coverTwo, ImageOptions.emptyOptions);
                        ImageLoader.getInstance().displayImage(covers.get(2), holder.coverThree, ImageOptions.emptyOptions);
                    } else if (covers.size() == 2) {
                        holder.coverContainer.setVisibility(View.VISIBLE);
                        holder.coverOne.setVisibility(View.VISIBLE);
                        holder.coverTwo.setVisibility(View.VISIBLE);
                        // INVISIBLE rather than GONE keeps the empty slot's space, so the shown
                        // thumbnails keep their positions.
                        holder.coverThree.setVisibility(View.INVISIBLE);
                        ImageLoader.getInstance().displayImage(covers.get(0), holder.coverOne, ImageOptions.emptyOptions);
                        ImageLoader.getInstance().displayImage(covers.get(1), holder.coverTwo, ImageOptions.emptyOptions);
                    } else if (covers.size() == 1) {
                        holder.coverContainer.setVisibility(View.VISIBLE);
                        holder.coverOne.setVisibility(View.VISIBLE);
                        holder.coverTwo.setVisibility(View.INVISIBLE);
                        holder.coverThree.setVisibility(View.INVISIBLE);
                        ImageLoader.getInstance().displayImage(covers.get(0), holder.coverOne, ImageOptions.emptyOptions);
                    } else {
                        holder.coverContainer.setVisibility(View.GONE);
                    }

                }
            } else if ("pdf".equals(format)) {
                holder.formatIcon.setImageResource(R.drawable.upload_format_pdf);
            } else if ("txt".equals(format) || "rtf".equals(format)) {
                holder.formatIcon.setImageResource(R.drawable.upload_format_txt);
            } else if ("xls".equals(format) || "xlsx".equals(format)) {
                holder.formatIcon.setImageResource(R.drawable.upload_format_xls);
            } else if ("epub".equals(format)) {
                holder.formatIcon.setImageResource(R.drawable.upload_format_epub);
            } else if ("umd".equals(format)) {
                holder.formatIcon.setImageResource(R.drawable.upload_format_umd);
            } else if ("bmp".equals(format) || "gif".equals(format) || "png".equals(format) || "jpg".equals(format)
                || "jpeg".equals(format) || "tif".equals(format) || "tiff".equals(format)) {
                // Formats not matched by any branch keep the generic document icon set before the
                // checks.
                holder.formatIcon.setImageResource(R.drawable.upload_format_img);
            }
            // Page count followed by a separator; the read count fills the next view.
            holder.pageText.setText(document.page + "页· ");
            long readCount = document.read_count;
            String readCountText = readCount +"";
            // Only counts strictly above 10000 use formatWanCount with 2 digits; exactly 10000
            // shows as the raw number.
            if (readCount > 10000) {
                readCountText = TextFormatUtils.formatWanCount(readCount, 2);
            }
            holder.readCountText.setText(readCountText);

            // When plus_discount_type is 2 and the document is also a boutique, the plus tag wins.
            if(document.plus_discount_type==2||document.isBoutique()) {
                // The two leading spaces give the span a character to replace (index 0 to 1) and
                // leave one space between the icon and the title.
                SpannableString drawableHtml = new SpannableString("  " + document.title);
                Drawable drawable;
                if(document.plus_discount_type==2){
                    drawable = ContextCompat.getDrawable(context, R.drawable.doc_title_plus_tag);
                } else {
                    drawable = ContextCompat.getDrawable(context, R.drawable.doc_title_discount_tag);

                }

                // A drawable with no bounds draws at zero size inside a span, so its intrinsic
                // size is set first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawableHtml.setSpan(new PlayIconSpan(drawable), 0, 1, ImageSpan.ALIGN_BASELINE);
                holder.title.setText(drawableHtml);
            } else {
                holder.title.setText(document.title);
            }
            // An empty or null uploader shows the placeholder; otherwise the name is trimmed.
            holder.uploader.setText(TextUtils.isEmpty(document.uploader)?"未知":document.uploader.trim());
            // The date is run through formatDatetime only when present; otherwise the placeholder
            // keeps the same leading dot separator.
            holder.datetime.setText(TextUtils.isEmpty(document.datetime)?"· 未知":"· "+ TimeFormatUtil.formatDatetime(document.datetime));
            // popular_level is a string; a non-numeric or null value makes parseInt throw, and the
            // rating falls back to 0 stars.
            try {
                ((DocumentViewHolder) viewHolder).rating.setRating( Integer.parseInt(document.popular_level) );
            } catch (NumberFormatException e) {
                holder.rating.setRating(0);
                e.printStackTrace();
            }
        } else if (viewHolder instanceof PackageViewHolder) {
            // Package rows reuse all their views, so every field is set on every bind.
            ImageLoader.getInstance().displayImage(document.cover_url, ((PackageViewHolder) viewHolder).cover, ImageOptions.bannerOptions);
            ((PackageViewHolder) viewHolder).title.setText(document.getTitle());
            ((PackageViewHolder) viewHolder).documentCount.setText("包含文档:"+document.getDocument_amount()+"篇");
            ((PackageViewHolder) viewHolder).originalPrice.setText("原价:" + (int) (document.getOriginal_price() * 100.0) + "豆点");
            ((PackageViewHolder) viewHolder).originalPrice.getPaint().setFlags(((PackageViewHolder) viewHolder).originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ((PackageViewHolder) viewHolder).clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The inner click area opens the detail screen, while a click on the rest of
                    // the row goes to onItemClickListener.
                    DocumentNavigator.openDocumentDetail(document.getDocument_id(), (Activity) context, -1);
                }
            });
            // Reads the shelf status on each bind; BuyClickListener later branches on this stored
            // value and changes it as downloads start.
            document.documentState = BookShelfHelper.getCollectionStatus(document.document_id, context);
            // Paid documents and free ones (pay_mode "1") show a state label; all others show the
            // current price as a buy label.
            if (document.isPay()||document.getPay_mode().equals("1")) {
                switch (document.documentState) {
                    case DOWNLOADED:
                        ((PackageViewHolder) viewHolder).actionButton.setText("阅读");
                        break;
                    case DOWNLOADING:
                        ((PackageViewHolder) viewHolder).actionButton.setText("正在下载");
                        break;
                    case COLLECTIONED:
                    case NOT_COLLECTION:
                        // Both not-downloaded states show a download label, with the free wording
                        // when pay_mode is "1".
                        if (document.getPay_mode().equals("1")) {
                            ((PackageViewHolder) viewHolder).actionButton.setText("免费下载");
                        } else {
                            ((PackageViewHolder) viewHolder).actionButton.setText("下载");
                        }
                        break;
                }
            } else {
                ((PackageViewHolder) viewHolder).actionButton.setText((int) (document.getCurrent_price() * 100.0) + "豆点购买");
            }
            ((PackageViewHolder) viewHolder).actionButton.setOnClickListener(new BuyClickListener(document, viewHolder));
        } else if (viewHolder instanceof OtherViewHolder) {
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Handles the package action button: login check, then either the purchase confirmation or a
     * step chosen by documentState.
     */
    private class BuyClickListener implements View.OnClickListener {
        DocumentDetail document;
        RecyclerView.ViewHolder holder;

        BuyClickListener(DocumentDetail document, RecyclerView.ViewHolder holder) {
            this.document = document;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // When syncUserInfo returns false, the login screen is opened instead of any purchase
            // or download.
            if (userManager.syncUserInfo()) {
                // Same test as the label choice in onBindViewHolder, so a button showing a price
                // always leads to the confirmation dialog.
                if (!document.isPay()&&!document.getPay_mode().equals("1")) {
                    // 购买
                    VerifyDialogs.showOkCancelDialog(new BuyConfirmListener(), (Activity) context,
                            "文档包购买提示",
                            "请确认是否购买此文档包？",
                            "确定", "取消");
                } else {
                    // 已购买或免费
                    switch (document.documentState) {
                        case DOWNLOADED:
                            // 已下载
                            DocumentNavigator.openDocumentOrInvoice(document,context);
                            break;
                        case NOT_COLLECTION:
                            // 未下载
                            shopManager.collectDocuments(new DownloadCallback(), document.getDocument_id());
                            break;
                        case COLLECTIONED:
                            // Collected but not downloaded: marks it downloading before adding the
                            // purchase to the shelf, so a repeated click hits the DOWNLOADING case
                            // and does nothing.
                            document.documentState = DocumentDetail.DocumentState.DOWNLOADING;
                            ((PackageViewHolder) holder).actionButton.setText("正在下载");
                            BookMetaInfo meta = BookShelfHelper.addPurchaseToShelf(document);
                            ((PackageViewHolder) holder).actionButton.setTag("DocinBookDownloadTask"+meta.getDirName());
                            BookShelfHelper.requestStoragePermission(meta);
                            // 正在下载
                            break;
                        case DOWNLOADING:
                            break;
                    }
                }
            } else {
                // 没登录
                ActivityTransition.startActivityAnimated(new Intent(context, PhoneLoginActivity.class), (Activity) context);
            }
        }

        /**
         * Async results can arrive after the holder was recycled for another row; this checks that
         * the position is valid and in range and that the item there is this same instance. E.g.
         * after scrolling, if the holder now shows position 7 with a different document, it
         * returns false and the button is left alone.
         */
        private boolean holderShowsDocument() {
            int pos = holder.getAdapterPosition();
            return pos != RecyclerView.NO_POSITION && pos < items.size() && items.get(pos) == document;
        }

        private class BuyConfirmListener implements VerifyDialogs.DialogButtonListener {
            @Override
            public void onOKBtn(Dialog dialog) {
                dialog.dismiss();
                // Shown before the request starts; both result tasks dismiss it, including the one
                // for a null result.
                loadingDialog.show();
                BuyCallback callback = new BuyCallback();
                // The purchase uses the account's userAddress and this package's document id.
                shopManager.buyDocument(callback, userManager.userAddress,
                        document.getDocument_id(), 2, 0);
            }

            @Override
            public void onCancelBtn(Dialog dialog) {
                dialog.dismiss();
            }

            /**
             * Both results are posted to handler, so the dialog, toasts and button run on the
             * handler's thread.
             */
            private class BuyCallback extends Callback2.InfoCallback {
                @Override
                public void onError(String msg) {
                    handler.post(new BuyErrorTask());
                }

                @Override
                public void onFinish(DocumentResult result) {
                    handler.post(new BuyFinishTask(result));
                }

                private class BuyErrorTask implements Runnable {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        ToastUtil.show("购买失败");
                    }
                }

                private class BuyFinishTask implements Runnable {
                    DocumentResult result;

                    BuyFinishTask(DocumentResult result) {
                        this.result = result;
                    }

                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // A null result or a result without a document ends after dismissing the
                        // dialog, with no message.
                        if (result == null || result.getDocument() == null) {
                            return;
                        }
                        // Status 0 means success, 1 failure, 2 insufficient balance, 3 already
                        // bought; any other status only dismisses the dialog.
                        switch (result.getStatus()) {
                            default:
                                break;
                            case 0:
                                // 成功
                                ToastUtil.show("购买成功");
                                // Marks the document paid and COLLECTIONED, so the next click
                                // takes the collected branch and adds it to the shelf.
                                document.setPay(true);
                                document.setInvoice_id(result.getDocument().invoice_id);
                                document.documentState = DocumentDetail.DocumentState.COLLECTIONED;
                                // The button text changes only if the holder still shows this
                                // document; the model is updated either way.
                                if (holderShowsDocument()) {
                                    ((PackageViewHolder)holder).actionButton.setText("下载");
                                }
                                // Broadcasts a balance change so other parts of the app can
                                // refresh after the charge.
                                UserRechargeBroadcastReceiver.sendRechargeSuccessBroadcast(context);
                                break;
                            case 1:
                                // 不成功
                                ToastUtil.show("购买失败，请重新购买");
                                break;
                            case 2:
                                // 余额不足
                                ToastUtil.show("余额不足,请先充值");
                                // Insufficient balance opens the recharge list; the document stays
                                // unpaid.
                                Intent intent = new Intent(context, RechargeListActivity.class);
                                ActivityTransition.startActivityAnimated(intent, (Activity) context);
                                break;
                            // Already-bought is handled like success apart from the message.
                            case 3:
                                ToastUtil.show("已购买过此文档包");
                                document.setPay(true);
                                document.setInvoice_id(result.getDocument().invoice_id);
                                document.documentState = DocumentDetail.DocumentState.COLLECTIONED;
                                if (holderShowsDocument()) {
                                    ((PackageViewHolder)holder).actionButton.setText("下载");
                                }
                                UserRechargeBroadcastReceiver.sendRechargeSuccessBroadcast(context);
                                break;
                        }
                    }
                }
            }
        }

        /**
         * Result of the collect request started from the NOT_COLLECTION branch; every outcome is
         * posted to handler.
         */
        private class DownloadCallback extends Callback2.CollectErrorCallback {
            @Override
            public void onCollectError(String... oldCollection) {
                // A collect error and a general error show the same failure toast and leave
                // documentState unchanged.
                handler.post(new CollectErrorTask());
            }

            @Override
            public void onError(String mgs) {
                handler.post(new DownloadErrorTask());
            }

            @Override
            public void onFinish(ArrayList<CollectionDocument> resultList, String code) {
                handler.post(new DownloadFinishTask(code, resultList));
            }


            private class CollectErrorTask implements Runnable {
                @Override
                public void run() {
                    ToastUtil.show("下载失败");
                }
            }

            private class DownloadErrorTask implements Runnable {
                @Override
                public void run() {
                    ToastUtil.show("下载失败");
                }
            }

            private class DownloadFinishTask implements Runnable {
                String code;
                ArrayList resultList;

                DownloadFinishTask(String code, ArrayList resultList) {
                    this.code = code;
                    this.resultList = resultList;
                }

                @Override
                public void run() {
                    // Success needs code "1" and a non-empty list, and only the first entry is
                    // used, e.g. a list of 3 adds just index 0 to the shelf.
                    if (code.equals("1") && resultList != null && resultList.size() > 0) {
                        document.documentState = DocumentDetail.DocumentState.DOWNLOADING;
                        // Checked once so the text and the tag follow the same decision.
                        boolean shows = holderShowsDocument();
                        if (shows) {
                            ((PackageViewHolder)holder).actionButton.setText("正在下载");
                        }
                        // The shelf entry is added and storage permission requested even when the
                        // holder no longer shows this document.
                        BookMetaInfo meta = BookShelfHelper.addDocumentToShelf(
                                (CollectionDocument) resultList.get(0));
                        if (shows) {
                            ((PackageViewHolder)holder).actionButton.setTag("DocinBookDownloadTask"+meta.getDirName());
                        }
                        BookShelfHelper.requestStoragePermission(meta);
                    } else {
                        ToastUtil.show("下载失败");
                    }
                }
            }
        }
    }

    /**
     * Pass null to stop reporting row clicks.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Receives the layout position, the adapter's view-type constant and the item at that
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, int type, DocumentDetail document);
    }

    /**
     * The row click listener is set once here rather than per bind, so it reads items by position
     * at click time.
     */
    public class DocumentViewHolder extends RecyclerView.ViewHolder {
        public TextView title, uploader, datetime, pageText, readCountText;
        public ImageView formatIcon, coverOne, coverTwo, coverThree;
        public RatingBar rating;

        public LinearLayout coverContainer;

        public DocumentViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != onItemClickListener) {
                        // The item is looked up by layout position at the moment of the click.
                        onItemClickListener.onItemClick(getLayoutPosition(), TYPE_DOCUMENT, items.get(getLayoutPosition()));
                    }
                }
            });
            title = itemView.findViewById(R.id.document_title);
            uploader = itemView.findViewById(R.id.document_uploader);
            datetime = itemView.findViewById(R.id.document_datetime);
            formatIcon = itemView.findViewById(R.id.document_format);
            pageText = itemView.findViewById(R.id.document_page);
            readCountText = itemView.findViewById(R.id.document_read_count);
            rating = itemView.findViewById(R.id.document_popular_level);
            coverContainer = itemView.findViewById(R.id.cover_container);
            coverOne = itemView.findViewById(R.id.cover_one);
            coverTwo = itemView.findViewById(R.id.cover_two);
            coverThree = itemView.findViewById(R.id.cover_three);
        }
    }

    /**
     * Besides the row click, clickArea and actionButton get their own listeners in
     * onBindViewHolder on each bind.
     */
    public class PackageViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title, documentCount, originalPrice, actionButton, clickArea;

        public PackageViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != onItemClickListener) {
                        onItemClickListener.onItemClick(getLayoutPosition(), TYPE_PACKAGE, items.get(getLayoutPosition()));
                    }
                }
            });
            cover = itemView.findViewById(R.id.package_cover);
            title = itemView.findViewById(R.id.package_title);
            documentCount = itemView.findViewById(R.id.package_document_count);
            originalPrice = itemView.findViewById(R.id.package_original_price);
            actionButton = itemView.findViewById(R.id.package_pay);
            clickArea = itemView.findViewById(R.id.package_click_area);
        }
    }

    /**
     * Row clicks report TYPE_OTHER together with the item at the clicked position.
     */
    public class OtherViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public LinearLayout layout;
        public ImageView iconLeft, iconMiddle, iconRight;

        public OtherViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onItemClickListener) {
                        onItemClickListener.onItemClick(getLayoutPosition(), TYPE_OTHER, items.get(getLayoutPosition()));
                    }
                }
            });
            label = itemView.findViewById(R.id.label);
            layout = itemView.findViewById(R.id.label_layout);
            iconLeft = itemView.findViewById(R.id.iv_left);
            iconMiddle = itemView.findViewById(R.id.iv_middle);
            iconRight = itemView.findViewById(R.id.iv_right);
        }
    }
}
