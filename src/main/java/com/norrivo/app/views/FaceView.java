/*
 * Shows a grid of emoji faces inflated from view_face_layout, one cell per FaceMap entry with a
 * delete cell last, and passes the tapped FaceItem to an optional listener. The constructor
 * inflates the layout, builds the item list, then binds it to the grid through FaceAdapter.
 */
package com.norrivo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.norrivo.R;
import com.norrivo.app.adapters.FaceAdapter;
import com.norrivo.constant.FaceMap;
import com.norrivo.entity.FaceItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FaceView extends LinearLayout {


	private View rootView;
	
	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater infalter=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView=infalter.inflate(R.layout.view_face_layout, this);
		initGridView(context);
	}
	
	private void initGridView(Context context){
		GridView gridView=(GridView)rootView.findViewById(R.id.face_layout);
		
		// Must run before the adapter is built, since data is null until it does.
		initData();
		FaceAdapter adapter=new FaceAdapter(context, data, R.layout.item_face);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// With no listener set, taps are ignored.
				if(faceItemListener!=null){
					// position indexes data directly because the adapter was given the same list
					// in the same order.
					faceItemListener.onClickFaceItem(data.get(position));
				}
			}
		});
	}
	
	OnClickFaceItemListener faceItemListener;
	
	public void setFaceItemListener(OnClickFaceItemListener listener){
		faceItemListener=listener;
	}
	
	
	private List<FaceItem> data;
	/**
	 * Keys follow the map's own iteration order; the delete key is skipped in the loop and
	 * appended once at the end with its own drawable, so it is always the last cell even if the
	 * map holds it.
	 */
	private void initData(){
		data=new ArrayList<FaceItem>();
		
		Set<String> sets=FaceMap.faceMap.keySet();
		
		for(String key:sets){
			if(key.equals("{:delete:}")){
				continue;
			}
			
			FaceItem faceItem=new FaceItem();
			faceItem.setFaceName(key);
			faceItem.setFaceRes(FaceMap.faceMap.get(key));
			data.add(faceItem);
		}
		
		FaceItem delete=new FaceItem();
		delete.setFaceName("{:delete:}");
		delete.setFaceRes(R.drawable.delete);
		
		data.add(delete);
		
	}
	public interface OnClickFaceItemListener{
		void onClickFaceItem(FaceItem faceItem);
	}
}
