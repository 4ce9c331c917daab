/*
 * Action bar provider whose view is a CustomChooserView. Callers set the entries, icon,
 * description and listeners first. onCreateActionView copies the values held at that moment into a
 * new view and keeps it, and later icon changes and data refreshes go to that view.
 */
package jalbenia.commons.widget;

import android.content.Context;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

import java.util.List;

public class CustomActionProvider extends ActionProvider {

    private int icon;
    private int description;
    private List<CustomChooserView.CustomChooser> list;
    private final Context mContext;
    private CustomChooserView customChooserView;
    private CustomChooserView.OnItemChooserListener onItemChooserListener;
    private CustomChooserView.OnExpandListerner onExpandListerner;

    public CustomActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The values are read in onCreateActionView, so set them before the view is created.
     */
    public void setData(List<CustomChooserView.CustomChooser> list, int icon, int description){
        this.list = list;
        this.icon = icon;
        this.description = description;
    }

    @Override
    public View onCreateActionView() {
        customChooserView = new CustomChooserView(mContext);
        customChooserView.setCustomChooserData(list);
        customChooserView.setOnItemChooserListener(onItemChooserListener);
        customChooserView.setOnExpandListerner(onExpandListerner);
        customChooserView.setExpandActivityOverflowButtonResource(icon);
        customChooserView.setProvider(this);
        customChooserView.setExpandActivityOverflowButtonContentDescription(description);
        return customChooserView;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    public void setIcon(int icon){
        // Before the view exists, the new icon is dropped and the icon from setData is used.
        if(customChooserView != null){
            this.icon = icon;
            customChooserView.setExpandActivityOverflowButtonResource(icon);
        }
    }

    public void notifyDataSetChanged(){
        if(customChooserView != null){
            customChooserView.notifyDataSetChanged();
        }
    }
    
    /**
     * Listeners are handed over only in onCreateActionView, so setting one later does not reach an
     * existing view.
     */
    public void setOnItemChooserListener(CustomChooserView.OnItemChooserListener onItemChooserListener) {
		this.onItemChooserListener = onItemChooserListener;
	}
    
    public void setOnExpandListerner(CustomChooserView.OnExpandListerner onExpandListerner) {
		this.onExpandListerner = onExpandListerner;
	}
}
