/*
 * A non-cancelable progress dialog that runs the bus download. show starts a LoadBuses bound to
 * this dialog and hides the bus bar. The cancel button ends that download, dismisses the dialog
 * and shows the bus bar again. A static flag, set by the download after its last page, reports
 * completion to callers.
 */
package com.syrotor.rapidkl;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class TransparentProgressDialog extends Dialog{
	private LoadBuses _loadBuses;
	private static volatile boolean _downloadComplete = false;
	
	public TransparentProgressDialog(Context context){
		super(context, R.style.TransparentProgressDialog);
		
		this.setTitle(null);
        this.setCancelable(false);
        this.setOnCancelListener(null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );
        View layout = LinearLayout.inflate( context, R.layout.progress_bar_routes, null );
        this.addContentView(layout, params);
        
        Button cancelBtn = (Button) this.findViewById(R.id.inner_button);
        cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Because the field is nulled below, a second tap does nothing once the download
				// has been ended.
				if (_loadBuses != null){
					_loadBuses.endProgress();
					_loadBuses = null;
					TransparentProgressDialog.this.dismiss();
					FragmentRoutesMenu.displayBusBar();
				}
						
			}        	
        });  
	}
	
	@Override
    public void show(){
      super.show();
      
      _loadBuses = new LoadBuses(this);
      FragmentRoutesMenu.hideBusBar();
    }	
	
	public static void setDownloadCompleteStatus(boolean status){
		_downloadComplete = status;
	}
	
	public static boolean isDownloadComplete(){
		return _downloadComplete;
	}
}
