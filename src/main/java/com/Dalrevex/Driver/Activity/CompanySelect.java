/*
 * Lists the companies passed in the starting intent's bean extra and returns the tapped company's
 * cname under the key Select, with result code 1234. Closing, by a tap or by the back key, goes
 * through Finish, so the slide-out animation applies.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.CompanyListAdapter;
import com.Dalrevex.Driver.Bean.CompanyListBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;

public class CompanySelect extends BaseActivity {
    private RecyclerView list;
    private CompanyListAdapter companyListAdapter;
    private CompanyListBean bean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comselect);
        list = findViewById(R.id.list);
        // The extra must be present, since both the adapter and the tap handler read bean.list.
        bean = (CompanyListBean) getIntent().getSerializableExtra("bean");
        companyListAdapter = new CompanyListAdapter(this, bean.list, new CompanyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                intent.putExtra("Select", bean.list.get(position).cname);
                setResult(1234, intent);
                // Finish does not use its view, so null is passed.
                Finish(null);
            }
        });
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        list.setAdapter(companyListAdapter);
    }

    @Override
    public void Finish(View view) {
        finish();
        // Called right after finish() so this exit animation replaces the default one.
        overridePendingTransition(R.anim.out_to_right_abit, R.anim.out_to_right);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on every key action, down and up alike, and consumed so the default back
        // handling does not run.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Finish(null);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
