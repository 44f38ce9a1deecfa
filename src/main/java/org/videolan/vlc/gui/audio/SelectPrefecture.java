/*
 * Shows up to three sections of one unit, voice, video and test, and opens the chosen one.
 * onCreate reads unitid and unitname from the host activity's intent bundle; onCreateView then
 * asks YbjcService for the unit's zone types and shows only the matching rows. Each row gets a
 * third of the usable screen height. Each row's click opens SecondaryActivity's "bookdetail"
 * fragment with the same unit data plus its own type. onCreate has to run first because
 * onCreateView and the click handlers use the fields it sets.
 */
package org.videolan.vlc.gui.audio;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.entity.UnitType;
import com.alnora.service.YbjcService;
import com.alnora.util.DataTools;
import com.alnora.util.ScreenUtil;
import com.alnora.zhijiao.android.R;

import java.util.List;

import org.videolan.vlc.gui.PlaybackServiceFragment;
import org.videolan.vlc.gui.SecondaryActivity;

/**
 * Lets the user pick the voice, video or test section of a unit.
 */
public class SelectPrefecture extends PlaybackServiceFragment {
	
	public final static String TAG = "alnora/unitFragment";
	
	LinearLayout voiceLayout, videoLayout, testLayout;
	
	ImageButton back;
	YbjcService ybjcService;
	TextView mytitle;
	String unitid;
	String unitname;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ybjcService = new YbjcService(getActivity());
        // The extras must carry a bundle under the key "bundle"; unitid and unitname are copied
        // out here so onCreateView can query by unitid and the click handlers can forward both.
        Bundle bundle = getActivity().getIntent().getBundleExtra("bundle");
        unitid = bundle.getString("unitid");
        unitname = bundle.getString("unitname");
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_prefecture, container, false);
        mytitle = (TextView)v.findViewById(android.support.design.R.id.title);
        
        back = (ImageButton)v.findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back finishes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});
        List<UnitType> unitTypes = ybjcService.findBookUnitType(unitid);
        voiceLayout = (LinearLayout)v.findViewById(R.id.tl_item);
        videoLayout = (LinearLayout)v.findViewById(R.id.sp_item);
        testLayout = (LinearLayout)v.findViewById(R.id.cp_item);
        // A row is only ever made visible here, never hidden, so rows with no matching zone type
        // keep the visibility set in the layout. The "vidio" string has to match the stored zone
        // type and is also the type passed on for the video row.
        for (UnitType ut : unitTypes) {
			if("voice".equals(ut.getZone_type())){
				voiceLayout.setVisibility(View.VISIBLE);
			}
			if("vidio".equals(ut.getZone_type())){
				videoLayout.setVisibility(View.VISIBLE);
			}
			if("test".equals(ut.getZone_type())){
				testLayout.setVisibility(View.VISIBLE);
			}
		}
        // Split the screen height, minus the title bar and the mini player if shown, into three rows
        int h = ScreenUtil.getScreenHeight(getActivity())-DataTools.dip2px(getActivity(), 48);
        // With a 1920 px screen at density 3, the 48 dp title bar is 144 px and the 60 dp mini
        // player 180 px, leaving 1596 px and rows of 532 px; integer division drops any remainder.
        if(mService != null && mService.hasMedia()){
        	h-=DataTools.dip2px(getActivity(), 60);
        }
        // One full-width LayoutParams object is shared by all three rows, so they all get the same
        // height.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
    	        LinearLayout.LayoutParams.FILL_PARENT, h/3);
        voiceLayout.setLayoutParams(p);
        videoLayout.setLayoutParams(p);
        testLayout.setLayoutParams(p);
	
        voiceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The three click handlers build the same bundle and differ only in the type
				// value.
				Intent i = new Intent(getActivity(), SecondaryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("fragment", "bookdetail");
				bundle.putString("unitid", unitid);
				bundle.putString("unitname", unitname);
				bundle.putString("type", "voice");
				i.putExtra("bundle", bundle);
				startActivity(i);
			}
		});
	
        videoLayout.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		Intent i = new Intent(getActivity(), SecondaryActivity.class);
        		Bundle bundle = new Bundle();
        		bundle.putString("fragment", "bookdetail");
				bundle.putString("unitid", unitid);
				bundle.putString("unitname", unitname);
        		bundle.putString("type", "vidio");
        		i.putExtra("bundle", bundle);
        		startActivity(i);
        	}
        });
        
        testLayout.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		Intent i = new Intent(getActivity(), SecondaryActivity.class);
        		Bundle bundle = new Bundle();
        		bundle.putString("fragment", "bookdetail");
				bundle.putString("unitid", unitid);
				bundle.putString("unitname", unitname);
        		bundle.putString("type", "test");
        		i.putExtra("bundle", bundle);
        		startActivity(i);
        	}
        });
        // The title is set from the unit name that onCreate read.
        mytitle.setText(unitname);
        return v;
    }

	@Override
	public void onResume() {
		super.onResume();
	}
}
