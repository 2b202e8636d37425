/*
 * Shows AMap input-tip suggestions while the user types, limited to the driver's region, and
 * returns the tapped Tip to the calling activity. Each text change builds an InputtipsQuery and
 * sends an asynchronous Inputtips request whose listener remembers a sequence number. On success
 * onGetInputtips swaps the adapter data. Tapping a row sets result code 35188 with the tip under
 * "tip" and finishes.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.SelectLocationAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;

import java.util.ArrayList;
import java.util.List;

public class LocationSelect extends BaseActivity implements TextWatcher, Inputtips.InputtipsListener {

    private RecyclerView minputlist;
    private AutoCompleteTextView mKeywordText;
    private SelectLocationAdapter adapter;
    /**
     * Replaced on each successful answer; the click handler reads positions from the current
     * reference.
     */
    private List<Tip> TipList = new ArrayList<Tip>();

    private DriverAPP APP;
    /**
     * Raised once per text change. For example, if requests 1, 2 and 3 are sent and the answer to
     * 2 arrives after 3 was sent, 2 no longer equals 3 and that answer is dropped.
     */
    private int requestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectloc);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(getColor(R.color.black));
        // Dark status bar icons are only set in day mode; the call replaces the whole flag set, so
        // the layout flags are passed again.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }

        minputlist = (RecyclerView) findViewById(R.id.inputlist);
        mKeywordText = (AutoCompleteTextView) findViewById(R.id.input_edittext);
        mKeywordText.addTextChangedListener(this);
        mKeywordText.requestFocus();
        // Keeps the soft keyboard shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        APP = DriverAPP.getInstance();
        // Returns the tip at the tapped position under "tip" with result code 35188 and closes the
        // screen.
        adapter = new SelectLocationAdapter(LocationSelect.this, TipList, new SelectLocationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                intent.putExtra("tip",TipList.get(position));
                setResult(35188,intent);
                finish();
            }
        });
        minputlist.setLayoutManager(new LinearLayoutManager(this));
        minputlist.setAdapter(adapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke sends its own request because there is no debounce, and only the answer
        // to the latest request fills the list. The text is trimmed first.
        String newText = s.toString().trim();
        // The driver state's region is turned into a string by adding "", and setCityLimit keeps
        // the tips inside that region.
        InputtipsQuery inputquery = new InputtipsQuery(newText, APP.GetDriverState().region+"");
        inputquery.setCityLimit(true);
        Inputtips inputTips = new Inputtips(LocationSelect.this, inputquery);
        // Raising the counter before copying it into a final local gives this request its own
        // number, which the anonymous listener can read when the answer arrives.
        final int seq = ++requestSeq;
        inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> list, int i) {
                if (seq == requestSeq) {
                    LocationSelect.this.onGetInputtips(list, i);
                }
            }
        });
        // The answer arrives later through the listener above, not from this call.
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Reached only through the sequence-checking listener, because the activity itself is never
     * registered with an Inputtips request.
     */
    @Override
    public void onGetInputtips(List<Tip> list, int i) {
        // On any other code the previous suggestions stay on screen.
        if(i == AMapException.CODE_AMAP_SUCCESS){
            // Keeps the field and the adapter on the same list, so click positions match the rows
            // shown.
            TipList = list;
            adapter.setDatas(TipList);
        }
    }
}
