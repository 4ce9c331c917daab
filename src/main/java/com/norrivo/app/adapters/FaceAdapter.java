/*
 * Fills each face cell's image view with the drawable resource of its FaceItem.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.norrivo.R;
import com.norrivo.entity.FaceItem;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class FaceAdapter extends CommonAdapter<FaceItem> {

    public FaceAdapter(Context context, List<FaceItem> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void setDetailView(ViewHolder holder, FaceItem faceItem, int position) {
        // A null item leaves the image view untouched, so a reused view keeps the face it showed
        // before.
        if (faceItem != null) {
            ImageView imageView = holder.getView(R.id.item_face);
            imageView.setImageResource(faceItem.getFaceRes());
        }
    }
}
