/*
 * Shows a list of points exchanges: each row gets the gift image, gift name, points cost,
 * operation time, order number and status of an ExchangeItem. The image loader is fetched once in
 * the constructor, and one set of display options is shared by all rows.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.ExchangeItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class ExchangeAdapter extends CommonAdapter<ExchangeItem> {

    private ImageLoader mImageLoader;
    /**
     * The same fallback picture covers a missing URL, a failed load and the wait while loading;
     * images are cached on disk only.
     */
    private final DisplayImageOptions mOption = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.integral_item_fail)
            .showImageOnFail(R.drawable.integral_item_fail)
            .showImageOnLoading(R.drawable.integral_item_fail)
            .cacheOnDisk(true)
            .build();

    public ExchangeAdapter(Context context, List<ExchangeItem> list, int layoutId) {
        super(context, list, layoutId);
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public void setDetailView(ViewHolder holder, ExchangeItem exchangeItem, int position) {
        ImageView itemImage = holder.getView(R.id.item_image);
        TextView itemName = holder.getView(R.id.item_name);
        TextView itemValue = holder.getView(R.id.item_value);
        TextView itemTime = holder.getView(R.id.item_time);
        TextView itemNo = holder.getView(R.id.item_no);
        TextView itemStatus = holder.getView(R.id.item_states);
        // Null fields are cleared, so a recycled row does not keep the text or image of the item it
        // showed before.
        if (exchangeItem.getGiftImgURL() != null) {
            // A URL that starts with http is used as it is; anything else is taken as a path on
            // the social server, so "/g/1.png" becomes WebParams.SOCIAL_URL followed by
            // "/g/1.png".
            mImageLoader.displayImage(exchangeItem.getGiftImgURL().startsWith("http") ? exchangeItem.getGiftImgURL() : WebParams.SOCIAL_URL + exchangeItem.getGiftImgURL(), itemImage, mOption);
        } else {
            // A null URI makes the loader show the empty-URI image, integral_item_fail, which also
            // replaces any picture left on a reused row.
            mImageLoader.displayImage(null, itemImage, mOption);
        }
        if (exchangeItem.getGiftname() != null) {
            itemName.setText(exchangeItem.getGiftname());
        } else {
            itemName.setText("");
        }
        itemValue.setText(exchangeItem.getCostpoints() + "");
        if (exchangeItem.getOperatetime() != null) {
            itemTime.setText(exchangeItem.getOperatetime());
        } else {
            itemTime.setText("");
        }
        if (exchangeItem.getOrderno() != null) {
            itemNo.setText(exchangeItem.getOrderno() + "");
        } else {
            itemNo.setText("");
        }
        if (exchangeItem.getStatus() != null) {
            itemStatus.setText(exchangeItem.getStatus());
        } else {
            itemStatus.setText("");
        }
    }
}
