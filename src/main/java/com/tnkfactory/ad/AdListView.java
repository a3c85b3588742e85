/*
 * Builds and runs an ad list screen: either inflated from a caller-supplied layout resource, or
 * assembled in code as a full-screen popup or an inline panel. Ads load on a background thread
 * when the view attaches or becomes visible again, and an adapter fills a multi-column ListView.
 * Item clicks and long clicks open the item, show dialogs or open a detail view, which is added
 * with id 96 to a container, the activity or the parent. The static helpers let listener, handler
 * and thread classes reach this view's package and private state.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.MessageFormat;

public class AdListView extends TnkBaseView implements View.OnClickListener, View.OnLongClickListener, AbsListView.OnScrollListener 
{
    /**
     * Set as the view id by both inflate methods, so getCurrentView can find a shown list anywhere
     * in the activity's hierarchy; detail views use 96 instead.
     */
    public final static int ID = 97;
    /**
     * Set through setPopupAppId and reset to 0 by clearPopupAppId; nothing else in this class
     * reads it.
     */
    long popupAppId = 0;
    AdHeaderView headerView = null;
	AdListAdapter adapter = null;
	/**
	 * Screen size in pixels from TnkUtils.getScreenDimens; the code-built constructor sizes the
	 * popup from it, and showItemDetail passes it on to AdDetailView.create.
	 */
	int width = 0;
	int height = 0;
	private int numColumns = 1;
    /**
     * View ids that getListView and getTitleView look up; the code-built layout sets them to 9 and
     * 1, while closeId stays 0 there.
     */
    private int listId = 0;
    private int titleId = 0;
    private int closeId = 0;
	AdItemList itemList = null;
	/**
	 * Stored by loadAdList(Activity) and show; onAttach passes it back to loadAdList, and
	 * showItemDetail uses it to add the detail view as content.
	 */
	Activity activity = null;
	/**
	 * Detail styling taken from the custom layout; it stays null in the code-built layout.
	 */
	TnkAdDetailLayout detailLayout = null;
	
    public static AdListView getCurrentView(Activity activity) {
        return activity.findViewById(ID);
    }

    public static AdDetailView getCurrentDetailView(Activity activity) {
        return activity.findViewById(96);
    }

    /**
     * Does nothing when no view with ID is found in the activity.
     */
    public static void removeCurrentView(Activity activity) {
        AdListView view = getCurrentView(activity);
        if (view != null) view.removeFromParentWithCloseEvent(true, 0);
    }

    public static void removeCurrentDetailView(Activity activity) {
        AdDetailView view = getCurrentDetailView(activity);
        if (view != null) view.removeFromParent();
    }

    /**
     * Builds the code-made layout; it is made focusable so key events such as Back reach
     * onKeyDown.
     */
    public static AdListView inflate(Context context, boolean fullScreenEnabled) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        AdListView view = new AdListView(context, fullScreenEnabled);
        view.setLayoutParams(params);
        view.setOnClickListener(new OnClickListener() { public void onClick(View v) { /* 하부로 클릭이벤트 전파를 막기위해 뷰 전체를 클릭 가능하게 한다. */ }});
        view.setId(AdListView.ID);
        view.setFocusableInTouchMode(true);
        view.setFocusable(true);
        return view;
    }

    /**
     * Falls back to the code-built non-full-screen layout when no layout is given or its adwall
     * resource id is 0.
     */
    public static AdListView inflate(Context context, TnkLayout layout) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        AdListView view = null;
        if (layout == null || layout.adwall.layout == 0) {
            Logger.e("TnkLayout.layout is not assigned, using default style...");
            view = new AdListView(context, false);
        }
        else {
            view = new AdListView(context, layout);
        }
        view.setLayoutParams(params);
        view.setOnClickListener(new OnClickListener() { public void onClick(View v) { /* 하부로 클릭이벤트 전파를 막기위해 뷰 전체를 클릭 가능하게 한다. */ }});
        view.setId(AdListView.ID);
        view.setFocusableInTouchMode(true);
        view.setFocusable(true);
        return view;
    }
    
    /**
     * Inflates the custom resource. Its column count depends on orientation: dimens[2] equal to
     * ORIENTATION_PORTRAIT selects numColumnsPortrait, otherwise numColumnsLandscape.
     */
    private AdListView(Context context, TnkLayout layout) {
        super(context);
        
        int[] dimens = TnkUtils.getScreenDimens(this.context);
        width = dimens[0];
        height = dimens[1];
        numColumns = (dimens[2]==Configuration.ORIENTATION_PORTRAIT)?layout.adwall.numColumnsPortrait:layout.adwall.numColumnsLandscape;
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(layout.adwall.layout, null);
        child.setLayoutParams(params);
        this.addView(child);
        
        this.listId = layout.adwall.idList;
        this.titleId = layout.adwall.idTitle;
        this.closeId = layout.adwall.idClose;
        
        // The title and close views are optional in a custom resource, so each is only wired up
        // when found.
        TextView textView = getTitleView();
        if (textView != null) {
            textView.setText(ErrorMessages.getInstance().adwallTitle);
            textView.setOnLongClickListener(new LayoutTitleLongClickListener(this));
        }
        Button close = this.findViewById(closeId);
        if (close != null) {
        	close.setOnClickListener(new OnClickListener() {
               public void onClick(View v) { removeFromParent(); }
            });
        }
        
        // The header view is always created but only added when the list id resolves to a
        // ListView.
        headerView = AdHeaderView.create(this.context,layout.adwall.header);
        ListView listView = getListView();
        if (listView != null) {
            // list view에 붙인다. 이때부터 데이터가 없더라도 사용자가 화면을 볼 수 있다.
            getListView().addHeaderView(headerView);
            if (layout.adwall.showFooter) {
	            AdFooterView footer = AdFooterView.create(this.context,layout.adwall.footer);
	            bindFooterButtons(footer);
                getListView().addFooterView(footer);
            }
        }
        detailLayout = layout.adwall.detail;
        adapter = new AdListAdapter(context, numColumns, layout.adwall.item);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        getListView().setAdapter(adapter);
    }
    
    /**
     * Assembles the whole layout in code: a wrapper holding header (id 100), an optional footer
     * bar (id 101) and a list area (id 102) laid out between them.
     */
    private AdListView(Context context, boolean fullScreenEnabled) {
    	super(context);

    	float density = TnkSettings.getInstance(this.context).getDisplayInfo().density;
        boolean isXlarge = TnkSettings.getInstance(this.context).getDisplayInfo().isXlarge;
    	
        float headerH = 0;
        float footerH = 0;
        float rw = 0;
        float rh = 0;
        float closeWH = 0;
        
        int dimens[] = TnkUtils.getScreenDimens(this.context);
        width = dimens[0];
        height = dimens[1];
        // 반투명 검정 배경
        setBackgroundColor(0x80000000);
        float screenWidth = width;
        float screenHeight = height;
        
        // 화면 방향과 크기에 따른 열 수
        int columnCount;
        // E.g. a 1280x720 non-xlarge screen is landscape and gets 2 columns; a portrait xlarge
        // screen also gets 2.
        if (screenWidth > screenHeight) {
        	columnCount = isXlarge ? 3 : 2;
        } else {
        	columnCount = isXlarge ? 2 : 1;
        }
        
        // Popup size in pixels. E.g. portrait, not xlarge, width 720: rw = 720*0.949 = 683.28, rh
        // = 683.28*1.5 = 1024.92; adding 0.5 before the int cast rounds to 683 x 1025.
        if (fullScreenEnabled) {
        	if (screenWidth > screenHeight) {
            	// 가로보기
            	if (isXlarge) { rw = screenWidth*0.895f; rh = rw * 0.647f; }
            	else { rw = screenWidth*0.825f; rh = rw * 0.667f; }
            } else {
            	// 세로보기
            	if (isXlarge) { rw = screenWidth*0.909f; rh = rw * 1.400f; }
            	else { rw = screenWidth*0.949f; rh = rw * 1.500f; }
            }
        	headerH = TnkStyle.AdWall.Header.height * density;
        	footerH = TnkStyle.AdWall.Footer.height * density;
        	// Close bar size grows with density: at density 2 it is 66 + 0 = 66, at density 3 it
        	// is 99 + 5 = 104.
        	closeWH = 33.0f * density + (density - 2.0f) * 5.0f;
        	rw += 0.5f; rh += 0.5f; headerH += 0.5f; footerH += 0.5f; closeWH += 0.5f;
        	// Order used below: [0] wrapper width, [1] wrapper height, [2] header height, [3]
        	// footer height, [4] close bar width, [5] column count.
        	dimens = new int[] { (int)rw, (int)rh, (int)headerH, (int)footerH, (int)closeWH, columnCount };
        } else {
        	headerH = TnkStyle.AdWall.Header.height * density;
        	// Outside full screen the wrapper fills the parent; only the header height and column
        	// count are read later.
        	dimens = new int[] { LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, (int)headerH, 40, 30, columnCount };
        }
        
        Log.d("tnkad", "dimens : " + screenWidth + "," + screenHeight + "," + density + "," + fullScreenEnabled + "," + columnCount);
        numColumns = dimens[5];

    	// 초기 다이얼로그 생성위치를 중앙으로 한다.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimens[0], dimens[1]);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout wrapper = new RelativeLayout(this.context);
        wrapper.setLayoutParams(params);

		// setup header
        RelativeLayout.LayoutParams header_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, dimens[2]);
        header_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout header = new RelativeLayout(this.context);
        header.setLayoutParams(header_params);
        // Id 100 lets the list area be placed BELOW the header.
        header.setId(100);
        // The default drawable is used only when the style call returns false.
        if (!TnkStyle.AdWall.Header.applyBackground(header)) {
	        TnkUtils.setBackground(header, (fullScreenEnabled)?TnkDrawables.getPopupHeaderBackground(getContext()):TnkDrawables.getHeaderBackground(getContext()));
        }

        RelativeLayout.LayoutParams header_text_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		header_text_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		header_text_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		TextView header_text = new TextView(this.context);
		header_text.setLayoutParams(header_text_params);
		header_text.setLines(1);
		// Id 1 matches the titleId set later, so setTitle and getTitleView find this text.
		header_text.setId(1);
		header_text.setGravity(Gravity.CENTER);
		header_text.setText(ErrorMessages.getInstance().adwallTitle);
		// A long press on the title opens the title menu through the listener.
		header_text.setOnLongClickListener(new TitleLongClickListener(this));
		TnkStyle.AdWall.Header.applyText(header_text);
		header.addView(header_text);

		if (fullScreenEnabled) {
			RelativeLayout.LayoutParams close_bar_params = new RelativeLayout.LayoutParams(dimens[4], LayoutParams.FILL_PARENT);
			close_bar_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			close_bar_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			RelativeLayout close_bar = new RelativeLayout(this.context);
			close_bar.setLayoutParams(close_bar_params);
			header.addView(close_bar);
			
	        // The button is 60% of the bar width, e.g. 0.6 * 66 = 39.6, truncated to 39 px.
	        int btnSize = (int)(dimens[4]*0.6);
			RelativeLayout.LayoutParams close_btn_params = new RelativeLayout.LayoutParams(btnSize, btnSize);
			close_btn_params.addRule(RelativeLayout.CENTER_IN_PARENT);
			Button close_btn = new Button(this.context);
			close_btn.setLayoutParams(close_btn_params);
			// Id 8 is what show looks up; the button starts INVISIBLE and only becomes visible
			// when show is called.
			close_btn.setId(8);
			if (!TnkStyle.AdWall.CloseButton.applyBackground(close_btn)) {
				byte[] normal = TnkImages.closeNormal;
				byte[] pressed = TnkImages.closePressed;
				StateListDrawable drawable = new StateListDrawable();
		        drawable.addState(new int[] { android.R.attr.state_pressed }, TnkDrawables.createDrawable(getContext(),pressed));
		        drawable.addState(new int[] {	}, TnkDrawables.createDrawable(getContext(),normal));
	            TnkUtils.setBackground(close_btn, drawable);
			}
			close_btn.setVisibility(View.INVISIBLE);
	        // dialog close button event
			close_btn.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	                removeFromParent();
	            }
	        });
			close_bar.addView(close_btn);
		}
		wrapper.addView(header);

		if (fullScreenEnabled) {
			// add footer
			RelativeLayout.LayoutParams footer_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, dimens[3]);
			footer_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			RelativeLayout footer = new RelativeLayout(this.context);
			footer.setLayoutParams(footer_params);
			// Id 101 lets the list area be placed ABOVE the footer.
			footer.setId(101);
			if (!TnkStyle.AdWall.Footer.applyBackground(footer)) {
		        TnkUtils.setBackground(footer, TnkDrawables.getPopupFooterBackground(getContext()));
			}

			RelativeLayout.LayoutParams footer_wrap_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			footer_wrap_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			footer_wrap_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			RelativeLayout footer_wrap = new RelativeLayout(this.context);
			footer_wrap.setLayoutParams(footer_wrap_params);
			footer.addView(footer_wrap);
			// When showFooter is set, the footer bar holds the back/close buttons; otherwise it
			// stays an empty styled bar.
			if (TnkStyle.AdWall.showFooter) {
			RelativeLayout.LayoutParams buttons_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			buttons_params.addRule(RelativeLayout.CENTER_IN_PARENT);
			buttons_params.leftMargin = buttons_params.rightMargin = (int)(5 * density);
			AdFooterView buttons = new AdFooterView(this.context);
			bindFooterButtons(buttons);
			buttons.setLayoutParams(buttons_params);
			buttons.setBackgroundColor(0xffffff);
			footer_wrap.addView(buttons);
			}
			wrapper.addView(footer);
		}

        // begin list
        RelativeLayout.LayoutParams list_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// In full screen the list sits between header and footer; otherwise it runs from the
		// header to the bottom.
		list_params.addRule(RelativeLayout.BELOW, 100);
		if (fullScreenEnabled) list_params.addRule(RelativeLayout.ABOVE, 101);
		else list_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		RelativeLayout list_wrap = new RelativeLayout(this.context);
		list_wrap.setLayoutParams(list_params);
		list_wrap.setId(102);
		if (!TnkStyle.AdWall.applyBackground(list_wrap)) {
			if (fullScreenEnabled) {
		        TnkUtils.setBackground(list_wrap, TnkDrawables.getPopupBodyBackground(getContext()));
			} else {
				TnkUtils.setBackground(list_wrap, new ColorDrawable(Color.WHITE));
			}
		}

		RelativeLayout.LayoutParams list_view_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		list_view_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ListView listView = new ListView(this.context);
		listView.setLayoutParams(list_view_params);
		listView.setPadding(0, 0, 0, 0);
		// Id 9 matches the listId set later, which getListView uses.
		listView.setId(9);
		listView.setCacheColorHint(TnkStyle.AdWall.backgroundColor);
		listView.setDivider(new ColorDrawable(TnkStyle.AdWall.dividerColor));
		listView.setDividerHeight(TnkStyle.AdWall.dividerHeight);
		// Scroll state changes drive adapter pause/resume in onScrollStateChanged.
		listView.setOnScrollListener(this);
		listView.setBackgroundColor(TnkStyle.AdWall.Item.backgroundColor);
		list_wrap.addView(listView);

		wrapper.addView(list_wrap);
		this.addView(wrapper);
		
        // The header view is the first list row. The non-full-screen footer is added as a list
        // footer row, so it scrolls with the items, unlike the fixed footer bar.
        headerView = AdHeaderView.create(this.context,null);
        listView.addHeaderView(headerView);
        if (!fullScreenEnabled) {
            AdFooterView footer = AdFooterView.create(this.context,null);
            bindFooterButtons(footer);
        	if (TnkStyle.AdWall.backgroundColor!=0) footer.setBackgroundColor(TnkStyle.AdWall.backgroundColor);
			listView.addFooterView(footer);
        }

		this.listId = 9;
		this.titleId = 1;
		// A null item layout is passed, unlike the custom-layout constructor, which passes
		// layout.adwall.item.
		adapter = new AdListAdapter(context, numColumns, null);
		adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        getListView().setAdapter(adapter);
    }

    @Override
    protected final void onInit() {
        // this is called back in first initialization
    }

	/**
	 * Each attach grabs focus for key handling and reloads the list with the stored activity.
	 */
	@Override
    protected final void onAttach() {
        // this is called back in attaching
	    setFocusableInTouchMode(true);
	    setFocusable(true);
	    requestFocus();
	    loadAdList(activity);
    }

    @Override
    protected final void onDetach() {
        // Pausing the adapter on detach stops its work while the view is off screen;
        // onScrollStateChanged resumes it.
        if (adapter != null) adapter.pause();
    }
    
    public void setPopupAppId(long appId) {
    	this.popupAppId = appId;
    }
    
    public void setTitle(String title) {
        TextView textView = getTitleView();
        if (textView != null) textView.setText(title);
    }

    public void loadAdList() {
    	loadAdList(null);
    }
    
	/**
	 * A null activity keeps the previously stored one; the progress indicator is shown before the
	 * load thread starts.
	 */
	public void loadAdList(Activity activity) {
		showProgress(context);
		if (activity!=null) this.activity = activity;
		new AdListLoadThread(this).start();
	}
    
    Handler loadHandler = new AdListLoadHandler(this);

    /**
     * Falls back to a full load while itemList is null; otherwise the adapter only refreshes what
     * it already holds.
     */
    public void updateAdList() {
    	if (itemList==null) {
    		loadAdList();
    		return;
    	}
    	adapter.refresh();
    }
    
    /**
     * Shows progress first, then hands the item to OpenItemThread on a separate thread.
     */
    private void openItem(AdItem item) {
		showProgress(context);
		new OpenItemThread(this, item).start();
	}
    
    Handler clickHandler = new AdItemClickHandler(this);

    Handler popupHandler = new AdPopupHandler(this);

    /**
     * Static bridges let helper listener, handler and thread classes call private members or
     * change fields of a given view.
     */
    static void openItem(AdListView view, AdItem item) {
        view.openItem(item);
    }

    /**
     * Returns true so the title's long click counts as handled; the confirm listener gets the
     * title view's context.
     */
    static boolean showTitleMenu(AdListView view, View titleView) {
        String message = ErrorMessages.getInstance().titleMenuMessage;
        AlertDialog.Builder builder = new AlertDialog.Builder(titleView.getContext());
        builder.setMessage(message);
        builder.setPositiveButton(ErrorMessages.getInstance().ok, new TitleMenuConfirmListener(view).withContext(titleView.getContext()));
        builder.setNegativeButton(ErrorMessages.getInstance().cancel, new TitleMenuCancelListener(view));
        builder.show();
        return true;
    }

    /**
     * Items carrying an error message only show the message and refresh the list. Otherwise the
     * detail view is added to the first available host: the container, then the activity's
     * content, then a ViewGroup parent. If none exists it is still created and asked for focus.
     */
    static void showItemDetail(AdListView view, AdItem item) {
        String errorMessage = item.getErrorMessage();
        if (errorMessage != null) {
            TnkUtils.showMessage(view.context, errorMessage);
            view.adapter.refresh();
            return;
        }
        // Id 96 lets getCurrentDetailView and onKeyDown find this detail view.
        AdDetailView detailView = AdDetailView.create(view.context, item, view.width, view.height, view.detailLayout);
        detailView.setAdListView(view);
        detailView.setId(96);
        ViewGroup group;
        if (view.getContainer() != null) {
            group = view.getContainer();
            group.addView(detailView);
        } else if (view.activity != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            view.activity.addContentView(detailView, params);
        } else if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            group = (ViewGroup) view.getParent();
            group.addView(detailView);
        }
        detailView.setFocusableInTouchMode(true);
        detailView.setFocusable(true);
        detailView.requestFocus();
    }

    static void requestItem(AdListView view, AdItem item) {
        new AdItemRequestThread(view, item).start();
    }

    static void cancelMenu() {}

    static void clearPopupAppId(AdListView view) {
        view.popupAppId = 0L;
    }

    /**
     * The info view is only added and filled when the parent is a ViewGroup; otherwise nothing is
     * shown.
     */
    static void showDeviceInfo(AdListView view) {
        String title = ErrorMessages.getInstance().infoTitle;
        String info = TnkUtils.getDeviceInfo(view.context);
        AdInfoView infoView = AdInfoView.create(view, false);
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).addView(infoView);
            infoView.setFocusableInTouchMode(true);
            infoView.setFocusable(true);
            infoView.requestFocus();
            infoView.setHeaderText(title);
            String version = ErrorMessages.getInstance().versionLabel + "6.23" + BuildInfo.buildSuffix;
            // The version line is written only if the info view holds a TextView with id 2.
            TextView versionView = infoView.findViewById(2);
            if (versionView != null) {
                versionView.setText(version);
            }
            infoView.setBodyText(info);
        }
    }

	@Override
	public void onClick(View view) {
		// The tag must be an Integer index into the adapter; a null or non-Integer tag throws when
		// it is unboxed or cast.
		int index = (Integer) view.getTag();
    	AdItem item = (AdItem) adapter.getItem(index);
    	if (item==null) return;
    	if (item.getAppId()==0) return; // 빈 항목일 경우 아무 액션이 없음.
    	// Only an item already joined and installed on the device gets the reopen confirmation
    	// dialog; every other case opens the item directly.
    	if (item.hasJoinedForInstall(context)) {
    		if (item.isInstalled(context)) {
        		TnkUtils.showDialog(context, "", ErrorMessages.getInstance().alreadyInstalledMessage, ErrorMessages.getInstance().ok, new ReopenConfirmListener(this, item), ErrorMessages.getInstance().cancel, new ReopenCancelListener(this));
    			return;
    		}
    		openItem(item);
    		return;
    	}
    	openItem(item);
	}

	@Override
	public boolean onLongClick(View view) {
		int index = (Integer) view.getTag();
    	AdItem item = (AdItem) adapter.getItem(index);
    	if (item==null) return false;
    	if (item.getAppId()==0) return false; // 빈 항목일 경우 아무 액션이 없음.
    	// MessageFormat puts the item title into argument 0 of the template.
    	String message = new MessageFormat(ErrorMessages.getInstance().itemMenuMessage).format(new Object[] {item.getTitle()});
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
    	builder.setMessage(message);
    	// The positive listener is bound to the clicked view's context and the item's app id.
    	builder.setPositiveButton(ErrorMessages.getInstance().itemMenuPositive, new ItemMenuPositiveListener(this).withApp(view.getContext(),item.getAppId()));
    	builder.setNeutralButton(ErrorMessages.getInstance().itemMenuNeutral, new ItemMenuNeutralListener(this).withContext(view.getContext()));
    	builder.setNegativeButton(ErrorMessages.getInstance().cancel, new ItemMenuCancelListener(this));
    	builder.show();
		return true;
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open detail view first and consumes the key; without one, base handling
        // decides. Other keys and actions return false. The detail search covers only the parent
        // group.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        	if (getParent()==null || !(getParent() instanceof ViewGroup)) return false;
			AdDetailView detailView = (AdDetailView) ((ViewGroup) getParent()).findViewById(96);
		    if (detailView!=null) {
		        detailView.removeFromParent();
			    return true;
		    } else {
		    	return super.onKeyDown(keyCode, event);
		    }
        }
        return false;
    }
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter is paused only while flinging and resumed for the idle and touch-scroll
		// states.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			if (adapter != null) adapter.pause();
		}
		else {
			if (adapter != null) adapter.resume();
		}
		
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
        	// On becoming visible, the list reloads fully when the stored flag is true or the
        	// stored timestamp is over 600000 ms (ten minutes) old; otherwise it only updates. A
        	// missing timestamp reads as 0, so the difference is huge and forces a reload.
        	if (getContext().getSharedPreferences("__tnk_ad__", Context.MODE_PRIVATE).getBoolean("__tnk_30006_", false)) {
        		loadAdList(); // 새로고침이 요청된 경우, 강제 새로고침
        	} else if (System.currentTimeMillis()-getContext().getSharedPreferences("__tnk_ad__", Context.MODE_PRIVATE).getLong("__tnk_30007_", 0)>600000L) {
        		loadAdList(); // 마지막 리스트 업데이트 후에 지정된 latency가 경과된 경우, 강제 새로고침
        	} else {
        		updateAdList();
        	}
        }
    }

	/**
	 * Either lookup returns null when the current layout has no view with that id.
	 */
	private ListView getListView() {
	    return this.findViewById(listId);
	}
	
    private TextView getTitleView() {
        return this.findViewById(titleId);
    }
    
	/**
	 * Both the back and close buttons must exist in the footer; a missing one makes the cast
	 * result null and setOnClickListener throws.
	 */
	private void bindFooterButtons(AdFooterView view) {
		((Button)view.findViewById(view.backButtonId)).setOnClickListener(new FooterBackClickListener(this));
		((Button)view.findViewById(view.closeButtonId)).setOnClickListener(new FooterCloseClickListener(this));
	}

	@Override
	public void show(Activity activity) {
    	// Only the full-screen layout has a view with id 8, so only there does the close button
    	// become visible when shown.
    	Button close = this.findViewById(8);
    	if (close!=null) close.setVisibility(View.VISIBLE);
		// The activity is stored before super.show, so later loads and detail views can use it.
		if (activity!=null) this.activity = activity;
		super.show(activity);
	}
}
