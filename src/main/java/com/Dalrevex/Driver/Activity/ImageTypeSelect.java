/*
 * Lets the user pick one image type from the list passed in. The rows are shown in a vertical list
 * with dividers, and a tap puts that row's name and value into the result and closes the screen
 * with a slide-out animation. Back is caught so that it closes with the same animation.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.ImageUploadTypeAdapter;
import com.Dalrevex.Driver.Bean.UploadTypeBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;

/**
 * Lists the image types passed in the "bean" extra (UploadTypeBean). The chosen type's name and
 * value are returned in "name" and "value" with result code 1234.
 */
public class ImageTypeSelect extends BaseActivity {
    private RecyclerView ImageTypeSelect_List;
    private ImageUploadTypeAdapter imageUploadTypeAdapter;
    private UploadTypeBean bean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_type_select);
        ImageTypeSelect_List = findViewById(R.id.ImageTypeSelect_List);
        // The "bean" extra and its list must be present, because both the adapter and the click
        // listener read bean.list.
        bean = (UploadTypeBean) getIntent().getSerializableExtra("bean");
        imageUploadTypeAdapter = new ImageUploadTypeAdapter(this, bean.list, new ImageUploadTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                intent.putExtra("name", bean.list.get(position).name);
                intent.putExtra("value", bean.list.get(position).value);
                // Callers check for result code 1234 rather than RESULT_OK. Closing with Back sets
                // no result, so the caller sees RESULT_CANCELED.
                setResult(1234, intent);
                Finish(null);
            }
        });
        ImageTypeSelect_List.setLayoutManager(new LinearLayoutManager(this));
        ImageTypeSelect_List.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        ImageTypeSelect_List.setAdapter(imageUploadTypeAdapter);
    }

    @Override
    public void Finish(View view) {
        finish();
        overridePendingTransition(R.anim.out_to_right_abit, R.anim.out_to_right);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both key down and key up, but Finish runs only on up, so one press
        // closes the screen once and skips the default back handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                Finish(null);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
